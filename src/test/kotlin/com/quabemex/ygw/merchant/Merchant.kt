package com.quabemex.ygw.merchant

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.provider.MediaStore
import android.widget.AbsListView
import android.widget.TextView
import com.example.xutils.dialog.MyChoicePicDialog
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.AppDriver
import com.quabemex.ygw.buying.Buy
import com.quabemex.ygw.view.activity.MainActivity
import com.quabemex.ygw.view.activity.mine.shop.ShopMainActivity
import com.quabemex.ygw.view.layout.LayoutBottomNavigation
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.CatalogueApi
import stubs.server.ShopServer
import java.io.File

/** Steps of the merchant tests: the mine tab's shop button, the dashboard, a photo, a date wheel, a child's result. */
object Merchant {
    /** Logs [phone] in ([before] runs on the fresh server first), opens the "我的" tab and waits for its shop button to read [label]. */
    fun mine(phone: String, label: String, before: () -> Unit = {}): MainActivity {
        // The server is reset first, and before() runs on it ahead of the login, so the seeded
        // changes shape what the tab shows.
        AppDriver.fresh()
        before()
        AppDriver.login(phone)
        val main = AppDriver.launch(MainActivity::class.java)
        // Child 3 of the bottom bar is the 我的 tab.
        main.findViewById<LayoutBottomNavigation>(R.id.act_main_layout_bottom_navigation).getChildAt(3).performClick()
        shopButton(main, label)
        return main
    }

    /**
     * The button's text depends on the shop's state (商家入驻, 审核中, 审核拒绝), so it waits for an exact
     * label.
     */
    fun shopButton(main: MainActivity, label: String) = AppDriver.waitFor("the shop button $label") {
        main.findViewById<TextView>(R.id.fragMineBtnShopChange)?.let { it.isShown && it.text == label } == true
    }

    /** [phone]'s dashboard as its screen opens, once it shows the shop's name. */
    fun dashboard(phone: String): ShopMainActivity {
        AppDriver.fresh()
        AppDriver.login(phone)
        return shown(AppDriver.launch(ShopMainActivity::class.java), phone)
    }

    fun shown(shop: ShopMainActivity, phone: String): ShopMainActivity {
        // first() throws if no catalogue shop has this phone as its contact.
        val name = CatalogueApi.shops.first { it.contact == phone }.martName
        AppDriver.waitFor("the shop's name") { shop.findViewById<TextView>(R.id.actShopMainTvUserName).text == name }
        return shop
    }

    /** [from]'s link [id] and the screen it opens. */
    fun <T : Activity> open(from: Activity, id: Int, cls: Class<T>): T {
        AppDriver.click(from, id)
        return AppDriver.nextOf(from, cls)
    }

    /** Hands [parent] the result that [child] set on finishing, as Android does. */
    fun back(parent: Activity, child: Activity) {
        // Only a finishing child has its final result set.
        assertEquals(true, child.isFinishing)
        // The child's own intent stands as the request that started it.
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    }

    /**
     * Takes a photo through the picture dialog on screen: the camera app writes a JPEG to the file the dialog named
     * and returns RESULT_OK to [activity]; waits until the server holds the upload.
     */
    fun photo(activity: Activity, color: Int = Color.RED) {
        // With the camera allowed, 拍照 starts the capture intent and does not ask for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // Counts the uploads so that the wait below sees the new one.
        val uploads = ShopServer.files.size
        Buy.tap("拍照")
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.action)
        // The dialog names the photo's file in its filePath field, which is read by reflection.
        val path = MyChoicePicDialog::class.java.getDeclaredField("filePath").apply { isAccessible = true }.get(MyChoicePicDialog) as String
        // Writes what the camera would: a 120x90 bitmap filled with the colour, saved as JPEG at
        // quality 90.
        File(path).outputStream().use { Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent())
        // The upload runs after RESULT_OK, off the test thread.
        AppDriver.waitFor("the upload") { ShopServer.files.size > uploads }
    }

    /** Closes the dialogs a test leaves open: the app's dialog objects outlive the test's activities. */
    fun closeDialogs() = ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { it.dismiss() }

    /** Reads a private field of the app's object [owner]. */
    @Suppress("UNCHECKED_CAST")
    fun <T> field(owner: Any, name: String): T = owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T

    /** Turns the date dialog's wheel [listId] to [value], as a fling that comes to rest there does. */
    fun wheel(listId: Int, value: String) {
        val list = AppDriver.dialog()!!.findViewById<AbsListView>(listId)
        // The chosen value sits in the middle of five visible rows, two below the first. For a
        // value at index 7 the list starts at 5. first() throws if the value is not on the wheel.
        val first = (0 until list.adapter.count).first { list.adapter.getItem(it) == value } - 2
        list.setSelection(first)
        // The wheel reacts only through its scroll listener, and AbsListView keeps that listener
        // in a private field.
        val listener: AbsListView.OnScrollListener = AbsListView::class.java.getDeclaredField("mOnScrollListener")
            .apply { isAccessible = true }.get(list) as AbsListView.OnScrollListener
        listener.onScroll(list, first, 5, list.adapter.count)
        // Coming to rest (IDLE) is what makes the wheel take the value.
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
    }
}
