/*
 * Withdraws from the user's balance: the screen loads and shows the balance, lets the user choose
 * Alipay or bank card as the destination, checks the typed amount, and then asks for a pay
 * password before submitting. onInit calls updateView, which fetches the balance, caches it, hands
 * it to the callback stored by onStart and shows it. mPayType is shared by the two option rows,
 * which set it, and by the submit handler and onSurplusWithdrawal, which read it. A successful
 * withdrawal shows the returned message and runs updateView again, so the screen and the caller
 * both get the new balance.
 */
package com.quabemex.ygw.view.activity.mine.surplus

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.example.xutils.dialog.MyTitleDialog
import com.google.android.material.button.MaterialButton
import com.quabemex.ygw.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.base.MyApplication
import com.quabemex.ygw.data.CacheShared
import com.quabemex.ygw.dataclass.BalanceInfoData
import com.quabemex.ygw.dialog.DialogPayPassword
import com.quabemex.ygw.model.PublicModel
import com.quabemex.ygw.model.SurplusWithdrawalModel
import com.quabemex.ygw.tools.onFormat
import com.quabemex.ygw.view.activity.mine.RealNameAuthenticationActivity
import com.quabemex.ygw.view.activity.mine.set.BankCardListActivity
import com.quabemex.ygw.view.activity.mine.set.BindingAccountActivity

class SurplusWithdrawalActivity:MyActivity(){

    companion object{

        /**
         * The callback is held in the companion object, replaced on each onStart and cleared when
         * this screen closes; every balance reload calls the most recent one.
         */
        private var mCallBack:((BalanceInfoData)->Unit)?=null

        /**
         * The callback is stored before the activity starts, so the new instance's first balance
         * load can already call it.
         */
        fun onStart(activity: Activity,callBack: (BalanceInfoData) -> Unit) {
            mCallBack=callBack
            activity.startActivity(Intent(activity, SurplusWithdrawalActivity::class.java))
        }
    }

    override fun onGetContentViewLayoutId(): Int {
        return R.layout.activity_surplus_withdrawal
    }

    /**
     * The model is used only to submit the withdrawal; the balance is loaded through PublicModel.
     */
    private val mModel = SurplusWithdrawalModel()

    /**
     * 1 微信
     * 2 支付宝
     * 3 银行卡
     */
    private var mPayType =2

    override fun onInit() {
        updateView()
    }

    override fun onSetClick() {

        findViewById<MaterialButton>(R.id.act_surplus_withdrawal_btn_all).setOnClickListener {


            // Copies the shown balance text as it is. If onFormat's output does not parse with
            // toFloatOrNull, submitting shows the format error dialog.
            findViewById<EditText>(R.id.act_surplus_withdrawal_edt_price).setText(findViewById<TextView>(R.id.act_surplus_withdrawal_tv_surplus).text.toString())
        }

        findViewById<TextView>(R.id.act_surplus_recharge_tv_zfb).setOnClickListener {
            // Each option sets mPayType and swaps the two icons, so exactly one row is shown as
            // selected.
            mPayType = 2

            findViewById<ImageView>(R.id.act_surplus_recharge_tv_zfb_img_icon).setImageResource(R.mipmap.greem_select_ok)
            findViewById<ImageView>(R.id.act_surplus_recharge_tv_bank_cart_img_icon).setImageResource(R.mipmap.no_select)
        }

        findViewById<TextView>(R.id.act_surplus_recharge_tv_bank_card).setOnClickListener {
            mPayType = 3

            findViewById<ImageView>(R.id.act_surplus_recharge_tv_zfb_img_icon).setImageResource(R.mipmap.no_select)
            findViewById<ImageView>(R.id.act_surplus_recharge_tv_bank_cart_img_icon).setImageResource(R.mipmap.greem_select_ok)
        }

        // The checks run in a fixed order: blank input, unparsable input, below 1, no real name,
        // then the chosen type's account binding and limit. The first check that fails shows a
        // dialog and ends the click.
        findViewById<MaterialButton>(R.id.act_surplus_withdrawal_tv_withdrawal).setOnClickListener {
            val priceStr =findViewById<EditText>(R.id.act_surplus_withdrawal_edt_price).text.toString()

            if(priceStr.isBlank()){
                MyTitleDialog.onShow(
                    context = this,
                    strContent = "请输入提现金额"
                )
                return@setOnClickListener
            }

            // For example, "12.5" gives 12.5f and "abc" gives null.
            val price =priceStr.toFloatOrNull()

            if(price ==null){

                MyTitleDialog.onShow(
                    context = this,
                    strContent = "输入提现金额错误"
                )

                return@setOnClickListener
            }

            // 0.99 is rejected and 1 passes.
            if(price<1F){

                MyTitleDialog.onShow(
                    context = this,
                    strContent = "提现金额不能小于1元"
                )
                return@setOnClickListener
            }

            // The !! throws if no logged-in user data is held at this point.
            val mLoginUserData =MyApplication.instance.mPublicData.mLoginUserData!!

            if(mLoginUserData.realName.isBlank()){

                MyTitleDialog.onShow(
                    context = this,
                    strContent = "请先实名认证",
                    okClickBack = {
                       RealNameAuthenticationActivity.onStart(this, -1)
                    }
                )

                return@setOnClickListener
            }

            when(mPayType){
                //微信
                1->{
                    if(mLoginUserData.openIdApp.isBlank()){

                        MyTitleDialog.onShow(
                            context = this,
                            strContent = "请先绑定微信账号",
                            okClickBack = {
                                BindingAccountActivity.onStart(this)
                            }
                        )

                        return@setOnClickListener
                    }
                    // The limit is inclusive: 20000 passes and 20000.01 is rejected.
                    if(price>2*10000F){

                        MyTitleDialog.onShow(
                            context = this,
                            strContent = "对不起，微信单笔提现最大额度为2w， 请重新输入金额或者使用支付宝提现"
                        )
                        return@setOnClickListener
                    }

                }
                //银行卡
                3->{

                    if(CacheShared.bankCardDataFromSharedCache==null){

                        MyTitleDialog.onShow(
                            context = this,
                            strContent = "请先添加银行卡",
                            okClickBack = {
                                BankCardListActivity.onStart(this)
                            }
                        )

                        return@setOnClickListener
                    }

                    // A bank card needs strictly more than 50000: 50000 is rejected and 50000.01
                    // passes.
                    if(price<=50000F){

                        MyTitleDialog.onShow(
                            context = this,
                            strContent = "对不起，银行卡单笔提现额度必须大于5w， 请重新输入提现金额"
                        )
                        return@setOnClickListener
                    }
                }
                //支付宝
                2->{

                    if(mLoginUserData.zfb.isBlank()){

                        MyTitleDialog.onShow(
                            context = this,
                            strContent = "请先绑定支付宝账号",
                            okClickBack = {
                                BindingAccountActivity.onStart(this)
                            }
                        )

                        return@setOnClickListener
                    }

                    // Alipay accepts up to 50000 inclusive, so its range and the bank card range
                    // never overlap.
                    if(price>50000F){

                        MyTitleDialog.onShow(
                            context = this,
                            strContent = "对不起，支付宝单笔提现最大额度为5w， 请重新输入提现金额"
                        )
                        return@setOnClickListener
                    }
                }
            }

            // The amount is passed on as the original text, not the parsed float, so the model
            // receives exactly what the user typed.
            DialogPayPassword.onShow(this){

                onSurplusWithdrawal(priceStr, it)
            }
        }
    }

    /**
     * 更新视图
     */
    fun updateView(){
        // The lambda caches the result first, then forwards it to the caller and shows totalAmount
        // formatted by onFormat with 2.
        PublicModel.getBalanceInfo(this){
            CacheShared.saveBalanceInfoDataToSharedCache(it)

            mCallBack?.invoke(it)

            findViewById<TextView>(R.id.act_surplus_withdrawal_tv_surplus).text = it.totalAmount.onFormat(2,false)
        }
    }

    fun onSurplusWithdrawal(price:String,payPassword:String) {
        // mPayType is read when this call runs. The lambda receives a message string, which is
        // shown before the balance is reloaded.
        mModel.onSurplusWithdrawal(this,price,mPayType,payPassword){

            MyTitleDialog.onShow(
                context = this,
                strContent = it
            )

            updateView()
        }
    }

    override fun onDestroy() {
        // When the activity is destroyed but not finishing, as on recreation, the callback is kept
        // so the new instance can still report balances.
        super.onDestroy()
        // Closed for good: the caller's callback is let go, so it no longer keeps the caller alive.
        if (isFinishing) mCallBack = null
    }
}
