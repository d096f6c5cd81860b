/*
 * Thin model that forwards a paged, per-category shop request to NetworkPackage, passing the
 * results to callBack and the optional finish callback through unchanged.
 */
package com.quabemex.ygw.model

import android.app.Activity
import com.quabemex.ygw.dataclass.ShopData
import com.quabemex.ygw.network.NetworkPackage

class ShopShowListModel : BaseModel(){

    fun getShopByClassificationIdList(
        activity: Activity, index: Int, channelId: Int, callBack: (ArrayList<ShopData>) -> Unit,
        callBackFinish: (() -> Unit)?
    ){
        NetworkPackage.getShopByClassificationIdList(activity, index, channelId, {
            callBack(it)
        }, callBackFinish)
    }

}
