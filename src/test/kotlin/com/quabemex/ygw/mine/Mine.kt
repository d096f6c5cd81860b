package com.quabemex.ygw.mine

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import com.example.xutils.network.MyNetwork
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.AppDriver
import com.quabemex.ygw.view.activity.MainActivity
import org.robolectric.Shadows.shadowOf
import org.xutils.common.task.AbsTask
import stubs.server.ShopServer
import stubs.server.User

/** Steps of the profile and wallet tests: the mine tab, the camera, what a screen shows. */
object Mine {
    /**
     * first throws when no seeded user has this phone.
     */
    fun user(phone: String): User = ShopServer.users.first { it.phone == phone }

    /** The server back at the seed, [arrange]d, [phone] logged in, the main screen on the mine tab with its requests answered. */
    fun tab(phone: String, arrange: (User) -> Unit = {}): MainActivity {
        AppDriver.fresh()
        // The user is changed before login, so the login and every later request see the change.
        arrange(user(phone))
        AppDriver.login(phone)
        val main = AppDriver.launch(MainActivity::class.java)
        // The main screen opens with a system notice that has to be closed before the tabs can be
        // tapped.
        AppDriver.waitFor("the system notice") { AppDriver.dialog()?.findViewById<View>(R.id.dialog_system_message_tv_ok) != null }
        AppDriver.dialog()!!.findViewById<View>(R.id.dialog_system_message_tv_ok).performClick()
        // Index 3 of the bottom bar is the mine tab.
        show(main, 3)
        return main
    }

    /** Taps tab [index] of the bottom bar and waits for its requests. */
    fun show(main: MainActivity, index: Int) {
        main.findViewById<ViewGroup>(R.id.act_main_layout_bottom_navigation).getChildAt(index).performClick()
        settled()
    }

    /** Waits until the app's last request has finished and its answer has been handled. */
    fun settled() {
        // The first idle lets the tab's request start, so mCancelAble refers to it and not to an
        // earlier one.
        AppDriver.idle(200)
        AppDriver.waitFor("the requests") { (MyNetwork.mCancelAble as AbsTask<*>).isFinished }
        AppDriver.idle()
    }

    /**
     * The camera app answers the camera button of the picture dialog on [screen]: it writes a photo to
     * the Uri the app gave it, then (when the screen asks to [crop]) the crop app keeps it as it is. Returns the
     * request the crop app got.
     */
    fun takePhoto(screen: Activity, crop: Boolean): Intent? {
        AppDriver.dialog()!!.findViewById<View>(com.example.xutils.R.id.choice_pic_dialog_tv_camera).performClick()
        val camera = shadowOf(screen).nextStartedActivityForResult
        // The app names the file through EXTRA_OUTPUT. The photo must be written there, not
        // returned in the result.
        val uri = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        screen.contentResolver.openOutputStream(uri)!!.use {
            Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(40, 120, 200)) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // As with a camera given EXTRA_OUTPUT, the result carries no data, so the app has to read
        // the Uri.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null)
        if (crop) {
            val cropper = shadowOf(screen).nextStartedActivityForResult
            // Handing back the crop request as the result keeps the picture uncropped.
            shadowOf(screen).receiveResult(cropper.intent, Activity.RESULT_OK, cropper.intent)
            return cropper.intent
        }
        return null
    }
}
