/*
 * Turns server JSON objects into the app's user and shipping-address data classes. Each getter
 * first asks onJsonIsNotBlank whether the object has any keys. An empty object yields null;
 * otherwise every field is read by key with onGetInt or onGetString and passed positionally to the
 * constructor. The object keeps no state, so its functions can be called in any order.
 */
package com.quabemex.ygw.data

import com.example.xutils.tools.onGetInt
import com.example.xutils.tools.onGetString
import com.quabemex.ygw.dataclass.LoginUserData
import com.quabemex.ygw.dataclass.ReceivingGoodsAddressData
import org.json.JSONObject

object JsonAnalysis {
    /**
     * 具体获取用户信息函数
     */
    fun getLoginUserData(jsonObject: JSONObject):LoginUserData?{
        // Only the key count is checked, so an object whose keys are unrelated still builds a
        // LoginUserData from whatever the helpers return for the absent keys.
        return if (onJsonIsNotBlank(jsonObject)){
            // The arguments are positional, so this key order must match the LoginUserData
            // constructor's parameter order; reordering either side would silently swap fields of
            // the same type.
            LoginUserData(
                jsonObject.onGetInt("userId"),
                jsonObject.onGetString("idCard"),
                jsonObject.onGetString("userNumber"),
                jsonObject.onGetString("phone"),
                jsonObject.onGetString("password"),
                jsonObject.onGetString("salt"),
                jsonObject.onGetString("userName"),
                jsonObject.onGetString("realName"),
                jsonObject.onGetInt("sex"),
                jsonObject.onGetString("birth"),
                jsonObject.onGetInt("age"),
                jsonObject.onGetString("picImg"),
                jsonObject.onGetInt("status"),
                jsonObject.onGetString("amount"),
                jsonObject.onGetString("userType"),
                jsonObject.onGetString("regeistTime"),
                jsonObject.onGetString("createBy"),
                jsonObject.onGetString("updateTime"),
                jsonObject.onGetString("updateBy"),
                jsonObject.onGetString("idcardFrontImg"),
                jsonObject.onGetString("idcardBackImg"),
                jsonObject.onGetInt("recommendId"),
                jsonObject.onGetString("wx"),
                jsonObject.onGetString("openid"),
                jsonObject.onGetString("unionid"),
                jsonObject.onGetString("openidApp"),
                jsonObject.onGetString("zfb"))
        }else{
            null
        }
    }

    /**
     * 具体获取收货地址信息函数
     */
    fun getReceivingGoodsAddressData(jsonObject: JSONObject):ReceivingGoodsAddressData?{
        return if (onJsonIsNotBlank(jsonObject)){
            // The same positional rule applies here: the keys must stay in the parameter order of
            // ReceivingGoodsAddressData.
            ReceivingGoodsAddressData(
                jsonObject.onGetInt("id"),
                jsonObject.onGetInt("userId"),
                jsonObject.onGetString("personName"),
                jsonObject.onGetString("personTel"),
                jsonObject.onGetString("province"),
                jsonObject.onGetString("city"),
                jsonObject.onGetString("area"),
                jsonObject.onGetString("town"),
                jsonObject.onGetString("detailedAddress"),
                jsonObject.onGetString("postcode"),
                jsonObject.onGetInt("isDefault"),
                jsonObject.onGetString("tag"))
        }else{
            null
        }
    }

    /**
     * json是否为空判断函数
     */
    fun onJsonIsNotBlank(jsonObject: JSONObject):Boolean{
        // For example, {} has length 0 and gives false, while {"id":1} has length 1 and gives
        // true.
        return jsonObject.length() > 0
    }
}
