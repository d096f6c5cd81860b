/*
 * Edits the parameter rows of one goods item, each row being a name and value pair inside a
 * vertical LinearLayout. On start the goods id is read from the intent and the model's parameter
 * list is rendered as rows. Each row's tag holds its parameter id, or an empty string for rows
 * added locally, and saving reads that tag back. Saving sends every row to the model only when all
 * names and values are filled in.
 */
package com.quabemex.ygw.view.activity.mine.shop

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.xutils.dialog.MyTitleDialog
import com.quabemex.ygw.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.dataclass.GoodsAddOrUpdateParamData
import com.quabemex.ygw.model.ShopGoodsAddParamsModel

/**
 * @category 商品参数
 */

class ShopGoodsAddParamsActivity : MyActivity() {
	companion object {
		fun onStart(activity: Activity, goodsId: String) {
			// The extra key must match the one read in onInit.
			activity.startActivity(Intent(activity, ShopGoodsAddParamsActivity::class.java).putExtra("goodsId", goodsId))
		}
	}
	
	private val mModel = ShopGoodsAddParamsModel()

	
	private var mGoodsId = ""
	
	
	override fun onGetContentViewLayoutId(): Int {
		return R.layout.activity_shop_goods_add_params
	}

	override fun onInit() {
		// A missing extra leaves the id empty rather than null.
		mGoodsId = intent.getStringExtra("goodsId") ?: ""
		getGoodsParamsList()
	}

	override fun onSetClick() {
		findViewById<TextView>(R.id.act_shop_goods_add_params_tv_add_canshu).setOnClickListener {
			onAddParamsItem("", "", "")
		}
		findViewById<TextView>(R.id.act_shop_goods_add_params_tv_canshu_save).setOnClickListener {
			val list = ArrayList<GoodsAddOrUpdateParamData>()
			val layout = findViewById<LinearLayout>(R.id.act_shop_goods_add_params_layout_canshu)
			for (i in 0 until layout.childCount) {
				val name = layout.getChildAt(i).findViewById<EditText>(R.id.layout_shop_goods_add_or_update_canshu_item_edt_1).text.toString()
				val value = layout.getChildAt(i).findViewById<EditText>(R.id.layout_shop_goods_add_or_update_canshu_item_edt_2).text.toString()
				// New rows carry an empty tag, so their entries go to the model with an empty
				// parameter id.
				list.add(GoodsAddOrUpdateParamData(mGoodsId, layout.getChildAt(i).tag.toString(), name, value,"",""))
			}
			
			var nothingItem = false
			// With no rows the check is skipped, so saving sends an empty list to the model.
			if (list.isNotEmpty()) {
				for (data in list) {
					if (data.name.isBlank() || data.value.isBlank()) {
						nothingItem = true
						break
					}
				}
			}
			if (nothingItem) {
				MyTitleDialog.onShow(this, strContent = "请完善参数")
			} else {
            	mModel.onAddGoodsParams(this,list)
			}
		}
	}
	
	fun onAddParamsItem(goodParameterId: String, name: String, value: String) {
		val layout = findViewById<LinearLayout>(R.id.act_shop_goods_add_params_layout_canshu)
		val view = layoutInflater.inflate(R.layout.layout_shop_goods_add_or_update_canshu_item, null)
		// The tag is how the save handler links an edited row back to its stored parameter.
		view.tag = goodParameterId
		view.findViewById<EditText>(R.id.layout_shop_goods_add_or_update_canshu_item_edt_1).setText(name)
		view.findViewById<EditText>(R.id.layout_shop_goods_add_or_update_canshu_item_edt_2).setText(value)
		view.findViewById<ImageView>(R.id.layout_shop_goods_add_or_update_canshu_item_img_delete).setOnClickListener {
			// An unsaved row is only removed from the layout; a stored one is removed only once
			// the model's delete callback runs.
			if (goodParameterId.isBlank()) {
				layout.removeView(view)
			} else {
				mModel.onDeleteGoodsParams(this, arrayListOf(goodParameterId)) {
					layout.removeView(view)
				}
			}
		}
		layout.addView(view, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
	}


	fun getGoodsParamsList() {
		mModel.getGoodsParamsList(this, mGoodsId){ list: List<GoodsAddOrUpdateParamData> ->
			findViewById<LinearLayout>(R.id.act_shop_goods_add_params_layout_canshu).removeAllViews()
			for (d in list) {
				onAddParamsItem(d.goodParameterId, d.name, d.value)
			}
		}
	}
}
