/*
 * Lists orders for one of five status tabs at a time and handles the actions on each row. onStart
 * passes the starting status as an intent extra, and onInit reads it and hands it to onChoiceType.
 * onChoiceType highlights the matching tab and calls getOrderList, which fetches that status
 * through MineOrderListModel. mList backs the adapter: fetch replies replace it, and row actions
 * such as payment or receipt confirmation remove their row and redraw. mMineOrderType is the state
 * that each fetch and each stale-reply check reads, so it is set before getOrderList runs.
 */
package com.quabemex.ygw.view.activity.mine.order

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.example.xutils.dialog.MyTitleDialog
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.dataclass.GoodsData
import com.quabemex.ygw.dataclass.MineOrderData
import com.quabemex.ygw.dialog.DialogPay
import com.quabemex.ygw.model.GoodsInfoModel
import com.quabemex.ygw.model.MineOrderModel
import com.quabemex.ygw.model.MineOrderListModel
import com.quabemex.ygw.model.PublicModel
import com.quabemex.ygw.network.NetworkPackage
import com.quabemex.ygw.view.activity.goods.GoodsInfoActivity
import com.quabemex.ygw.view.adapter.AdpMineOrder
import com.example.yiyuan.yiyuanjiuye.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import kotlinx.android.synthetic.main.activity_mine_order_list.*

class MineOrderListActivity : MyActivity() {

    companion object{
        /**
         * The status is stored as a Serializable extra under "mineOrderType", the same key onInit
         * reads back, so the two keys must change together.
         */
        fun onStart(activity:Activity, mineOrderType : MineOrderModel.MineOrderType){
            val intent = Intent(activity,MineOrderListActivity::class.java)
            intent.putExtra("mineOrderType", mineOrderType)
            activity.startActivity(intent)
        }
    }

    private val mModel : MineOrderListModel = MineOrderListModel()

    // Starts at NORMAL, so the first onChoiceType call with any tab status differs from it and
    // loads. A start with NORMAL itself matches this value and returns early without fetching.
    private var mMineOrderType : MineOrderModel.MineOrderType = MineOrderModel.MineOrderType.NORMAL

    // Reset to 1 on a tab change or a pull-down refresh, and raised by one after each successful
    // reply.
    private var mIndex : Int = 1

    // Row callbacks index into this list by adapter position, so it must stay in the same order as
    // the rows on screen.
    private val mList : ArrayList<MineOrderData> = ArrayList()

    //adapter
    private val mAdapter : AdpMineOrder = AdpMineOrder(this,R.layout.list_mine_order_list_item){ adapter: AdpMineOrder, tag: Int, position: Int ->

        when(tag){
            // The adapter reports the tapped control as a tag together with the row position. Tags
            // 0, 2 and 6 only show a not-yet-available notice.
            0 ->{
                MyTitleDialog.onShow(this,null,"暂未开通，敬请期待")
            }
            //查看商品
            1 ->{
                // Uses the first goods entry of the order, so the order must have at least one
                // goods item. The product screen opens only from inside the info request's reply.
                val goodsModel = GoodsInfoModel()
                goodsModel.getGoodsMainInfo(this,
                    mList[position].list[0].goodsId
                ){
                        data: GoodsData ->
                    GoodsInfoActivity.onStart(this,data.goodsId)
                }
            }
            2 ->{
                MyTitleDialog.onShow(this,null,"暂未开通，敬请期待")
            }
            //立即付款
            3 ->{
                // The payment dialog is opened from inside the reply to this pay-number request,
                // so it only appears after that request answers.
                mModel.getOrderPayNumber(this,mList[position].orderId){
                    payNumber : String ->
                    val item = mList[position]
                    // The total shown in the dialog comes from the row, while payNumber, the pay
                    // number fetched for this order, is what goes to the WeChat and Alipay calls.
                    DialogPay.onShow(this,item.totalAmount,"",true){
                        // type picks the channel: 0 is WeChat, 1 is Alipay, and 2 goes through
                        // NetworkPackage.yEPay. Any other value does nothing.
                        type : Int , password: String ->

                        if (type == 0){
                            //微信支付
                            WXPayEntryActivity.mPayCallBack = {
                                errCode: Int ->
                                when(errCode){
                                    // Only ERR_OK removes the paid row. Error codes other than
                                    // ERR_COMM and ERR_USER_CANCEL show no message.
                                    BaseResp.ErrCode.ERR_OK -> {
                                        mList.removeAt(position)
                                        onUpdateView()
                                        MyTitleDialog.onShow(this,null,"支付完成")
                                    }
                                    BaseResp.ErrCode.ERR_COMM -> {
                                        MyTitleDialog.onShow(this,null,"支付错误")
                                    }
                                    BaseResp.ErrCode.ERR_USER_CANCEL -> {
                                        MyTitleDialog.onShow(this,null,"取消支付")
                                    }
                                }
                            }
                            // mPayCallBack is set before this call so that the result reported
                            // through WXPayEntryActivity reaches this screen. The lambda passed
                            // here is empty, so all follow-up happens in mPayCallBack.
                            PublicModel.onWxPay(this, payNumber
                            ) {

                            }
                        }else if (type == 1){
                            //支付宝支付
                            PublicModel.onZfbPay(this,payNumber
                            ){
                                // position was captured when the row was tapped, so this removal
                                // assumes mList has not been reloaded since then.
                                mList.removeAt(position)
                                onUpdateView()
                                MyTitleDialog.onShow(this,null,"支付完成")
                            }
                        }else if (type == 2){
                            // Type 2 pays with the password from the dialog and the order
                            // number, not with the fetched pay number.
                            NetworkPackage.yEPay(this,password,item.orderNo){
                                mList.removeAt(position)
                                onUpdateView()
                                MyTitleDialog.onShow(this,null,"支付完成")
                            }
                        }
                    }
                }
            }
            // 查看物流
            4 ->{
                LogisticsActivity.onStart(this,mList[position].orderId.toString())
            }
            //确认收货
            5 ->{
                // The receipt request only runs after the user confirms in the dialog, and it
                // identifies the order by orderNo rather than orderId. On success the row is
                // dropped and the adapter is redrawn directly, the same effect as onUpdateView.
                MyTitleDialog.onShow(this,null,"请确定是否收到商品",true,null, okClickBack = {
                    mModel.onQueRenShouHuo(this,mList[position].orderNo){
                        mList.removeAt(position)
                        adapter.setDataAndUpDate(mList)
                    }
                })
            }
            6 ->{
                MyTitleDialog.onShow(this,null,"暂未开通，敬请期待")
            }
        }
    }

    override fun onGetContentViewLayoutId(): Int = R.layout.activity_mine_order_list

    override fun onInit() {

        // The empty view stays hidden until a fetch's completion callback sets it from the list
        // size.
        showNoDataView(false)
        act_mine_order_list_refresh_layout.setRefreshOrLoadEnable(true,false)
        val lv = act_mine_order_list_refresh_layout.listView
        lv.setSelector(R.color.transparent)
        // The footer is added before the adapter is set, which is the order ListView requires on
        // older Android versions.
        lv.addFooterView(TextView(this))
        lv.adapter = mAdapter

        // The cast assumes the activity was started through onStart. If the extra is missing, the
        // cast throws.
        val type = intent.getSerializableExtra("mineOrderType") as MineOrderModel.MineOrderType
        onChoiceType(type)
    }

    override fun onSetClick() {

        act_mine_order_list_tv_daifukuan.setOnClickListener {
            onChoiceType(MineOrderModel.MineOrderType.DAIFUKUAN)
        }

        act_mine_order_list_tv_daifahuo.setOnClickListener {
            onChoiceType(MineOrderModel.MineOrderType.DAIFAHUO)
        }

        act_mine_order_list_tv_daishouhuo.setOnClickListener {
            onChoiceType(MineOrderModel.MineOrderType.DAISHOUHUO)
        }

        act_mine_order_list_tv_daipingjia.setOnClickListener {
            onChoiceType(MineOrderModel.MineOrderType.DAIPINGJIA)
        }

        act_mine_order_list_tv_shouhou.setOnClickListener {
            // This view maps to YISHOUHUO, and onChoiceType highlights the same view for that
            // status.
            onChoiceType(MineOrderModel.MineOrderType.YISHOUHUO)
        }

        // Pull-down refresh calls getOrderList(1) and load-more calls getOrderList(2). See
        // getOrderList for how the two tags differ.
        act_mine_order_list_refresh_layout.setRefreshOrLoadMore(
            {
                getOrderList(1)
            },
            {
                getOrderList(2)
            }
        )
    }

    // Redraws the rows from mList after a payment callback has removed one.
    fun onUpdateView(){
        mAdapter.setDataAndUpDate(mList)
    }

    fun onChoiceType(mineOrderType : MineOrderModel.MineOrderType){
        // Statuses are compared by value, so tapping the current tab again neither re-highlights
        // nor refetches.
        if (mineOrderType.value == mMineOrderType.value){
            return
        }

        mMineOrderType = mineOrderType
        // All five tabs are reset to grey with their underline hidden, and then only the selected
        // one is recoloured. The else branch, reached by any other status such as NORMAL, leaves
        // no tab highlighted.
        act_mine_order_list_tv_daifukuan.setTextColor(Color.parseColor("#787878"))
        act_mine_order_list_tv_daifukuan_line.visibility = View.INVISIBLE
        act_mine_order_list_tv_daifahuo.setTextColor(Color.parseColor("#787878"))
        act_mine_order_list_tv_daifahuo_line.visibility = View.INVISIBLE
        act_mine_order_list_tv_daishouhuo.setTextColor(Color.parseColor("#787878"))
        act_mine_order_list_tv_daishouhuo_line.visibility = View.INVISIBLE
        act_mine_order_list_tv_daipingjia.setTextColor(Color.parseColor("#787878"))
        act_mine_order_list_tv_daipingjia_line.visibility = View.INVISIBLE
        act_mine_order_list_tv_shouhou.setTextColor(Color.parseColor("#787878"))
        act_mine_order_list_tv_shouhou_line.visibility = View.INVISIBLE

        when(mMineOrderType){
            MineOrderModel.MineOrderType.DAIFUKUAN ->{
                act_mine_order_list_tv_daifukuan.setTextColor(ContextCompat.getColor(this,R.color.main_color))
                act_mine_order_list_tv_daifukuan_line.visibility = View.VISIBLE
            }
            MineOrderModel.MineOrderType.DAIFAHUO ->{
                act_mine_order_list_tv_daifahuo.setTextColor(ContextCompat.getColor(this,R.color.main_color))
                act_mine_order_list_tv_daifahuo_line.visibility = View.VISIBLE
            }
            MineOrderModel.MineOrderType.DAISHOUHUO ->{
                act_mine_order_list_tv_daishouhuo.setTextColor(ContextCompat.getColor(this,R.color.main_color))
                act_mine_order_list_tv_daishouhuo_line.visibility = View.VISIBLE
            }
            MineOrderModel.MineOrderType.DAIPINGJIA ->{
                act_mine_order_list_tv_daipingjia.setTextColor(ContextCompat.getColor(this,R.color.main_color))
                act_mine_order_list_tv_daipingjia_line.visibility = View.VISIBLE
            }
            MineOrderModel.MineOrderType.YISHOUHUO ->{
                act_mine_order_list_tv_shouhou.setTextColor(ContextCompat.getColor(this,R.color.main_color))
                act_mine_order_list_tv_shouhou_line.visibility = View.VISIBLE
            }
            else -> {}
        }
        // Tag 0 empties the previous tab's rows before the new fetch.
        getOrderList(0)
    }

    fun getOrderList(tag : Int){
        // Tag 0 (tab change) resets the index and empties the list at once. Tag 1 (refresh) resets
        // only the index, so old rows stay visible until the reply arrives. Tag 2 (load more)
        // changes neither.
        when(tag){
            0 ->{
                mIndex = 1
                mList.clear()
                mAdapter.setDataAndUpDate(mList)
            }
            1 ->{
                mIndex = 1
            }
        }
        // type records the tab at request time. Example: tap DAIFUKUAN, then tap DAIFAHUO before
        // the first reply arrives. The DAIFUKUAN reply then compares type DAIFUKUAN against
        // mMineOrderType DAIFAHUO and is discarded. return@getOrderList leaves only this lambda.
        val type = mMineOrderType
        mModel.getOrderList(this,
            mMineOrderType.value,
            {
                    // Each reply replaces the whole list rather than appending to it, and only a
                    // successful reply moves mIndex on. A late reply for a tab no longer selected
                    // is dropped.
                    data: List<MineOrderData> ->
                if (type != mMineOrderType) return@getOrderList
                mList.clear()
                mList.addAll(data)
                mAdapter.setDataAndUpDate(mList)

                mIndex++
            },
            {
                // The stale check lives only in the first callback, so this one still stops the
                // refresh indicator and sets the empty view from whatever mList holds now.
                act_mine_order_list_refresh_layout.refreshOrLoadMoreComplete()
                showNoDataView(mList.isEmpty())
            }
        )
    }


}
