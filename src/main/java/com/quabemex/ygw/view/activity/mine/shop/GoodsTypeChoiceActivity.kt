/*
 * Lets the user pick a goods type through three linked columns: top-level types, the second-level
 * classifications of the chosen type, and the third-level entries of the chosen classification.
 * onInit binds each ListView to its adapter, loads the top-level types, then fetches
 * classifications for the type at mPosition1. The click handlers in onSetClick keep mPosition1,
 * mPosition2 and the three adapters in step. Picking a third-level entry returns its categoryId
 * and all three names to the caller and finishes.
 */
package com.quabemex.ygw.view.activity.mine.shop

import android.app.Activity
import android.content.Intent
import android.widget.ListView
import com.quabemex.ygw.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.dataclass.Classification
import com.quabemex.ygw.dataclass.GoodsTypeData
import com.quabemex.ygw.model.GoodsTypeModel
import com.quabemex.ygw.model.PublicModel
import com.quabemex.ygw.view.adapter.AdpShopTypeChoice

class GoodsTypeChoiceActivity: MyActivity()
{
    /**
     * mPosition1 indexes mList and mPosition2 indexes mList2; the third column is always read as
     * mList2[mPosition2].list, so both must match the rows the adapters highlight.
     */
    private var mPosition1 = 0
    private var mPosition2 = 0

    private val mModel: GoodsTypeModel = GoodsTypeModel()

    private val mList: ArrayList<GoodsTypeData> = ArrayList()
    private val mAdapter1: AdpShopTypeChoice = AdpShopTypeChoice(this, com.example.yiyuan.yiyuanjiuye.R.layout.list_shop_type_choice_item)

    private val mList2: ArrayList<Classification> = ArrayList()
    private val mAdapter2: AdpShopTypeChoice = AdpShopTypeChoice(this, com.example.yiyuan.yiyuanjiuye.R.layout.list_shop_type_choice_item)

    /**
     * The third column keeps no list of its own; its rows come from the selected Classification's
     * list.
     */
    private val mAdapter3: AdpShopTypeChoice = AdpShopTypeChoice(this, com.example.yiyuan.yiyuanjiuye.R.layout.list_shop_type_choice_item)

    override fun onGetContentViewLayoutId(): Int
    {
        return com.example.yiyuan.yiyuanjiuye.R.layout.activity_goods_type_choice
    }

    override fun onInit()
    {
        findViewById<ListView>(R.id.act_goods_type_choice_list_view_1).adapter = mAdapter1
        findViewById<ListView>(R.id.act_goods_type_choice_list_view_2).adapter = mAdapter2
        findViewById<ListView>(R.id.act_goods_type_choice_list_view_3).adapter = mAdapter3

        mModel.getGoodsTypeList(this) {list ->
            mList.addAll(list)
            mAdapter1.setDataAndUpDate(mList.map {it.name}, mPosition1)
            // This call runs only after the top-level types arrive, since mList[mPosition1] needs
            // at least one entry.
            PublicModel.getClassificationList(this, mList[mPosition1].channelId) {list2 ->
                mList2.clear()
                mList2.addAll(list2)
                // A new first-level list starts on its first second-level entry, so an old index
                // cannot point past the new list; an empty list leaves the third column empty.
                mPosition2 = 0
                mAdapter2.setDataAndUpDate(mList2.map {it.categoryName}, mPosition2)
                mAdapter3.setDataAndUpDate(mList2.getOrNull(mPosition2)?.list.orEmpty().map {it.categoryName}, -1)
            }
        }
    }

    override fun onSetClick()
    {
        findViewById<ListView>(R.id.act_goods_type_choice_list_view_1).setOnItemClickListener { parent, view, position, id ->
            mPosition1 = position
            mAdapter1.setDataAndUpDate(mList.map {it.name}, mPosition1)
            PublicModel.getClassificationList(this, mList[mPosition1].channelId) { list2 ->
                // A reply for a type tapped before the last one is dropped.
                if (position != mPosition1) return@getClassificationList
                mList2.clear()
                mList2.addAll(list2)
                mPosition2 = 0
                mAdapter2.setDataAndUpDate(mList2.map {it.categoryName}, mPosition2)
                mAdapter3.setDataAndUpDate(mList2.getOrNull(mPosition2)?.list.orEmpty().map {it.categoryName}, -1)
            }
        }

        findViewById<ListView>(R.id.act_goods_type_choice_list_view_2).setOnItemClickListener { parent, view, position, id ->
            mPosition2 = position
            mAdapter2.setDataAndUpDate(mList2.map {it.categoryName}, mPosition2)
            mAdapter3.setDataAndUpDate(mList2[mPosition2].list.map {it.categoryName}, -1)
        }

        findViewById<ListView>(R.id.act_goods_type_choice_list_view_3).setOnItemClickListener { parent, view, position, id ->
            val intent = Intent()
            // Example: with mPosition1 = 1, mPosition2 = 2 and a tap on row 0, "id" is
            // mList2[2].list[0].categoryId, and type1 to type3 are the names of mList[1],
            // mList2[2] and that entry.
            intent.putExtra("id", mList2[mPosition2].list[position].categoryId)
            intent.putExtra("type1", "${mList[mPosition1].name}")
            intent.putExtra("type2", "${mList2[mPosition2].categoryName}")
            intent.putExtra("type3", "${mList2[mPosition2].list[position].categoryName}")
            this.setResult(RESULT_OK, intent)
            finish()
        }
    }

    companion object
    {
        // The result comes back to the caller's onActivityResult under requestCode.
        fun onStart(activity: Activity, requestCode: Int)
        {
            activity.startActivityForResult(Intent(activity, GoodsTypeChoiceActivity::class.java), requestCode)
        }
    }
}
