/*
 * Lets the user top up a balance. On start it loads and shows the current balance. The user picks
 * between two pay types and enters an amount, the amount is checked, and a dialog asks them to
 * confirm a 3% fee. The amount and the chosen type then go to SurplusRechargeModel. Results come
 * back through the two lambdas given to onSurplusRecharge and, on the first path, through
 * WXPayEntryActivity's static mPayCallBack; each success path calls updateView again. Callers open
 * the screen with onStart, and its callback gets every refreshed BalanceInfoData until onDestroy
 * clears it when finishing.
 */
package com.quabemex.ygw.view.activity.mine.surplus

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.example.xutils.dialog.MyTitleDialog
import com.example.yiyuan.yiyuanjiuye.wxapi.WXPayEntryActivity
import com.google.android.material.button.MaterialButton
import com.quabemex.ygw.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.data.CacheShared
import com.quabemex.ygw.dataclass.BalanceInfoData
import com.quabemex.ygw.model.PublicModel
import com.quabemex.ygw.model.SurplusRechargeModel
import com.quabemex.ygw.tools.onFormat
import com.tencent.mm.opensdk.modelbase.BaseResp

/**
**@描述：   充值
 *
 */

class SurplusRechargeActivity : MyActivity(){

    private val mModel = SurplusRechargeModel()
    // 支付方式 1 微信 2 支付宝
    private var mPayType = 1

    override fun onInit() {
        updateView()
    }

    override fun onSetClick() {
        // 微信支付
        tvWx.setOnClickListener {
            // Picking a type only changes mPayType and the two check icons; nothing is sent until
            // the user confirms a recharge.
            mPayType = 1
            imgIconWx.setImageResource(com.example.yiyuan.yiyuanjiuye.R.mipmap.greem_select_ok)
            imgIconZfb.setImageResource(com.example.yiyuan.yiyuanjiuye.R.mipmap.no_select)
        }
        // 支付宝支付
        tvZfb.setOnClickListener {
            mPayType = 2
            imgIconWx.setImageResource(com.example.yiyuan.yiyuanjiuye.R.mipmap.no_select)
            imgIconZfb.setImageResource(com.example.yiyuan.yiyuanjiuye.R.mipmap.greem_select_ok)
        }
        // 充值
        tvRecharge.setOnClickListener {
            val price = edtPrice.text.toString()
            // Only positive whole numbers pass this check: "12.5", "0", "-5", blank input or values
            // beyond Int range are rejected before the fee dialog, so later toFloat() calls cannot
            // throw.
            if ((price.toIntOrNull() ?: 0) <= 0){
                MyTitleDialog.onShow(this, strContent = "请输入充值金额")
                return@setOnClickListener
            }
            // Worked example: for "100" the dialog shows a fee of about 3 and a total of about
            // 103, but only the raw price string reaches onRecharge, so the fee is not added here;
            // okClickBack runs onRecharge only when the user confirms.
            MyTitleDialog.onShow(this, strTitle = "充值提示",
                    strContent = "当前充值需要收取3%的手续费\n充值金额：${price}元\n手续费金额：${price.toFloat() * 0.03}元\n应付总金额：${price.toFloat() * 1.03}元",
                    showCancelBtn = true, okClickBack = {
                onRecharge(price)
            })
        }
    }

    /**
     * 更新View数据
     */
    fun updateView(){
        // Each refresh first saves the result to CacheShared, then forwards it to the onStart
        // caller, then updates the label; tvPrice shows totalAmount with two decimals.
        PublicModel.getBalanceInfo(this){
            CacheShared.saveBalanceInfoDataToSharedCache(it)
            mCallBack?.let { call -> call(it) }
            tvPrice.text = it.totalAmount.onFormat(2, false)
        }
    }

    /**
     * 充值
     */
    fun onRecharge(price: String){
            mModel.onSurplusRecharge(this, price, mPayType, {
                // The first lambda puts a handler on the static WXPayEntryActivity.mPayCallBack,
                // replacing any earlier one. The WeChat result code it later receives decides
                // which dialog appears, and codes other than the three listed show nothing.
                WXPayEntryActivity.mPayCallBack = {resultCode ->
                    when(resultCode){
                        BaseResp.ErrCode.ERR_USER_CANCEL -> MyTitleDialog.onShow(this, strContent = "取消支付")
                        // Only a successful result refreshes the balance.
                        BaseResp.ErrCode.ERR_OK -> { MyTitleDialog.onShow(this, strContent = "支付成功"); updateView() }
                        BaseResp.ErrCode.ERR_COMM -> MyTitleDialog.onShow(this, strContent = "支付失败")
                    }
                }
            }, {
                // The second lambda refreshes the balance first, then reports success without
                // checking any result code.
                updateView()
                MyTitleDialog.onShow(this, strContent = "支付成功")
            })
    }

    companion object{

        /**
         * A static field holding whatever the last onStart caller passed, cleared when this screen
         * closes; it may be null if the activity is started another way.
         */
        private var mCallBack: ((BalanceInfoData) -> Unit)? = null

        fun onStart(activity: Activity, callBack: (BalanceInfoData) -> Unit){
            // The callback is stored before the screen starts, so the first updateView from onInit
            // can already reach it.
            mCallBack = callBack
            activity.startActivity(Intent(activity, SurplusRechargeActivity::class.java))
        }
    }

    /** 组件 **/

    private val tvRecharge: MaterialButton by lazy { findViewById(R.id.act_surplus_recharge_tv_recharge) }
    private val tvPrice: TextView by lazy { findViewById(R.id.act_surplus_recharge_tv_price) }
    private val edtPrice: EditText by lazy { findViewById(R.id.act_surplus_recharge_edt_price) }
    private val tvWx: TextView by lazy { findViewById(R.id.act_surplus_recharge_tv_wx) }
    private val tvZfb: TextView by lazy {  findViewById(R.id.act_surplus_recharge_tv_zfb) }
    private val imgIconWx: ImageView by lazy { findViewById(R.id.act_surplus_recharge_tv_wx_img_icon) }
    private val imgIconZfb: ImageView by lazy { findViewById(R.id.act_surplus_recharge_tv_zfb_img_icon) }

    /** 重载组件 **/

    override fun onGetContentViewLayoutId(): Int {
        return com.example.yiyuan.yiyuanjiuye.R.layout.activity_surplus_recharge
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closed for good: the caller's callback is let go, so it no longer keeps the caller alive.
        if (isFinishing) mCallBack = null
    }
}
