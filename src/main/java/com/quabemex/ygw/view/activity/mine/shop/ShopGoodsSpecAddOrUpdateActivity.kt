/*
 * Lets the user choose up to two goods specs from a grid before moving on to edit child specs for
 * a goods item. The caller passes a goods id and the existing child specs. On init, the full spec
 * list is loaded through the model, and each spec whose id appears in some child's comma-separated
 * idStr is preselected and locked against deselection. Confirming forwards the goods id, the
 * selected specs and the child list to the info screen. A RESULT_OK with request code 0 closes
 * this screen.
 */
package com.quabemex.ygw.view.activity.mine.shop

import android.app.Activity
import android.content.Intent
import android.widget.GridView
import com.example.xutils.dialog.MyTitleDialog
import com.example.xutils.tools.MyLog
import com.quabemex.ygw.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.dataclass.GoodsSpecData
import com.quabemex.ygw.dataclass.ShopGoodsSpecChildData
import com.quabemex.ygw.model.ShopGoodsSpecAddOrUpdateModel
import com.quabemex.ygw.view.adapter.AdpShopGoodsSpec
import com.quabemex.ygw.view.layout.MyNavigation

class ShopGoodsSpecAddOrUpdateActivity: MyActivity() {

    companion object {
        /**
         * The list is an ArrayList, so it can go into the intent as a Serializable extra; onInit
         * reads it back under the same "list" key.
         */
        fun onStart(activity: Activity, goodsId: String, list: ArrayList<ShopGoodsSpecChildData>) {
            val intent = Intent(activity, ShopGoodsSpecAddOrUpdateActivity::class.java)
            intent.putExtra("goodsId", goodsId)
            intent.putExtra("list", list)
            activity.startActivity(intent)
        }
    }

    private val mModel = ShopGoodsSpecAddOrUpdateModel()

    private val mList = ArrayList<GoodsSpecData>()
    private val mListSpecChild = ArrayList<ShopGoodsSpecChildData>()
    /**
     * Distinct spec ids referenced by the existing child specs; these start selected and the item
     * click handler refuses to unselect them.
     */
    private val mListId = ArrayList<Int>()

    private val mAdapter = AdpShopGoodsSpec(this,
        com.example.yiyuan.yiyuanjiuye.R.layout.list_shop_goods_spec_add_or_update_item)

    override fun onGetContentViewLayoutId() =
        com.example.yiyuan.yiyuanjiuye.R.layout.activity_shop_goods_spec_add_or_update

    override fun onInit() {
        findViewById<GridView>(R.id.act_shop_goods_spec_add_or_update_grid_view).adapter = mAdapter
        mListSpecChild.clear()
        // The unchecked cast throws if the "list" extra is absent, so this screen has to be
        // started with that extra set.
        mListSpecChild.addAll(intent.getSerializableExtra("list") as ArrayList<ShopGoodsSpecChildData>)
        getShopGoodsSpecList()
    }

    override fun onSetClick() {
        findViewById<MyNavigation>(R.id.act_layout_my_navigation)
            .setMenuClick("确定") {
                ShopGoodsSpecAddOrUpdateInfoActivity.onStart(this,
                    intent.getStringExtra("goodsId") ?: "",
                    mList.filter { i -> i.isSelect } as ArrayList<GoodsSpecData>,
                    mListSpecChild,
                    0
                )
            }
        findViewById<GridView>(R.id.act_shop_goods_spec_add_or_update_grid_view)
            .setOnItemClickListener { _, _, i, _ ->
                if (mList[i].isSelect) {
                    // Specs already used by existing child specs can't be deselected
                    if (mListId.any { it == mList[i].id }) {
                        MyTitleDialog.onShow(this, strContent = "修改的规格，不能取消")
                        return@setOnItemClickListener
                    }
                } else {
                    // With two specs already selected, the count is 2, so tapping a third shows
                    // the dialog and leaves the selection unchanged.
                    if (mList.filter { it.isSelect }.size >= 2) {
                        MyTitleDialog.onShow(this, strContent = "最多只能同时选择两个")
                        return@setOnItemClickListener
                    }
                }
                mList[i].isSelect = !mList[i].isSelect
                mAdapter.setDataAndUpDate(mList)
            }
    }

    fun getShopGoodsSpecList() {
        mModel.getGuiGeList(this) {
            mList.clear()
            mList.addAll(it)
            val listId = mListSpecChild.map {
                MyLog.i("it = $it")
                // An idStr of "3,7" yields 3 and 7 here. Any part that is not an integer makes
                // toInt throw.
                it.idStr.split(",").map { s -> s.toInt() }
            }.flatten()
            mListId.clear()
            mListId.addAll(listId.distinct())
            // Ids with no matching spec in the loaded list are skipped without error.
            mListId.forEach { id -> mList.filter { it.id == id }.forEach { it.isSelect = true } }
            mAdapter.setDataAndUpDate(mList)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // Request code 0 matches the last argument passed to
                // ShopGoodsSpecAddOrUpdateInfoActivity.onStart.
                0 -> finish()
            }
        }
    }

}
