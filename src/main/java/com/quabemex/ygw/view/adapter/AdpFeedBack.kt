/*
 * Renders result rows of GongPaiAdpListData. Title, date and amount always show, while type and
 * status show only when non-blank. When msg equals 1, the second date field shows a percentage and
 * a progress bar reflects it. Otherwise the raw riQi2 text shows and the bar is hidden.
 */
package com.quabemex.ygw.view.adapter

import android.content.Context
import android.text.Html
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import com.example.xutils.view.adapter.BaseCommonAdapter
import com.example.xutils.view.adapter.CommonViewHolder
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.dataclass.GongPaiAdpListData

/**
 * 公牌查询列表 adapter
 */
class AdpFeedBack(context: Context, item: Int) : BaseCommonAdapter<GongPaiAdpListData>(context, item) {
    override fun convert(
        commonViewHolder: CommonViewHolder,
        data: GongPaiAdpListData, msg: Any?, position: Int
    ) {
        //表题
        commonViewHolder.getView<TextView>(R.id.list_feedback_item_tv_biaoti).apply {
            text = data.baioTi
        }
        //类型
        commonViewHolder.getView<TextView>(R.id.list_feedback_item_tv_leixing).apply {
            if (data.shuoming.isBlank()){
                visibility = View.GONE
            }else{
                visibility = View.VISIBLE
                text = data.shuoming
            }

        }
        //日期
        commonViewHolder.getView<TextView>(R.id.list_feedback_item_tv_riqi).apply {
            text = data.riQi
        }
        //金额
        commonViewHolder.getView<TextView>(R.id.list_feedback_item_tv_jine).apply {
            // jinE is parsed as HTML, so it can carry markup.
            text = Html.fromHtml(data.jinE)
        }
        //状态
        commonViewHolder.getView<TextView>(R.id.list_feedback_item_tv_zhuangtai).apply {
            if (data.zhuangTai.isBlank()){
                visibility = View.GONE
            }else{
                visibility = View.VISIBLE
                text = data.zhuangTai
            }

        }

        //处理riQi2转化成 float
        val mRiQi2 = data.riQi2.toFloatOrNull() ?: 0f
        //日期2  msg 为 1 时这个位置是百分比
        commonViewHolder.getView<TextView>(R.id.list_feedback_item_tv_riqi2).apply {
            // Visibility follows the raw riQi2 string, so a blank value hides the field even when
            // msg is 1, while non-numeric text still shows.
            visibility = if (data.riQi2.isBlank()) View.GONE else View.VISIBLE
            // With msg 1, "37.5" shows 37.5% and "abc" parses to 0 and shows 0%. The check msg ==
            // 1 matches only a boxed Int 1, not 1L or "1".
            text = if (msg == 1) if (mRiQi2>0f)"$mRiQi2%" else "0%" else  data.riQi2
        }
        //进度条
        commonViewHolder.getView<ProgressBar>(R.id.list_feedback_item_progress_bar).apply {
            if (msg == 1){
                visibility = View.VISIBLE
                // toInt truncates, so 37.5 sets the progress to 37.
                progress = if (mRiQi2>0f) mRiQi2.toInt()  else 0
            }else{
                visibility = View.GONE
            }
        }
    }
}
