/*
 * Holds a shop form in mShopData and posts it to admart/apply, passing the server message to the
 * caller.
 */
package com.quabemex.ygw.model

import android.app.Activity

import com.quabemex.ygw.dataclass.ShopData

import org.xutils.http.HttpMethod

class AddShopModel: BaseModel(){
    var mShopData=ShopData(0, 0, 0, "", "", "", 1, "", "", "", "", "", 0, 1, 0, "", "", "", "000000",
        "", "", "", 0, "", "", "", 0, "", "", "", "", "", "", 0.0f, "")

    /**
     * Sends mShopData as it stands, so callers fill its fields before calling; the response JSON
     * is ignored.
     */
    fun onAddOrUpdateShop(activity: Activity,callBack:(msg:String)->Unit){
        requestNetworkBody(activity,"admart/apply",
            mShopData,
            HttpMethod.POST,
            {_,msg->
                callBack(msg)
            }, null, null, null, null, true)
    }
}
