/*
 * Binds a two-column goods grid, where each call to convert fills one row with the item at twice
 * the row position on the left and the next item on the right. Both cards get the same square
 * picture size, a title, a minPrice and a struck-through maxPrice. Tapping either the card or its
 * buy-now button passes that card's GoodsData to callBack. The right card is hidden when the row
 * holds the list's last item and the list has an odd size.
 */
package com.quabemex.ygw.view.adapter

import android.content.Context
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.example.xutils.img.MyImage
import com.example.xutils.tools.MyScreen
import com.example.xutils.view.adapter.BaseCommonAdapter
import com.example.xutils.view.adapter.CommonViewHolder
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.dataclass.GoodsData

class AdpHomePager(
    context: Context,
    layoutId: Int,
    val callBack: (data: GoodsData)->Unit
) : BaseCommonAdapter<GoodsData>(context, layoutId){
    /**
     * Side of each square picture, computed once per adapter: the screen width minus the 74f
     * passed through MyScreen.dip2px, split between two columns. If that call gives 222 on a
     * 1080-wide screen, each picture is 429 px.
     */
    val mPicWidth = (MyScreen.screenWidth - MyScreen.dip2px(74f)) / 2
    override fun convert(commonViewHolder: CommonViewHolder, data: GoodsData, flag: Any?, position: Int) {
        // each row shows two goods side by side
        position.let {
            // Row 3, for example, reads mListT[6] on the left and mListT[7] on the right.
            val pos = it * 2
            commonViewHolder.getView<ConstraintLayout>(R.id.list_home_pager_item_layout_1).apply {
                findViewById<ImageView>(R.id.list_home_pager_item_child_img_tupian).let { pic->
                    pic.layoutParams.width = mPicWidth
                    pic.layoutParams.height = mPicWidth
                    MyImage.loadPic(pic, mListT[pos].picImg)
                }
                findViewById<TextView>(R.id.list_home_pager_item_child_tv_biaoti).text = mListT[pos].goodsName
                findViewById<TextView>(R.id.list_home_pager_item_child_tv_cuxiaojia).text = "¥" + mListT[pos].minPrice
                findViewById<TextView>(R.id.list_home_pager_item_child_tv_lingshoujia).apply {
                    text = "¥" + mListT[pos].maxPrice
                    paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                }

                // Listeners are set again on every bind, so a reused row calls back with the item
                // it now shows, not one from an earlier position.
                setOnClickListener {
                    callBack(mListT[pos])
                }

                findViewById<TextView>(R.id.list_home_pager_item_child_tv_buy_now).apply {
                    setOnClickListener {
                        callBack(mListT[pos])
                    }
                }
            }

            // With 7 items, row 3 gets pos 6, and 7 < 7 is false, so only the left card is filled.
            val hasRightItem = pos+1 < mListT.size
            commonViewHolder.getView<ConstraintLayout>(R.id.list_home_pager_item_layout_2).apply {
                // INVISIBLE, unlike GONE, keeps the right card's space in the layout, and its
                // views keep whatever an earlier bind left in them while not being shown.
                if(!hasRightItem){
                    visibility = View.INVISIBLE
                }else{
                    visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.list_home_pager_item_child_img_tupian).let { pic->
                        pic.layoutParams.width = mPicWidth
                        pic.layoutParams.height = mPicWidth
                        MyImage.loadPic(pic, mListT[pos + 1].picImg)
                    }
                    findViewById<TextView>(R.id.list_home_pager_item_child_tv_biaoti).text = mListT[pos+1].goodsName
                    findViewById<TextView>(R.id.list_home_pager_item_child_tv_cuxiaojia).text = "¥" + mListT[pos+1].minPrice
                    findViewById<TextView>(R.id.list_home_pager_item_child_tv_lingshoujia).apply {
                        text = "¥" + mListT[pos+1].maxPrice
                        paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                    }
                    setOnClickListener {
                        callBack(mListT[pos+1])
                    }
                    findViewById<TextView>(R.id.list_home_pager_item_child_tv_buy_now).apply {
                        setOnClickListener {
                            callBack(mListT[pos+1])
                        }
                    }
                }
            }
        }
    }
}
