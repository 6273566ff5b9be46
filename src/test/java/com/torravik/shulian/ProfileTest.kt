/*
 * Covers the Mine tab and the screens it leads to. Tests are signed in as MOBILE, and after each
 * action they read that number's User object on the stub server through me. Mine-page views are
 * looked up by id name inside the MainFragment5 fragment, because other pages reuse some ids. Taps
 * there go through tapMine, which clicks and then settles. Tests seed the user's wallet, rewards,
 * wifis or messages with StubServer.edit before mine() opens the app. Image tests compare what the
 * app uploaded with the bytes the stub serves back.
 */
package com.torravik.shulian

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.webkit.WebView
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.bgabanner.BGABanner
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.torravik.shulian.stubserver.Images
import com.torravik.shulian.stubserver.Msg
import com.torravik.shulian.stubserver.Reward
import com.torravik.shulian.stubserver.StubServer
import com.torravik.shulian.stubserver.User
import com.torravik.shulian.stubserver.Wifi
import com.torravik.shulian.stubserver.Withdrawal
import com.torravik.shulian.stubserver.money
import com.torravik.shulian.stubserver.now
import com.torravik.shulian.ui.address.AddressActivity
import com.torravik.shulian.ui.applets.AppletsActivity
import com.torravik.shulian.ui.cart.CartActivity
import com.torravik.shulian.ui.extension.ApplyActivity
import com.torravik.shulian.ui.extension.RewardActivity
import com.torravik.shulian.ui.feedback.FeedBackActivity
import com.torravik.shulian.ui.loginRegister.ShowContentActivity
import com.torravik.shulian.ui.main.MainActivity
import com.torravik.shulian.ui.main.MainFragment5
import com.torravik.shulian.ui.message.MessageActivity
import com.torravik.shulian.ui.order.OrderActivity
import com.torravik.shulian.ui.set.SetActivity
import com.torravik.shulian.ui.userInfo.BindAlipayActivity
import com.torravik.shulian.ui.userInfo.UserInfoActivity
import com.torravik.shulian.ui.wifi.MyWifiActivity
import com.torravik.shulian.ui.wifi.WifiActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import java.net.URL
import java.text.SimpleDateFormat
import java.time.DayOfWeek
import java.time.LocalDate
import java.util.Date

/** Mine, the profile, promotion, rewards, Alipay and withdrawal, messages and feedback. */
@Config(qualifiers = "w360dp-h1600dp")
class ProfileTest : AppTest() {

    /**
     * Fetched again on every read, so each check sees the server's current user. The !! fails if
     * that user is missing.
     */
    private val me: User get() = StubServer.state.user(MOBILE)!!

    @Before
    fun user() = signIn(MOBILE)

    /** Opens the app on its Mine tab. */
    private fun mine(): MainActivity = open(MainActivity::class.java).also {
        it.tap("我的")
        // Clears the starts queued while opening and switching tabs, so started() only sees later
        // taps.
        shadowOf(app).clearNextStartedActivities()
    }

    /** A view of the Mine page (other pages share some of its ids). */
    private fun MainActivity.mine(id: String): View = supportFragmentManager.fragments.first { it is MainFragment5 }
        .requireView().findViewById(resources.getIdentifier(id, "id", packageName))

    private fun MainActivity.tapMine(id: String) {
        // Clicks the found view itself; it does not climb to a clickable parent.
        mine(id).performClick()
        settle()
    }

    private fun MainActivity.mineText(id: String) = (mine(id) as TextView).text.toString()

    private fun MainActivity.profile(): UserInfoActivity {
        tapMine("tv_user_info")
        // Tapping the user info entry opens UserInfoActivity.
        return next() as UserInfoActivity
    }

    /**
     * Class name of the next queued start. It is null when the queue is empty or the intent has no
     * component.
     */
    private fun started() = shadowOf(app).nextStartedActivity?.component?.className

    /**
     * Reads the bytes served at App.getPath(key), so uploads are compared with what the server
     * really holds.
     */
    private fun served(key: String) = URL(App.getPath(key)).readBytes()

    private fun bound(wallet: String) = StubServer.edit {
        // State 2 is a bound account, and money turns the decimal string into the wallet amount.
        me.alipayState = 2
        me.alipayName = "张三"
        me.alipayAccount = "zs@example.com"
        me.wallet = money(wallet)
    }

    @Test
    fun mineShowsTheHeaderTheWalletAndTheRewards() {
        StubServer.edit {
            // One friend invited by me, and one invited by that friend.
            val friend = addUser("13800000002", "123456", me)
            addUser("13800000003", "123456", friend)
            me.inviteCode = "AB2345"
        }
        val main = mine()
        assertEquals("13800000001", main.mineText("tv_id"))
        // The seeded invitations give a wallet of 7.00: 5.00 for the direct friend and 2.00 for
        // the friend's invitee, as the reward figures show.
        assertEquals("7.00", main.mineText("tv_balance"))
        assertEquals("3", main.mineText("tv_number"))
        assertEquals(listOf("累计奖励\n7.00", "朋友奖励\n5.00", "圈子奖励\n2.00", "累计提取\n0.00"),
            listOf("tv_reward_all", "tv_reward_friends", "tv_reward_circle", "tv_reward_withdrawal").map { main.mineText(it) })
        assertTrue(main.mine("cv_reward").isShown)
        // With an invite code the reward card shows and the banner hides. The next test checks the
        // reverse, without a code.
        assertFalse(main.mine("mBGABanner").isShown)
    }

    @Test
    fun minesBannerAndLinksOpenTheirScreens() {
        val main = mine()
        val banner = main.mine("mBGABanner") as BGABanner
        assertTrue(banner.isShown)
        assertFalse(main.mine("cv_reward").isShown)
        // Banner item 0 starts ApplyActivity and item 1 starts WifiActivity.
        for ((i, screen) in listOf(ApplyActivity::class.java, WifiActivity::class.java).withIndex()) {
            banner.currentItem = i
            banner.getItemView<View>(i).performClick()
            assertEquals(screen.name, started())
        }
        mapOf("tv_order" to OrderActivity::class.java, "tv_cart" to CartActivity::class.java, "tv_address" to AddressActivity::class.java,
            "tv_wifi_set" to WifiActivity::class.java, "tv_user_info" to UserInfoActivity::class.java, "tv_applets" to AppletsActivity::class.java,
            "tv_feedback" to FeedBackActivity::class.java, "tv_set" to SetActivity::class.java
        ).forEach { (id, screen) ->
            main.tapMine(id)
            // The id is the assert message, naming the link that failed.
            assertEquals(id, screen.name, started())
        }
        main.tapMine("tv_user_agreement")
        // The agreement link starts its screen with type 1, and the privacy link with type 2.
        assertEquals(1, shadowOf(app).nextStartedActivity.getIntExtra("type", 0))
        main.tapMine("tv_privacy_policy")
        assertEquals(2, (next() as ShowContentActivity).intent.getIntExtra("type", 0))
        main.tapMine("iv_service")
        assertTrue(main.shows("微信号:kefu_8360"))
    }

    @Test
    fun theAvatarChangesFromMineAndFromTheProfile() {
        val main = mine()
        val first = Images.solid("face1", 60, 60)
        main.tapMine("iv_header")
        // Picks a 60 × 60 solid image as the new avatar.
        main.pick(first)
        until { toast() == "修改成功" }
        assertTrue(me.avatar.startsWith("upload/"))
        // The upload is stored under upload/, and the served bytes equal the picked image.
        assertTrue(served(me.avatar).contentEquals(first))
        until { (main.mine("iv_header") as ImageView).drawable is BitmapDrawable }

        val profile = main.profile()
        val second = Images.solid("face2", 60, 60)
        // Clears toasts, so the wait below cannot pass on the first change's toast.
        ShadowToast.reset()
        profile.tap("rl_header")
        profile.pick(second)
        until { toast() == "修改成功" }
        assertTrue(served(me.avatar).contentEquals(second))
        // The app's cached user info catches up with the second avatar.
        until { App.userInfo?.info?.avatar == me.avatar }
    }

    @Test
    fun theProfileShowsTheUserAndLinksToItsLists() {
        // One wifi for the user, which the profile counts as 1.
        StubServer.edit { me.wifis += Wifi(nextId(), "g1", "Cafe", "咖啡店", "12345678", 1, "", "", "", "1", "2", "", now()) }
        val profile = mine().profile()
        // Without an invite code the profile offers promotion, hides the code row and shows Alipay
        // unbound.
        assertEquals(listOf("13800000001", "申请推广", "未绑定", "1"), listOf("tv_id", "tv_apply", "tv_zf", "tv_wifi_count").map { profile.text(it) })
        assertFalse(profile.findViewById<View>(R.id.tv_invite).isShown)
        profile.tap("rl_wifi")
        assertEquals(MyWifiActivity::class.java.name, started())
        profile.tap("收货地址")
        assertEquals(AddressActivity::class.java.name, started())
    }

    @Test
    fun eachAlipayStateLeadsWhereItShould() {
        StubServer.edit { me.alipayName = "张三"; me.alipayAccount = "zs@example.com" }
        // States 0 and 3 both read unbound and lead to the binding screen. State 1 only toasts
        // that the review is under way. State 2 shows the bound name and account.
        for ((state, label) in listOf(0 to "未绑定", 1 to "审核中", 2 to "已绑定", 3 to "未绑定")) {
            StubServer.edit { me.alipayState = state }
            // The app is reopened each round, so the profile reads the new state.
            val main = mine()
            val profile = main.profile()
            assertEquals(label, profile.text("tv_zf"))
            profile.tap("rl_zf")
            when (state) {
                1 -> assertEquals("认证信息审核中", toast())
                2 -> assertTrue(profile.shows("张三") && profile.shows("zs@example.com"))
                else -> assertEquals(BindAlipayActivity::class.java.name, started())
            }
            // Clears toasts, so the withdrawal's toast is not confused with the profile's one in
            // state 1.
            ShadowToast.reset()
            main.tapMine("tv_withdrawal")
            when (state) {
                1 -> assertEquals("认证信息审核中", toast())
                2 -> assertTrue(main.shows("可提现余额：") && main.shows("zs@example.com"))
                else -> assertTrue(main.shows("提现前请先绑定支付宝账号"))
            }
        }
    }

    @Test
    fun bindingAlipayUploadsBothSidesAndWaitsForTheReview() {
        val main = mine()
        main.tapMine("tv_withdrawal")
        main.tap("去绑定")
        val bind = next() as BindAlipayActivity
        // Submitting checks name, account, front photo and back photo in that order, with one
        // toast for the first one missing.
        bind.tap("提交")
        assertEquals("请输入您的姓名", toast())
        bind.type("et_name", "张三")
        bind.tap("提交")
        assertEquals("请输入您的支付宝账号", toast())
        bind.type("et_account", "zs@example.com")
        bind.tap("提交")
        assertEquals("请上传身份证正面", toast())
        val front = Images.solid("front", 80, 40)
        bind.tap("iv_add_pros")
        bind.pick(front)
        // Waits for each picked photo to show before submitting again.
        until { (bind.find("iv_pros") as ImageView).drawable != null }
        bind.tap("提交")
        assertEquals("请上传身份证反面", toast())
        val back = Images.solid("back", 80, 40)
        bind.tap("iv_add_cons")
        bind.pick(back)
        until { (bind.find("iv_cons") as ImageView).drawable != null }
        bind.tap("提交")
        assertTrue(bind.isFinishing)
        // Submitting finishes the form and stores state 1 with the entered name and account. Both
        // photos are kept as served files.
        assertEquals(listOf(1, "张三", "zs@example.com"), listOf(me.alipayState, me.alipayName, me.alipayAccount))
        assertTrue(served(me.alipayPros).contentEquals(front) && served(me.alipayCons).contentEquals(back))
        main.tapMine("tv_withdrawal")
        assertEquals("认证信息审核中", toast())
    }

    @Test
    fun aWithdrawalTakesTheAmountFromTheWallet() {
        bound("50")
        val main = mine()
        main.tapMine("tv_withdrawal")
        // The popup shows the 50.00 wallet, the bound account and the 10 minimum.
        assertTrue(listOf("50.00元", "张三", "zs@example.com", "[提现金额必须大于10元]").all { main.shows(it) })
        main.tap("tv_withdrawal")
        assertEquals("请输入提现金额", toast())
        main.tap("全部")
        // The all button fills in the whole wallet.
        assertEquals("50.00", main.text("et_count"))
        main.tap("tv_withdrawal")
        assertFalse(main.shows("可提现余额："))
        assertEquals("0.00", main.mineText("tv_balance"))
        assertEquals(money("0"), me.wallet)
        // Withdrawing closes the popup, empties the wallet and adds 50.00 to the withdrawn total
        // on Mine.
        assertEquals("累计提取\n50.00", main.mineText("tv_reward_withdrawal"))
    }

    @Test
    fun withdrawalsAboveTheWalletOrBelowTheMinimumAreRefused() {
        bound("50")
        val main = mine()
        // 50.01 is above the 50.00 wallet, and 9.99 is below the 10 minimum. Each refusal leaves
        // the wallet as it was.
        for ((amount, refusal) in listOf("50.01" to "余额不足", "9.99" to "提现金额不能低于10元")) {
            main.tapMine("tv_withdrawal")
            main.type("et_count", amount)
            main.tap("tv_withdrawal")
            assertEquals(refusal, toast())
        }
        assertEquals("50.00", main.mineText("tv_balance"))
        assertEquals(money("50"), me.wallet)
    }

    @Test
    fun thePromotionIntroductionShowsTheServerText() {
        StubServer.edit { me.inviteCode = "AB2345"; invitationText = "<p>推广规则</p>" }
        val main = mine()
        main.tapMine("tv_extension")
        // The promotion link shows the server's invitation HTML in a popup, closed by its button.
        assertEquals("<p>推广规则</p>", shadowOf(main.find("mWebView") as WebView).lastLoadDataWithBaseURL.data)
        main.tap("我知道了")
        assertFalse(main.shows("我知道了"))
    }

    @Test
    fun applyingMakesTheUserAPromoter() {
        StubServer.edit { invitationText = "<p>推广规则</p>" }
        val main = mine()
        val profile = main.profile()
        profile.tap("申请推广")
        // Applying finishes the profile and opens ApplyActivity with the same HTML.
        assertTrue(profile.isFinishing)
        val apply = next() as ApplyActivity
        assertEquals("<p>推广规则</p>", shadowOf(apply.find("mWebView") as WebView).lastLoadDataWithBaseURL.data)
        assertFalse(apply.find("tv_apply").isEnabled)
        apply.tap("cb_apply")
        // The apply button stays disabled until the box is ticked.
        assertTrue(apply.find("tv_apply").isEnabled)
        apply.tap("申请")
        // The server gives the user an invite code.
        assertTrue(me.inviteCode.isNotEmpty())
        assertTrue(apply.shows("申请成功，可在个人资料中查看邀请码"))
        apply.tap("去查看")
        assertTrue(apply.isFinishing)
        assertEquals(me.inviteCode, (next() as UserInfoActivity).text("tv_invite"))
        // Going to view opens a fresh profile that shows the code, and Mine now shows the reward
        // card.
        assertTrue(main.mine("cv_reward").isShown)
    }

    /**
     * Native graphics mode draws the code bitmap for real, so decode can read it back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theInvitePosterCarriesTheDownloadAddressAndSaves() {
        StubServer.edit { me.inviteCode = "AB2345" }
        val profile = mine().profile()
        assertEquals("AB2345", profile.text("tv_invite"))
        profile.tap("rl_invite")
        assertTrue(profile.shows("邀请码：AB2345"))
        val code = profile.find("iv_code") as ImageView
        until { code.drawable != null }
        val url = StubServer.state.baseInfo.android_download_url
        // The poster's code encodes the Android download address from the server's base info.
        assertEquals(url, decode((code.drawable as BitmapDrawable).bitmap))
        profile.tap("保存图片")
        assertTrue(profile.shows("邀请码：AB2345"))
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        val album = Album.install()
        profile.tap("保存图片")
        until { toast() != null }
        assertEquals("保存成功", toast())
        // Once permissions are granted, the saved file decodes to the same address.
        assertEquals(url, decode(album.dir.listFiles()!!.single().readBytes()))
    }

    @Test
    fun rewardsAreSummedForTheChosenDays() {
        // One day in seconds, the unit now() and the rewards use.
        val day = 86400L
        StubServer.edit {
            me.inviteCode = "AB2345"
            val friend = addUser("13800000002", "123456", me)
            friend.wifis += Wifi(nextId(), "g1", "Shop", "小店", "12345678", 2, "a", "b", "c", "1", "2", "", now())
            // A kind 2 reward of 2.00 yesterday and a kind 1 reward of 3.00 forty days ago, plus a
            // 4.00 withdrawal yesterday. The friend also has one wifi.
            me.rewards += listOf(Reward(2, money("2"), now() - day, ""), Reward(1, money("3"), now() - 40 * day, ""))
            me.withdrawals += Withdrawal(money("4"), now() - day, "")
        }
        val main = mine()
        main.tapMine("tv_reward_detail")
        val reward = next() as RewardActivity
        fun figures() = listOf("tv_all", "tv_friends", "tv_circle", "tv_withdrawal", "tv_merchant", "tv_merchant_friends", "tv_merchant_circle")
            .map { reward.text(it) }
        // The default range holds only today's 5.00 friend reward from the new invitation, and the
        // friend's wifi counts once.
        assertEquals(listOf("5.00", "5.00", "0.00", "0.00", "0", "1", "0"), figures())
        reward.tap("昨日")
        reward.tap("查询")
        // Yesterday holds the 2.00 kind 2 reward, counted as circle, and the 4.00 withdrawal. The
        // wifi made today drops out.
        assertEquals(listOf("2.00", "0.00", "2.00", "4.00", "0", "0", "0"), figures())

        val start = LocalDate.now().minusDays(40)
        reward.tap("tv_start_time")
        val picker = ShadowDialog.getLatestDialog()
        // DatePicker months start at 0, hence monthValue - 1.
        picker.views().filterIsInstance<DatePicker>().single().updateDate(start.year, start.monthValue - 1, start.dayOfMonth)
        picker.views().first { it is TextView && it.text == "确定" }.performClick()
        settle()
        assertEquals(start.toString(), reward.text("tv_start_time"))
        reward.tap("查询")
        // Only the start moved, so the range ends yesterday. 3.00 friends + 2.00 circle = 5.00;
        // today's 5.00 stays out.
        assertEquals(listOf("5.00", "3.00", "2.00", "4.00", "0", "0", "0"), figures())

        val today = LocalDate.now()
        val monday = today.with(DayOfWeek.MONDAY)
        val month = today.withDayOfMonth(1)
        mapOf("今日" to (today to today), "昨日" to (today.minusDays(1) to today.minusDays(1)), "本周" to (monday to today),
            "上周" to (monday.minusDays(7) to monday.minusDays(1)), "本月" to (month to today),
            "上月" to (month.minusMonths(1) to month.minusDays(1))
        ).forEach { (shortcut, range) ->
            reward.tap(shortcut)
            // Weeks start on Monday, and last month ends the day before this month's first.
            assertEquals(shortcut, "${range.first} ${range.second}", reward.text("tv_start_time") + " " + reward.text("tv_end_time"))
        }
    }

    @Test
    fun messagesAreMarkedReadAndListedPageByPage() {
        val t = 1_700_000_000L
        // Eleven messages at t + 1 through t + 11 seconds.
        StubServer.edit { (1..11).forEach { me.messages += Msg(2, "通知$it", "内容$it", t + it) } }
        val main = mine()
        assertEquals("12", main.mineText("tv_number"))
        main.tapMine("tv_message")
        // Opening the message list marks every message read on the server.
        assertTrue(me.messages.all { it.read })
        val screen = next() as MessageActivity
        repeat(3) { pass(500) }
        val list = screen.find("mRecyclerView") as RecyclerView
        assertEquals(10, list.adapter!!.itemCount)
        // The stored seconds are multiplied by 1000 and formatted in the default zone. The newest
        // message, t + 11, leads.
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date((t + 11) * 1000))
        assertTrue(listOf("通知11", "内容11", date).all { screen.shows(it) })
        val refresh = screen.find("mSmartRefreshLayout") as SmartRefreshLayout
        signedOut { refresh.autoLoadMore(); repeat(3) { pass(500) } }
        assertEquals("请先登录", toast())
        refresh.autoLoadMore()
        repeat(3) { pass(500) }
        // The load after the failed signed-out one brings the last 2, making 12.
        assertEquals(12, list.adapter!!.itemCount)
        // While refreshing, the newest message is gone from the list. It comes back once the first
        // page returns.
        assertFalse(whileWaiting({ refresh.autoRefresh() }) { screen.shows("通知11") })
        repeat(3) { pass(500) }
        assertTrue(screen.shows("通知11"))
        main.tap("首页")
        main.tap("我的")
        // Switching tabs reloads Mine, and with nothing unread the count is hidden.
        assertFalse(main.mine("tv_number").isShown)
    }

    @Test
    fun feedbackIsSentAndThanked() {
        val main = mine()
        main.tapMine("tv_feedback")
        val screen = next() as FeedBackActivity
        // An empty submit only toasts the request for content.
        screen.tap("提交")
        assertEquals("请输入反馈意见", toast())
        screen.type("et_content", "扫码很快")
        screen.tap("提交")
        assertEquals(listOf("扫码很快"), me.feedback)
        assertTrue(screen.shows("感谢您的反馈"))
        assertFalse(screen.findViewById<View>(R.id.cv_content).isShown)
        screen.tap("返回首页")
        // The thanks screen hides the form, and its home button finishes the screen.
        assertTrue(screen.isFinishing)
    }

    companion object {
        /**
         * Signs in every test and picks the user object that me reads.
         */
        const val MOBILE = "13800000001"
    }
}
