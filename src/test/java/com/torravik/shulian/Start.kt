package com.torravik.shulian

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.view.KeyEvent

import com.torravik.shulian.stubserver.StubServer

import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The start (README): the stub server up, the launcher activity of the manifest opened as Android
 * opens it, then the app's own navigation followed, and each screen printed. -Dsteps="tap 同意;..."
 * acts as a user between screens; only what is on screen is printed, empty fields with their hint in [].
 */
class Start : AppTest() {

    /** The screens the app has open, the top one last. */
    private val stack = ArrayList<Activity>()

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // the user allows what the app asks for
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        stack.add(open(Class.forName(launch.component!!.className).asSubclass(Activity::class.java), launch))
        follow()
        for (step in System.getProperty("steps", "").split(";").map { it.trim() }.filter { it.isNotEmpty() }) {
            println("> $step")
            val (verb, rest) = (step.split(" ", limit = 2) + "").let { it[0] to it[1] }
            val screen = stack.last()
            when (verb) {
                "tap" -> screen.tap(rest)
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
                "wait" -> pass((rest.toDouble() * 1000).toLong())
                else -> println("unknown step: $step")
            }
            follow()
        }
    }

    /** Prints the top screen, then each screen the app opens from it, waiting as long as a user would. */
    private fun follow() {
        var shown = ""
        repeat(5) {
            val intent: Intent? = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()
            when {
                intent == null -> pass(1000)
                intent.component == null -> shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
                    .let { println("-> outside the app: ${it.action} ${it.data ?: ""}") }
                else -> stack.add(next()!!)
            }
            stack.removeAll { it.isFinishing && it != stack.last() }
            val screen = stack.last()
            val now = "== ${screen.javaClass.simpleName}${if (screen.isFinishing) " (closed)" else ""}\n" +
                    screen.texts { it.getGlobalVisibleRect(Rect()) }.joinToString("\n") { "   $it" }
            if (now != shown) println(now).also { shown = now }
            toast()?.let { println("   toast: $it") }.also { ShadowToast.reset() }
            if (screen.isFinishing && stack.size > 1) stack.remove(screen)
        }
    }
}
