/*
 * Part of the backend replacement (see Backend.kt): the home tab's member lists. Recommended members
 * are the audited members (user_status 2) other than the asker, the newest account first; nearby
 * members are those with a stored place (profile keys longitude/latitude, set by user/updateGeography),
 * the nearest to the asker first. Both are paged by takeId: the userId of the last recommended member
 * of the page before, or the number of nearby members already taken.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

internal object Home : Area {
    override val mainCmds = mapOf(
        "user/updateGeography" to Backend.Endpoint("POST") { updateGeography(it) },
        "user/latestRecommend" to Backend.Endpoint("GET") { recommend(it) },
        "user/listByGeography" to Backend.Endpoint("POST") { nearby(it) },
    )

    override fun reset() {}

    private fun Backend.Req.double(name: String) = str(name).trim().toDoubleOrNull() ?: throw Backend.BadParam(name)

    private fun place(a: Backend.Account): Pair<Double, Double>? {
        val p = a.profile
        return if (p.has("longitude") && p.has("latitude")) p["longitude"].asDouble to p["latitude"].asDouble else null
    }

    private fun audited(a: Backend.Account) = a.profile["user_status"]?.asInt == 2

    private fun updateGeography(r: Backend.Req): Backend.Reply {
        val lon = r.double("longitude")
        val lat = r.double("latitude")
        if (lon !in -180.0..180.0 || lat !in -90.0..90.0) return Backend.Reply(1, "位置信息有误")
        r.user.profile.addProperty("longitude", lon)
        r.user.profile.addProperty("latitude", lat)
        return Backend.Reply(0, "更新成功")
    }

    private fun recommend(r: Backend.Req): Backend.Reply {
        val me = r.user.userId
        val after = r.opt("takeId")?.trim()?.toLongOrNull() ?: Long.MAX_VALUE
        val page = Backend.accountsById.values
            .filter { it.userId != me && it.userId < after && audited(it) }
            .sortedByDescending { it.userId }
            .take(r.int("takeCount"))
        return list(page.map { member(it) }, page.lastOrNull()?.userId?.toString() ?: "")
    }

    private fun nearby(r: Backend.Req): Backend.Reply {
        val me = r.user
        val here = place(me) ?: return Backend.Reply(1, "请先开启定位")
        val sex = r.opt("sex")?.toIntOrNull() ?: 0
        val skip = r.opt("takeId")?.trim()?.toIntOrNull() ?: 0
        val page = Backend.accountsById.values
            .filter { it.userId != me.userId && audited(it) && (sex == 0 || it.profile["sex"]?.asInt == sex) }
            .mapNotNull { a -> place(a)?.let { a to km(here, it) } }
            .sortedBy { it.second }
            .drop(skip)
            .take(r.int("takeCount"))
        val members = page.map { (a, d) -> member(a).apply { addProperty("distanceTxt", "%.1fkm".format(d)) } }
        return list(members, (skip + page.size).toString())
    }

    /** What others may see of a member: the profile without the phone number and the identity papers. */
    private fun member(a: Backend.Account): JsonObject = Backend.profileOf(a, null).apply {
        for (key in listOf("phoneNum", "identity_no", "identity_photo", "longitude", "latitude")) remove(key)
    }

    private fun list(members: List<JsonObject>, takeId: String) = Backend.Reply(0, "获取成功", JsonObject().apply {
        add("friends", JsonArray().apply { members.forEach { add(it) } })
        addProperty("takeId", takeId)
    })

    /** Great-circle distance in km between two (longitude, latitude) places. */
    private fun km(a: Pair<Double, Double>, b: Pair<Double, Double>): Double {
        val (lon1, lat1) = Math.toRadians(a.first) to Math.toRadians(a.second)
        val (lon2, lat2) = Math.toRadians(b.first) to Math.toRadians(b.second)
        val h = sin((lat2 - lat1) / 2).pow(2) + cos(lat1) * cos(lat2) * sin((lon2 - lon1) / 2).pow(2)
        return 2 * 6371.0 * asin(sqrt(h))
    }
}
