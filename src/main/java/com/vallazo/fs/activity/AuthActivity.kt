/*
 * Entry screen for verification: offers a face check path through AuthIdActivity or a direct
 * upload path through FillInfo3Activity, and passes its own intent extras to either one. It stays
 * registered on EventBus from onCreate to onDestroy, so when AuthFaceActivity posts
 * AuthFaceSuccess, this page finishes itself and is not left behind the next screen.
 */
package com.vallazo.fs.activity

import android.os.Bundle
import android.view.View

import com.vallazo.common.util.statusbar.StatusBarCompat
import com.vallazo.fs.R
import com.vallazo.fs.model.AuthFaceSuccess

import de.greenrobot.event.EventBus

/**
 * 入口页
 */
class AuthActivity : DataLoadActivity(), View.OnClickListener {

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)
    }

    private fun setListener() {
        intArrayOf(R.id.btn_back, R.id.auth_btn_upload, R.id.auth_btn_auth).forEach {
            findViewById<View>(it).setOnClickListener(this)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_back -> {
                finish()
            }

            R.id.auth_btn_upload -> {
                switchActivity(FillInfo3Activity::class.java, intent.extras)
            }

            R.id.auth_btn_auth -> {
                switchActivity(AuthIdActivity::class.java, intent.extras)
            }
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_auth
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().unregister(this)
    }

    /**
     * EventBus calls this on the main thread, matching it by method name and event type; it closes
     * this entry page once the face check flow moves on.
     */
    fun onEventMainThread(event: AuthFaceSuccess) {
        finish()
    }
}
