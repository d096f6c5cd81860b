/*
 * Binds one invited user per row: the avatar is loaded from data.picImg through MyImage, followed
 * by the user name and the registration time.
 */
package com.quabemex.ygw.view.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.example.xutils.img.MyImage
import com.example.xutils.view.adapter.BaseCommonAdapter
import com.example.xutils.view.adapter.CommonViewHolder
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.dataclass.InviteListData

class AdpInviteList(
    context: Context,
    layoutId: Int
) : BaseCommonAdapter<InviteListData>(context, layoutId){
    override fun convert(commonViewHolder: CommonViewHolder, data: InviteListData, flag: Any?, position: Int) {
        MyImage.loadPic(commonViewHolder.getView<ImageView>(R.id.list_invite_list_item_img_user_head), data.picImg)
        commonViewHolder.getView<TextView>(R.id.list_invite_list_item_tv_user_name).text = data.userName
        // The label 注册时间： means registration time; regeistTime is placed after it as it is, with
        // no date parsing or formatting.
        commonViewHolder.getView<TextView>(R.id.list_invite_list_item_tv_info).text = "注册时间：${data.regeistTime}"
    }
}
