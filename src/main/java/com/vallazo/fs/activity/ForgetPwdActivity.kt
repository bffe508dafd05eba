/*
 * Lets a user reset a forgotten password by phone: one button requests an SMS code, another
 * submits the phone number, the code and a new password. Each check method validates the inputs,
 * caches them in the string fields and calls loadData with an API value. initParams reads those
 * cached fields to build the request for that API, and disposeResult handles the reply for the
 * same API. A successful code request starts a 60-second TimeCount that keeps the code button
 * disabled, and a successful reset closes the screen.
 */
package com.vallazo.fs.activity

import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.vallazo.common.util.statusbar.StatusBarCompat
import com.vallazo.common.view.numberseparateedittext.NumberSeparateEditText
import com.vallazo.fs.R
import com.vallazo.fs.constants.API
import com.vallazo.fs.constants.SmsCodeBehavior
import com.vallazo.fs.model.MParam
import com.vallazo.fs.result.Result
import com.vallazo.fs.util.PhoneUtil

/**
 * 忘记密码界面
 */
class ForgetPwdActivity : DataLoadActivity(), View.OnClickListener {

    /**
     * TimeCount changes this button's enabled state and label while a countdown runs.
     */
    private lateinit var mBtnGetCaptcha: TextView
    private lateinit var mEtPhone: NumberSeparateEditText
    private lateinit var mEtCaptcha: EditText
    private lateinit var mEtPwd: EditText
    private lateinit var mEtConfirmPwd: EditText

    /**
     * Written by the check methods and read by initParams, so each check must store them before
     * calling loadData.
     */
    private var mPhone = ""
    private var mCaptcha = ""
    private var mPwd = ""
    private var mConfirmPwd = ""

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)
        mEtPhone = findViewById(R.id.forget_pwd_et_phone)
        mEtPhone.setExpand(11) { pos -> pos == 3 || pos == 7}
        mBtnGetCaptcha = findViewById(R.id.forget_pwd_btn_get_captcha)
        mEtCaptcha = findViewById(R.id.forget_pwd_et_captcha)
        mEtPwd = findViewById(R.id.forget_pwd_et_pwd)
        mEtConfirmPwd = findViewById(R.id.forget_pwd_et_confirm_pwd)
    }

    private fun setListener() {
        // Each of the four input fields becomes focusable when it is touched.
        intArrayOf(R.id.forget_pwd_et_phone,
            R.id.forget_pwd_et_captcha,
            R.id.forget_pwd_et_pwd,
            R.id.forget_pwd_et_confirm_pwd).forEach { id ->
            findViewById<View>(id).setOnTouchListener { view, _ ->
                view.isFocusable = true
                view.isFocusableInTouchMode = true
                // Returning false leaves the touch unconsumed, so the field still gets its normal
                // touch handling.
                false
            }
        }
        intArrayOf(R.id.btn_back, R.id.forget_pwd_btn_get_captcha, R.id.forget_pwd_btn_submit).forEach { id ->
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        // A null view is ignored; inside run, id is the clicked view's id.
        v?.run {
            when (id) {
                R.id.btn_back -> this@ForgetPwdActivity.finish()
                R.id.forget_pwd_btn_get_captcha -> checkBeforeGetCaptcha()
                R.id.forget_pwd_btn_submit -> checkBeforeSubmit()
            }
        }
    }

    /**
     * 获取验证码之前进行参数验证
     */
    private fun checkBeforeGetCaptcha() {
        mPhone = mEtPhone.number
        // The checks run in order, and the first failure shows its message and stops, so no
        // request is sent with an empty or malformed number.
        if (TextUtils.isEmpty(mPhone)) {
            showToast("请输入手机号")
            return
        }
        if (!PhoneUtil.isMobileNum(mPhone)) {
            showToast("请输入正确的手机号")
            return
        }
        loadData(API.SEND_SMS_CODE, true)
    }

    /**
     * 提交之前的参数验证
     */
    private fun checkBeforeSubmit() {
        mPhone = mEtPhone.number
        mCaptcha = mEtCaptcha.text.toString()
        mPwd = mEtPwd.text.toString()
        mConfirmPwd = mEtConfirmPwd.text.toString()
        if (TextUtils.isEmpty(mPhone)) {
            showToast("请输入手机号")
            return
        }
        if (!PhoneUtil.isMobileNum(mPhone)) {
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
        }
        // Only the length is checked: "12345" is rejected and "123456" passes.
        if (mPwd.length < 6) {
            showToast("密码过于简单，请重新设置")
            return
        }
        if (TextUtils.isEmpty(mConfirmPwd)) {
            showToast("请输入确认密码")
            return
        }
        // This is an exact string comparison, so a trailing space in only one field makes the two
        // differ.
        if (mPwd != mConfirmPwd) {
            showToast("请确认输入的密码一致")
            return
        }
        loadData(API.FORGET_PWD, true)
    }

    /**
     * 构造接口请求参数
     * @param param 请求参数封装类
     */
    override fun initParams(param: MParam) {
        // Parameters are chosen by the API value, and any other API gets none here.
        when (param.api) {
            API.SEND_SMS_CODE -> {
                // 获取验证码
                param.addParam("phoneNum", mPhone)
                // 短信所属行为
                param.addParam("behavior", SmsCodeBehavior.FORGET_PWD.value)
            }
            API.FORGET_PWD -> {
                // 忘记密码请求
                param.addParam("phoneNum", mPhone)
                param.addParam("password", mPwd)
                param.addParam("shortMsgCode", mCaptcha)
            }
            else -> {}
        }
    }

    /**
     * 接口返回数据的处理
     */
    override fun disposeResult(api: API, response: String?) {
        // A null response counts as a failed request for either API: it shows a generic message
        // and neither starts the countdown nor closes the screen.
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.SEND_SMS_CODE -> {
                // 获取短信验证码
                val result: Result = fromJson(response, Result::class.java)
                // The server's message is shown whether or not the request succeeded, and only
                // success starts the countdown.
                showToast(result.friendlyMessage)
                if (!result.isSuccess) {
                    return
                }
                startCountDownForNextSend()
            }
            API.FORGET_PWD -> {
                // 忘记密码结果
                val result: Result = fromJson(response, Result::class.java)
                showToast(result.friendlyMessage)
                // On a failed reset the screen stays open with the entered values, so the user can
                // retry.
                if (result.isSuccess) {
                    finish()
                }
            }
            else -> {}
        }
    }

    private var mCountDown: TimeCount? = null

    private fun startCountDownForNextSend() {
        // The countdown runs for 60,000 ms in total, with a tick every 1,000 ms.
        mCountDown = TimeCount(60 * 1000, 1000)
        mCountDown?.start()
    }

    /** A closed screen stops its countdown. */
    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops TimeCount from updating the button after the activity is gone.
        mCountDown?.cancel()
    }

    /**
     * It is an inner class so it can reach mBtnGetCaptcha. Each tick disables the button and shows
     * the whole seconds left, for example 59 when 59,400 ms remain. onFinish re-enables the button
     * and restores its request label.
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            mBtnGetCaptcha.isEnabled = true
            mBtnGetCaptcha.text = "获取验证码"
        }
        override fun onTick(millisUntilFinished: Long) {
            mBtnGetCaptcha.isEnabled = false
            mBtnGetCaptcha.text = "${millisUntilFinished / 1000}秒后重试"
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_forget_pwd
    }
}
