/*
 * Shows an order confirmation for one goods specification, lets the user set the quantity, address
 * and payment method, and then submits the order and starts payment. The shop, goods and
 * specification arrive as intent extras from onStart, and onInit puts them on screen together with
 * a cached default address. mNumber drives both the displayed totals and the submitted amount.
 * mPayType is the index of the payment row chosen in onAddPayItem, and the commit callback uses it
 * to pick branch 0, 1 or 2. Addresses reach the screen only through onSetAddress, from the cache
 * or from the address list callback.
 */
package com.quabemex.ygw.view.activity.goods

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.InputType
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import com.example.xutils.dialog.MyInputDialog
import com.example.xutils.dialog.MyTitleDialog
import com.example.xutils.img.MyImage
import com.example.xutils.tools.MyScreen
import com.example.yiyuan.yiyuanjiuye.R
import com.example.yiyuan.yiyuanjiuye.wxapi.WXPayEntryActivity
import com.google.android.material.button.MaterialButton
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.data.CacheShared
import com.quabemex.ygw.dataclass.GoodsSpecificationsData
import com.quabemex.ygw.dataclass.ReceivingGoodsAddressData
import com.quabemex.ygw.dialog.DialogPay
import com.quabemex.ygw.model.CommitOrderModel
import com.quabemex.ygw.model.PublicModel
import com.quabemex.ygw.network.NetworkPackage
import com.quabemex.ygw.tools.onFormat
import com.quabemex.ygw.view.activity.mine.set.ReceivingGoodsAddressListActivity
import com.tencent.mm.opensdk.modelbase.BaseResp

/**
 * @Description 提交订单
 */
class CommitOrderActivity : MyActivity() {

    companion object {
        /**
         * The extra keys written here must match the ones onInit and the commit handler read back.
         * The specification is read with getSerializableExtra, so it has to travel as a
         * Serializable.
         */
        fun onStart(
            activity: Activity,
            shopId: Int,
            shopLogo: String,
            shopTitle: String,
            goodsId: Int,
            goodsTitle: String,
            goodsSpecificationsData: GoodsSpecificationsData
        ) {
            val intent = Intent(activity, CommitOrderActivity::class.java)
            intent.putExtra("shopId", shopId)
            intent.putExtra("shopLogo", shopLogo)
            intent.putExtra("shopTitle", shopTitle)
            intent.putExtra("goodsId", goodsId)
            intent.putExtra("goodsTitle", goodsTitle)
            intent.putExtra("goodsSpecificationsData", goodsSpecificationsData)
            activity.startActivity(intent)
        }
    }

    /**
     * Set first thing in onInit. Reading it earlier, for example through updateNumberView, throws
     * because it is lateinit.
     */
    lateinit var mGoodsSpecificationsData: GoodsSpecificationsData
    /**
     * Null means no address is chosen, and the commit button then refuses to submit.
     */
    var mReceivingGoodsAddressData: ReceivingGoodsAddressData? = null
    val mModel = CommitOrderModel()
    /**
     * Kept at 1 or more by the minus button and the input dialog check. The plus button has no
     * upper bound.
     */
    var mNumber = 1
    /**
     * Row index from onAddPayItem. The default 2 preselects the third row and the onZfbPay branch.
     */
    var mPayType = 2

    //region 重写父函数
    override fun onInit() {
        // Must run before the lines below and before updateNumberView, which all read this field.
        mGoodsSpecificationsData =
            intent.getSerializableExtra("goodsSpecificationsData") as GoodsSpecificationsData
        // When nothing is cached, onSetAddress is not called, so the no-address label keeps the
        // visibility set in the layout.
        val data = CacheShared.getDefaultReceivingGoodsAddressDataFromSharedCache()
        data?.let { onSetAddress(it) }
        MyImage.loadPic(findViewById(R.id.act_commit_order_img_shop_logo), intent.getStringExtra("shopLogo") ?: "")
        findViewById<TextView>(R.id.act_commit_order_tv_shop_title).text =
            intent.getStringExtra("shopTitle")
        MyImage.loadPic(findViewById(R.id.act_commit_order_img_goods_pic), mGoodsSpecificationsData.specImage)
        findViewById<TextView>(R.id.act_commit_order_tv_goods_title).text =
            intent.getStringExtra("goodsTitle")
        findViewById<TextView>(R.id.act_commit_order_tv_price).text =
            "¥${mGoodsSpecificationsData.preferentialPrice}"
        findViewById<TextView>(R.id.act_commit_order_tv_specifications).text =
            mGoodsSpecificationsData.specValue

        // Fills the quantity and totals for the starting mNumber of 1.
        updateNumberView()
        // Builds the payment rows with the current mPayType drawn as selected.
        onAddPayItem()
    }

    override fun onGetContentViewLayoutId() = R.layout.activity_commit_order

    override fun onSetClick() {
        findViewById<ConstraintLayout>(R.id.act_commit_order_constraint_layout_address).setOnClickListener {
            // The address chosen in the list is passed back through the callback and replaces the
            // current one.
            ReceivingGoodsAddressListActivity.onStart(this) { onSetAddress(it) }
        }
        findViewById<TextView>(R.id.act_commit_order_tv_number_less).setOnClickListener {
            // The count never drops below 1, and the views refresh even when the value did not
            // change.
            if (mNumber > 1) mNumber--
            updateNumberView()
        }
        findViewById<TextView>(R.id.act_commit_order_tv_number).setOnClickListener {
            MyInputDialog.onShow(this, "数量", mNumber.toString(), InputType.TYPE_CLASS_NUMBER, {
                // Only positive whole numbers are accepted. Input such as "0", "-3", "abc" or a
                // number too large for Int makes toIntOrNull or the check fail, so mNumber stays
                // as it was.
                if (it.toIntOrNull() != null && Integer.parseInt(it) > 0) {
                    mNumber = it.toInt()
                    updateNumberView()
                }
            })
        }
        findViewById<TextView>(R.id.act_commit_order_tv_number_add).setOnClickListener {
            mNumber++
            updateNumberView()
        }
        findViewById<MaterialButton>(R.id.act_commit_order_btn_commit).setOnClickListener {
            val data = mReceivingGoodsAddressData
            // Without an address, only a dialog is shown and no request is sent.
            if (data == null) {
                MyTitleDialog.onShow(this, strContent = "请选择地址")
                return@setOnClickListener
            }
            // The goods string is "goodsId:specValue:number". For example, goodsId 12, spec "M"
            // and 3 pieces give "12:M:3". The amount is the unit price times mNumber, and missing
            // id extras fall back to 0.
            mModel.onCommitOrder(
                this,
                data.id,
                "${intent.getIntExtra(
                    "goodsId",
                    0
                )}:${mGoodsSpecificationsData.specValue}:${mNumber}",
                mGoodsSpecificationsData.preferentialPrice * mNumber,
                intent.getIntExtra("shopId", 0)
            ) {
                // mPayType is read when the order callback runs, not when the button was tapped.
                // The value the callback receives is passed on to whichever payment call is
                // chosen.
                when (mPayType) {
                    0 -> {
                        // Shows the amount in DialogPay. The string it returns is sent with the
                        // order value to yEPay, and on completion the screen closes after the user
                        // confirms.
                        DialogPay.onShow(
                            this,
                            mGoodsSpecificationsData.preferentialPrice * mNumber,
                            "",
                            false
                        ) { _, s ->
                            NetworkPackage.yEPay(this, s, it) {
                                MyTitleDialog.onShow(
                                    this,
                                    strContent = "支付完成",
                                    okClickBack = { finish() }
                                )
                            }
                        }
                    }
                    1 -> {
                        // The result callback is a shared field on WXPayEntryActivity and must be
                        // set before onWxPay starts, so the result can come back here. Result
                        // codes other than the three handled ones show nothing.
                        WXPayEntryActivity.mPayCallBack = {
                            when (it) {
                                BaseResp.ErrCode.ERR_OK -> {
                                    MyTitleDialog.onShow(
                                        this,
                                        strContent = "支付完成",
                                        okClickBack = { finish() }
                                    )
                                }
                                BaseResp.ErrCode.ERR_COMM -> {
                                    MyTitleDialog.onShow(this, strContent = "支付错误")
                                }
                                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                                    MyTitleDialog.onShow(this, strContent = "取消支付")
                                }
                            }
                        }
                        // The empty callback is intentional here, because the outcome arrives
                        // through mPayCallBack instead.
                        PublicModel.onWxPay(this, it) {}
                    }
                    2 -> {
                        // Closes the screen once the user confirms the completion dialog.
                        PublicModel.onZfbPay(this, it) {
                            MyTitleDialog.onShow(
                                this,
                                strContent = "支付完成",
                                okClickBack = { finish() }
                            )
                        }
                    }
                }
            }
        }
    }
    //endregion

    //region 地址
    fun onSetAddress(data: ReceivingGoodsAddressData?) {
        // When data is null, only the no-address label is shown again. The name, phone and address
        // views keep their earlier text.
        mReceivingGoodsAddressData = data
        if (mReceivingGoodsAddressData == null) {
            findViewById<TextView>(R.id.act_commit_order_tv_no_address).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.act_commit_order_tv_no_address).visibility = View.GONE
            mReceivingGoodsAddressData?.let {
                findViewById<TextView>(R.id.act_commit_order_tv_address_name).text = it.name
                findViewById<TextView>(R.id.act_commit_order_tv_address_phone).text = it.tel
                // The address parts are joined with no separator.
                findViewById<TextView>(R.id.act_commit_order_tv_address_info).text =
                    "${it.province}${it.city}${it.area}${it.address}"
            }
        }
    }
    //endregion

    //region 视图更新
    @SuppressLint("SetTextI18n")
    fun updateNumberView() {
        // All six views come from the same mNumber, and the two price views show the same total.
        // For example, 3 × 19.9 gives 59.7 before onFormat(2, false).
        findViewById<TextView>(R.id.act_commit_order_tv_show_number).text = "x$mNumber"
        findViewById<TextView>(R.id.act_commit_order_tv_number).text = mNumber.toString()
        findViewById<TextView>(R.id.act_commit_order_tv_all_price).text =
            "¥${(mNumber * mGoodsSpecificationsData.preferentialPrice).onFormat(2, false)}"
        findViewById<TextView>(R.id.act_commit_order_tv_goods_number).text = "共${mNumber}件"
        findViewById<TextView>(R.id.act_commit_order_tv_all_goods_number).text = "共${mNumber}件，"
        findViewById<TextView>(R.id.act_commit_order_tv_commit_pay_price).text =
            "¥${(mNumber * mGoodsSpecificationsData.preferentialPrice).onFormat(2, false)}"
    }

    @SuppressLint("InflateParams")
    fun onAddPayItem() {
        val linearLayout = findViewById<LinearLayout>(R.id.act_commit_order_linear_layout_pay)
        // Clearing first stops repeated calls from adding duplicate rows.
        linearLayout.removeAllViews()
        var i = 0
        mModel.mAryPay.forEach { data ->
            val v = layoutInflater.inflate(R.layout.layout_pay_item, null)
            v.findViewById<ImageView>(R.id.layout_pay_item_img_icon).setImageResource(data.icon)
            v.findViewById<TextView>(R.id.layout_pay_item_tv_title).text = data.title
            v.findViewById<TextView>(R.id.layout_pay_item_tv_info).visibility = View.GONE
            val mImgSelect = v.findViewById<ImageView>(R.id.layout_pay_item_img_select)
            // The row of the current mPayType is drawn as selected when the list is built.
            if (i == mPayType) {
                mImgSelect.setImageResource(R.mipmap.greem_select)
            } else {
                mImgSelect.setImageResource(R.mipmap.greem_no_select)
            }
            // i keeps changing, so the click handler captures this copy instead of the final loop
            // count.
            val rowIndex = i
            // Dividers are plain Views and are skipped. Only children whose root is a LinearLayout
            // get their mark reset. mPayType stores rowIndex rather than the child position,
            // because dividers shift child positions.
            v.setOnClickListener {
                //取消其余选择
                linearLayout.children.forEach { v2 ->
                    if (v2 is LinearLayout) {
                        val mImgSelect2 = v2.findViewById<ImageView>(R.id.layout_pay_item_img_select)
                        mImgSelect2.setImageResource(R.mipmap.greem_no_select)
                    }
                }
                mPayType = rowIndex
                v.findViewById<ImageView>(R.id.layout_pay_item_img_select).setImageResource(R.mipmap.greem_select)
            }
            linearLayout.addView(v)
            // A divider follows only the first three rows, so any later rows get none.
            if (i < 2) {
                val bottomLine = View(this)
                bottomLine.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_bg))
                linearLayout.addView(bottomLine, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MyScreen.dip2px(1.0f)))
            }
            i++
        }
    }
    //endregion

}
