/*
 * Keeps the user's receiving-address list for the address list screen in mList and keeps that list
 * in step with the adapter, the shared cache and the server. Loading can first show the cached
 * list, then replaces it with the server response and caches the entry with isDefault == 1 as the
 * default address. Setting a default, deleting, and returning from the add-or-update screen each
 * change mList in place by position. Each then hands mList to the adapter and saves it to the
 * cache again.
 */
package com.quabemex.ygw.model

import android.app.Activity
import com.example.xutils.dialog.MyTitleDialog
import com.example.xutils.tools.onGetJsonArray
import com.example.xutils.view.refresh.listview.BaseRefreshLayout
import com.quabemex.ygw.data.CacheShared
import com.quabemex.ygw.data.JsonAnalysis
import com.quabemex.ygw.dataclass.ReceivingGoodsAddressData
import com.quabemex.ygw.network.NetworkRequest
import com.quabemex.ygw.view.activity.mine.set.ReceivingGoodsAddressAddOrUpdateActivity
import com.quabemex.ygw.view.activity.mine.set.ReceivingGoodsAddressListActivity
import com.quabemex.ygw.view.adapter.AdpReceivingGoodsAddress
import org.json.JSONObject

class ReceivingGoodsAddressListModel {
    /**
     * All methods share this one list, and the adapter gets this same instance on every update, so
     * positions from the adapter index into it.
     */
    val mList = arrayListOf<ReceivingGoodsAddressData>()

    fun getReceivingGoodsAddressList(activity: Activity, isCache: Boolean, adapter: AdpReceivingGoodsAddress, refreshLayout: BaseRefreshLayout) {
        if (isCache) {
            //查询缓存中会否有 会的话就展示
            val cache = CacheShared.getReceivingGoodsAddressListFromSharedCache()
            if (cache != null) {
                mList.clear()
                mList.addAll(cache)
                adapter.setDataAndUpDate(mList)
            }
        }
        // The request runs even when cached data was shown. On finish, activity is cast to
        // ReceivingGoodsAddressListActivity, so callers must pass that activity.
        NetworkRequest.getReceivingGoodsAddressList(activity, null,
                callBackOk = { result: JSONObject, _: String ->
                    val jsonArray = result.onGetJsonArray("data")
                    mList.clear()
                    CacheShared.clearDefaultReceivingGoodsAddressData()
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.getJSONObject(i)
                        // Entries that parse to null are skipped. Because the cached default is
                        // cleared before the loop, no default stays cached when no entry has
                        // isDefault == 1. If several entries have it, the last one is the one
                        // kept.
                        val data = JsonAnalysis.getReceivingGoodsAddressData(jsonObject)
                        if (data != null) {
                            if (data.isDefault == 1) CacheShared.saveDefaultReceivingGoodsAddressDataToSharedCache(data)
                            mList.add(data)
                        }
                    }
                    adapter.setDataAndUpDate(mList)
                    CacheShared.saveReceivingGoodsAddressListToSharedCache(mList)
                }, callBackFinish = {
            refreshLayout.refreshOrLoadMoreComplete()
            (activity as ReceivingGoodsAddressListActivity).showNoDataView(mList.isEmpty())
        })
    }

    fun setDefaultReceivingGoodsAddress(activity: Activity, position: Int, adapter: AdpReceivingGoodsAddress) {
        // The success callback clears every flag and then sets only the one at position, so
        // exactly one entry is default locally.
        NetworkRequest.setDefaultReceivingGoodsAddress(activity, hashMapOf("addressId" to mList[position].id),
                callBackOk = { _: JSONObject, _: String ->
                    mList.forEach { data ->
                        data.isDefault = 0
                    }
                    mList[position].isDefault = 1
                    adapter.setDataAndUpDate(mList)
                    CacheShared.saveDefaultReceivingGoodsAddressDataToSharedCache(mList[position])//缓存默认收货地址
                    CacheShared.saveReceivingGoodsAddressListToSharedCache(mList)//缓存收货地址列表
                })
    }

    fun deleteReceivingGoodsAddressData(activity: Activity, position: Int, adapter: AdpReceivingGoodsAddress) {
        // The delete request is sent only after the user confirms. On success, the list is not
        // reloaded; the entry is removed locally, and the cached default is cleared if it was that
        // entry.
        MyTitleDialog.onShow(activity, strContent = "确认删除地址", showCancelBtn = true, okClickBack = {
            NetworkRequest.deleteReceivingGoodsAddress(activity, arrayListOf(mList[position].id),
                    callBackOk = { _: JSONObject, _: String ->
                        if (mList[position].isDefault == 1) CacheShared.clearDefaultReceivingGoodsAddressData()
                        mList.removeAt(position)
                        adapter.setDataAndUpDate(mList)
                        CacheShared.saveReceivingGoodsAddressListToSharedCache(mList)
                    })
        })
    }

    fun skipToReceivingGoodsAddressAddOrUpdate(activity: Activity, position: Int, adapter: AdpReceivingGoodsAddress, refreshLayout: BaseRefreshLayout) {
        // A negative position opens the screen with null, meaning a new address.
        ReceivingGoodsAddressAddOrUpdateActivity.onStart(activity, if (position < 0) null else mList[position]) {
            // A null result reloads from the server without cache. Otherwise the returned entry
            // replaces mList[position], so that path needs a valid position. If the returned entry
            // is the default, every other flag is cleared first.
            if (it == null) getReceivingGoodsAddressList(activity, false, adapter, refreshLayout) else {
                if (it.isDefault == 1) mList.forEach { data ->
                    data.isDefault = 0
                }
                mList[position] = it
                adapter.setDataAndUpDate(mList)
                CacheShared.saveReceivingGoodsAddressListToSharedCache(mList)
            }
        }
    }
}
