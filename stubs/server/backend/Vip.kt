/*
 * Backend replacement, VIP area: the plans, orders (BUY_PLAN) and the pay info for an order, for
 * WeChat and Alipay. Payment is a billing service this machine can't have: every order stays unpaid.
 * Only a test may mark one paid (markPaid, used by tests alone); that makes its buyer VIP on the
 * profile (isVip, vipValidTime), as the payment notify of the real server would.
 */
package backend

import backend.Backend.Endpoint
import backend.Backend.Reply
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.net.URLEncoder
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.Signature
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64

internal object Vip : Area {
    /** periodType: 1 day, 2 month, 3 year. */
    private class Plan(val id: Long, val name: String, val price: Int, val period: Int, val periodType: Int, val isDefault: Boolean)
    private class Order(val num: String, val userId: Long, val plan: Plan, val prepayId: String, var paid: Boolean = false)

    private const val MERCHANT = "fs-merchant"
    private val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    private val plans = listOf(
        Plan(1, "1个月会员", 30, 1, 2, false),
        Plan(2, "3个月会员", 78, 3, 2, true),
        Plan(3, "12个月会员", 268, 1, 3, false),
    )
    private val orders = LinkedHashMap<String, Order>()
    private var nextOrder = 1L
    /** The server's own key; the pay SDKs here check no signature offline. */
    private val key by lazy { KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair() }

    override val mainCmds = mapOf(
        "user/getAllVipPlan" to Endpoint("GET") { r ->
            r.user
            Reply(0, "获取成功", JsonObject().apply { add("plans", JsonArray().apply { plans.forEach { add(json(it)) } }) })
        },
        "user/buyPlan" to Endpoint("POST") { r ->
            val user = r.user
            val plan = plans.find { it.id == r.str("planId").toLongOrNull() } ?: return@Endpoint Reply(400001, "套餐不存在！")
            val num = "%s%06d".format(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")), nextOrder++)
            orders[num] = Order(num, user.userId, plan, "wx" + hex(16))
            Reply(0, "下单成功", JsonObject().apply { addProperty("orderNum", num) })
        },
        "pay/getWXPayInfo" to Endpoint("GET") { r -> payInfo(r) { wxPayInfo(it) } },
        "pay/getAlipayInfo" to Endpoint("GET") { r -> payInfo(r) { JsonObject().apply { addProperty("orderInfo", alipayOrder(it)) } } },
    )

    override fun reset() {
        orders.clear()
        nextOrder = 1
    }

    /** Test only: the payment of the account's latest order arrives; its buyer becomes VIP. Returns the order number. */
    fun markPaid(phone: String): String = synchronized(Backend.lock) {
        val account = Backend.accounts[phone] ?: error("no account $phone")
        val order = orders.values.last { it.userId == account.userId && !it.paid }
        order.paid = true
        val p = account.profile
        val now = LocalDateTime.now()
        val from = p.get("vipValidTime")?.asString?.let { LocalDateTime.parse(it, TIME) }?.takeIf { it.isAfter(now) } ?: now
        val n = order.plan.period.toLong()
        val until = when (order.plan.periodType) { 1 -> from.plusDays(n); 2 -> from.plusMonths(n); else -> from.plusYears(n) }
        p.addProperty("isVip", true)
        p.addProperty("vipValidTime", until.format(TIME))
        order.num
    }

    private fun payInfo(r: Backend.Req, info: (Order) -> JsonObject): Reply {
        val user = r.user
        r.int("payMethod")
        val order = orders[r.str("orderNum")]?.takeIf { it.userId == user.userId } ?: return Reply(400002, "订单不存在！")
        if (order.paid) return Reply(400003, "订单已支付！")
        return Reply(0, "获取成功", info(order))
    }

    private fun json(plan: Plan) = JsonObject().apply {
        addProperty("planId", plan.id)
        addProperty("name", plan.name)
        addProperty("price", plan.price)
        addProperty("PlanType", 1)
        addProperty("Period", plan.period)
        addProperty("PeriodType", plan.periodType)
        addProperty("IsActive", 1)
        addProperty("ProductId", "vip_${plan.id}")
        addProperty("SortOrder", plan.id)
        addProperty("IsDefault", if (plan.isDefault) 1 else 0)
    }

    private fun wxPayInfo(order: Order): JsonObject {
        val fields = sortedMapOf(
            "partnerid" to MERCHANT, "prepayid" to order.prepayId, "package" to "Sign=WXPay",
            "noncestr" to hex(16), "timestamp" to (System.currentTimeMillis() / 1000).toString(),
        )
        // The sign is a plain SHA-256 of the sorted fields, with no merchant key and no appid
        // field. WeChat Pay's app signature covers the appid and is keyed, so no real WeChat SDK
        // would accept this one.
        val sign = MessageDigest.getInstance("SHA-256")
            .digest(fields.entries.joinToString("&") { "${it.key}=${it.value}" }.toByteArray()).toHexString().uppercase()
        return JsonObject().apply {
            addProperty("partnerId", fields["partnerid"])
            addProperty("prepayId", fields["prepayid"])
            addProperty("mpackage", fields["package"])
            addProperty("nonceStr", fields["noncestr"])
            addProperty("timestamp", fields["timestamp"])
            addProperty("sign", sign)
        }
    }

    /** A signed order string for the Alipay SDK's payV2: sorted, URL-encoded fields and an RSA2 sign. */
    private fun alipayOrder(order: Order): String {
        val biz = JsonObject().apply {
            addProperty("out_trade_no", order.num)
            addProperty("total_amount", "%.2f".format(order.plan.price.toDouble()))
            addProperty("subject", order.plan.name)
            addProperty("product_code", "QUICK_MSECURITY_PAY")
        }
        val fields = sortedMapOf(
            "app_id" to MERCHANT, "biz_content" to Backend.gson.toJson(biz), "charset" to "utf-8",
            "method" to "alipay.trade.app.pay", "sign_type" to "RSA2", "timestamp" to LocalDateTime.now().format(TIME),
            "version" to "1.0",
        )
        val content = fields.entries.joinToString("&") { "${it.key}=${it.value}" }
        val sign = Signature.getInstance("SHA256withRSA").run {
            initSign(key.private); update(content.toByteArray()); Base64.getEncoder().encodeToString(sign())
        }
        return (fields + ("sign" to sign)).entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
    }

    private fun hex(bytes: Int) = ByteArray(bytes).also { Backend.random.nextBytes(it) }.toHexString()

    private fun ByteArray.toHexString() = joinToString("") { "%02x".format(it) }
}
