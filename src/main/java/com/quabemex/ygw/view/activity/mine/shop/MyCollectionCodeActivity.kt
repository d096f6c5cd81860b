/*
 * Shows a shop's payment QR code with its title and logo, and can save the whole layout as an
 * image. onInit sizes the decorative images from the screen width, draws the QR code for martId at
 * two sizes and loads the logo into two views. The save button, set up in onSetClick, renders the
 * layout to a bitmap once the permission callback runs. It then writes that bitmap to external
 * storage.
 */
package com.quabemex.ygw.view.activity.mine.shop

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.scan.MyQrCode
import com.example.xutils.dialog.MyTitleDialog
import com.example.xutils.img.MyImage
import com.example.xutils.tools.MyScreen
import com.example.xutils.tools.layoutToBitmap
import com.quabemex.ygw.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import com.quabemex.ygw.base.MyActivity
import java.text.SimpleDateFormat
import java.util.Date

class MyCollectionCodeActivity : MyActivity() {

    companion object {
        fun onStart(activity: Activity, martId: Int, title: String, logo: String) {
            val intent = Intent(activity, MyCollectionCodeActivity::class.java)
            intent.putExtra("martId", martId)
            intent.putExtra("title", title)
            intent.putExtra("logo", logo)
            activity.startActivity(intent)
        }
    }

    override fun onInit() {


        // The height is scaled from the screen width in the ratio 428/1080; on a 720 px wide
        // screen, 720 * 428 / 1080 gives 285 after integer division.
        findViewById<ImageView>(R.id.act_my_collection_code_img_head).layoutParams.height =
                MyScreen.screenWidth * 428 / 1080

        // Same scaling with 333/1080, for example 222 px on a 720 px wide screen.
        findViewById<ImageView>(R.id.act_my_collection_code_img_foot).layoutParams.height =
                MyScreen.screenWidth * 333 / 1080

        val title = intent.getStringExtra("title")

        // Without a title extra, both text views keep their layout text.
        if (title != null) {
            findViewById<TextView>(R.id.act_my_collection_code_tv_title).text = title

            findViewById<TextView>(R.id.act_my_invite_code_tv_xingming).text = title

        }


        // A missing extra gives 0, and the codes below are still drawn with martId=0.
        val martId = intent.getIntExtra("martId", 0)

        findViewById<ImageView>(R.id.act_my_collection_code_img_code_1).apply {
            // The save handler reads this tag and does nothing while it is 0; it is set to 1 here.
            tag = 1
            setImageBitmap(
                    MyQrCode.onCreateQrCode(
                            "https://www.shop.example/pay/?martId=$martId",
                            800,
                            800
                    )
            )

        }


        findViewById<ImageView>(R.id.act_my_collection_code_img_code).apply {

            // The same link is drawn again at 1000 by 1000.
            setImageBitmap(
                    MyQrCode.onCreateQrCode(
                            "https://www.shop.example/pay/?martId=$martId",
                            1000,
                            1000
                    )
            )
        }

        val logo = intent.getStringExtra("logo")
        // Without a logo extra, neither logo view is loaded.
        if (logo != null) {
            MyImage.loadPic(
                    findViewById<ShapeableImageView>(R.id.act_my_collection_code_img_login_1),
                    logo,
                    0,
                    0
            )

            MyImage.loadPic(
                    findViewById<ShapeableImageView>(R.id.act_my_collection_code_img_login_2),
                    logo,
                    0,
                    0
            )
        }

        // Ratio 299/1043, for example 720 * 299 / 1043 = 206 px.
        findViewById<ImageView>(R.id.act_my_collection_code_img_pay_method).layoutParams.height =
                MyScreen.screenWidth * 299 / 1043
    }

    override fun onSetClick() {
        findViewById<MaterialButton>(R.id.act_my_collection_code_btn_save).setOnClickListener {
            if (findViewById<ImageView>(R.id.act_my_collection_code_img_code_1).tag.toString().toIntOrNull() == 0) return@setOnClickListener
            // Saving runs only inside the callback passed to requestExternalPermissions.
            requestExternalPermissions({

                // 图片保存路径，以当前时间命名
                val path =
                        "${Environment.getExternalStorageDirectory().absoluteFile}/${SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
                                Date(System.currentTimeMillis())
                        )}.jpg"

                // Renders the whole layout, including title, logos and codes, to one bitmap and
                // saves it to path, which is named to the second, so two saves within one second
                // share a path. The two lambdas show a dialog on success and on failure.
                MyImage.savePicToSD(
                        this@MyCollectionCodeActivity,
                        findViewById<ConstraintLayout>(R.id.act_my_collection_code_layout).layoutToBitmap(),
                        path,
                        { MyTitleDialog.onShow(this@MyCollectionCodeActivity, strContent = "我的收款码保存成功") },
                        { MyTitleDialog.onShow(this@MyCollectionCodeActivity, strContent = "保存异常") })
            })

        }
    }

    override fun onGetContentViewLayoutId() = com.example.yiyuan.yiyuanjiuye.R.layout.activity_my_collection_code
}
