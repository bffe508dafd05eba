package com.vallazo.fs.model

/**
 * AliOss的 签名
 */
data class AliOssSign(var signature: String)
