/*
 * Binds one nearby-shop row. The logo, name and address are always filled. The extra value passed
 * to convert decides which dialer icon is used and whether the rating bar and distance are shown.
 * The dial button opens the phone's dialer for the shop's contact number in both modes.
 */
package com.quabemex.ygw.view.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.example.xutils.img.MyImage
import com.example.xutils.view.adapter.BaseCommonAdapter
import com.example.xutils.view.adapter.CommonViewHolder
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.dataclass.ShopData
import com.quabemex.ygw.tools.onFormat

/**
 *
 * 描述：附近商家适配器
 */
class AdpNearby(
    context: Context,
    mLayoutId: Int
) : BaseCommonAdapter<ShopData>(context, mLayoutId) {
    override fun convert(holder: CommonViewHolder, data: ShopData, extra: Any?, position: Int) {

        MyImage.loadPic(
            holder.getView<ImageView>(R.id.list_nearby_img_tupian), data.log
        )
        holder.getView<TextView>(R.id.list_nearby_tv_biaoti).text = data.martName

        holder.getView<ImageView>(R.id.list_nearby_img_dianhua).let {
            // extra is read through its string form, so it counts as true only when that text is
            // "true" in any letter case. A null extra becomes "null" and so counts as false.
            if (extra.toString().toBoolean()) {
                it.setImageResource(R.mipmap.nearby_item_phone)
            } else {
                it.setImageResource(R.mipmap.phone_red)
            }
            // The click always dials, whichever icon is shown. ACTION_DIAL only fills in the
            // number and does not place the call.
            it.setOnClickListener { v ->
                (v.context).startActivity(
                    Intent(
                        Intent.ACTION_DIAL,
                        Uri.parse("tel:${data.contact}")
                    )
                )
            }
        }
        holder.getView<RatingBar>(R.id.list_nearby_rating_bar_pingfen).let {
            if (extra.toString().toBoolean()) {
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }
        holder.getView<TextView>(R.id.list_nearby_tv_dizhi).text = data.address
        holder.getView<TextView>(R.id.list_nearby_tv_juli).let {
            if (extra.toString().toBoolean()) {
                it.visibility = View.VISIBLE
                // Distances above 1000 are divided by 1000, formatted with onFormat(2, false) and
                // given a "km" suffix. A distance of exactly 1000 is not above the limit, so it
                // shows as "1000m".
                it.text=if (data.distance>1000){
                    "${(data.distance/1000f).onFormat(2, false)}km"
                }else{
                    "${data.distance}m"
                }
            } else {
                it.visibility = View.GONE
            }
        }
    }

}
