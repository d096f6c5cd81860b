/*
 * Shows each message as its title, a formatted time and its content.
 */
package com.quabemex.ygw.view.adapter

import android.content.Context
import android.widget.TextView

import com.example.xutils.view.adapter.BaseCommonAdapter
import com.example.xutils.view.adapter.CommonViewHolder
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.dataclass.MessageData

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AdpMessage(
    context: Context,
    layoutId: Int
) : BaseCommonAdapter<MessageData>(context, layoutId){
    /**
     * One formatter is built per adapter and reused for every row. The pattern is all numeric, so
     * Locale.CANADA changes no text, and times are shown in the device's default time zone.
     */
    val mFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CANADA)
    override fun convert(commonViewHolder: CommonViewHolder, data: MessageData, flag: Any?, position: Int) {
        commonViewHolder.getView<TextView>(R.id.list_message_item_tv_biaoti).text = data.messageTitle
        // messageTime is read as milliseconds since the epoch, so 0 shows as 1970-01-01 00:00:00
        // when the zone is UTC.
        commonViewHolder.getView<TextView>(R.id.list_message_item_tv_riqi).text = mFormat.format(Date(data.messageTime))
        commonViewHolder.getView<TextView>(R.id.list_message_item_tv_neirong).text = data.messageContent
    }
}
