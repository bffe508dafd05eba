package com.vallazo.fs.util

import android.content.Context
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.vallazo.common.util.MToast

object WXPayUtil {
    /** Whether the WeChat app is on this device, as the WeChat SDK sees it; tells the user when it isn't. */
    @JvmStatic
    fun isWxAppInstalled(context: Context): Boolean {
        val installed = WXAPIFactory.createWXAPI(context, null).isWXAppInstalled
        if (!installed) MToast.showText(context, "请先安装微信客户端")
        return installed
    }
}
