package com.vallazo.fs.activity

import com.vallazo.fs.R

/**
 * The main screen after login: the host of the tab fragments, which go into main_fl_content.
 */
class MainActivity : DataLoadActivity() {

    override fun getLayoutResID(): Int = R.layout.activity_main

    override fun init() {}
}
