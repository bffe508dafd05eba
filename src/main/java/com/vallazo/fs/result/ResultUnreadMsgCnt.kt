/*
 * Extends Result with a nullable UnreadMsgCnt payload that starts as null.
 */
package com.vallazo.fs.result

import com.vallazo.fs.model.UnreadMsgCnt

class ResultUnreadMsgCnt: Result() {
    var data: UnreadMsgCnt? = null
}
