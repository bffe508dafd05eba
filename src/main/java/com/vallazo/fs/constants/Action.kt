/*
 * Holds an action string namespaced under the app package, com.vallazo.fs.
 */
package com.vallazo.fs.constants

object Action {
    /**
     * 微信支付结果通知action
     */
    const val WECHAT_PAY = "com.vallazo.fs.WECHAT_PAY"

}
