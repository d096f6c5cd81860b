/*
 * Shows the user's three balance amounts and opens the detail, withdrawal and recharge screens.
 * Callers open it through onStart, which stores their callback before the screen starts. The
 * initial values come from the shared cache. When a withdrawal or recharge screen reports new
 * BalanceInfoData, that data both refreshes this screen and is passed back to the opener.
 */
package com.quabemex.ygw.view.activity.mine.surplus

import android.app.Activity
import android.content.Intent
import android.widget.TextView

import com.google.android.material.button.MaterialButton
import com.quabemex.ygw.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.data.CacheShared
import com.quabemex.ygw.dataclass.BalanceInfoData
import com.quabemex.ygw.model.MySurplusModel
import com.quabemex.ygw.tools.onFormat
import com.quabemex.ygw.view.layout.MyNavigation

class MySurplusActivity : MyActivity() {
    companion object {
        /**
         * Held in the companion; each onStart call replaces the previous callback, and closing
         * this screen clears it.
         */
        var mCallBack: ((BalanceInfoData) -> Unit)? = null
        fun onStart(activity: Activity, callBack: (BalanceInfoData) -> Unit) {
            mCallBack = callBack
            activity.startActivity(Intent(activity, MySurplusActivity::class.java))
        }
    }

    override fun onGetContentViewLayoutId(): Int = R.layout.activity_my_surplus
    val mModel = MySurplusModel()
    override fun onInit() {
        // If nothing is cached, the three fields keep their layout text until a withdrawal or
        // recharge reports back.
        CacheShared.getBalanceInfoDataFromSharedCache()?.let {
            updateView(it)
        }
    }

    override fun onSetClick() {
        findViewById<MyNavigation>(R.id.act_layout_my_navigation).setMenuClick("明细") {
            MySurplusDetailedActivity.onStart(this)
        }
        findViewById<MaterialButton>(R.id.act_my_surplus_tv_tixian).setOnClickListener {
            SurplusWithdrawalActivity.onStart(this) {
                updateView(it)
                // The safe call covers a missing callback, for example when this screen was opened
                // without onStart.
                mCallBack?.invoke(it)
            }
        }
        findViewById<MaterialButton>(R.id.act_my_surplus_tv_chongzhi).setOnClickListener {
            SurplusRechargeActivity.onStart(this) {
                updateView(it)
                mCallBack?.invoke(it)
            }
        }
    }

    /**
     * The fields map as follows: shareShopAmount goes to the surplus view, shareAmount to the
     * shared-price view and totalAmount to the invite-price view. All three use the same
     * onFormat(2, false) call.
     */
    fun updateView(data: BalanceInfoData) {
        findViewById<TextView>(R.id.act_my_surplus_tv_surplus).text = data.shareShopAmount.onFormat(2, false)
        findViewById<TextView>(R.id.act_my_surplus_tv_shared_price).text = data.shareAmount.onFormat(2, false)
        findViewById<TextView>(R.id.act_my_surplus_tv_invite_price).text = data.totalAmount.onFormat(2, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closed for good: the caller's callback is let go, so it no longer keeps the caller alive.
        if (isFinishing) mCallBack = null
    }
}
