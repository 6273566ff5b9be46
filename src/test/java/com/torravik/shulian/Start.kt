package com.torravik.shulian

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView

import com.tencent.mm.opensdk.modelbase.BaseResp
import com.torravik.shulian.stubserver.StubServer
import com.torravik.shulian.utils.SP

import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowScanResult
import org.robolectric.shadows.ShadowToast

import java.io.File

/**
 * The start (README): the stub server up, the launcher activity of the manifest opened as Android
 * opens it, then the app's own navigation followed, and each screen printed. -Dsteps="tap 同意;..."
 * acts as a user between screens, and as the device and the outside apps do; only what is on screen
 * is printed (dialogs and web pages included; a tall screen shows whole lists), empty fields with
 * their hint in [].
 */
@Config(qualifiers = "w360dp-h4000dp")
class Start : AppTest() {


    /** An open screen; [requestCode] is not negative when the screen under it awaits its result. */
    private class Screen(val controller: ActivityController<Activity>, val requestCode: Int) {
        val activity: Activity get() = controller.get()
    }

    /** The screens the app has open, the top one last; only the top one is resumed. */
    private val stack = ArrayList<Screen>()

    /** The photo picker the app opened last, until the user picks. */
    private var picker: Intent? = null

    /** The connections the app asked for that the device has answered. */
    private val answered = HashSet<ConnectivityManager.NetworkCallback>()

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun start() {
        // the user allows what the app asks for; the device knows where it is and has joined no WiFi
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        located()
        joined(null)
        app.startActivity(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        follow()
        for (step in System.getProperty("steps", "").split(";").map { it.trim() }.filter { it.isNotEmpty() }) {
            println("> $step")
            val (verb, rest) = (step.split(" ", limit = 2) + "").let { it[0] to it[1] }
            val screen = stack.last().activity
            try {
                when (verb) {
                    "tap" -> screen.tap(rest)
                    "long" -> screen.longPress(rest)
                    // @sms stands for the last code the server sent
                    "type" -> rest.split(" ", limit = 2).let {
                        val text = it.getOrElse(1) { "" }
                        screen.type(it[0], if (text == "@sms") StubServer.state.smsCodes.values.last() else text)
                    }
                    "back" -> {
                        screen.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                        screen.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
                        settle()
                    }
                    // the app's own timers run on real time, its posts on the main thread's clock
                    "wait" -> repeat((rest.toDouble() * 10).toInt()) { Thread.sleep(100); pass(100) }
                    // @wifi: a photo of the code the server made for the signed-in user's latest WiFi
                    "pick" -> {
                        val photo = if (rest == "@wifi") StubServer.edit { tokens[SP.getString(SP.Key.TOKEN)]?.wifis?.lastOrNull()?.let { file(it.qrCode) } }
                            else File(rest).takeIf { it.isFile }?.readBytes()
                        val asked = picker
                        when {
                            asked == null -> println("no photo picker is open")
                            photo == null -> println("no photo '$rest'")
                            else -> screen.pick(photo, asked).also { picker = null }
                        }
                    }
                    "wifi" -> joined(rest.ifEmpty { null })
                    "nearby" -> shadowOf(app.getSystemService(WifiManager::class.java)).setScanResults(rest.split(" ").filter { it.isNotEmpty() }
                        .map { ShadowScanResult.newInstance(it, "00:11:22:33:44:55", "[WPA2]", -50, 2412) })
                    "network" -> shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks.filter { answered.add(it) }
                        .forEach { if (rest == "ok") it.onAvailable(ShadowNetwork.newInstance(answered.size)) else it.onUnavailable() }
                    "install" -> when (rest) {
                        "alipay" -> alipayInstalled()
                        "wechat" -> wechatInstalled()
                        else -> println("unknown app: $rest")
                    }
                    // WeChat's stand-in returns to the app unpaid
                    "wechat" -> wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL)
                    else -> println("unknown step: $step")
                }
            } catch (e: AssertionError) {
                println(e.message?.substringBefore(":"))
            }
            follow()
        }
    }

    /** Prints the top screen, then each screen the app opens from it or comes back to, waiting as long as a user would. */
    private fun follow() {
        var shown = ""
        repeat(5) {
            if (shadowOf(app).peekNextStartedActivityForResult() == null) pass(1000)
            while (true) {
                val asked = shadowOf(app).nextStartedActivityForResult ?: break
                if (asked.intent.component?.packageName != app.packageName) {
                    if (asked.intent.action == Intent.ACTION_GET_CONTENT) picker = asked.intent
                    println("-> outside the app: ${asked.intent.action ?: asked.intent.component} ${asked.intent.data ?: ""}")
                    continue
                }
                stack.lastOrNull()?.controller?.pause()?.stop()
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(asked.intent.component!!.className) as Class<Activity>
                stack.add(Screen(Robolectric.buildActivity(cls, asked.intent).setup(), asked.requestCode))
                settle()
            }
            close()
            val screen = stack.last().activity
            val now = "== ${screen.javaClass.simpleName}${if (screen.isFinishing) " (closed)" else ""}\n" +
                    screen.texts { onScreen(it) }.joinToString("\n") { "   $it" }
            if (now != shown) println(now).also { shown = now }
            toast()?.let { println("   toast: $it") }.also { ShadowToast.reset() }
        }
    }

    /** The host lays out no web page, so a WebView has no height: its frame tells whether it is on screen. */
    private fun onScreen(view: View) = (if (view is WebView) view.parent as View else view).getGlobalVisibleRect(Rect())

    /** Destroys the screens that finished; the one that comes back to the top gets its result and is resumed. */
    private fun close() {
        stack.filter { it.activity.isFinishing && it != stack.last() }.forEach { it.controller.destroy(); stack.remove(it) }
        while (stack.size > 1 && stack.last().activity.isFinishing) {
            val top = stack.removeAt(stack.size - 1)
            top.controller.pause().stop().destroy()
            val under = stack.last()
            under.controller.restart()
            if (top.requestCode >= 0) shadowOf(under.activity).receiveResult(top.activity.intent, shadowOf(top.activity).resultCode, shadowOf(top.activity).resultIntent)
            under.controller.resume()
            settle()
        }
    }
}
