/*
 * Backend replacement, search area: SEARCH over the other members' stored profiles (those with a name)
 * by member number or by conditions (country, for China the province, birth-year and height ranges;
 * "" leaves one out), and the last search per user. A member-number lookup finds that one member. A
 * search by conditions that finds someone becomes the user's last search; a user who is not VIP has
 * one such search a day, and LAST_SEARCH shows it again.
 */
package backend

import backend.Backend.Reply
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

internal object Search : Area {
    const val NOBODY = 300005
    const val DAILY_LIMIT_USED = 500000

    private val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

    /** Keys of the stored profile that only its owner sees. */
    private val privateKeys = listOf("phoneNum", "snsToken", "identity_no", "identity_photo", "edu_bg_photo",
        "referrerPhone", "remark", "face_id_check_count", "pass_face_id_check", "over_face_id_check_count",
        "isVip", "vipValidTime")

    // All state below is guarded by Backend.lock.
    private class LastSearch(val day: LocalDate, val userIds: List<Long>)
    private val lastSearch = HashMap<Long, LastSearch>()

    override val mainCmds = mapOf(
        "user/search" to Backend.Endpoint("GET") { search(it) },
        "user/getLastSearch" to Backend.Endpoint("GET") { r ->
            val ids = lastSearch[r.user.userId]?.userIds.orEmpty()
            val members = ids.mapNotNull { Backend.accountsById[it] }.take(r.int("takeCount"))
            Reply(0, "获取成功", list(members, "takenId"))
        },
    )

    override fun reset() = lastSearch.clear()

    private fun search(r: Backend.Req): Reply {
        val me = r.user
        val take = r.int("takeCount")
        val others = Backend.accountsById.values.filter { it !== me && !it.profile["name"]?.asString.isNullOrBlank() }
            .sortedByDescending { it.userId }
        val memberNo = r.opt("memberno")?.trim().orEmpty()
        if (memberNo.isNotEmpty()) {
            val found = others.filter { it.memberNo.toString() == memberNo }
            return if (found.isEmpty()) Reply(NOBODY, "暂无满足条件的会员") else Reply(0, "获取成功", list(found, "takeId"))
        }
        val today = LocalDate.now()
        if (!isVip(me) && lastSearch[me.userId]?.day == today) return Reply(DAILY_LIMIT_USED, "每日限搜一次")
        val country = r.str("country").trim()
        val province = r.str("province").trim().takeIf { country == "中国" }.orEmpty()
        val years = range(r, "startYear", "endYear")
        val heights = range(r, "startHeight", "endHeight")
        val found = others.filter { a ->
            val p = a.profile
            (country.isEmpty() || p["country"]?.asString == country) &&
                (province.isEmpty() || p["province"]?.asString == province) &&
                (years == null || p["birthday_year"]?.asInt in years) &&
                (heights == null || p["hight"]?.asInt in heights)
        }
        if (found.isEmpty()) return Reply(NOBODY, "暂无满足条件的会员")
        lastSearch[me.userId] = LastSearch(today, found.map { it.userId })
        return Reply(0, "获取成功", list(found.take(take), "takeId"))
    }

    /** The range two parameters give, or null when both are ""; one alone leaves that end open. */
    private fun range(r: Backend.Req, from: String, to: String): IntRange? {
        val a = r.str(from).trim()
        val b = r.str(to).trim()
        if (a.isEmpty() && b.isEmpty()) return null
        val start = if (a.isEmpty()) Int.MIN_VALUE else a.toIntOrNull() ?: throw Backend.BadParam(from)
        val end = if (b.isEmpty()) Int.MAX_VALUE else b.toIntOrNull() ?: throw Backend.BadParam(to)
        return start..end
    }

    private fun isVip(a: Backend.Account): Boolean {
        val p = a.profile
        if (p["isVip"]?.asBoolean != true) return false
        val until = p["vipValidTime"]?.asString?.let { runCatching { LocalDateTime.parse(it, TIME) }.getOrNull() }
        return until != null && until.isAfter(LocalDateTime.now())
    }

    /** Members as list items (map/api.md §4.2): the public keys of their profiles, texts never null. */
    private fun list(members: List<Backend.Account>, cursorKey: String) = JsonObject().apply {
        add("friends", JsonArray().apply {
            members.forEach { a ->
                add(Backend.profileOf(a, null).apply {
                    privateKeys.forEach { remove(it) }
                    for (key in listOf("name", "country", "province", "city", "head_url", "head_url_thumbnail"))
                        if (!has(key)) addProperty(key, "")
                })
            }
        })
        addProperty(cursorKey, members.lastOrNull()?.userId?.toString() ?: "")
    }
}
