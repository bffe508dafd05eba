/*
 * Backend replacement, profile area: the option and area lists of the profile form, UPDATE_INFO (merges
 * only the keys a request holds, map/api.md §3.1a), the dating status, the submission for audit and
 * the face check. The face check is a service this machine can't have: it decides from the request
 * alone (the selfie is a file uploaded to this server, the ID number is well formed) with a limit on
 * attempts. Passing or failing an audit is the server's own business; nothing here decides it.
 */
package backend

import backend.Backend.Reply
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

internal object Profile : Area {
    /** Face checks a user may fail before the app is told to skip the step. */
    const val FACE_CHECK_LIMIT = 3

    private val constellations = listOf("水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
        "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座")
    private val educations = listOf("本科", "硕士", "博士")
    private val countries = listOf("中国", "美国", "加拿大", "英国", "日本", "澳大利亚", "新加坡")
    private val cities: Map<String, List<String>> = linkedMapOf(
        "北京市" to listOf("北京"), "天津市" to listOf("天津"), "上海市" to listOf("上海"), "重庆市" to listOf("重庆"),
        "河北省" to listOf("石家庄", "唐山", "保定"), "山西省" to listOf("太原", "大同"),
        "内蒙古自治区" to listOf("呼和浩特", "包头"), "辽宁省" to listOf("沈阳", "大连"),
        "吉林省" to listOf("长春", "吉林"), "黑龙江省" to listOf("哈尔滨", "大庆"),
        "江苏省" to listOf("南京", "苏州", "无锡"), "浙江省" to listOf("杭州", "宁波", "温州"),
        "安徽省" to listOf("合肥", "芜湖"), "福建省" to listOf("福州", "厦门"), "江西省" to listOf("南昌", "九江"),
        "山东省" to listOf("济南", "青岛", "烟台"), "河南省" to listOf("郑州", "洛阳"),
        "湖北省" to listOf("武汉", "宜昌"), "湖南省" to listOf("长沙", "株洲"),
        "广东省" to listOf("广州", "深圳", "佛山", "东莞"), "广西壮族自治区" to listOf("南宁", "桂林"),
        "海南省" to listOf("海口", "三亚"), "四川省" to listOf("成都", "绵阳"), "贵州省" to listOf("贵阳", "遵义"),
        "云南省" to listOf("昆明", "大理"), "西藏自治区" to listOf("拉萨"), "陕西省" to listOf("西安", "宝鸡"),
        "甘肃省" to listOf("兰州", "天水"), "青海省" to listOf("西宁"), "宁夏回族自治区" to listOf("银川"),
        "新疆维吾尔自治区" to listOf("乌鲁木齐", "喀什"), "台湾省" to listOf("台北", "高雄"),
        "香港特别行政区" to listOf("香港"), "澳门特别行政区" to listOf("澳门"),
    )

    /** Text keys of UPDATE_INFO stored as given, and number keys stored as numbers. */
    private val textKeys = listOf("name", "country", "province", "city", "graduate_school", "professional",
        "weixin_id", "characterization", "personal_required", "identity_no", "edu_bg_photo")
    private val numberKeys = listOf("birthday_year", "sex", "constellation", "hight", "weight", "education_background")
    /** The keys a user fills in (all nullable in the app's User); getProfile gives those not filled in yet as null. */
    internal val formKeys = textKeys + numberKeys + listOf("head_url", "head_url_thumbnail", "referrerPhone")

    override val mainCmds = mapOf(
        "constellation/getList" to Backend.Endpoint("GET") {
            Reply(0, "获取成功", data("constellation", constellations) { i, n -> option("constellationValue", i, n) })
        },
        "education/getList" to Backend.Endpoint("GET") {
            Reply(0, "获取成功", data("education", educations) { i, n -> option("educationValue", i, n) })
        },
        "area/getCountry" to Backend.Endpoint("GET") {
            Reply(0, "获取成功", data("countrys", countries) { i, n -> JsonObject().apply {
                addProperty("countryId", i); addProperty("country", n) } })
        },
        "area/getProvince" to Backend.Endpoint("GET") {
            Reply(0, "获取成功", data("provinces", cities.keys.toList()) { i, n -> JsonObject().apply {
                addProperty("provinceId", i + 1); addProperty("province", n) } })
        },
        "area/getCityByProvinceName" to Backend.Endpoint("GET") { r ->
            val province = r.str("provincename")
            val provinceId = cities.keys.indexOf(province) + 1L
            val list = cities[province] ?: return@Endpoint Reply(1, "省份不存在")
            Reply(0, "获取成功", data("citys", list) { i, n -> JsonObject().apply {
                addProperty("id", provinceId * 100 + i + 1); addProperty("cityid", provinceId * 100 + i + 1)
                addProperty("city", n); addProperty("fatherid", provinceId) } })
        },
        "user/updateInfo" to Backend.Endpoint("POST") { updateInfo(it) },
        "user/updateDatingStatus" to Backend.Endpoint("POST") { r ->
            val p = r.user.profile
            val status = r.int("datingStatus")
            val online = r.int("online")
            if (status !in 1..3) return@Endpoint Reply(1, "请选择您的状态")
            if (online !in 0..1) throw Backend.BadParam("online")
            p.addProperty("dating_status", status)
            p.addProperty("online", online)
            Reply(0, "修改成功")
        },
    )

    override val snsCmds = mapOf(
        "Fs/FaceAi/CheckId" to Backend.Endpoint("POST") { faceCheck(it) },
    )

    override fun reset() {}

    private fun option(key: String, value: Int, name: String) =
        JsonObject().apply { addProperty(key, value); addProperty("name", name) }

    private fun data(key: String, names: List<String>, item: (Int, String) -> JsonObject) =
        JsonObject().apply { add(key, JsonArray().apply { names.forEachIndexed { i, n -> add(item(i, n)) } }) }

    private fun updateInfo(r: Backend.Req): Reply {
        val p = r.user.profile
        val changes = JsonObject()
        for (key in textKeys) r.opt(key)?.let { changes.addProperty(key, it.trim()) }
        for (key in numberKeys) if (r.opt(key) != null) changes.addProperty(key, r.int(key))
        checkRange(changes, "sex", 1..2)?.let { return it }
        checkRange(changes, "constellation", constellations.indices)?.let { return it }
        checkRange(changes, "education_background", educations.indices)?.let { return it }
        r.opt("head_url")?.let {
            changes.addProperty("head_url", it)
            changes.addProperty("head_url_thumbnail", "$it.thumb.jpg".takeIf { t -> isUploaded(t) } ?: it)
        }
        r.params["identity_photo"]?.let { photos ->
            if (!photos.isJsonArray) throw Backend.BadParam("identity_photo")
            changes.add("identity_photo", JsonArray().apply { photos.asJsonArray.forEach { add(it.asString) } })
        }
        r.params["photos"]?.let { changes.add("photos", album(p, it)) }
        r.opt("phoneNum")?.trim()?.let { phone ->
            if (phone.isNotEmpty() && !phone.matches(Regex("1\\d{10}"))) return Reply(1, "请输入正确的推荐人手机号")
            changes.addProperty("referrerPhone", phone)
        }
        val submit = r.opt("needUpdateStatus") == "true"
        if (submit) {
            val merged = p.deepCopy().apply { changes.entrySet().forEach { (k, v) -> add(k, v) } }
            val missing = listOf("name", "birthday_year", "sex", "head_url", "photos", "identity_no", "identity_photo")
                .any { k -> merged[k].let { it == null || it.isJsonArray && it.asJsonArray.isEmpty || it.isJsonPrimitive && it.asString.isBlank() } }
            if (missing) return Reply(100000, "资料不完整，请先完善资料")
            changes.addProperty("user_status", 1)
            changes.addProperty("remark", "")
            changes.addProperty("like_to_recommend", r.opt("like_to_recommend") ?: "")
            changes.addProperty("recommendationRewardType", r.opt("recommendationRewardType")?.toIntOrNull() ?: 0)
        }
        changes.entrySet().forEach { (k, v) -> p.add(k, v) }
        return Reply(0, if (submit) "提交成功，请等待审核" else "保存成功")
    }

    private fun checkRange(changes: JsonObject, key: String, range: IntRange): Reply? =
        if (changes.has(key) && changes[key].asInt !in range) Reply(1, "参数错误：$key") else null

    /** The album as sent: known photos keep their ids, new ones get new ids, the first in the list the highest. */
    private fun album(p: JsonObject, sent: JsonElement): JsonArray {
        if (!sent.isJsonArray) throw Backend.BadParam("photos")
        val old = p["photos"]?.asJsonArray?.associate { it.asJsonObject["originalUrl"].asString to it.asJsonObject["photoId"].asLong }.orEmpty()
        var next = (old.values.maxOrNull() ?: 0) + sent.asJsonArray.size()
        val out = sent.asJsonArray.map { e ->
            val o = e.asJsonObject
            val url = (o["originalUrl"] ?: o["url"])?.asString?.takeIf { it.isNotBlank() } ?: throw Backend.BadParam("photos")
            val thumb = (o["thumbnailUrl"] ?: o["thumbnail"])?.asString ?: url
            JsonObject().apply {
                addProperty("originalUrl", url); addProperty("url_320_240", thumb)
                addProperty("photoId", old[url] ?: next--)
            }
        }
        return JsonArray().apply { out.sortedByDescending { it["photoId"].asLong }.forEach { add(it) } }
    }

    private fun faceCheck(r: Backend.Req): Reply {
        val user = r.user
        val p = user.profile
        if (r.str("memberNum").toLongOrNull() != user.memberNo) return Reply(1, "参数错误：memberNum")
        if (p["over_face_id_check_count"]?.asInt == 1) return Reply(101014, "人脸识别超过使用次数！")
        val count = (p["face_id_check_count"]?.asInt ?: 0) + 1
        p.addProperty("face_id_check_count", count)
        val problem = when {
            r.str("name").isBlank() -> "请输入姓名"
            !validIdNumber(r.str("idNum").trim()) -> "身份证号有误"
            !isUploaded(r.str("faceImg")) -> "未检测到人脸照片"
            else -> null
        }
        if (problem == null) {
            p.addProperty("pass_face_id_check", 1)
            return Reply(0, "人脸识别通过")
        }
        if (count < FACE_CHECK_LIMIT) return Reply(1, "人脸识别未通过：$problem")
        p.addProperty("over_face_id_check_count", 1)
        return Reply(101014, "人脸识别未通过：$problem，已超过使用次数，请上传证件照片审核")
    }

    /** A file of this server's upload store (the smaller copy of an upload is served beside it as <url>.thumb.jpg). */
    private fun isUploaded(url: String): Boolean =
        url.startsWith("${Backend.baseUrl}/files/") && Backend.files.containsKey(url.removePrefix("${Backend.baseUrl}/files/"))

    /** An 18-character resident ID: a real birth date and the ISO 7064 check character. */
    private fun validIdNumber(id: String): Boolean {
        if (!id.matches(Regex("\\d{17}[\\dXx]"))) return false
        val date = runCatching { java.time.LocalDate.parse(id.substring(6, 14), java.time.format.DateTimeFormatter.BASIC_ISO_DATE) }
            .getOrNull() ?: return false
        if (date.year < 1900 || date.isAfter(java.time.LocalDate.now())) return false
        val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
        val sum = (0 until 17).sumOf { (id[it] - '0') * weights[it] }
        return "10X98765432"[sum % 11] == id[17].uppercaseChar()
    }
}
