package com.vallazo.fs.activity

import com.vallazo.fs.R

/**
 * PLACEHOLDER, to go when issue 12 brings the real AuditResultActivity (activity/AuditResultActivity.kt) into the build: delete this
 * file. It only lets the home tab, which opens it, compile meanwhile; it shows an empty screen.
 */
class AuditResultActivity : DataLoadActivity() {
    override fun getLayoutResID() = R.layout.activity_new_friends

    override fun init() {}
}
