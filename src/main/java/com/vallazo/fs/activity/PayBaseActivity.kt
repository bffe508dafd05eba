/*
 * Base for screens that take payment through Alipay or WeChat and report the outcome through three
 * overridable hooks: paySucceed, payCanceled and payFailed. Alipay runs the SDK's payV2 on an
 * AsyncTask and maps the returned resultStatus to a hook on the main thread. WeChat payment builds
 * a PayReq from a WXPayInfo and sends it to the WeChat app. The result is expected as a broadcast
 * carrying wechat_pay_err_code, received by a receiver registered for the activity's lifetime.
 * isWechatPay and isWechatHasCallBack together let onResume treat a return with no broadcast as a
 * cancellation.
 */
package com.vallazo.fs.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.alipay.sdk.app.PayTask
import com.vallazo.common.util.L
import com.vallazo.fs.R
import com.vallazo.fs.model.WXPayInfo
import com.vallazo.fs.pay.alipay.PayResult
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

abstract class PayBaseActivity : DataLoadActivity() {
    private val TAG = "MicroMsg.SDKSample.PayActivity"
    /**
     * Replaced with a fresh PayReq for each WeChat payment and filled by genPayReq.
     */
    var req: PayReq = PayReq()

    /**
     * Created on first use, after the activity exists, since it needs this context.
     */
    val wxpayapi: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(this, null)
    }
    /**
     * Set by payByWechat before genPayReq reads it with !!.
     */
    private var info: WXPayInfo? = null

    var isWechatHasCallBack = false
    var isWechatPay = false

    /**
     * A missing extra gives -1, and codes other than the three matched call no hook; the flag is
     * still set, so onResume will not report a cancel.
     */
    private val mWechatPayReciver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            //打标记 微信有消息返回 不再走默认的支付取消流程
            isWechatHasCallBack = true
            val errCode = intent.getIntExtra("wechat_pay_err_code", -1)
            when (errCode) {
                BaseResp.ErrCode.ERR_OK -> paySucceed()
                BaseResp.ErrCode.ERR_USER_CANCEL -> payCanceled()
                BaseResp.ErrCode.ERR_COMM -> payFailed()
            }
        }
    }

    /**
     * 支付宝app支付
     */
    protected fun payByAlipay(payInfo: String) {
        // payV2 runs in doInBackground, off the main thread; onPostExecute runs on the main
        // thread, so the hooks can touch views.
        object : AsyncTask<String, Void, Map<String, String>>() {

            override fun doInBackground(vararg params: String): Map<String, String> {
                return PayTask(this@PayBaseActivity).payV2(params[0], true)
            }

            override fun onPostExecute(result: Map<String, String>) {
                super.onPostExecute(result)
                val payResult = PayResult(result)
                // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                // 同步返回需要验证的信息
                payResult.result
                // resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                val resultStatus = payResult.resultStatus
                L.d(resultStatus)
                // TextUtils.equals returns false for a null status. So 9000 leads to paySucceed,
                // 8000 only shows a toast with no hook, 6001 leads to payCanceled, and any other
                // value, or null, leads to payFailed.
                if (TextUtils.equals(resultStatus, "9000")) {
                    paySucceed()
                } else {
                    // 判断resultStatus 为非“9000”则代表可能支付失败
                    // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                    if (TextUtils.equals(resultStatus, "8000")) {
                        showToast(R.string.pay_confirming)
                    } else {
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                        if (TextUtils.equals(resultStatus, "6001")) {
                            payCanceled()
                        } else {
                            payFailed()
                        }
                    }
                }
            }

        }.execute(payInfo)
    }

    /**
     * 微信app支付
     */
    protected fun payByWechat(info: WXPayInfo) {
        // Flags are set before the request is sent, so onResume after returning from WeChat knows
        // a payment is pending.
        this.info = info
        this.isWechatPay = true
        // Each payment waits for its own callback.
        this.isWechatHasCallBack = false
        req = PayReq()
        wxpayapi.registerApp("YOUR_WECHAT_APP_ID")
        genPayReq()
    }

    /**
     * Copies every field of info into req and sends it; this must only run after info is assigned.
     */
    private fun genPayReq() {
        req.appId = "YOUR_WECHAT_APP_ID"
        req.partnerId = info!!.partnerId
        req.prepayId = info!!.prepayId
        req.packageValue = info!!.mpackage
        req.nonceStr = info!!.nonceStr
        req.timeStamp = info!!.timestamp
        req.sign = info!!.sign
        sendPayReq()
    }

    private fun sendPayReq() {
        wxpayapi.registerApp("YOUR_WECHAT_APP_ID")
        wxpayapi.sendReq(req)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered once, as onDestroy unregisters once, so each pay result is handled once.
        registerReceiver()
    }

    override fun onResume() {
        super.onResume()
        //微信支付后未收到回调时按取消处理
        if (isWechatPay && !isWechatHasCallBack) {
            payCanceled()
            isWechatPay = false
            isWechatHasCallBack = false
        }
    }

    /**
     * 注册监听，监听微信支付回调
     */
    private fun registerReceiver() {
        val filter = IntentFilter("com.vallazo.fs.WECHAT_PAY")
        // Not exported, so apps running under other ids cannot deliver this action to the
        // receiver.
        ContextCompat.registerReceiver(this, mWechatPayReciver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver()
    }

    /**
     * 取消监听，监听微信支付回调
     */
    private fun unregisterReceiver() {
        unregisterReceiver(mWechatPayReciver)
    }

    /**
     * Does nothing by default; subclasses override it to react to a cancel.
     */
    open fun payCanceled() {

    }

    /**
     * Does nothing by default; subclasses override it to complete the purchase flow.
     */
    open fun paySucceed() {

    }

    /**
     * The default shows a failure toast; an override replaces it unless it calls super.
     */
    open fun payFailed() {
        showToast(R.string.pay_failed)
    }
}
