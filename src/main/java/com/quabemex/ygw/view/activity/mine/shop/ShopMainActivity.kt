/*
 * Shop owner's home screen: it shows the balance and the shop's name and avatar, and routes taps
 * to order lists, favourites, balance pages and shop tools. On each resume it requests the account
 * info first and, only once that succeeds, the user's shop info, which it stores in mShopData.
 * Click handlers that need the shop data do nothing until it is set. The companion holds the
 * callbacks as static state: onStart registers a balance listener that gets each new balance
 * reported back from the balance screen, and mCallBackOk fires after the shop edit screen reports
 * success. A failure in either request closes the screen.
 */
package com.quabemex.ygw.view.activity.mine.shop

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.example.xutils.dialog.MyTitleDialog
import com.example.xutils.img.MyImage
import com.example.xutils.tools.MyScreen
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import com.quabemex.ygw.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.dataclass.BalanceInfoData
import com.quabemex.ygw.dataclass.ShopData
import com.quabemex.ygw.model.MineOrderModel.MineOrderType
import com.quabemex.ygw.model.PublicModel
import com.quabemex.ygw.model.ShopMainModel
import com.quabemex.ygw.tools.onFormat
import com.quabemex.ygw.view.activity.mine.CollectionGoodsActivity
import com.quabemex.ygw.view.activity.mine.CollectionShopActivity
import com.quabemex.ygw.view.activity.mine.surplus.MySurplusActivity
import com.quabemex.ygw.view.activity.mine.surplus.MySurplusDetailedActivity

class ShopMainActivity : MyActivity() {
    /** 商戶信息 */
    private var mShopData: ShopData? = null
    private val mModel = ShopMainModel()

    /**
     * Both callbacks live in the companion, so they outlive any single activity instance and are
     * shared by all of them.
     */
    companion object {
        /** 拿到最新饮元币回调 */
        private var mCallBackBalance: ((BalanceInfoData) -> Unit)? = null

        /** 需要刷新商戶信息回调 */
        var mCallBackOk: (() -> Unit)? = null

        // The callback is stored before the activity starts, and each later call replaces it, so
        // only the most recent caller is notified.
        fun onStart(activity: Activity, callBack: (BalanceInfoData) -> Unit) {
            mCallBackBalance = callBack
            activity.startActivity(
                Intent(
                    activity,
                    ShopMainActivity::class.java,
                )
            )
        }
    }

    override fun onGetContentViewLayoutId(): Int {
        // The layout comes from another module's R class, not com.quabemex.ygw.R.
        return com.example.yiyuan.yiyuanjiuye.R.layout.activity_shop_main
    }

    override fun onInit() {
        findViewById<ImageView>(R.id.imageView9).run {
            // Multiplication comes before integer division to keep the 408:1012 ratio precise,
            // e.g. a 1080 px wide screen gives 1080 * 408 / 1012 = 435 px.
            layoutParams.height = MyScreen.screenWidth * 408 / 1012
        }
    }

    override fun onSetClick() {
        findViewById<ImageView>(R.id.actShopMainBtnShopChange).run {
            setOnClickListener {
                finish()
            }
        }
        findViewById<MaterialButton>(R.id.actShopMainBtnUpdateShopInfo).run {
            setOnClickListener {
                // The hook is installed before AddShopActivity starts. When that screen reports
                // success, this screen's own mCallBackOk is invoked and then this screen closes.
                AddShopActivity.mCallBackOk = {
                    mCallBackOk?.invoke()
                    finish()
                }
                AddShopActivity.onStart(this@ShopMainActivity, mShopData)
            }
        }


        findViewById<TextView>(R.id.actShopMainTvCollectGoods).run {
            setOnClickListener {
                CollectionGoodsActivity.onStart(this@ShopMainActivity)
            }
        }
        findViewById<TextView>(R.id.actShopMainTvCollectShop).run {
            setOnClickListener {
                //跳转到 我的关注
                CollectionShopActivity.onStart(this@ShopMainActivity)
            }
        }

        //我的饮元币
        findViewById<TextView>(R.id.actShopMainTvMyBalanceTitle).run {
            setOnClickListener {
                //跳转到 我的饮元币
                MySurplusActivity.onStart(this@ShopMainActivity) {
                    // This shows the raw toString of totalAmount, while onResume formats it with
                    // onFormat(2, false). The next successful onResume request overwrites this
                    // text, and the new balance is also passed on to whoever called onStart.
                    findViewById<TextView>(R.id.actShopMainTvMyBalance).text = it.totalAmount.toString()
                    mCallBackBalance?.invoke(it)
                }
            }
        }

        findViewById<MaterialButton>(R.id.fragMineOrderBtnDaiFukuan).run {
            setOnClickListener {
                //跳转 待付款
                ShopOrderListActivity.onStart(this@ShopMainActivity, MineOrderType.DAIFUKUAN)
            }
        }
        findViewById<MaterialButton>(R.id.fragMineOrderBtnDaiFaHuo).run {
            setOnClickListener {
                //跳转 待发货
                ShopOrderListActivity.onStart(this@ShopMainActivity, MineOrderType.DAIFAHUO)
            }
        }
        findViewById<MaterialButton>(R.id.fragMineOrderBtnDaiShouHuo).run {
            setOnClickListener {
                //跳转 待收货
                ShopOrderListActivity.onStart(this@ShopMainActivity, MineOrderType.DAISHOUHUO)
            }
        }
        // The button for orders awaiting review opens the list for the YISHOUHUO type.
        findViewById<MaterialButton>(R.id.fragMineOrderBtnDaiPingJia).run {
            setOnClickListener {
                //跳转 待评价
                ShopOrderListActivity.onStart(this@ShopMainActivity, MineOrderType.YISHOUHUO)
            }
        }
        findViewById<MaterialButton>(R.id.fragMineOrderBtnTuiKuan).run {
            // Refund/return is not wired to a screen; it only shows a notice dialog.
            setOnClickListener {
                //跳转 退款/退货
                MyTitleDialog.onShow(this@ShopMainActivity, null,"暂未开通，敬请期待")
            }
        }

        findViewById<TextView>(R.id.actShopMainTvShouZhiMingXi).run {
            setOnClickListener {
                //跳转到 收支明细
                MySurplusDetailedActivity.onStart(this@ShopMainActivity)
            }
        }
        findViewById<TextView>(R.id.actShopMainTvWoDeShouKuanMa).run {
            setOnClickListener {
                //跳转到 我的收款码
                if (mShopData == null) return@setOnClickListener
                MyCollectionCodeActivity.onStart(
                    this@ShopMainActivity,
                    mShopData!!.martId,
                    mShopData!!.martName,
                    mShopData!!.log,
                )
            }
        }
        findViewById<TextView>(R.id.actShopMainTvShangPingGuanLi).run {
            setOnClickListener {
                //跳转到 商品管理
                if (mShopData == null) return@setOnClickListener
                // The whole ShopData object is handed over here, while the other shop tools
                // receive only selected fields.
                ShopGoodsListActivity.onStart(this@ShopMainActivity, mShopData!!)
            }
        }
        findViewById<TextView>(R.id.actShopMainTvYiJianFanKui).run {
            setOnClickListener {
                //跳转到 建议与反馈
                MyTitleDialog.onShow(this@ShopMainActivity, null,"暂未开通，敬请期待")
            }
        }

        findViewById<TextView>(R.id.actShopMainTvHongBaoGuanLi).run {
            setOnClickListener {
                //跳转到 红包管理
                if (mShopData == null) return@setOnClickListener
                SendRedEnvelopesActivity.onStart(this@ShopMainActivity, mShopData!!.martId, mShopData!!.martName, mShopData!!.log)
            }
        }
        findViewById<TextView>(R.id.actShopMainTvYingYeETongJi).run {
            setOnClickListener {
                //跳转到 营业额统计
                if (mShopData == null) return@setOnClickListener
                // Turnover statistics need only martId.
                ShopVolumeOfBusinessActivity.onStart(this@ShopMainActivity,mShopData!!.martId)
            }
        }
    }

    override fun onResume() {
        // Both requests run again on every resume, so returning from a child screen refreshes the
        // balance and the shop header.
        super.onResume()

        //饮元币
        PublicModel.getAccountInfo(this@ShopMainActivity, {
            // The balance is formatted by onFormat with the arguments 2 and false.
            findViewById<TextView>(R.id.actShopMainTvMyBalance).text = it.totalAmount.onFormat(2, false)

            //获取商戶信息
            PublicModel.getUserShopInfo(this@ShopMainActivity, { shopData ->
                if (shopData == null) return@getUserShopInfo
                // This is the only place mShopData is set. Until both requests have succeeded, the
                // buttons that need it do nothing.
                mShopData = shopData

                // The avatar is loaded from the log field of the shop data.
                findViewById<ShapeableImageView>(R.id.actShopMainImgUserHead).run {
                    MyImage.loadPic(this, mShopData!!.log)
                }
                findViewById<TextView>(R.id.actShopMainTvUserName).run {
                    // The header shows martName once the shop data arrives; if the shop request
                    // returns null, the header keeps whatever it showed before.
                    text = mShopData!!.martName
                }

            }, {
                //失败
                finish()
            })
        }, {
            //失败
            finish()
        })
    }
}
