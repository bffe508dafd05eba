/*
 * Extends Result with nullable Data holding chat messages plus minChatMsgId and maxChatMsgId, both
 * zero until set.
 */
package com.vallazo.fs.result

import com.vallazo.fs.model.ChatMsg

import java.util.ArrayList

class ResultChatMsg: Result() {
    var data: Data? = null

    class Data{
        var minChatMsgId: Long = 0
        var maxChatMsgId: Long = 0
        var chatMsgs = ArrayList<ChatMsg>()
    }
}
