/*
 * Shows the user's bank cards in a pull-to-refresh list and opens the add/edit screen from it.
 * onInit wires up the adapter and calls getBankCardInfo. The refresh gesture and any successful
 * return from the add/edit screen call it again. The first card of each fetch is written to the
 * shared cache.
 */
package com.quabemex.ygw.view.activity.mine.set

import android.app.Activity
import android.content.Intent
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.data.CacheShared
import com.quabemex.ygw.dataclass.BankCardData
import com.quabemex.ygw.model.BankCardModel
import com.quabemex.ygw.view.adapter.AdpBankCard
import kotlinx.android.synthetic.main.activity_bank_card_list.*

class BankCardListActivity : MyActivity() {

    private val mModel = BankCardModel()
    private val mAdapter = AdpBankCard(this, R.layout.list_bank_card_item)

    override fun onInit() {
        showNoDataView(false)
        // Pull-to-refresh is on and load-more is off, because each refresh simply reruns the same
        // getBankCardInfo call.
        act_bank_card_refresh_layout.setRefreshOrLoadEnable(true, false)
        act_bank_card_refresh_layout.listView.setSelector(R.color.transparent)
        act_bank_card_refresh_layout.listView.adapter = mAdapter
        getBankCardInfo()
    }

    override fun onSetClick() {
        act_layout_my_navigation.setMenuClick("新增") {
            // Request code 0 with no card opens the form in add mode; onActivityResult reloads the
            // list when that screen returns RESULT_OK.
            BankCardAddOrUpdateActivity.onStart(this, null, 0)
        }

        // Tapping a row opens the form with that row's BankCardData and request code 1, so the
        // same reload path runs after an edit.
        act_bank_card_refresh_layout.listView.setOnItemClickListener { parent, _, position, _ ->
            BankCardAddOrUpdateActivity.onStart(this, parent.getItemAtPosition(position) as BankCardData, 1)
        }
        act_bank_card_refresh_layout.setRefreshOrLoadMore({ getBankCardInfo() })
    }

    fun getBankCardInfo() {
        // The first callback gets the card list. A non-empty list caches its first card, and the
        // list always goes to the adapter, so an empty result caches nothing.
        mModel.getBankCard(this, {
            if (it.isNotEmpty()) {
                CacheShared.saveBankCardDataToSharedCache(it[0])
            }
            mAdapter.setDataAndUpDate(it)
        }, {
            // The second callback stops the refresh indicator and shows the empty view only when
            // the adapter's list has no cards.
            act_bank_card_refresh_layout.refreshOrLoadMoreComplete()
            showNoDataView(mAdapter.mListT.isEmpty())
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK, such as a cancelled form, leaves the list as it is.
        if (resultCode != Activity.RESULT_OK) return

        // 0: add, 1: update
        when (requestCode) {
            0,
            1 -> {
                getBankCardInfo()
            }
            else -> {
            }
        }
    }

    override fun onGetContentViewLayoutId() = R.layout.activity_bank_card_list

    companion object {

        @JvmStatic
        fun onStart(activity: Activity) {
            activity.startActivity(Intent(activity, BankCardListActivity::class.java))
        }
    }
}
