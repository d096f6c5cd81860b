/*
 * Shows one product's detail screen. The goods id from the launch intent starts a chain of
 * requests: base info, then specifications, then the HTML details, then shop info, each started
 * from the previous one's callback. GoodsInfoModel holds the state they share: goods id, shop id,
 * spec list, chosen spec and shop data. The click handlers read that state, so buying and opening
 * the shop depend on how far the chain has got. The banner is resumed and stopped along with the
 * activity.
 */
package com.quabemex.ygw.view.activity.goods

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.xutils.dialog.MyTitleDialog
import com.example.xutils.img.MyImage
import com.example.xutils.tools.MyScreen
import com.example.xutils.tools.onGetJsonObject
import com.example.xutils.tools.onGetString
import com.example.xutils.view.MyBanner
import com.google.android.material.button.MaterialButton
import com.quabemex.ygw.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.dataclass.GoodsSpecificationsData
import com.quabemex.ygw.dataclass.ShopData
import com.quabemex.ygw.dialog.DialogShared
import com.quabemex.ygw.model.GoodsInfoModel
import com.quabemex.ygw.model.PublicModel
import com.quabemex.ygw.network.NetworkRequest
import org.json.JSONObject

/**
 * 描述：商品详情界面
 */
class GoodsInfoActivity : MyActivity() {


    companion object {
        /**
         * Puts the id under the "goodsId" key, which onInit reads back.
         */
        fun onStart(activity: Activity, goodsId: Int) {
            val intent = Intent(activity, GoodsInfoActivity::class.java)
            intent.putExtra("goodsId", goodsId)
            activity.startActivity(intent)
        }
    }

    val mModel = GoodsInfoModel()

    override fun onInit() {
        // If the extra is missing the id is -1, and that value is still passed to every request
        // below.
        mModel.mGoodsId = intent.getIntExtra("goodsId", -1)
        findViewById<MyBanner>(R.id.act_goods_info_my_banner).run {
            // Makes the banner square: on a screen 1080 px wide it becomes 1080 px tall.
            layoutParams.height = MyScreen.screenWidth
        }
        findViewById<View>(R.id.act_goods_info_layout_4).run {
            findViewById<TextView>(R.id.layout_goods_info_parameter_item_tv_title).text = "保障"
            findViewById<TextView>(R.id.layout_goods_info_parameter_item_tv_content).text = "所有商品均为正品，拒绝假货"
        }
        findViewById<View>(R.id.act_goods_info_layout_5).run {
            findViewById<TextView>(R.id.layout_goods_info_parameter_item_tv_title).text = "参数"
            findViewById<TextView>(R.id.layout_goods_info_parameter_item_tv_content).text = "品牌 适用年龄"
        }

        // Starts the request chain; every later step is started from the callback of the one
        // before it.
        getGoodsInfo()
    }

    override fun onSetClick() {
        findViewById<MaterialButton>(R.id.act_goods_info_btn_back).setOnClickListener {
            finish()
        }
        findViewById<MaterialButton>(R.id.act_goods_info_btn_shared).setOnClickListener {
            getMyInvitationCode()
        }
        findViewById<TextView>(R.id.act_goods_info_tv_shared).setOnClickListener {
            MyTitleDialog.onShow(this, strContent = "暂未开通，敬请期待")
        }
        findViewById<TextView>(R.id.act_goods_info_tv_shop).setOnClickListener {
            // Shop data is null until getShopBaseInfo's callback runs. If it is null here, the
            // shop is fetched by mGoodsShopId and cached, so later taps and the buy button reuse
            // it.
            if (mModel.mShopData == null) {
                PublicModel.getShopInfo(this, mModel.mGoodsShopId) {
                    mModel.mShopData = it
                    ShopShowActivity.onStart(this, mModel.mShopData!!)
                }
            } else {
                ShopShowActivity.onStart(this, mModel.mShopData!!)
            }
        }
        findViewById<TextView>(R.id.act_goods_info_tv_collecct).setOnClickListener {
            PublicModel.onCollectGoods(this, mModel.mGoodsId) {
                MyTitleDialog.onShow(this, strContent = it)
            }
        }
        findViewById<TextView>(R.id.act_goods_info_tv_buy_now).setOnClickListener {
            // The spec list stays empty until the model's getGoodsSpecifications callback fills
            // it.
            if (mModel.mListSpecifications.isEmpty()) {
                MyTitleDialog.onShow(this, strContent = "该商品没有规格数据，无法购买")
            } else {
                //立即购买
                if (mModel.mShopData != null) {
                    // Reached only once shop data has loaded; before that the tap does nothing.
                    // The spec passed is whichever one getGoodsSpecifications last stored, which
                    // is the first spec by default or the last tapped thumbnail.
                    CommitOrderActivity.onStart(
                        this,
                        mModel.mGoodsShopId,
                        mModel.mShopData!!.log,
                        mModel.mShopData!!.martName,
                        mModel.mGoodsId,
                        findViewById<TextView>(R.id.act_goods_info_tv_title).text.toString(),
                        mModel.mGoodsSpecificationsData!!
                    )
                }
            }
        }
    }

    fun getGoodsInfo() {
        // The shop id is stored first because getShopBaseInfo, which runs at the end of this
        // chain, and the shop button both read it.
        mModel.getGoodsBaseInfo(this, mModel.mGoodsId) { listPic, shopId, title, isHavePostage ->
            mModel.mGoodsShopId = shopId
            findViewById<MyBanner>(R.id.act_goods_info_my_banner).onInit(
                this,
                listPic,
                null,
                1
            )
            // Calls the banner's resume step straight after its pictures are set, the same call
            // that onResume makes.
            findViewById<MyBanner>(R.id.act_goods_info_my_banner).onResume()
            findViewById<TextView>(R.id.act_goods_info_tv_title).text = title
            findViewById<View>(R.id.act_goods_info_layout_3).run {
                findViewById<TextView>(R.id.layout_goods_info_parameter_item_tv_title).text = "快递"
                // A postage flag of 0 shows free shipping; any other value shows not free.
                findViewById<TextView>(R.id.layout_goods_info_parameter_item_tv_content).text =
                    if (isHavePostage == 0) "快递：包邮" else "快递：不包邮"
            }
            getGoodsSpecifications()
        }
    }

    fun getGoodsSpecifications() {
        // This index is shared by every thumbnail listener built in this call. It marks which
        // child is framed, and starting at 0 preselects the first spec.
        var choiceItem = 0
        mModel.getGoodsSpecifications(this, mModel.mGoodsId) {
            if (mModel.mListSpecifications.isNotEmpty()) {
                // Clearing old views keeps each child index equal to its list index, which
                // getChildAt(choiceItem) in the click handler relies on.
                findViewById<LinearLayout>(R.id.act_goods_info_linear_layout_guige).removeAllViews()
                mModel.mListSpecifications.forEachIndexed { index, item ->
                    findViewById<LinearLayout>(R.id.act_goods_info_linear_layout_guige).run {
                        val imageView = ImageView(this@GoodsInfoActivity)
                        imageView.setPadding(
                            MyScreen.dip2px(1f),
                            MyScreen.dip2px(1f),
                            MyScreen.dip2px(1f),
                            MyScreen.dip2px(1f)
                        )
                        MyImage.loadPic(imageView, item.specImage)
                        // While the row is built, only the item at choiceItem, the first one, gets
                        // the green frame and becomes the spec used for buying.
                        if (index == choiceItem) {//选择
                            mModel.mGoodsSpecificationsData = item
                            imageView.setBackgroundResource(R.drawable.green_frame)
                        } else {
                            imageView.setBackgroundColor(Color.TRANSPARENT)//取消
                        }
                        // A tap clears the frame on the previously chosen child, frames this one,
                        // updates the price and the "选择" row, and stores this item for buying. For
                        // example, with 0 selected, tapping the third thumbnail clears child 0,
                        // sets choiceItem to 2 and frames child 2.
                        imageView.setOnClickListener {
                            //取消
                            this@GoodsInfoActivity.findViewById<LinearLayout>(R.id.act_goods_info_linear_layout_guige).getChildAt(
                                choiceItem
                            ).setBackgroundColor(Color.TRANSPARENT)
                            //选择
                            choiceItem = index
                            this@GoodsInfoActivity.findViewById<LinearLayout>(R.id.act_goods_info_linear_layout_guige).getChildAt(
                                choiceItem
                            ).setBackgroundResource(R.drawable.green_frame)
                            //设置价格等信息
                            this@GoodsInfoActivity.findViewById<TextView>(R.id.act_goods_info_tv_price).text =
                                item.preferentialPrice.toString()
                            mModel.mGoodsSpecificationsData = item
                            this@GoodsInfoActivity.findViewById<View>(R.id.act_goods_info_layout_1).run {
                                findViewById<TextView>(R.id.layout_goods_info_parameter_item_tv_title).text =
                                    "选择"
                                findViewById<TextView>(R.id.layout_goods_info_parameter_item_tv_content).text =
                                    item.specValue
                            }
                        }
                        // Each thumbnail is a 57.14 dp square with an 11.04 dp gap on its right.
                        val layoutParams = LinearLayout.LayoutParams(
                            MyScreen.dip2px(57.14f),
                            MyScreen.dip2px(57.14f)
                        )
                        layoutParams.setMargins(0, 0, MyScreen.dip2px(11.04f), 0)
                        addView(imageView, layoutParams)
                    }
                }
                // After the row is built, the price and the chosen-spec row show the spec at
                // choiceItem, which is still 0 here.
                findViewById<TextView>(R.id.act_goods_info_tv_price).text =
                    mModel.mListSpecifications[choiceItem].preferentialPrice.toString()
                findViewById<View>(R.id.act_goods_info_layout_1).run {
                    findViewById<TextView>(R.id.layout_goods_info_parameter_item_tv_title).text =
                        "选择"
                    findViewById<TextView>(R.id.layout_goods_info_parameter_item_tv_content).text =
                        mModel.mListSpecifications[choiceItem].specValue
                }
            }
            // Runs whether or not any specs came back, so the details and shop info still load.
            getGoodsDetails()
        }
    }

    fun getGoodsDetails() {
        mModel.getGoodsDetails(this, mModel.mGoodsId) {
            // Given as text in UTF-8, so Chinese text and '#' or '%' in the HTML show as written.
            findViewById<WebView>(R.id.act_goods_info_web_view).loadDataWithBaseURL(
                null,
                it,
                "text/html",
                "UTF-8",
                null
            )
            // Shop info is loaded last, using the shop id stored in getGoodsInfo's callback.
            getShopBaseInfo()
        }
    }

    //获取店铺信息
    fun getShopBaseInfo() {
        // Caching the shop data here lets the buy button proceed and lets the shop button skip its
        // own fetch.
        PublicModel.getShopInfo(this, mModel.mGoodsShopId) {
            mModel.mShopData = it
            findViewById<View>(R.id.act_goods_info_layout_2).run {
                findViewById<TextView>(R.id.layout_goods_info_parameter_item_tv_title).text = "发货"
                findViewById<TextView>(R.id.layout_goods_info_parameter_item_tv_content).text =
                    "${mModel.mShopData!!.province} ${mModel.mShopData!!.city}"
            }
        }
    }

    /**
     * 获取我的邀请码
     */
    fun getMyInvitationCode() {
        // The msg argument is not used; the share dialog gets the userNum field from the
        // response's data object.
        NetworkRequest.getMyInvitationCode(this, null) { jsonObject, msg ->
            DialogShared.onShow(
                this,
                jsonObject.onGetJsonObject("data").onGetString("userNum")
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Passes the activity's resume on to the banner.
        findViewById<MyBanner>(R.id.act_goods_info_my_banner).onResume()
    }

    override fun onStop() {
        super.onStop()
        // Passes the activity's stop on to the banner, paired with the resume above.
        findViewById<MyBanner>(R.id.act_goods_info_my_banner).onStop()
    }

    override fun onGetContentViewLayoutId() = R.layout.activity_goods_info
}
