/*
 * Lets the user pick a shop category from three linked list columns: top-level types, their
 * children, and the children's children. onInit binds one adapter per column, loads the top-level
 * types, and then loads children for the selected type. mList, mPosition1 and mPosition2 are
 * shared by every click handler: clicks in columns one and two redraw the columns to their right.
 * A click in column three returns the three ids and a joined name, then closes.
 */
package com.quabemex.ygw.view.activity.mine.shop

import android.app.Activity
import android.content.Intent
import com.example.xutils.view.adapter.BaseCommonAdapter
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.dataclass.ShopTypeData
import com.quabemex.ygw.model.ShopTypeChoiceModel
import com.quabemex.ygw.view.adapter.AdpShopTypeChoice
import kotlinx.android.synthetic.main.activity_shop_type_choice.*

class ShopTypeChoiceActivity : MyActivity() {

    companion object {
        /**
         * Starts the picker for a result, so the caller gets RESULT_OK with extras id1, id2, id3
         * and type under this requestCode.
         */
        fun onStart(activity: Activity,
                    requestCode: Int) {
            activity.startActivityForResult(Intent(activity, ShopTypeChoiceActivity::class.java), requestCode)
        }
    }

    // Index into mList of the selected top-level type, while mPosition2 indexes that type's child
    // list; both start at 0 so the first rows begin selected.
    private var mPosition1 = 0
    private var mPosition2 = 0

    private val mModel = ShopTypeChoiceModel()

    override fun onGetContentViewLayoutId(): Int {
        return R.layout.activity_shop_type_choice
    }

    // Holds the top-level types, and each item's nested list keeps its children once
    // getShopTypeChild has filled it.
    private val mList = ArrayList<ShopTypeData>()

    private val mAdapter1 = AdpShopTypeChoice(this, R.layout.list_shop_type_choice_item)
    private val mAdapter2 = AdpShopTypeChoice(this, R.layout.list_shop_type_choice_item)
    private val mAdapter3 = AdpShopTypeChoice(this, R.layout.list_shop_type_choice_item)

    override fun onInit() {
        act_shop_type_choice_list_view_1.adapter = mAdapter1
        act_shop_type_choice_list_view_2.adapter = mAdapter2
        act_shop_type_choice_list_view_3.adapter = mAdapter3

        mModel.getShopTypeList(this) {
            mList.clear()
            mList.addAll(it)
            // The second argument is the highlighted row, and column three passes -1 so nothing
            // there is highlighted.
            mAdapter1.setDataAndUpDate(mList.map { item ->
                item.name
            }, mPosition1)
            // On first load mPosition1 is 0, so the children of the first type are fetched.
            getShopTypeChild()
        }
    }

    override fun onSetClick() {
        act_shop_type_choice_list_view_1.setOnItemClickListener { _, _, position, _ ->
            mPosition1 = position
            // Resets the child selection so mPosition2 indexes the new type's list from its first
            // row.
            mPosition2 = 0
            mAdapter1.setDataAndUpDate(mList.map {
                it.name
            }, mPosition1)

            // Child categories are loaded once per top-level type and cached in its list
            if (mList[mPosition1].list.isEmpty()) {
                getShopTypeChild()
            } else {
                mAdapter2.setDataAndUpDate(mList[mPosition1].list.map {
                    it.categoryName
                }, mPosition2)
                // Column three lists the children of the selected second-level item.
                mAdapter3.setDataAndUpDate(mList[mPosition1].list[mPosition2].list.map {
                    it.categoryName
                }, -1)
            }
        }

        act_shop_type_choice_list_view_2.setOnItemClickListener { _, _, position, _ ->
            mPosition2 = position
            mAdapter2.setDataAndUpDate(mList[mPosition1].list.map {
                it.categoryName
            }, mPosition2)
            mAdapter3.setDataAndUpDate(mList[mPosition1].list[mPosition2].list.map {
                it.categoryName
            }, -1)
        }

        act_shop_type_choice_list_view_3.setOnItemClickListener { _, _, position, _ ->
            val intent = Intent()
            // Type names are joined with "--", so picks A, B, C give "A--B--C".
            intent.putExtra("id1", mList[mPosition1].channelId)
            intent.putExtra("id2", mList[mPosition1].list[mPosition2].categoryId)
            intent.putExtra("id3", mList[mPosition1].list[mPosition2].list[position].categoryId)
            intent.putExtra("type", mList[mPosition1].name + "--" + mList[mPosition1].list[mPosition2].categoryName
                    + "--" + mList[mPosition1].list[mPosition2].list[position].categoryName)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    private fun getShopTypeChild() {
        // Loads the second and third levels for the top-level type at mPosition1; the callback
        // writes into that item's list, so a later visit to it skips the request, and fills the
        // columns only while that type is still selected.
        val data = mList[mPosition1]
        mModel.getShopTypeChildList(this, data.channelId) {
            data.list.clear()
            data.list.addAll(it)
            if (data !== mList[mPosition1]) return@getShopTypeChildList
            mAdapter2.setDataAndUpDate(mList[mPosition1].list.map { item ->
                item.categoryName
            }, mPosition2)
            // getOrNull with orEmpty shows an empty third column when the fetched child list has
            // no row at mPosition2, such as an empty result.
            mAdapter3.setDataAndUpDate(mList[mPosition1].list.getOrNull(mPosition2)?.list.orEmpty().map {
                it.categoryName
            }, -1)
        }
    }
}
