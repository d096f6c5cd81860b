package com.quabemex.ygw

import com.quabemex.ygw.view.activity.MainActivity
import com.quabemex.ygw.view.activity.welcome.WelcomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README): the server replacement, then WelcomeActivity under Robolectric with native
 * graphics, run to the main screen; a screenshot of each screen goes to target/screens and the
 * texts on screen are printed. Run it with `mvn -B test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        // fresh() returns the port the server replacement listens on.
        println("server replacement on 127.0.0.1:${AppDriver.fresh()}")
        val welcome = AppDriver.launch(WelcomeActivity::class.java)
        show(welcome, "1-welcome")
        val main = AppDriver.nextOf(welcome, MainActivity::class.java)
        // The main screen opens with the system notice as a dialog; it is shot first, then
        // dismissed.
        AppDriver.waitFor("the system notice") { AppDriver.dialog() != null }
        show(main, "2-main-notice")
        AppDriver.dialog()!!.findViewById<android.view.View>(com.example.yiyuan.yiyuanjiuye.R.id.dialog_system_message_tv_ok).performClick()
        // One second of app time after the dismissal, so the last shot shows the settled screen.
        AppDriver.idle(1000)
        show(main, "3-main")
    }

    /**
     * Each screen gives a PNG and a printout of its visible texts, the top dialog's included.
     */
    private fun show(activity: android.app.Activity, name: String) {
        val file = AppDriver.screenshot(activity, name)
        println("== ${activity.javaClass.simpleName}: $file")
        AppDriver.texts(activity).forEach { println("   $it") }
    }
}
