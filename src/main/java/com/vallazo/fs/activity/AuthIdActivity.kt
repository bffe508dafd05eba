/*
 * Collects the name and ID number, requires both to be non-empty, and passes them to
 * AuthFaceActivity under the keys id_name and id_num along with any incoming extras. Like
 * AuthActivity, it finishes itself when AuthFaceSuccess is posted on EventBus, and it stays
 * registered from onCreate to onDestroy.
 */
package com.vallazo.fs.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText

import com.vallazo.common.util.statusbar.StatusBarCompat
import com.vallazo.fs.R
import com.vallazo.fs.model.AuthFaceSuccess

import de.greenrobot.event.EventBus

/**
 * 身份证录入
 */
class AuthIdActivity : DataLoadActivity(), View.OnClickListener {

    private lateinit var mEtName: EditText
    private lateinit var mEtIdNo: EditText

    private var mIdName = ""
    private var mIdNo = ""

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)

        mEtName = findViewById(R.id.auth_id_et_name)
        mEtIdNo = findViewById(R.id.auth_id_et_id_no)
    }

    private fun setListener() {
        intArrayOf(
            R.id.auth_id_et_name,
            R.id.auth_id_et_id_no
        ).forEach {
            // Makes a field focusable on its first touch; returning false leaves the touch to the
            // EditText's normal handling.
            findViewById<View>(it).setOnTouchListener { v, _ ->
                v.isFocusable = true
                v.isFocusableInTouchMode = true
                false
            }
        }

        intArrayOf(
            R.id.btn_back,
            R.id.auth_id_btn_next
        ).forEach {
            findViewById<View>(it).setOnClickListener(this)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_back -> {
                finish()
            }

            R.id.auth_id_btn_next -> {
                checkBeforeNext()
            }
        }
    }

    private fun checkBeforeNext() {
        mIdName = mEtName.text.toString()
        mIdNo = mEtIdNo.text.toString()
        if (TextUtils.isEmpty(mIdName)) {
            showToast("请输入姓名")
            return
        }

        if (TextUtils.isEmpty(mIdNo)) {
            showToast("请输入身份证号")
            return
        }

        // Starts from this activity's own extras when there are any, so values from AuthActivity
        // travel on with the two new keys added.
        val extra = intent.extras ?: Bundle()
        extra.putString("id_name", mIdName)
        extra.putString("id_num", mIdNo)

        switchActivity(AuthFaceActivity::class.java, extra)
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_auth_id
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
     * EventBus delivers this on the main thread; it closes this form once the face step moves on.
     */
    fun onEventMainThread(event: AuthFaceSuccess) {
        finish()
    }
}
