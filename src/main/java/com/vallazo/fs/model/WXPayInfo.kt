package com.vallazo.fs.model

/**
 * 微信支付参数（服务端下单后返回，用于组装 PayReq）
 */
data class WXPayInfo(
    var partnerId: String,
    var prepayId: String,
    var mpackage: String,
    var nonceStr: String,
    var timestamp: String,
    var sign: String,
)
