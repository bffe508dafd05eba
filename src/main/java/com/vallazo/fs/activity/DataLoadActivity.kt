/*
 * Base activity that sends HTTP requests through OkHttpUtils and passes each answer to subclass
 * hooks. loadData checks the network, may show a loading dialog, and builds an MParam that the
 * subclass fills through initParams(MParam). It then picks GET, form POST or JSON POST from the
 * api's HttpMethod. Every callback goes through the private disposeResult, which closes the
 * loading dialog, checks the answer for an invalid auth token, and then calls the open
 * disposeResult(api, response). A lost network, a request error or an unparsable answer reaches
 * the subclass as a null response, while dialogs are created once and reused.
 */
package com.vallazo.fs.activity

import android.content.Intent
import android.view.Gravity
import com.vallazo.common.activity.BaseActivity
import com.vallazo.common.dialog.OnHintListener
import com.vallazo.common.dialog.OnNewClickListener
import com.vallazo.common.util.L
import com.vallazo.common.util.NetworkUtil
import com.vallazo.fs.F
import com.vallazo.fs.constants.API
import com.vallazo.fs.constants.HttpMethod
import com.vallazo.fs.dialog.LoadingDialog
import com.vallazo.fs.dialog.NewAlertsDialog
import com.vallazo.fs.dialog.NewHintDialog
import com.vallazo.fs.model.MParam
import com.vallazo.fs.result.Result
import com.tencent.bugly.crashreport.CrashReport
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import java.lang.reflect.Type
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaTypeOrNull

abstract class DataLoadActivity : BaseActivity() {

    /**
     * Created on the first showLoadingDialog call and kept for the activity's lifetime, so later
     * requests reuse the same instance.
     */
    var mDataLoadingDialog: LoadingDialog? = null

    /**
     * Shared by both showNewAlertsDialog overloads, so each call replaces the message, buttons and
     * listener set by the previous one.
     */
    var mNewAlertsDialog: NewAlertsDialog? = null
    /**
     * Shared by both showNewHintDialog overloads and by the re-login prompt, so a token-expiry
     * hint overwrites any hint already on screen.
     */
    var mNewHintDialog: NewHintDialog? = null

    protected fun toJson(src: Any): String {
        return F.toJson(src)
    }

    protected fun <T> fromJson(json: String, clazz: Class<T>): T {
        return F.fromJson(json, clazz)
    }

    protected fun <T> fromJson(json: String, typeOfT: Type): T {
        return F.fromJson(json, typeOfT)
    }

    protected fun putString(key: String, value: String) {
        F.putString(key, value)
    }

    protected fun getString(key: String, defValue: String): String {
        // Falls back to defValue a second time in case F.getString returns null.
        return F.getString(key, defValue) ?: defValue
    }

    protected fun putBoolean(key: String, value: Boolean) {
        F.putBoolean(key, value)
    }

    protected fun getBoolean(key: String, defValue: Boolean): Boolean {
        return F.getBoolean(key, defValue)
    }

    /**
     * With no network the private disposeResult is called with loadHint false, because no loading
     * dialog has been shown yet, and the subclass receives a null response without any request
     * being sent.
     */
    protected fun loadData(api: API, loadHint: Boolean) {
        //检测网络
        if (!NetworkUtil.isNetworkConnected(this)) {
            disposeResult(api, null, false)
            return
        }

        //加载提示
        if (loadHint) {
            showLoadingDialog()
        }

        //加载数据
        loadData(initParams(api, loadHint))
    }

    //-----------------------加载框、提示框---------------------------//

    protected fun showLoadingDialog() {
        // Returns without doing anything once the activity is finishing or destroyed, so no dialog
        // is attached to a window that is going away.
        if (isActivityNotExist) return

        if (mDataLoadingDialog == null) mDataLoadingDialog = LoadingDialog(this)
        // The isShowing check keeps overlapping requests from calling show again on a dialog that
        // is already visible.
        if (!mDataLoadingDialog!!.isShowing) mDataLoadingDialog!!.show()
    }

    protected fun dismissLoadingDialog() {
        if (isActivityNotExist) return

        // Does nothing if no loading dialog was ever created.
        mDataLoadingDialog?.dismiss()
    }

    private val isActivityNotExist: Boolean
        get() = isDestroyed || isFinishing

    protected fun showNewAlertsDialog(msg: Int, btnLeft: Int, btnRight: Int, l: OnNewClickListener) {
        if (isActivityNotExist) return

        if (mNewAlertsDialog == null) mNewAlertsDialog = NewAlertsDialog(this)

        mNewAlertsDialog!!.setMessage(msg)
        mNewAlertsDialog!!.setLeftButton(btnLeft)
        mNewAlertsDialog!!.setRightButton(btnRight)
        mNewAlertsDialog!!.setOnNewClickListener(l)
        // If window is null, the width and gravity changes are skipped, but the dialog is still
        // shown.
        val attributes = mNewAlertsDialog!!.window?.attributes
        attributes?.width = F.mDisplayWidth
        mNewAlertsDialog!!.window?.attributes = attributes
        mNewAlertsDialog!!.window?.setGravity(Gravity.CENTER)
        // If the dialog is already visible, the new text and listener take effect on it in place,
        // without a second show call.
        if (!mNewAlertsDialog!!.isShowing) mNewAlertsDialog!!.show()
    }

    protected fun showNewAlertsDialog(msg: String, btnLeft: String, btnRight: String, l: OnNewClickListener) {
        if (isActivityNotExist) return

        if (mNewAlertsDialog == null) mNewAlertsDialog = NewAlertsDialog(this)

        mNewAlertsDialog!!.setMessage(msg)
        mNewAlertsDialog!!.setLeftButton(btnLeft)
        mNewAlertsDialog!!.setRightButton(btnRight)
        mNewAlertsDialog!!.setOnNewClickListener(l)
        val attributes = mNewAlertsDialog!!.window?.attributes
        attributes?.width = F.mDisplayWidth
        mNewAlertsDialog!!.window?.attributes = attributes
        mNewAlertsDialog!!.window?.setGravity(Gravity.CENTER)
        if (!mNewAlertsDialog!!.isShowing) mNewAlertsDialog!!.show()
    }

    /**
     * When listener is null, the hint dialog gets no callback.
     */
    protected fun showNewHintDialog(txtId: Int, listener: OnHintListener? = null) {
        if (isActivityNotExist) return

        if (mNewHintDialog == null) mNewHintDialog = NewHintDialog(this)

        mNewHintDialog!!.setTitleTxt(txtId)
        mNewHintDialog!!.setOnHintListener(listener)
        val attributes = mNewHintDialog!!.window?.attributes
        attributes?.width = F.mDisplayWidth
        mNewHintDialog!!.window?.attributes = attributes
        mNewHintDialog!!.window?.setGravity(Gravity.CENTER)
        if (!mNewHintDialog!!.isShowing) mNewHintDialog!!.show()
    }

    protected fun showNewHintDialog(txt: String, listener: OnHintListener? = null) {
        if (isActivityNotExist) return

        if (mNewHintDialog == null) mNewHintDialog = NewHintDialog(this)

        mNewHintDialog!!.setTitleTxt(txt)
        mNewHintDialog!!.setOnHintListener(listener)
        val attributes = mNewHintDialog!!.window?.attributes
        attributes?.width = F.mDisplayWidth
        mNewHintDialog!!.window?.attributes = attributes
        mNewHintDialog!!.window?.setGravity(Gravity.CENTER)
        if (!mNewHintDialog!!.isShowing) mNewHintDialog!!.show()
    }

    //-----------------------以下为 OkHttp 部分---------------------------//

    private fun initParams(api: API, loadHint: Boolean): MParam {
        // The MParam starts from the api and loadHint, and the subclass hook then adds the request
        // data before dispatch.
        val param = MParam(api, loadHint)
        initParams(param)
        return param
    }

    private fun loadData(param: MParam) {
        // Each HttpMethod maps to one sender. Any method not listed sends nothing, so the subclass
        // gets no disposeResult call for that request.
        when (param.api.httpMethod) {
            HttpMethod.GET, HttpMethod.SNS_GET -> //GET
                okHttpGet(param)
            HttpMethod.POST, HttpMethod.POST_, HttpMethod.SNS_POST, HttpMethod.SNS_POST_ -> //POST with param
                okHttpPost(param)
            HttpMethod.POST_JSON, HttpMethod.SNS_POST_JSON -> //POST with JSON
                okHttpPostJson(param)
            else -> {
            }
        }
    }

    private fun okHttpGet(param: MParam) {
        // The URL and form params are logged before sending.
        L.d("Get-Request:" + param.requestUrl + ",params:" + param.params)
        OkHttpUtils.get().url(param.requestUrl)
                    .params(param.params).headers(headersByApi(param.api))
                    .build()
                    .execute(object : StringCallback() {
                        override fun onResponse(response: String?, id: Int) {
                            L.d(response!!)
                            disposeResult(param.api, response, param.loadHint)
                        }

                        override fun onError(call: Call?, e: Exception?, id: Int) {
                            // The error message is logged only when there is one, and the failure
                            // still goes on as a null response.
                            if (null != e?.message) {
                                L.d(TAG, e.message!!)
                            }
                            disposeResult(param.api, null, param.loadHint)
                        }
                    })
    }

    private fun okHttpPost(param: MParam) {
        L.d("Post-Request:" + param.requestUrl + ",params:" + param.params)
        OkHttpUtils.post().url(param.requestUrl)
                .params(param.params).headers(headersByApi(param.api))
                .build()
                .execute(object : StringCallback() {
                    override fun onResponse(response: String?, id: Int) {
                        L.d(response!!)
                        disposeResult(param.api, response, param.loadHint)
                    }

                    override fun onError(call: Call?, e: Exception?, id: Int) {
                        if (null != e?.message) {
                            L.d(TAG, e.message!!)
                        }
                        disposeResult(param.api, null, param.loadHint)
                    }
                })
    }

    private fun okHttpPostJson(param: MParam) {
        // paramsMap, not params, is serialized as the JSON body, with the same headers rule as the
        // other senders.
        L.d(TAG, "Post-JSON-Request:" + param.requestUrl + ",params:" + F.toJson(param.paramsMap))
        OkHttpUtils.postString()
                .url(param.requestUrl)
                .content(F.toJson(param.paramsMap))
                .mediaType("application/json; charset=utf-8".toMediaTypeOrNull())
                .headers(headersByApi(param.api))
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception?, id: Int) {
                        if (null != e?.message) {
                            L.d(TAG, e.message!!)
                        }
                        disposeResult(param.api, null, param.loadHint)
                    }

                    override fun onResponse(response: String, id: Int) {
                        L.d(TAG, response)
                        disposeResult(param.api, response, param.loadHint)
                    }
                })
    }

    /**
     * The plain methods GET, POST, POST_ and POST_JSON use F.mHeaders, and every other method uses
     * F.mSnsHeaders. For example, SNS_POST_JSON sends F.mSnsHeaders.
     */
    private fun headersByApi(api: API): Map<String, String> {
        return if (HttpMethod.GET == api.httpMethod || HttpMethod.POST == api.httpMethod
                || HttpMethod.POST_ == api.httpMethod || HttpMethod.POST_JSON == api.httpMethod) F.mHeaders else F.mSnsHeaders
    }

    //数据处理（公共部分）
    private fun disposeResult(api: API, response: String?, loadHint: Boolean) {
        // The dialog is dismissed before any result handling, so the subclass hook or the re-login
        // hint can show its own dialogs on top of a clean screen.
        if (loadHint) {
            dismissLoadingDialog()
        }

        //请求失败
        if (response == null) {
            // A failed request or a lost network reaches the subclass hook as a null response.
            disposeResult(api, null)
            return
        }

        L.json(response)
        //请求成功
        try {
            // The answer is parsed into Result only to check isAuthTokenInvalid. The subclass
            // still gets the raw string and parses it itself.
            val result = fromJson(response, Result::class.java)
            if (result.isAuthTokenInvalid) {
                // When the token is invalid, the subclass hook is not called for this response,
                // and the user is asked to log in again.
                showReLoginDialog()
            } else {
                disposeResult(api, response)
            }
        } catch (e: Exception) {
            L.d(TAG, "数据处理错误")
            // The caught parse or handling error is sent to Bugly as a caught exception before the
            // failure is passed on.
            CrashReport.postCatchedException(e)
            e.printStackTrace()
            // An answer that can't be handled reaches the subclass as a failed request.
            disposeResult(api, null)
        }
    }

    private fun showReLoginDialog() {
        // The hint's callback runs reLogin, so the logout happens only after the user acknowledges
        // the message.
        showNewHintDialog("登录失效，请重新登录", object : OnHintListener {
            override fun onHint() {
                reLogin()
            }
        })
    }

    private fun reLogin() {
        // F.logout runs first, then LoginActivity starts with NEW_TASK and CLEAR_TASK, which
        // removes every activity in the current task from the back stack.
        F.logout(this)
        switchActivity(LoginActivity::class.java, null, Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }

    /** 处理返回结果  */
    open fun disposeResult(api: API, response: String?) { }

    /** 初始化参数  */
    open fun initParams(param: MParam) { }

    companion object {
        /**
         * Used as the log tag for request, response and error logging in this class.
         */
        const val TAG = "ServerApi"
        const val TAKE_COUNT = 16
    }
}
