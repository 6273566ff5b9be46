/*
 * Exercises the WiFi code screens (create, list, delete, bind, scan, connect) against StubServer,
 * with Robolectric shadows in place of WiFi, connectivity, location and permissions. Before each
 * test, device() signs in, grants the permissions, and calls located() and joined(null). Each test
 * then changes one device condition through a shadow and checks the resulting toast, dialog or
 * started activity. Codes are made either through the UI or straight through the server's
 * createWifi (addWifi). Results are read from the wifis list of the first stub user.
 */
package com.torravik.shulian

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

import com.lxj.xpopup.core.ImageViewerPopupView
import com.torravik.shulian.stubserver.Images
import com.torravik.shulian.stubserver.QR_BASE
import com.torravik.shulian.stubserver.StubServer
import com.torravik.shulian.ui.wifi.ConnectWifiActivity
import com.torravik.shulian.ui.wifi.MyWifiActivity
import com.torravik.shulian.ui.wifi.WifiActivity
import com.torravik.shulian.ui.zxing.ZxingActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowScanResult

import java.io.File
import java.net.URL

class WifiTest : AppTest() {

    /**
     * Custom getters fetch the system service on each access, not once per test.
     */
    private val wifiManager get() = app.getSystemService(WifiManager::class.java)
    private val connectivity get() = app.getSystemService(ConnectivityManager::class.java)
    /**
     * Assumes the signed-in user is the first entry in the stub's users map.
     */
    private val user get() = StubServer.state.users.values.first()

    @Before
    fun device() {
        signIn()
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        located()
        joined(null)
    }

    /** A WiFi code made by the server's own createWifi for the signed-in user; returns its guid. */
    private fun addWifi(ssid: String, alias: String, category: Int = 1): String {
        // Creates the code with fixed coordinates and boards; category defaults to 1, while the
        // tests pass 2 for a merchant code.
        post("createWifi", "name" to ssid, "alias_name" to alias, "password" to "12345678", "lng" to "1", "lat" to "2",
            "category" to category, "signboard" to "a", "numberboard" to "b", "sceneboard" to "c")
        // Relies on createWifi appending the new code at the end of the user's list.
        return user.wifis.last().guid
    }

    /** The list row showing [text], once its list has come. */
    private fun Activity.row(text: String): View {
        // Waits first, since the list rows arrive after the screen opens.
        until { shows(text) }
        var v = find(text)
        // Climbs to the direct child of the RecyclerView, the row item, so clicks reach the row's
        // own listeners. If the text is not inside a RecyclerView, the cast fails once the climb
        // passes the root.
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    @Test
    fun createAPersonalCodeForTheConnectedWifi() {
        val screen = open(WifiActivity::class.java)
        screen.tap("获取")
        // With no joined network, 获取 refuses with this toast.
        assertEquals("请先手动连接WiFi后再获取账号", toast())
        // on mobile data, with WiFi on but joined to none, there is no WiFi account to take
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
        screen.tap("获取")
        // The SSID field stays empty on mobile data.
        assertEquals("", screen.text("et_wifi_ssid"))
        joined("Cafe")
        screen.tap("获取")
        assertEquals("Cafe", screen.text("et_wifi_ssid"))
        screen.type("et_wifi_name", "咖啡店")
        screen.type("et_wifi_password", "12345678")
        screen.type("et_wifi_password_again", "1234567")
        screen.tap("生成WiFi码")
        assertEquals("两次WiFi密码不一致", toast())
        screen.type("et_wifi_password_again", "12345678")
        screen.tap("生成WiFi码")
        val wifi = user.wifis.single()
        // The coordinates are not typed on the form; they come from the location set in device().
        assertEquals(listOf("Cafe", "咖啡店", "12345678", "113.93", "22.54", 1),
            listOf(wifi.name, wifi.aliasName, wifi.password, wifi.lng, wifi.lat, wifi.category))
        assertTrue(screen.shows("咖啡店") && screen.shows("Cafe"))
        // After a successful creation the password field is cleared.
        assertEquals("", screen.text("et_wifi_password"))
    }

    @Test
    fun theFormAndDeviceChecksStopTheCode() {
        val screen = open(WifiActivity::class.java)
        // The form checks run in order: SSID, then password, then pictures for a merchant (商户)
        // code; 个人 switches back so the device checks can be reached.
        screen.tap("生成WiFi码")
        assertEquals("请获取WiFi账号", toast())
        screen.type("et_wifi_ssid", "Cafe")
        screen.tap("生成WiFi码")
        assertEquals("请输入WiFi密码", toast())
        screen.type("et_wifi_password", "12345678")
        screen.type("et_wifi_password_again", "12345678")
        screen.tap("商户")
        screen.tap("生成WiFi码")
        assertEquals("请上传相关的图片", toast())
        screen.tap("个人")

        // With WiFi off, 生成WiFi码 asks to open settings, and 确定 starts the WiFi settings action.
        wifiManager.setWifiEnabled(false)
        screen.tap("生成WiFi码")
        assertTrue(screen.shows("WiFi不可用，是否打开设置？"))
        screen.tap("确定")
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).nextStartedActivity.action)

        // With GPS off, 获取 asks to open location settings.
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        screen.tap("获取")
        assertTrue(screen.shows("GPS位置服务不可用，是否打开设置？"))
        screen.tap("取消")

        // The denial is delivered by hand with request code 1 and PERMISSION_DENIED (-1) for both
        // permissions; settle() then lets the dialog appear.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        screen.tap("获取")
        next()!!.onRequestPermissionsResult(1, arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION), intArrayOf(-1, -1))
        settle()
        assertTrue(screen.shows("位置信息权限不可用，是否去设置？"))
        // None of the refused attempts created a code.
        assertTrue(user.wifis.isEmpty())
    }

    @Test
    fun aBusinessCodeUploadsItsThreePictures() {
        // No 获取 tap and no name are given; the asserts show that the joined SSID is used and the
        // alias falls back to it.
        joined("Shop")
        val screen = open(WifiActivity::class.java)
        screen.type("et_wifi_password", "88888888")
        screen.type("et_wifi_password_again", "88888888")
        screen.tap("商户")
        val picture = Images.solid("door", 80, 40)
        for (slot in 1..3) {
            screen.tap("rl_add_image_$slot")
            screen.pick(picture)
            // Waits for each picture to load before filling the next slot.
            until { (screen.find("iv_image_$slot") as ImageView).drawable != null }
        }
        screen.tap("生成WiFi码")
        val wifi = user.wifis.single()
        assertEquals(2, wifi.category)
        assertEquals("Shop", wifi.aliasName)
        val boards = listOf(wifi.signboard, wifi.numberboard, wifi.sceneboard)
        // The same picture is uploaded three times, yet each slot gets its own key.
        assertEquals(3, boards.toSet().size)
        for (key in boards) {
            assertTrue(key.startsWith("upload/"))
            // Fetches each upload back from the stub server and compares bytes, so the file is
            // stored unchanged.
            assertTrue(URL(App.getPath(key)).readBytes().contentEquals(picture))
        }

        // a screen left while its picture goes up gets no answer (a picture loaded into a closed screen fails)
        val left = Robolectric.buildActivity(WifiActivity::class.java).setup()
        left.get().tap("商户")
        left.get().tap("rl_add_image_1")
        val picked = Intent().setData(Uri.fromFile(File(app.cacheDir, "door.png").apply { writeBytes(picture) }))
        // The picked file is returned as the picker's result while the screen is destroyed. No
        // assertion follows, so this part fails only if something throws.
        whileWaiting({ shadowOf(left.get()).receiveResult(shadowOf(app).nextStartedActivity, Activity.RESULT_OK, picked) }) { left.pause().stop().destroy() }
    }

    @Test
    fun theGuideShowsTheServerText() {
        val screen = open(WifiActivity::class.java)
        screen.tap("说明")
        // Reads the HTML handed to the WebView from its shadow, not from the rendered page.
        val page = shadowOf(screen.find("mWebView") as WebView).lastLoadDataWithBaseURL.data
        assertTrue(page.contains("WiFi码使用指南"))
        screen.tap("tv_ok")
        assertFalse(screen.shows("WiFi码使用指南"))
    }

    @Test
    fun nearbyNetworksFillTheWifiAccount() {
        // Both scan results share a BSSID; only their SSIDs are checked.
        shadowOf(wifiManager).setScanResults(listOf("Office", "Lobby").map { ShadowScanResult.newInstance(it, "00:11:22:33:44:55", "[WPA2]", -50, 2412) })
        val screen = open(WifiActivity::class.java)
        screen.tap("et_wifi_ssid")
        assertTrue(screen.shows("附近的WiFi") && screen.shows("Office"))
        screen.row("Lobby").performClick()
        settle()
        assertEquals("Lobby", screen.text("et_wifi_ssid"))
        assertFalse(screen.shows("附近的WiFi"))
    }

    /**
     * NATIVE graphics make bitmaps hold real pixels, which the QR decoding in this test needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aRowShowsThePostersWhichPreviewAndSave() {
        val guid = addWifi("Cafe", "咖啡店")
        val screen = open(WifiActivity::class.java)
        screen.row("咖啡店").performClick()
        settle()
        val code = screen.find("iv_code") as ImageView
        until { code.drawable != null }
        // The code encodes QR_BASE followed by the WiFi guid, and switching style keeps that
        // content.
        assertEquals(QR_BASE + guid, decode((code.drawable as BitmapDrawable).bitmap))
        screen.tap("样式一")
        assertEquals(QR_BASE + guid, decode((code.drawable as BitmapDrawable).bitmap))
        screen.tap("预览")
        screen.views().filterIsInstance<ImageViewerPopupView>().single().performClick()
        // Installed before 保存, so the saved image can be read back from album.dir.
        val album = Album.install()
        screen.tap("保存")
        until { toast() != null }
        assertEquals("保存成功", toast())
        // Exactly one file is saved, and it decodes to the same content.
        assertEquals(QR_BASE + guid, decode(album.dir.listFiles()!!.single().readBytes()))
    }

    @Test
    fun longPressDeletesAfterConfirming() {
        addWifi("Cafe", "咖啡店")
        addWifi("Home", "我家")
        val screen = open(WifiActivity::class.java)
        screen.row("咖啡店").performLongClick()
        assertTrue(screen.shows("确定删除？"))
        // Cancelling the confirmation leaves both codes on the server.
        screen.tap("取消")
        assertEquals(2, user.wifis.size)
        screen.row("咖啡店").performLongClick()
        screen.tap("确定")
        assertEquals(listOf("Home"), user.wifis.map { it.name })
        assertFalse(screen.shows("咖啡店"))

        // The long-press delete works the same way on MyWifiActivity.
        val mine = open(MyWifiActivity::class.java)
        mine.row("我家").performLongClick()
        mine.tap("确定")
        assertTrue(user.wifis.isEmpty())
        assertFalse(mine.shows("我家"))
    }

    @Test
    fun myWifiListsKindsAndBindsStandCodes() {
        addWifi("Cafe", "咖啡店", category = 2)
        addWifi("Home", "我家")
        val screen = open(MyWifiActivity::class.java)
        // Compares constantState, since each getDrawable call gives a separate instance.
        fun icon(text: String) = (screen.row(text).findViewById<ImageView>(R.id.iv_type)).drawable.constantState
        assertEquals(app.getDrawable(R.mipmap.wifi_merchant)!!.constantState, icon("咖啡店"))
        assertEquals(app.getDrawable(R.mipmap.wifi_personal)!!.constantState, icon("我家"))

        screen.row("咖啡店").findViewById<View>(R.id.tv_bind).performClick()
        settle()
        assertTrue(screen.shows("绑定码"))
        screen.tap("添加")
        screen.tap("添加")
        // Two taps on 添加 still leave only one enabled input, so one new code is entered at a time.
        assertEquals(1, screen.views().count { it is EditText && it.isEnabled })
        screen.type("et_code", "A001")
        screen.tap("tv_bind")
        assertEquals(listOf("A001"), user.wifis.first().bindings.map { it.code })
        assertTrue(screen.shows("A001") && screen.shows("移除"))
        screen.tap("添加")
        screen.type("et_code", "A001")
        screen.tap("tv_bind")
        // A code already bound is rejected with this toast.
        assertEquals("该编号已被绑定", toast())
        screen.tap("移除")
        assertTrue(user.wifis.first().bindings.isEmpty())
        assertFalse(screen.shows("A001"))
    }

    /**
     * NATIVE graphics are needed so the stored QR image decodes from real pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun scanningAPhotoOfAnAppCodeOpensItsWifi() {
        val guid = addWifi("Cafe", "咖啡店")
        val scanner = open(ZxingActivity::class.java)
        scanner.tap("相册")
        // Picks the QR image the server stored for this WiFi, looked up by its qrCode key.
        scanner.pick(StubServer.state.files[user.wifis.single().qrCode]!!)
        // Decoding runs on a background thread, so the test waits for the started activity.
        until { shadowOf(app).peekNextStartedActivity() != null }
        val connect = next() as ConnectWifiActivity
        assertEquals(guid, connect.intent.getStringExtra("guid"))
        assertTrue(scanner.isFinishing)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun scanningOtherPicturesSaysWhy() {
        val scanner = open(ZxingActivity::class.java)
        scanner.tap("相册")
        scanner.pick(Images.qr("https://example.com/hello"))
        // A QR code that is not an app code is shown as invalid; after 2000 ms the result text is
        // hidden again.
        until { scanner.shows("无效的二维码:https://example.com/hello") }
        pass(2000)
        assertEquals(View.GONE, scanner.findViewById<View>(R.id.tv_result).visibility)
        scanner.tap("相册")
        scanner.pick(Images.solid("plain", 200, 200))
        until { scanner.shows("未识别到二维码") }
        // Neither failure closes the scanner.
        assertFalse(scanner.isFinishing)
    }

    @Test
    fun connectJoinsTheScannedWifi() {
        val guid = addWifi("Cafe", "咖啡店")
        joined("Other")
        val screen = open(ConnectWifiActivity::class.java, Intent(app, ConnectWifiActivity::class.java).putExtras(Bundle().apply { putString("guid", guid) }))
        assertTrue(screen.shows("咖啡店") && screen.shows("Cafe"))
        // The status is worked out from the joined network, "Other" here, so it reads 未连接.
        until { screen.text("tv_status") == "未连接" }

        screen.tap("一键连接")
        // The first tap registers exactly one network callback; a second tap while it is pending
        // only toasts.
        val request = shadowOf(connectivity).networkCallbacks.single()
        screen.tap("一键连接")
        assertEquals("正在连接中...", toast())
        request.onUnavailable()
        assertEquals("连接失败，请检查WiFi密码", toast())

        screen.tap("一键连接")
        // The retry registers a new callback, found as the one that is not the failed request.
        shadowOf(connectivity).networkCallbacks.first { it !== request }.onAvailable(ShadowNetwork.newInstance(7))
        assertEquals("连接成功", toast())
        // The status follows the joined network, not the callback, so joined("Cafe") is needed
        // before it reads 已连接.
        joined("Cafe")
        until { screen.text("tv_status") == "已连接" }
    }
}
