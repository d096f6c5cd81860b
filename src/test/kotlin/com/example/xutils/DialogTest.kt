package com.example.xutils

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.example.xutils.base.BaseApplication
import com.example.xutils.dialog.MyTitleDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class DialogTest {

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun titleDialogShowsContentAndRunsOk() {
        var ok = 0
        MyTitleDialog.onShow(activity, strTitle = "标题", strContent = "内容", okClickBack = { ok++ })
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("内容", dialog.findViewById<TextView>(R.id.title_dialog_tv_content).text.toString())
        assertEquals(View.GONE, dialog.findViewById<TextView>(R.id.title_dialog_tv_cancel).visibility)
        dialog.findViewById<TextView>(R.id.title_dialog_tv_ok).performClick()
        assertEquals(1, ok)
        assertTrue(!dialog.isShowing)
    }
}
