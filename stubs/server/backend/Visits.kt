/*
 * Backend replacement, visits and follows as lists: the members the user visited (user/visit), who visited
 * the user (user/interviewee, for VIP members only) and the members the user follows (user/getCollects).
 * The visits and follows themselves are recorded by the members area (Members).
 */
package backend

import backend.Backend.Endpoint
import backend.Backend.Reply
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

internal object Visits : Area {
    private val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

    override val mainCmds = mapOf(
        "user/visit" to Endpoint("GET") { r ->
            val me = r.user.userId
            page(r, Members.visits.filter { it.visitorId == me }.map { it.visitedId to it.time })
        },
        "user/interviewee" to Endpoint("GET") { r ->
            val me = r.user
            if (!isVip(me)) return@Endpoint Reply(104003, "我的来访仅对VIP会员开放")
            page(r, Members.visits.filter { it.visitedId == me.userId }.map { it.visitorId to it.time })
        },
        "user/getCollects" to Endpoint("GET") { r ->
            val me = r.user.userId
            val list = Members.follows.filter { it.first == me }.asReversed().mapNotNull { Backend.accountsById[it.second] }
            Reply(0, "获取成功", JsonArray().apply { list.forEach { add(member(it)) } })
        },
    )

    override fun reset() {}

    private fun isVip(a: Backend.Account): Boolean {
        val p = a.profile
        val until = p["vipValidTime"]?.asString?.takeIf { it.isNotBlank() }?.let { LocalDateTime.parse(it, TIME) }
        return p["isVip"]?.asBoolean == true && (until == null || until.isAfter(LocalDateTime.now()))
    }

    /** Newest first, takeCount at a time; takeId is how many the pages before took ("" for the first page). */
    private fun page(r: Backend.Req, visits: List<Pair<Long, Long>>): Reply {
        val from = r.opt("takeId")?.trim()?.takeIf { it.isNotEmpty() }?.let { it.toIntOrNull() ?: throw Backend.BadParam("takeId") } ?: 0
        val count = r.int("takeCount")
        if (from < 0 || count <= 0) return Reply(1, "参数错误")
        val taken = visits.asReversed().drop(from).take(count)
        val items = JsonArray()
        for ((userId, time) in taken) {
            val a = Backend.accountsById[userId] ?: continue
            items.add(JsonObject().apply {
                addProperty("userId", userId)
                addProperty("sex", a.profile["sex"]?.asInt ?: 0)
                for (key in listOf("name", "head_url", "head_url_thumbnail", "city", "province", "country")) addProperty(key, text(a, key))
                addProperty("lastVisitDate", TIME.format(Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault())))
            })
        }
        return Reply(0, "获取成功", JsonObject().apply {
            addProperty("takeId", (from + taken.size).toString())
            add("items", items)
        })
    }

    /** A followed member as the member lists show one. */
    private fun member(a: Backend.Account) = JsonObject().apply {
        addProperty("userId", a.userId)
        addProperty("member_no", a.memberNo)
        for (key in listOf("name", "head_url", "head_url_thumbnail", "country", "province", "city")) addProperty(key, text(a, key))
        for (key in listOf("sex", "birthday_year", "education_background", "dating_status")) addProperty(key, a.profile[key]?.asInt ?: 0)
        addProperty("isCollect", true)
    }

    private fun text(a: Backend.Account, key: String) = a.profile[key]?.takeIf { it.isJsonPrimitive }?.asString ?: ""
}
