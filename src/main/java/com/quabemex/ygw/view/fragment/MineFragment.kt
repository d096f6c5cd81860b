/*
 * Drives the user's personal-center screen: onViewCreated attaches click handlers that open other
 * screens, and each resume or un-hide calls getNetworkData to refresh the avatar, name, balance
 * and shop status. The shop button also shows state. getShopInfo sets its label from the fetched
 * ShopData status, and onSkipToShopActivity later branches on that same label text, so both must
 * use identical strings. mShopData carries the fetched record between those two steps. Some child
 * screens get callbacks that feed fresh data into updateHeadAndNickname or updateMyBalance, and
 * the settings screen reports back through onActivityResult with request code 0.
 */
package com.quabemex.ygw.view.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.example.xutils.dialog.MyTitleDialog
import com.example.xutils.img.MyImage
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import com.quabemex.ygw.R
import com.quabemex.ygw.base.MyApplication
import com.quabemex.ygw.dataclass.BalanceInfoData
import com.quabemex.ygw.model.MineModel
import com.quabemex.ygw.model.MineOrderModel
import com.quabemex.ygw.model.PublicModel
import com.quabemex.ygw.dataclass.ShopData
import com.quabemex.ygw.tools.onFormat
import com.quabemex.ygw.view.activity.MainActivity
import com.quabemex.ygw.view.activity.mine.CollectionGoodsActivity
import com.quabemex.ygw.view.activity.mine.CollectionShopActivity
import com.quabemex.ygw.view.activity.mine.ContactUsActivity
import com.quabemex.ygw.view.activity.mine.GoodsSharedActivity
import com.quabemex.ygw.view.activity.mine.HuiKuiGuiZeActivity
import com.quabemex.ygw.view.activity.mine.InviteListActivity
import com.quabemex.ygw.view.activity.mine.MyInfoActivity
import com.quabemex.ygw.view.activity.mine.MyInviteCodeActivity
import com.quabemex.ygw.view.activity.mine.order.MineOrderListActivity
import com.quabemex.ygw.view.activity.mine.set.AboutMeActivity
import com.quabemex.ygw.view.activity.mine.set.SetActivity
import com.quabemex.ygw.view.activity.mine.shop.AddShopActivity
import com.quabemex.ygw.view.activity.mine.shop.ShopMainActivity
import com.quabemex.ygw.view.activity.mine.surplus.MySurplusActivity

class MineFragment : Fragment() {
    val mModel: MineModel = MineModel()
    /**
     * Last shop record fetched by getShopInfo. Null means the user has no shop, which gives the
     * button its apply label. The 审核拒绝 branch reads it to show the rejection note and to reopen
     * editing with it.
     */
    var mShopData: ShopData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(com.example.yiyuan.yiyuanjiuye.R.layout.fragment_mine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onInit()

        // Handlers are attached once each time the view is created. They look views up through
        // requireView(), so they must only run while the view exists.
        onSetClick()
    }

    fun onInit() {}

    fun onSetClick() {
        requireView().findViewById<MaterialButton>(R.id.fragMineBtnShopChange)
            .setOnClickListener { onSkipToShopActivity() }

        requireView().findViewById<TextView>(R.id.fragMineTvWanShanXinXi).setOnClickListener {
            // The second argument is true only when the shop button currently reads 商家切换, which
            // getShopInfo sets for status 1. When the info screen calls back, the callback reloads
            // the avatar and name from the shared login data.
            MyInfoActivity.onStart(
                requireActivity(),
                requireView().findViewById<MaterialButton>(R.id.fragMineBtnShopChange).text.toString() == "商家切换"
            ) { updateHeadAndNickname() }
        }

        requireView().findViewById<TextView>(R.id.fragMineTvCollectGoods).setOnClickListener {
            CollectionGoodsActivity.onStart(requireActivity())
        }
        requireView().findViewById<TextView>(R.id.fragMineTvCollectShop).setOnClickListener {
            CollectionShopActivity.onStart(requireActivity())
        }
        requireView().findViewById<TextView>(R.id.fragMineTvMyBalanceTitle).setOnClickListener {
            // The balance screen hands back a BalanceInfoData, and its totalAmount refreshes the
            // balance text at once instead of waiting for the next resume.
            MySurplusActivity.onStart(
                requireActivity()
            ) { d: BalanceInfoData -> updateMyBalance(d.totalAmount) }
        }
        // 我的订单
        requireView().findViewById<MaterialButton>(R.id.fragMineOrderBtnDaiFukuan).setOnClickListener {
            MineOrderListActivity.onStart(
                requireActivity(),
                MineOrderModel.MineOrderType.DAIFUKUAN
            )
        }
        requireView().findViewById<MaterialButton>(R.id.fragMineOrderBtnDaiFaHuo).setOnClickListener {
            MineOrderListActivity.onStart(
                requireActivity(),
                MineOrderModel.MineOrderType.DAIFAHUO
            )
        }
        requireView().findViewById<MaterialButton>(R.id.fragMineOrderBtnDaiShouHuo).setOnClickListener {
            MineOrderListActivity.onStart(
                requireActivity(),
                MineOrderModel.MineOrderType.DAISHOUHUO
            )
        }
        requireView().findViewById<MaterialButton>(R.id.fragMineOrderBtnDaiPingJia).setOnClickListener {
            MineOrderListActivity.onStart(
                requireActivity(),
                MineOrderModel.MineOrderType.DAIPINGJIA
            )
        }
        requireView().findViewById<MaterialButton>(R.id.fragMineOrderBtnTuiKuan).setOnClickListener {
            MineOrderListActivity.onStart(
                requireActivity(),
                MineOrderModel.MineOrderType.YISHOUHUO
            )
        }

        requireView().findViewById<TextView>(R.id.fragMineTvGuanYuWoMen)
            .setOnClickListener { AboutMeActivity.onStart(requireActivity()) }
        requireView().findViewById<TextView>(R.id.fragMineTvYaoQingJiLu)
            .setOnClickListener { InviteListActivity.onStart(requireActivity()) }
        requireView().findViewById<TextView>(R.id.fragMineTvMyYaoQingMa)
            .setOnClickListener {
                // Passes the avatar view's tag as a string. updateHeadAndNickname sets that tag,
                // so until it has run with login data the tag is null, and toString() on a null
                // tag yields "null".
                MyInviteCodeActivity.onStart(
                    requireActivity(),
                    requireView().findViewById<ShapeableImageView>(R.id.fragMineImgUserHead).tag.toString()
                )
            }
        requireView().findViewById<TextView>(R.id.fragMineTvShangPinFenXiang)
            .setOnClickListener { GoodsSharedActivity.onStart(requireActivity()) }
        requireView().findViewById<TextView>(R.id.fragMineTvHuiKuiGuiZe)
            .setOnClickListener { HuiKuiGuiZeActivity.onStart(requireActivity()) }
        requireView().findViewById<TextView>(R.id.fragMineTvLianXiWoMen)
            .setOnClickListener { ContactUsActivity.onStart(requireActivity()) }
        // Request code 0 here matches the 0 branch of onActivityResult, which may switch
        // MainActivity back to its first page.
        requireView().findViewById<TextView>(R.id.fragMineTvSheZhi)
            .setOnClickListener { SetActivity.onStart(requireActivity(), this@MineFragment, 0) }
    }



    /**
     * Branches on the button's visible text rather than on mShopData, so the labels set in
     * getShopInfo act as the state. Any other text matches no branch, and the tap does nothing.
     */
    fun onSkipToShopActivity() {
        when (requireView().findViewById<MaterialButton>(R.id.fragMineBtnShopChange).text.toString()) {
            "商家入驻" -> {
                // The callback is stored on AddShopActivity before the screen starts, so the add
                // screen can call getShopInfo to refresh the button label when it invokes the
                // callback.
                AddShopActivity.mCallBackOk = { getShopInfo() }
                // Null means no existing shop record is handed over. The rejected branch below
                // passes mShopData instead.
                AddShopActivity.onStart(requireActivity(), null)
            }

            "审核中" -> {
                MyTitleDialog.onShow(
                    requireActivity(),
                    strContent = "正在审核中，请耐心等待"
                )
            }

            "审核拒绝" -> {
                // Only reached when the label reads "审核拒绝", which getShopInfo sets only after
                // storing a non-null mShopData, so the !! relies on that order. Confirming
                // reopens editing with the current shop data.
                MyTitleDialog.onShow(
                    requireActivity(),
                    strContent = "拒绝理由：${mShopData!!.auditNote}, 是否重新编辑",
                    showCancelBtn = true,
                    okClickBack = {
                        AddShopActivity.mCallBackOk = { getShopInfo() }
                        AddShopActivity.onStart(requireActivity(), mShopData)
                    }
                )
            }

            "商家切换" -> {
                // The shop main screen reports a BalanceInfoData back, which refreshes the balance
                // shown here.
                ShopMainActivity.onStart(
                    requireActivity()
                ) { d: BalanceInfoData -> updateMyBalance(d.totalAmount) }
            }
        }
    }

    fun updateHeadAndNickname() {
        // Reads the login user held on the application instance. If it is null, nothing changes
        // and the previous avatar, tag and name stay.
        val d = MyApplication.instance.mPublicData.mLoginUserData
        if (d != null) {
            MyImage.loadPic(
                requireView().findViewById(R.id.fragMineImgUserHead),
                d.picImg
            )
            // The picture value is also stored as the view's tag, which the invite-code click
            // reads.
            requireView().findViewById<ShapeableImageView>(R.id.fragMineImgUserHead).tag = d.picImg
            requireView().findViewById<TextView>(R.id.fragMineTvUserName).text = d.userName
        }
    }

    fun updateMyBalance(balance: Float) {
        // Two decimal places, e.g. 12.5 is shown as "12.50" when onFormat pads; round = false is
        // passed through as given.
        requireView().findViewById<TextView>(R.id.fragMineTvMyBalance).text =
            balance.onFormat(2, round = false)
    }

    fun getShopInfo() {
        // The button stays hidden while the request is pending, so an outdated label cannot be
        // tapped. It becomes visible again only when the callback arrives.
        requireView().findViewById<MaterialButton>(R.id.fragMineBtnShopChange).visibility = View.GONE
        PublicModel.getUserShopInfo(requireActivity(), { d: ShopData? ->
            mShopData = d
            requireView().findViewById<MaterialButton>(R.id.fragMineBtnShopChange).visibility =
                View.VISIBLE
            if (mShopData == null) {
                requireView().findViewById<MaterialButton>(R.id.fragMineBtnShopChange).text =
                    "商家入驻"
            } else {
                // 0 审核中，1 审核通过，2 审核拒绝
                when (mShopData!!.status) {
                    // Status 1 (approved) gets the switch label, and 2 and 0 get the rejected and
                    // pending labels. Any other status leaves the button visible with whatever
                    // text it already had.
                    1 -> {
                        requireView().findViewById<MaterialButton>(R.id.fragMineBtnShopChange).text =
                            "商家切换"
                        requireView().findViewById<MaterialButton>(R.id.fragMineBtnShopChange).visibility =
                            View.VISIBLE
                    }

                    2 -> {
                        requireView().findViewById<MaterialButton>(R.id.fragMineBtnShopChange).text =
                            "审核拒绝"
                    }

                    0 -> {
                        requireView().findViewById<MaterialButton>(R.id.fragMineBtnShopChange).text =
                            "审核中"
                    }
                }
            }
        })
    }

    fun getNetworkData() {
        // The head and name refresh reads local data. The shop lookup is chained inside the
        // balance callback, so it starts only after the balance request answers. If that callback
        // never comes, the shop button is not touched.
        updateHeadAndNickname()
        PublicModel.getBalanceInfo(requireActivity()) { d: BalanceInfoData ->
            updateMyBalance(d.totalAmount)
            getShopInfo()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // onHiddenChanged fires when the host shows or hides this fragment, which onResume does
        // not cover. Both paths call getNetworkData, so it can run twice in a row.
        if (!hidden) {
            // 该fragment显示
            getNetworkData()
        }
    }

    override fun onResume() {
        super.onResume()
        getNetworkData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result with request code 0 and a flag extra equal to 0 has an effect. A
        // missing flag defaults to -1 and is ignored. The cast requires the host activity to be
        // MainActivity.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                0 -> {
                    if (data != null) {
                        // 设置页返回 flag 为 0 时切换到第一个页面
                        if (data.getIntExtra("flag", -1) == 0) {
                            (requireActivity() as MainActivity).onChangeFragment(0)

                        }
                    }
                }
            }
        }
    }
}
