/*
 * Backend replacement, invitations: the invitation card of the signed-in user (its link carries the
 * user's member number) and the reward settings for recommending a member.
 */
package backend

import com.google.gson.JsonObject

internal object Invite : Area {
    private const val BACKGROUND = "invite_bg.png"
    private const val COVER = "invite_cover.png"

    /** The reward settings: what a referrer gets, and its type (sent back by the audit form). */
    private const val REWARD_INTRODUCTION = "好友通过审核后，您可获得7天VIP会员"
    private const val REWARD_TYPE = 1

    override val mainCmds = mapOf(
        "invitationSharingSetting/get" to Backend.Endpoint("GET") { r ->
            val user = r.user
            Backend.files.getOrPut(BACKGROUND) { Backend.png(280, 330, 0xF3A6B8) }
            Backend.files.getOrPut(COVER) { Backend.png(120, 120, 0xE5486C) }
            Backend.Reply(0, "获取成功", JsonObject().apply {
                addProperty("backgroundImg", "${Backend.baseUrl}/files/$BACKGROUND")
                addProperty("sharingTitle", "邀请您加入")
                addProperty("sharingLink", "${Backend.baseUrl}/invite?member_no=${user.memberNo}")
                addProperty("sharingConverImg", "${Backend.baseUrl}/files/$COVER")
                addProperty("sharingContent", "会员${user.memberNo}邀请您注册，一起遇见对的人")
            })
        },
        "RecommendationRewardSetting/get" to Backend.Endpoint("GET") { r ->
            r.user
            Backend.Reply(0, "获取成功", JsonObject().apply {
                addProperty("rewardIntroduction", REWARD_INTRODUCTION)
                addProperty("rewardType", REWARD_TYPE)
            })
        },
    )

    override fun reset() {}
}
