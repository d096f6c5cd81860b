/*
 * Exercises the library's dialogs under Robolectric on a real Activity. A test opens a dialog
 * through its static onShow and finds it again as ShadowDialog's latest dialog. It then clicks
 * buttons by view id and checks the callbacks and whether the dialog is still showing. The dialog
 * getter reads the newest dialog on every access. A test therefore keeps its own reference, shown,
 * when it must check one dialog after another may have opened.
 */
package com.example.xutils

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.example.xutils.base.BaseApplication
import com.example.xutils.dialog.MyChoicePicDialog
import com.example.xutils.dialog.MyInputDialog
import com.example.xutils.dialog.MyTitleDialog
import com.example.xutils.dialog.date.MyDateDialog
import com.example.xutils.dialog.date.MyTimeDialog
import com.example.xutils.dialog.range.MyRangeDialog
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask

/** The library's dialogs and pickers, as the app opens them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class DialogTest {

    /**
     * Built and taken through setup, so the activity is created, started and resumed before any
     * dialog attaches to it. JUnit makes a new one for every test method.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * A getter, not a stored value: each read returns the dialog shown last, so after a callback
     * opens another dialog it points at the new one.
     */
    private val dialog: Dialog get() = ShadowDialog.getLatestDialog()
    /**
     * performClick runs the click listener at once, so any callback has already run when this
     * returns.
     */
    private fun click(id: Int) = dialog.findViewById<View>(id).performClick()

    @Test
    fun titleDialogShowsContentAndRunsOkWithoutCancelUnlessAsked() {
        // Counts OK calls. The second dialog passes an OK callback too, so the last assert proves
        // that cancel does not run it.
        var ok = 0
        MyTitleDialog.onShow(activity, strTitle = "标题", strContent = "内容", okClickBack = { ok++ })
        val shown = dialog
        assertEquals("标题", shown.findViewById<TextView>(R.id.title_dialog_tv_title).text.toString())
        assertEquals("内容", shown.findViewById<TextView>(R.id.title_dialog_tv_content).text.toString())
        // Without showCancelBtn the cancel button is expected to be gone.
        assertEquals(View.GONE, shown.findViewById<View>(R.id.title_dialog_tv_cancel).visibility)
        click(R.id.title_dialog_tv_ok)
        assertEquals(1, ok)
        // OK is expected to close the dialog as well as call back.
        assertFalse(shown.isShowing)

        var cancelled = 0
        MyTitleDialog.onShow(activity, strContent = "删除？", showCancelBtn = true, cancelClickBack = { cancelled++ }, okClickBack = { ok++ })
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.title_dialog_tv_cancel).visibility)
        click(R.id.title_dialog_tv_cancel)
        assertEquals(1, cancelled)
        // Still 1: the cancel click ran only cancelClickBack.
        assertEquals(1, ok)
    }

    @Test
    fun inputDialogHandsTypedTextOnAndIgnoresBlank() {
        val typed = ArrayList<String>()
        MyInputDialog.onShow(activity, "昵称", "请输入昵称", 1, { typed.add(it) })
        val shown = dialog
        // OK with the field still empty must not reach the callback, as the empty list after it
        // checks.
        click(R.id.input_dialog_tv_ok)
        assertEquals(listOf<String>(), typed)
        shown.findViewById<EditText>(R.id.input_dialog_tv_content).setText("小明")
        click(R.id.input_dialog_tv_ok)
        assertEquals(listOf("小明"), typed)
        assertFalse(shown.isShowing)
        // The OK callback may ask again: the next input dialog stays open.
        MyInputDialog.onShow(activity, "昵称", "请输入昵称", 1, { MyInputDialog.onShow(activity, "昵称", "请再输入", 1, { typed.add(it) }) })
        dialog.findViewById<EditText>(R.id.input_dialog_tv_content).setText("小红")
        click(R.id.input_dialog_tv_ok)
        // Checks that the dialog now on screen carries the second hint and is still showing after
        // the first dialog's OK handling has finished.
        assertEquals(true to "请再输入", dialog.isShowing to dialog.findViewById<EditText>(R.id.input_dialog_tv_content).hint.toString())
        // Closes the input dialog left open, through the static call.
        MyInputDialog.onDismiss()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun picturePickerCallsNothingBackForAFileThatIsNoImage() {
        // A plain text file, so decoding it as an image cannot succeed.
        val note = File(activity.cacheDir, "note.txt").apply { writeText("no image") }
        val picked = ArrayList<String>()
        MyChoicePicDialog.onShow(activity)
        click(R.id.choice_pic_dialog_tv_get_from_local)
        // Hands getPic a result Intent whose data is the text file's URI, under the BENDI type.
        MyChoicePicDialog.getPic(activity, null, MyChoicePicDialog.Type.BENDI.vales, Intent().setData(Uri.fromFile(note)), { picked.add(it) })
        // From here on, AsyncTask work runs inline on the calling thread, so anything the next
        // call starts has finished before the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        MyChoicePicDialog.onZoomAndWriteToSdcard(activity, note.path, 100) { picked.add(it) }
        // Runs posted main-thread work, so any result callback would have fired before the check.
        shadowOf(Looper.getMainLooper()).idle()
        // Neither path may call back for a file that is no image.
        assertEquals(listOf<String>(), picked)
    }

    @Test
    fun pickersHandThePickedValueOn() {
        var date: List<String>? = null
        // Years 2000 to 2030 with 2020-02-09 preselected. The callback receives strings with month
        // and day padded to two digits: 2 becomes "02" and 9 becomes "09".
        MyDateDialog.onShow(activity, 2000, 2030, 2020, 2, 9, { y, m, d -> date = listOf(y, m, d) })
        click(R.id.dialog_choice_date_tv_ok)
        assertEquals(listOf("2020", "02", "09"), date)

        var time: Pair<Int, Int>? = null
        MyTimeDialog.onShow(activity, 8, 30, { h, m -> time = h to m })
        click(R.id.dialogShiJianTvOk)
        // The time comes back as the preselected ints, unpadded.
        assertEquals(8 to 30, time)

        var range: Pair<Int, Int>? = null
        var cancelled = false
        // Six-entry lists with two empty entries at each end. Pressing OK without scrolling hands
        // back 2 to 2, the index of "18" and of "30", the first non-empty entries.
        MyRangeDialog.onShow(activity, listOf("", "", "18", "19", "", ""), listOf("", "", "30", "40", "", ""),
            { l, r -> range = l to r }, { cancelled = true })
        // Cancel runs only the cancel callback, so range stays null.
        click(R.id.dialog_choice_range_tv_cancel)
        assertNull(range)
        // Opened this time without a cancel callback.
        MyRangeDialog.onShow(activity, listOf("", "", "18", "19", "", ""), listOf("", "", "30", "40", "", ""), { l, r -> range = l to r })
        click(R.id.dialog_choice_range_tv_ok)
        assertEquals(2 to 2, range)
        // cancelled was set by the first range dialog's cancel click, and nothing reset it.
        assertEquals(true, cancelled)
    }
}
