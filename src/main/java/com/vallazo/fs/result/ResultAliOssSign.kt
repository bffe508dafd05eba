/*
 * Extends Result with a nullable AliOssSign payload that stays null until assigned.
 */
package com.vallazo.fs.result

import com.vallazo.fs.model.AliOssSign

class ResultAliOssSign:Result (){
    var data: AliOssSign? = null
}
