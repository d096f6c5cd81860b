/*
 * Keeps an editable grid of goods pictures and saves them onto the goods data held by mModel. The
 * launcher passes that goods data and the current pictures as Intent extras, and onInit copies the
 * pictures into mList and appends a blank-path placeholder, which is kept last. Tapping the
 * placeholder opens the picture picker. Picked images are compressed, passed to
 * PublicModel.onUpPic, and the returned path is inserted before the placeholder. Saving writes
 * every non-blank path into the goods images and calls mModel.onUpdateGoodsInfo;
 * onPicUpdateCallBack fires after a model delete or save.
 */
package com.quabemex.ygw.view.activity.mine.shop

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.GridView
import com.example.xutils.dialog.MyChoicePicDialog
import com.example.xutils.dialog.MyTitleDialog
import com.example.xutils.tools.MyPermission
import com.example.xutils.tools.MyToast
import com.google.android.material.button.MaterialButton
import com.quabemex.ygw.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.dataclass.GoodsAddOrUpdateData
import com.quabemex.ygw.model.PublicModel
import com.quabemex.ygw.model.ShopGoodsAddPicModel
import com.quabemex.ygw.model.ShopGoodsAddPicModel.ShopGoodsPicAddData
import com.quabemex.ygw.view.adapter.AdpShopGoodsAddPic

class ShopGoodsAddPicActivity : MyActivity() {

    companion object {
        /**
         * This is static, so it is shared by every instance. Callers set it before launching and
         * it stays set until they replace it.
         */
        var onPicUpdateCallBack: (() -> Unit)? = null

        fun onStart(
            activity: Activity,
            goodsAddOrUpdateData: GoodsAddOrUpdateData,
            list: ArrayList<ShopGoodsPicAddData>
        ) {
            activity.startActivity(Intent(activity, ShopGoodsAddPicActivity::class.java).apply {
                putExtra("goodsAddOrUpdateData", goodsAddOrUpdateData)
                putExtra("list", list)
            })
        }
    }

    private val mModel = ShopGoodsAddPicModel()
    private val mList = ArrayList<ShopGoodsPicAddData>()
    /**
     * The adapter's position indexes mList directly, which holds because the grid always shows a
     * prefix of mList. Entries with picId 0 were added on this screen, so they are dropped
     * locally. Other entries are removed only inside the model's callback, so a failed delete
     * leaves them in the grid.
     */
    private val mAdapter = AdpShopGoodsAddPic(
        this,
        com.example.yiyuan.yiyuanjiuye.R.layout.list_shop_goods_add_pic_item
    ) { position ->
        if (mList[position].picId == 0) {
            mList.removeAt(position)
            onUpdateGridView()
        } else
            mModel.onDeleteShopGoodsPic(
                this,
                mList[position].picId,
                mList[position].path
            ) {
                onPicUpdateCallBack?.invoke()
                mList.removeAt(position)
                onUpdateGridView()
            }
    }

    override fun onInit() {
        findViewById<GridView>(R.id.act_shop_goods_add_pic_grid_view).adapter = mAdapter
        (intent.getSerializableExtra("goodsAddOrUpdateData") as? GoodsAddOrUpdateData)?.let {
            mModel.mGoodsAddOrUpdateData = it
        }
        (intent.getSerializableExtra("list") as ArrayList<ShopGoodsPicAddData>).let {
            mList.clear()
            mList.addAll(it)
        }
        // 末尾的添加图片占位项
        mList.add(ShopGoodsPicAddData(0, 0, ""))
        onUpdateGridView()
    }

    override fun onSetClick() {
        findViewById<GridView>(R.id.act_shop_goods_add_pic_grid_view)
            .setOnItemClickListener { _, _, position, _ ->
                // Only the add placeholder (blank path) opens the picker.
                if (mList[position].path.isBlank() && MyPermission.checkPermission(this, Manifest.permission.CAMERA))
                    MyChoicePicDialog.onShow(this)
            }

        findViewById<MaterialButton>(R.id.act_shop_goods_add_pic_tv_save)
            .setOnClickListener {
                // The placeholder has a blank path, so a list holding only the placeholder counts
                // as empty and shows the prompt.
                if (mList.filter { m -> !m.path.isBlank() }
                        .isEmpty()) {
                    MyTitleDialog.onShow(this, strContent = "请选择图片")
                    return@setOnClickListener
                }

                // The images list is cleared before it is filled, so it ends up matching the
                // grid's order exactly rather than adding to the old entries.
                mModel.mGoodsAddOrUpdateData.images.apply {
                    clear()
                    addAll(mList.filter { m -> !m.path.isBlank() }
                        .map { m -> m.path })
                }
                mModel.onUpdateGoodsInfo(
                    this,
                    list = mList.filter { m -> !m.path.isBlank() }
                ) {
                    onPicUpdateCallBack?.invoke()
                    MyTitleDialog.onShow(this, strContent = it)
                }
            }
    }

    // 最多显示6项
    fun onUpdateGridView() {
        // The cap also hides the add tile. For example, six pictures plus the placeholder make
        // seven entries, and subList(0, 6) shows only the pictures, so nothing more can be added.
        // subList is a view backed by mList, not a copy.
        if (mList.size > 6)
            mList.subList(0, 6)
                .apply { mAdapter.setDataAndUpDate(this) }
        else
            mAdapter.setDataAndUpDate(mList)
    }

    override fun onGetContentViewLayoutId(): Int {
        return com.example.yiyuan.yiyuanjiuye.R.layout.activity_shop_goods_add_pic
    }

    /**
     * 动态获取权限返回
     * @param requestCode Int
     * @param permissions Array<out String>
     * @param grantResults IntArray
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Each entry in grantResults is handled on its own, so the picker opens once for every
        // granted entry and a toast appears for every denied one.
        if (requestCode == 0)
            for (i in grantResults)
                if (i == PackageManager.PERMISSION_GRANTED)
                    MyChoicePicDialog.onShow(this)
                else
                    MyToast.showToast("请打开摄像头权限")
    }

    /**
     * 图片选择返回
     * @param requestCode Int
     * @param resultCode Int
     * @param data Intent?
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK)
            // The cases 1000, 1001 and 1002 are all sent to MyChoicePicDialog.getPic, which
            // receives the requestCode to decode the result. Any other code is ignored.
            when (requestCode) {
                1000,
                1001,
                1002,
                -> MyChoicePicDialog.getPic(this, null, requestCode, data, {
                    MyChoicePicDialog.onZoomAndWriteToSdcard(
                        this,
                        it, 1024 * 6
                    ) { fileDir ->
                        PublicModel.onUpPic(
                            this,
                            fileDir
                        ) {
                            // Inserting at size - 1 keeps the placeholder last. For example, [a,
                            // placeholder] has size 2, so the new path goes in at index 1, giving
                            // [a, new, placeholder]. New entries get picId 0, so deleting one
                            // never calls the model.
                            mList.add(
                                mList.size - 1,
                                ShopGoodsPicAddData(
                                    0,
                                    0,
                                    it
                                )
                            )
                            onUpdateGridView()
                        }
                    }
                })
            }
    }
}
