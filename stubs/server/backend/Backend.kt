/*
 * Backend replacement for the app's tests. It stands in for the app's real server, which can't be had:
 * a small in-memory HTTP server (JDK HttpServer + Gson) that keeps accounts, sessions and SMS codes in
 * memory and computes every answer from the requests it receives and the state they built up.
 *
 * Routes: /<cmd> = main domain, /sns/<cmd> = SNS domain, GET /files/<name> = images the server made.
 * Answers to known cmds: HTTP 200, {"status":Int,"friendlyMessage":String,"data":...}; status 0 = success.
 * State lives only while the server runs: stop() forgets accounts, sessions and codes.
 */
package backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.awt.image.DataBufferInt
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

object Backend {
    private const val CODE_TTL_MS = 10 * 60 * 1000L

    /** profile holds the User keys (map/api.md §4.1) that the areas set; getProfile adds the derived ones. */
    internal class Account(val userId: Long, val phone: String, var salt: String, var hash: String) {
        val profile = JsonObject()
        val memberNo get() = userId + 100000
    }
    internal class Session(val userId: Long, val token: String, val snsToken: String)
    private class SmsCode(val code: String, val issuedAt: Long)
    private class Banner(
        val id: Long, val position: Int, val title: String, val content: String?,
        val file: String, val detailLink: String?, val jumpType: Int,
    )
    /** withNulls: data's JsonNull values are sent as null (else they are left out). */
    internal class Reply(val status: Int, val message: String, val data: JsonElement? = null, val withNulls: Boolean = false)
    internal class BadParam(name: String) : Exception(name)
    private class NoSession : Exception()
    internal class Endpoint(val method: String, val handle: (Req) -> Reply)
    internal class Req(val params: Map<String, JsonElement>, val session: Session?) {
        /** The signed-in user; without a session the request is answered as an invalid token. */
        val user: Account get() = session?.let { accountsById[it.userId] } ?: throw NoSession()
        fun opt(name: String): String? = params[name]?.let {
            when { it.isJsonNull -> null; it.isJsonPrimitive -> it.asString; else -> it.toString() }
        }
        fun str(name: String): String = opt(name) ?: throw BadParam(name)
        fun int(name: String): Int = str(name).trim().toIntOrNull() ?: throw BadParam(name)
    }

    internal val gson = GsonBuilder().disableHtmlEscaping().create()
    private val gsonWithNulls = GsonBuilder().disableHtmlEscaping().serializeNulls().create()
    internal val random = SecureRandom()
    internal val lock = Any()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private var apiKey = ""
    private var snsApiKey = ""
    internal var baseUrl = ""

    // All state below is guarded by `lock`.
    internal val accounts = HashMap<String, Account>()         // by phone number
    internal val accountsById = HashMap<Long, Account>()
    private val byToken = HashMap<String, Session>()           // main-domain AuthToken
    private val bySnsToken = HashMap<String, Session>()        // SNS-domain AuthToken
    private val codes = HashMap<String, SmsCode>()             // by "phone#behavior"
    private val lastCode = HashMap<String, String>()           // last code issued per phone
    internal val files = HashMap<String, ByteArray>()           // served at /files/<name>
    private var nextUserId = 1L
    private val banners = listOf(Banner(1, 2, "遇见", "遇见对的人", "banner_2.png", null, 0))

    /** The parts of the server, one file each; each adds its commands and forgets its state on stop(). */
    private val areas: List<Area> = listOf(
        Versions,
        Push,
        Profile,
        Members,
        Visits,
        Reports,
        Invite,
        Vip,
        Search,
        Friends,
        Upload,
        Settings,
        Mine,
        Home,
        Topics,
    )

    private val mainCmds: Map<String, Endpoint> = mapOf(
        "banner/List" to Endpoint("GET") { bannerList(it) },
        "user/shortMsg" to Endpoint("GET") { shortMsg(it) },
        "user/register" to Endpoint("POST") { register(it) },
        "user/login" to Endpoint("POST") { login(it) },
        "user/forgetPassword" to Endpoint("POST") { forgetPassword(it) },
        "user/getProfile" to Endpoint("GET") { Reply(0, "获取成功", ownProfile(it), withNulls = true) },
    ) + areas.flatMap { it.mainCmds.entries }.associate { it.toPair() }
    private val snsCmds: Map<String, Endpoint> = areas.flatMap { it.snsCmds.entries }.associate { it.toPair() }

    fun start(port: Int, apiKey: String, snsApiKey: String) {
        synchronized(lock) {
            if (server != null) return
            System.setProperty("java.awt.headless", "true")
            this.apiKey = apiKey
            this.snsApiKey = snsApiKey
            banners.forEach { files.getOrPut(it.file) { png(320, 470, 0x3A7BD5) } }
            val pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "backend").apply { isDaemon = true } }
            val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            s.createContext("/") { handle(it) }
            s.executor = pool
            s.start()
            server = s
            executor = pool
            baseUrl = "http://127.0.0.1:${s.address.port}"
        }
    }

    fun stop() {
        val (s, pool) = synchronized(lock) {
            val old = server to executor
            server = null; executor = null
            areas.forEach { it.reset() }
            accounts.clear(); accountsById.clear(); byToken.clear(); bySnsToken.clear(); codes.clear(); lastCode.clear()
            nextUserId = 1
            old
        }
        s?.stop(0)
        pool?.shutdownNow()
    }

    fun smsCode(phone: String): String? = synchronized(lock) { lastCode[phone] }

    // ---- HTTP plumbing ----

    private fun handle(ex: HttpExchange) {
        try {
            if (areas.any { it.serve(ex) }) return
            val path = ex.requestURI.rawPath
            if (path.startsWith("/files/")) {
                val bytes = synchronized(lock) { files[path.removePrefix("/files/")] }
                if (bytes == null || ex.requestMethod != "GET") return ex.sendResponseHeaders(404, -1)
                return send(ex, "image/png", bytes)
            }
            val isSns = path.startsWith("/sns/")
            val cmd = path.removePrefix(if (isSns) "/sns/" else "/")
            val ep = (if (isSns) snsCmds else mainCmds)[cmd] ?: return ex.sendResponseHeaders(404, -1)
            if (ep.method != ex.requestMethod) return ex.sendResponseHeaders(405, -1)
            val params = parseParams(ex)
            val reply = synchronized(lock) { dispatch(ex, isSns, ep, params) }
            val json = JsonObject().apply {
                addProperty("status", reply.status)
                addProperty("friendlyMessage", reply.message)
                reply.data?.let { add("data", it) }
            }
            send(ex, "application/json; charset=utf-8", (if (reply.withNulls) gsonWithNulls else gson).toJson(json).toByteArray(Charsets.UTF_8))
        } catch (e: Exception) {
            runCatching { ex.sendResponseHeaders(500, -1) }
        } finally {
            ex.close()
        }
    }

    internal fun send(ex: HttpExchange, type: String, body: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(200, body.size.toLong())
        ex.responseBody.write(body)
    }

    private fun dispatch(ex: HttpExchange, isSns: Boolean, ep: Endpoint, params: Map<String, JsonElement>): Reply {
        val headers = ex.requestHeaders
        if (headers.getFirst("ApiKey") != (if (isSns) snsApiKey else apiKey)) return Reply(256, "您所提供的ApiKey无效！")
        val auth = headers.getFirst("AuthToken")?.takeIf { it.isNotBlank() }
        val session = auth?.let { (if (isSns) bySnsToken else byToken)[it] ?: return invalidToken() }
        return try {
            ep.handle(Req(params, session))
        } catch (e: BadParam) {
            Reply(1, "参数错误：${e.message}")
        } catch (e: NoSession) {
            invalidToken()
        }
    }

    private fun invalidToken() = Reply(101007, "您所提供的AuthToken无效！")

    /** Query string, form body and JSON body merged into one map (body wins over query). */
    private fun parseParams(ex: HttpExchange): Map<String, JsonElement> {
        val out = LinkedHashMap<String, JsonElement>()
        decodeForm(ex.requestURI.rawQuery, out)
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        if (type.contains("json") || body.trimStart().startsWith("{")) {
            val obj = runCatching { JsonParser.parseString(body).asJsonObject }.getOrNull()
            obj?.entrySet()?.forEach { (k, v) -> out[k] = v }
        } else {
            decodeForm(body, out)
        }
        return out
    }

    private fun decodeForm(s: String?, out: MutableMap<String, JsonElement>) {
        s?.split('&')?.filter { it.isNotEmpty() }?.forEach { pair ->
            val i = pair.indexOf('=')
            val key = if (i < 0) pair else pair.substring(0, i)
            val value = if (i < 0) "" else pair.substring(i + 1)
            out[URLDecoder.decode(key, Charsets.UTF_8)] = JsonPrimitive(URLDecoder.decode(value, Charsets.UTF_8))
        }
    }

    // ---- endpoints (called under `lock`) ----

    private fun bannerList(r: Req): Reply {
        val position = r.int("displayposition")
        val list = JsonArray()
        banners.filter { it.position == position }.forEach { b ->
            list.add(JsonObject().apply {
                addProperty("bannerId", b.id)
                addProperty("title", b.title)
                addProperty("content", b.content)
                addProperty("imgUrl", "$baseUrl/files/${b.file}")
                addProperty("detailLink", b.detailLink)
                addProperty("jumpType", b.jumpType)
            })
        }
        return Reply(0, "获取成功", list)
    }

    private fun shortMsg(r: Req): Reply {
        val phone = r.str("phoneNum").trim()
        val behavior = r.str("behavior").trim().toIntOrNull()
        if (!phone.matches(Regex("\\d{11}"))) throw BadParam("phoneNum")
        when {
            behavior != 1 && behavior != 2 -> return Reply(103003, "不支持该行为获取短信验证码！")
            behavior == 1 && phone in accounts -> return Reply(101005, "手机号已经注册！")
            behavior == 2 && phone !in accounts -> return Reply(101001, "手机号未注册！")
        }
        val code = String.format("%06d", random.nextInt(1_000_000))
        codes[codeKey(phone, behavior!!)] = SmsCode(code, System.currentTimeMillis())
        lastCode[phone] = code
        return Reply(0, "验证码已发送")
    }

    private fun register(r: Req): Reply {
        val phone = r.str("phoneNum").trim()
        val password = r.str("password")
        if (phone in accounts) return Reply(101005, "手机号已经注册！")
        checkCode(phone, 1, r.opt("shortMsgCode"))?.let { return it }
        if (password != r.opt("confirmPassword")) return Reply(101000, "您要设定的密码与确认密码不匹配！")
        checkPassword(password)?.let { return it }
        codes.remove(codeKey(phone, 1))
        val salt = newSalt()
        val account = Account(nextUserId++, phone, salt, hash(salt, password))
        accounts[phone] = account
        accountsById[account.userId] = account
        return Reply(0, "注册成功", openSession(account))
    }

    private fun login(r: Req): Reply {
        val account = accounts[r.str("phoneNum").trim()] ?: return Reply(101001, "手机号未注册！")
        if (hash(account.salt, r.str("password")) != account.hash) return Reply(101002, "密码不正确！")
        return Reply(0, "登录成功", openSession(account))
    }

    private fun forgetPassword(r: Req): Reply {
        val phone = r.str("phoneNum").trim()
        val password = r.str("password")
        val account = accounts[phone] ?: return Reply(101001, "手机号未注册！")
        checkCode(phone, 2, r.opt("shortMsgCode"))?.let { return it }
        checkPassword(password)?.let { return it }
        codes.remove(codeKey(phone, 2))
        account.salt = newSalt()
        account.hash = hash(account.salt, password)
        return Reply(0, "密码重置成功")
    }

    // ---- helpers ----

    private fun codeKey(phone: String, behavior: Int) = "$phone#$behavior"

    private fun checkCode(phone: String, behavior: Int, given: String?): Reply? {
        val sms = codes[codeKey(phone, behavior)] ?: return Reply(103000, "短信验证码不存在！")
        if (System.currentTimeMillis() - sms.issuedAt > CODE_TTL_MS) return Reply(103002, "短信验证码已经过期！")
        if (sms.code != given?.trim()) return Reply(1003001, "短信验证码无效！")
        return null
    }

    internal fun checkPassword(password: String): Reply? =
        if (password.length in 6..20) null else Reply(101003, "密码应该在6到20位之间！")

    private fun openSession(account: Account): JsonObject {
        val session = Session(account.userId, UUID.randomUUID().toString(), UUID.randomUUID().toString())
        byToken[session.token] = session
        bySnsToken[session.snsToken] = session
        return JsonObject().apply {
            addProperty("userId", account.userId)
            addProperty("token", session.token)
            addProperty("snsToken", session.snsToken)
            addProperty("wyyxAccId", "")
            addProperty("wyyxToken", "")
        }
    }

    /** Logout: the session's tokens answer as invalid from now on. */
    internal fun closeSession(session: Session) {
        byToken.remove(session.token)
        bySnsToken.remove(session.snsToken)
    }

    /** A user's profile: the stored keys, the derived ones and non-null defaults (member lists use it as it is). */
    internal fun profileOf(account: Account, session: Session?): JsonObject = account.profile.deepCopy().apply {
        addProperty("userId", account.userId)
        addProperty("member_no", account.memberNo)
        addProperty("phoneNum", account.phone)
        addProperty("snsToken", session?.snsToken ?: "")
        for (key in listOf("approveState", "distanceTxt", "vipValidTime")) if (!has(key)) addProperty(key, "")
        for (key in listOf("identity_photo", "photos")) if (!has(key)) add(key, JsonArray())
    }

    /** The signed-in user's own profile: the form fields not filled in yet are null, as the app's User holds them. */
    private fun ownProfile(r: Req): JsonObject = profileOf(r.user, r.session!!).apply {
        for (key in Profile.formKeys) if (!has(key)) add(key, JsonNull.INSTANCE)
    }

    internal fun newSalt(): String = ByteArray(16).also { random.nextBytes(it) }.toHex()

    internal fun hash(salt: String, password: String): String =
        MessageDigest.getInstance("SHA-256").digest((salt + password).toByteArray(Charsets.UTF_8)).toHex()

    private fun ByteArray.toHex() = joinToString("") { "%02x".format(it) }

    internal fun png(w: Int, h: Int, rgb: Int): ByteArray {
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        (img.raster.dataBuffer as DataBufferInt).data.fill(rgb)
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }
}

/** A part of the server: its commands on the main and the SNS domain; reset() forgets its state on stop(). */
internal interface Area {
    val mainCmds: Map<String, Backend.Endpoint> get() = emptyMap()
    val snsCmds: Map<String, Backend.Endpoint> get() = emptyMap()
    /** Answers a request outside the command routes (e.g. the OSS store); false leaves it to the commands. */
    fun serve(ex: HttpExchange): Boolean = false
    fun reset()
}
