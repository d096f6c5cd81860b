/*
 * Shows a paged, pull-to-refresh list of review entries under two tabs: shop review (mType 1) and
 * transfer review (mType 2). Both tabs fill the same mList and adapter. A tab click sets mType,
 * clears the list and calls getReviewShopList or getReviewMoneyList with mode 0, and the refresh
 * layout's pull and load callbacks call the same methods with modes 1 and 2. Each fetch remembers
 * the page it asked for and drops replies that come back after the tab changed or mIndex moved on.
 * The approve and transfer row buttons appear only on the transfer tab, and each first runs a
 * network check on the applicant's account before opening a dialog.
 */
package com.quabemex.ygw.view.activity.review

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.example.xutils.dialog.MyTitleDialog
import com.example.xutils.img.MyImage
import com.example.xutils.view.adapter.BaseCommonAdapter
import com.example.xutils.view.adapter.CommonViewHolder
import com.example.xutils.view.refresh.listview.BaseRefreshLayout
import com.example.yiyuan.yiyuanjiuye.R
import com.google.android.material.button.MaterialButton
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.dialog.DialogReviewShop
import com.quabemex.ygw.model.ReviewShopModel
import com.quabemex.ygw.network.NetworkPackage

class ReviewShopActivity : MyActivity() {

    companion object {
        /**
         * Starts this screen from the given activity with no extras, so it always opens on the
         * shop tab.
         */
        fun onStart(activity: Activity) {
            activity.startActivity(Intent(activity, ReviewShopActivity::class.java))
        }
    }

    private val mModel = ReviewShopModel()

    /**
     * Selected tab: 1 means shop review, and any other value (2 is the only one set) means
     * transfer review; the row buttons, the item click and the reply filters all read it.
     */
    private var mType = 1
    /**
     * Next page number to request. It is reset to 1 on init or pull-to-refresh and advanced only
     * after a reply is accepted, so a failed load asks for the same page again.
     */
    private var mIndex = 1

    /**
     * Rows shown for whichever tab is active; it is cleared on each tab switch.
     */
    private val mList = ArrayList<ReviewShopModel.ReviewData>()

    private val mAdapter =
        object :
            BaseCommonAdapter<ReviewShopModel.ReviewData>(this, R.layout.list_review_shop_item) {
            // Binds one row and wires its buttons; the click handlers read mList[position] when
            // clicked rather than the bound data object.
            override fun convert(
                commonViewHolder: CommonViewHolder,
                data: ReviewShopModel.ReviewData,
                payloads: Any?,
                position: Int
            ) {

                // logo
                val imgLogo = commonViewHolder.getView<ImageView>(R.id.list_review_shop_item_img_logo)
                // A blank logo hides the image view entirely instead of leaving an empty slot.
                if (data.logo.isNotBlank()) {
                    MyImage.loadPic(imgLogo, data.logo)
                    imgLogo.visibility = View.VISIBLE
                } else {
                    imgLogo.visibility = View.GONE
                }

                // 标题
                commonViewHolder.getView<TextView>(R.id.list_review_shop_item_tv_title).text =
                    data.title

                // 申请人
                commonViewHolder.getView<TextView>(R.id.list_review_shop_item_tv_name).text = data.name

                // 联系方式
                commonViewHolder.getView<TextView>(R.id.list_review_shop_item_tv_phone).text = data.phone

                // 提交时间
                val time = if (data.createDate.isNotBlank()) {
                    data.createDate
                } else {
                    data.updateDate
                }
                // time is createDate when that is non-blank and updateDate otherwise, so a record
                // with an empty createDate still shows a time.
                commonViewHolder.getView<TextView>(R.id.list_review_shop_item_tv_time).text = time

                // 地址
                commonViewHolder.getView<TextView>(R.id.list_review_shop_item_tv_address).text =
                    data.address

                // 审核
                val btnReview =
                    commonViewHolder.getView<MaterialButton>(R.id.list_review_shop_item_btn_review)
                // The approve button shows only on the transfer tab and only for entries whose
                // auditStatus is still 0.
                if (mType != 1 && data.auditStatus == 0) {
                    btnReview.visibility = View.VISIBLE
                    btnReview.setOnClickListener {
                        // The applicant's account is checked first; a callback value of 1 lets the
                        // review go on, and any other value shows a notice dialog instead.
                        NetworkPackage.reviewMoneyTransferCheck(
                            this@ReviewShopActivity,
                            mList[position].userId,
                            {
                                if (it == 1) {
                                    // The title has its label prefix stripped because the dialog
                                    // shows that prefix as its own label; the final false differs
                                    // from the shop-tab call, which passes true.
                                    DialogReviewShop.onShow(
                                        this@ReviewShopActivity,
                                        mList[position].id,
                                        "申请人:",
                                        mList[position].title.replace("申请人:", ""),
                                        false
                                    ) {
                                        // On completion the row is marked approved (auditStatus 1)
                                        // locally instead of refetching, so the next bind hides
                                        // this button and, if status is 0, shows the transfer
                                        // button.
                                        hideKeyboard()
                                        mList[position].auditStatus = 1
                                        mListT[position].auditStatus = 1
                                        setDataAndUpDate(mList)
                                    }
                                } else {
                                    MyTitleDialog.onShow(
                                        this@ReviewShopActivity,
                                        null,
                                        "该账户已被冻结"
                                    )
                                }
                            })
                    }
                } else {
                    btnReview.visibility = View.GONE
                }

                // 转账
                val btnMoney =
                    commonViewHolder.getView<MaterialButton>(R.id.list_review_shop_item_btn_money)
                // The transfer button appears only on the transfer tab, once the entry is approved
                // (auditStatus 1) and its status is still 0.
                if (mType != 1 && data.auditStatus == 1 && data.status == 0) {
                    btnMoney.visibility = View.VISIBLE
                    btnMoney.setOnClickListener {

                        // 转账审核验证
                        NetworkPackage.reviewMoneyTransferCheck(
                            this@ReviewShopActivity,
                            mList[position].userId,
                            {
                                if (it == 1) {
                                    // The transfer request is sent only after the user confirms in
                                    // this dialog.
                                    MyTitleDialog.onShow(
                                        this@ReviewShopActivity,
                                        null,
                                        "确定转账",
                                        true,
                                        null,
                                        {
                                            NetworkPackage.reviewMoneyTransfer(
                                                this@ReviewShopActivity,
                                                mList[position].id,
                                                {
                                                    // A finished transfer removes the row locally rather
                                                    // than refetching the page.
                                                    mList.removeAt(position)
                                                    mListT.removeAt(position)
                                                    setDataAndUpDate(mList)
                                                })
                                        }
                                    )
                                } else {
                                    MyTitleDialog.onShow(
                                        this@ReviewShopActivity,
                                        null,
                                        "该账户已被冻结"
                                    )
                                }
                            })
                    }
                } else {
                    btnMoney.visibility = View.GONE
                }
            }
        }

    override fun onInit() {
        // The empty view starts hidden; after each fetch completes, it is shown or hidden based on
        // whether mList is empty.
        showNoDataView(false)

        val refreshLayout = findViewById<BaseRefreshLayout>(R.id.act_review_shop_refresh_layout)
        // The footer is an empty TextView that adds space below the last row; it still takes a
        // list position, which the item click handler has to skip.
        refreshLayout.listView.apply {
            // 去除item点中黄色
            setSelector(R.color.transparent)
            // 设置适配器
            adapter = mAdapter
            // 增加一个底部空布局
            addFooterView(TextView(this@ReviewShopActivity))
        }

        // 初始化店铺审核列表
        getReviewShopList(0)
    }

    override fun onSetClick() {
        // 切换到店铺审核
        findViewById<TextView>(R.id.act_review_shop_tv_shop).setOnClickListener {
            mType = 1
            findViewById<TextView>(R.id.act_review_shop_tv_shop).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.main_color
                )
            )
            findViewById<TextView>(R.id.act_review_shop_tv_money).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.tv_title_color
                )
            )
            // Clearing before the fetch keeps the old tab's rows from showing, and mode 0 resets
            // the page to 1.
            mList.clear()
            mAdapter.setDataAndUpDate(mList)
            getReviewShopList(0)
        }

        // 切换到转账审核
        findViewById<TextView>(R.id.act_review_shop_tv_money).setOnClickListener {
            mType = 2
            findViewById<TextView>(R.id.act_review_shop_tv_shop).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.tv_title_color
                )
            )
            findViewById<TextView>(R.id.act_review_shop_tv_money).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.main_color
                )
            )
            mList.clear()
            mAdapter.setDataAndUpDate(mList)
            getReviewMoneyList(0)
        }

        // 刷新加载事件监听
        findViewById<BaseRefreshLayout>(R.id.act_review_shop_refresh_layout).setRefreshOrLoadMore({
            // The first callback is pull-to-refresh (mode 1, restart at page 1) and the second is
            // load-more (mode 2, append the next page); both are routed by the current tab.
            if (mType == 1) {
                getReviewShopList(1)
            } else {
                getReviewMoneyList(1)
            }
        }, {
            if (mType == 1) {
                getReviewShopList(2)
            } else {
                getReviewMoneyList(2)
            }
        })

        // 列表点击
        findViewById<BaseRefreshLayout>(R.id.act_review_shop_refresh_layout).listView.setOnItemClickListener { parent, _, position, _ ->
            if (mType == 1) {
                // getItemAtPosition is used because the list has a footer; tapping the footer, which
                // is not a data row, does nothing.
                val bean = parent.getItemAtPosition(position) as? ReviewShopModel.ReviewData ?: return@setOnItemClickListener
                // Clicking a shop row opens the review dialog with the shop name, and once the
                // dialog completes, that row is dropped from the list.
                DialogReviewShop.onShow(
                    this,
                    bean.id,
                    "店铺名称:",
                    bean.title,
                    true
                ) {
                    hideKeyboard()
                    mList.removeAt(position)
                    mAdapter.setDataAndUpDate(mList)
                }
            }
        }
    }

    /**
     * 获取店铺审核列表
     * [refresh] 0-初始化, 1-下拉刷新, 2-上拉加载
     */
    fun getReviewShopList(refresh: Int) {
        // Mode 0 resets the page and empties the list at once. Mode 1 only resets the page, so old
        // rows stay visible until the reply replaces them. Mode 2 keeps both and asks for mIndex.
        when (refresh) {
            0 -> {
                mIndex = 1
                mList.clear()
                mAdapter.setDataAndUpDate(mList)
            }
            1 -> {
                mIndex = 1
            }
        }
        // A reply that comes after a switch to the other tab, or for a page that is no longer the
        // next one, is dropped.
        val page = mIndex
        NetworkPackage.reviewShopList(this, mIndex, {
            // Example: a load-more for page 3 is in flight when the user pulls to refresh, which
            // sets mIndex to 1; when the page-3 reply arrives, 3 ≠ 1, so it is discarded.
            if (mType != 1 || page != mIndex) return@reviewShopList
            // Modes 0 and 1 replace the list, and mode 2 appends to it.
            if (refresh != 2) {
                mList.clear()
            }
            mList.addAll(it)
            mAdapter.setDataAndUpDate(mList)
            // Advancing only here ties the page to accepted replies: after page 1 is shown,
            // load-more asks for page 2.
            mIndex++
        }, {
            // This second callback ends the refresh or load animation and shows the empty view
            // when no rows remain; it does not check the tab or the page.
            findViewById<BaseRefreshLayout>(R.id.act_review_shop_refresh_layout).refreshOrLoadMoreComplete()
            showNoDataView(mList.isEmpty())
        })
    }

    /**
     * 获取转账审核列表
     * [refresh] 0-初始化, 1-下拉刷新, 2-上拉加载
     */
    fun getReviewMoneyList(refresh: Int) {
        // Same paging modes as getReviewShopList, applied to the transfer list.
        when (refresh) {
            0 -> {
                mIndex = 1
                mList.clear()
                mAdapter.setDataAndUpDate(mList)
            }
            1 -> {
                mIndex = 1
            }
        }
        val page = mIndex
        NetworkPackage.reviewMoneyList(this, mIndex, {
            // A reply is kept only while the transfer tab (mType 2) is selected and the page it
            // asked for is still the next one.
            if (mType != 2 || page != mIndex) return@reviewMoneyList
            if (refresh != 2) {
                mList.clear()
            }
            mList.addAll(it)
            mAdapter.setDataAndUpDate(mList)
            mIndex++
        }, {
            findViewById<BaseRefreshLayout>(R.id.act_review_shop_refresh_layout).refreshOrLoadMoreComplete()
            showNoDataView(mList.isEmpty())
        })
    }

    override fun onGetContentViewLayoutId(): Int {
        return R.layout.activity_review_shop
    }
}
