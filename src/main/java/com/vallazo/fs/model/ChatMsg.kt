/*
 * Chat message record whose ordering, equality and hash all rest on chatMsgId alone, so sorted and
 * hashed collections treat two messages with the same id as one.
 */
package com.vallazo.fs.model

data class ChatMsg(
        var chatMsgId: Long,
        var chatGrpId: Int,
        var fromUserId: Long,
        var toUserId: Long,
        var msg: String,
        var isPrompt: Int,
        var userName: String,
        var userAvatar:String,
        var isMine: Boolean,
        var created: String,
        var memberNo: Long
) : Comparable<ChatMsg> {
    /**
     * Sorts ascending by chatMsgId, so id 5 comes before id 9; returns 0 exactly when equals is
     * true.
     */
    override fun compareTo(other: ChatMsg): Int {
        return this.chatMsgId.compareTo(other.chatMsgId)
    }

    /**
     * Equality uses chatMsgId only; other fields, such as msg, are ignored. hashCode agrees.
     */
    override fun equals(other: Any?): Boolean {
        if(other !is ChatMsg)
            return false

        return this.chatMsgId == other.chatMsgId
    }

    override fun hashCode(): Int = chatMsgId.hashCode()
}
