/*
 * Backend replacement, reports area: the reasons a member may be reported for, and the reports received.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

internal object Reports : Area {
    class Report(val fromUserId: Long, val toUserId: Long, val reason: String, val content: String, val imgUrls: List<String>)

    private val reasons = listOf("虚假资料", "色情低俗", "骚扰谩骂", "广告推销", "诈骗钱财", "其他")
    val reports = ArrayList<Report>()   // guarded by Backend.lock

    override val mainCmds = mapOf(
        "report/reason" to Backend.Endpoint("GET") { r ->
            r.user
            Backend.Reply(0, "获取成功", JsonArray().apply { reasons.forEach { add(JsonObject().apply { addProperty("content", it) }) } })
        },
        "report/post" to Backend.Endpoint("POST") { r ->
            val from = r.user.userId
            val to = r.str("toReportUserId").toLongOrNull() ?: throw Backend.BadParam("toReportUserId")
            if (!Backend.accountsById.containsKey(to)) return@Endpoint Backend.Reply(101006, "用户ID不存在！")
            val reason = r.str("reportReasonDetail").takeIf { it in reasons } ?: throw Backend.BadParam("reportReasonDetail")
            val content = r.str("content").takeIf { it.isNotBlank() } ?: throw Backend.BadParam("content")
            val urls = r.params["imgUrls"]?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString } ?: emptyList()
            reports.add(Report(from, to, reason, content, urls))
            Backend.Reply(0, "举报成功")
        },
    )

    override fun reset() = reports.clear()
}
