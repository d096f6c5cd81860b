/*
 * Shows one logistics step per row as a description and its time string, both copied straight from
 * LogisticsData.
 */
package com.quabemex.ygw.view.adapter

import android.content.Context
import android.widget.TextView

import com.example.xutils.view.adapter.BaseCommonAdapter
import com.example.xutils.view.adapter.CommonViewHolder
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.dataclass.LogisticsData

class AdpLogistics(context: Context, layoutId: Int) : BaseCommonAdapter<LogisticsData>(context, layoutId){
    override fun convert(commonViewHolder: CommonViewHolder, data: LogisticsData, flag: Any?, position: Int) {
        // Here context is the LogisticsData field holding the step text, not the adapter's Android
        // Context.
        commonViewHolder.getView<TextView>(R.id.list_logistics_tv_title).text = data.context
        commonViewHolder.getView<TextView>(R.id.list_logistics_tv_date).text = data.time
    }
}
