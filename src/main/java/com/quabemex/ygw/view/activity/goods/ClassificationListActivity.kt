/*
 * Shows a two-pane goods category browser. onStart passes goods types in the "list" extra, and
 * onInit copies them into mList, binds the left list and loads content for the selected index
 * mChoice. Tapping a left item updates mChoice, refreshes the highlight and reloads. Each load
 * clears the right pane and builds one titled grid per returned category, whose cells open the
 * goods list for that child category.
 */
package com.quabemex.ygw.view.activity.goods

import android.app.Activity
import android.content.Intent
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.dataclass.Classification
import com.quabemex.ygw.dataclass.ClassificationChild
import com.quabemex.ygw.dataclass.GoodsTypeData
import com.quabemex.ygw.model.PublicModel
import com.quabemex.ygw.view.adapter.AdpClassificationList
import com.quabemex.ygw.view.adapter.AdpClassificationListRight
import kotlinx.android.synthetic.main.activity_classification_list.*
import kotlinx.android.synthetic.main.scroll_classification_list_right_item.view.*
import java.util.ArrayList

class ClassificationListActivity : MyActivity() {

    private val mList = ArrayList<GoodsTypeData>()
    private val mAdapterLeft =
        AdpClassificationList(this, R.layout.list_classification_list_item)

    /**
     * Index into mList of the selected left item. It starts at 0, so the first type loads when the
     * screen opens.
     */
    private var mChoice = 0

    override fun onGetContentViewLayoutId(): Int {
        return R.layout.activity_classification_list
    }

    override fun onInit() {
        // Cleared first so a repeated onInit does not duplicate entries. If the extra is missing
        // or not a list, mList stays empty.
        mList.clear()
        (intent.getSerializableExtra("list") as? ArrayList<GoodsTypeData>)?.also {
            mList.addAll(it)
        }
        act_classification_list_list_view.adapter = mAdapterLeft
        mAdapterLeft.setDataAndUpDate(mList, mChoice)
        onGetClassificationList()
    }

    override fun onSetClick() {
        act_classification_list_tv_search.setOnClickListener {
            SearchActivity.onStart(this, -1, -1)
        }
        act_classification_list_list_view.setOnItemClickListener { _, _, position, _ ->
            mChoice = position
            mAdapterLeft.setDataAndUpDate(mList, mChoice)
            onGetClassificationList()
        }
    }

    fun onAddContent(list: List<Classification>) {
        // Views are removed first so sections from the previously selected type do not stay beside
        // the new ones.
        act_classification_list_layout_content.removeAllViews()
        list.forEach {
            val view =
                layoutInflater.inflate(R.layout.scroll_classification_list_right_item, null)
            view.scroll_classification_list_right_tv_title.text = it.categoryName
            val grid = view.scroll_classification_list_right_my_grid_view
            val adp = AdpClassificationListRight(this, R.layout.grid_classification_list_right_item)
            adp.setDataAndUpDate(it.list)
            grid.adapter = adp
            grid.setOnItemClickListener { parent, _, position, _ ->
                val child = parent.getItemAtPosition(position) as ClassificationChild
                GoodsListActivity.onStart(this, child.categoryId, child.categoryName)
            }
            act_classification_list_layout_content.addView(view)
        }
    }

    fun onGetClassificationList() {
        // mList[mChoice] must exist, so mChoice 0 needs at least one type. The callback scrolls
        // back to the top before rebuilding the sections.
        PublicModel.getClassificationList(this, mList[mChoice].channelId) {
            act_classification_list_scroll.scrollTo(0, 0)
            onAddContent(it)
        }
    }

    companion object {
        fun onStart(activity: Activity, list: ArrayList<GoodsTypeData>) {
            val intent = Intent(activity, ClassificationListActivity::class.java)
            intent.putExtra("list", list)
            activity.startActivity(intent)
        }
    }

}
