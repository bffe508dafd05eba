/*
 * Extends Result with a nullable WXPayInfo payload that starts as null.
 */
package com.vallazo.fs.result

import com.vallazo.fs.model.WXPayInfo

class ResultWXPayInfo: Result() {
    var data: WXPayInfo? =  null
}
