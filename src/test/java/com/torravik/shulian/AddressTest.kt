/*
 * Drives the address screens under Robolectric as a signed-in user and checks both what the rows
 * and form show and what the stub server stores. Addresses are seeded straight into the server's
 * record for the user, and the manager is reached the way a user reaches it, from the Mine tab.
 * Controllers from nextScreen are kept so a test can return to the manager after the form
 * finishes, through back(). The area picker's wheels are turned by reflection so their change
 * listeners run as they would for a user. signIn(me) has to come before seed or addresses, because
 * both dereference user(me)!!.
 */
package com.torravik.shulian

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import com.torravik.shulian.model.AddressList
import com.torravik.shulian.model.OrderInfo
import com.torravik.shulian.stubserver.StubServer
import com.torravik.shulian.ui.address.AddAddressActivity
import com.torravik.shulian.ui.address.AddressActivity
import com.torravik.shulian.ui.main.MainActivity
import com.torravik.shulian.ui.orderFill.OrderFillActivity
import com.torravik.shulian.ui.userInfo.UserInfoActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Jobs 30-34: the address list (manager and picker) and the address form. */
class AddressTest : AppTest() {

    /**
     * The phone number that signIn registers, and the key that seed and addresses use to find the
     * user in the stub server.
     */
    private val me = "13800000001"

    /**
     * toList copies the list inside edit, so an assertion compares a snapshot and not the server's
     * live list.
     */
    private fun addresses() = StubServer.edit { user(me)!!.addresses.toList() }

    private fun seed(name: String, province: String, city: String, area: String, detail: String, state: Int) =
        StubServer.edit {
            // Every seeded address carries the same mobile number, so rows are told apart by name.
            // State 1 shows the default mark and 0 does not, and each new address is appended to
            // the end of the user's list.
            AddressList.Bean(nextId(), name, "13900000002", province, city, area, detail, state).also { user(me)!!.addresses += it }
        }

    /** The screen the app asked for last, opened with its controller so it can be left and come back to. */
    private fun nextScreen(): ActivityController<Activity> {
        // nextStartedActivity removes the intent from Robolectric's queue, so a later next() sees
        // only screens started after this one.
        val intent = shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        // Unlike AppTest.open, this keeps the controller, so back() can later drive the same
        // instance through its lifecycle.
        return Robolectric.buildActivity(cls, intent).setup().also { settle() }
    }

    /** The user comes back to this screen after the one above it closed. */
    private fun ActivityController<Activity>.back(): Activity {
        // This replays a return from a covering screen. The assertions that follow back() expect
        // the list to show the server's state as it stands after this resume.
        pause().stop().restart().resume()
        settle()
        return get()
    }

    /** Mine tab → 收货地址, as a signed-in user reaches the manager. */
    private fun manager(): ActivityController<Activity> {
        val main = open(MainActivity::class.java)
        main.tap("我的")
        main.tap("收货地址")
        return nextScreen()
    }

    /**
     * Only attached rows are children of a RecyclerView, so this sees only the rows that have been
     * laid out.
     */
    private fun Activity.rows(): List<View> = (find("mRecyclerView") as RecyclerView).let { r -> (0 until r.childCount).map { r.getChildAt(it) } }

    /** Taps the row whose receiver line starts with [who]. */
    private fun Activity.tapRow(who: String) {
        // tv_message holds the name, two spaces, then the mobile, so a prefix match on the name
        // picks the row; first throws if no row matches.
        rows().first { it.text(R.id.tv_message).startsWith(who) }.performClick()
        settle()
    }

    /**
     * isShown is true only when the view and all its ancestors are visible and attached.
     */
    private fun View.marked() = findViewById<View>(R.id.iv_state).isShown

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Turns the area picker's wheels to these names, as a user scrolls them, and confirms. */
    private fun pickArea(vararg names: String) {
        // The most recently shown dialog is taken to be the area picker that tapping tv_address
        // opened.
        val dialog = ShadowDialog.getLatestDialog()
        val views = dialog.views()
        val wheels = views.filterIsInstance<NumberPicker>()
        // setValue does not notify the value-change listener, so the private setValueInternal is
        // called with notify set to true.
        val scroll = NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java)
            .apply { isAccessible = true }
        // The wheels are taken in view-tree order, which has to match the order of names. Each
        // name is looked up only when its own wheel is reached, after the listeners of the earlier
        // wheels have run; a name that is missing gives index -1.
        names.forEachIndexed { i, name -> scroll.invoke(wheels[i], wheels[i].displayedValues.indexOf(name), true) }
        views.filterIsInstance<TextView>().first { it.text == "确定" }.performClick()
        settle()
    }

    @Test
    fun mineAndProfileOpenTheListWithTheDefaultMark() {
        signIn(me)
        seed("张三", "广东省", "广州市", "天河区", "天河路1号", 1)
        seed("李四", "浙江省", "杭州市", "西湖区", "文三路2号", 0)
        val list = manager().get()
        assertTrue(list.shows("地址管理"))
        // Zhang was seeded first, yet Li fills the first row: the tests expect the most recently
        // added address at the top.
        val (li, zhang) = list.rows()
        // The city line joins province, city and area with no separator, and the street detail has
        // a line of its own.
        assertEquals(listOf("浙江省杭州市西湖区", "文三路2号", "李四  13900000002"),
            listOf(li.text(R.id.tv_address_city), li.text(R.id.tv_address_detail), li.text(R.id.tv_message)))
        assertFalse(li.marked())
        assertEquals("张三  13900000002", zhang.text(R.id.tv_message))
        assertTrue(zhang.marked())

        // The manager is reachable from the profile screen as well.
        open(UserInfoActivity::class.java).tap("tv_address")
        assertTrue(next()!!.shows("地址管理"))
    }

    @Test
    fun addADefaultAddressWithTheAreaPicker() {
        signIn(me)
        seed("张三", "广东省", "广州市", "天河区", "天河路1号", 1)
        val c = manager()
        c.get().tap("新增收货地址")
        val form = next() as AddAddressActivity
        assertTrue(form.shows("新增收货地址"))
        form.type("et_name", "王五")
        form.type("et_mobile", "13700000003")
        form.tap("tv_address")
        pickArea("浙江省", "宁波市", "鄞州区")
        // The form joins the picked names with '-', while the list row later shows them run
        // together.
        assertEquals("浙江省-宁波市-鄞州区", (form.find("tv_address") as TextView).text.toString())
        form.type("et_address", "中山路3号")
        // One tap makes the new address the default, so the switch starts off on a new form.
        form.tap("sc_default")
        form.tap("保存")
        assertTrue(form.isFinishing)

        // Back on the manager, the new address comes first and takes over the default mark.
        val (wang, zhang) = c.back().rows()
        assertEquals("浙江省宁波市鄞州区", wang.text(R.id.tv_address_city))
        assertEquals("王五  13700000003", wang.text(R.id.tv_message))
        assertTrue(wang.marked())
        assertFalse("one default at most", zhang.marked())
    }

    @Test
    fun editAnAddress() {
        signIn(me)
        val a = seed("张三", "广东省", "广州市", "天河区", "天河路1号", 1)
        val c = manager()
        c.get().tapRow("张三")
        val form = next() as AddAddressActivity
        assertTrue(form.shows("修改收货地址"))
        assertTrue(form.texts().containsAll(listOf("张三", "13900000002", "广东省-广州市-天河区", "天河路1号")))
        // The switch starts on because the seeded address has state 1; tapping it below turns it
        // off, which the server stores as state 0.
        assertTrue((form.find("sc_default") as SwitchCompat).isChecked)
        form.type("et_name", "张三丰")
        form.tap("tv_address")
        pickArea("四川省", "绵阳市", "游仙区")
        form.tap("sc_default")
        form.tap("保存")
        assertTrue(form.isFinishing)
        // copy keeps the id, mobile and detail, so the edit is expected to change the same record
        // in place and add none.
        assertEquals(listOf(a.copy(name = "张三丰", province = "四川省", city = "绵阳市", area = "游仙区", state = 0)), addresses())

        val row = c.back().rows().single()
        assertEquals("四川省绵阳市游仙区", row.text(R.id.tv_address_city))
        assertFalse(row.marked())
    }

    @Test
    fun anAddressGoneMeanwhileCannotBeSaved() {
        signIn(me)
        seed("张三", "广东省", "广州市", "天河区", "天河路1号", 0)
        manager().get().tapRow("张三")
        val form = next()!!
        // The address disappears after the form has loaded it, so saving has to fail with a toast
        // and leave the form open.
        StubServer.edit { user(me)!!.addresses.clear() }
        form.tap("保存")
        assertEquals("地址不存在", toast())
        assertFalse(form.isFinishing)
    }

    @Test
    fun longPressDeletesAfterConfirming() {
        signIn(me)
        seed("张三", "广东省", "广州市", "天河区", "天河路1号", 1)
        seed("李四", "浙江省", "杭州市", "西湖区", "文三路2号", 0)
        val list = manager().get()
        // Row 1 is Zhang, seeded first and shown second.
        list.rows()[1].performLongClick()
        assertTrue(list.shows("确定删除？"))
        list.tap("确定")
        assertEquals(listOf("李四"), addresses().map { it.name })
        assertEquals(listOf("李四  13900000002"), list.rows().map { it.text(R.id.tv_message) })
    }

    @Test
    fun pickTheDeliveryAddressForAnOrder() {
        signIn(me)
        seed("张三", "广东省", "广州市", "天河区", "天河路1号", 1)
        seed("李四", "浙江省", "杭州市", "西湖区", "文三路2号", 0)
        // Buy now from the product screen: type 1 with the chosen spec.
        val fill = open(OrderFillActivity::class.java, Intent(app, OrderFillActivity::class.java)
            .putExtra("type", 1)
            .putExtra("data", arrayListOf(OrderInfo(101, 0, 1, "亚克力WiFi台卡", "39.90", "", "标准款 10×15cm", "", "", ""))))
        assertTrue(fill.texts().containsAll(listOf("广东省广州市天河区", "天河路1号", "张三  13900000002")))
        // tv_default is the badge for the default address; it hides once a non-default address is
        // picked.
        assertTrue(fill.findViewById<View>(R.id.tv_default).isShown)

        fill.tap("cv_address")
        // The picker is opened from the intent that was started for a result, so the result can
        // later be matched back to that request.
        val asked = shadowOf(fill).nextStartedActivityForResult
        val picker = open(AddressActivity::class.java, asked.intent)
        assertTrue(picker.shows("选择地址"))
        picker.rows()[0].performLongClick()
        // performLongClick does not settle by itself, so a confirm dialog would otherwise have no
        // chance to appear before the check.
        settle()
        assertFalse("no delete while picking", picker.shows("确定删除？"))
        picker.tapRow("李四")
        assertTrue(picker.isFinishing)
        // This hands the picker's result code and data to the order screen, as Android does when a
        // screen started for a result finishes.
        shadowOf(fill).receiveResult(asked.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        settle()
        assertTrue(fill.texts().containsAll(listOf("浙江省杭州市西湖区", "文三路2号", "李四  13900000002")))
        assertFalse(fill.findViewById<View>(R.id.tv_default).isShown)
    }

    @Test
    fun theFormSaysWhatIsMissingAndSendsNothing() {
        signIn(me)
        manager().get().tap("新增收货地址")
        val form = next()!!
        form.tap("保存")
        assertEquals("请填写收货人姓名", toast())
        form.type("et_name", "王五")
        // A ten-digit number is refused, while the eleven-digit number typed below passes.
        form.type("et_mobile", "1370000000")
        form.tap("保存")
        assertEquals("请填写收货人手机号", toast())
        form.type("et_mobile", "13700000003")
        form.tap("保存")
        assertEquals("请选择省市区县、乡镇等", toast())
        form.tap("tv_address")
        pickArea("广东省", "深圳市", "南山区")
        form.tap("保存")
        assertEquals("请填写街道、楼牌号等", toast())
        assertFalse(form.isFinishing)
        assertTrue(addresses().isEmpty())
    }
}
