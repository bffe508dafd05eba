/*
 * Holds one topic's counts, author, text, images and supporters as mutable data; the two update
 * methods change a count and then rewrite its paired text field to match.
 */
package com.vallazo.fs.model

data class Topic(var snsTopicId: Long, var replyCount: Int, var replyCountTxt: String, var isVotedByLoginUser: Boolean, var canRemove: Boolean, var supportCount: Int, var supportCountTxt: String, var oppositionCount: Int//对立数
                 , var oppositionCountTxt: String, var visitCount: Int, var visitCountTxt: String, var created: String//创建日期
                 , var createdDescription: String//创建日期描述
                 , var modifiedDecimal: String, var modifiedDescription: String, var modified: String, var user: TopicUser?, var content: String, var images: ArrayList<TopicPhoto>, var isTopAtTopicPlate: Boolean, var isTopAtClubPlate: Boolean, var partSupportUsers: ArrayList<TopicUser>) {

    /**
     * Flips the login user's vote and moves supportCount with it, then supportCountTxt is
     * rewritten as plain digits.
     */
    fun updateVoteStatus() {
        this.isVotedByLoginUser = !this.isVotedByLoginUser
        // The check runs after the flip, so a newly cast vote adds one and a withdrawn vote
        // subtracts one.
        if (isVotedByLoginUser) {
            this.supportCount++
        } else {
            this.supportCount--
        }
        this.supportCountTxt=this.supportCount.toString()
    }

    /**
     * Adds one reply and rebuilds replyCountTxt from the new count, so 9 replies become 10 with
     * the text "10".
     */
    fun updateReplyCnt() {
        this.replyCount++;
        this.replyCountTxt=(this.replyCount).toString()
    }
}
