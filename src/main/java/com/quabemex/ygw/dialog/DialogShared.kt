/*
 * Shows a full-width bottom sheet that offers two ways to share an invitation code, plus a cancel
 * button. Both share buttons go through sharedToWx and differ only in the scene value they pass
 * on, 0 or 1. The sheet closes once the share call returns. The sheet is cancelable, so back
 * presses and outside taps also close it.
 */
package com.quabemex.ygw.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.widget.TextView
import com.example.scan.MyQrCode
import com.example.wx.MyWeiXin
import com.example.xutils.tools.MyScreen
import com.example.yiyuan.yiyuanjiuye.R

//分享
object DialogShared {

    private var mDialog : Dialog? = null

    fun onInit(act : Activity){
        mDialog = Dialog(act, R.style.bantongming_background_dialog)
        mDialog!!.setContentView(R.layout.dialog_shared)
        mDialog!!.setCancelable(true)

        val window = mDialog!!.window
        window!!.setWindowAnimations(R.style.dialog_bottom_animation)
        window.setGravity(Gravity.BOTTOM)
        val layoutParams = window.attributes
        layoutParams.width = MyScreen.screenWidth
    }

    fun onShow(activity : Activity,InvitationCode : String){
        onDismiss()
        onInit(activity)

        if (mDialog == null){
            return
        }

        mDialog!!.findViewById<TextView>(R.id.dialog_shared_tv_wx_friend).setOnClickListener {
            sharedToWx(activity,InvitationCode,0)
        }

        mDialog!!.findViewById<TextView>(R.id.dialog_shared_tv_wx_friends).setOnClickListener {
            sharedToWx(activity,InvitationCode,1)
        }

        mDialog!!.findViewById<TextView>(R.id.dialog_shared_btn_cancel).setOnClickListener {
            onDismiss()
        }

        mDialog!!.show()
    }

    private fun sharedToWx(act : Activity,invitationCode : String,scene:Int){

        // The code is appended to the registration link as its query value. The same link feeds
        // both the generated bitmap and the share call.
        val url = "https://www.app.example/sso/#/register?code=" + invitationCode

        // The bitmap is generated from the link at 100dp square. It is then passed to
        // onSharedLianJie together with the link, a title, the code and the scene value.
        val bitmap = MyQrCode.onCreateQrCode(url,MyScreen.dip2px(100F),MyScreen.dip2px(100F))

        MyWeiXin.onSharedLianJie(act, url,"邀请好友",invitationCode,bitmap!!,scene)

        onDismiss()
    }

    fun onDismiss(){
        mDialog?.dismiss()
        mDialog = null
    }
}
