/*
 * Collects photos of both sides of an ID card plus a typed name and ID number, then submits them
 * for real-name verification. Tapping a card image records its slot in mType, checks the camera
 * permission (request code 0) and opens the picture picker, either at once or from
 * onRequestPermissionsResult. The picker's result comes back to onActivityResult, where the
 * picture is read, scaled, written and uploaded through PublicModel.onUpPic. The returned URL is
 * stored in mIdCardImg1 or mIdCardImg2 according to mType and shown in the matching image. The
 * submit button validates every field, sends everything through mModel, and finishes with
 * RESULT_OK once the user confirms the result dialog.
 */
package com.quabemex.ygw.view.activity.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.EditText
import android.widget.ImageView
import com.example.xutils.dialog.MyChoicePicDialog
import com.example.xutils.dialog.MyTitleDialog
import com.example.xutils.img.MyImage
import com.example.xutils.tools.MyPermission
import com.example.xutils.tools.MyToast
import com.google.android.material.button.MaterialButton
import com.quabemex.ygw.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.model.PublicModel
import com.quabemex.ygw.model.RealNameAuthenticationModel

class RealNameAuthenticationActivity : MyActivity() {

    companion object {
        /**
         * Starts the screen for a result, so the caller gets RESULT_OK in its onActivityResult
         * with the same requestCode after a confirmed submission.
         */
        fun onStart(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(
                Intent(
                    activity,
                    RealNameAuthenticationActivity::class.java
                )
                , requestCode
            )
        }
    }

    override fun onGetContentViewLayoutId(): Int {
        return com.example.yiyuan.yiyuanjiuye.R.layout.activity_real_name_authentication
    }

    /**
     * Slot for the next uploaded picture: 0 means the front image and mIdCardImg1, and any other
     * value means the back. It is read when the upload callback runs, not when the picker opens.
     */
    private var mType = 0
    private val mModel = RealNameAuthenticationModel()

    /**
     * Uploaded URLs for the front and back; they stay blank until an upload succeeds, and a later
     * upload for the same slot overwrites them.
     */
    private var mIdCardImg1 = ""
    private var mIdCardImg2 = ""

    override fun onInit() {

    }

    override fun onSetClick() {
        findViewById<ImageView>(R.id.act_real_name_authentication_img_id_1).apply {
            setOnClickListener {
                // This must be set before the picker opens (now, or once a pending camera
                // permission is granted), because the upload callback routes the URL by this value.
                mType = 0
                // If the camera permission is already granted, the picker opens now. Otherwise the
                // grant arrives in onRequestPermissionsResult with request code 0.
                if (MyPermission.checkPermission(
                        activity = this@RealNameAuthenticationActivity,
                        permission = Manifest.permission.CAMERA,
                        requestCode = 0
                    )
                ) {
                    MyChoicePicDialog.onShow(this@RealNameAuthenticationActivity)
                }
            }
        }

        findViewById<ImageView>(R.id.act_real_name_authentication_img_id_2).apply {
            setOnClickListener {
                // Same flow as the front image but marks the back slot; both images share
                // permission request code 0, so the permission result relies only on mType to know
                // which image was tapped.
                mType = 1
                if (MyPermission.checkPermission(
                        activity = this@RealNameAuthenticationActivity,
                        permission = Manifest.permission.CAMERA,
                        requestCode = 0
                    )
                ) {
                    MyChoicePicDialog.onShow(this@RealNameAuthenticationActivity)
                }
            }
        }

        findViewById<MaterialButton>(R.id.act_real_name_authentication_tv_ok).apply {
            setOnClickListener {
                // Checks run in a fixed order (front photo, back photo, name, ID number) and only
                // the first missing item is reported; isBlank also rejects input that is only
                // whitespace.
                if (mIdCardImg1.isBlank()) {
                    MyTitleDialog.onShow(
                        context = this@RealNameAuthenticationActivity,
                        strContent = "请拍摄身份证正面"
                    )
                    return@setOnClickListener
                }

                if (mIdCardImg2.isBlank()) {
                    MyTitleDialog.onShow(
                        context = this@RealNameAuthenticationActivity,
                        strContent = "请拍摄身份证反面"
                    )
                    return@setOnClickListener
                }

                if (this@RealNameAuthenticationActivity.findViewById<EditText>(R.id.act_real_name_authentication_edt_name).text.isBlank()) {
                    MyTitleDialog.onShow(
                        context = this@RealNameAuthenticationActivity,
                        strContent = "请输入真实姓名"
                    )
                    return@setOnClickListener
                }

                if (this@RealNameAuthenticationActivity.findViewById<EditText>(R.id.act_real_name_authentication_edt_card_number).text.isBlank()) {
                    MyTitleDialog.onShow(
                        context = this@RealNameAuthenticationActivity,
                        strContent = "请输入身份证号码"
                    )
                    return@setOnClickListener
                }

                // The field text is read again here without trimming, so any surrounding spaces
                // are sent as typed.
                mModel.onRealNameAuthentication(
                    activity = this@RealNameAuthenticationActivity
                    , name = this@RealNameAuthenticationActivity.findViewById<EditText>(R.id.act_real_name_authentication_edt_name).text.toString()
                    , idCard = this@RealNameAuthenticationActivity.findViewById<EditText>(R.id.act_real_name_authentication_edt_card_number).text.toString()
                    , idCardFrontUrl = mIdCardImg1
                    , idCardBackUrl = mIdCardImg2
                ) {
                    // The model hands a message string to this lambda; RESULT_OK is set and the
                    // screen closes only from the dialog's OK callback.
                    MyTitleDialog.onShow(
                        context = this@RealNameAuthenticationActivity,
                        strContent = it,
                        okClickBack = {
                            this@RealNameAuthenticationActivity.setResult(RESULT_OK)
                            finish()
                        }
                    )
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only request code 0, the camera request from both images, is handled; any other code
        // gets nothing beyond the super call.
        when (requestCode) {
            0 -> {
                for (result in grantResults) {
                    // The picker opens once for each granted entry, which is one time for the
                    // single camera permission, for the slot the tapped image set in mType.
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        MyChoicePicDialog.onShow(this)
                    } else {
                        // A denied entry shows a toast and leaves the picker closed, while mType
                        // keeps the tapped slot.
                        MyToast.showToast("请打开定位权限")
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picker results are ignored, so the slot keeps its earlier URL.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // request codes of the picture picker
                1000, 1001, 1002 -> {
                    // Each step passes its output to the next through a callback: getPic resolves
                    // the picture path, onZoomAndWriteToSdcard (given 6144) produces the file to
                    // send, and onUpPic uploads it and returns a URL.
                    MyChoicePicDialog.getPic(this, null, requestCode, data, { picPath ->
                        MyChoicePicDialog.onZoomAndWriteToSdcard(
                            this,
                            picPath,
                            6144
                        ) {
                            PublicModel.onUpPic(this, it) { url ->
                                if (mType == 0) {
                                    mIdCardImg1 = url
                                    MyImage.loadPic(
                                        imageView = findViewById(R.id.act_real_name_authentication_img_id_1),
                                        picPath = url
                                    )
                                } else {
                                    mIdCardImg2 = url
                                    MyImage.loadPic(
                                        imageView = findViewById(R.id.act_real_name_authentication_img_id_2),
                                        picPath = url
                                    )
                                }
                            }
                        }
                    })
                }
            }
        }
    }
}
