/*
 * Holds a fixed list of six menu entries for the shop main screen, each pairing a mipmap icon
 * resource id with a title string; ItemData holds one entry.
 */
package com.quabemex.ygw.model

import com.example.yiyuan.yiyuanjiuye.R

class ShopMainModel : BaseModel() {

    val mListItem = arrayListOf(
        ItemData(R.mipmap.shop_income_and_expenditure, "收支明细"),
        ItemData(R.mipmap.shop_goods_mag, "商品管理"),
        ItemData(R.mipmap.shop_qr_code, "我的收款码"),
        ItemData(R.mipmap.shop_red_envelope, "红包管理"),
        ItemData(R.mipmap.turnover_statistics, "营业额统计"),
        ItemData(R.mipmap.shop_feed_back, "意见反馈")
    )

    data class ItemData(var icon: Int, var title: String)

}
