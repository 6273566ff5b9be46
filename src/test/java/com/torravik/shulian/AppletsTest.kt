/*
 * Drives the mini-program screens: the template chooser, each template's settings, its style
 * previews, and the entries under a template. Tests read and write the signed-in user's
 * stub-server record through server and entry, and check that record against what the screens
 * show. settings opens the chooser, selects a template's page if needed and follows tv_set into
 * that template's settings screen. Template 1 holds menu items, 2 the announcement and 3 the
 * notes. Every test starts signed in, so the user(me)!! lookups succeed.
 */
package com.torravik.shulian

import android.app.Activity
import android.widget.CheckBox
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2

import com.torravik.shulian.model.MenuList
import com.torravik.shulian.stubserver.Images
import com.torravik.shulian.stubserver.StubServer
import com.torravik.shulian.stubserver.User
import com.torravik.shulian.ui.applets.AppletsActivity
import com.torravik.shulian.ui.main.MainActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test


/** Jobs 44-54: the mini-program's template, style previews, menu, announcement and notes. */
class AppletsTest : AppTest() {

    /**
     * The phone number that signIn registers and that server and entry use to find the user
     * record.
     */
    private val me = "13800000001"

    @Before
    fun signedIn() = signIn(me)

    /**
     * Runs block on the user's record inside StubServer.edit and returns its result.
     */
    private fun <T> server(block: User.() -> T) = StubServer.edit { user(me)!!.block() }

    /**
     * Appends an entry with an empty picture field directly on the server, without going through
     * any screen.
     */
    private fun entry(type: Int, name: String, price: String, content: String) = StubServer.edit {
        val u = user(me)!!
        u.entries += MenuList.Bean(nextId(), u.id, type, name, price, "", content, 0)
    }

    /** The mini-program screen, its page of [type] chosen, then 编辑/设定: that template's settings. */
    private fun settings(type: Int): Activity {
        val applets = open(AppletsActivity::class.java)
        // Template 1 is already checked when the chooser opens, so only the other templates need a
        // tap.
        if (type != 1) applets.tap("cb_$type")
        applets.tap("tv_set")
        // The settings screen opened here is the one that tv_set started.
        return next()!!
    }

    private fun Activity.box(id: String) = find(id) as CheckBox

    @Test
    fun chooseTheTemplateFromMine() {
        val main = open(MainActivity::class.java)
        main.tap("我的")
        main.tap("tv_applets")
        val applets = next()!!
        assertTrue(applets.box("cb_1").isChecked)
        // Checking a box makes it the only checked one and moves the pager to that template's
        // page; the template is stored only when tv_save is tapped.
        applets.tap("cb_3")
        assertEquals("家庭记事类", applets.text("tv_type_name"))
        assertFalse(applets.box("cb_1").isChecked)
        // For template 3 the link reads 编辑, while template 2's reads 设定.
        assertEquals("编辑", applets.text("tv_set"))
        applets.tap("tv_save")
        assertEquals("保存成功", toast())
        assertEquals(3, server { personalized })
        applets.tap("tv_set")
        assertTrue(next()!!.shows("家庭记事类设定"))
    }

    @Test
    fun lockedTemplatesAndSavingNothingChecked() {
        // The test expects editor[1] = 0 to lock template 2's box.
        server { editor[1] = 0 }
        val applets = open(AppletsActivity::class.java)
        assertFalse(applets.box("cb_2").isEnabled)
        // Swiping the pager changes the name shown but does not check any box.
        applets.views().filterIsInstance<ViewPager2>().single().currentItem = 1
        settle()
        assertEquals("活动公告类", applets.text("tv_type_name"))
        assertEquals("设定", applets.text("tv_set"))
        applets.tap("cb_1") // unchecks the only checked box
        applets.tap("tv_save")
        assertEquals("请选择模板", toast())
        // The refused save leaves the stored template at 1.
        assertEquals(1, server { personalized })
    }

    @Test
    fun stylesPreviewEachTemplate() {
        val menu = settings(1)
        menu.tap("样式")
        assertTrue(menu.shows("样式1"))
        assertTrue(menu.shows("勾选状态：图片、名称、价格、描述"))
        // views lists dialogs after the screen, so the last ViewPager2 is the one in the style
        // popup.
        val pager = menu.views().filterIsInstance<ViewPager2>().last()
        assertEquals(4, pager.adapter!!.itemCount)
        pager.currentItem = 3
        settle()
        assertTrue(menu.shows("样式4"))
        menu.tap("iv_close")
        assertFalse(menu.shows("样式4"))

        val notes = settings(3)
        notes.tap("样式")
        assertTrue(notes.shows("样式1"))
        // The notes template has a single style and no caption about the check state.
        assertFalse(notes.shows("勾选状态"))
        assertEquals(1, notes.views().filterIsInstance<ViewPager2>().last().adapter!!.itemCount)
    }

    @Test
    fun renameTheMiniProgram() {
        val menu = settings(1)
        assertEquals("我的菜单", menu.text("et_title"))
        // An empty title is refused with a toast, and the new title is stored on template 1.
        menu.type("et_title", "")
        menu.tap("修改名称")
        assertEquals("请输入标题", toast())
        menu.type("et_title", "小馆菜单")
        menu.tap("修改名称")
        assertEquals("修改成功", toast())
        assertEquals("小馆菜单", server { templates.getValue(1).title })
    }

    @Test
    fun menuFieldsAreSavedRestoredAndLockedOnceTheMenuHasItems() {
        val menu = settings(1)
        // Each tap saves immediately with a toast. After cb_pic the stored value is 2, and after
        // cb_description it is 4.
        menu.tap("cb_pic")
        assertEquals("修改成功", toast())
        assertEquals(2, server { templates.getValue(1).constitute })
        menu.tap("cb_description")
        assertEquals(4, server { templates.getValue(1).constitute })
        menu.tap("cb_name")
        // Tapping cb_name leaves it checked.
        assertTrue(menu.box("cb_name").isChecked)

        // Once the menu has an item, reopened settings restore the picture and description boxes
        // checked but disabled, and the stored value stays 4.
        entry(1, "宫保鸡丁", "28.00", "微辣")
        val again = settings(1)
        assertTrue(again.box("cb_pic").isChecked && again.box("cb_description").isChecked)
        assertFalse(again.box("cb_pic").isEnabled || again.box("cb_description").isEnabled)
        assertEquals(4, server { templates.getValue(1).constitute })
    }

    @Test
    fun addAMenuItemWithItsPicture() {
        // With this value the add form asks for a picture and a description as well as a name and
        // a price.
        server { templates.getValue(1).constitute = 4 }
        val menu = settings(1)
        menu.tap("添加菜品")
        menu.tap("确定")
        assertEquals("请上传图片", toast())
        val image = menu.find("iv_add_image") as ImageView
        // The blank drawable is recorded so the wait below ends only once the picked picture has
        // been set.
        val blank = image.drawable
        menu.tap("iv_add_image")
        menu.pick(Images.solid("dish", 60, 60))
        // Loading the picture runs off the main thread, so until keeps settling until the image
        // changes.
        until { image.drawable != null && image.drawable !== blank }
        menu.tap("确定")
        assertEquals("名称不能为空", toast())
        menu.type("et_name", "宫保鸡丁")
        menu.tap("确定")
        assertEquals("价格不能为空", toast())
        menu.type("et_price", "28")
        menu.tap("确定")
        assertEquals("描述不能为空", toast())
        menu.type("et_description", "微辣")
        menu.tap("确定")

        // A price typed as "28" is shown with two decimals.
        assertTrue(menu.shows("名称：宫保鸡丁") && menu.shows("价格：¥28.00") && menu.shows("描述：微辣"))
        val img = server { entries.single().img }
        // The server stores the uploaded picture's path under upload/ and keeps the file.
        assertTrue(img.startsWith("upload/") && StubServer.edit { img in files })
        assertFalse(menu.box("cb_pic").isEnabled)
    }

    @Test
    fun theMenuFormAsksOnlyForTheFieldsShown() {
        val menu = settings(1)
        menu.tap("添加菜品")
        // With the template's stored value as reset, the add form has no picture or description
        // fields, and the row later shows no description line.
        assertFalse(menu.views().any { it.id == R.id.iv_add_image || it.id == R.id.et_description })
        menu.type("et_name", "米饭")
        menu.type("et_price", "2")
        menu.tap("确定")
        assertTrue(menu.shows("名称：米饭") && menu.shows("价格：¥2.00"))
        assertFalse(menu.shows("描述："))
    }

    @Test
    fun editAMenuItem() {
        entry(1, "宫保鸡丁", "28.00", "微辣")
        val menu = settings(1)
        menu.tap("编辑")
        assertEquals("宫保鸡丁", menu.text("et_name"))
        menu.type("et_price", "30")
        menu.tap("确定")
        assertTrue(menu.shows("价格：¥30.00"))
        // The edited price "30" is stored as "30.00" on the same single entry.
        assertEquals("宫保鸡丁 30.00", server { entries.single().let { "${it.name} ${it.price}" } })
    }

    @Test
    fun deleteAMenuItem() {
        entry(1, "宫保鸡丁", "28.00", "微辣")
        val menu = settings(1)
        menu.tap("删除")
        assertFalse(menu.shows("宫保鸡丁"))
        assertTrue(server { entries.isEmpty() })
        // Deleting the last item unlocks the picture box again.
        assertTrue(menu.box("cb_pic").isEnabled)
    }

    @Test
    fun publishThenEditTheAnnouncement() {
        val page = settings(2)
        page.tap("保存")
        assertEquals("请输入内容", toast())
        page.type("et_content", "周末八折")
        page.tap("保存")
        assertEquals("保存成功", toast())
        page.type("et_content", "周末七折")
        page.tap("保存")
        // The second save replaces the announcement; it does not add a second entry, and reopened
        // settings show the stored text.
        assertEquals(listOf("周末七折"), server { entries.map { it.content } })
        assertEquals("周末七折", settings(2).text("et_content"))
    }

    @Test
    fun addANote() {
        val notes = settings(3)
        notes.tap("添加记事")
        notes.tap("确定")
        assertEquals("标题不能为空", toast())
        notes.type("et_title", "买菜")
        notes.tap("确定")
        assertEquals("内容不能为空", toast())
        notes.type("et_content", "西红柿")
        notes.tap("确定")
        assertTrue(notes.shows("标题：买菜") && notes.shows("内容：西红柿"))
        // A note is stored as an entry with personalized 3, and its title and content are checked
        // in that order.
        assertEquals("西红柿", server { entries.single { it.personalized == 3 }.content })
    }

    @Test
    fun editANote() {
        entry(3, "买菜", "0", "西红柿")
        val notes = settings(3)
        notes.tap("编辑")
        assertEquals("买菜", notes.text("et_title"))
        notes.type("et_content", "土豆")
        notes.tap("确定")
        assertTrue(notes.shows("内容：土豆"))
        assertEquals("土豆", server { entries.single().content })
    }

    @Test
    fun deleteANote() {
        entry(3, "买菜", "0", "西红柿")
        entry(3, "交电费", "0", "两百")
        val notes = settings(3)
        // find returns the last matching view, so this deletes 交电费 and keeps 买菜.
        notes.tap("删除") // the last row
        assertFalse(notes.shows("交电费"))
        assertEquals(listOf("买菜"), server { entries.map { it.name } })
    }
}
