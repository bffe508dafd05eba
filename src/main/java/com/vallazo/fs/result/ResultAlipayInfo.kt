/*
 * Extends Result with a nullable AlipayInfo payload that starts as null.
 */
package com.vallazo.fs.result

import com.vallazo.fs.model.AlipayInfo

class ResultAlipayInfo:Result() {
    var data: AlipayInfo? = null
}
