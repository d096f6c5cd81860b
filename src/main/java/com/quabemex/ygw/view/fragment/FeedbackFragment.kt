/*
 * Shows a paged feedback list filtered by one of four status tabs, with a count badge on each tab.
 * The third tab also shows two sub-buttons that pick a finer status. After the view is created,
 * onInit sets up the adapter and calls getFeedBackStatisticsNumber, which fills the badges and
 * then calls getListData through the model's second callback. Tab clicks write mModel.mStatus and
 * reload from page one. Pull-to-refresh reloads the counts and then page one, and load-more
 * appends the next page. mIndex, mList and mModel.mStatus are shared by all of these paths.
 */
package com.quabemex.ygw.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.example.xutils.view.refresh.listview.BaseRefreshLayout
import com.google.android.material.button.MaterialButton
import com.quabemex.ygw.R
import com.quabemex.ygw.data.CacheShared
import com.quabemex.ygw.dataclass.GongPaiAdpListData
import com.quabemex.ygw.model.FeedBackModel
import com.quabemex.ygw.view.activity.MainActivity
import com.quabemex.ygw.view.adapter.AdpFeedBack

class FeedbackFragment : Fragment() {

    /**
     * Assigned only in onInit; any getListData call before onInit throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mAdapter : AdpFeedBack
    /**
     * mStatus holds the selected filter, which the tab methods compare and set and getListData
     * passes to the adapter. mUserAccount holds the account the data was loaded for.
     */
    val mModel = FeedBackModel()
    /**
     * This is the next page to request. It is reset to 1 by flags 0 and 1 and incremented after
     * each delivered page: after the first load of page 1 it is 2, so load-more asks for page 2.
     */
    var mIndex = 1
    /**
     * Collects every loaded page; the same list instance is handed to the adapter on each update.
     */
    val mList = ArrayList<GongPaiAdpListData>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(com.example.yiyuan.yiyuanjiuye.R.layout.fragment_feedback, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // onInit must come first because it creates mAdapter, which the click handlers reach
        // through getListData.
        this.onInit()
        this.onSetClick()
    }

    fun onInit(){
        mAdapter = AdpFeedBack(requireActivity(),com.example.yiyuan.yiyuanjiuye.R.layout.list_feedback_item)
        requireView().findViewById<BaseRefreshLayout>(R.id.frag_feedback_refresh_layout).listView.run {
            setSelector(com.example.yiyuan.yiyuanjiuye.R.color.transparent)
            adapter = mAdapter
            // An empty TextView footer adds a blank row after the last item.
            addFooterView(TextView(requireActivity()))
        }
        // Stored so onHiddenChanged can detect an account switch.
        mModel.mUserAccount = CacheShared.loginPhoneAccount
        // The sub-buttons belong only to the third tab and stay hidden until it is chosen.
        requireView().findViewById<MaterialButton>(R.id.frag_feedback_tv_wodehuikui).visibility = View.GONE
        requireView().findViewById<MaterialButton>(R.id.frag_feedback_tv_pingtaihuikui).visibility = View.GONE
        // Flag 0 loads the counts, then clears the list and loads page 1.
        this.getFeedBackStatisticsNumber(0)
    }

    fun onSetClick(){
        requireView().findViewById<TextView>(R.id.frag_feedback_tv_paiduizhong).setOnClickListener { this.setFatherTabSelect(0) }
        requireView().findViewById<TextView>(R.id.frag_feedback_tv_huikuiizhong).setOnClickListener { this.setFatherTabSelect(1) }
        requireView().findViewById<TextView>(R.id.frag_feedback_tv_yihuikui).setOnClickListener { this.setFatherTabSelect(2) }
        requireView().findViewById<TextView>(R.id.frag_feedback_tv_huikuijilu).setOnClickListener { this.setFatherTabSelect(3) }
        requireView().findViewById<MaterialButton>(R.id.frag_feedback_tv_wodehuikui).setOnClickListener { this.setChildTabSelect(0) }
        requireView().findViewById<MaterialButton>(R.id.frag_feedback_tv_pingtaihuikui).setOnClickListener { this.setChildTabSelect(1) }
        // Refresh reloads the counts, then runs getListData(1), which keeps the old rows until the
        // new page replaces them. Load-more runs getListData(2), which appends the page at mIndex.
        requireView().findViewById<BaseRefreshLayout>(R.id.frag_feedback_refresh_layout).setRefreshOrLoadMore({ this.getFeedBackStatisticsNumber(1) }){ this.getListData(2) }
    }

    fun setFatherTabSelect(i:Int){
        // Refresh and load-more are re-enabled on every tap, before the same-tab check.
        requireView().findViewById<BaseRefreshLayout>(R.id.frag_feedback_refresh_layout).setRefreshOrLoadEnable(true,true)
        // Tapping the current tab stops here. mStatus is 4 after the second sub-button is picked,
        // so tapping the third tab again (i = 2) does not stop here: it resets the sub-selection
        // to the first button.
        if (mModel.mStatus == i){
            return
        }
        mModel.mStatus = i
        // All four labels are reset to the hint color first, then the when block highlights one of
        // them.
        requireView().findViewById<TextView>(R.id.frag_feedback_tv_paiduizhong).setTextColor(ContextCompat.getColor(requireActivity(),com.example.yiyuan.yiyuanjiuye.R.color.tv_hint_color))
        requireView().findViewById<TextView>(R.id.frag_feedback_tv_huikuiizhong).setTextColor(ContextCompat.getColor(requireActivity(),com.example.yiyuan.yiyuanjiuye.R.color.tv_hint_color))
        requireView().findViewById<TextView>(R.id.frag_feedback_tv_yihuikui).setTextColor(ContextCompat.getColor(requireActivity(),com.example.yiyuan.yiyuanjiuye.R.color.tv_hint_color))
        requireView().findViewById<TextView>(R.id.frag_feedback_tv_huikuijilu).setTextColor(ContextCompat.getColor(requireActivity(),com.example.yiyuan.yiyuanjiuye.R.color.tv_hint_color))

        requireView().findViewById<MaterialButton>(R.id.frag_feedback_tv_wodehuikui).visibility = View.GONE
        requireView().findViewById<MaterialButton>(R.id.frag_feedback_tv_pingtaihuikui).visibility = View.GONE

        // For an i outside 0..3, mStatus is still set and every label stays unhighlighted, but no
        // list load happens.
        when(i){
            0 -> {
                requireView().findViewById<TextView>(R.id.frag_feedback_tv_paiduizhong).setTextColor(ContextCompat.getColor(requireActivity(),com.example.yiyuan.yiyuanjiuye.R.color.main_color))
                this.getListData(0)
            }
            1 -> {
                requireView().findViewById<TextView>(R.id.frag_feedback_tv_huikuiizhong).setTextColor(ContextCompat.getColor(requireActivity(),com.example.yiyuan.yiyuanjiuye.R.color.main_color))
                this.getListData(0)
            }
            2 -> {
                requireView().findViewById<TextView>(R.id.frag_feedback_tv_yihuikui).setTextColor(ContextCompat.getColor(requireActivity(),com.example.yiyuan.yiyuanjiuye.R.color.main_color))
                requireView().findViewById<MaterialButton>(R.id.frag_feedback_tv_wodehuikui).visibility = View.VISIBLE
                requireView().findViewById<MaterialButton>(R.id.frag_feedback_tv_pingtaihuikui).visibility = View.VISIBLE
                // No load here, because setChildTabSelect sets mStatus to 2 and does the loading
                // itself.
                this.setChildTabSelect(0)
            }
            3 -> {
                requireView().findViewById<TextView>(R.id.frag_feedback_tv_huikuijilu).setTextColor(ContextCompat.getColor(requireActivity(),com.example.yiyuan.yiyuanjiuye.R.color.main_color))
                this.getListData(0)
            }
        }
    }

    fun setChildTabSelect(i:Int){
        requireView().findViewById<MaterialButton>(R.id.frag_feedback_tv_wodehuikui).run{
            // Both buttons are dimmed first, then the chosen one is highlighted.
            setTextColor(ContextCompat.getColor(requireActivity(),com.example.yiyuan.yiyuanjiuye.R.color.tv_hint_color))
            setStrokeColorResource(com.example.yiyuan.yiyuanjiuye.R.color.tv_hint_color)
        }
        requireView().findViewById<MaterialButton>(R.id.frag_feedback_tv_pingtaihuikui).run{
            setTextColor(ContextCompat.getColor(requireActivity(),com.example.yiyuan.yiyuanjiuye.R.color.tv_hint_color))
            setStrokeColorResource(com.example.yiyuan.yiyuanjiuye.R.color.tv_hint_color)
        }

        when(i){
            0 -> {
                // Sub-button 0 maps to status 2 and sub-button 1 to status 4; any other i leaves
                // mStatus unchanged.
                mModel.mStatus = 2
                requireView().findViewById<MaterialButton>(R.id.frag_feedback_tv_wodehuikui).run{
                    setTextColor(ContextCompat.getColor(requireActivity(),com.example.yiyuan.yiyuanjiuye.R.color.main_color))
                    setStrokeColorResource(com.example.yiyuan.yiyuanjiuye.R.color.main_color)
                }
            }
            1 -> {
                mModel.mStatus = 4
                requireView().findViewById<MaterialButton>(R.id.frag_feedback_tv_pingtaihuikui).run{
                    setTextColor(ContextCompat.getColor(requireActivity(),com.example.yiyuan.yiyuanjiuye.R.color.main_color))
                    setStrokeColorResource(com.example.yiyuan.yiyuanjiuye.R.color.main_color)
                }
            }
        }
        // Flag 0 clears the shown rows and reloads page 1 with the new status.
        this.getListData(0)
    }

    /**
     * 获取反馈数量统计
     */
    fun getFeedBackStatisticsNumber(from:Int){
        // Every badge is hidden first, so a status missing from the result or with a count of 0
        // stays hidden.
        requireView().findViewById<TextView>(R.id.frag_feedback_tv_paiduizhong_shuliang).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.frag_feedback_tv_huikuizhong_shuliang).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.frag_feedback_tv_yihuikui_shuliang).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.frag_feedback_tv_huikuijilu_shuliang).visibility = View.GONE
        // The first callback gets entries with status and count. Statuses 0 to 3 match the four
        // tabs, and find uses the first entry for each status.
        mModel.getFeedBackStatisticsNumber(requireActivity(), { data ->
            data.find { it.status == 0 }?.let { pai ->
                requireView().findViewById<TextView>(R.id.frag_feedback_tv_paiduizhong_shuliang).apply {
                    if (pai.count > 0){
                        visibility = View.VISIBLE
                        text = pai.count.toString()
                    }
                }
            }
            data.find { it.status == 1 }?.let { hui ->
                requireView().findViewById<TextView>(R.id.frag_feedback_tv_huikuizhong_shuliang).apply {
                    if (hui.count > 0) {
                        visibility = View.VISIBLE
                        text = hui.count.toString()
                    }
                }
            }
            data.find { it.status == 2 }?.let { yi ->
                requireView().findViewById<TextView>(R.id.frag_feedback_tv_yihuikui_shuliang).apply {
                    if (yi.count > 0) {
                        visibility = View.VISIBLE
                        text = yi.count.toString()
                    }
                }
            }
            data.find { it.status == 3 }?.let { ji ->
                requireView().findViewById<TextView>(R.id.frag_feedback_tv_huikuijilu_shuliang).apply {
                    if (ji.count > 0) {
                        visibility = View.VISIBLE
                        text = ji.count.toString()
                    }
                }
            }
        }){
            // The list load follows with the caller's flag: 0 from onInit or an account change, 1
            // from pull-to-refresh.
            this.getListData(from)
        }
    }

    /**
     * 获取列表
     */
    fun getListData(flag:Int){
        // Flag 0 empties the adapter at once, flag 1 only resets the page and keeps the old rows
        // showing, and flag 2 keeps both the page and the rows.
        when(flag){
            0 -> {
                mIndex = 1
                mList.clear()
                mAdapter.setDataAndUpDate(mList,mModel.mStatus)
            }
            1 -> {
                mIndex = 1
            }
            2 -> {}
        }
        mModel.getListData(requireActivity(),mIndex,{ data ->
            if (flag == 1) {
                mList.clear()
            }
            mList.addAll(data)
            mAdapter.setDataAndUpDate(mList,mModel.mStatus)
            // This only advances when a page arrives. For example, flag 2 with mIndex 3 requests
            // page 3 and leaves mIndex at 4.
            mIndex ++
        }){
            // Stops the refresh or load-more indicator and lets the host show its empty view when
            // mList is empty. The fragment must be hosted by MainActivity, or the cast throws
            // ClassCastException.
            requireView().findViewById<BaseRefreshLayout>(R.id.frag_feedback_refresh_layout).refreshOrLoadMoreComplete()
            (requireActivity() as MainActivity).showNoDataView(mList.isEmpty())
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Nothing is reloaded while the fragment is hidden.
        if (hidden) {
            return
        }
        // When the fragment is shown again under a different logged-in account, the counts and
        // page 1 are reloaded; the selected status filter is kept.
        if (mModel.mUserAccount != CacheShared.loginPhoneAccount){
            mModel.mUserAccount = CacheShared.loginPhoneAccount
            this.getFeedBackStatisticsNumber(0)
        }
    }
}
