package com.vallazo.fs.activity

import com.vallazo.fs.R

/**
 * PLACEHOLDER, to go when issue 9 brings the real MemberProfileActivity (activity/MemberProfileActivity.kt)
 * into the build: delete this file and its line in pom.xml. It only lets the friends and chat screens, which
 * open a member's profile, compile meanwhile; it shows an empty screen.
 */
class MemberProfileActivity : DataLoadActivity() {
    override fun getLayoutResID() = R.layout.activity_new_friends

    override fun init() {}
}
