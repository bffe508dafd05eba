/*
 * Extends Result with nullable Data holding Interaction messages, a takenId, and the unread
 * interaction count kept both as an Int and as separate text.
 */
package com.vallazo.fs.result

import com.vallazo.fs.model.Interaction

import java.util.ArrayList

class ResultInteractionMsgs: Result() {
    var data: Data? = null

    class Data{
        var unreadInteractionMsgCnt: Int = 0
        var msgs = ArrayList<Interaction> ()
        var takenId: String = ""
        var unreadInteractionMsgCntTxt: String = ""
    }

}
