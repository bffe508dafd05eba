/*
 * Backend replacement, the settings screens: feedback (kept with the urls of its photos), change password
 * (the old one must match) and destroy account (the account is gone: its sessions answer as invalid, its
 * phone number is unregistered).
 */
package backend

import com.google.gson.JsonArray

internal object Settings : Area {
    internal class Feedback(val userId: Long, val content: String, val imgUrls: List<String>)

    internal val feedbacks = ArrayList<Feedback>()

    override val mainCmds = mapOf(
        "feedback/post" to Backend.Endpoint("POST") { r ->
            val user = r.user
            val content = r.str("content").trim()
            if (content.isEmpty()) throw Backend.BadParam("content")
            val urls = r.opt("imgUrls")?.let { Backend.gson.fromJson(it, JsonArray::class.java) }?.map { it.asString } ?: emptyList()
            feedbacks.add(Feedback(user.userId, content, urls))
            Backend.Reply(0, "提交成功")
        },
        "user/changePassword" to Backend.Endpoint("POST") { r ->
            val user = r.user
            val password = r.str("password")
            if (Backend.hash(user.salt, r.str("oldPassword")) != user.hash) return@Endpoint Backend.Reply(101002, "原密码不正确！")
            Backend.checkPassword(password)?.let { return@Endpoint it }
            user.salt = Backend.newSalt()
            user.hash = Backend.hash(user.salt, password)
            Backend.Reply(0, "密码修改成功")
        },
    )

    override val snsCmds = mapOf(
        "api/v1/User/Destroy" to Backend.Endpoint("POST") { r ->
            val user = r.user
            Backend.accounts.remove(user.phone)
            Backend.accountsById.remove(user.userId)
            Backend.Reply(0, "账号已注销")
        },
    )

    override fun reset() = feedbacks.clear()
}
