/*
 * Shows goods for a category two to a row. For adapter position p, convert reads items 2p and 2p+1
 * from the shared list mListT rather than from the passed data, and fills the left and right
 * cells. It hides the right cell when no item is left for it. A click on a cell hands that goods
 * item to callBack, and both cells use one square picture size computed once at construction.
 */
package com.quabemex.ygw.view.adapter

import android.content.Context
import android.text.Html
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.example.xutils.img.MyImage
import com.example.xutils.tools.MyScreen
import com.example.xutils.view.adapter.BaseCommonAdapter
import com.example.xutils.view.adapter.CommonViewHolder
import com.example.yiyuan.yiyuanjiuye.R
import com.google.android.material.imageview.ShapeableImageView
import com.quabemex.ygw.dataclass.GoodsData

/**
 * 商品分类的商品列表
 */
class AdpClassificationGoods(context: Context, item: Int,val callBack:(data:GoodsData)->Unit) :
    BaseCommonAdapter<GoodsData>(context, item) {

    //每个item 商品图的宽度
    private val mPicWidth = (MyScreen.screenWidth - MyScreen.dip2px(44.18f)) / 2
    override fun convert(
        commonViewHolder: CommonViewHolder,
        data: GoodsData,
        msg: Any?,
        position: Int
    ) {
        // Position 0 covers items 0 and 1, and position 3 covers items 6 and 7; only the right
        // index is range-checked below, so the left one must lie inside mListT.
        val mIndex1 = position * 2 //左侧item 角标
        //设置商品一
        commonViewHolder.getView<ConstraintLayout>(R.id.list_classification_goods_item_layout_1)
            .apply {
                findViewById<ShapeableImageView>(R.id.list_classification_goods_item_child_img_pic).apply {
                    layoutParams.run {
                        // Width and height both take mPicWidth, which is the screen width less a
                        // 44.18 dp margin, halved. If the margin is 132 px on a 1080 px screen,
                        // each picture is 474 px square.
                        width = mPicWidth
                        height = mPicWidth
                    }
                    MyImage.loadPic(this, mListT[mIndex1].picImg)
                }

                findViewById<TextView>(R.id.list_classification_goods_item_child_tv_title).apply {
                    text = mListT[mIndex1].goodsName//标题
                }
                findViewById<TextView>(R.id.list_classification_goods_item_child_tv_price).apply {
                    // The nested small tags shrink the yuan sign twice, so it reads smaller than
                    // the minPrice digits.
                    text = Html.fromHtml("<small><small>¥</small></small>" + mListT[mIndex1].minPrice)//￥符号比较小
                }
                findViewById<TextView>(R.id.list_classification_goods_item_child_tv_number).apply {
                    text = "${mListT[mIndex1].sales} 人付款" //销量
                }
                setOnClickListener {
                    callBack(mListT[mIndex1])
                }
            }

        //设置商品二
        val mIndex2 = mIndex1 + 1 //右侧item 角标
        commonViewHolder.getView<ConstraintLayout>(R.id.list_classification_goods_item_layout_2)
            .apply {
                // The right item exists only while mIndex2 is below the list size. With five
                // goods, position 2 gives mIndex2 5 and takes the else branch.
                if (mIndex2<mListT.size){
                    visibility = View.VISIBLE
                    findViewById<ShapeableImageView>(R.id.list_classification_goods_item_child_img_pic).apply {
                        layoutParams.run {
                            width = mPicWidth
                            height = mPicWidth
                        }
                        MyImage.loadPic(this, mListT[mIndex2].picImg)
                    }

                    findViewById<TextView>(R.id.list_classification_goods_item_child_tv_title).apply {
                        text = mListT[mIndex2].goodsName//标题
                    }
                    findViewById<TextView>(R.id.list_classification_goods_item_child_tv_price).apply {
                        text = Html.fromHtml("<small><small>¥</small></small>" + mListT[mIndex2].minPrice)//￥符号比较小
                    }
                    findViewById<TextView>(R.id.list_classification_goods_item_child_tv_number).apply {
                        text = "${mListT[mIndex2].sales} 人付款" //销量
                    }
                    setOnClickListener {
                        callBack(mListT[mIndex2])
                    }
                }else{
                    // INVISIBLE rather than GONE keeps the empty cell's space in the layout; a
                    // reused cell is made visible again by the branch above.
                    visibility = View.INVISIBLE
                }
            }


    }
}
