package com.vallazo.fs.activity

import com.vallazo.fs.R

/**
 * PLACEHOLDER, to go when issue 5 brings UploadPhotoBaseActivity and so the real ReportActivity
 * (activity/ReportActivity.kt) into the build: delete this file, list the real one in pom.xml. It only lets
 * MemberProfileActivity, which opens the report screen, compile meanwhile; it shows an empty report form.
 */
class ReportActivity : DataLoadActivity() {
    override fun getLayoutResID() = R.layout.activity_report

    override fun init() {}
}
