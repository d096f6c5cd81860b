/*
 * Feeds ListView or GridView rows from an internal list that setDataAndUpDate replaces, and leaves
 * binding each row to a subclass's convert. getView reuses or creates a CommonViewHolder, then
 * hands convert the item, the flag saved with the last data set and the position. A nonzero row
 * count makes getCount report rows instead of items.
 */
package com.example.xutils.view.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

/**
 * @desc: 1、ListView GridView 通用适配器
 * @desc: 用法：val sexAdapter = SexAdapter(context, R.layout.item_three_menu) //1、最初始的Adapter赋值
 *              sexList.adapter = sexAdapter                                      //2、让界面装上adapter
 *              sexAdapter.setDataAndUpDate(sexBeanList)                          //3、最后传值，后台取数据
 */
abstract class BaseCommonAdapter<T>(
    val context: Context,
    val layoutId: Int
) : BaseAdapter() {

    /**
     * Cleared and refilled on each update, so the list object stays the same, and only this class
     * can reassign it.
     */
    var mListT = ArrayList<T>()
        private set
    private var mFlag: Any? = null
    private var mListTSize = 0

    fun setDataAndUpDate(list: List<T>, flag: Any? = null, jiSuanHangShu: Int = 0) {
        mListT.clear()
        mListT.addAll(list)
        this.mFlag = flag
        // Reset so that a later call without a row count reports the plain item count again.
        this.mListTSize = 0

        if (jiSuanHangShu != 0) {
            onJiSuanHangShu(rowCount = jiSuanHangShu)
        }

        notifyDataSetChanged()
    }

    fun onJiSuanHangShu(rowCount: Int) {
        mListTSize = 0
        if (rowCount == 0) {                                                //除数不可为0
            return
        }
        // Ceiling division: 10 items with rowCount 3 give 10 / 3 = 3, plus 1 for the remainder, so
        // 4.
        mListTSize = mListT.size / rowCount
        if (mListT.size % rowCount != 0) {
            this.mListTSize++
        }
    }

    override fun getItem(position: Int): T {
        return mListT[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        // Zero means no row count is set, so the item count is used.
        return if (mListTSize == 0) mListT.size else mListTSize
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val result = CommonViewHolder.initView(context, convertView, layoutId)
        convert(result, mListT[position], mFlag, position)
        return result.convertView
    }

    abstract fun convert(
        viewHolder: CommonViewHolder,
        item: T,
        flag: Any?,
        position: Int
    )

}
