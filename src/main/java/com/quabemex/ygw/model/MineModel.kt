/*
 * Supplies the list entries for the mine screen: seven items, each pairing a mipmap icon resource
 * with a display title, kept in their on-screen order.
 */
package com.quabemex.ygw.model

import com.example.yiyuan.yiyuanjiuye.R

class MineModel : BaseModel() {

    data class ItemData(var icon: Int, var title: String)

    val mListItem: ArrayList<ItemData> = arrayListOf(
        ItemData(R.mipmap.order, "我的订单"),
        ItemData(R.mipmap.invite, "邀请记录"),
        ItemData(R.mipmap.qr_code, "我的邀请码"),
        ItemData(R.mipmap.shared, "分享商品"),
        ItemData(R.mipmap.rule, "回馈规则"),
        ItemData(R.mipmap.customer_service, "联系我们"),
        ItemData(R.mipmap.set, "设置")
    )

}
