/*
 * Shows the logged-in user's profile from the shared login data and lets the user change the
 * nickname, sex, birth date and head picture, or open screens for shop info, real-name checks,
 * linked accounts, bank cards and addresses. onStart stores the caller's callback and starts the
 * screen with a flag that shows or hides the shop row. onInit fills the views and onSetClick wires
 * each item. Sex and birth date can be set only while their label is blank, after a warning. A
 * head picture is chosen in a dialog and comes back through onActivityResult, where it is shrunk,
 * uploaded and saved; nickname and picture changes fire the stored callback.
 */
package com.quabemex.ygw.view.activity.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.example.xutils.dialog.MyChoicePicDialog
import com.example.xutils.dialog.MyInputDialog
import com.example.xutils.dialog.MyTitleDialog
import com.example.xutils.dialog.date.MyDateDialog
import com.example.xutils.img.MyImage
import com.example.xutils.tools.MyScreen
import com.google.android.material.imageview.ShapeableImageView
import com.quabemex.ygw.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.base.MyApplication
import com.quabemex.ygw.dialog.DialogSex
import com.quabemex.ygw.model.MyInfoModel
import com.quabemex.ygw.model.PublicModel
import com.quabemex.ygw.view.activity.mine.set.BankCardListActivity
import com.quabemex.ygw.view.activity.mine.set.BindingAccountActivity
import com.quabemex.ygw.view.activity.mine.set.ReceivingGoodsAddressListActivity
import com.quabemex.ygw.view.activity.mine.shop.AddShopActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class MyInfoActivity : MyActivity() {
    companion object {
        /**
         * Held in the companion, replaced by each onStart call and cleared when this screen closes;
         * it is invoked after nickname or head picture changes so the caller can refresh.
         */
        private var mCallBack: (() -> Unit)? = null
        /**
         * Each call replaces any earlier callback, so only the caller that opened the screen most
         * recently is notified.
         */
        fun onStart(activity: Activity, isExistShop: Boolean, callBack: () -> Unit) {
            mCallBack = callBack
            val intent = Intent(activity, MyInfoActivity::class.java)
            intent.putExtra(IS_EXIST_SHOP, isExistShop)
            activity.startActivity(intent)
        }

        private const val IS_EXIST_SHOP = "is_exist_shop"
    }

    override fun onGetContentViewLayoutId() = com.example.yiyuan.yiyuanjiuye.R.layout.activity_my_info
    override fun onInit() {
        // A missing extra reads as false, so the shop row stays hidden unless the caller passes
        // true.
        if (intent.getBooleanExtra(IS_EXIST_SHOP, false)) {
            findViewById<LinearLayout>(R.id.actMyInfoLinearLayoutTopTable).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.actMyInfoLinearLayoutTopTable).visibility = View.GONE
        }
        //设置信息
        MyApplication.instance.mPublicData.mLoginUserData?.apply {
            // This block runs only when login data exists; otherwise the views keep their layout
            // text, and the blank checks below see real name, sex and birth as unset.
            MyImage.loadPic(findViewById(R.id.act_my_info_img_user_head), picImg)
            findViewById<TextView>(R.id.act_my_info_tv_user_name).text = realName
            findViewById<TextView>(R.id.act_my_info_tv_user_nickname).text = userName
            // Code 1 shows male and 2 shows female; any other code leaves the label blank, which
            // is what later lets the sex item open its one-time setter.
            findViewById<TextView>(R.id.act_my_info_tv_sex).text = when (sex) {
                1 -> "男"
                2 -> "女"
                else -> ""
            }
            // Longer values are cut to ten characters, e.g. "1990-05-12 00:00:00" shows
            // "1990-05-12"; values of ten characters or fewer are shown unchanged.
            findViewById<TextView>(R.id.act_my_info_tv_birth).text =
                if (birth.length > 10) birth.substring(0, 10) else birth
            findViewById<TextView>(R.id.act_my_info_tv_phone).text = phone
        }
    }

    /**
     * Sends the nickname, sex, birth and head-path updates; its callbacks run only when an update
     * reports success.
     */
    private val mModel = MyInfoModel()

    override fun onSetClick() {
        //提交店铺信息
        findViewById<TextView>(R.id.actMyInfoTvShopInfo).setOnClickListener {
            // A non-null shop result opens AddShopActivity with that data, a null result does
            // nothing, and the failure callback closes this screen.
            PublicModel.getUserShopInfo(this, {
                it?.apply {
                    AddShopActivity.onStart(this@MyInfoActivity, this)
                }
            }, {
                finish()
            })
        }
        //设置头像
        findViewById<ShapeableImageView>(R.id.act_my_info_img_user_head).setOnClickListener {
            // The picture dialog opens only after camera permission is granted; the picked image
            // returns through onActivityResult with codes 1000 to 1002.
            requestCameraPermissions {
                MyChoicePicDialog.onShow(this)
            }
        }
        findViewById<TextView>(R.id.act_my_info_tv_real_name_title).setOnClickListener {
            // A blank real name counts as not yet authenticated; request code 0 makes
            // onActivityResult refresh the name when authentication returns OK.
            if (findViewById<TextView>(R.id.act_my_info_tv_user_name).text.isBlank()) {
                RealNameAuthenticationActivity.onStart(this, 0)
            } else MyTitleDialog.onShow(this, strContent = "已经认证过了，不需要重复认证")
        }
        findViewById<TextView>(R.id.act_my_info_tv_nickname_title).setOnClickListener {
            // The nickname label and the caller are updated only after the model reports success,
            // so a failed update leaves the old text.
            MyInputDialog.onShow(this, "昵称", "请输入昵称", 1, { content ->
                mModel.onUpdateNickName(this, content) {
                    findViewById<TextView>(R.id.act_my_info_tv_user_nickname).text = content
                    mCallBack?.invoke()
                }
            })
        }
        findViewById<TextView>(R.id.act_my_info_tv_sex_title).setOnClickListener {
            // The blank label is the only guard here, so sex can be set once per shown value.
            if (findViewById<TextView>(R.id.act_my_info_tv_sex).text.isBlank()) {
                MyTitleDialog.onShow(
                    this,
                    "注意",
                    "性别一旦设置，就不能更改",
                    true,
                    okClickBack = {
                        DialogSex.onShow(this) { index ->
                            if (index != 0)
                                // Index 0 sends nothing; any other index is sent as the new sex
                                // code, and the label is then rebuilt from the shared login data
                                // rather than from the index.
                                mModel.onUpdateSex(this, index) {
                                    MyTitleDialog.onShow(this, strContent = it)
                                    MyApplication.instance.mPublicData.mLoginUserData?.apply {
                                        findViewById<TextView>(R.id.act_my_info_tv_sex).text =
                                            when (sex) {
                                                1 -> "男"
                                                2 -> "女"
                                                else -> ""
                                            }
                                    }
                                }
                        }
                    })
            } else MyTitleDialog.onShow(this, strContent = "设置过了，不能在修改了")
        }
        findViewById<TextView>(R.id.act_my_info_tv_birth_title).setOnClickListener {
            if (findViewById<TextView>(R.id.act_my_info_tv_birth).text.isBlank()) {
                // The date dialog covers the last 120 years and starts on today. Calendar months
                // count from zero, so the month is passed plus one and the picked month minus one
                // is set back. For example, picking 2000, 3, 15 sets the calendar to 15 March
                // 2000, which is sent as "2000-03-15".
                MyTitleDialog.onShow(
                    this,
                    "注意",
                    "出生日期一旦设置，就不能更改",
                    true,
                    okClickBack = {
                        val c = Calendar.getInstance()
                        MyDateDialog.onShow(
                            this,
                            startYear = c[Calendar.YEAR] - 120,
                            endYear = c[Calendar.YEAR],
                            year = c[Calendar.YEAR],
                            month = c[Calendar.MONTH] + 1,
                            day = c[Calendar.DAY_OF_MONTH],
                            callBackOk = { year, month, day ->
                                c[year.toInt(), month.toInt() - 1] = day.toInt()
                                val sdf = SimpleDateFormat("yyyy-MM-dd")
                                mModel.onUpdateBirth(
                                    this@MyInfoActivity,
                                    sdf.format(Date(c.timeInMillis))
                                ) {
                                    // The model's message is shown, then the label is read again
                                    // from the login data and cut to ten characters as in onInit.
                                    MyTitleDialog.onShow(this, strContent = it)
                                    MyApplication.instance.mPublicData.mLoginUserData?.apply {
                                        findViewById<TextView>(R.id.act_my_info_tv_birth).text =
                                            if (birth.length > 10) birth.substring(0, 10) else birth
                                    }
                                }
                            }
                        )
                    }
                )
            } else MyTitleDialog.onShow(this, strContent = "设置过了，不能在修改了")
        }
        // These items only open their own screens and read no result back.
        findViewById<TextView>(R.id.actMyInfoTvGuanLianZhangHao).setOnClickListener {
            BindingAccountActivity.onStart(this)
        }
        findViewById<TextView>(R.id.actMyInfoTvWoDeYinHangKa).setOnClickListener {
            BankCardListActivity.onStart(this)
        }
        findViewById<TextView>(R.id.actMyInfoTvShouHuoDiZhi).setOnClickListener {
            ReceivingGoodsAddressListActivity.onStart(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored, so a cancelled authentication or picture pick
        // changes nothing.
        if (resultCode == RESULT_OK) {
            //设置信息界面回来的
            if (requestCode == 0) {
                MyApplication.instance.mPublicData.mLoginUserData?.let {
                    findViewById<TextView>(R.id.act_my_info_tv_user_name).text = it.realName
                }
            }
            //设置图片
            else if (requestCode in 1000..1002) {
                // Each step runs in the next one's callback: getPic returns a picture cropped to a
                // square of screen width, onZoomAndWriteToSdcard writes a resized copy, onUpPic
                // uploads it and returns a path, and onUpdateHeadPath saves that path.
                MyChoicePicDialog.getPic(
                    activity = this,
                    fragment = null,
                    requestCode = requestCode,
                    intent = data,
                    callBack = {
                        MyChoicePicDialog.onZoomAndWriteToSdcard(
                            activity = this,
                            path = it,
                            size = 6144,
                            callBack = { path ->
                                PublicModel.onUpPic(this, path) { picPath ->
                                    mModel.onUpdateHeadPath(
                                        this,
                                        picPath
                                    ) {
                                        // The image loads from the uploaded path, not the local
                                        // file, so the view matches what was saved.
                                        MyImage.loadPic(
                                            findViewById(R.id.act_my_info_img_user_head),
                                            picPath
                                        )
                                        mCallBack?.invoke()
                                    }
                                }
                            }
                        )
                    },
                    aspectx = MyScreen.screenWidth,
                    aspecty = MyScreen.screenWidth
                )
            }
        }
    }

    /**
     * During a configuration change isFinishing is false, so the callback is kept for the
     * recreated screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Closed for good: the caller's callback is let go, so it no longer keeps the caller alive.
        if (isFinishing) mCallBack = null
    }
}
