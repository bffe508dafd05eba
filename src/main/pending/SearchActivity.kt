package com.vallazo.fs.activity

import com.vallazo.fs.R

/**
 * PLACEHOLDER, to go when issue 10 brings the real SearchActivity (activity/SearchActivity.kt) into the build: delete this
 * file. It only lets the home tab, which opens it, compile meanwhile; it shows an empty screen.
 */
class SearchActivity : DataLoadActivity() {
    override fun getLayoutResID() = R.layout.activity_new_friends

    override fun init() {}
}
