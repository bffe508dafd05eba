/*
 * Lets the user change their password. On submit, the three fields are read and checked in order,
 * and the change request starts only if every check passes. DataLoadActivity then calls
 * initParams, which builds the request from the values checkBeforeSubmit cached. It later passes
 * the raw reply to disposeResult, which shows either an error toast or a success dialog.
 * checkBeforeSubmit must therefore store the field values before it calls loadData, because
 * initParams reads those cached values rather than the EditTexts.
 */
package com.vallazo.fs.activity

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.vallazo.common.dialog.OnHintListener
import com.vallazo.common.util.statusbar.StatusBarCompat
import com.vallazo.fs.R
import com.vallazo.fs.constants.API
import com.vallazo.fs.model.MParam
import com.vallazo.fs.result.Result

class ModifyPwdActivity: DataLoadActivity(), View.OnClickListener {
    private lateinit var mEtOriginalPwd: EditText
    private lateinit var mEtNewPwd: EditText
    private lateinit var mEtConfirmPwd: EditText

    /**
     * Snapshots of the field text taken at submit time; initParams sends these, so later edits to
     * the fields do not reach a request already in flight.
     */
    private var mOriginalPwd = ""
    private var mNewPwd = ""
    private var mConfirmPwd = ""

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)
        mEtOriginalPwd = findViewById<EditText>(R.id.modify_pwd_et_original_pwd)
        mEtNewPwd = findViewById<EditText>(R.id.modify_pwd_et_new_pwd)
        mEtConfirmPwd = findViewById<EditText>(R.id.modify_pwd_et_confirm_pwd)
    }

    private fun setListener() {
        val edtTextIds = intArrayOf(R.id.modify_pwd_et_original_pwd,
            R.id.modify_pwd_et_new_pwd,
            R.id.modify_pwd_et_confirm_pwd)
        for (id in edtTextIds) {
            // Makes the field focusable on touch; returning false lets the EditText still handle
            // the same touch itself, so the cursor and keyboard behave normally.
            findViewById<View>(id).setOnTouchListener{ v, _ ->
                v.isFocusable = true
                v.isFocusableInTouchMode = true
                false
            }
        }

        val clickIds = intArrayOf(R.id.btn_back,
            R.id.modify_pwd_btn_submit)
        for (id in clickIds) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_back -> finish()
            R.id.modify_pwd_btn_submit -> {
                checkBeforeSubmit()
            }
        }
    }

    /**
     * Checks stop at the first failure, so only one toast shows. For example, new password "abc12"
     * (5 characters) is rejected by the length check before the confirm field is even looked at.
     */
    private fun checkBeforeSubmit() {
        mOriginalPwd = mEtOriginalPwd.text.toString()
        mNewPwd = mEtNewPwd.text.toString()
        mConfirmPwd = mEtConfirmPwd.text.toString()

        if (TextUtils.isEmpty(mOriginalPwd)) {
            showToast("请输入原密码")
            return
        }
        if (TextUtils.isEmpty(mNewPwd)) {
            showToast("请输入新密码")
            return
        }
        if (mNewPwd.length < 6) {
            showToast("密码过于简单，请重新输入")
            return
        }
        if (TextUtils.isEmpty(mConfirmPwd)) {
            showToast("请输入确认密码")
            return
        }
        // Only the new and confirm fields are compared; the original password is not compared
        // against the new one.
        if (mNewPwd != mConfirmPwd) {
            showToast("请确认输入的密码一致")
            return
        }
        loadData(API.MODIFY_PWD, true)
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.MODIFY_PWD -> {
                // The confirmation value stays on the client; only the old and new passwords are
                // sent.
                param.addParam("oldPassword", mOriginalPwd)
                param.addParam("password", mNewPwd)
            }
            else -> { }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response means the request itself failed, so the generic failure string is shown
        // instead of parsing.
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.MODIFY_PWD -> {
                val result = fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.friendlyMessage)
                    return
                }
                // The screen closes only when the user acknowledges the success dialog, not right
                // after the reply.
                showNewHintDialog("密码修改成功", object: OnHintListener {
                    override fun onHint() {
                        finish()
                    }
                })
            }
            else -> { }
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_modify_pwd
    }
}
