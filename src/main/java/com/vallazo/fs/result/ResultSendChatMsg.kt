/*
 * Extends Result with a nullable ChatMsg payload that starts as null.
 */
package com.vallazo.fs.result

import com.vallazo.fs.model.ChatMsg

class ResultSendChatMsg: Result() {
    var data: ChatMsg? = null
}
