/*
 * Passes the intent it is started or reused with to the WeChat SDK, which calls onResp; a payment
 * reply is rebroadcast inside the app with its error code. The screen finishes right after
 * handling its first intent.
 */
package com.vallazo.fs.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.vallazo.fs.constants.Action
import com.vallazo.fs.constants.Key

/**
 * 微信支付结果回调：微信客户端支付完成后打开本页，结果以广播 Action.WECHAT_PAY 通知支付页
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    private val api: IWXAPI by lazy { WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api.handleIntent(intent, this)
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // setPackage keeps the broadcast within this app; replies of other types send nothing.
            sendBroadcast(Intent(Action.WECHAT_PAY).setPackage(packageName).putExtra(Key.WECHAT_PAY_ERR_CODE, resp.errCode))
        }
    }
}
