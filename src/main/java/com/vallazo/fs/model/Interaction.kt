/*
 * Holds one interaction: who acted, an optional reply, the topic, its type and whether it was
 * read.
 */
package com.vallazo.fs.model

data class Interaction(
    //操作人
    var invokeUser: TopicUser,
    //回复内容
    var reply:Reply?,
    //贴子
    var topic: InteractionTopic,
    var interactionType:Int,
    //是否已阅读
    var isRead:Boolean,
    var created:String,
    var createdDecimal:String,
    var createdDescription:String
)
