/*
 * Lets a shop owner create a new store item or edit an existing one, with
 * mModel.mGoodsAddOrUpdateData as the single record that every screen field reads from and writes
 * to. onInit fills that record from the launch extras and, when an item is passed in, loads its
 * details from the model and copies them into the views. onSetClick wires the buttons: the submit
 * button checks the inputs in order, copies them into the record, then saves or updates.
 * Parameters, content, pictures and specs open other screens, and only after the record has a
 * goodId. onActivityResult writes results from the category picker, photo picker and content
 * editor back into the same record.
 */
package com.quabemex.ygw.view.activity.mine.shop

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import com.example.xutils.dialog.MyChoicePicDialog
import com.example.xutils.dialog.MyTitleDialog
import com.example.xutils.img.MyImage
import com.example.xutils.tools.MyDrawable
import com.example.xutils.tools.MyPermission
import com.example.xutils.tools.MyToast
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.dataclass.GoodsData
import com.quabemex.ygw.dataclass.ShopData
import com.quabemex.ygw.model.PublicModel
import com.quabemex.ygw.model.ShopGoodsAddOrUpdateModel
import kotlinx.android.synthetic.main.activity_shop_goods_add_or_update.*

/**
 * 商城商品添加或修改
 */
class ShopGoodsAddOrUpdateActivity : MyActivity() {
    // Owns the shared goods record; a blank goodId in it means the item has not been saved yet,
    // which decides titles, submit behaviour and which sub-screens open.
    val mModel = ShopGoodsAddOrUpdateModel()

    override fun onInit() {
        // A missing or non-ShopData extra yields null from the safe cast, so the block is skipped
        // and the record keeps its default channel and mart ids.
        intent.getSerializableExtra("shopData").run {
            this as? ShopData
        }?.run {
            mModel.mGoodsAddOrUpdateData.channelId = channelId
            mModel.mGoodsAddOrUpdateData.martId = martId.toString()
        }

        // goodsData is present only in edit mode; when it is null, goodId stays blank and the
        // screen acts as an add form.
        intent.getSerializableExtra("goodsData").run {
            this as? GoodsData
        }?.run {
            mModel.mGoodsAddOrUpdateData.goodId = goodsId.toString()
            // The callback runs after the model has refreshed mGoodsAddOrUpdateData, so every
            // field below reads the server values rather than the launch extras.
            mModel.getGoodsInfo(this@ShopGoodsAddOrUpdateActivity, goodsId) {
                at_shop_goods_add_or_update_edt_goods_title.setText(mModel.mGoodsAddOrUpdateData.goodName)
                at_shop_goods_add_or_update_edt_goods_price.setText(mModel.mGoodsAddOrUpdateData.maxPrice.toString())
                at_shop_goods_add_or_update_tv_goods_type.setText("${mModel.mGoodsAddOrUpdateData.channelName}-${mModel.mGoodsAddOrUpdateData.categoryParentName}-${mModel.mGoodsAddOrUpdateData.categoryName}")
                at_shop_goods_add_or_update_edt_sock.setText(mModel.mGoodsAddOrUpdateData.stock.toString())
                at_shop_goods_add_or_update_edt_yongjin.setText(mModel.mGoodsAddOrUpdateData.sharePercent.toString())
                onSetFengMianPic(mModel.mGoodsAddOrUpdateData.picImg)
                // A shipping fee of exactly 0 is treated as free shipping: the free option is
                // checked and the fee input and its label are hidden; any other value checks the
                // paid option and shows the fee.
                if (mModel.mGoodsAddOrUpdateData.shippingFee == 0f) {
                    MyDrawable.setDrawable(
                        this@ShopGoodsAddOrUpdateActivity, at_shop_goods_add_or_update_tv_baoyou, R.mipmap.em_cb_chick, 0
                    )
                    MyDrawable.setDrawable(
                        this@ShopGoodsAddOrUpdateActivity, at_shop_goods_add_or_update_tv_bu_baoyou, R.mipmap.em_cb_unchick, 0
                    )
                    at_shop_goods_add_or_update_edt_youfei.visibility = View.GONE
                    textVie12.visibility = View.GONE
                } else {
                    MyDrawable.setDrawable(
                        this@ShopGoodsAddOrUpdateActivity, at_shop_goods_add_or_update_tv_baoyou, R.mipmap.em_cb_unchick, 0
                    )
                    MyDrawable.setDrawable(
                        this@ShopGoodsAddOrUpdateActivity, at_shop_goods_add_or_update_tv_bu_baoyou, R.mipmap.em_cb_chick, 0
                    )
                    at_shop_goods_add_or_update_edt_youfei.visibility = View.VISIBLE
                    textVie12.visibility = View.VISIBLE
                    at_shop_goods_add_or_update_edt_youfei.setText(mModel.mGoodsAddOrUpdateData.shippingFee.toString())
                }
            }
        }

        // Reads goodId after the edit-mode block has set it, so the title and button text match
        // the mode: the upload wording for new items, the update wording for existing ones.
        if (mModel.mGoodsAddOrUpdateData.goodId.isBlank()) {
            act_layout_my_navigation.setTitle("上传商品")
            act_shop_goods_add_or_update_tv_set_ok.setText("提交")
        } else {
            act_layout_my_navigation.setTitle("更新商品")
            act_shop_goods_add_or_update_tv_set_ok.setText("更新")
        }
        // The delete icon starts hidden until onSetFengMianPic shows it for a non-blank cover.
        act_shop_goods_add_or_update_img_fengmian_pic_delete.visibility = View.GONE
        at_shop_goods_add_or_update_edt_youfei.visibility = View.GONE
        textVie12.visibility = View.GONE
    }

    override fun onSetClick() {
        act_shop_goods_add_or_update_tv_goods_params.setOnClickListener {
            val goodId = mModel.mGoodsAddOrUpdateData.goodId
            if (goodId.isBlank()) {
                MyTitleDialog.onShow(this, strContent = "请先提交商品信息")
                return@setOnClickListener
            }
            ShopGoodsAddParamsActivity.onStart(this, goodId)
        }
        act_shop_goods_add_or_update_tv_goods_content.setOnClickListener {
            if (mModel.mGoodsAddOrUpdateData.goodId.isBlank()) {
                MyTitleDialog.onShow(this, strContent = "请先提交商品信息")
                return@setOnClickListener
            }
            ShopGoodsAddContentActivity.onStart(this, mModel.mGoodsAddOrUpdateData, 1)
        }
        act_shop_goods_add_or_update_tv_goods_pic.setOnClickListener {
            if (mModel.mGoodsAddOrUpdateData.goodId.isBlank()) {
                MyTitleDialog.onShow(this, strContent = "请先提交商品信息")
                return@setOnClickListener
            }
            // Sets a static callback on the picture screen before opening it, so that edits made
            // there reload this item's info; goodId.toInt() relies on goodId holding digits, which
            // the blank check above only partly guards.
            ShopGoodsAddPicActivity.onPicUpdateCallBack = {
                mModel.getGoodsInfo(this@ShopGoodsAddOrUpdateActivity, mModel.mGoodsAddOrUpdateData.goodId.toInt()) {

                }
            }
            ShopGoodsAddPicActivity.onStart(this, mModel.mGoodsAddOrUpdateData, mModel.mListPic)

        }
        at_shop_goods_add_or_update_tv_goods_type.setOnClickListener {
            // Request code 0 brings the chosen category back through onActivityResult.
            GoodsTypeChoiceActivity.onStart(this, 0)
        }
        act_shop_goods_add_or_update_img_fengmian_pic.setOnClickListener {
            // The picture chooser opens only when checkPermission returns true; the permission
            // result for request code 0 is handled in onRequestPermissionsResult.
            if (MyPermission.checkPermission(
                    this@ShopGoodsAddOrUpdateActivity, Manifest.permission.CAMERA
                )
            ) MyChoicePicDialog.onShow(this@ShopGoodsAddOrUpdateActivity)
        }
        at_shop_goods_add_or_update_tv_baoyou.setOnClickListener {
            MyDrawable.setDrawable(
                this@ShopGoodsAddOrUpdateActivity, at_shop_goods_add_or_update_tv_baoyou, R.mipmap.em_cb_chick, 0
            )
            MyDrawable.setDrawable(
                this@ShopGoodsAddOrUpdateActivity, at_shop_goods_add_or_update_tv_bu_baoyou, R.mipmap.em_cb_unchick, 0
            )
            at_shop_goods_add_or_update_edt_youfei.visibility = View.GONE
            textVie12.visibility = View.GONE
            // Records free shipping as 0 so submit skips the fee checks.
            mModel.mGoodsAddOrUpdateData.shippingFee = 0f
        }
        at_shop_goods_add_or_update_tv_bu_baoyou.setOnClickListener {
            MyDrawable.setDrawable(
                this@ShopGoodsAddOrUpdateActivity, at_shop_goods_add_or_update_tv_baoyou, R.mipmap.em_cb_unchick, 0
            )
            MyDrawable.setDrawable(
                this@ShopGoodsAddOrUpdateActivity, at_shop_goods_add_or_update_tv_bu_baoyou, R.mipmap.em_cb_chick, 0
            )
            at_shop_goods_add_or_update_edt_youfei.visibility = View.VISIBLE
            textVie12.visibility = View.VISIBLE
            // Stores 1 as a placeholder meaning paid shipping; submit replaces it with the typed
            // fee. For example, typing 8 and submitting gives 8.0, but if the fee field is left
            // blank submit stops and the 1 remains.
            mModel.mGoodsAddOrUpdateData.shippingFee = 1f
        }
        at_shop_goods_add_or_update_tv_guige.setOnClickListener {
            if (mModel.mGoodsAddOrUpdateData.goodId.isBlank()) {
                MyTitleDialog.onShow(this, strContent = "请先上传商品")
                return@setOnClickListener
            }
            // The spec screen opens only after the spec list has been fetched, and it receives
            // that list as its starting data.
            mModel.getGuiGeList(this) {
                ShopGoodsSpecAddOrUpdateActivity.onStart(this, mModel.mGoodsAddOrUpdateData.goodId, it)
            }
        }
        // Each check returns early with a dialog, and values are copied into the record as soon as
        // their check passes. A failed later check can therefore leave earlier fields already
        // updated in the model.
        act_shop_goods_add_or_update_tv_set_ok.setOnClickListener {
            if (at_shop_goods_add_or_update_edt_goods_title.text.isBlank()) {
                MyTitleDialog.onShow(this, strContent = "请输入商品名称")
                return@setOnClickListener
            }
            mModel.mGoodsAddOrUpdateData.goodName = at_shop_goods_add_or_update_edt_goods_title.text.toString()
            if (at_shop_goods_add_or_update_edt_goods_price.text.isBlank()) {
                MyTitleDialog.onShow(this, strContent = "请输入商品价格")
                return@setOnClickListener
            }
            if (at_shop_goods_add_or_update_edt_goods_price.text.toString().toDoubleOrNull() == null) {
                MyTitleDialog.onShow(this, strContent = "输入商品价格不正确")
                return@setOnClickListener
            }
            // One price field fills both maxPrice and minPrice; "12.5" gives 12.5 for each.
            mModel.mGoodsAddOrUpdateData.maxPrice = at_shop_goods_add_or_update_edt_goods_price.text.toString().toDouble()
            mModel.mGoodsAddOrUpdateData.minPrice = at_shop_goods_add_or_update_edt_goods_price.text.toString().toDouble()
            // categoryId stays 0 until a category comes back from the picker, or until the loaded
            // item supplies one.
            if (mModel.mGoodsAddOrUpdateData.categoryId == 0) {
                MyTitleDialog.onShow(this, strContent = "请选额商品分类")
                return@setOnClickListener
            }
            if (at_shop_goods_add_or_update_edt_sock.text.isBlank()) {
                MyTitleDialog.onShow(this, strContent = "请输入商品库存")
                return@setOnClickListener
            }
            if (at_shop_goods_add_or_update_edt_sock.text.toString().toIntOrNull() == null) {
                MyTitleDialog.onShow(this, strContent = "输入商品库存不正确")
                return@setOnClickListener
            }
            mModel.mGoodsAddOrUpdateData.stock = at_shop_goods_add_or_update_edt_sock.text.toString().toInt()
            if (mModel.mGoodsAddOrUpdateData.picImg.isBlank()) {
                MyTitleDialog.onShow(this, strContent = "请选择商品封面")
                return@setOnClickListener
            }
            if (at_shop_goods_add_or_update_edt_yongjin.text.toString().toFloatOrNull() == null) {
                MyTitleDialog.onShow(this, strContent = "请输入分享佣金")
                return@setOnClickListener
            }
            // Commission is a percentage with a floor of 1. "0.5" is rejected, and "5" is stored
            // as the string "5.0" through toFloat().toString().
            if (at_shop_goods_add_or_update_edt_yongjin.text.toString().toFloat() < 1f) {
                MyTitleDialog.onShow(this, strContent = "佣金最低为1%")
                return@setOnClickListener
            }
            mModel.mGoodsAddOrUpdateData.sharePercent = at_shop_goods_add_or_update_edt_yongjin.text.toString().toFloat().toString()
            // Any non-zero value, including the placeholder 1, means paid shipping, so the typed
            // fee becomes required and overwrites it.
            if (mModel.mGoodsAddOrUpdateData.shippingFee.toDouble() != 0.0) {
                if (at_shop_goods_add_or_update_edt_youfei.text.isBlank()) {
                    MyTitleDialog.onShow(this, strContent = "请输入邮费")
                    return@setOnClickListener
                }
                if (at_shop_goods_add_or_update_edt_youfei.text.toString().toFloatOrNull() == null) {
                    MyTitleDialog.onShow(this, strContent = "请输入邮费")
                    return@setOnClickListener
                }
                mModel.mGoodsAddOrUpdateData.shippingFee = at_shop_goods_add_or_update_edt_youfei.text.toString().toFloat()
            }
            // A new item is saved and an existing one is updated; both callbacks are empty, so
            // nothing on this screen changes after the call.
            if (mModel.mGoodsAddOrUpdateData.goodId.isBlank()) {
                mModel.onSaveGoodsInfo(this@ShopGoodsAddOrUpdateActivity) {
                }
            } else {
                mModel.onUpdateGoodsInfo(this@ShopGoodsAddOrUpdateActivity) {
                }
            }
        }
    }

    // Shows the cover picture with a delete icon when pic is non-blank, or resets to the add-image
    // placeholder when it is blank.
    fun onSetFengMianPic(pic: String) {
        if (pic.isNotBlank()) {
            act_shop_goods_add_or_update_img_fengmian_pic_delete.run {
                visibility = View.VISIBLE
                // The listener is set again on each call. Deleting clears picImg to an empty
                // string, so submit is blocked again until a new cover is chosen.
                setOnClickListener {
                    mModel.mGoodsAddOrUpdateData.picImg = ""
                    visibility = View.GONE
                    act_shop_goods_add_or_update_img_fengmian_pic.setImageResource(R.mipmap.ic_addimage)
                }
            }
            MyImage.loadPic(act_shop_goods_add_or_update_img_fengmian_pic, pic)
        } else {
            act_shop_goods_add_or_update_img_fengmian_pic_delete.visibility = View.GONE
            act_shop_goods_add_or_update_img_fengmian_pic.setImageResource(R.mipmap.ic_addimage)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Request code 0 opens the picture chooser once for every granted entry in grantResults
        // and shows a toast for every denied one.
        when (requestCode) {
            0 -> {
                grantResults.forEach {
                    if (it == PackageManager.PERMISSION_GRANTED) MyChoicePicDialog.onShow(
                        this@ShopGoodsAddOrUpdateActivity
                    )
                    else
                        MyToast.showToast("请打开摄像头权限")
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // The category picker returns its id and three level names; null names become
                // empty strings in the record. The label is built from the raw extras, so a
                // missing name appears as "null" in the text.
                0 -> data?.let {
                    mModel.mGoodsAddOrUpdateData.categoryId = it.getIntExtra("id", 0)
                    mModel.mGoodsAddOrUpdateData.categoryName = it.getStringExtra("type3") ?: ""
                    mModel.mGoodsAddOrUpdateData.categoryParentName = it.getStringExtra("type2") ?: ""
                    mModel.mGoodsAddOrUpdateData.channelName = it.getStringExtra("type1") ?: ""
                    at_shop_goods_add_or_update_tv_goods_type.text = "${it.getStringExtra("type1")}-${it.getStringExtra("type2")}-${it.getStringExtra("type3")}"
                }
                // These codes are passed to MyChoicePicDialog.getPic. The chosen image is resized
                // and written to storage, then uploaded, and the returned value becomes picImg and
                // is shown as the cover.
                1000, 1001, 1002 -> {
                    MyChoicePicDialog.getPic(
                        this@ShopGoodsAddOrUpdateActivity, null, requestCode, data, { path ->
                            MyChoicePicDialog.onZoomAndWriteToSdcard(
                                this@ShopGoodsAddOrUpdateActivity, path, 1024 * 6
                            ) {
                                PublicModel.onUpPic(this@ShopGoodsAddOrUpdateActivity, it) {
                                    mModel.mGoodsAddOrUpdateData.picImg = it
                                    onSetFengMianPic(it)
                                }
                            }
                        }
                    )
                }
                // Code 1 matches the content editor opened from the content button; the returned
                // text becomes the item's introduce field.
                1 -> data?.let {
                    mModel.mGoodsAddOrUpdateData.introduce = it.getStringExtra("content") ?: ""
                }
            }
        }
    }

    companion object {
        /**
         * Passing null for goodsData opens the screen in add mode, and passing an item opens it in
         * edit mode. shopData is always required, because it supplies the channel and mart ids.
         */
        fun onStart(activity: Activity, shopData: ShopData, goodsData: GoodsData?) {
            val intent = Intent(activity, ShopGoodsAddOrUpdateActivity::class.java)
            intent.putExtra("shopData", shopData)
            intent.putExtra("goodsData", goodsData)
            activity.startActivity(intent)
        }
    }

    override fun onGetContentViewLayoutId(): Int {
        return R.layout.activity_shop_goods_add_or_update
    }
}
