/*
 * Covers placing, paying for, listing and managing orders against the stub server. Each test is
 * signed in and holds a wifi and an address made by ShopTest's helpers, whose ids shopper() keeps
 * in wid and addr. Orders come either from the app's own screens or straight from a server route
 * through order(). set() then moves a stored order to a paid, cancelled or shipped state before
 * the list is opened. The tests hold the Order objects the server keeps, so changes the app makes,
 * such as a cancel, show on that same object.
 */
package com.torravik.shulian

import android.app.Activity
import android.content.ClipboardManager
import android.view.View
import android.widget.RadioButton
import android.widget.TextView

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.torravik.shulian.ShopTest.Companion.address
import com.torravik.shulian.ShopTest.Companion.cart
import com.torravik.shulian.ShopTest.Companion.inRow
import com.torravik.shulian.ShopTest.Companion.product
import com.torravik.shulian.ShopTest.Companion.server
import com.torravik.shulian.ShopTest.Companion.text
import com.torravik.shulian.ShopTest.Companion.wifi
import com.torravik.shulian.stubserver.Order
import com.torravik.shulian.stubserver.StubServer
import com.torravik.shulian.ui.address.AddressActivity
import com.torravik.shulian.ui.cart.CartActivity
import com.torravik.shulian.ui.order.OrderActivity
import com.torravik.shulian.ui.orderDetail.OrderDetailActivity
import com.torravik.shulian.ui.orderFill.OrderFillActivity
import com.torravik.shulian.wxapi.WXPayEntryActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config


/** Order forms, payments, the order list and the order detail (a tall screen shows whole lists). */
@Config(qualifiers = "w360dp-h4000dp")
class OrderTest : AppTest() {

    /**
     * Ids of the wifi and the address made in shopper(). buyNow sends both with every order.
     */
    private var wid = 0
    private var addr = 0

    @Before
    fun shopper() {
        signIn()
        // The orders refer to the wifi and the address only by id, so just the ids are kept.
        wid = wifi().id
        addr = address().id
    }

    /** Lets the app's own threads and delays run until [done]. */
    private fun until(done: () -> Boolean) {
        // Runs up to 50 rounds of a done check, pass(200) and a 10 ms real sleep, so the app's
        // other threads can move. If done is still false after the rounds, the last assertTrue
        // fails the test.
        repeat(50) { if (done()) return; pass(200); Thread.sleep(10) }
        assertTrue(done())
    }

    /** An order made by the server's own route for the signed-in user. */
    private fun order(path: String, vararg fields: Pair<String, Any>): Order {
        post(path, *fields)
        // Takes the newest entry in the server's list, which is the order the route just made.
        return server { orders.last() }
    }

    /**
     * By default buys one of item 101 with pay type 1. The form tests show that rb_zfb submits 1
     * and rb_wx submits 2.
     */
    private fun buyNow(aid: Int = 101, num: Int = 1, remark: String = "") =
        order("buyNowOrder", "wifi_id" to wid, "addr_id" to addr, "pay_type" to 1, "aid" to aid, "num" to num, "remark" to remark)

    /**
     * The express number is "SF" plus the order id, which the copy test reads back. The isPay and
     * isLogistics pairs give the statuses checked in theListShowsEachStatusByTabAndPages.
     */
    private fun Order.set(pay: Int, logistics: Int = 0) = apply { StubServer.edit { isPay = pay; isLogistics = logistics; shipNumber = "SF$id" } }

    /**
     * Three pass(500) rounds let the first page of orders load.
     */
    private fun orders(): OrderActivity = open(OrderActivity::class.java).also { repeat(3) { pass(500) } }

    /**
     * Status texts of every row on screen, in list order.
     */
    private fun Activity.statuses() = views().filter { it.id == R.id.status }.map { (it as TextView).text.toString() }

    private fun Activity.tapInRow(text: String, id: String) {
        // Clicks the view with this id name inside the row that holds the text, then settles.
        inRow(text, id).performClick()
        settle()
    }

    /**
     * Goods price, discount and total, as the form shows them.
     */
    private fun Activity.prices() = listOf(text("tv_price"), text("tv_discount"), text("tv_all_price_"))

    @Test
    fun buyingNowWithAlipayStaysUnpaidAndShowsTheOrder() {
        val product = product(1)
        product.tap("tv_wifi")
        // Picks the wifi by its alias before buying, so the form lists that wifi's account.
        product.tap("咖啡店")
        product.tap("iv_buy")
        val fill = next() as OrderFillActivity
        assertEquals(listOf("广东省深圳市南山区", "科技园1号", "张三  13900000002"), listOf(fill.text("tv_area"), fill.text("tv_address"), fill.text("tv_message")))
        assertTrue(fill.find("tv_default").isShown)
        assertTrue(fill.shows("亚克力WiFi台卡") && fill.shows("已选规格：标准款 10×15cm") && fill.shows("账号：Cafe"))
        // 39.90 less a 5.00 discount gives the 34.90 total.
        assertEquals(listOf("¥39.90", "¥5.00", "合计¥34.90"), fill.prices())
        alipayInstalled()
        fill.tap("rb_zfb")
        fill.type("et_remark", "放前台")
        fill.tap("iv_submit_order")
        // Even with Alipay reported installed, the payment fails here and the order stays unpaid
        // (isPay 0).
        until { toast() == "支付失败" }
        val order = server { orders.single() }
        val item = order.items.single()
        assertEquals(listOf<Any>(101, 1, wid, 1, "放前台", addr, 0), listOf(item.aid, item.num, order.wid, order.payType, order.remark, order.address!!.id, order.isPay))
        // The form finishes itself and opens the detail by order number (extra orderNo).
        assertTrue(fill.isFinishing)
        val detail = next() as OrderDetailActivity
        assertEquals(order.number, detail.intent.getStringExtra("orderNo"))
        assertTrue(detail.shows("待支付") && detail.shows("需支付¥34.90"))
    }

    @Test
    fun aCartOrderPaidThroughWeChatSaysSo() {
        cart(101, wid, 2)
        // The cart holds two of item 101 and one of 105. Only the 101 row is ticked below.
        cart(105, wid, 1)
        val basket = open(CartActivity::class.java)
        basket.tap("亚克力WiFi台卡\n扫码即连 免输密码")
        basket.tap("iv_button")
        val fill = next() as OrderFillActivity
        // 2 × 39.90 = 79.80; less 10.00, twice the single-item discount, that gives 69.80.
        assertEquals(listOf("¥79.80", "¥10.00", "合计¥69.80"), fill.prices())
        wechatInstalled()
        fill.tap("rb_wx")
        fill.tap("iv_submit_order")
        val order = server { orders.single() }
        assertEquals(listOf(101, 2, 2), listOf(order.items.single().aid, order.items.single().num, order.payType))
        // Submitting removes only the ordered item from the server's cart, leaving 105, and from
        // the cart screen.
        assertEquals(listOf(105), server { cart.map { it.aid } })
        assertFalse(basket.shows("亚克力WiFi台卡"))
        // The order is marked paid on the server before WeChat's answer 0 is delivered. The app's
        // check after that answer then finds the order paid.
        StubServer.edit { markPaid(order.number) }
        wechatAnswers(0)
        assertTrue((next() as WXPayEntryActivity).isFinishing)
        pass(1000)
        assertEquals("支付成功", toast())
        assertTrue(fill.isFinishing)
        // After a WeChat payment, no further screen is started.
        assertNull(next())
    }

    @Test
    fun aWelfareOrderHasNoAddressStep() {
        val product = product(1, 2)
        // A welfare product shows the hot-sale title and has no add-to-cart button.
        assertTrue(product.shows("热销 视频会员月卡") && !product.shows("加入购物车"))
        assertEquals("¥19.90", product.text("tv_price"))
        product.tap("iv_buy")
        val fill = next() as OrderFillActivity
        assertEquals(View.GONE, fill.findViewById<View>(R.id.cv_address).visibility)
        // The 30.00 original price less 10.10 equals the 19.90 welfare price.
        assertEquals(listOf("¥30.00", "¥10.10", "合计¥19.90"), fill.prices())
        fill.tap("iv_submit_order")
        // The form asks for a pay type before anything is sent.
        assertEquals("请选择支付方式", toast())
        fill.tap("rb_zfb")
        fill.tap("iv_submit_order")
        assertEquals("检测到未安装支付宝", toast())
        // The missing Alipay app only stops the payment: the order has already been created on the
        // server.
        val order = server { orders.single() }
        // goodsType 2 with gid 1, pay type 1, and no address.
        assertEquals(listOf<Any?>(2, 1, 1, null), listOf(order.items.single().goodsType, order.items.single().gid, order.payType, order.address))
    }

    @Test
    fun theFormAsksForAnAddressAPayTypeAndWeChat() {
        server { addresses.clear() }
        // The only address is one the form does not preselect, so submitting first asks for an
        // address.
        val other = address(0, "李四")
        val product = product(2)
        product.tap("tv_wifi")
        product.tap("咖啡店")
        product.tap("iv_buy")
        val fill = next() as OrderFillActivity
        fill.tap("iv_submit_order")
        assertEquals("请选择收货地址", toast())
        fill.tap("cv_address")
        val picker = next() as AddressActivity
        assertTrue(picker.shows("选择地址"))
        picker.tap("李四  13900000002")
        // The picker's result code and intent are handed back to the form by hand.
        shadowOf(fill).receiveResult(shadowOf(fill).nextStartedActivityForResult.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals("李四  13900000002", fill.text("tv_message"))
        // The picked address is not the default one, so its default mark stays hidden.
        assertFalse(fill.findViewById<View>(R.id.tv_default).isShown)
        fill.tap("iv_submit_order")
        assertEquals("请选择支付方式", toast())
        fill.tap("rb_wx")
        fill.tap("iv_submit_order")
        assertEquals("检测到未安装微信", toast())
        // The order carries the picked address's id and pay type 2.
        assertEquals(listOf(other.id, 2), server { orders.single().let { listOf(it.address!!.id, it.payType) } })
    }

    @Test
    fun theListShowsEachStatusByTabAndPages() {
        repeat(4) { buyNow() }
        // Four unpaid orders, then seven set to (pay, logistics): (0,0) unpaid, (1,0) not shipped,
        // (1,1) shipped, (1,2) completed, (1,3) returned, 2 refunded, 3 cancelled. That makes
        // eleven orders, five of them unpaid.
        listOf(0 to 0, 1 to 0, 1 to 1, 1 to 2, 1 to 3, 2 to 0, 3 to 0).forEach { (pay, logistics) -> buyNow().set(pay, logistics) }
        val screen = orders()
        // Newest first, ten to a page, so the eleventh, the oldest unpaid order, is not listed
        // yet.
        assertEquals(listOf("已取消", "已退款", "已退货", "已完成", "已发货", "未发货") + List(4) { "等待付款" }, screen.statuses())
        assertTrue(screen.shows("快递单号:SF"))
        val refresh = screen.find("mSmartRefreshLayout") as SmartRefreshLayout
        signedOut { refresh.autoLoadMore(); repeat(3) { pass(500) } }
        // A load while signed out fails with the sign-in toast and adds nothing. The next load
        // brings the eleventh row.
        assertEquals("请先登录", toast())
        refresh.autoLoadMore()
        repeat(3) { pass(500) }
        assertEquals(11, screen.statuses().size)
        refresh.autoLoadMore()
        repeat(3) { pass(500) }
        assertEquals(11, screen.statuses().size)
        // A further load adds nothing and shows the no-more-data footer.
        assertTrue(screen.shows("No More Data"))
        val tabs = listOf("rb_paid", "rb_receipt", "rb_cancel", "rb_done").map { tab ->
            screen.tap(tab)
            repeat(3) { pass(500) }
            screen.statuses()
        }
        // The paid tab lists the five unpaid orders. The receipt tab lists shipped and not
        // shipped. The cancel tab lists cancelled, refunded and returned. The done tab lists only
        // completed.
        assertEquals(listOf(List(5) { "等待付款" }, listOf("已发货", "未发货"), listOf("已取消", "已退款", "已退货"), listOf("已完成")), tabs)
        // the last tab's rows go as soon as another is chosen, not when its orders come
        assertEquals(emptyList<String>(), whileWaiting({ screen.find("rb_all").performClick() }) { screen.statuses() })
        repeat(3) { pass(500) }
        // Back on the all tab, the first page again holds ten rows.
        assertEquals(10, screen.statuses().size)
    }

    @Test
    fun rowsCancelConfirmDeleteCopyAndOpenTheirOrder() {
        val unpaid = buyNow()
        val shipped = buyNow().set(1, 1)
        val cancelled = buyNow().set(3)
        // A welfare order made through its own route and set paid. Its single item carries a card
        // key.
        val card = order("welfareOrder", "pay_type" to 2, "welfare_id" to 2, "num" to 1).set(1)
        val screen = orders()
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        screen.tapInRow("订单号:${unpaid.number}", "cancel")
        // The cancel tap changes the server's order object itself, to isPay 3.
        assertEquals(3, unpaid.isPay)
        assertEquals("已取消", (screen.inRow("订单号:${unpaid.number}", "status") as TextView).text.toString())
        screen.tapInRow("订单号:${shipped.number}", "copy")
        // Each copy puts its value on the clipboard and toasts which value was copied.
        assertEquals("订单号复制成功" to shipped.number, toast() to clipboard.primaryClip!!.getItemAt(0).text.toString())
        screen.tapInRow("订单号:${shipped.number}", "copy_express")
        assertEquals("快递单号复制成功" to "SF${shipped.id}", toast() to clipboard.primaryClip!!.getItemAt(0).text.toString())
        screen.tapInRow("订单号:${shipped.number}", "receipt")
        // Confirming receipt moves isLogistics from 1 to 2, which the row shows as completed.
        assertEquals(2, shipped.isLogistics)
        assertEquals("已完成", (screen.inRow("订单号:${shipped.number}", "status") as TextView).text.toString())
        screen.tapInRow("订单号:${cancelled.number}", "delete")
        // Delete removes the cancelled order from the server and its row from the list.
        assertFalse(server { orders.contains(cancelled) } || screen.shows("订单号:${cancelled.number}"))
        val key = card.items.single().carmichael
        screen.tapInRow("卡密:$key", "copy")
        assertEquals("卡密复制成功" to key, toast() to clipboard.primaryClip!!.getItemAt(0).text.toString())
        screen.tap("订单号:${shipped.number}")
        val detail = next() as OrderDetailActivity
        // Tapping a row opens the detail by the order's int id (extra id), unlike the form, which
        // passes the number as orderNo.
        assertEquals(shipped.id, detail.intent.getIntExtra("id", 0))
        assertTrue(detail.shows("完成支付") && detail.shows("张三 13900000002\n广东省深圳市南山区科技园1号"))
    }

    @Test
    fun buyingAgainRepricesTheOrderAndTheListShowsTheNewOne() {
        val old = buyNow(102, 2).set(1, 2)
        // Two finished orders: two of item 102, and a welfare card.
        val card = order("welfareOrder", "pay_type" to 1, "welfare_id" to 1, "num" to 1).set(1, 2)
        val screen = orders()
        screen.tapInRow("订单号:${card.number}", "buy")
        val welfare = next() as OrderFillActivity
        assertEquals(2, welfare.intent.getIntExtra("type", 0))
        // Buying a welfare order again opens the form with type 2 and the current welfare prices.
        assertEquals(listOf("¥30.00", "¥10.10", "合计¥19.90"), welfare.prices())
        screen.tapInRow("订单号:${old.number}", "buy")
        val fill = next() as OrderFillActivity
        // A goods order comes back as type 4, keeping its size, its count and the default address.
        assertEquals(4, fill.intent.getIntExtra("type", 0))
        assertTrue(fill.shows("加大款 15×20cm") && fill.shows("x2") && fill.shows("张三  13900000002"))
        // 2 × 59.90 = 119.80; less 16.00, that gives 103.80.
        assertEquals(listOf("¥119.80", "¥16.00", "合计¥103.80"), fill.prices())
        fill.tap("rb_zfb")
        fill.tap("iv_submit_order")
        assertEquals("检测到未安装支付宝", toast())
        val again = server { orders.last() }
        assertEquals(listOf(102, 2, 0), listOf(again.items.single().aid, again.items.single().num, again.isPay))
        // The list already leads with the new unpaid order, without being reopened.
        assertEquals(listOf("等待付款", "已完成", "已完成"), screen.statuses())
    }

    @Test
    fun theDetailPaysAgainAndCancels() {
        val order = buyNow(remark = "放前台")
        val other = buyNow()
        alipayInstalled()
        val list = orders()
        // A row's pay button opens the detail rather than paying at once.
        list.tapInRow("订单号:${order.number}", "pay")
        val detail = next() as OrderDetailActivity
        // The detail shows the 15-minute hold counting down before the amount due.
        assertTrue(detail.shows("待支付") && detail.shows("商品将预留15分钟,将于15分00秒后自动取消。\n需支付¥34.90"))
        assertTrue(detail.shows("张三 13900000002\n广东省深圳市南山区科技园1号") && detail.shows("已选规格：标准款 10×15cm") && detail.shows("别名：咖啡店"))
        // The detail keeps the remark and preselects Alipay, the order's pay type 1.
        assertTrue(detail.text("et_remark") == "放前台" && (detail.find("rb_zfb") as RadioButton).isChecked)
        detail.tap("立即支付")
        until { toast() == "支付失败" }
        detail.tap("立即支付")
        StubServer.edit { markPaid(order.id.toString()) }
        // The second payment succeeds only because the order is marked paid while the app waits.
        until { toast() == "支付成功" }
        assertTrue(detail.shows("完成支付") && !detail.shows("立即支付"))
        // The list behind the detail updates that row to not shipped, without a reload.
        assertEquals(listOf("等待付款", "未发货"), list.statuses())
        list.tap("订单号:${other.number}")
        val second = next() as OrderDetailActivity
        second.tap("取消订单")
        assertTrue(second.shows("已取消"))
        assertEquals(3, other.isPay)
        // Cancelling from the detail sets isPay to 3, and the list row follows.
        assertEquals(listOf("已取消", "未发货"), list.statuses())
    }
}
