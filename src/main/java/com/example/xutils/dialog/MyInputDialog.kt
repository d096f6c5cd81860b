/*
 * Shows one text input dialog at a time and hands non-blank text to a callback. onShow calls
 * onInit, which dismisses any earlier dialog and builds a centred one, then sets title, hint and
 * input type and wires the buttons. Both buttons hide the keyboard before onDismiss, because
 * hideKeyboard finds the text field through mDialog, which onDismiss clears.
 */
package com.example.xutils.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.example.xutils.R
import com.example.xutils.tools.MyScreen

object MyInputDialog {
    private var mDialog:Dialog?=null

    /**
     * width 传0 时宽度是屏幕宽度-60dp，否则使用传入的宽度
     * inputType 是输入框的输入类型
     */
    fun onShow(activity: Activity, title:String, hint:String, inputType:Int, callBack: (String) -> Unit, width:Int=0){
        onInit(activity,width)
        mDialog?.run {
            findViewById<TextView>(R.id.input_dialog_tv_title).text=title
            findViewById<EditText>(R.id.input_dialog_tv_content).run {
                this.inputType=inputType
                this.hint =hint
            }
            findViewById<TextView>(R.id.input_dialog_tv_cancel).setOnClickListener {
                hideKeyboard(activity)
                onDismiss()
            }
            findViewById<TextView>(R.id.input_dialog_tv_ok).setOnClickListener {
                val text = findViewById<EditText>(R.id.input_dialog_tv_content).text.toString()
                // Blank input is ignored and the dialog stays open. The dialog is closed before the
                // callback runs, so the callback may open another input dialog.
                if(!text.isNullOrBlank()){
                    hideKeyboard(activity)
                    onDismiss()
                    callBack.invoke(text)
                }
            }
            show()
        }
    }

    fun onDismiss(){
        mDialog?.run {
            if(isShowing){
               dismiss()
            }
        }
        mDialog=null
    }

    fun hideKeyboard(activity: Activity){
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // mDialog must still be set here; after onDismiss the !! throws.
        manager.hideSoftInputFromWindow(mDialog!!.findViewById<EditText>(R.id.input_dialog_tv_content).windowToken,InputMethodManager.HIDE_NOT_ALWAYS)

    }

    fun onInit(context: Context,width:Int){
        // Closing any dialog still held keeps only one input dialog open.
        onDismiss()
        mDialog =Dialog(context, R.style.bantongming_background_dialog).apply {
            setContentView(R.layout.input_dialog)
            setCancelable(false)
        }
        mDialog?.run {
            window!!.run {
                setWindowAnimations(R.style.dialog_center_animation)
                setGravity(Gravity.CENTER)
                // Width 0 means screen width minus 60dp; any other value is used as pixels.
                if(width==0)attributes.width=MyScreen.run { screenWidth-dip2px(60f) }
                else attributes.width=width
            }
        }
    }

}
