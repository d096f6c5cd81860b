/*
 * Backs a list view with province entries. setDataAndUpDate replaces the backing list and notifies
 * the view, and getView shows each entry's title in a row. Rows are inflated once and then reused,
 * with a Holder stored in the view tag.
 */
package com.quabemex.ygw.dialog.address

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.example.xutils.dialog.address.MyProvince
import com.example.yiyuan.yiyuanjiuye.R

class AddressAdapter(val context: Context):BaseAdapter(){
    val mList=ArrayList<MyProvince.ProvinceData>()
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: Holder
        val vg: View
        // A recycled row already carries its Holder in tag, so the findViewById lookup runs only
        // once per inflated row.
        if (convertView == null) {
            vg = LayoutInflater.from(context).inflate(R.layout.list_dialog_address_item, null)
            holder = Holder()
            holder.tv = vg.findViewById(R.id.list_dialog_address_item_tv_title)
            vg.tag = holder
        } else {
            vg = convertView
            holder = vg.tag as Holder
        }
        holder.tv.text = mList[position].title
        return vg
    }
    override fun getItem(position: Int): Any {
        return mList[position]
    }
    /**
     * The id is just the position, so an entry's id can change whenever the list is replaced.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
    override fun getCount(): Int {
        return mList.size
    }
    fun setDataAndUpDate(list:ArrayList<MyProvince.ProvinceData>){
        mList.clear()
        mList.addAll(list)
        notifyDataSetChanged()
    }
    class Holder {
        lateinit var tv: TextView
    }
}
