/*
 * Shows one invite entry (photo, name, registration time) above a paged list of invited people.
 * Loading is chained: getMyInvitePeople fetches the entry, and its trailing callback calls
 * getInviteList(true). A pull-to-refresh therefore reloads both the entry and page 1, while
 * load-more calls getInviteList(false) to append the next page. mIndex holds the next page number,
 * and mList builds up every row shown.
 */
package com.quabemex.ygw.view.activity.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView

import com.example.xutils.img.MyImage
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.dataclass.InviteListData
import com.quabemex.ygw.model.InviteListModel
import com.quabemex.ygw.view.adapter.AdpInviteList
import kotlinx.android.synthetic.main.activity_invite_list.*

/**
 * 邀请列表
 *
 */
class InviteListActivity : MyActivity() {
    private val mModel = InviteListModel()

    private var mIndex = 1
    private val mList = arrayListOf<InviteListData>()
    private val mAdapter = AdpInviteList(this, R.layout.list_invite_list_item)


    override fun onInit() {
        // The no-data view and the entry block stay hidden until results arrive.
        showNoDataView(false)
        act_invite_list_tv_title.visibility = View.GONE
        act_invite_list_layout.visibility = View.GONE
        val listView = act_invite_list_refresh_layout.listView
        listView.setSelector(R.color.transparent)
        listView.adapter = mAdapter
        getMyInvitePeople()
    }

    override fun onSetClick() {
        act_invite_list_refresh_layout.setRefreshOrLoadMore({
            getMyInvitePeople()
        }, {
            getInviteList(false)
        })
    }

    /**
     * 获取我邀请人的信息
     */
    fun getMyInvitePeople() {
        mModel.getMyInvitePeople(this, { userPhotoPath: String, name: String, time: String ->
            if (!(userPhotoPath.isBlank() && name.isBlank() && time.isBlank())) {
                act_invite_list_tv_title.visibility = View.VISIBLE
                act_invite_list_layout.visibility = View.VISIBLE
                // The entry block reuses the view ids from the list row layout.
                MyImage.loadPic(act_invite_list_layout.findViewById(R.id.list_invite_list_item_img_user_head), userPhotoPath)
                act_invite_list_layout.findViewById<TextView>(R.id.list_invite_list_item_tv_user_name).text = name
                act_invite_list_layout.findViewById<TextView>(R.id.list_invite_list_item_tv_info).text = "注册时间：$time"
            }
        }) {
            getInviteList(true)
        }
    }

    fun getInviteList(isFirst: Boolean) {
        // mIndex moves forward only inside the list callback, so after pages 1 and 2 have loaded
        // it is 3. If that callback does not run, the next load-more asks for the same page again.
        if (isFirst) mIndex = 1
        mModel.getInviteList(this, mIndex, { list ->
            if (isFirst) mList.clear()
            mList.addAll(list)
            mAdapter.setDataAndUpDate(mList)
            mIndex++
        }) {
            // The trailing lambda stops the refresh or load-more indicator and shows the empty
            // view when no rows have been gathered.
            act_invite_list_refresh_layout.refreshOrLoadMoreComplete()
            showNoDataView(mList.isEmpty())
        }
    }

    override fun onGetContentViewLayoutId() = R.layout.activity_invite_list

    companion object {
        fun onStart(activity: Activity) {
            activity.startActivity(Intent(activity, InviteListActivity::class.java))
        }
    }
}
