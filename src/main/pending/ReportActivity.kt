package com.vallazo.fs.activity

import com.vallazo.fs.R

/**
 * PLACEHOLDER, to go when issue 9 brings the real ReportActivity (activity/ReportActivity.kt) into the
 * build: delete this file. It only lets the topic detail screen, which opens a report, compile meanwhile;
 * it shows an empty screen.
 */
class ReportActivity : DataLoadActivity() {
    override fun getLayoutResID() = R.layout.activity_new_friends

    override fun init() {}
}
