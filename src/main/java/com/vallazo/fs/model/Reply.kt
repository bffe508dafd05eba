package com.vallazo.fs.model

/**
 * Equality covers every field, so two copies with the same snsReplyId differ once counts or text
 * change.
 */
data class Reply(
    var snsTopicId: Long,//话题id
    var snsReplyId: Long,//回复id
    var created: String,//创建时间
    var createdDescription: String,//创建时间描述
    var toUser: TopicUser,//接收回复的用户
    var user: TopicUser,//回复用户
    var canRemove: Boolean,//是否可删除
    var content: String,//内容
    var isVotedByLoginUser: Boolean,//是否已被登录用户投票
    var supportCount: Int,//赞同数量
    var supportCountTxt: String,//赞同数量描述
    var oppositionCount: Int,//反对数量
    var oppositionCountTxt: String,//反对数量描述
    var longitude: Double,//地理位置经度
    var latitude: Double,//地理位置纬度
    var lbsProvince: String,//位置所在-省份
    var lbsCity: String,//位置所在-城市
    var appOwnerId: Int
)
