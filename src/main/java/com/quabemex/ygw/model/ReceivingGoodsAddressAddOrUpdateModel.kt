/*
 * Holds the address being edited in mData and submits all of its fields as one map. On success it
 * passes mData to callBack, or null when mData.id is 0. It stores mData as the cached default
 * address when isDefault is 1, and shows the server message in a dialog whose callback finishes
 * the activity.
 */
package com.quabemex.ygw.model

import android.app.Activity
import com.example.xutils.dialog.MyTitleDialog
import com.quabemex.ygw.data.CacheShared
import com.quabemex.ygw.dataclass.ReceivingGoodsAddressData
import com.quabemex.ygw.network.NetworkRequest

class ReceivingGoodsAddressAddOrUpdateModel {
    var mData = ReceivingGoodsAddressData()

    fun addReceivingGoodsAddressData(activity: Activity, callBack: (ReceivingGoodsAddressData?) -> Unit) {
        val map = hashMapOf(
            Pair("id", mData.id),
            Pair("userId", mData.userId),
            Pair("personName", mData.name),
            Pair("personTel", mData.tel),
            Pair("province", mData.province),
            Pair("city", mData.city),
            Pair("area", mData.area),
            Pair("town", mData.town),
            Pair("detailedAddress", mData.address),
            Pair("postcode", mData.postCode),
            Pair("isDefault", mData.isDefault),
            Pair("tag", mData.tag)
        )
        NetworkRequest.addReceivingGoodsAddress(activity, map) { _, msg ->
            callBack(if (mData.id == 0) null else mData)

            // A save with isDefault other than 1 leaves the cached default address as it was, even
            // if it held this same address.
            if (mData.isDefault == 1) {
                CacheShared.saveDefaultReceivingGoodsAddressDataToSharedCache(mData)
            }

            MyTitleDialog.onShow(activity, null, msg, false, null, {
                activity.finish()
            })
        }
    }

}
