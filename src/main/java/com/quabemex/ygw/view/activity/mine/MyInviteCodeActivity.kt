/*
 * Shows the user's avatar, passed in through the userHead extra, and an invite code with its image
 * fetched by MyInviteCodeModel. A long press on the image saves a bitmap of the whole layout to
 * external storage after a permission request. The share button passes the loaded code text to
 * DialogShared.
 */
package com.quabemex.ygw.view.activity.mine

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.xutils.dialog.MyTitleDialog
import com.example.xutils.img.MyImage
import com.example.xutils.tools.layoutToBitmap
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import com.quabemex.ygw.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.dialog.DialogShared
import com.quabemex.ygw.model.MyInviteCodeModel
import java.text.SimpleDateFormat
import java.util.Date

/** 我的邀请码 */
class MyInviteCodeActivity : MyActivity() {

    private val mModel = MyInviteCodeModel()

    override fun onGetContentViewLayoutId(): Int {
        return R.layout.activity_my_invite_code
    }

    override fun onInit() {
        // 设置用户头像
        val userHead = intent.getStringExtra("userHead")
        findViewById<ShapeableImageView>(R.id.act_my_invite_code_img_head).apply {
            MyImage.loadPic(this, userHead ?: "", 0, 0)
        }

        // 获取我的邀请码信息
        getMyInviteCodeInfo()
    }

    override fun onSetClick() {
        // 长按保存邀请码图片
        findViewById<ImageView>(R.id.act_my_invite_code_img_invite_code).setOnLongClickListener {

            // The path is built and the file saved only inside the permission callback. The file
            // is named by the current time, to the second, under the external storage root, and
            // the bitmap covers act_my_invite_code_layout rather than just the code image.
            requestExternalPermissions {
                // 保存地址
                val savePicName = Environment.getExternalStorageDirectory()
                    .absoluteFile
                    .toString() + "/" + SimpleDateFormat("yyyy-MM-dd_HH-mm-ss")
                    .format(Date(System.currentTimeMillis())) + ".jpg"

                // 保存整个布局
                MyImage.savePicToSD(
                    this,
                    findViewById<ConstraintLayout>(R.id.act_my_invite_code_layout).layoutToBitmap(),
                    savePicName, {
                        // 保存成功
                        MyTitleDialog.onShow(this, strContent = "我的邀请码保存成功")
                    }, {
                        // 保存异常
                        MyTitleDialog.onShow(this, strContent = "保存异常")
                    }
                )
            }

            // Returning true consumes the long press, so no click is dispatched after it.
            return@setOnLongClickListener true
        }

        // 点击分享
        findViewById<MaterialButton>(R.id.act_my_invite_code_tv_shared).setOnClickListener {
            // The code TextView stays blank until the callback of getMyInviteCodeInfo fills it, so
            // this check blocks sharing before that reply.
            if (findViewById<TextView>(R.id.act_my_invite_code_tv_invite_code)
                    .text.isBlank()) {
                // 没有邀请码
                MyTitleDialog.onShow(this, strContent = "请先获取我的邀请码")
                return@setOnClickListener // 结束事件
            }

            DialogShared.onShow(
                this,
                findViewById<TextView>(R.id.act_my_invite_code_tv_invite_code).text.toString()
            ) // 打开分享
        }
    }

    /** 获取我的邀请码信息 */
    fun getMyInviteCodeInfo() {
        // The callback writes the code into the TextView that the share button reads, and loads
        // the picture into the image that takes the long press.
        mModel.getMyInviteCodeInfo(this) { inviteCode, inviteCodePic ->
            // 邀请码
            findViewById<TextView>(R.id.act_my_invite_code_tv_invite_code).text = inviteCode
            // 邀请码图片
            val imgInviteCode = findViewById<ImageView>(R.id.act_my_invite_code_img_invite_code)
            MyImage.loadPic(imgInviteCode, inviteCodePic)
        }
    }

    companion object {
        /**
         * userHead is stored under the key that onInit reads.
         */
        fun onStart(activity: Activity, userHead: String) {
            val intent = Intent(activity, MyInviteCodeActivity::class.java)
            intent.putExtra("userHead", userHead)
            activity.startActivity(intent)
        }
    }
}
