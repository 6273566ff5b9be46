package com.torravik.shulian

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.Signature
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView

import com.blankj.utilcode.util.SPStaticUtils
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelpay.PayResp
import com.torravik.shulian.stubserver.Images
import com.torravik.shulian.stubserver.StubServer
import com.torravik.shulian.utils.SP
import com.torravik.shulian.wxapi.WXPayEntryActivity

import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo

import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.file.Files
import java.time.Duration
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runs the app under Robolectric against the stub server, and acts on its screens as a user does.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @Before
    fun freshWorld() {
        StubServer.start()
        StubServer.reset()
        SPStaticUtils.clear()
        App.baseInfo = null
        App.serviceInfo = null
        App.userInfo = null
        // Screens of earlier tests must not receive this test's events.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // Requests run on threads whose work can be seen.
        RxJavaPlugins.setIoSchedulerHandler {
            Schedulers.from { task ->
                pending.incrementAndGet()
                io.execute {
                    try {
                        task.run()
                    } finally {
                        pending.decrementAndGet()
                    }
                }
            }
        }
    }

    companion object {
        private val io = ThreadPoolExecutor(0, 32, 1, TimeUnit.SECONDS, SynchronousQueue())
        private val pending = AtomicInteger()

        val app: Application get() = RuntimeEnvironment.getApplication()

        /** Lets requests, their answers and everything they start run until the app is quiet. */
        fun settle(timeoutMs: Long = 10000) {
            val end = System.currentTimeMillis() + timeoutMs
            var quiet = 0
            while (quiet < 3) {
                check(System.currentTimeMillis() < end) { "the app did not settle" }
                shadowOf(Looper.getMainLooper()).idle()
                if (pending.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle) quiet++ else quiet = 0
                Thread.sleep(5)
            }
        }

        /** Lets time pass on the main thread (delayed posts, timers). */
        fun pass(ms: Long) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
            settle()
        }

        /** Does [act], then lets the app run for a while as the server holds its answers back (a slow network); returns what [look] sees then. */
        fun <T> whileWaiting(act: () -> Unit, look: () -> T): T {
            val seen = synchronized(StubServer) {
                act()
                repeat(20) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
                look()
            }
            settle()
            return seen
        }

        /** Does [act] while the server knows no sign-in, so each request that needs one fails. */
        fun signedOut(act: () -> Unit) {
            val saved = StubServer.edit { HashMap(tokens).also { tokens.clear() } }
            act()
            StubServer.edit { tokens.putAll(saved) }
        }

        /** Creates, starts and resumes a screen, as Android does when it is opened. */
        fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T {
            val controller = Robolectric.buildActivity(cls, intent ?: Intent(app, cls))
            val activity = controller.setup().get()
            settle()
            return activity
        }

        /** The screen the app asked for last, opened; null when it asked for none. */
        fun next(): Activity? {
            val intent = shadowOf(app).nextStartedActivity ?: return null
            @Suppress("UNCHECKED_CAST")
            return open(Class.forName(intent.component!!.className) as Class<Activity>, intent)
        }

        fun toast(): String? = ShadowToast.getTextOfLatestToast()

        /** A registered user, signed in as a login leaves it. */
        fun signIn(mobile: String = "13800000001", password: String = "123456") {
            val token = StubServer.edit { login(user(mobile) ?: addUser(mobile, password)) }
            SP.setString(SP.Key.TOKEN, token)
            SP.setString(SP.Key.MOBILE, mobile)
            SP.setBoolean(SP.Key.FIRST_INSTALL, false)
        }

        /** This view and the views under it, those shown only. */
        fun View.tree(): List<View> = if (!isShown) emptyList()
            else listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).tree() } else emptyList()

        /** The screen's views, then those of the dialogs it shows, which lie on top. */
        fun Activity.views(): List<View> = window.decorView.tree() +
            ShadowDialog.getShownDialogs().filter { it.isShowing && it.context.owner() == this }.flatMap { it.views() }

        private fun Context.owner(): Activity? = this as? Activity ?: (this as? ContextWrapper)?.baseContext?.owner()

        fun Dialog.views(): List<View> = window!!.decorView.tree()

        /** The texts on screen, in order, popups last; an empty field shows its hint in [], a web page its text. */
        fun Activity.texts(where: (View) -> Boolean = { true }): List<String> = views().filter(where).mapNotNull {
            when {
                it is EditText && it.text.isEmpty() && it.hint != null -> "[${it.hint}]"
                it is TextView -> it.text.toString()
                it is WebView -> shadowOf(it).lastLoadDataWithBaseURL?.data?.replace(Regex("<[^>]*>"), " ")?.replace(Regex("\\s+"), " ")?.trim()
                else -> null
            }
        }.filter { it.isNotBlank() }

        fun Activity.shows(text: String) = texts().any { it.contains(text) }

        /** The topmost shown view with this id name or this text. */
        fun Activity.find(what: String): View {
            val id = resources.getIdentifier(what, "id", packageName)
            return views().lastOrNull { (id != 0 && it.id == id) || (it is TextView && it.text.toString() == what) }
                ?: views().filterIsInstance<TextView>().lastOrNull { link(it, what) != null }
                ?: throw AssertionError("no '$what' on ${javaClass.simpleName}: ${texts()}")
        }

        private fun link(view: TextView, text: String): ClickableSpan? {
            val spanned = view.text as? Spanned ?: return null
            return spanned.getSpans(0, spanned.length, ClickableSpan::class.java)
                .firstOrNull { spanned.substring(spanned.getSpanStart(it), spanned.getSpanEnd(it)) == text }
        }

        /** The view that takes a touch on [view]: itself or its nearest parent that does. */
        private fun takes(view: View, touch: (View) -> Boolean): View? = generateSequence(view) { it.parent as? View }.firstOrNull(touch)

        /** Taps a view, or a link inside a text, then lets the app react; a disabled view takes the tap and does nothing. */
        fun Activity.tap(what: String) {
            val view = find(what)
            val span = (view as? TextView)?.let { link(it, what) }
            val target = takes(view) { it.isClickable }
            when {
                span != null -> span.onClick(view)
                target?.isEnabled == false -> println("'$what' is disabled")
                else -> target?.performClick()
            }
            settle()
        }

        /** Presses a view (or the nearest parent that takes a long press) and holds it. */
        fun Activity.longPress(what: String) {
            takes(find(what)) { it.isLongClickable }?.performLongClick()
            settle()
        }

        fun Activity.type(id: String, text: String) {
            (find(id) as EditText).setText(text)
        }

        fun Activity.text(id: String) = (find(id) as TextView).text.toString()

        /** Waits, running the main thread, until [done] (pictures, uploads and decoding run on their own threads). */
        fun until(done: () -> Boolean) {
            val end = System.currentTimeMillis() + 20000
            while (!done()) {
                check(System.currentTimeMillis() < end) { "timed out" }
                settle()
                Thread.sleep(10)
            }
        }

        /** Answers the picker the screen opened with a picture holding [bytes]. */
        fun Activity.pick(bytes: ByteArray, picker: Intent = shadowOf(app).nextStartedActivity) {
            assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
            val file = File(cacheDir, "picked${System.nanoTime()}.png").apply { writeBytes(bytes) }
            shadowOf(this).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            settle()
        }

        /** The device's location service is on and has a fix. */
        fun located() = shadowOf(app.getSystemService(LocationManager::class.java)).apply {
            setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { longitude = 113.93; latitude = 22.54 })
        }

        /** The device joins the network [ssid], or none. */
        fun joined(ssid: String?) {
            shadowOf(app.getSystemService(WifiManager::class.java))
                .setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID(ssid ?: "<unknown ssid>") })
            shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(ssid?.let {
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
            })
        }

        /** An app on the phone opens alipays: links. */
        fun alipayInstalled() = shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "pay.wallet"; name = "pay.wallet.Start" } })

        fun wechatInstalled() = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature("0a0b0c0d"))
        })

        /** WeChat hands its pay answer to the app's entry screen through the SDK's message channel, as WeChat does. */
        fun wechatAnswers(errCode: Int) {
            val answer = Bundle().also { PayResp().apply { this.errCode = errCode }.toBundle(it) }
            answer.putString("wx_token_key", "com.tencent.mm.openapi.token")
            val wechat = object : ContextWrapper(app) { override fun getPackageName() = "com.tencent.mm" }
            MMessageActV2.send(wechat, MMessageActV2.Args().apply {
                targetPkgName = app.packageName
                targetClassName = WXPayEntryActivity::class.java.name
                content = "weixin://sendresp"
                bundle = answer
            })
        }

        /** The text of the QR code in [bitmap], or null. */
        fun decode(bitmap: Bitmap): String? {
            val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
            return Images.text(pixels, bitmap.width, bitmap.height)
        }

        fun decode(bytes: ByteArray) = decode(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))

        /** Posts a form to the stub server as the signed-in user, as the app does; fails unless it succeeds. */
        fun post(path: String, vararg fields: Pair<String, Any>) {
            val http = URL(StubServer.BASE_URL + "v1/" + path).openConnection() as HttpURLConnection
            http.requestMethod = "POST"
            http.doOutput = true
            http.setRequestProperty("token", SP.getString(SP.Key.TOKEN))
            http.outputStream.use { out -> out.write(fields.joinToString("&") { it.first + "=" + URLEncoder.encode("${it.second}", "UTF-8") }.toByteArray()) }
            assertTrue(http.inputStream.reader().readText().contains("\"code\":200"))
        }
    }

    /** The device's photo album (MediaStore), kept in a folder: Robolectric's own refuses the type the app saves with. */
    class Album : ContentProvider() {
        val dir: File = Files.createTempDirectory("album").toFile().apply { deleteOnExit() }
        private fun file(uri: Uri) = File(dir, uri.lastPathSegment!!).apply { deleteOnExit() }
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri = Uri.withAppendedPath(uri, values!!.getAsString("_display_name")).also {
            shadowOf(app.contentResolver).registerOutputStreamSupplier(it) { file(it).outputStream() }
        }
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
            MatrixCursor(arrayOf("_data")).apply { addRow(arrayOf(file(uri).path)) }
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 1
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun getType(uri: Uri): String? = null

        companion object {
            /** Puts the album in place; what is saved lands in its dir. */
            fun install(): Album = Robolectric.setupContentProvider(Album::class.java, MediaStore.AUTHORITY)
        }
    }
}
