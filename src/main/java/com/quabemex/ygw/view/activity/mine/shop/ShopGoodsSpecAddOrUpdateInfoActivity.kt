/*
 * Edits the spec combinations of one goods item. Option groups come in from the caller, and each
 * pick of one option per non-empty group becomes a row with two prices, stock, an image and a
 * listing switch. onInit folds the options used by existing combinations into mListHead.
 * onAddHeadLayout then draws the groups and ends by regenerating mListContent through
 * onAddContentView and onAddContentData. Row editors write straight into the combination objects.
 * The navigation menu action validates the rows, deletes combinations no longer produced, updates
 * the rest through ShopGoodsSpecInfoModel, and returns RESULT_OK.
 */
package com.quabemex.ygw.view.activity.mine.shop

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import com.example.xutils.dialog.MyChoicePicDialog
import com.example.xutils.dialog.MyInputDialog
import com.example.xutils.dialog.MyTitleDialog
import com.example.xutils.img.MyImage
import com.example.xutils.tools.MyPermission
import com.example.xutils.tools.MyToast
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.dataclass.GoodsSpecData
import com.quabemex.ygw.dataclass.ShopGoodsSpecChildData
import com.quabemex.ygw.model.PublicModel
import com.quabemex.ygw.model.ShopGoodsSpecInfoModel
import com.quabemex.ygw.view.layout.MyNavigation

import java.util.regex.Pattern

class ShopGoodsSpecAddOrUpdateInfoActivity : MyActivity() {

    /**
     * ImageView of the row whose picture was last tapped; the upload callback in onActivityResult
     * loads the new URL into it.
     */
    private var mSelectImg: ImageView? = null

    companion object {
        /**
         * The keys "goodsId", "list" and "listChild" must match the reads in onInit and
         * onSetClick. Both lists travel as Serializable extras. The caller gets RESULT_OK under
         * requestCode once a save finishes.
         */
        fun onStart(
            activity: Activity,
            goodsId: String,
            list: ArrayList<GoodsSpecData>,
            listChild: ArrayList<ShopGoodsSpecChildData>,
            requestCode: Int
        ) {
            val intent = Intent(activity, ShopGoodsSpecAddOrUpdateInfoActivity::class.java)
            intent.putExtra("goodsId", goodsId).putExtra("list", list)
                .putExtra("listChild", listChild)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Holds the network calls used to delete and update combinations when the menu action runs.
     */
    private val mModel = ShopGoodsSpecInfoModel()
    /**
     * Option groups; each group owns a mutable list of option strings that the head dialogs add to
     * and remove from.
     */
    private val mListHead = ArrayList<GoodsSpecData>()
    /**
     * Combinations generated from the current groups, one per row on screen, rebuilt from scratch
     * on every head change.
     */
    private val mListContent = ArrayList<ShopGoodsSpecChildData>()
    /**
     * Combinations the caller passed in. They are reused by title when regenerating rows and are
     * compared against mListContent to decide what to delete.
     */
    private val mListChild = ArrayList<ShopGoodsSpecChildData>()

    override fun onGetContentViewLayoutId(): Int {
        return R.layout.activity_shop_goods_spec_add_or_update_info
    }

    /**
     * Every id in idStr must parse as an Int and match a group id, or first() and toInt() throw.
     * Each id is paired by position with the title piece at the same index. Example: title "S,Red"
     * with idStr "1,3" adds "S" to group 1 and "Red" to group 3 when they are not already present.
     */
    override fun onInit() {
        val list = intent.getSerializableExtra("list") as ArrayList<GoodsSpecData>
        mListHead.clear()
        mListHead.addAll(list)

        val listChild = intent.getSerializableExtra("listChild") as ArrayList<ShopGoodsSpecChildData>
        mListChild.clear()
        mListChild.addAll(listChild)
        for (data in mListChild) {
            val titles = data.title.split(",")
            val ids = data.idStr.split(",")
            for (i in ids.indices) {
                val headId = ids[i].toInt()
                val specData = mListHead.first { it.id == headId }
                if (specData.list.none { it == titles[i] }) {
                    specData.list.add(titles[i])
                }
            }
        }
        // Drawing the groups also regenerates and draws the combination rows, so one call fills
        // the whole screen.
        onAddHeadLayout()
    }

    override fun onSetClick() {
        findViewById<MyNavigation>(com.quabemex.ygw.R.id.act_layout_my_navigation)
            .setMenuClick("完成") {
                // Combinations from the caller whose title is not among the current rows; these
                // are the ones to delete. Example: existing "S,Red" and "M,Red", and "M" was
                // removed, so only "S,Red" remains in mListContent and "M,Red" goes here.
                val list = ArrayList<ShopGoodsSpecChildData>()
                for (data in mListChild) {
                    if (mListContent.none { it.title == data.title }) {
                        list.add(data)
                    }
                }

                // Only listed rows must have non-zero stock and prices. An empty or unparseable
                // field counts as 0 because the watchers store 0 for it.
                if (mListContent.any { it.isUp && (it.stock == 0 || it.youHuiPrice == 0F || it.lingShouPrice == 0F) }) {
                    MyTitleDialog.onShow(this, strContent = "上架规格库存，价格都不能为0")
                    return@setMenuClick
                }

                // This check covers every row, listed or not.
                if (mListContent.any { it.youHuiPrice > it.lingShouPrice }) {
                    MyTitleDialog.onShow(this, strContent = "优惠价格不能超过零售价格")
                    return@setMenuClick
                }

                // Deletion runs first and the update starts only in its callback, so the two
                // requests never overlap. The dialog shows the message string returned by
                // whichever call finished last.
                if (list.isNotEmpty()) { //删除已不存在的规格
                    mModel.onDeleteSpecListData(this, list.map { it.id }) {
                        if (mListContent.isNotEmpty()) {
                            mModel.onUpdateSpecListData(
                                this,
                                intent.getStringExtra("goodsId") ?: "",
                                mListContent
                            ) {
                                MyTitleDialog.onShow(this, strContent = it, okClickBack = {
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                })
                            }
                        } else {
                            MyTitleDialog.onShow(this, strContent = it, okClickBack = {
                                setResult(Activity.RESULT_OK)
                                finish()
                            })
                        }
                    }
                } else if (mListContent.isNotEmpty()) { //更新规格
                    // Nothing to delete: only the update is sent. An empty goodsId extra is sent
                    // as "".
                    mModel.onUpdateSpecListData(
                        this,
                        intent.getStringExtra("goodsId") ?: "",
                        mListContent
                    ) {
                        MyTitleDialog.onShow(this, strContent = it, okClickBack = {
                            setResult(Activity.RESULT_OK)
                            finish()
                        })
                    }
                } else {
                    MyTitleDialog.onShow(this, strContent = "没有规格需要新增、修改")
                }
            }
    }

    /**
     * Row index of the last tapped picture; stays -1 until a picture is tapped, and
     * onActivityResult indexes mListContent with it.
     */
    private var mSelectPosition = -1
    /**
     * Clears and redraws one row per combination. Each listener captures its own row's object, so
     * edits go straight into mListContent and, for reused rows, into the same objects held by
     * mListChild.
     */
    private fun onAddContentLayout() {
        val linearContent = findViewById<LinearLayout>(com.quabemex.ygw.R.id.act_shop_goods_spec_add_or_update_info_linear_content)
        linearContent.removeAllViews()

        for (data in mListContent.withIndex()) {
            val view = layoutInflater.inflate(R.layout.list_shop_goods_spec_add_or_update_info_content_item, null)
            view.findViewById<TextView>(R.id.list_shop_goods_spec_add_or_update_info_content_item_tv_title)
                .text = data.value.title

            val edtPrice1 =
                view.findViewById<EditText>(R.id.list_shop_goods_spec_add_or_update_info_content_item_edt_price_1)
            // A zero price shows as an empty field rather than "0.0". The text is set before the
            // watcher is attached, so filling the field does not write back. A price of 12F shows
            // as "12.0".
            if (data.value.youHuiPrice > 0) {
                edtPrice1.setText("${data.value.youHuiPrice}")
            }
            edtPrice1.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable) {
                    // Any text that is not a valid float, including an empty field, stores 0 so
                    // validation can catch it.
                    if (s.toString().toFloatOrNull() != null) {
                        data.value.youHuiPrice = s.toString().toFloat()
                    } else {
                        data.value.youHuiPrice = 0F
                    }
                }
            })

            val edtPrice2 =
                view.findViewById<EditText>(R.id.list_shop_goods_spec_add_or_update_info_content_item_edt_price_2)
            if (data.value.lingShouPrice > 0) {
                edtPrice2.setText("${data.value.lingShouPrice}")
            }
            edtPrice2.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable) {
                    if (s.toString().toFloatOrNull() != null) {
                        data.value.lingShouPrice = s.toString().toFloat()
                    } else {
                        data.value.lingShouPrice = 0F
                    }
                }
            })

            val edtStock =
                view.findViewById<EditText>(R.id.list_shop_goods_spec_add_or_update_info_content_item_edt_stock)
            // Stock follows the same rule as the prices: blank when zero, and 0 is stored for any
            // text that is not an Int.
            if (data.value.stock > 0) {
                edtStock.setText("${data.value.stock}")
            }
            edtStock.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable) {
                    if (s.toString().toIntOrNull() != null) {
                        data.value.stock = s.toString().toInt()
                    } else {
                        data.value.stock = 0
                    }
                }
            })

            val imgPic = view.findViewById<ImageView>(R.id.list_shop_goods_spec_add_or_update_info_content_item_img_pic)
            if (data.value.img.isNotBlank()) {
                MyImage.loadPic(imgPic, data.value.img)
            }
            // Remembers which row and view asked for a picture before opening the chooser. The 0
            // passed here is the request code that onRequestPermissionsResult handles to open the
            // chooser once all permissions are granted.
            imgPic.setOnClickListener {
                mSelectPosition = data.index
                mSelectImg = imgPic
                if (MyPermission.checkPermission(this, Manifest.permission.CAMERA, null, 0)) {
                    MyChoicePicDialog.onShow(this)
                }
            }

            val switch = view.findViewById<Switch>(R.id.list_shop_goods_spec_add_or_update_info_content_item_switch)
            switch.isChecked = data.value.isUp
            // By the time the click listener runs, the switch has already toggled, so isChecked is
            // the new state.
            switch.setOnClickListener {
                data.value.isUp = switch.isChecked
            }

            linearContent.addView(view)
        }
    }

    /**
     * Rebuilds every group view from mListHead. Listeners capture data.index, which stays valid
     * only because any change to the group list or option lists triggers a full rebuild or a
     * content rebuild.
     */
    private fun onAddHeadLayout() {
        val linearHead = findViewById<LinearLayout>(com.quabemex.ygw.R.id.act_shop_goods_spec_add_or_update_info_linear_head)
        linearHead.removeAllViews()


        for (data in mListHead.withIndex()) {
            val view = layoutInflater.inflate(R.layout.list_shop_goods_spec_add_or_update_info_head_item, null)
            view.findViewById<TextView>(R.id.list_shop_goods_spec_add_or_update_info_head_item_tv_title).text =
                data.value.specName

            view.findViewById<TextView>(R.id.list_shop_goods_spec_add_or_update_info_head_item_tv_delete)
                .setOnClickListener {
                    mListHead.remove(data.value)
                    // Rebuild so the remaining groups get their new positions
                    onAddHeadLayout()
                }

            view.findViewById<TextView>(R.id.list_shop_goods_spec_add_or_update_info_head_item_tv_add)
                .setOnClickListener {
                    MyInputDialog.onShow(this, "规格", "请输入规格", 1, { text ->
                        if (text.isBlank()) {
                            MyTitleDialog.onShow(this, strContent = "输入规格不能为空")
                            return@onShow
                        }
                        // Strips every character that is not an ASCII letter, digit or CJK
                        // ideograph in the range 4E00 to 9FA5. If anything was removed, the input
                        // is rejected. Example: "Red L" becomes "RedL", which differs, so the
                        // space causes rejection; surrounding spaces are rejected the same way.
                        val dataOneTxt = Pattern
                            .compile("[^a-zA-Z0-9\u4E00-\u9FA5]")
                            .matcher(text)
                            .replaceAll("").trim()
                        if (dataOneTxt != text) {
                            MyTitleDialog.onShow(this, strContent = "只能输入汉字，英文，数字，不能输入特殊字符")
                            return@onShow
                        }
                        // Duplicates are checked only within the same group; the same text may
                        // appear in different groups.
                        if (mListHead[data.index].list.contains(dataOneTxt)) {
                            MyTitleDialog.onShow(this, strContent = "同类型规格不能重复")
                            return@onShow
                        }
                        mListHead[data.index].list.add(dataOneTxt)

                        onAddHeadLayout()
                        onAddContentView()
                    })
                }

            val linearChild =
                view.findViewById<LinearLayout>(R.id.list_shop_goods_spec_add_or_update_info_head_item_layout)
            linearChild.removeAllViews()

            for (dataChild in mListHead[data.index].list) {
                val viewChild =
                    layoutInflater.inflate(R.layout.list_shop_goods_spec_add_or_update_info_head_child_item, null)

                viewChild.findViewById<TextView>(R.id.list_shop_goods_spec_add_or_update_info_head_child_item_tv_title).text =
                    dataChild
                viewChild.findViewById<ImageView>(R.id.list_shop_goods_spec_add_or_update_info_head_child_item_img_delete)
                    .setOnClickListener {
                        // Removes the option and its chip view in place without rebuilding the
                        // head, then regenerates the combination rows so rows using that option
                        // disappear.
                        mListHead[data.index].list.remove(dataChild)
                        linearChild.removeView(viewChild)

                        onAddContentView()
                    }

                linearChild.addView(viewChild)
            }

            linearHead.addView(view)
        }

        onAddContentView()
    }

    /**
     * Recomputes every combination from position 0 with empty prefixes and then redraws the rows.
     * All groups empty yields no rows.
     */
    private fun onAddContentView() {
        mListContent.clear()

        onAddContentData("", "", 0)

        onAddContentLayout()
    }

    /**
     * Builds the cartesian product of the non-empty groups depth-first. Titles and ids are
     * comma-joined in group order, and empty groups contribute nothing to either. Example: A(id 1:
     * S, M), B(id 2: empty), C(id 3: Red) yields "S,Red"/"1,3" and "M,Red"/"1,3".
     */
    private fun onAddContentData(prefixText: String, prefixId: String, position: Int) {
        if (mListHead.size > position) {
            // An empty group is skipped so it does not wipe out the combinations of the others; an
            // option with only empty groups after it ends its combination.
            if (mListHead[position].list.isEmpty()) {//头部有规格为空
                if (mListHead.size > position + 1) {
                    onAddContentData(prefixText, prefixId, position + 1)
                }
            } else {
                for (dataContent in mListHead[position].list) {
                    var contentTitle = dataContent
                    if (prefixText.isNotBlank()) {
                        contentTitle = prefixText + "," + contentTitle
                    }
                    val contentId = if (prefixId.isBlank()) {
                        mListHead[position].id.toString()
                    } else {
                        "$prefixId,${mListHead[position].id}"
                    }

                    // The prefix is a finished combination once no later group has options. This
                    // keeps a trailing empty group from leaving a combination unfinished.
                    if (mListHead.drop(position + 1).any { it.list.isNotEmpty() }) {
                        onAddContentData(
                            contentTitle,
                            contentId,
                            position + 1
                        )
                    } else {
                        // Reusing the caller's object keeps its id, prices, stock, image and
                        // switch across rebuilds. Combinations not found there get a fresh object
                        // with id 0 and zero values each time the rows are regenerated.
                        val specData = mListChild.firstOrNull { it.title == contentTitle }
                        if (specData != null) { //之前添加成员没有被删除记录保留
                            mListContent.add(specData)
                        } else {
                            mListContent.add(
                                ShopGoodsSpecChildData(
                                    0,
                                    contentTitle,
                                    contentId,
                                    0F,
                                    0F,
                                    0,
                                    "",
                                    false
                                )
                            )
                        }
                    }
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

        // Request code 0 comes from the picture tap. The chooser opens only when every requested
        // permission was granted.
        when (requestCode) {
            0 -> {
                if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                    MyChoicePicDialog.onShow(this)
                } else {
                    MyToast.showToast("请打开摄像头权限")
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // These three request codes are the results handled through
                // MyChoicePicDialog.getPic. The chosen file is processed with the limit 6 * 1024 =
                // 6144 and uploaded, and the returned URL is stored on the row at mSelectPosition.
                // That row is the one tapped before the chooser opened.
                1000,
                1001,
                1002 -> {
                    MyChoicePicDialog.getPic(this, null, requestCode, data, { path ->
                        MyChoicePicDialog.onZoomAndWriteToSdcard(this, path, 6 * 1024, { newPath ->
                            PublicModel.onUpPic(this, newPath) { url ->
                                mListContent[mSelectPosition].img = url
                                MyImage.loadPic(mSelectImg!!, url)
                            }
                        })
                    })
                }
            }
        }
    }
}
