/*
 * Sends a request for an API, shows and hides dialogs around it, and hands the response text to a
 * subclass hook. loadData checks connectivity, may show the loading dialog, and builds an MParam
 * that subclasses fill through initParams(MParam). It then sends a GET, a form POST or a JSON POST
 * through OkHttpUtils, chosen by the API's HTTP method. Every callback goes through the private
 * disposeResult, which closes the loading dialog if this request opened it, checks the Result for
 * an invalid auth token, and otherwise passes the text or null to the open disposeResult(api,
 * response). The three dialogs are created on first use, reused on later calls and only shown
 * while the host activity is alive.
 */
package com.vallazo.fs.fragment

import android.content.Intent
import android.view.Gravity

import com.vallazo.common.dialog.OnHintListener
import com.vallazo.common.dialog.OnNewClickListener
import com.vallazo.common.fragment.BaseFragment
import com.vallazo.common.util.L
import com.vallazo.common.util.NetworkUtil
import com.vallazo.fs.F
import com.vallazo.fs.activity.LoginActivity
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

abstract class DataLoadFragment:BaseFragment(){
    companion object {
        const val TAKE_COUNT = 16
        /**
         * Tag for the request, response and error logs written below.
         */
        const val TAG = "ServerApi"
    }

    var mDataLoadingDialog: LoadingDialog ?= null          //网络加载对话框
    /**
     * These dialogs start null and are created the first time they are shown. After that the same
     * object is reconfigured on each call, so a second call updates the open dialog instead of
     * stacking a new one.
     */
    var mNewAlertsDialog: NewAlertsDialog ?= null
    var mNewHintDialog: NewHintDialog?= null

    //转换成json
    protected fun toJson(src:Any):String { return F.toJson(src) }
    protected fun <T>fromJson(json:String, clazz:Class<T>):T { return F.fromJson(json,clazz) }
    protected fun <T>fromJson(json:String, typeOfT:Type):T { return F.fromJson(json,typeOfT) }

    protected fun putString(key:String,value:String){ F.putString(key,value) }
    protected fun getString(key:String,defValue:String):String {
        // The elvis fallback covers F.getString returning null, so callers always get a non-null
        // string, at worst the given default.
        return F.getString(key,defValue) ?: defValue
    }

    protected fun putBoolean(key:String,value:Boolean){ F.putBoolean(key,value) }
    protected fun getBoolean(key:String,defValue:Boolean):Boolean {
        return F.getBoolean(key,defValue)
    }

    /**
     * Hook for subclasses to add request data to the MParam built for each call. It runs
     * synchronously inside loadData, before the request is sent, and the base version adds
     * nothing.
     */
    open fun initParams(param:MParam) { }

    protected fun loadData(api:API, loadHint:Boolean){
        // With no connection no request is made and the subclass gets null, as for a failed
        // request. loadHint is passed as false because no loading dialog was shown. mContext!!
        // throws if the fragment has no context.
        if (!NetworkUtil.isNetworkConnected(mContext!!)){
            disposeResult(api,null,false)
            return
        }

        if (loadHint){ showLoadingDialog() }
        // The MParam is filled by the subclass before dispatch, so its values are in place when
        // the URL and params are read.
        loadData(initParams(api,loadHint))
    }

    //加载对话框
    protected fun showLoadingDialog(){
        // Dialogs are neither shown nor dismissed once the host activity is gone, finishing or
        // destroyed.
        if (isActivityNotExist()){ return }

        if (mDataLoadingDialog == null){
            mDataLoadingDialog = LoadingDialog(mContext)
        }

        if (mDataLoadingDialog != null){
            if (!mDataLoadingDialog!!.isShowing){
                mDataLoadingDialog?.show()
            }
        }
    }

    protected fun dismissLoadingDialog(){
        if (isActivityNotExist()){return}
        if (mDataLoadingDialog != null){
            if (mDataLoadingDialog != null){
                mDataLoadingDialog?.dismiss()
            }
        }
    }

    private fun isActivityNotExist():Boolean{
        // activity is null when the fragment is not attached. That case counts as "not existing"
        // too.
        return (activity == null || activity!!.isDestroyed || activity!!.isFinishing)
    }

    protected fun showNewAlertsDialog(msg: String,
                                      btnLeft: String,
                                      btnRight: String,
                                      l: OnNewClickListener){
        if (isActivityNotExist()){return}
        if (mNewAlertsDialog == null){
            mNewAlertsDialog = NewAlertsDialog(mContext)
        }
        mNewAlertsDialog?.setMessage(msg)
        mNewAlertsDialog?.setLeftButton(btnLeft)
        mNewAlertsDialog?.setRightButton(btnRight)
        mNewAlertsDialog?.setOnNewClickListener(l)

        // The dialog is widened to F.mDisplayWidth and centred. The edited attributes are assigned
        // back to the window so that the new width takes effect.
        val lp = mNewAlertsDialog?.window?.attributes
        lp?.width = F.mDisplayWidth

        mNewAlertsDialog?.window?.attributes = lp
        mNewAlertsDialog?.window?.setGravity(Gravity.CENTER)
        if (mNewAlertsDialog != null && !mNewAlertsDialog!!.isShowing){
            mNewAlertsDialog?.show()
        }
    }
    /**
     * Same steps as the String overload, but it takes resource ids for the message and the button
     * labels.
     */
    protected fun showNewAlertsDialog(msg:Int, btnLeft:Int,
                                      btnRight:Int, l: OnNewClickListener){
        if (isActivityNotExist()){return}
        if (mNewAlertsDialog == null){
            mNewAlertsDialog = NewAlertsDialog(mContext)
        }
        mNewAlertsDialog?.setMessage(msg)
        mNewAlertsDialog?.setLeftButton(btnLeft)
        mNewAlertsDialog?.setRightButton(btnRight)
        mNewAlertsDialog?.setOnNewClickListener(l)

        val lp = mNewAlertsDialog?.window?.attributes
        lp?.width = F.mDisplayWidth

        mNewAlertsDialog?.window?.attributes = lp
        mNewAlertsDialog?.window?.setGravity(Gravity.CENTER)
        if (mNewAlertsDialog != null && !mNewAlertsDialog!!.isShowing){
            mNewAlertsDialog?.show()
        }
    }
    protected fun showNewHintDialog(txtId:Int,listener:OnHintListener?=null){
        if (isActivityNotExist()){return}
        if (mNewHintDialog == null){
            mNewHintDialog = NewHintDialog(mContext)
        }
        mNewHintDialog?.setTitleTxt(txtId)
        // The listener is passed on every call, including null, because the same dialog object is
        // reused from earlier calls.
        mNewHintDialog?.setOnHintListener(listener)

        val lp = mNewHintDialog?.window?.attributes
        lp?.width = F.mDisplayWidth

        mNewHintDialog?.window?.attributes = lp
        mNewHintDialog?.window?.setGravity(Gravity.CENTER)
        if (mNewHintDialog != null && !mNewHintDialog!!.isShowing){
            mNewHintDialog?.show()
        }
    }
    protected fun showNewHintDialog(txt:String,listener:OnHintListener?=null){
        if (isActivityNotExist()){return}
        if (mNewHintDialog == null){
            mNewHintDialog = NewHintDialog(mContext)
        }
        mNewHintDialog?.setTitleTxt(txt)
        mNewHintDialog?.setOnHintListener(listener)

        val lp = mNewHintDialog?.window?.attributes
        lp?.width = F.mDisplayWidth

        mNewHintDialog?.window?.attributes = lp
        mNewHintDialog?.window?.setGravity(Gravity.CENTER)
        if (mNewHintDialog != null && !mNewHintDialog!!.isShowing){
            mNewHintDialog?.show()
        }
    }

    /**
     * Subclass hook for every finished request. response is null for no network, a request error,
     * or a body that could not be handled. Otherwise it is the raw body text, and it is never
     * called for an invalid auth token.
     */
    open fun disposeResult(api:API, response:String?){}
    private fun disposeResult(api: API, response: String?, loadHint: Boolean){
        // loadHint repeats what loadData did, so the loading dialog is only dismissed by a request
        // that showed it.
        if (loadHint){ dismissLoadingDialog() }

        if (response == null){
            disposeResult(api,null)
        }else{
            L.json(response)
            try {
                // The body is parsed as a Result only to check the token. When it is invalid, the
                // subclass hook is skipped and the re-login dialog is shown instead. A body that
                // does not parse lands in the catch below.
                if (fromJson(response,Result::class.java).isAuthTokenInvalid()){
                    showReLoginDialog()
                }else{
                    disposeResult(api,response)
                }
            }catch (e:Exception){
                L.d(TAG,"数据处理错误")
                // The exception is reported to Bugly's crash report and printed, but the app keeps
                // running.
                CrashReport.postCatchedException(e)
                e.printStackTrace()
                // An answer that can't be handled reaches the subclass as a failed request.
                disposeResult(api,null)
            }
        }
    }

    private fun showReLoginDialog(){
        // The dialog's listener calls reLogin, so the user is logged out when they respond to the
        // hint.
        showNewHintDialog("登录失效，请重新登录",object : OnHintListener {
            override fun onHint() {
                reLogin()
            }
        })
    }

    private fun reLogin(){
        // After F.logout, LoginActivity starts with NEW_TASK and CLEAR_TASK, which clears the
        // existing task. Back then cannot return to this screen.
        F.logout(mContext!!)
        switchActivity(LoginActivity::class.java,null,
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }

    private fun initParams(api:API, loadHint:Boolean):MParam{
        val param = MParam(api, loadHint)
        // This calls the open hook, which may add to param, and then returns the same object.
        initParams(param)
        return param
    }

    private fun loadData(param:MParam){
        // GET and SNS_GET send a query request. The four POST kinds send form fields. The two
        // POST_JSON kinds send a JSON body.
        when(param.api.httpMethod){
            HttpMethod.GET,HttpMethod.SNS_GET -> okHttpGet(param)

            HttpMethod.POST,HttpMethod.POST_,HttpMethod.SNS_POST,
            HttpMethod.SNS_POST_ -> okHttpPost(param)

            HttpMethod.POST_JSON,HttpMethod.SNS_POST_JSON-> okHttpPostJson(param)
        }
    }

    private fun okHttpGet(param:MParam){
        L.d("Get-Request:" + param.requestUrl + ",params:" + param.params)
        OkHttpUtils.get().url(param.requestUrl).params(param.params)
                .headers(headersByApi(param.api))
                .build().execute(object :StringCallback(){
                    // onResponse passes the body text on. onError logs the message and passes
                    // null, so the subclass handles a failed call the same way as having no
                    // network.
                    override fun onResponse(response: String?, id: Int) {
                        L.d(response!!)
                        disposeResult(param.api!!,response,param.loadHint)
                    }

                    override fun onError(call: Call?, e: Exception?, id: Int){
                        if (e != null && e?.message != null){
                            L.d(TAG,e.message!!)
                        }
                        disposeResult(param.api!!,null,param.loadHint)
                    }
                })
    }

    private fun okHttpPost(param: MParam) {
        L.d("Post-Request:" + param.requestUrl + ",params:" + param.params)

        OkHttpUtils.post().url(param.requestUrl).params(param.params)
                .headers(headersByApi(param.api))
                .build().execute(object:StringCallback(){
                    override fun onResponse(response: String?, id: Int) {
                        L.d(response!!)
                        disposeResult(param.api!!,response,param.loadHint)
                    }

                    override fun onError(call: Call?, e: Exception?, id: Int){
                        if (e != null && e?.message != null){
                            L.d(TAG,e.message!!)
                        }
                        disposeResult(param.api,null,param.loadHint)
                    }
                })
    }

    private fun okHttpPostJson(param: MParam){
        L.d(TAG,"Post-JSON-Request:" + param.requestUrl + ",params:"
                + F.toJson(param.paramsMap))

        // The body is paramsMap serialized as JSON, the same string that is logged above.
        // param.params is not sent here.
        OkHttpUtils.postString()
                .url(param.requestUrl)
                .content(F.toJson(param.paramsMap))
                .mediaType("application/json; charset=utf-8".toMediaTypeOrNull())
                .headers(headersByApi(param.api))
                .build()
                .execute(object : StringCallback(){
                    override fun onError(call: Call, e: Exception?, id: Int){
                        if (e != null && e?.message != null){
                            L.d(TAG,e.message!!)
                        }
                        disposeResult(param.api,null,param.loadHint)
                    }

                    override fun onResponse(response: String, id: Int) {
                        L.d(TAG,response)
                        disposeResult(param.api,response,param.loadHint)
                    }
                })
    }

    // SNS requests carry their own headers
    private fun headersByApi(api:API):Map<String,String>{
        // For example, POST_JSON gets F.mHeaders, while SNS_POST_JSON falls to the else branch and
        // gets F.mSnsHeaders.
        return when(api.httpMethod){
            HttpMethod.GET,HttpMethod.POST,HttpMethod.POST_,HttpMethod.POST_JSON -> F.mHeaders
            else -> F.mSnsHeaders
        }
    }
}
