/*
 * Edits a goods description. The field starts from the passed data's introduce. Save sends the
 * trimmed text with the goods id through the model. On the model's success callback, RESULT_OK and
 * the text under "content" are set for the caller.
 */
package com.quabemex.ygw.view.activity.mine.shop

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.example.xutils.dialog.MyTitleDialog
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.dataclass.GoodsAddOrUpdateData
import com.quabemex.ygw.model.ShopGoodsAddOrUpdateModel

/**
 * 商品描述：编辑后保存到服务器，返回时以 "content" 交给商品编辑界面
 */
class ShopGoodsAddContentActivity : MyActivity() {

    companion object {
        fun onStart(activity: Activity, data: GoodsAddOrUpdateData, requestCode: Int) {
            activity.startActivityForResult(
                Intent(activity, ShopGoodsAddContentActivity::class.java).putExtra("data", data), requestCode)
        }
    }

    private val mModel = ShopGoodsAddOrUpdateModel()
    /**
     * Read from the intent on every access. A missing or differently typed extra makes the cast
     * throw.
     */
    private val mData get() = intent.getSerializableExtra("data") as GoodsAddOrUpdateData
    private val mEdtContent get() = findViewById<EditText>(R.id.act_shop_goods_add_content_edt_content)

    override fun onGetContentViewLayoutId() = R.layout.activity_shop_goods_add_content

    override fun onInit() {
        mEdtContent.setText(mData.introduce)
    }

    override fun onSetClick() {
        findViewById<TextView>(R.id.act_shop_goods_add_content_btn_save).setOnClickListener {
            val content = mEdtContent.text.toString().trim()
            if (content.isEmpty()) {
                MyTitleDialog.onShow(this, null, "请输入商品描述")
                // Blank input stops here, so no empty description reaches the model.
                return@setOnClickListener
            }
            // The model shows the server's message; going back hands the saved text on.
            mModel.onUpdateGoodsInfomation(this, mData.goodId, content) {
                // Only the result is set here; the activity is not finished in this callback.
                setResult(RESULT_OK, Intent().putExtra("content", content))
            }
        }
    }
}
