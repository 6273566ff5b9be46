// Part of the stand-in for the app's backend (see StubServer.kt): the state it keeps in memory.
package com.torravik.shulian.stubserver

import com.torravik.shulian.model.AddressList
import com.torravik.shulian.model.Announce
import com.torravik.shulian.model.Article
import com.torravik.shulian.model.Banner
import com.torravik.shulian.model.BaseInfo
import com.torravik.shulian.model.BindInfo
import com.torravik.shulian.model.CateGory
import com.torravik.shulian.model.CustomerService
import com.torravik.shulian.model.GoodsDetail
import com.torravik.shulian.model.MenuList
import com.torravik.shulian.model.Notice
import com.torravik.shulian.model.OrderDetail
import com.torravik.shulian.model.Version
import com.torravik.shulian.model.WelfareDetail
import java.math.BigDecimal
import java.math.RoundingMode
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date

internal val random = SecureRandom()

private val serviceQr by lazy { Images.qr("https://kefu.example/wx/kefu_8360") }

internal fun now() = System.currentTimeMillis() / 1000

internal fun hex(n: Int) = (1..n).map { "0123456789abcdef"[random.nextInt(16)] }.joinToString("")

internal fun BigDecimal.s2(): String = setScale(2, RoundingMode.HALF_UP).toPlainString()

internal fun money(s: String) = BigDecimal(s).setScale(2, RoundingMode.HALF_UP)

class User(val id: Int, val mobile: String, var password: String, val invitedBy: Int, val createAt: Long) {
    var avatar = ""
    var inviteCode = ""
    /** 0 unbound, 1 under review, 2 bound, 3 refused. */
    var alipayState = 0
    var alipayName = ""
    var alipayAccount = ""
    var alipayPros = ""
    var alipayCons = ""
    var wallet: BigDecimal = money("0")
    /** The mini-program template in use (1 menu, 2 announcement, 3 notes) and which may be chosen. */
    var personalized = 1
    val editor = arrayListOf(1, 1, 1)
    val templates = mapOf(1 to Template("我的菜单"), 2 to Template("活动公告"), 3 to Template("家庭记事"))
    val entries = mutableListOf<MenuList.Bean>()
    val addresses = mutableListOf<AddressList.Bean>()
    val wifis = mutableListOf<Wifi>()
    val cart = mutableListOf<CartRow>()
    val orders = mutableListOf<Order>()
    val messages = mutableListOf<Msg>()
    val rewards = mutableListOf<Reward>()
    val withdrawals = mutableListOf<Withdrawal>()
    val feedback = mutableListOf<String>()
}

/** constitute: which fields menu items show, 1 name+price, 2 +picture, 3 +description, 4 both. */
class Template(var title: String, var constitute: Int = 1)

class Wifi(
    val id: Int, val guid: String, val name: String, val aliasName: String, val password: String, val category: Int,
    val signboard: String, val numberboard: String, val sceneboard: String, val lng: String, val lat: String,
    val qrHash: String, val createAt: Long
) {
    /** Personal WiFi pass at once; business ones wait for the operator's review (tests set it). */
    var isPass = if (category == 1) 1 else 0
    var remarks = ""
    val qrCode get() = "files/qr/$guid.png"
    val bindings = mutableListOf<BindInfo.List>()
}

class CartRow(val id: Int, val gid: Int, val aid: Int, val wid: Int, var num: Int)

/** goodsType 1 goods (aid = spec), 2 welfare card key (gid = welfare id); price is per unit before discount. */
class OrderItem(
    val id: Int, val gid: Int, val aid: Int, val wid: Int, val goodsType: Int, val num: Int,
    val price: BigDecimal, val discount: BigDecimal, val name: String, val lables: String, val image: String,
    val attrTitle: String, val wifi: OrderDetail.Wifi, val carmichael: String
)

/** isPay 0 unpaid, 1 paid, 2 refunded, 3 cancelled; isLogistics 0 not shipped, 1 shipped, 2 received, 3 returned. */
class Order(
    val id: Int, var number: String, val items: List<OrderItem>, var address: AddressList.Bean?,
    var payType: Int, var remark: String, val wid: Int, val createAt: Long
) {
    val primaryNumber = number
    var isPay = 0
    var isLogistics = 0
    var shipNumber = ""
    var shipAt = 0
    var receiptAt = 0
    /** The app shows update_at - create_at as the time left to pay, so it starts 15 minutes on. */
    var updateAt = createAt + 900
    val goodsFee get() = items.goodsFee()
    val discountFee get() = items.discountFee()
    val payPrice get() = goodsFee - discountFee
}

internal fun List<OrderItem>.goodsFee() = fold(money("0")) { a, i -> a + i.price * i.num.toBigDecimal() }
internal fun List<OrderItem>.discountFee() = fold(money("0")) { a, i -> a + i.discount * i.num.toBigDecimal() }

class Msg(val type: Int, val title: String, val content: String, val createAt: Long, var read: Boolean = false)

/** kind 1 friend (someone I invited), 2 circle (someone my invitees invited). */
class Reward(val kind: Int, val amount: BigDecimal, val time: Long, val note: String)

class Withdrawal(val amount: BigDecimal, val time: Long, val account: String)

class State {
    private var seq = 1000
    fun nextId() = ++seq
    private var userSeq = 10000
    private var orderSeq = 0

    /**
     * Each account, token, SMS code and order lives only in these in-memory maps, so all of it is
     * lost when the process stops.
     */
    val users = LinkedHashMap<String, User>()
    val tokens = HashMap<String, User>()
    /** The last SMS code sent to each mobile, until it is used. */
    val smsCodes = LinkedHashMap<String, String>()
    val uploadTokens = HashSet<String>()
    /** Served at GET /<key>: WiFi QR codes, uploads, the service QR. */
    val files = HashMap<String, ByteArray>()
    /** Seeded images (path → width, height), drawn when first asked for. */
    val images = HashMap<String, Pair<Int, Int>>()

    var friendReward = money("5")
    var circleReward = money("2")

    private fun img(path: String, w: Int = 400, h: Int = 400) = path.also { images[it] = w to h }

    fun file(path: String): ByteArray? = files[path] ?: images[path]?.let { (w, h) -> Images.solid(path, w, h) }

    var baseInfo = BaseInfo.Info(
        host = StubServer.BASE_URL, imgs = StubServer.BASE_URL + "files/",
        user_agreement = "<h3>用户协议</h3><p>使用本应用即表示您同意遵守本协议。请妥善保管账号与密码。</p>",
        privacy_policy = "<h3>隐私政策</h3><p>我们仅收集提供服务所必需的信息，如手机号、位置信息与WiFi名称。</p>",
        invitation_auth = 1, app_withdrawal = "10", android_download_url = StubServer.BASE_URL + "files/app/latest.apk"
    )
    var version = Version.Info(1, "1.0.0", "<p>优化扫码连接体验</p>", StubServer.BASE_URL + "files/app/latest.apk", 0,
        "<p>扫码即连WiFi，一键生成专属WiFi二维码。</p>")
    var announce = Announce.Info(1, "系统公告", "<p>新用户注册即可免费生成WiFi二维码。</p>")
    var service = CustomerService.WX(1, "在线客服", "files/service/qrcode.png", "kefu_8360")
        .also { files[it.qrcode] = serviceQr }
    var introduceText = "<h3>使用说明</h3><p>1. 在“我的WiFi”中填写WiFi密码，生成二维码。</p><p>2. 打印二维码贴在店内，顾客扫码即可连接。</p>"
    var invitationText = "<h3>推广说明</h3><p>成为推广员后，好友使用您的邀请码注册，您可获得朋友奖励；好友再邀请他人，您可获得圈子奖励。</p>"
    var wifiGuide = "<h3>WiFi码使用指南</h3><p>请先手动连接要分享的WiFi，再获取账号并输入密码。商家码需上传门头、门牌号与店内场景照片。</p>"

    val banners = mutableListOf<Banner.Bean>()
    val notices = mutableListOf<Notice.Bean>()
    val articleCategories = mutableListOf<CateGory.Bean>()
    val articles = mutableListOf<Article.Bean>()
    val goodsCategories = mutableListOf<CateGory.Bean>()
    val goods = mutableListOf<GoodsDetail.Info>()
    val welfare = mutableListOf<WelfareDetail.Info>()

    init {
        val t = 1_700_000_000L
        // Banner types the app acts on: 1 open url ("#" = none), 2 Scenes tab, 3 Mall tab, 6 WifiActivity, 7 ApplyActivity.
        listOf(
            Triple(1, "一键生成WiFi码", 6), Triple(1, "精选台卡上新", 3), Triple(1, "成为推广员", 7),
            Triple(2, "门店场景灵感", 1), Triple(2, "去商城挑台卡", 3),
            Triple(3, "台卡限时优惠", 1), Triple(3, "看看别人怎么用", 2),
            Triple(4, "会员福利专区", 1), Triple(4, "福利天天有", 1),
            Triple(5, "邀请好友得奖励", 7), Triple(5, "创建我的WiFi码", 6)
        ).forEachIndexed { i, (module, title, type) ->
            banners += Banner.Bean(i + 1, title, img("files/banner/${i + 1}.png", 750, 320), type, "#", module, t + i)
        }
        listOf("新用户注册即可免费生成WiFi二维码", "商城台卡限时优惠，下单立减", "邀请好友注册，奖励实时到账")
            .forEachIndexed { i, text -> notices += Notice.Bean(i + 1, "公告", text, 1, "", "", t + i) }

        // The app has icons for article categories 1..4.
        listOf("家庭", "茶楼", "酒店", "餐厅").forEachIndexed { i, name ->
            articleCategories += CateGory.Bean(i + 1, name, img("files/category/article-${i + 1}.png", 96, 96), i + 1, false)
        }
        listOf("WiFi台卡", "贴纸", "立牌").forEachIndexed { i, name ->
            goodsCategories += CateGory.Bean(i + 1, name, img("files/category/goods-${i + 1}.png", 96, 96), i + 1, false)
        }

        class A(val id: Int, val title: String, val price: String, val discount: String, val default: Boolean = false)
        fun goods(id: Int, cid: Int, name: String, lables: String, unit: String, sales: Int, vararg attrs: A) {
            val pics = (1..2).joinToString(",") { img("files/goods/$id-$it.png") }
            goods += GoodsDetail.Info(id, cid.toString(), name, "<p>$name：$lables。</p><p>材质环保，支持定制WiFi二维码。</p>",
                lables, pics, "", sales, 999, unit, ArrayList(attrs.mapIndexed { i, a ->
                    GoodsDetail.GoodsAttr(a.id, id, "G$id-${a.id}", a.title, i + 1, 1, img("files/goods/attr-${a.id}.png"),
                        a.price, a.discount, sales / attrs.size, 999, if (a.default) 1 else 0, t + id, false, 1)
                }), t + id)
        }
        goods(1, 1, "亚克力WiFi台卡", "扫码即连 免输密码", "个", 326, A(101, "标准款 10×15cm", "39.90", "5.00", true), A(102, "加大款 15×20cm", "59.90", "8.00"))
        goods(2, 1, "桌面三角台卡", "三面展示 醒目易扫", "个", 158, A(103, "单面", "19.90", "2.00", true), A(104, "双面", "29.90", "3.00"))
        goods(3, 2, "防水WiFi贴纸", "耐刮防水 随处可贴", "套", 512, A(105, "10张装", "9.90", "1.00", true), A(106, "30张装", "25.90", "4.00"))
        goods(4, 3, "门店立牌", "大尺寸 门口引流", "个", 64, A(107, "A4", "89.00", "10.00", true))
        goods(5, 3, "收银台立牌", "小巧精致 收银必备", "个", 97, A(108, "小号", "49.00", "0.00"), A(109, "大号", "69.00", "5.00", true))

        fun pics(id: Int, n: Int) = ArrayList((1..n).map { img("files/scene/$id-$it.png", 750, 420) })
        articles += Article.Bean(1, 1, 2, "茶楼前台的WiFi台卡", "", "", 2, t + 1, pics(1, 3))
        articles += Article.Bean(2, 2, 4, "餐桌扫码连网", img("files/scene/2-cover.png", 750, 420),
            StubServer.BASE_URL + "files/video/scene-2.mp4", 1, t + 2, arrayListOf())
        articles += Article.Bean(3, 4, 3, "酒店大堂的WiFi立牌", "", "", 2, t + 3, pics(3, 3))
        articles += Article.Bean(4, 3, 1, "家里客厅贴一张", "", "", 2, t + 4, pics(4, 2))
        articles += Article.Bean(5, 5, 4, "餐厅收银台", "", "", 2, t + 5, pics(5, 3))

        listOf(Triple("视频会员月卡", "30.00", "19.90"), Triple("外卖红包券包", "20.00", "9.90"), Triple("音乐会员季卡", "45.00", "29.90"))
            .forEachIndexed { i, (name, price, member) ->
                welfare += WelfareDetail.Info(i + 1, name, "会员专享 自动发放卡密", img("files/welfare/${i + 1}.png"),
                    "<p>$name，付款后在订单中查看卡密。</p>", price, member, 1, 20 + i * 7, t + i)
            }
    }

    // ---- users, codes and rewards ----

    /** Creates a user as register does (welcome message; rewards to the inviter and the inviter's inviter). */
    fun addUser(mobile: String, password: String, inviter: User? = null): User {
        val u = User(++userSeq, mobile, password, inviter?.id ?: 0, now())
        users[mobile] = u
        u.messages += Msg(1, "欢迎加入", "注册成功，快去生成您的第一个WiFi二维码吧。", now())
        if (inviter != null) {
            reward(inviter, 1, friendReward, "好友 ${mask(mobile)} 注册成功")
            users.values.find { it.id == inviter.invitedBy }?.let { reward(it, 2, circleReward, "圈子成员 ${mask(mobile)} 注册成功") }
        }
        return u
    }

    fun reward(u: User, kind: Int, amount: BigDecimal, note: String) {
        u.rewards += Reward(kind, amount, now(), note)
        u.wallet += amount
        u.messages += Msg(2, "奖励到账", "$note，奖励 ${amount.s2()} 元已到账。", now())
    }

    private fun mask(mobile: String) = mobile.take(3) + "****" + mobile.takeLast(4)

    fun user(mobile: String) = users[mobile]
    fun smsCode(mobile: String) = smsCodes[mobile]
    fun login(u: User) = hex(32).also { tokens[it] = u }

    fun newInviteCode(): String {
        val chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        while (true) {
            val code = (1..6).map { chars[random.nextInt(chars.length)] }.joinToString("")
            if (users.values.none { it.inviteCode == code }) return code
        }
    }

    // ---- orders ----

    fun orderNo(): String = SimpleDateFormat("yyyyMMddHHmmss").format(Date()) + "%04d".format(++orderSeq % 10000)

    /** An order by id or by order number (current or first), with its owner. */
    fun findOrder(idOrNumber: String): Pair<User, Order>? = users.values.firstNotNullOfOrNull { u ->
        u.orders.find { it.id.toString() == idOrNumber || it.number == idOrNumber || it.primaryNumber == idOrNumber }?.let { u to it }
    }

    /** What the payment provider's callback would do; the server never does it by itself. */
    fun markPaid(idOrNumber: String): Order = findOrder(idOrNumber)!!.second.apply { isPay = 1; updateAt = now() }

    fun attr(aid: Int): Pair<GoodsDetail.Info, GoodsDetail.GoodsAttr>? =
        goods.firstNotNullOfOrNull { g -> g.goodsAttr.find { it.id == aid }?.let { g to it } }

    fun wifiByGuid(guid: String) = users.values.firstNotNullOfOrNull { u -> u.wifis.find { it.guid == guid } }
}
