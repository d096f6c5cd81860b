/*
 * Shows the home tab as a list whose header view holds an ad banner, a fixed ten-entry category
 * grid and five liquor shortcut buttons, with goods filled in from HomePagerModel callbacks.
 * onViewCreated runs onInit before onSetClick, because onInit creates mAdapter and mLayoutHead and
 * the click setup reads mLayoutHead. Grid and header clicks all search mModel.mListGoodsType by
 * name, so they do nothing until the model has filled that list with a matching entry. The banner
 * is started and stopped along with the fragment's hidden, resume and stop events.
 */
package com.quabemex.ygw.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.example.xutils.img.MyImage
import com.example.xutils.tools.MyScreen
import com.example.xutils.view.MyBanner
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.dataclass.AdvertisementData
import com.quabemex.ygw.dataclass.HomePagerItem
import com.quabemex.ygw.model.HomePagerModel
import com.quabemex.ygw.view.activity.MainActivity
import com.quabemex.ygw.view.activity.goods.ClassificationGoodsListActivity
import com.quabemex.ygw.view.activity.goods.ClassificationListActivity
import com.quabemex.ygw.view.activity.goods.GoodsInfoActivity
import com.quabemex.ygw.view.activity.goods.SearchActivity
import com.quabemex.ygw.view.activity.mine.MessageListActivity
import com.quabemex.ygw.view.adapter.AdpHomePager
import com.quabemex.ygw.view.adapter.AdpHomePagerHead
import kotlinx.android.synthetic.main.fragment_home_pager.*
import kotlinx.android.synthetic.main.list_home_pager_head.view.*

class HomePagerFragment : Fragment() {

    // Created with the fragment; its mListGoodsType is shared by every category click handler
    // below.
    val mModel: HomePagerModel = HomePagerModel()

    // Both lateinit fields are set only in onInit, so any lifecycle method that touches them must
    // run after onViewCreated or it throws UninitializedPropertyAccessException.
    lateinit var mAdapter: AdpHomePager
    lateinit var mLayoutHead: View

    // Grid entries in display order; click handlers use the list index as the grid position and
    // each title as the goods type name to look up.
    val mList: List<HomePagerItem> = listOf(
        HomePagerItem(R.mipmap.shenghuo_fuwu, "生活服务"),
        HomePagerItem(R.mipmap.canyin_meishi, "餐饮美食"),
        HomePagerItem(R.mipmap.xiuxian_yule, "休闲玩乐"),
        HomePagerItem(R.mipmap.jiudian_lvyou, "酒店旅游"),
        HomePagerItem(R.mipmap.jianshen_yudong, "健身运动"),
        HomePagerItem(R.mipmap.qiche_jiayou, "汽车加油"),
        HomePagerItem(R.mipmap.yiliao_fuwu, "医疗服务"),
        HomePagerItem(R.mipmap.chaoshi_gouwu, "超市购物"),
        HomePagerItem(R.mipmap.fanwu_zhuangxiu, "房屋装修"),
        HomePagerItem(R.mipmap.gengduo_fenlei, "更多分类")
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home_pager, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // onInit must run first so that mLayoutHead exists when onSetClick attaches listeners to
        // its children.
        onInit()
        onSetClick()
    }

    //============================================ 初始化 =======================================================================

    fun onInit() {
        // A click on a goods row opens its detail page by that item's goodsId.
        mAdapter = AdpHomePager(requireActivity(), R.layout.list_home_pager_item) {
            GoodsInfoActivity.onStart(requireActivity(), it.goodsId)
        }

        // Inflated with a null parent, so the header root's layout_ attributes are not applied
        // from a parent.
        mLayoutHead = LayoutInflater.from(requireActivity()).inflate(R.layout.list_home_pager_head, null)

        //调用下拉刷新有关的函数
        frag_home_pager_base_refresh_layout.setRefreshOrLoadEnable(true, false)

        frag_home_pager_base_refresh_layout.listView.run {
            this.setSelector(R.color.transparent)
            // The header and footer are added before the adapter is set, which older ListView
            // versions require.
            this.addHeaderView(mLayoutHead)
            this.addFooterView(TextView(requireActivity()))
            this.adapter = mAdapter
        }

        val myGridView = mLayoutHead.listHomePagerHeadMyGridView
        val adp = AdpHomePagerHead(requireActivity(), R.layout.grid_list_home_pager_head_item).apply {
            setDataAndUpDate(mList)
        }
        myGridView.run {
            this.adapter = adp
            this.setOnItemClickListener { _, _, position, _ ->
                when (position) {
                    // Position 9 is the last entry in mList; it opens the full classification list
                    // with every goods type the model holds.
                    9 -> {
                        ClassificationListActivity.onStart(requireActivity(), mModel.mListGoodsType)
                    }
                    else -> {
                        // Every other position matches its title against the goods type names, for
                        // example position 0 looks up mList[0].title, and a missing match just
                        // ignores the click.
                        mModel.mListGoodsType
                            .firstOrNull { it.name == mList[position].title }
                            ?.let { data ->
                                ClassificationGoodsListActivity.onStart(requireActivity(), data, "")
                            }
                    }
                }
            }
        }

        // Registers the first-load callbacks; goods go into mAdapter the same way as in
        // onRefreshViewData.
        mModel.onInitViewData(
            callBackAdvertisement = {
                setAdvertisementView(it)
            },
            callBackFeaturedShop = {},
            callBackGoods = {
                mAdapter.setDataAndUpDate(it, jiSuanHangShu = 2)
            }
        )

        // A refresh runs right after setup, so the list is requested twice when the view is
        // created.
        onRefreshViewData()
    }

    fun onSetClick() {
        //搜索框
        frag_home_pager_tv_search.setOnClickListener {
            SearchActivity.onStart(requireActivity(), -1, -1)
        }
        //信息
        frag_home_pager_img_btn_message.setOnClickListener {
            // mModel decides whether the block runs, and it is given this fragment and request
            // code 1.
            mModel.onCheckIsLogin(
                activity = requireActivity(),
                fragment = this@HomePagerFragment,
                requestCode = 1,
            ) {
                MessageListActivity.onStart(requireActivity(), this@HomePagerFragment)
            }
        }
        //头部 白酒 分类点击
        mLayoutHead.listHomePagerHeadTvBaiJiu.setOnClickListener {
            // All five liquor buttons look up the same goods type name and differ only in the
            // string passed as the third argument.
            mModel.mListGoodsType.firstOrNull { it.name == "中外名酒" }?.let {
                ClassificationGoodsListActivity.onStart(requireActivity(), it, "白酒")
            }
        }
        //头部 红酒 分类点击
        mLayoutHead.listHomePagerHeadTvHongJiu.setOnClickListener {
            mModel.mListGoodsType.firstOrNull { it.name == "中外名酒" }?.let {
                ClassificationGoodsListActivity.onStart(requireActivity(), it, "红酒")
            }
        }
        //头部 啤酒 分类点击
        mLayoutHead.listHomePagerHeadTvPiJiu.setOnClickListener {
            mModel.mListGoodsType.firstOrNull { it.name == "中外名酒" }?.let {
                ClassificationGoodsListActivity.onStart(requireActivity(), it, "啤酒")
            }
        }
        //头部 散酒 分类点击
        mLayoutHead.listHomePagerHeadTvSanJiu.setOnClickListener {
            mModel.mListGoodsType.firstOrNull { it.name == "中外名酒" }?.let {
                ClassificationGoodsListActivity.onStart(requireActivity(), it, "散酒")
            }
        }
        //头部 其它酒 分类点击
        mLayoutHead.listHomePagerHeadTvQiTaJiuLei.setOnClickListener {
            mModel.mListGoodsType.firstOrNull { it.name == "中外名酒" }?.let {
                ClassificationGoodsListActivity.onStart(requireActivity(), it, "其他")
            }
        }

        // Pulling down to refresh reloads everything through onRefreshViewData.
        frag_home_pager_base_refresh_layout.setRefreshOrLoadMore({
            onRefreshViewData()
        })
    }

    //设置广告界面视图
    fun setAdvertisementView(list: List<AdvertisementData>) {
        // An empty ad list hides the banner rather than showing it with no pages.
        if (list.isEmpty()) {
            mLayoutHead.list_home_page_head_my_banner.visibility = View.GONE
        } else {
            mLayoutHead.list_home_page_head_my_banner.run {
                // Height keeps an 830:1125 ratio to screen width; at width 1080, 1080*830/1125 =
                // 796 after integer division, and multiplying first keeps the fraction from
                // becoming zero.
                this.layoutParams.height = MyScreen.screenWidth * 830 / 1125
                this.visibility = View.VISIBLE
                // picImg is used as both link and image path, and the banner click callback is
                // empty.
                this.onInit(
                    requireActivity(),
                    list.map {
                        MyBanner.BannerData(
                            id = it.advertsId,
                            title = it.title,
                            link = it.picImg,
                            imgPath = it.picImg,
                        )
                    },
                    {

                    }
                )
                // Starts the banner after its data has been set.
                this.onResume()
            }
        }
    }

    //刷新界面视图
    fun onRefreshViewData() {
        // Requires the host activity to be MainActivity, or the cast throws ClassCastException.
        mModel.onRefreshView(
            activity = requireActivity() as MainActivity,
            callBackAdvertisement = {
                setAdvertisementView(it)
            },
            callBackAutoHideAdvertisement = {
                it.firstOrNull()?.let {
                    // Only the first ad is used, and the safe call skips it when the header has no
                    // such ImageView.
                    mLayoutHead.findViewById<ImageView>(R.id.listHomePagerHeadImgGuangGao)?.run {
                        // The height is scaled to 507:1545 of screen width minus 20dp; with width
                        // 1080 and dip2px(20f) returning 60, 1020*507/1545 gives 334.
                        this.layoutParams.height = (MyScreen.screenWidth - MyScreen.dip2px(20f)) * 507 / 1545
                        MyImage.loadPic(this, it.picImg)
                    }
                }
            },
            callBackFeaturedShop = {},
            callBackGoods = {
                mAdapter.setDataAndUpDate(it, jiSuanHangShu = 2)
            },
            callBackFinish = {
                frag_home_pager_base_refresh_layout.refreshOrLoadMoreComplete()
            }
        )
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding or showing a fragment through a transaction does not call onStop or onResume, so
        // the banner is paused and resumed here instead.
        if (hidden) {
            mLayoutHead.list_home_page_head_my_banner.onStop()
        } else {
            mLayoutHead.list_home_page_head_my_banner.onResume()
        }
    }

    override fun onResume() {
        super.onResume()
        // Resumes the banner each time the fragment resumes, even if setAdvertisementView has
        // hidden it.
        mLayoutHead.list_home_page_head_my_banner.onResume()
    }

    override fun onStop() {
        super.onStop()
        // Stops the banner while the fragment is not visible.
        mLayoutHead.list_home_page_head_my_banner.onStop()
    }
}
