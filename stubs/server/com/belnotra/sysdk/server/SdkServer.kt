// A stand-in for the SDK server (sign-in, billing, content) on 127.0.0.1, used by the tests and the start example.
package com.belnotra.sysdk.server

import com.belnotra.sysdk.entity.ActivityEntity
import com.belnotra.sysdk.entity.ActivityInfo
import com.belnotra.sysdk.entity.ActivityListEntity
import com.belnotra.sysdk.entity.DoPayEntity
import com.belnotra.sysdk.entity.DurationLimit
import com.belnotra.sysdk.entity.GiftEntity
import com.belnotra.sysdk.entity.InitEntity
import com.belnotra.sysdk.entity.KaiFuEntity
import com.belnotra.sysdk.entity.NoticeEntity
import com.belnotra.sysdk.entity.PayInitEntity
import com.belnotra.sysdk.entity.PayRecordEntity
import com.belnotra.sysdk.entity.QuestionDataEntity
import com.belnotra.sysdk.entity.RechargeLimit
import com.belnotra.sysdk.entity.RedPointEntity
import com.belnotra.sysdk.entity.SetPwdEntity
import com.belnotra.sysdk.entity.SmallUserInfoEntity
import com.belnotra.sysdk.entity.SmallUsername
import com.belnotra.sysdk.entity.UserInfo
import com.belnotra.sysdk.entity.Voucher
import com.belnotra.sysdk.http.exception.ApiException
import com.belnotra.sysdk.utils.MD5Util
import com.google.gson.Gson
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import java.net.InetAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import kotlin.random.Random

/**
 * SDK服务器替身：账号、验证码、订单、上报与内容都在内存中，签名按客户端的方式校验。
 */
class SdkServer private constructor() {

    /** 账号；real_name_status -1未认证，0已认证；currentAlt为小号登录时的小号 */
    class Account(val uid: String, val username: String, var password: String, var mobile: String?) {
        var token = newToken()
        var realNameStatus = -1
        val alts = mutableListOf<SmallUsername>()
        var currentAlt: String? = null
        var platformMoney = 0
        fun userInfo() = UserInfo(uid, username, username, token, mobile, realNameStatus, alts.toList())
    }

    class Order(val orderId: String, val uid: String, val appUid: String?, val productName: String, val amount: Float, val couponId: String? = null) {
        var paid = false
        val time: String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
    }

    private val server = MockWebServer()
    private val gson = Gson()
    val baseUrl: String get() = "http://127.0.0.1:${server.port}/"
    private val appId get() = System.getProperty("belnotra.appid")
    private val clientKey get() = System.getProperty("belnotra.clientkey")

    private val accountList = mutableListOf<Account>()
    private val orderList = mutableListOf<Order>()
    private val roleReportList = mutableListOf<Map<String, String>>()
    private val offlineList = mutableListOf<Map<String, String?>>()
    private val codes = mutableMapOf<String, String>()
    private val lastCodes = mutableMapOf<String, String>()
    private val readMarks = mutableSetOf<String>()
    private val giftCodes = mutableMapOf<String, String>()
    private var nextUid = 1001
    private var nextAppUid = 1

    val accounts: List<Account> get() = accountList
    val orders: List<Order> get() = orderList
    val roleReports: List<Map<String, String>> get() = roleReportList
    val offlineReports: List<Map<String, String?>> get() = offlineList

    // 内容：测试可自行增删
    val topActivities = mutableListOf<ActivityEntity>()
    val activities = mutableListOf<ActivityEntity>()
    val gifts = mutableListOf<GiftEntity>()
    val serverOpenings = mutableListOf<KaiFuEntity>()
    val questions = mutableListOf<QuestionDataEntity>()
    var notice1: NoticeEntity? = null
    val notices2 = mutableListOf<NoticeEntity>()
    val notices3 = mutableListOf<NoticeEntity>()

    // 初始化接口的开关
    var payMode = 0
    var isDisplayBuoy = "1"
    var nameAuthEnabled = 0
    var visitorMode = 0
    var underAgeModel = 0
    var platformMoneyEnabled = 1
    var rebate = 1
    var jumpType = 0
    var qq = "10000"
    var durationLimitNote = "未成年人每日22:00至次日8:00不能游戏"
    var rechargeLimitNote = "未成年人充值受限"

    /** 服务器宕机：断开每个连接 */
    var down = false

    // 小号登录与支付的开关
    var serverOpen = true
    var trialOver = false
    var minorBlocked = false
    var antiAddictionPay = false
    var availablePayType = listOf(1, 2, 3, 10)
    var vouchers = listOf<Voucher>()

    init {
        reset()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this@SdkServer) {
                if (down) MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST) else handle(request)
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    /** 清空账号、订单、上报和验证码，开关与内容恢复默认 */
    @Synchronized
    fun reset() {
        listOf(accountList, orderList, roleReportList, offlineList).forEach { it.clear() }
        codes.clear(); lastCodes.clear(); readMarks.clear(); giftCodes.clear()
        nextUid = 1001; nextAppUid = 1
        payMode = 0; isDisplayBuoy = "1"; nameAuthEnabled = 0; visitorMode = 0; underAgeModel = 0
        platformMoneyEnabled = 1; rebate = 1; jumpType = 0; qq = "10000"
        durationLimitNote = "未成年人每日22:00至次日8:00不能游戏"; rechargeLimitNote = "未成年人充值受限"
        down = false; serverOpen = true; trialOver = false; minorBlocked = false; antiAddictionPay = false
        availablePayType = listOf(1, 2, 3, 10); vouchers = listOf()
        topActivities.clear(); activities.clear(); gifts.clear(); serverOpenings.clear(); questions.clear()
        notice1 = null; notices2.clear(); notices3.clear()
        topActivities += ActivityEntity("1", 1, "开服活动", (System.currentTimeMillis() / 1000).toString(), "<p>开服七天登录送礼</p>", 0)
        activities += ActivityEntity("2", 0, "公告", "2024-01-01 10:00:00", "<p>欢迎来到游戏</p>", 0)
        gifts += GiftEntity("1", "新手礼包", "金币x100", null)
        serverOpenings += KaiFuEntity("1服", "2024-01-01 10:00")
        questions += QuestionDataEntity("忘记密码怎么办？", "在登录页点击找回密码，用绑定的手机找回。")
    }

    /** 最近一次发到该手机的验证码 */
    @Synchronized
    fun lastCode(mobile: String): String? = lastCodes[mobile]

    /** 把订单标为已支付：订单变为已支付的唯一途径 */
    @Synchronized
    fun markPaid(orderId: String) {
        (orderList.find { it.orderId == orderId } ?: error("no order $orderId")).paid = true
    }

    @Synchronized
    fun account(username: String): Account? = accountList.find { it.username == username }

    private fun handle(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val path = url.encodedPath.removePrefix("/")
        val p = parse(if (request.method == "GET") url.encodedQuery else request.body.readUtf8())
        if (path == "pay/h5" || path == "pay/page") return htmlPage(path, p)
        if (p["appid"] != appId) return fail("1", "签名错误")
        return when (path) {
            "v1/sdk/init" -> signed(p, "appid&channel&version&system&machine_code") { ok(initEntity(p)) }
            "v1/sdk/map" -> signed(p, "appid") {
                ok(mapOf("H5_MOBILE_PAY1" to baseUrl + "pay/h5", "PAY_QUERY" to baseUrl + "v1/pay/query", "REPORT_DATA" to baseUrl + "v1/role/report"))
            }
            "v1/sdk/agreement" -> ok("<h3>用户协议</h3><p>请遵守游戏规则，文明游戏。</p>")
            "v1/sdk/rebate" -> ok("<h3>返利说明</h3><p>充值后可在游戏盒子申请返利。</p>")
            "v1/user/login" -> signed(p, "username&password&appid&channel&system&machine_code") {
                val a = account(p["username"] ?: "")
                if (a == null || a.password != p["password"]) fail("1", "账号或密码错误") else login(a)
            }
            "v1/user/token-login" -> signed(p, "username&token&appid&channel&system&machine_code") {
                val a = account(p["username"] ?: "")
                if (a == null || a.token != p["token"]) fail(ApiException.TOKEN_OUT_DATE, "登录已失效，请重新登录") else login(a)
            }
            "v1/sms/send" -> signed(p, "mobile&type&appid") {
                val mobile = p["mobile"] ?: ""
                if (mobile.isEmpty()) return@signed fail("1", "请输入手机号")
                val code = (1..6).joinToString("") { Random.nextInt(10).toString() }
                codes["$mobile:${p["type"]}"] = code
                lastCodes[mobile] = code
                println("[sdk server] code for $mobile: $code")
                ok()
            }
            "v1/user/code-login" -> signed(p, "mobile&code&appid&channel&system&machine_code") {
                val a = byMobile(p["mobile"])
                when {
                    !useCode(p["mobile"], 2, p["code"]) -> fail("1", "验证码错误")
                    a == null -> fail("1", "该手机号未注册")
                    else -> login(a)
                }
            }
            "v1/user/mobile-register" -> signed(p, "mobile&code&password&appid&channel") {
                val mobile = p["mobile"] ?: ""
                when {
                    byMobile(mobile) != null || account(mobile) != null -> fail("1", "该手机号已注册")
                    !useCode(mobile, 1, p["code"]) -> fail("1", "验证码错误")
                    else -> register(mobile, p["password"], mobile)
                }
            }
            "v1/user/username-register" -> signed(p, "username&password&appid&channel") {
                val username = p["username"] ?: ""
                if (account(username) != null) fail("1", "账号已存在") else register(username, p["password"], null)
            }
            "v1/user/one-key-register" -> signed(p, "password&appid&channel") {
                register(generateSequence { "bn" + Random.nextInt(100000, 1000000) }.first { account(it) == null }, p["password"], null)
            }
            "v1/user/forget-pwd" -> signed(p, "mobile&code&appid") {
                when {
                    byMobile(p["mobile"]) == null -> fail("1", "该手机号未注册")
                    !useCode(p["mobile"], 3, p["code"], keep = true) -> fail("1", "验证码错误")
                    else -> ok(SetPwdEntity(p["mobile"]!!, p["code"]!!))
                }
            }
            "v1/user/set-pwd" -> signed(p, "mobile&code&password&appid") {
                val a = byMobile(p["mobile"])
                when {
                    a == null -> fail("1", "该手机号未注册")
                    p["password"].isNullOrEmpty() -> fail("1", "请输入密码")
                    !useCode(p["mobile"], 3, p["code"]) -> fail("1", "验证码错误")
                    else -> ok().also { a.password = p["password"]!! }
                }
            }
            "v1/user/modify-pwd" -> signed(p, "uid&token&old_password&password&appid") {
                authed(p) { a ->
                    when {
                        a.password != p["old_password"] -> fail("1", "原密码错误")
                        p["password"].isNullOrEmpty() -> fail("1", "请输入新密码")
                        else -> ok().also { a.password = p["password"]!! }
                    }
                }
            }
            "v1/user/modify-pwd-by-mobile" -> signed(p, "uid&token&code&password&appid") {
                authed(p) { a ->
                    when {
                        a.mobile == null -> fail("1", "未绑定手机")
                        p["password"].isNullOrEmpty() -> fail("1", "请输入新密码")
                        !useCode(a.mobile, 5, p["code"]) -> fail("1", "验证码错误")
                        else -> ok().also { a.password = p["password"]!! }
                    }
                }
            }
            "v1/user/bind-mobile" -> signed(p, "uid&token&mobile&code&appid") {
                authed(p) { a ->
                    val other = byMobile(p["mobile"])
                    when {
                        other != null && other !== a -> fail("1", "该手机号已被绑定")
                        !useCode(p["mobile"], 4, p["code"]) -> fail("1", "验证码错误")
                        else -> ok().also { a.mobile = p["mobile"] }
                    }
                }
            }
            "v1/user/real-name" -> signed(p, "uid&token&real_name&id_card&appid") {
                authed(p) { a ->
                    if (p["real_name"].isNullOrBlank() || p["id_card"]?.length != 18) fail("1", "实名信息有误")
                    else ok().also { a.realNameStatus = 0 }
                }
            }
            "v1/user/small-login" -> signed(p, "uid&app_uid&token&appid&system&machine_code") {
                authed(p) { a -> smallLogin(a, p["app_uid"]) }
            }
            "v1/user/add-small" -> signed(p, "uid&token&nick_name&appid") {
                authed(p) { a ->
                    when {
                        p["nick_name"].isNullOrBlank() -> fail("1", "请输入小号名称")
                        a.alts.size >= 10 -> fail("1", "最多只能创建10个小号")
                        else -> ok(a.alts.apply { add(SmallUsername((nextAppUid++).toString(), p["nick_name"]!!)) })
                    }
                }
            }
            "v1/user/offline" -> authed(p) { a ->
                signed(p + ("app_uid" to a.currentAlt), "uid&app_uid&token&appid&system&machine_code") {
                    offlineList += mapOf("uid" to a.uid, "app_uid" to a.currentAlt)
                    ok()
                }
            }
            "v1/role/report" -> signed(p, "type&channel&appid&deviceID&userID&serverID&serverName&roleID&roleName&roleLevel&money&vip") {
                roleReportList += p.mapValues { it.value ?: "" }
                ok()
            }
            "v1/pay/init" -> signed(p, "appid&amount&token&uid") {
                authed(p) { a ->
                    val nick = a.alts.find { it.app_uid == a.currentAlt }?.nick_name ?: a.username
                    ok(PayInitEntity(vouchers.size, a.platformMoney.toFloat(), nick, a.username, availablePayType, vouchers, platformMoneyEnabled))
                }
            }
            "v1/pay/do-pay" -> signed(p, "deviceType&appid&channel&uid&app_uid&serverID&serverNAME&roleID&roleNAME&productID&productNAME&payType&payMode&amount&extend") {
                authed(p) { a ->
                    when {
                        antiAddictionPay -> fail(ApiException.ANTI_ADDICTION, "根据防沉迷规定，未成年人暂不能充值")
                        nameAuthEnabled == 1 && a.realNameStatus != 0 -> fail(ApiException.NEED_REAL_NAME, "根据国家规定，充值前需要实名认证")
                        else -> {
                            val order = Order("BN${System.currentTimeMillis()}${orderList.size + 1}", a.uid, p["app_uid"], p["productNAME"] ?: "", p["amount"]?.toFloatOrNull() ?: 0f, p["coupon_id"])
                            orderList += order
                            ok(DoPayEntity(order.orderId, baseUrl + "pay/page?order_id=" + order.orderId))
                        }
                    }
                }
            }
            "v1/pay/query" -> signed(p, "orderID&token") {
                authed(p) { a ->
                    val order = orderList.find { it.orderId == p["orderID"] && it.uid == a.uid }
                    when {
                        order == null -> fail("1", "订单不存在")
                        !order.paid -> fail("2", "订单未支付")
                        else -> ok()
                    }
                }
            }
            "v1/pay/list" -> signed(p, "appid&uid&page") {
                authed(p) { a ->
                    ok(page(orderList.filter { it.uid == a.uid }.reversed(), p).map {
                        PayRecordEntity(it.orderId, it.productName, it.amount, if (it.paid) "已支付" else "未支付", it.time)
                    })
                }
            }
            "v1/activity/red-point" -> ok(RedPointEntity(newestActivityId().takeIf { it != p["last_id"] } ?: "0"))
            "v1/activity/list" -> signed(p, "appid&channel&page") {
                val top = if (p["page"] == "1") topActivities.map { read(it, p["uid"]) } else listOf()
                ok(ActivityListEntity(top, newestActivityId(), page(activities, p).map { read(it, p["uid"]) }))
            }
            "v1/activity/detail" -> signed(p, "appid&activity_id") {
                (topActivities + activities).find { it.id == p["activity_id"] }?.let { ok(read(it, p["uid"])) } ?: fail("1", "活动不存在")
            }
            "v1/activity/read" -> signed(p, "appid&target_id&type&uid") {
                readMarks += "${p["uid"]}:${p["target_id"]}"
                ok()
            }
            "v1/gift/list" -> signed(p, "appid&uid") { ok(gifts.map { it.copy(code = giftCodes["${p["uid"]}:${it.id}"]) }) }
            "v1/gift/detail" -> signed(p, "appid&gift_id&uid") {
                gifts.find { it.id == p["gift_id"] }?.let {
                    ok(it.copy(code = giftCodes.getOrPut("${p["uid"]}:${it.id}") { UUID.randomUUID().toString().take(8).uppercase() }))
                } ?: fail("1", "礼包不存在")
            }
            "v1/server/list" -> signed(p, "appid") { ok(serverOpenings) }
            "v1/question/sdk-question" -> ok(questions)
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun initEntity(p: Map<String, String?>) = InitEntity(
        "0", "", appId, p["channel"] ?: "", isDisplayBuoy, "0", 0, payMode, "", "", "平台币", qq, 1, nameAuthEnabled,
        platformMoneyEnabled, 1, jumpType, "", rebate, visitorMode, underAgeModel, 60, 0, 1.5f, 1f, baseUrl + "box",
        durationLimitNote, rechargeLimitNote, DurationLimit("22:00", "8:00"), RechargeLimit(200f, 400f),
        (topActivities + activities).find { it.id == newestActivityId() }?.let { ActivityInfo(it.id, it.title) }
    )

    private fun smallLogin(a: Account, appUid: String?): MockResponse = when {
        a.alts.none { it.app_uid == appUid } -> fail("1", "小号不存在")
        !serverOpen -> fail(ApiException.NOT_YET_OPEN_SERVICE, "游戏尚未开服，敬请期待")
        nameAuthEnabled == 1 && a.realNameStatus != 0 -> fail(ApiException.NEED_REAL_NAME, "根据国家规定，需要实名认证")
        trialOver && a.realNameStatus != 0 -> fail(ApiException.SMALL_LOGIN_NOT_REAL_NAME_OVER_1H, "试玩时间已结束，请实名认证")
        minorBlocked -> fail(ApiException.UNDER_AGE_CANT_LOGIN, "未成年人当前时段不能登录")
        else -> {
            a.currentAlt = appUid
            ok(SmallUserInfoEntity(a.uid, a.username, appUid!!, a.mobile ?: "", a.token, a.platformMoney, "1", 0, 0, "", "",
                notice1, notices2.toList(), notices3.toList(), 0))
        }
    }

    private fun register(username: String, password: String?, mobile: String?): MockResponse {
        if (username.isEmpty() || password.isNullOrEmpty()) return fail("1", "请输入账号和密码")
        val a = Account((nextUid++).toString(), username, password, mobile)
        a.alts += SmallUsername((nextAppUid++).toString(), "小号1")
        accountList += a
        return ok(a.userInfo())
    }

    private fun login(a: Account): MockResponse {
        a.token = newToken()
        return ok(a.userInfo())
    }

    private fun byMobile(mobile: String?) = accountList.find { mobile != null && it.mobile == mobile }

    private fun useCode(mobile: String?, type: Int, code: String?, keep: Boolean = false): Boolean {
        val key = "$mobile:$type"
        if (code.isNullOrEmpty() || codes[key] != code) return false
        if (!keep) codes.remove(key)
        return true
    }

    private fun newestActivityId() = (topActivities + activities).maxByOrNull { it.id.toIntOrNull() ?: 0 }?.id ?: "0"

    private fun read(e: ActivityEntity, uid: String?) = e.copy(is_read = if ("$uid:${e.id}" in readMarks) 1 else 0)

    private fun <T> page(list: List<T>, p: Map<String, String?>): List<T> {
        val page = p["page"]?.toIntOrNull() ?: 1
        return list.drop((page - 1).coerceAtLeast(0) * 10).take(10)
    }

    private fun htmlPage(path: String, p: Map<String, String?>): MockResponse {
        val body = if (path == "pay/page") {
            val order = orderList.find { it.orderId == p["order_id"] } ?: return html(404, "订单不存在")
            "订单${order.orderId}：${if (order.paid) "已支付" else "未支付"}"
        } else {
            val expected = MD5Util.md5(p.filterKeys { it != "sign" }.entries.joinToString("&") { "${it.key}=${it.value}" } + clientKey)
            if (p["sign"] != expected) return html(403, "签名错误")
            "收银台（测试服务器，不能真实支付）：金额${p["amount"]}"
        }
        return html(200, body)
    }

    private fun html(status: Int, text: String) = MockResponse().setResponseCode(status)
        .setHeader("Content-Type", "text/html; charset=utf-8").setBody("<html><body><p>$text</p></body></html>")

    private fun signed(p: Map<String, String?>, names: String, block: () -> MockResponse): MockResponse {
        val text = names.split("&").joinToString("&") { "$it=${p[it]}" } + clientKey
        return if (p["sign"] == MD5Util.md5(text)) block() else fail("1", "签名错误")
    }

    private fun authed(p: Map<String, String?>, block: (Account) -> MockResponse): MockResponse =
        accountList.find { it.uid == p["uid"] && it.token == p["token"] }?.let(block)
            ?: fail(ApiException.TOKEN_OUT_DATE, "登录已失效，请重新登录")

    private fun ok(data: Any = mapOf<String, Any>()) = json(mapOf("code" to ApiException.SUCCESS, "msg" to "ok", "data" to data))

    private fun fail(code: String, msg: String) = json(mapOf("code" to code, "msg" to msg))

    private fun json(body: Any) = MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))

    private fun parse(text: String?): Map<String, String?> = LinkedHashMap<String, String?>().apply {
        text?.split("&")?.filter { it.isNotEmpty() }?.forEach {
            val kv = it.split("=", limit = 2)
            put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8"))
        }
    }

    companion object {
        private var instance: SdkServer? = null

        private fun newToken() = UUID.randomUUID().toString().replace("-", "")

        /** 启动（每个JVM一个，已启动则复用），设置belnotra.base_url及appid/clientkey默认值 */
        @JvmStatic
        @Synchronized
        fun start(): SdkServer = instance ?: SdkServer().also {
            if (System.getProperty("belnotra.appid") == null) System.setProperty("belnotra.appid", "10001")
            if (System.getProperty("belnotra.clientkey") == null) System.setProperty("belnotra.clientkey", "test-client-key")
            System.setProperty("belnotra.base_url", it.baseUrl)
            instance = it
        }
    }
}
