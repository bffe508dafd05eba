/*
 * Backend replacement, members area: another member's public profile (each view records a visit),
 * follows, the blacklist and the SNS shielding settings (friendships are the Friends area's).
 */
package backend

import com.google.gson.JsonArray

internal object Members : Area {
    class Visit(val visitorId: Long, val visitedId: Long, var time: Long)
    class Shield(val shieldSns: Boolean, val shieldFriend: Boolean, val blackUser: Boolean)

    // All state below is guarded by Backend.lock.
    val follows = LinkedHashSet<Pair<Long, Long>>()          // follower to followed
    val blacklist = HashSet<Pair<Long, Long>>()              // user to the member they shielded
    val shields = HashMap<Pair<Long, Long>, Shield>()         // user and shielded member_no
    val visits = ArrayList<Visit>()                           // the latest visit per visitor and member, newest last

    /** Keys of the stored profile that only its owner sees. */
    private val privateKeys = listOf("phoneNum", "snsToken", "identity_no", "identity_photo", "edu_bg_photo",
        "referrerPhone", "remark", "face_id_check_count", "pass_face_id_check", "over_face_id_check_count")

    override val mainCmds = mapOf(
        "user/getProfileById" to Backend.Endpoint("GET") { profileById(it) },
        "user/collect" to Backend.Endpoint("POST") { r ->
            val target = target(r, "collectUserId") ?: return@Endpoint noMember()
            if (target == r.user.userId) return@Endpoint Backend.Reply(104001, "不能关注自己！")
            follows.add(r.user.userId to target)
            Backend.Reply(0, "关注成功")
        },
        "user/cancelCollect" to Backend.Endpoint("GET") { r ->
            val target = target(r, "collectUserId") ?: return@Endpoint noMember()
            follows.remove(r.user.userId to target)
            Backend.Reply(0, "取消成功")
        },
        "user/addBlacklist" to Backend.Endpoint("POST") { r ->
            val target = target(r, "blackuserid") ?: return@Endpoint noMember()
            if (target == r.user.userId) return@Endpoint Backend.Reply(104001, "不能屏蔽自己！")
            blacklist.add(r.user.userId to target)
            Backend.Reply(0, "屏蔽成功")
        },
        "user/removeBlacklist" to Backend.Endpoint("POST") { r ->
            val target = target(r, "blackuserid") ?: return@Endpoint noMember()
            blacklist.remove(r.user.userId to target)
            Backend.Reply(0, "已取消屏蔽")
        },
    )

    override val snsCmds = mapOf(
        "api/v1/SNS/PostShieldingConfigByMemberNum" to Backend.Endpoint("POST") { r ->
            val memberNo = r.str("memberNum").toLongOrNull() ?: throw Backend.BadParam("memberNum")
            if (Backend.accountsById[memberNo - 100000] == null) return@Endpoint noMember()
            val shield = Shield(r.bool("shieldSns"), r.bool("shieldFriend"), r.bool("blackUser"))
            if (shield.shieldSns || shield.shieldFriend || shield.blackUser) shields[r.user.userId to memberNo] = shield
            else shields.remove(r.user.userId to memberNo)
            Backend.Reply(0, "设置成功")
        },
    )

    override fun reset() {
        follows.clear(); blacklist.clear(); shields.clear(); visits.clear()
    }

    private fun profileById(r: Backend.Req): Backend.Reply {
        val viewer = r.user
        val memberNo = r.str("memberNo").toLongOrNull() ?: throw Backend.BadParam("memberNo")
        val member = Backend.accountsById[memberNo - 100000] ?: return noMember()
        if (member !== viewer) {
            visits.removeAll { it.visitorId == viewer.userId && it.visitedId == member.userId }
            visits.add(Visit(viewer.userId, member.userId, System.currentTimeMillis()))
        }
        val profile = Backend.profileOf(member, null).apply {
            if (member !== viewer) privateKeys.forEach { remove(it) }
            if (!has("phoneNum")) addProperty("phoneNum", "")
            if (!has("snsToken")) addProperty("snsToken", "")
            if (!has("identity_photo")) add("identity_photo", JsonArray())
            addProperty("isCollect", (viewer.userId to member.userId) in follows)
            addProperty("isFriend", Friends.areFriends(viewer.userId, member.userId))
            addProperty("isBlackList", (viewer.userId to member.userId) in blacklist)
        }
        return Backend.Reply(0, "获取成功", profile)
    }

    /** The user id a parameter names, if such a member exists. */
    private fun target(r: Backend.Req, name: String): Long? {
        val id = r.str(name).toLongOrNull() ?: throw Backend.BadParam(name)
        return id.takeIf { Backend.accountsById.containsKey(it) }
    }

    private fun noMember() = Backend.Reply(101006, "用户ID不存在！")

    private fun Backend.Req.bool(name: String): Boolean = str(name).toBooleanStrictOrNull() ?: throw Backend.BadParam(name)
}
