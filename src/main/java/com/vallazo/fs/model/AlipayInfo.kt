package com.vallazo.fs.model

/**
 * 支付宝支付参数：服务端签好名的订单串，交给 PayTask.payV2
 */
data class AlipayInfo(var orderInfo: String)
