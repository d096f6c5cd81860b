/*
 * Holds the main screen's four fragments and four bottom-navigation items in matching order (home,
 * shop list, feedback, mine). It also fetches the system notice and shows it in a dialog.
 */
package com.quabemex.ygw.model

import android.app.Activity
import androidx.fragment.app.Fragment
import com.example.xutils.tools.onGetJsonObject
import com.example.xutils.tools.onGetString
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.dialog.DialogSystemMessage
import com.quabemex.ygw.network.NetworkRequest
import com.quabemex.ygw.view.fragment.FeedbackFragment
import com.quabemex.ygw.view.fragment.HomePagerFragment
import com.quabemex.ygw.view.fragment.MineFragment
import com.quabemex.ygw.view.fragment.ShopListFragment
import com.quabemex.ygw.view.layout.LayoutBottomNavigation

class MainModel:BaseModel() {
    /**
     * All four fragment instances are created eagerly when MainModel is constructed, so each
     * MainModel owns its own set.
     */
    val mAryFrag = arrayOf<Fragment>(HomePagerFragment(), ShopListFragment(), FeedbackFragment(), MineFragment())

    /**
     * Each item pairs a normal and a selected drawable with a label, and its position matches the
     * fragment at the same index in mAryFrag.
     */
    val mListBottom = arrayListOf(
        LayoutBottomNavigation.BottomItem(
            R.drawable.ic_baseline_home_24_normal,
            R.drawable.ic_baseline_home_24_select,
            "首页"
        ),
        LayoutBottomNavigation.BottomItem(
            R.drawable.ic_baseline_location_on_24_normal,
            R.drawable.ic_baseline_location_on_24_select,
            "商家"
        ),
        LayoutBottomNavigation.BottomItem(
            R.drawable.ic_baseline_monetization_on_24_normal,
            R.drawable.ic_baseline_monetization_on_24_select,
            "公排回馈"
        ),
        LayoutBottomNavigation.BottomItem(
            R.drawable.ic_baseline_person_24_normal,
            R.drawable.ic_baseline_person_24_select,
            "我的"
        )
    )
    fun getSysMessage(activity: Activity){
        val dataMap= hashMapOf<String,Any?>("code" to "SYS_NOTICE")
        NetworkRequest.getSystemMessage(activity,dataMap, {json, _ ->
            val sysData=json.onGetJsonObject("data")
            val remark=sysData.onGetString("remark")
            val msgContent=sysData.onGetString("paramValue")
            // The dialog is shown only when both remark and paramValue are non-blank; otherwise
            // the notice is dropped without any message. The callback passed to the dialog does
            // nothing.
            if (remark.isNotBlank()&&msgContent.isNotBlank()){
                DialogSystemMessage.onShow(activity,remark,msgContent){
                }
            }
        })
    }
}
