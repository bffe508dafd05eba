/*
 * Backend replacement, community (SNS domain): clubs, topics with photos (uploaded files named by their
 * fileUploadId), replies, votes (one per user and topic), removal by the author only, and the interactions
 * (replies and votes on a user's topics) with their unread count. Lists run newest first; a page's takenId
 * is the id of its last item, and the next page starts below it.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal object Topics : Area {
    private class Club(val id: Long, val name: String)
    private class Photo(val id: Long, val url: String, val thumbnail: String, val created: Long)
    private class Topic(val id: Long, val clubId: Long, val authorId: Long, val content: String, val photos: List<Photo>, val created: Long) {
        val voters = ArrayList<Long>()          // user ids, in the order they voted
        var removed = false
    }
    private class TopicReply(val id: Long, val topicId: Long, val userId: Long, val content: String, val created: Long)
    private class Interaction(val id: Long, val ownerId: Long, val invokerId: Long, val type: Int, val topicId: Long, val replyId: Long?, val created: Long) {
        var read = false
    }

    private const val COMMENT = 1
    private const val VOTE = 2
    private val clubs = listOf(Club(1, "同城交友"))
    private val topics = LinkedHashMap<Long, Topic>()
    private val replies = ArrayList<TopicReply>()
    private val interactions = ArrayList<Interaction>()
    private var nextId = 1L

    override fun reset() {
        topics.clear(); replies.clear(); interactions.clear()
        nextId = 1
    }

    override val snsCmds = mapOf(
        "api/v1/SNS/ClubOptions" to Backend.Endpoint("GET") { r ->
            r.user
            val list = JsonArray().apply { clubs.forEach { c -> add(JsonObject().apply { addProperty("snsClubId", c.id); addProperty("name", c.name) }) } }
            Backend.Reply(0, "获取成功", JsonObject().apply { add("clubs", list); addProperty("takenId", "") })
        },
        "api/v1/SNS/AddTopic" to Backend.Endpoint("POST") { addTopic(it) },
        "api/v1/SNS/GetUserTopics" to Backend.Endpoint("GET") { r ->
            val viewer = r.user
            val memberNo = r.str("memberNo").toLongOrNull() ?: throw Backend.BadParam("memberNo")
            val list = topics.values.filter { !it.removed && it.authorId + 100000 == memberNo }.sortedByDescending { it.id }
            val (page, takenId) = page(list, r) { it.id }
            val data = JsonObject().apply {
                add("topics", JsonArray().apply { page.forEach { add(topicJson(it, viewer.userId)) } })
                addProperty("takenId", takenId)
            }
            Backend.Reply(0, "获取成功", data)
        },
        "api/v1/SNS/GetTopic" to Backend.Endpoint("GET") { r ->
            val viewer = r.user
            val topic = topic(r) ?: return@Endpoint noTopic()
            Backend.Reply(0, "获取成功", topicJson(topic, viewer.userId))
        },
        "api/v1/SNS/GetReplies" to Backend.Endpoint("GET") { r ->
            r.user
            val topic = topic(r) ?: return@Endpoint noTopic()
            val (page, takenId) = page(replies.filter { it.topicId == topic.id }.sortedByDescending { it.id }, r) { it.id }
            val data = JsonObject().apply {
                addProperty("snsTopicId", topic.id)
                addProperty("snsClubId", topic.clubId)
                addProperty("takenId", takenId)
                add("replies", JsonArray().apply { page.forEach { add(replyJson(it)) } })
            }
            Backend.Reply(0, "获取成功", data)
        },
        "api/v1/SNS/Reply" to Backend.Endpoint("POST") { r ->
            val user = r.user
            val topic = topic(r) ?: return@Endpoint noTopic()
            val content = r.str("content").trim()
            if (content.isEmpty()) return@Endpoint Backend.Reply(104010, "回复内容不能为空！")
            val reply = TopicReply(nextId++, topic.id, user.userId, content, System.currentTimeMillis())
            replies.add(reply)
            interact(topic, user.userId, COMMENT, reply.id)
            Backend.Reply(0, "回复成功", replyJson(reply))
        },
        "api/v1/SNS/VoteTopic" to Backend.Endpoint("POST") { r ->
            val user = r.user
            val topic = topic(r) ?: return@Endpoint noTopic()
            val support = r.str("isSupport").toBooleanStrictOrNull() ?: throw Backend.BadParam("isSupport")
            val voted = user.userId in topic.voters
            when {
                support && voted -> return@Endpoint Backend.Reply(104020, "您已经点过赞了！")
                !support && !voted -> return@Endpoint Backend.Reply(104021, "您还没有点赞！")
                support -> { topic.voters.add(user.userId); interact(topic, user.userId, VOTE, null) }
                else -> topic.voters.remove(user.userId)
            }
            Backend.Reply(0, if (support) "点赞成功" else "已取消点赞")
        },
        "api/v1/SNS/RemoveTopic" to Backend.Endpoint("POST") { r ->
            val user = r.user
            val topic = topic(r) ?: return@Endpoint noTopic()
            if (topic.authorId != user.userId) return@Endpoint Backend.Reply(104030, "只能删除自己发布的话题！")
            topic.removed = true
            Backend.Reply(0, "删除成功")
        },
        "api/v1/SNS/GetInteractionMsgs" to Backend.Endpoint("GET") { r ->
            val user = r.user
            val mine = interactions.filter { it.ownerId == user.userId && topics[it.topicId]?.removed == false }
            val unread = mine.count { !it.read }
            val (page, takenId) = page(mine.sortedByDescending { it.id }, r) { it.id }
            page.forEach { it.read = true }
            val data = JsonObject().apply {
                add("msgs", JsonArray().apply { page.forEach { add(interactionJson(it)) } })
                addProperty("takenId", takenId)
                addProperty("unreadInteractionMsgCnt", unread)
                addProperty("unreadInteractionMsgCntTxt", unread.toString())
            }
            Backend.Reply(0, "获取成功", data)
        },
    )

    private fun noTopic() = Backend.Reply(104000, "话题不存在或已删除！")

    private fun topic(r: Backend.Req): Topic? {
        val id = r.str("snsTopicId").toLongOrNull() ?: throw Backend.BadParam("snsTopicId")
        return topics[id]?.takeIf { !it.removed }
    }

    private fun addTopic(r: Backend.Req): Backend.Reply {
        val user = r.user
        val clubId = r.str("snsClubId").toLongOrNull() ?: throw Backend.BadParam("snsClubId")
        if (clubs.none { it.id == clubId }) return Backend.Reply(104001, "社区不存在！")
        val content = r.str("content").trim()
        if (content.isEmpty()) return Backend.Reply(104002, "话题内容不能为空！")
        val ids = r.params["fileUploadIds"]?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString } ?: emptyList()
        if (ids.size > 9) return Backend.Reply(104003, "最多可添加9张图片！")
        val now = System.currentTimeMillis()
        val photos = ids.map { id ->
            val file = Upload.uploads[id]?.takeIf { it.userId == user.userId && it.uploaded }
                ?: return Backend.Reply(104004, "图片未上传成功！")
            Photo(nextId++, Upload.url(file.objectKey), Upload.thumbnailUrl(file.objectKey), now)
        }
        val topic = Topic(nextId++, clubId, user.userId, content, photos, now)
        topics[topic.id] = topic
        return Backend.Reply(0, "发布成功", JsonObject().apply { addProperty("snsTopicId", topic.id) })
    }

    private fun interact(topic: Topic, invokerId: Long, type: Int, replyId: Long?) {
        if (invokerId != topic.authorId) interactions.add(Interaction(nextId++, topic.authorId, invokerId, type, topic.id, replyId, System.currentTimeMillis()))
    }

    /** One page of a newest-first list: the items below takenId ("" = from the top), at most takeCount. */
    private fun <T> page(list: List<T>, r: Backend.Req, id: (T) -> Long): Pair<List<T>, String> {
        val count = r.int("takeCount")
        val after = r.opt("takenId")?.trim()?.takeIf { it.isNotEmpty() }?.toLongOrNull()
        val page = list.filter { after == null || id(it) < after }.take(count)
        return page to (page.lastOrNull()?.let { id(it).toString() } ?: "")
    }

    private fun userJson(userId: Long) = JsonObject().apply {
        val account = Backend.accountsById[userId]
        addProperty("memberNum", userId + 100000)
        addProperty("name", account?.profile?.get("nickname")?.asString ?: account?.phone?.let { "用户" + it.takeLast(4) })
        addProperty("avatarThumbnail", account?.profile?.get("head_url_thumbnail")?.asString)
    }

    private fun time(millis: Long): String {
        val ago = (System.currentTimeMillis() - millis) / 1000
        return when {
            ago < 60 -> "刚刚"
            ago < 3600 -> "${ago / 60}分钟前"
            ago < 86400 -> "${ago / 3600}小时前"
            else -> SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(millis))
        }
    }

    private fun stamp(millis: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date(millis))

    private fun photoJson(p: Photo) = JsonObject().apply {
        addProperty("url", p.url)
        addProperty("fileUploadId", p.id)
        addProperty("imgWidth", 0)
        addProperty("imgHeight", 0)
        addProperty("created", stamp(p.created))
        addProperty("thumbnail", p.thumbnail)
    }

    private fun topicJson(t: Topic, viewerId: Long) = JsonObject().apply {
        val replyCount = replies.count { it.topicId == t.id }
        addProperty("snsTopicId", t.id)
        addProperty("replyCount", replyCount)
        addProperty("replyCountTxt", replyCount.toString())
        addProperty("isVotedByLoginUser", viewerId in t.voters)
        addProperty("canRemove", viewerId == t.authorId)
        addProperty("supportCount", t.voters.size)
        addProperty("supportCountTxt", t.voters.size.toString())
        addProperty("oppositionCount", 0)
        addProperty("oppositionCountTxt", "0")
        addProperty("visitCount", 0)
        addProperty("visitCountTxt", "0")
        addProperty("created", stamp(t.created))
        addProperty("createdDescription", time(t.created))
        addProperty("modifiedDecimal", t.created.toString())
        addProperty("modifiedDescription", time(t.created))
        addProperty("modified", stamp(t.created))
        add("user", userJson(t.authorId))
        addProperty("content", t.content)
        add("images", JsonArray().apply { t.photos.forEach { add(photoJson(it)) } })
        addProperty("isTopAtTopicPlate", false)
        addProperty("isTopAtClubPlate", false)
        add("partSupportUsers", JsonArray().apply { t.voters.asReversed().forEach { add(userJson(it)) } })
    }

    private fun replyJson(reply: TopicReply) = JsonObject().apply {
        val topic = topics.getValue(reply.topicId)
        addProperty("snsTopicId", reply.topicId)
        addProperty("snsReplyId", reply.id)
        addProperty("created", stamp(reply.created))
        addProperty("createdDescription", time(reply.created))
        add("toUser", userJson(topic.authorId))
        add("user", userJson(reply.userId))
        addProperty("canRemove", false)
        addProperty("content", reply.content)
        addProperty("isVotedByLoginUser", false)
        addProperty("supportCount", 0)
        addProperty("supportCountTxt", "0")
        addProperty("oppositionCount", 0)
        addProperty("oppositionCountTxt", "0")
        addProperty("longitude", 0.0)
        addProperty("latitude", 0.0)
        addProperty("lbsProvince", "")
        addProperty("lbsCity", "")
        addProperty("appOwnerId", 0)
    }

    private fun interactionJson(i: Interaction) = JsonObject().apply {
        val topic = topics.getValue(i.topicId)
        add("invokeUser", userJson(i.invokerId))
        i.replyId?.let { id -> replies.firstOrNull { it.id == id }?.let { add("reply", replyJson(it)) } }
        add("topic", JsonObject().apply {
            addProperty("snsTopicId", topic.id)
            addProperty("snsClubId", topic.clubId)
            addProperty("content", topic.content)
            topic.photos.firstOrNull()?.let { add("oneOfImgs", photoJson(it)) }
        })
        addProperty("interactionType", i.type)
        addProperty("isRead", i.read)
        addProperty("created", stamp(i.created))
        addProperty("createdDecimal", i.created.toString())
        addProperty("createdDescription", time(i.created))
    }
}
