/*
 * Drives MainActivity under Robolectric against the stub server. Each test signs in, opens the
 * main screen, then taps tabs, chips, banners and rows and checks page texts, started intents and
 * toasts. The private helpers read the pager's current fragment through page(), so lookups by text
 * or id see only the visible page and not the neighbours the ViewPager keeps alive. Tests that
 * change server data call StubServer.edit before main(), so the first load already sees the
 * change. started() pops queued activity starts, and main() empties that queue so only starts
 * caused by a test's own taps are seen.
 */
package com.torravik.shulian

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.bingoogolapple.bgabanner.BGABanner
import cn.jzvd.JzvdStd
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.torravik.shulian.model.Banner
import com.torravik.shulian.model.WelfareDetail
import com.torravik.shulian.stubserver.StubServer
import com.torravik.shulian.ui.extension.ApplyActivity
import com.torravik.shulian.ui.image.ImageActivity
import com.torravik.shulian.ui.introduce.IntroduceActivity
import com.torravik.shulian.ui.main.MainActivity
import com.torravik.shulian.ui.main.ViewPagerAdapter
import com.torravik.shulian.ui.orderFill.OrderFillActivity
import com.torravik.shulian.ui.product.ProductActivity
import com.torravik.shulian.ui.set.SetActivity
import com.torravik.shulian.ui.wifi.WifiActivity
import com.torravik.shulian.ui.zxing.ZxingActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config


/** The main screen's tabs and the home, scenes and welfare pages (a tall screen shows whole lists). */
@Config(qualifiers = "w360dp-h1600dp")
class MainScreenTest : AppTest() {

    /**
     * Signs in before opening. It then clears the starts queued while the activity came up, so a
     * later started() returns only what a tap launched. A test that reopens MainActivity with
     * open() skips both steps.
     */
    private fun main(): MainActivity {
        signIn()
        return open(MainActivity::class.java).also { shadowOf(app).clearNextStartedActivities() }
    }

    /** Lets a load and the refresh layout's animations end, as a user waits for them (in small steps, as frames come). */
    private fun animate() = repeat(5) { pass(500) }

    /** Taps a tab or a chip, then waits for its list. */
    private fun MainActivity.choose(name: String) {
        // Prefers a match on the visible page, so a chip is tapped through tapOnPage even when its
        // text also appears outside the page. Otherwise it falls back to tap(), which the bottom
        // tabs need.
        if (page().tree().any { it is TextView && it.text == name }) tapOnPage(name) else tap(name)
        animate()
    }

    /**
     * Index in the pager. The tests expect the scenes tab at 3 and the welfare tab at 5.
     */
    private fun MainActivity.tab() = findViewById<ViewPager>(R.id.viewPager).currentItem

    /** The page the user sees (the pager keeps the others beside it). */
    private fun MainActivity.page(): View {
        val pager = findViewById<ViewPager>(R.id.viewPager)
        // requireView throws IllegalStateException when the fragment's view has not been created
        // yet, so this helper only works once the current page has been built.
        return (pager.adapter as ViewPagerAdapter).getItem(pager.currentItem).requireView()
    }

    private fun MainActivity.pageTexts() = page().tree().filterIsInstance<TextView>().map { it.text.toString() }

    /**
     * Only the page's list with id mRecyclerView. The scenes page also holds the chip
     * RecyclerView, which comes first in its tree and is what onPage(RecyclerView) returns.
     */
    private fun MainActivity.list() = page().findViewById<RecyclerView>(R.id.mRecyclerView)

    /** The titles of the list's rows (a video row's player shows the title again). */
    private fun MainActivity.titles() =
        list().tree().filter { it.parent == list() }.map { it.findViewById<TextView>(R.id.title).text.toString() }

    /** Taps the view with this id name or text on the current page, or the row that holds it. */
    private fun MainActivity.tapOnPage(what: String) {
        // getIdentifier gives 0 for a name that is not an id. The id != 0 guard then lets a plain
        // title match by its text only.
        val id = resources.getIdentifier(what, "id", packageName)
        // first() throws NoSuchElementException when nothing on the visible page matches.
        var view = page().tree().first { (id != 0 && it.id == id) || (it is TextView && it.text.toString() == what) }
        // Climbs from the matched view to the nearest ancestor with a click listener. Tapping a
        // title or label therefore clicks the row or button that holds it.
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
        settle()
    }

    private fun MainActivity.tapBanner(i: Int) {
        // Moves the banner to page i before clicking that page's item view.
        // homeShowsNoticesAndBannerTapsFollowTheirType relies on index i being the i-th home
        // banner it added.
        val banner = page().tree().filterIsInstance<BGABanner>().first()
        banner.currentItem = i
        banner.getItemView<View>(i).performClick()
        settle()
    }

    /**
     * The first view of that class in the visible page's tree; throws if there is none.
     */
    private fun <T : View> MainActivity.onPage(cls: Class<T>) = page().tree().filterIsInstance(cls).first()

    /**
     * Robolectric removes the intent it returns. Each call therefore yields the next start, or
     * null once the queue is empty.
     */
    private fun started(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * Reads the data of the last loadDataWithBaseURL call that the WebView shadow recorded.
     */
    private fun WebView.html() = shadowOf(this).lastLoadDataWithBaseURL.data

    @Test
    fun tabsSwitchPagesAndTheScannerReturnsToTheLastTab() {
        val main = main()
        // choose() waits for the scenes list, so the category chip texts are already on the page
        // when they are checked.
        main.choose("场景")
        assertEquals(3, main.tab())
        assertTrue(main.pageTexts().contains("茶楼"))
        main.choose("福利")
        assertEquals(5, main.tab())
        assertTrue(main.find("福利").isSelected)
        main.tap("扫码")
        assertTrue(next() is ZxingActivity)
        // After the scanner opens and time passes, the pager must still sit on index 5, the
        // welfare tab chosen before.
        pass(200)
        assertEquals(5, main.tab())
    }

    @Test
    fun backOnceShowsTheHintAndStays() {
        // State 0 turns the announcement off, so its popup does not sit over the screen during the
        // key presses.
        StubServer.edit { announce = announce.copy(state = 0) }
        val main = main()
        // (a second press within 1 s ends the process, so it cannot run here)
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertEquals("再按一次退出", toast())
        assertFalse(main.isFinishing)
    }

    @Test
    fun announcementShowsWhileItsStateIsOne() {
        // Only the title changes. The stub's default announcement state already shows it, and the
        // first half of this test relies on that.
        StubServer.edit { announce = announce.copy(title = "春节发货通知") }
        var main = main()
        pass(500)
        assertTrue(main.shows("春节发货通知"))
        main.tap("iv_close")
        assertFalse(main.shows("春节发货通知"))

        StubServer.edit { announce = announce.copy(state = 0) }
        // Uses open() rather than main(): the user is still signed in, and queued starts are not
        // checked in this half.
        main = open(MainActivity::class.java)
        pass(500)
        assertFalse(main.shows("春节发货通知"))
    }

    @Test
    fun updatePopupShowsOnlyWhenTheServerVersionDiffers() {
        var main = main()
        // With the stub's version left alone, the app finds nothing newer and shows no popup.
        pass(1000)
        assertFalse(main.shows("发现新版本"))

        // Raising version_code to 2 makes the popup appear. The popup shows version_str prefixed
        // with v.
        StubServer.edit { version = version.copy(version_code = 2, version_str = "1.1.0") }
        main = open(MainActivity::class.java)
        pass(1000)
        assertTrue(main.shows("v1.1.0"))
        assertTrue(main.shows("发现新版本（普通更新）"))
        main.tap("更新")
        // The update button starts a view of download_url. As the next check shows, the popup
        // stays open afterwards.
        assertEquals(StubServer.state.version.download_url, started()!!.dataString)
        assertTrue(main.shows("v1.1.0"))
        main.tap("以后再说")
        assertFalse(main.shows("v1.1.0"))
    }

    @Test
    fun homeShowsNoticesAndBannerTapsFollowTheirType() {
        StubServer.edit {
            // Drops the stock home banners (module 1) and adds six in a known order: type 1 with a
            // web address, type 1 with "#", then types 2, 3, 6 and 7 with no link. Their order is
            // the index tapBanner uses below.
            banners.removeAll { it.module == 1 }
            listOf(1 to "https://example.com/a", 1 to "#", 2 to "", 3 to "", 6 to "", 7 to "").forEachIndexed { i, (type, url) ->
                banners += Banner.Bean(100 + i, "b$i", "files/banner/1.png", type, url, 1, 0)
            }
        }
        val main = main()
        val ticker = main.find("tv_notice") as TextView
        // Every notice's content must appear within the one ticker view.
        StubServer.state.notices.forEach { assertTrue(ticker.text.contains(it.content)) }

        main.tapBanner(0)
        val link = started()!!
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://example.com/a", link.dataString)
        main.tapBanner(1)
        // A type 1 banner whose link is "#" starts nothing.
        assertNull(started())
        main.tapBanner(2)
        // Type 2 moves the pager to index 3 and type 3 to index 2. The home tab is tapped after
        // each so the banner can be reached again.
        assertEquals(3, main.tab())
        main.tap("首页")
        main.tapBanner(3)
        assertEquals(2, main.tab())
        main.tap("首页")
        main.tapBanner(4)
        // Types 6 and 7 start WifiActivity and ApplyActivity by component.
        assertEquals(WifiActivity::class.java.name, started()!!.component!!.className)
        main.tapBanner(5)
        assertEquals(ApplyActivity::class.java.name, started()!!.component!!.className)
    }

    @Test
    fun instructionsOpenTheIntroduction() {
        StubServer.edit { introduceText = "<p>扫码即连的说明</p>" }
        main().tapOnPage("iv_instructions")
        val introduce = next() as IntroduceActivity
        // The introduction's WebView must receive the server's HTML unchanged.
        assertEquals("<p>扫码即连的说明</p>", introduce.findViewById<WebView>(R.id.mWebView).html())
    }

    @Test
    fun serviceShowsTheWeChatIdCopiesItAndSavesThePoster() {
        val main = main()
        // The popup is opened only after App.baseInfo has been loaded.
        assertTrue(App.baseInfo != null)
        main.tapOnPage("iv_service")
        assertTrue(main.shows("微信号:kefu_8360"))
        // Waits until the code image has a drawable, so the save below works on a loaded picture.
        until { (main.find("iv_code") as ImageView).drawable != null }
        // without the storage permission the tap only asks for it
        main.tap("iv_save")
        // Without the permission, the popup stays up after the save tap.
        assertTrue(main.shows("微信号:kefu_8360"))
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val album = Album.install()
        main.tap("iv_save")
        until { toast() != null }
        assertEquals("保存成功", toast())
        // After a successful save, the installed album directory must hold exactly one file, and
        // that file must be non-empty.
        assertTrue(album.dir.listFiles()!!.single().length() > 0)

        main.tapOnPage("iv_service")
        main.tap("iv_copy")
        assertEquals("微信号复制成功", toast())
        val clip = main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("kefu_8360", clip.primaryClip!!.getItemAt(0).text.toString())
        // Copying also closes the popup: the id text is gone once the copy toast appears.
        assertFalse(main.shows("微信号:kefu_8360"))
    }

    @Test
    fun scenesListShowsTheChosenCategoryOnly() {
        val main = main()
        main.choose("场景")
        // The first RecyclerView on the scenes page is the chip row, and every chip text carries
        // id name.
        val chips = main.onPage(RecyclerView::class.java).tree().filter { it.id == R.id.name }.map { (it as TextView).text.toString() }
        assertEquals(listOf("全部", "家庭", "茶楼", "酒店", "餐厅"), chips)
        // All five articles show under the first chip.
        assertEquals(5, main.titles().size)
        main.choose("餐厅")
        // A category keeps only its own rows, in server order.
        assertEquals(listOf("餐厅收银台", "餐桌扫码连网"), main.titles())
        main.choose("全部")
        assertEquals(5, main.titles().size)
    }

    @Test
    fun sceneRowsOpenTheirPicturesGoodsAndVideo() {
        val main = main()
        main.choose("场景")
        main.choose("茶楼")
        main.tapOnPage("查看大图")
        val images = next() as ImageActivity
        assertTrue(images.shows("茶楼前台的WiFi台卡"))
        // The gallery opened from the teahouse row shows that row's three pictures in its banner.
        assertEquals(3, images.findViewById<BGABanner>(R.id.mBGABanner).itemCount)
        main.tapOnPage("查看商品")
        assertTrue(next()!!.shows("亚克力WiFi台卡"))

        main.choose("餐厅")
        val video = main.onPage(JzvdStd::class.java)
        // The restaurant row carries a video. Its player URL is BASE_URL followed directly by the
        // file path.
        assertEquals(StubServer.BASE_URL + "files/video/scene-2.mp4", video.jzDataSource.currentUrl.toString())
    }

    @Test
    fun failedSceneListShowsTheMessageAndEndsTheRefresh() {
        val main = main()
        main.choose("场景")
        // The category is removed after the chips have loaded. Its chip still shows, but the list
        // request now fails with the server's message.
        StubServer.edit { articleCategories.removeAll { it.id == 2 } }
        main.choose("茶楼")
        assertEquals("分类不存在", toast())
        // A failed load must still return the refresh layout to None; otherwise it would stay in a
        // refreshing state.
        assertEquals(RefreshState.None, main.onPage(SmartRefreshLayout::class.java).state)
    }

    @Test
    fun welfareRowOpensItsDetailAndBuysIt() {
        val main = main()
        main.choose("福利")
        // Both prices show with two decimals and their labels, next to the item title.
        assertTrue(main.pageTexts().containsAll(listOf("热销 视频会员月卡", "原价 ¥ 30.00", "福利价 ¥ 19.90")))
        main.tapOnPage("热销 视频会员月卡")
        val product = next() as ProductActivity
        assertTrue(product.shows("会员专享 自动发放卡密"))
        product.tap("iv_buy")
        val fill = next() as OrderFillActivity
        assertTrue(fill.shows("视频会员月卡"))
        // The buy button leads to the order form, whose total equals the welfare price.
        assertTrue(fill.shows("合计¥19.90"))
    }

    @Test
    fun welfarePagesLoadMoreAndARefreshStartsOver() {
        StubServer.edit {
            (4..12).forEach { welfare += WelfareDetail.Info(it, "福利$it", "", "files/welfare/1.png", "", "9.00", "5.00", 1, 0, 0) }
        }
        val main = main()
        main.choose("福利")
        val refresh = main.onPage(SmartRefreshLayout::class.java)
        assertEquals(10, main.list().adapter!!.itemCount)
        refresh.autoLoadMore()
        animate()
        assertEquals(12, main.list().adapter!!.itemCount)
        refresh.autoLoadMore()
        animate()
        assertEquals(12, main.list().adapter!!.itemCount)
        // A third load adds nothing, and the footer shows its no-more-data text.
        assertTrue(main.pageTexts().contains("No More Data"))
        // The row count read while the refresh is under way is 0, so the list is emptied before
        // its first page returns. Afterwards it holds 10 rows, not 12.
        assertEquals(0, whileWaiting({ refresh.autoRefresh() }) { main.list().childCount })
        animate()
        assertEquals(10, main.list().adapter!!.itemCount)
    }

    @Test
    fun setShowsTheVersionAndItsUpdatePopup() {
        val main = main()
        main.choose("我的")
        main.tapOnPage("设置")
        var set = next() as SetActivity
        assertTrue(set.shows("版本号\nV 1.0"))
        // With the same version, checking still opens a popup that says the app is current, and
        // its confirm button closes it.
        set.tap("检查更新")
        assertTrue(set.shows("v1.0.0"))
        assertTrue(set.shows("您所使用的已是最新版本"))
        set.tap("确定")
        assertFalse(set.shows("v1.0.0"))

        // is_force_update 1 turns the popup into the important kind, with an update-now button and
        // no later button.
        StubServer.edit { version = version.copy(version_code = 2, is_force_update = 1) }
        set = open(SetActivity::class.java)
        set.tap("检查更新")
        assertTrue(set.shows("发现新版本（重要更新）"))
        assertTrue(set.shows("立即更新"))
        assertFalse(set.shows("以后再说"))
    }
}
