/*
 * Renders one balance-ledger row: the title, a trade-type label looked up in mHashMap, remarks, a
 * signed amount and the creation time. The sign of totalAmount sets both the label color and the
 * amount color, main_color at zero or above and red below.
 */
package com.quabemex.ygw.view.adapter

import android.content.Context
import android.graphics.Color
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.example.xutils.view.adapter.BaseCommonAdapter
import com.example.xutils.view.adapter.CommonViewHolder
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.dataclass.SurplusDetailedData
import com.quabemex.ygw.tools.onFormat

class AdpSurplusDetailed(context : Context, layout : Int)
    : BaseCommonAdapter<SurplusDetailedData>(context, layout)
{
    /**
     * Keys are tradeType codes; any code not listed, such as 15 through 49, shows an empty label.
     */
    val mHashMap= hashMapOf<Int, String>(
            1 to "(线下付款)商品收入",
            2 to "充值",
            3 to "退款",
            4 to "公排回馈收益",
            5 to "1级会员邀请佣金",
            6 to "提现",
            7 to "提现退款",
            8 to "领取红包",
            9 to "首次回馈8%",
            10 to "(线下付款)商品支出",
            11 to "(线上付款)商品收入",
            12 to "(线上付款)商品支出",
            13 to "红包支出",
            14 to "红包领取",
            50 to "分享商品佣金",
            51 to "1级商家邀请佣金"
    )
    override fun convert(commonViewHolder: CommonViewHolder, data: SurplusDetailedData, extra: Any?, position: Int)
    {
        commonViewHolder.getView<TextView>(R.id.list_surplus_detailed_item_tv_biaoti).text=data.title
        var tv_details=commonViewHolder.getView<TextView>(R.id.list_surplus_detailed_item_tv_type)
        tv_details.text=mHashMap[data.tradeType]?:""
        // The label color follows the amount's sign, not the trade type, so the same type can
        // appear in either color.
        if(data.totalAmount>=0f){
            tv_details.setTextColor(ContextCompat.getColor(tv_details.context,R.color.main_color))
        }else{
            tv_details.setTextColor(Color.RED)
        }
        commonViewHolder.getView<TextView>(R.id.list_surplus_detailed_item_tv_remark).text=data.remarks
        var tv_jine=commonViewHolder.getView<TextView>(R.id.list_surplus_detailed_item_tv_jine)

        var jine=""
        // Zero counts as income, so an amount of 0 gets the + prefix and main_color; for negative
        // amounts no prefix is added here and only the formatted number is shown.
        if(data.totalAmount>=0f){
            tv_jine.setTextColor(ContextCompat.getColor(tv_jine.context,R.color.main_color))
            jine += "+"
        }else{
            tv_jine.setTextColor(Color.RED)
        }
        jine+=data.totalAmount.onFormat(2,false)

        tv_jine.text=jine

        commonViewHolder.getView<TextView>(R.id.list_surplus_detailed_item_tv_riqi).text=data.createTime
    }
}
