/*
 * Shows a dialog that accepts or rejects the item named by id and name, with a text box for a
 * reason. onShow rebuilds the dialog, fills in the title and name, and wires the two choice labels
 * to switch mType and swap their icons. The OK button checks the input and sends the verdict
 * through NetworkPackage. The dialog stays open until the request's success lambda runs; that
 * lambda then calls callBack and closes the dialog.
 */
package com.quabemex.ygw.dialog

import android.app.Activity
import android.app.Dialog
import android.widget.EditText
import android.widget.TextView
import com.example.xutils.dialog.MyTitleDialog
import com.example.xutils.tools.MyDrawable
import com.example.xutils.tools.MyScreen
import com.example.yiyuan.yiyuanjiuye.R
import com.google.android.material.button.MaterialButton
import com.quabemex.ygw.network.NetworkPackage

/**
 * mType keeps the chosen verdict: 1 accepts, 2 rejects. Each showing starts from 1, the choice the
 * dialog is drawn with.
 */
object DialogReviewShop {

    private var mDialog :Dialog? = null
    private var mType : Int = 1

    fun onInit(act : Activity){
        mDialog = Dialog(act, R.style.bantongming_background_dialog)
        mDialog!!.setContentView(R.layout.dialog_review_shop)
        mDialog!!.setCancelable(true)
        val window = mDialog!!.window
        window!!.setWindowAnimations(R.style.dialog_center_animation)

        val layoutParams = window.attributes
        layoutParams.width = MyScreen.screenWidth - MyScreen.dip2px(60F)
    }

    fun onShow(activity:Activity, id:Int, title:String ,name:String,isShopReview:Boolean,callBack : ()->Unit){
        onDismiss()
        onInit(activity)
        // mType is reset before the dialog is shown, so a rejection chosen in an earlier showing
        // does not carry over.
        mType = 1

        if (mDialog == null){
            return
        }

        mDialog!!.findViewById<TextView>(R.id.dialog_review_shop_tv_title).text = title

        mDialog!!.findViewById<TextView>(R.id.dialog_review_shop_tv_shop_name).text = name

        // Each choice label sets mType and swaps both icons, so only one of the two is drawn as
        // selected.
        mDialog!!.findViewById<TextView>(R.id.dialog_review_shop_tv_yes).setOnClickListener {
            mType = 1

            MyDrawable.setDrawable(activity,mDialog!!.findViewById<TextView>(R.id.dialog_review_shop_tv_yes),R.mipmap.greem_select,0)
            MyDrawable.setDrawable(activity,mDialog!!.findViewById<TextView>(R.id.dialog_review_shop_tv_no),R.mipmap.no_select,0)
        }

        mDialog!!.findViewById<TextView>(R.id.dialog_review_shop_tv_no).setOnClickListener {
            mType = 2

            MyDrawable.setDrawable(activity,mDialog!!.findViewById<TextView>(R.id.dialog_review_shop_tv_yes),R.mipmap.no_select,0)
            MyDrawable.setDrawable(activity,mDialog!!.findViewById<TextView>(R.id.dialog_review_shop_tv_no),R.mipmap.greem_select,0)
        }

        mDialog!!.findViewById<MaterialButton>(R.id.dialog_review_shop_btn_cancel).setOnClickListener {
            onDismiss()
        }

        mDialog!!.findViewById<MaterialButton>(R.id.dialog_review_shop_btn_ok).setOnClickListener {
            // The text is read at click time, so it holds whatever was last typed before OK was
            // pressed.
            val content = mDialog!!.findViewById<EditText>(R.id.dialog_review_shop_edt_content).text

            // A reason is required only for a rejection. Accepting with an empty box sends an
            // empty string.
            if (mType == 2){
                if (content.isBlank()){
                    MyTitleDialog.onShow(activity, strContent = "拒绝原因不能为空")

                    return@setOnClickListener
                }
            }

            //店铺实名审核
            //店铺保证金审核
            if (isShopReview){
                // isShopReview picks reviewShopCommit; otherwise reviewMoneyCommit is used. Both
                // receive the same id, name, verdict and reason text.
                NetworkPackage.reviewShopCommit(activity,id,name,mType,content.toString(),{
                    callBack()
                    onDismiss()
                })
            }else{
                NetworkPackage.reviewMoneyCommit(activity,id,name,mType,content.toString(),{
                    callBack()

                    onDismiss()
                })
            }
        }

        mDialog!!.show()
    }

    fun onDismiss(){
        mDialog?.dismiss()
        mDialog = null
    }
}
