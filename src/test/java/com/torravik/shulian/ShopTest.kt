/*
 * Robolectric tests that drive the mall, goods-detail and cart screens against the stub server and
 * check what each screen shows and what the server then holds. The companion helpers seed the stub
 * server's state for one signed-in user before a screen opens, or open a goods detail directly.
 * Screens are then driven by tapping views found by text or id name, and the main looper is
 * advanced with pass or settle so server replies arrive before an assertion. Because rows the
 * helpers return are the server's own objects, tests read changes the app makes through the server
 * straight from them.
 */
package com.torravik.shulian

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import cn.bingoogolapple.bgabanner.BGABanner
import com.lxj.xpopup.core.ImageViewerPopupView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.torravik.shulian.model.AddressList
import com.torravik.shulian.model.GoodsDetail
import com.torravik.shulian.stubserver.CartRow
import com.torravik.shulian.stubserver.StubServer
import com.torravik.shulian.stubserver.User
import com.torravik.shulian.stubserver.Wifi
import com.torravik.shulian.ui.cart.CartActivity
import com.torravik.shulian.ui.main.MainActivity
import com.torravik.shulian.ui.main.MainFragment3
import com.torravik.shulian.ui.orderFill.OrderFillActivity
import com.torravik.shulian.ui.product.ProductActivity
import com.torravik.shulian.ui.wifi.WifiActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The mall, goods detail, spec and WiFi choice, and the cart (a tall screen shows whole lists). */
@Config(qualifiers = "w360dp-h2000dp")
class ShopTest : AppTest() {

    /**
     * Shared seeding and lookup helpers; each seeding call edits the same user, so tests must call
     * signIn as that user for the seeded rows to show.
     */
    companion object {
        /**
         * Runs the block on that user inside StubServer.edit and returns its value; the non-null
         * assertion fails the test if the stub server has no such user.
         */
        fun <T> server(block: User.() -> T) = StubServer.edit { user("13800000001")!!.block() }

        /** A WiFi code of the signed-in user, as createWifi leaves it. */
        fun wifi(ssid: String = "Cafe", alias: String = "咖啡店") = server {
            // Appends a WiFi code with a fresh server id to the user's list, so every call adds
            // one more even with the same ssid; the alias is the text the WiFi picker shows and
            // tests tap.
            Wifi(StubServer.state.nextId(), "g$ssid", ssid, alias, "12345678", 1, "", "", "", "0", "0", "", 0).also { wifis += it }
        }

        /**
         * Adds a delivery address; state defaults to 1 and the id comes from the same counter as
         * every other seeded row.
         */
        fun address(state: Int = 1, name: String = "张三") = server {
            AddressList.Bean(StubServer.state.nextId(), name, "13900000002", "广东省", "深圳市", "南山区", "科技园1号", state)
                .also { addresses += it }
        }

        fun cart(aid: Int, wid: Int, num: Int) = StubServer.edit {
            // The goods id is taken from attr(aid), so gid always matches the spec; the returned
            // row is the one the server later changes, which is why a test can read its num after
            // a tap.
            CartRow(nextId(), attr(aid)!!.first.id, aid, wid, num).also { user("13800000001")!!.cart += it }
        }

        /** Goods detail [id], as a buy button opens it. */
        fun product(id: Int, type: Int = 1): ProductActivity {
            val intent = Intent(app, ProductActivity::class.java)
            // Opens the detail screen with the same type and id extras the mall's buy button puts
            // in its intent.
            return open(ProductActivity::class.java, intent.putExtra("type", type).putExtra("id", id))
        }

        /** The view [id] in the list row that shows [text]. */
        fun Activity.inRow(text: String, id: String): View {
            var v = find(text)
            // Climbs from the view showing the text until its parent is the RecyclerView, so v
            // becomes the whole row; text outside any list makes the climb reach a non-View parent
            // and the cast throws.
            while (v.parent !is RecyclerView) v = v.parent as View
            // The id is given by name and resolved at run time, so a misspelt name yields no view.
            return v.findViewById(resources.getIdentifier(id, "id", packageName))
        }

        fun Activity.text(id: String) = (find(id) as TextView).text.toString()
    }

    private fun mall(): Pair<MainActivity, View> {
        signIn()
        val main = open(MainActivity::class.java)
        // Clears the launch so a later next() returns only what a tap in the mall opens.
        shadowOf(app).clearNextStartedActivities()
        main.tap("商城")
        // Five half-second steps let the stub server's replies for banner, categories and goods
        // reach the page.
        repeat(5) { pass(500) }
        return main to main.supportFragmentManager.fragments.filterIsInstance<MainFragment3>().single().requireView()
    }

    /**
     * Returns the cart count text, or "hidden" when the badge is not shown, as with an empty cart.
     */
    private fun View.badge() = findViewById<TextView>(R.id.tv_number).let { if (it.isShown) it.text.toString() else "hidden" }

    /**
     * Reads titles only of rows the RecyclerView has laid out; the tall screen qualifier makes
     * that every row.
     */
    private fun View.goods() = findViewById<RecyclerView>(R.id.mRecyclerView).let { list ->
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.title).text.toString() }
    }

    @Test
    fun mallListsGoodsByCategoryAndLoadsMore() {
        val (main, page) = mall()
        assertEquals("hidden", page.badge())
        val banner = page.findViewById<BGABanner>(R.id.mBGABanner)
        assertEquals(2, banner.itemCount)
        assertEquals(5, page.goods().size)
        // While the refresh is in flight the list holds no rows; after the reply it is back to the
        // same five goods.
        assertEquals(0, whileWaiting({ page.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).autoRefresh() }) { page.goods().size })
        repeat(5) { pass(500) }
        assertEquals(5, page.goods().size)
        assertTrue(main.shows("描述 亚克力WiFi台卡") && main.shows("¥ 39.90") && main.shows("¥ 69.00"))
        main.tap("立牌")
        repeat(5) { pass(500) }
        assertEquals(listOf("描述 门店立牌", "描述 收银台立牌"), page.goods())
        page.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).autoLoadMore()
        repeat(5) { pass(500) }
        // Loading more in a category with two goods adds no rows and the footer shows that no more
        // data exists.
        assertEquals(2, page.goods().size)
        assertTrue(main.shows("No More Data"))
        main.inRow("描述 门店立牌", "image").performClick()
        // Tapping a goods image opens the image viewer without its save action.
        assertTrue(main.views().any { it is ImageViewerPopupView } && !main.shows("保存"))
        main.inRow("描述 门店立牌", "buy").performClick()
        val product = next() as ProductActivity
        assertTrue(product.shows("热销 门店立牌") && product.shows("A4，1个"))
        banner.currentItem = 1
        // Clicking the second banner item switches the main pager to its fourth page (index 3).
        banner.getItemView<View>(1).performClick()
        settle()
        assertEquals(3, main.findViewById<ViewPager>(R.id.viewPager).currentItem)
    }

    @Test
    fun productPutsTheChosenSpecAndWifiInTheCartAndTheBadgesFollow() {
        signIn()
        cart(105, wifi().id, 1)
        wifi("Home", "我家")
        val (main, page) = mall()
        // One seeded cart row gives a badge of 1.
        assertEquals("1", page.badge())
        main.inRow("描述 亚克力WiFi台卡", "buy").performClick()
        val product = next() as ProductActivity
        assertTrue(product.shows("热销 亚克力WiFi台卡") && product.shows("扫码即连 免输密码"))
        assertEquals("¥39.90", product.text("tv_price"))
        assertEquals("标准款 10×15cm，1个", product.text("tv_specification"))
        product.tap("tv_wifi")
        product.tap("我家")
        assertEquals("我家(Home)", product.text("tv_wifi"))
        product.tap("tv_specification")
        product.tap("加大款 15×20cm")
        assertTrue(product.shows("已选规格：加大款 15×20cm"))
        product.tap("add")
        product.tap("tv_confirm")
        assertEquals("加大款 15×20cm，2个", product.text("tv_specification"))
        assertEquals("¥59.90", product.text("tv_price"))
        product.tap("iv_join_cart")
        val row = server { cart.last() }
        // The row holds goods 1, the chosen larger spec 102, amount 2 and the second WiFi, the one
        // aliased 我家.
        assertEquals(listOf(1, 102, 2, server { wifis[1].id }), listOf(row.gid, row.aid, row.num, row.wid))
        assertEquals("2", product.text("tv_number"))
        // Two rows, of amounts 1 and 2, show 2 and not 3, so the badge counts rows; both the
        // detail and the mall badge follow the server.
        assertEquals("2", page.badge())
    }

    @Test
    fun theSpecPopupKeepsTheAmountAtOneOrMore() {
        signIn()
        val product = product(5)
        assertEquals("大号，1个", product.text("tv_specification"))
        product.tap("tv_specification")
        // Less at an amount of 1 leaves it at 1.
        product.tap("less")
        assertEquals("1", product.text("amount"))
        product.type("amount", "0")
        product.tap("tv_confirm")
        // A typed 0 and an empty field are both refused on confirm with the same toast, and the
        // popup stays open.
        assertEquals("商品数量小于1，请重新选择", toast())
        product.type("amount", "")
        product.tap("tv_confirm")
        assertEquals("商品数量小于1，请重新选择", toast())
        assertTrue(product.shows("已选规格：大号"))
        product.tap("less")
        // Less on an empty field keeps it empty, while add turns empty into 1.
        assertEquals("", product.text("amount"))
        product.tap("add")
        assertEquals("1", product.text("amount"))
        product.type("amount", "3")
        product.tap("tv_confirm")
        assertEquals("大号，3个", product.text("tv_specification"))

        val gone = product(999)
        assertEquals("商品不存在", toast())
        gone.tap("tv_specification")
        // For an unknown id the server's toast is shown and the spec popup never opens.
        assertFalse(gone.shows("确定"))
    }

    @Test
    fun aMissingWifiOrSpecIsRefusedAndNoWifiLeadsToCreatingOne() {
        // Goods 9 has no specs at all, so a WiFi can be chosen but never a spec.
        StubServer.edit { goods += GoodsDetail.Info(9, "1", "样品", "", "", "files/goods/1-1.png", "", 0, 0, "个", arrayListOf(), 0) }
        signIn()
        val product = product(9)
        product.tap("iv_join_cart")
        assertEquals("请选择WiFi", toast())
        product.tap("iv_buy")
        // The WiFi check comes before the spec check, for both join-cart and buy.
        assertEquals("请选择WiFi", toast())
        product.tap("tv_wifi")
        product.tap("tv_add")
        // With no WiFi saved, the picker's add action leads to creating one.
        assertEquals(WifiActivity::class.java.name, shadowOf(product).nextStartedActivity.component!!.className)
        wifi()
        product.tap("tv_wifi")
        product.tap("咖啡店")
        product.tap("iv_join_cart")
        assertEquals("请选择规格", toast())
        product.tap("iv_buy")
        assertEquals("请选择规格", toast())
        assertTrue(server { cart.isEmpty() })
        // Refused actions add no cart row and start no screen.
        assertNull(shadowOf(product).nextStartedActivity)
    }

    @Test
    fun moreThanTwentyWifisCanBeSearched() {
        signIn()
        (1..21).forEach { wifi("Net$it", "网络$it") }
        val product = product(1)
        product.tap("tv_wifi")
        product.type("et_search", "Net2")
        (product.find("et_search") as EditText).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        settle()
        // The search for Net2 keeps Net20 and Net21 out of 21 codes and drops Net19.
        assertTrue(product.shows("网络21") && product.shows("网络20") && !product.shows("网络19"))
        product.tap("网络20")
        assertEquals("网络20(Net20)", product.text("tv_wifi"))
    }

    @Test
    fun theCartTotalsTheTickedRowsAndCountsThroughTheServer() {
        signIn()
        val w = wifi().id
        val a = cart(101, w, 2)
        cart(105, w, 1)
        val screen = open(CartActivity::class.java)
        val card = "亚克力WiFi台卡\n扫码即连 免输密码"
        val sticker = "防水WiFi贴纸\n耐刮防水 随处可贴"
        assertTrue(screen.shows(card) && screen.shows(sticker))
        // No row starts ticked, so the total is zero.
        assertEquals("合计 ¥0.00", screen.text("tv_all_price"))
        screen.tap(card)
        // Ticking the card row of amount 2 gives 2 × 39.90 = 79.80, with a discount of 10.00.
        assertEquals("合计 ¥79.80", screen.text("tv_all_price"))
        assertEquals("优惠减¥10.00", screen.text("tv_all_discount"))
        screen.inRow(card, "add").performClick()
        settle()
        assertEquals(3, a.num)
        // After add the server holds 3, so 3 × 39.90 = 119.70 and the discount rises by 5.00 to
        // 15.00.
        assertEquals("合计 ¥119.70", screen.text("tv_all_price"))
        assertEquals("优惠减¥15.00", screen.text("tv_all_discount"))
        screen.tap("cb_all")
        // Ticking all adds the sticker row of amount 1: 119.70 + 9.90 = 129.60, discount 16.00.
        assertEquals("合计 ¥129.60", screen.text("tv_all_price"))
        assertEquals("优惠减¥16.00", screen.text("tv_all_discount"))
        screen.inRow(sticker, "sub").performClick()
        settle()
        // Less at an amount of 1 keeps 1 and shows no toast.
        assertEquals("1" to null, (screen.inRow(sticker, "num") as TextView).text.toString() to toast())
        screen.inRow(card, "sub").performClick()
        settle()
        assertEquals(2, a.num)
        // Back to amount 2: 2 × 39.90 + 9.90 = 89.70.
        assertEquals("合计 ¥89.70", screen.text("tv_all_price"))
        server { cart.remove(a) }
        screen.inRow(card, "add").performClick()
        settle()
        // Once the server has lost the row, add is refused with a toast and the amount shown stays
        // 2.
        assertEquals("购物车中没有该商品", toast())
        assertEquals("2", (screen.inRow(card, "num") as TextView).text.toString())
    }

    @Test
    fun deleteModeRemovesTheTickedRows() {
        signIn()
        val w = wifi().id
        cart(101, w, 1)
        cart(105, w, 1)
        val screen = open(CartActivity::class.java)
        screen.tap("编辑")
        assertTrue(screen.shows("完成"))
        // Edit mode hides the total bar and turns the bottom button into delete.
        assertFalse(screen.shows("合计 ¥"))
        screen.tap("iv_button")
        assertEquals("请勾选要删除的商品", toast())
        screen.tap("防水WiFi贴纸\n耐刮防水 随处可贴")
        screen.tap("iv_button")
        // Deleting the ticked sticker row leaves only the card row, aid 101, on the server.
        assertEquals(listOf(101), server { cart.map { it.aid } })
        assertFalse(screen.shows("防水WiFi贴纸"))
        assertTrue(screen.shows("亚克力WiFi台卡"))
        screen.tap("完成")
        assertTrue(screen.shows("编辑") && screen.shows("合计 ¥"))
    }

    @Test
    fun checkingOutSendsTheTickedRowsToTheOrderForm() {
        signIn()
        val w = wifi().id
        cart(101, w, 2)
        cart(105, w, 3)
        val (main, _) = mall()
        main.tap("iv_cart")
        val screen = next() as CartActivity
        screen.tap("iv_button")
        // Checkout with nothing ticked is refused.
        assertEquals("未勾选商品", toast())
        screen.tap("防水WiFi贴纸\n耐刮防水 随处可贴")
        screen.tap("iv_button")
        val fill = next() as OrderFillActivity
        // The order form is opened with type 3 and only the ticked sticker row.
        assertEquals(3, fill.intent.getIntExtra("type", 0))
        assertTrue(fill.shows("防水WiFi贴纸") && fill.shows("x3") && fill.shows("已选规格：10张装") && fill.shows("别名：咖啡店"))
        assertFalse(fill.shows("亚克力WiFi台卡"))
        // Three stickers at 9.90 give 29.70, less a discount of 3.00, so 26.70.
        assertEquals(listOf("¥29.70", "¥3.00", "合计¥26.70"), listOf(fill.text("tv_price"), fill.text("tv_discount"), fill.text("tv_all_price_")))
    }
}
