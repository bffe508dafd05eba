/*
 * Part of the backend replacement (see Backend.kt): friend requests, friendships and the chat between
 * friends. Requests go from one user to another and carry whether the receiver has seen them;
 * accepting one makes the two friends both ways. Messages are kept per pair, each with whether its
 * receiver has read it; a friend list shows each friend's latest message and the unread count.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal object Friends : Area {
    internal class Request(val id: Int, val from: Long, val to: Long, var accepted: Boolean = false, var unread: Boolean = true)
    private class Message(val id: Long, val from: Long, val to: Long, val msg: String, val created: Long, var read: Boolean = false)

    internal val requests = ArrayList<Request>()
    internal val friendships = LinkedHashMap<Pair<Long, Long>, Long>()   // (low id, high id) -> friendship id
    private val messages = ArrayList<Message>()
    private var nextId = 1L

    override val mainCmds = mapOf(
        "friend/applyFriend" to Backend.Endpoint("GET") { apply(it) },
        "friend/processFriendRequest" to Backend.Endpoint("GET") { accept(it) },
        "friend/removeFriend" to Backend.Endpoint("POST") { remove(it) },
        "friend/getFriends" to Backend.Endpoint("GET") { friends(it) },
        "friend/getUnReadCount" to Backend.Endpoint("GET") { unreadRequests(it) },
        "friend/clearUnRead" to Backend.Endpoint("POST") { clearUnread(it) },
        "friend/getFriendRequest" to Backend.Endpoint("GET") { requestList(it) },
        "chat/msg/send" to Backend.Endpoint("POST") { send(it) },
        "chat/msg/setRead" to Backend.Endpoint("POST") { setRead(it) },
        "chat/msg/getHistory" to Backend.Endpoint("GET") { history(it) },
        "chat/msg/getLatest" to Backend.Endpoint("GET") { latest(it) },
    )

    override fun reset() {
        requests.clear(); friendships.clear(); messages.clear(); nextId = 1
    }

    internal fun areFriends(a: Long, b: Long) = key(a, b) in friendships

    private fun key(a: Long, b: Long) = minOf(a, b) to maxOf(a, b)

    private fun Backend.Req.long(name: String) = str(name).trim().toLongOrNull() ?: throw Backend.BadParam(name)

    private fun other(r: Backend.Req, name: String): Backend.Account? = Backend.accountsById[r.long(name)]

    private fun apply(r: Backend.Req): Backend.Reply {
        val me = r.user
        val to = other(r, "applyUserId") ?: return Backend.Reply(101006, "用户ID不存在！")
        if (to.userId == me.userId) return Backend.Reply(104001, "不能添加自己为好友！")
        if (areFriends(me.userId, to.userId)) return Backend.Reply(104000, "已经是好友！")
        val pending = requests.find { it.from == me.userId && it.to == to.userId && !it.accepted }
        if (pending != null) pending.unread = true
        else requests.add(Request(nextId++.toInt(), me.userId, to.userId))
        return Backend.Reply(0, "朋友申请已发送")
    }

    private fun accept(r: Backend.Req): Backend.Reply {
        val me = r.user
        val from = r.long("applyUserId")
        val req = requests.find { it.from == from && it.to == me.userId && !it.accepted }
            ?: return Backend.Reply(104003, "对方未申请！")
        req.accepted = true
        req.unread = false
        friendships.getOrPut(key(from, me.userId)) { nextId++ }
        return Backend.Reply(0, "已添加为朋友")
    }

    private fun remove(r: Backend.Req): Backend.Reply {
        val me = r.user
        if (friendships.remove(key(me.userId, r.long("friendId"))) == null) return Backend.Reply(104002, "还未添加对方为好友！")
        return Backend.Reply(0, "删除朋友成功")
    }

    /** Friends, the latest conversation first; takeId = the user_id of the last friend of the page before. */
    private fun friends(r: Backend.Req): Backend.Reply {
        val me = r.user.userId
        val rows = friendships.entries.filter { me == it.key.first || me == it.key.second }.map { (k, id) ->
            val friend = if (k.first == me) k.second else k.first
            val last = messages.lastOrNull { key(it.from, it.to) == k }
            Triple(id, friend, last)
        }.sortedByDescending { maxOf(it.first, it.third?.id ?: 0) }
        val takeId = r.opt("takeId")?.toLongOrNull()
        val from = if (takeId == null) 0 else rows.indexOfFirst { it.second == takeId } + 1
        val list = JsonArray()
        rows.drop(from).take(r.int("takeCount")).forEach { (id, friend, last) ->
            list.add(userKeys(friend).apply {
                addProperty("id", id)
                addProperty("msg", last?.msg ?: "")
                addProperty("msg_time", last?.let { time(it.created) } ?: "")
                addProperty("isPrompt", 0)
                addProperty("unReadCount", messages.count { it.from == friend && it.to == me && !it.read })
            })
        }
        return Backend.Reply(0, "获取成功", JsonObject().apply { add("friends", list) })
    }

    private fun unreadRequests(r: Backend.Req): Backend.Reply {
        val ids = JsonArray()
        requests.filter { it.to == r.user.userId && it.unread }.forEach { ids.add(it.id) }
        return Backend.Reply(0, "获取成功", JsonObject().apply { addProperty("count", ids.size()); add("ids", ids) })
    }

    private fun clearUnread(r: Backend.Req): Backend.Reply {
        val me = r.user.userId
        val ids = Backend.gson.fromJson(r.str("ids"), IntArray::class.java).toSet()
        requests.filter { it.to == me && it.id in ids }.forEach { it.unread = false }
        return Backend.Reply(0, "操作成功")
    }

    /** Requests to this user, the newest first; takenId = the user_id of the last sender of the page before. */
    private fun requestList(r: Backend.Req): Backend.Reply {
        val mine = requests.filter { it.to == r.user.userId }.reversed()
        val takenId = r.opt("takenId")?.toLongOrNull()
        val from = if (takenId == null) 0 else mine.indexOfFirst { it.from == takenId } + 1
        val list = JsonArray()
        mine.drop(from).take(r.int("takeCount")).forEach {
            list.add(userKeys(it.from).apply { addProperty("process_result", if (it.accepted) 1 else 0) })
        }
        return Backend.Reply(0, "获取成功", JsonObject().apply { add("friendReqs", list) })
    }

    private fun send(r: Backend.Req): Backend.Reply {
        val me = r.user.userId
        val to = r.long("toUserId")
        if (!areFriends(me, to)) return Backend.Reply(104002, "还未添加对方为好友！")
        val msg = r.str("msg")
        if (msg.isBlank()) throw Backend.BadParam("msg")
        val m = Message(nextId++, me, to, msg, System.currentTimeMillis())
        messages.add(m)
        return Backend.Reply(0, "发送成功", chatMsg(m, me))
    }

    private fun setRead(r: Backend.Req): Backend.Reply {
        val me = r.user.userId
        val friend = r.long("friendUserId")
        messages.filter { it.from == friend && it.to == me }.forEach { it.read = true }
        return Backend.Reply(0, "操作成功")
    }

    /** The takeCount messages before chatMsgId (0 = the newest), oldest first. */
    private fun history(r: Backend.Req): Backend.Reply {
        val me = r.user.userId
        val before = r.long("chatMsgId")
        val k = key(me, r.long("friendUserId"))
        val page = messages.filter { key(it.from, it.to) == k && (before == 0L || it.id < before) }.takeLast(r.int("takeCount"))
        return chatPage(page, me, before)
    }

    /** The takeCount messages after chatMsgId, oldest first. */
    private fun latest(r: Backend.Req): Backend.Reply {
        val me = r.user.userId
        val after = r.long("chatMsgId")
        val k = key(me, r.long("friendUserId"))
        val page = messages.filter { key(it.from, it.to) == k && it.id > after }.take(r.int("takeCount"))
        return chatPage(page, me, after)
    }

    /** An empty page keeps the cursor where it was. */
    private fun chatPage(page: List<Message>, me: Long, cursor: Long): Backend.Reply {
        val list = JsonArray()
        page.forEach { list.add(chatMsg(it, me)) }
        return Backend.Reply(0, "获取成功", JsonObject().apply {
            addProperty("minChatMsgId", page.firstOrNull()?.id ?: cursor)
            addProperty("maxChatMsgId", page.lastOrNull()?.id ?: cursor)
            add("chatMsgs", list)
        })
    }

    private fun chatMsg(m: Message, viewer: Long): JsonObject {
        val sender = userKeys(m.from)
        return JsonObject().apply {
            addProperty("chatMsgId", m.id)
            addProperty("chatGrpId", 0)
            addProperty("fromUserId", m.from)
            addProperty("toUserId", m.to)
            addProperty("msg", m.msg)
            addProperty("isPrompt", 0)
            addProperty("userName", sender["name"].asString)
            addProperty("userAvatar", sender["head_url_thumbnail"].asString)
            addProperty("isMine", m.from == viewer)
            addProperty("created", SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA).format(Date(m.created)))
            addProperty("memberNo", sender["memberNo"].asLong)
        }
    }

    /** The keys a friend or a request shows of a user, from the user's profile. */
    private fun userKeys(userId: Long): JsonObject {
        val p = Backend.accountsById[userId]!!.profile
        fun s(k: String) = p[k]?.takeIf { it.isJsonPrimitive }?.asString ?: ""
        return JsonObject().apply {
            addProperty("user_id", userId)
            addProperty("name", s("name"))
            addProperty("head_url", s("head_url"))
            addProperty("head_url_thumbnail", s("head_url_thumbnail"))
            addProperty("constellation", s("constellation").toIntOrNull() ?: 0)
            addProperty("country", s("country"))
            addProperty("province", s("province"))
            addProperty("city", s("city"))
            addProperty("memberNo", userId + 100000)
            addProperty("wyyxAccId", "")
        }
    }

    private fun time(millis: Long): String = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date(millis))
}
