/*
 * Registration screen that validates a phone number, SMS code and a password entered twice, then
 * sends one of two requests through the inherited loadData. A tap on the get-code or register
 * button copies the views into the m-prefixed properties, checks them, and only then calls
 * loadData. initParams builds the request from those same properties, so the order of copying
 * before loading matters. disposeResult reads the raw reply: a sent code starts a 60-second button
 * lock, and a registration logs the user in through F and closes the screen.
 */
package com.vallazo.fs.activity

import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.vallazo.common.util.statusbar.StatusBarCompat
import com.vallazo.common.view.numberseparateedittext.NumberSeparateEditText
import com.vallazo.fs.F
import com.vallazo.fs.R
import com.vallazo.fs.constants.API
import com.vallazo.fs.constants.SmsCodeBehavior
import com.vallazo.fs.model.MParam
import com.vallazo.fs.model.User
import com.vallazo.fs.result.Result
import com.vallazo.fs.result.ResultLogin
import com.vallazo.fs.util.PhoneUtil

/**
 * @describe 注册
 */

class RegisterActivity : DataLoadActivity(), View.OnClickListener {

    private lateinit var mEtPhone: NumberSeparateEditText
    private lateinit var mEtCaptcha: EditText
    private lateinit var mEtPwd: EditText
    private lateinit var mEtConfirmPwd: EditText
    private lateinit var mBtnGetCaptcha: TextView

    /**
     * Values as of the last button tap. initParams reads these rather than the views, so a request
     * carries what was validated even if the fields change afterwards.
     */
    private var mPhone = ""
    private var mCaptcha = ""
    private var mPwd = ""
    private var mConfirmPwd = ""

    override fun getLayoutResID(): Int = R.layout.activity_register

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)
        mEtPhone = findViewById<NumberSeparateEditText>(R.id.register_et_phone)
        // Separators after the 3rd and 7th digit of the 11-digit phone number
        mEtPhone.setExpand(11) { p: Int ->
            p == 3 || p == 7
        }
        mBtnGetCaptcha = findViewById(R.id.register_btn_get_captcha)
        mEtCaptcha = findViewById(R.id.register_et_captcha)
        mEtPwd = findViewById(R.id.register_et_pwd)
        mEtConfirmPwd = findViewById(R.id.register_et_confirm_pwd)
    }

    private fun setListener() {
        val ids = intArrayOf(R.id.register_et_phone, R.id.register_et_captcha, R.id.register_et_pwd,
                R.id.register_et_confirm_pwd)
        for (id in ids) {
            // Makes each field focusable on first touch. Returning false leaves the event
            // unconsumed, so the field still handles it normally (focus, cursor). Returning true
            // would swallow the touch.
            findViewById<View>(id).setOnTouchListener { view, _ ->
                view.isFocusable = true
                view.isFocusableInTouchMode = true
                false
            }
        }

        val clickIds = intArrayOf(R.id.btn_back, R.id.register_btn_get_captcha, R.id.register_btn_register)
        for (id in clickIds) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.btn_back ->
                finish()

            R.id.register_btn_get_captcha ->
                checkBeforeGetCaptcha()

            R.id.register_btn_register ->
                checkBeforeRegister()
        }
    }

    private fun checkBeforeGetCaptcha() {
        mPhone = mEtPhone.number
        if (TextUtils.isEmpty(mPhone)) {
            showToast("请输入手机号")
            return
        } else if (!PhoneUtil.isMobileNum(mPhone)) {
            showToast("请输入正确的手机号")
            return
        }
        loadData(API.SEND_SMS_CODE, true)
    }

    private fun checkBeforeRegister() {

        mPhone = mEtPhone.number
        mCaptcha = mEtCaptcha.text.toString()
        mPwd = mEtPwd.text.toString()
        mConfirmPwd = mEtConfirmPwd.text.toString()

        if (TextUtils.isEmpty(mPhone)) {
            showToast("请输入手机号")
            return
        } else if (!PhoneUtil.isMobileNum(mPhone)) {
            showToast("请输入正确的手机号")
            return
        }

        if (TextUtils.isEmpty(mCaptcha)) {
            showToast("请输入验证码")
            return
        }

        if (TextUtils.isEmpty(mPwd)) {
            showToast("请输入密码")
            return
        } else if (mPwd.length < 6) {
            showToast("密码过于简单，请重新设置")
            return
        }

        if (TextUtils.isEmpty(mConfirmPwd)) {
            showToast("请输入确认密码")
            return
        } else if (mPwd != mConfirmPwd) {
            showToast("密码不一致")
            return
        }

        loadData(API.REGISTER, true)
    }

    override fun initParams(param: MParam) {
        // The !! throws if the param has no api. Any api other than the two below gets no
        // parameters.
        when (param.api!!) {

            API.SEND_SMS_CODE -> {
                param.addParam("phoneNum", mPhone)
                // Marks the requested code as one for registration. The same phone and code are
                // later sent together under REGISTER.
                param.addParam("behavior", SmsCodeBehavior.REGISTER.value)
            }

            API.REGISTER -> {
                param.addParam("phoneNum", mPhone)
                param.addParam("password", mPwd)
                param.addParam("confirmPassword", mConfirmPwd)
                param.addParam("shortMsgCode", mCaptcha)
            }

            else -> {
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null reply is treated as a failed request, whichever api it was for.
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }

        when (api) {
            API.SEND_SMS_CODE -> {
                val result = fromJson(response, Result::class.java)
                // The server's message is shown on success and failure alike. Only success locks
                // the button.
                showToast(result.friendlyMessage)
                if (!result.isSuccess) {
                    return
                }
                startCountDownForNextSend()
            }

            API.REGISTER -> {
                val result = fromJson(response, ResultLogin::class.java)
                if (!result.isSuccess) {
                    showToast(result.friendlyMessage)
                    return
                }
                // A success reply without data returns here silently, so the user is not logged in
                // and the screen stays open.
                val loginData = result.data ?: return
                val user = User()
                user.userId = loginData.userId
                user.token = loginData.token
                user.snsToken = loginData.snsToken
                F.login(this, user)
                // Stores the phone under last_login_account after login.
                putString("last_login_account", mPhone)
                finish()
            }

            else -> {
            }
        }
    }

    private fun startCountDownForNextSend() {
        // Runs for 60,000 ms with a tick every 1,000 ms. The timer is kept so onDestroy can cancel
        // it.
        mTimeCount = TimeCount(60 * 1000, 1000)
        mTimeCount?.start()
    }

    private var mTimeCount: TimeCount? = null

    /** A closed screen stops its countdown. */
    override fun onDestroy() {
        super.onDestroy()
        mTimeCount?.cancel()
    }

    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            mBtnGetCaptcha.isEnabled = false
            // Integer division truncates, so 59,998 ms left shows "59秒后重试". The button stays
            // disabled on each tick.
            mBtnGetCaptcha.text = (millisUntilFinished / 1000).toString() + "秒后重试"
        }

        override fun onFinish() {
            // Re-enables the button and restores its label, allowing another code request.
            mBtnGetCaptcha.isEnabled = true
            mBtnGetCaptcha.text = "获取验证码"
        }

    }

}
