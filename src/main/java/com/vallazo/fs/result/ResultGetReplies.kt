/*
 * Extends Result with nullable Data holding a Reply list, snsTopicId and snsClubId that are zero
 * until set, and a takenId string.
 */
package com.vallazo.fs.result

import com.vallazo.fs.model.Reply

import java.util.ArrayList

class ResultGetReplies: Result() {
    var data: Data? = null
    class Data{
        var snsTopicId: Long = 0
        var snsClubId: Long = 0
        var takenId: String = ""
        var replies = ArrayList<Reply>()
    }
}
