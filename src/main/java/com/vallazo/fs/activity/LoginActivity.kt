/*
 * Signs a user in with a phone number and password, then opens the main screen. A tap on login
 * copies both fields into mPhone and mPwd, checks them, and calls loadData; initParams then reads
 * those copies to build the LOGIN request. On success, disposeResult stores the session through
 * F.login and saves the phone under "last_login_account", which initView uses to prefill the field
 * on the next visit. onResume leaves this screen whenever a login already exists.
 */
package com.vallazo.fs.activity

import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.vallazo.common.util.statusbar.StatusBarCompat
import com.vallazo.common.view.numberseparateedittext.ExpandParameter
import com.vallazo.common.view.numberseparateedittext.NumberSeparateEditText
import com.vallazo.fs.F
import com.vallazo.fs.R
import com.vallazo.fs.constants.API
import com.vallazo.fs.model.MParam
import com.vallazo.fs.model.User
import com.vallazo.fs.result.ResultLogin
import com.vallazo.fs.util.PhoneUtil

class LoginActivity : DataLoadActivity(), View.OnClickListener {
    private lateinit var mEtPhone: NumberSeparateEditText
    private lateinit var mEtPwd: EditText
    private lateinit var mBtnRegister: TextView
    private lateinit var mBtnForgetPwd: TextView

    /**
     * Copies of the inputs taken when login is tapped. The request is built from these copies, not
     * from the views, so they must be set before loadData is called.
     */
    private var mPhone = ""
    private var mPwd = ""

    override fun init() {
        initView()
        setListener()
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_login
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.LOGIN -> {
                param.addParam("phoneNum", mPhone)
                param.addParam("password", mPwd)
            }
            else -> {}
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response means the request itself failed, so a generic message is shown instead
        // of a server one.
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.LOGIN -> {
                val result = fromJson(response, ResultLogin::class.java)
                // When the server rejects the login, its message is shown and no session or
                // account is stored.
                if (!result.isSuccess) {
                    showToast(result.getFriendlyMessage())
                    return
                }
                val data = result.data ?: return
                // The session is built from only the user id and the two tokens in the reply.
                val user = User()
                user.userId = data.userId
                user.token = data.token
                user.snsToken = data.snsToken
                F.login(this, user)

                // This is saved only after a successful login, so a failed attempt never replaces
                // the remembered number.
                putString("last_login_account", mPhone)

                switchActivityAndFinish(MainActivity::class.java, null)
            }
            else -> {}
        }
    }

    private fun initView() {
        //状态栏
        StatusBarCompat.changeToLightStatusBar(this)

        mEtPhone = findViewById<NumberSeparateEditText>(R.id.login_et_phone).apply {
            // separators after the 3rd and 7th digit of an 11-digit phone number
            setExpand(11, ExpandParameter({ index -> index == 3 || index == 7 }))
            // This prefills the last successfully used phone number, or leaves the field empty
            // when none was saved.
            setText(getString("last_login_account", ""))
        }
        mEtPwd = findViewById(R.id.login_et_pwd)

        mBtnRegister = findViewById<TextView>(R.id.login_btn_register).also {
            // Underline is added to the paint's flags, keeping anti-aliasing and the rest.
            it.paint.flags = it.paint.flags or Paint.UNDERLINE_TEXT_FLAG
        }
        mBtnForgetPwd = findViewById<TextView>(R.id.login_btn_forget_pwd).also {
            it.paint.flags = it.paint.flags or Paint.UNDERLINE_TEXT_FLAG
        }
    }

    private fun setListener() {
        // Each field becomes focusable on its first touch. The listener returns false so the touch
        // is not consumed, and normal cursor and keyboard handling still run.
        intArrayOf(R.id.login_et_phone, R.id.login_et_pwd).forEach { id ->
            findViewById<View>(id).setOnTouchListener(View.OnTouchListener { v, _ ->
                v.isFocusable = true
                v.isFocusableInTouchMode = true
                false
            })
        }
        intArrayOf(R.id.login_btn_login,
                R.id.login_btn_register,
                R.id.login_btn_forget_pwd).forEach { id ->
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // This is checked on every resume, including on return from register or password reset, so
        // a user who is already signed in never stays on this screen.
        if (F.isLogin()) {
            switchActivityAndFinish(MainActivity::class.java, null)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.login_btn_login -> {
                checkBeforeLogin()
            }
            R.id.login_btn_register -> {
                switchActivity(RegisterActivity::class.java, null)
            }
            R.id.login_btn_forget_pwd -> {
                switchActivity(ForgetPwdActivity::class.java, null)
            }
        }
    }

    private fun checkBeforeLogin() {
        mPhone = mEtPhone.number
        mPwd = mEtPwd.text.toString()
        // The checks run in order: phone present, phone format, password present. The first one
        // that fails shows its message and returns, so no request is sent.
        if (TextUtils.isEmpty(mPhone)) {
            showToast("请输入手机号")
            return
        }
        if (!PhoneUtil.isMobileNum(mPhone)) {
            showToast("请输入正确的手机号")
            return
        }
        if (TextUtils.isEmpty(mPwd)) {
            showToast("请输入密码")
            return
        }
        loadData(API.LOGIN, true)
    }
}
