package com.torravik.shulian

import android.app.Activity
import android.content.Intent

import com.torravik.shulian.stubserver.StubServer

import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start (README): the stub server up, the launcher activity of the manifest opened as Android
 * opens it, then the app's own navigation followed, and each screen printed. -Dsteps="tap 同意;..."
 * acts as a user between screens; empty fields show their hint in [].
 */
class Start : AppTest() {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var screen: Activity = open(Class.forName(launch.component!!.className).asSubclass(Activity::class.java), launch)
        screen = follow(screen)
        for (step in System.getProperty("steps", "").split(";").map { it.trim() }.filter { it.isNotEmpty() }) {
            println("> $step")
            val (verb, rest) = (step.split(" ", limit = 2) + "").let { it[0] to it[1] }
            when (verb) {
                "tap" -> screen.tap(rest)
                // @sms stands for the last code the server sent
                "type" -> rest.split(" ", limit = 2).let {
                    val text = it.getOrElse(1) { "" }
                    screen.type(it[0], if (text == "@sms") StubServer.state.smsCodes.values.last() else text)
                }
                "back" -> screen.onBackPressed().also { settle() }
                "wait" -> pass((rest.toDouble() * 1000).toLong())
                else -> println("unknown step: $step")
            }
            screen = follow(screen)
        }
    }

    /** Prints the screen, then each screen the app opens from it, waiting as long as a user would. */
    private fun follow(from: Activity): Activity {
        var screen = from
        var shown = ""
        repeat(5) {
            val intent: Intent? = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()
            if (intent != null) {
                screen = next()!!
            } else {
                pass(1000)
            }
            val now = "== ${screen.javaClass.simpleName}${if (screen.isFinishing) " (closed)" else ""}\n" +
                    screen.texts().joinToString("\n") { "   $it" }
            if (now != shown) println(now).also { shown = now }
            toast()?.let { println("   toast: $it") }.also { org.robolectric.shadows.ShadowToast.reset() }
        }
        return screen
    }
}
