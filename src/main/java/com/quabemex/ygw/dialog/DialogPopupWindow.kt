/*
 * Shows a small popup menu with one text row per string in the list, placed at the top-end corner
 * of the window that holds the given view. onShow first closes any earlier popup, then builds the
 * rows and gives each one a click handler that reports its list index. It then stores the new
 * popup in the shared field so that onDismiss can close it later.
 */
package com.quabemex.ygw.dialog

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.example.xutils.tools.MyScreen
import com.example.yiyuan.yiyuanjiuye.R

object DialogPopupWindow {

    private var mPopupWindow : PopupWindow? = null

    fun onShow(activity: Activity,list:List<String>,view:View,callBack: (Int) -> Unit){
        onDismiss()

        val inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_popup_window, null)

        val mLinearLayout = inflate.findViewById<LinearLayout>(R.id.dialog_popup_window_linear_layout)

        mLinearLayout.removeAllViews()

        // Rows are added in list order, so the index passed to callBack matches the item's
        // position in the list. An empty list still shows a popup with no rows.
        list.forEachIndexed { index:Int, item:String ->
            val mTextView = TextView(activity)
            mTextView.setPadding(MyScreen.dip2px(20F),MyScreen.dip2px(10F),MyScreen.dip2px(20F),
                MyScreen.dip2px(10F))
            mTextView.textSize = 14F
            mTextView.setTextColor(ContextCompat.getColor(activity,R.color.tv_title_color))

            mTextView.text = item

            mTextView.setOnClickListener {
                callBack(index)

                onDismiss()
            }

            mLinearLayout.addView(mTextView)
        }

        val mPopupWindow = PopupWindow(inflate,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        mPopupWindow.isOutsideTouchable = true
        // A background drawable is set together with isOutsideTouchable so that taps outside the
        // popup close it.
        mPopupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mPopupWindow.showAtLocation(view, Gravity.TOP or Gravity.END, MyScreen.dip2px(6F),MyScreen.dip2px(70F))

        // The local val has the same name as the field, so the qualified name is needed to store
        // the popup in the field.
        DialogPopupWindow.mPopupWindow = mPopupWindow
    }

    fun onDismiss(){
        mPopupWindow?.dismiss()
        mPopupWindow = null
    }
}
