package com.quabemex.ygw

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import com.example.xutils.tools.MyShared
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.base.MyApplication
import com.quabemex.ygw.view.activity.welcome.LoginActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.ShopServer
import java.io.File

/**
 * Drives the app as a user does, under Robolectric, against the server replacement: follows the
 * activities the app starts, waits for the answers that arrive on other threads, types, clicks,
 * reads the screen and takes screenshots (under target/screens).
 */
object AppDriver {

    /**
     * Starts the server replacement (once per JVM) with its state back at the seed, and gives the app
     * an empty store: Robolectric keeps the app's singletons (MyShared's preferences among them)
     * from one test to the next in a sandbox, so a test starts from this.
     */
    fun fresh(): Int {
        (MyShared::class.java.getDeclaredField("mShared").apply { isAccessible = true }.get(MyShared) as SharedPreferences)
            .edit().clear().commit()
        // login() waits for this to turn non-null, so a user left over from an earlier test would
        // let it return before the new login lands.
        MyApplication.instance.mPublicData.mLoginUserData = null
        // FileProvider keeps each authority's paths in a static cache: Robolectric gives every test another cache dir.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // start() returns the port and does nothing more once the server is up; reset() runs on
        // every call, so each test begins from the seed.
        return ShopServer.start().also { ShopServer.reset() }
    }

    /** The text of the TextView [id] on [activity]. */
    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    /** Runs the main looper until [done] holds; the app's network answers arrive on other threads. */
    fun waitFor(what: String = "condition", seconds: Int = 20, done: () -> Boolean) {
        // The deadline is wall-clock time: the answers come from real threads, so looper time
        // alone cannot make them arrive.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done() && System.currentTimeMillis() < end) {
            // Idling runs what the answer threads posted, and the sleep gives those threads real
            // time to deliver.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(20)
        }
        // The condition is checked once more after the loop, so one that turns true on the last
        // pass still passes.
        assertTrue("timed out waiting for $what", done())
    }

    /** Lets the app run for [millis] of its own time (delayed posts, loading dialogs). */
    fun idle(millis: Long = 300) {
        // Each pass moves the looper clock 50 ms but sleeps only 10 ms, so the app's clock runs
        // ahead of the wall clock and delayed posts come due sooner.
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /**
     * setup() creates, starts and resumes the activity; a null intent lets Robolectric build a
     * plain one for cls.
     */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** The activity that [from] started last, created and resumed, or null. */
    fun next(from: Activity): Activity? {
        // Each call consumes the intent it returns, so a second call never sees it again.
        val intent = shadowOf(from).nextStartedActivity ?: return null
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Waits until [from] starts an activity of [cls], then creates it. */
    fun <T : Activity> nextOf(from: Activity, cls: Class<T>, seconds: Int = 20): T {
        // Intents for other classes are consumed and dropped while waiting, so a later next()
        // cannot fetch them.
        var found: Intent? = null
        waitFor("${cls.simpleName} to start", seconds) {
            // Once found, it is kept and later polls consume nothing more.
            found = found ?: shadowOf(from).nextStartedActivity?.takeIf { it.component?.className == cls.name }
            found != null
        }
        return Robolectric.buildActivity(cls, found).setup().get()
    }

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /**
     * performClick is false for a view with no click listener, so the test fails there rather than
     * going on silently.
     */
    fun click(activity: Activity, id: Int) = assertTrue(activity.findViewById<View>(id).performClick())

    /** The dialog on screen, if any. */
    fun dialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }

    /** The texts of the visible TextViews (buttons and edits included) under [view]. */
    fun texts(view: View): List<String> {
        // A hidden or gone view keeps its whole subtree out.
        if (view.visibility != View.VISIBLE) return emptyList()
        val own = if (view is TextView && view.text.isNotBlank()) listOf(view.text.toString()) else emptyList()
        return own + if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else emptyList()
    }

    /**
     * Only the top showing dialog is added, after the activity's texts.
     */
    fun texts(activity: Activity): List<String> = texts(activity.window.decorView) + (dialog()?.let { texts(it.window!!.decorView) } ?: emptyList())

    /** Draws the activity (and a dialog over it) into target/screens/[name].png. */
    fun screenshot(activity: Activity, name: String): File {
        val root = activity.window.decorView
        // A view not yet laid out is 0 wide, which createBitmap refuses; 1×1 keeps the screenshot
        // from throwing.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        // The dialog has its own window, so the activity's decor view does not draw it. It is
        // drawn centred over a dim of alpha 100 of 255: root 720 wide and dialog 600 gives an
        // offset of 60.
        dialog()?.window?.decorView?.let { d ->
            canvas.drawARGB(100, 0, 0, 0)
            canvas.save()
            canvas.translate((root.width - d.width) / 2f, (root.height - d.height) / 2f)
            d.draw(canvas)
            canvas.restore()
        }
        // The path is relative to the working directory; mkdirs creates target/screens on first
        // use.
        val file = File("target/screens/$name.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /**
     * Logs in on the login screen with phone and password, as a user does (password mode, the
     * privacy agreement accepted), and returns once the app holds the user. Seeded users have
     * password 123456.
     */
    fun login(phone: String = "13800138001", password: String = "123456"): LoginActivity {
        val login = launch(LoginActivity::class.java)
        // The switch puts the form in password mode, so the code field takes the password.
        click(login, R.id.act_login_tv_switch)
        type(login, R.id.act_login_edt_phone, phone)
        type(login, R.id.act_login_edt_code, password)
        click(login, R.id.act_login_tv_agreement)
        // Tapping the agreement shows the privacy dialog; if it is not showing, dialog()!! throws.
        dialog()!!.findViewById<View>(R.id.dialog_privacy_agreement_tv_ok).performClick()
        click(login, R.id.act_login_btn_login)
        waitFor("the login") { MyApplication.instance.mPublicData.mLoginUserData != null }
        return login
    }

    /** A finger drag on [view] from [fromY] to [toY]: pulls a BaseRefreshLayout to refresh or load more, moves a map. */
    fun drag(view: View, fromY: Float, toY: Float) {
        val t = android.os.SystemClock.uptimeMillis()
        // The first move is 10 px toward toY, and events are 50 ms apart at x 100. From 200 to 800
        // this gives DOWN 200, MOVE 210, MOVE 800, UP 800.
        listOf(MotionEvent.ACTION_DOWN to fromY, MotionEvent.ACTION_MOVE to fromY + Math.signum(toY - fromY) * 10,
            MotionEvent.ACTION_MOVE to toY, MotionEvent.ACTION_UP to toY).forEachIndexed { i, (action, y) ->
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, 100f, y, 0))
        }
    }
}
