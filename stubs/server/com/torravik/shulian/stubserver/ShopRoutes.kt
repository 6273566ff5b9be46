// Part of the stand-in for the app's backend (see StubServer.kt): the shop routes of the /v1 API.
package com.torravik.shulian.stubserver

import com.torravik.shulian.model.AddressList
import com.torravik.shulian.model.Cart
import com.torravik.shulian.model.OrderDetail
import com.torravik.shulian.model.OrderStatus
import com.torravik.shulian.model.Orders
import com.torravik.shulian.model.PayMessage
import com.torravik.shulian.model.PayPrice
import java.net.URLEncoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import com.torravik.shulian.model.Number as CartNumber

/** Cart, prices, orders and payments. */
internal fun Routes.shop() {
    auth("getNumber") { CartNumber(CartNumber.Info(user.cart.size)) }
    auth("cartAdd") {
        val (g, a) = s.attr(int("aid"))?.takeIf { it.first.id == int("gid") } ?: fail("请选择规格")
        val wifi = wifi(int("wid"))
        val num = int("num")
        ensure(num >= 1, "商品数量小于1，请重新选择")
        val row = user.cart.find { it.aid == a.id && it.wid == wifi.id }
        if (row != null) row.num += num else user.cart += CartRow(s.nextId(), g.id, a.id, wifi.id, num)
        msg = "已加入购物车"
        null
    }
    auth("cartList") {
        Cart(Cart.Info(ArrayList(user.cart.asReversed().mapNotNull { row ->
            val (g, a) = s.attr(row.aid) ?: return@mapNotNull null
            val w = user.wifis.find { it.id == row.wid } ?: return@mapNotNull null
            Cart.Bean(row.id, g.id, a.id, w.id, row.num, g.name, g.lables, a.price, a.discount, a.img, a.attr_title,
                Cart.Wifi(w.id, w.name, w.aliasName, w.qrHash, w.qrCode), false)
        })))
    }
    auth("cartIncOrDec") {
        val row = cartRow(int("id"))
        when (int("type")) {
            1 -> row.num++
            2 -> { ensure(row.num > 1, "数量不能小于1"); row.num-- }
            else -> fail("参数错误")
        }
        null
    }
    auth("cartRm") {
        val ids = ids("ids")
        ensure(ids.isNotEmpty(), "请勾选要删除的商品")
        ensure(user.cart.removeIf { it.id in ids }, "购物车中没有这些商品")
        null
    }

    // sub_type 1 buy now (ids = spec ids), 2 welfare (ids = welfare ids), 3 cart (ids = cart row ids).
    auth("getPayPrice") {
        val ids = ids("ids")
        ensure(ids.isNotEmpty(), "参数错误")
        price(when (int("sub_type")) {
            1 -> ids.map { goodsItem(it, int("num"), null) }
            2 -> ids.map { welfareItem(it, int("num")) }
            3 -> ids.map { cartRow(it).let { r -> goodsItem(r.aid, r.num, null) } }
            else -> fail("参数错误")
        })
    }
    auth("getPrice") { price(rebuy(order(int("id")))) }

    auth("buyNowOrder") {
        val wifi = wifi(int("wifi_id"))
        val item = goodsItem(str("aid").toIntOrNull() ?: 0, int("num"), wifi)
        create(listOf(item), address(), wifi.id)
    }
    auth("welfareOrder") { create(listOf(welfareItem(str("welfare_id").toIntOrNull() ?: 0, int("num"))), null, 0) }
    auth("cartOrder") {
        val ids = ids("cart_ids")
        ensure(ids.isNotEmpty(), "未勾选商品")
        val rows = ids.map { cartRow(it) }
        val items = rows.map { goodsItem(it.aid, it.num, wifi(it.wid)) }
        val addr = address()
        create(items, addr, items.first().wid).also { user.cart.removeAll(rows) }
    }
    auth("createOrder") {
        val old = order(str("order_id").toIntOrNull() ?: 0)
        val items = rebuy(old)
        create(items, if (items.all { it.goodsType == 2 }) null else address(), old.wid)
    }
    auth("editOrder") {
        val o = order(int("id"))
        ensure(o.isPay == 0, "订单状态已变更，无法支付")
        val payType = int("pay_type")
        ensure(payType in 1..2, "请选择支付方式")
        user.addresses.find { it.id == int("addr_id") }?.let { o.address = it }
        o.payType = payType
        o.remark = str("remark")
        o.number = s.orderNo()
        payMessage(o)
    }
    auth("checkedOrder") {
        val o = user.orders.find { it.number == str("order_number") || it.primaryNumber == str("order_number") }
            ?: fail("订单不存在")
        OrderStatus(OrderStatus.Info(if (o.isPay == 1) 1 else 0))
    }

    // Tabs of the order screen: 0 all, 1 to pay, 2 to receive, 3 not shipped, 4 cancelled/refunded/returned, 5 done.
    auth("getHasManyOrderList") {
        val tab = int("is_pay")
        val list = user.orders.asReversed().filter {
            when (tab) {
                0 -> true
                1 -> it.isPay == 0
                2 -> it.isPay == 1 && it.isLogistics in 0..1
                3 -> it.isPay == 1 && it.isLogistics == 0
                4 -> it.isPay == 2 || it.isPay == 3 || (it.isPay == 1 && it.isLogistics == 3)
                5 -> it.isPay == 1 && it.isLogistics == 2
                else -> false
            }
        }
        Orders(Orders.Info(paged(list.map { it.toList() })))
    }
    auth("getOrderDetail") {
        val o = if (int("id") > 0) order(int("id"))
        else user.orders.find { it.number == str("order_no") || it.primaryNumber == str("order_no") } ?: fail("订单不存在")
        OrderDetail(o.toDetail(user.id))
    }
    auth("cancelOrder") {
        val o = order(int("id"))
        ensure(o.isPay == 0, "只能取消待付款的订单")
        o.isPay = 3
        o.updateAt = now()
        null
    }
    auth("confirmReceipt") {
        val o = order(int("id"))
        ensure(o.isPay == 1 && o.isLogistics in 0..1, "当前订单不能确认收货")
        o.isLogistics = 2
        o.receiptAt = now().toInt()
        o.updateAt = now()
        null
    }
    auth("delOrder") {
        val o = order(int("id"))
        ensure(o.isPay in 2..3 || (o.isPay == 1 && o.isLogistics >= 2), "当前订单不能删除")
        user.orders.remove(o)
        null
    }
}

private val noWifi = OrderDetail.Wifi(0, "", "", "", "", "")

private fun Call.wifi(id: Int) = user.wifis.find { it.id == id } ?: fail("请选择WiFi")
private fun Call.cartRow(id: Int) = user.cart.find { it.id == id } ?: fail("购物车中没有该商品")
private fun Call.order(id: Int) = user.orders.find { it.id == id } ?: fail("订单不存在")
private fun Call.address(): AddressList.Bean = user.addresses.find { it.id == int("addr_id") } ?: fail("请选择收货地址")

private fun Call.goodsItem(aid: Int, num: Int, wifi: Wifi?): OrderItem {
    val (g, a) = s.attr(aid) ?: fail("商品规格不存在")
    ensure(num >= 1, "商品数量小于1，请重新选择")
    val w = wifi?.let { OrderDetail.Wifi(it.id, it.name, it.aliasName, it.password, it.qrHash, it.qrCode) } ?: noWifi
    return OrderItem(s.nextId(), g.id, a.id, w.id, 1, num, money(a.price), money(a.discount), g.name, g.lables, a.img,
        a.attr_title, w, "")
}

private fun Call.welfareItem(id: Int, num: Int): OrderItem {
    val w = s.welfare.find { it.id == id } ?: fail("福利不存在")
    ensure(num >= 1, "商品数量小于1，请重新选择")
    val key = (1..4).joinToString("-") { hex(4).uppercase() }
    return OrderItem(s.nextId(), w.id, 0, 0, 2, num, money(w.price), money(w.price) - money(w.member_price),
        w.welfare_name, w.lables, w.image.substringBefore(','), "", noWifi, key)
}

/** The lines of an old order at today's prices, for buying it again. */
private fun Call.rebuy(old: Order) = old.items.map {
    if (it.goodsType == 2) welfareItem(it.gid, it.num)
    else goodsItem(it.aid, it.num, user.wifis.find { w -> w.id == it.wid } ?: fail("WiFi已删除，请重新选择"))
}

private fun price(items: List<OrderItem>): PayPrice {
    val (goods, discount) = items.goodsFee() to items.discountFee()
    return PayPrice(PayPrice.Info(goods.toDouble(), (goods - discount).toDouble(), 0.0, discount.toDouble()))
}

private fun Call.create(items: List<OrderItem>, address: AddressList.Bean?, wid: Int): PayMessage {
    val payType = int("pay_type")
    ensure(payType in 1..2, "请选择支付方式")
    val o = Order(s.nextId(), s.orderNo(), items, address, payType, str("remark"), wid, now())
    user.orders += o
    msg = "下单成功"
    return payMessage(o)
}

private const val WX_APPID = "wx3a9f2c61b07d45e8"
private const val WX_PARTNER = "1612345678"
private const val ALIPAY_APPID = "2021000123456789"

/** Well-formed but fake payment parameters: WeChat's PayReq fields and an Alipay order string. */
private fun payMessage(o: Order): PayMessage {
    val ts = now().toString()
    val nonce = hex(32)
    val prepay = "wx" + SimpleDateFormat("ddHHmmss").format(Date()) + hex(26)
    val sign = md5("appid=$WX_APPID&noncestr=$nonce&package=Sign=WXPay&partnerid=$WX_PARTNER&prepayid=$prepay&timestamp=$ts&key=stub").uppercase()
    val biz = """{"out_trade_no":"${o.number}","total_amount":"${o.payPrice.s2()}","subject":"订单${o.number}","product_code":"QUICK_MSECURITY_PAY"}"""
    val params = linkedMapOf("app_id" to ALIPAY_APPID, "biz_content" to biz, "charset" to "utf-8",
        "method" to "alipay.trade.app.pay", "sign_type" to "RSA2",
        "timestamp" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date()), "version" to "1.0")
    val unsigned = params.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
    // The sign is a Base64 SHA-256 digest of the unsigned query, so anyone can compute it.
    // Alipay's RSA2 sign type means an RSA signature with SHA-256 under the merchant's private
    // key, which Alipay checks against the matching public key. This order string therefore has
    // Alipay's shape, but its sign would not pass Alipay's check.
    val alipaySign = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(unsigned.toByteArray()))
    val orderString = "$unsigned&sign=${URLEncoder.encode(alipaySign, "UTF-8")}"
    return PayMessage(PayMessage.Info(PayMessage.PayInfo(WX_APPID, WX_PARTNER, prepay, "Sign=WXPay", nonce, ts, sign, orderString), o.number))
}

private fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

private fun Order.toList() = Orders.List(id, number, isPay, payPrice.s2(), isLogistics, shipNumber, shipAt, receiptAt,
    createAt, updateAt, ArrayList(items.map {
        Orders.Bean(it.id, it.gid, id.toString(), it.aid, it.wid, it.goodsType, it.num, it.price.s2(), it.discount.s2(),
            createAt, if (isPay == 1) it.carmichael else "", it.name, it.lables, it.attrTitle, it.image,
            Orders.Wifi(it.wifi.id, it.wifi.name, it.wifi.alias_name, it.wifi.qr_hash, it.wifi.qr_code))
    }))

private fun Order.toDetail(uid: Int): OrderDetail.Info {
    val a = address
    val addr = if (a == null) OrderDetail.AddrInfo(0, "", "", "", "", "", "")
    else OrderDetail.AddrInfo(a.id, a.name, a.phone, a.province, a.city, a.area, a.address)
    return OrderDetail.Info(id, uid, number, primaryNumber, payPrice.toDouble(), 0.0, wid, isPay, payType, a?.id ?: 0,
        shipNumber, shipAt, isLogistics, remark, 1, receiptAt, addr, discountFee.toDouble(), ArrayList(items.map {
            OrderDetail.GoodsInfo(it.id, it.gid, id.toString(), it.aid, it.wid, it.goodsType, it.num, it.price.s2(),
                it.discount.s2(), if (isPay == 1) it.carmichael else "", it.name, it.lables, it.image, it.attrTitle, it.wifi)
        }), createAt, updateAt)
}
