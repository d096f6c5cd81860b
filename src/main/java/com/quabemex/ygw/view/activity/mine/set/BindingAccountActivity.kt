/*
 * Builds one row per entry in the model's payment list so the user can bind or unbind a WeChat or
 * Alipay account. Each row's click handler picks its action from the row's position. It then reads
 * the logged-in user's stored WeChat openId or Alipay field to choose between binding and
 * unbinding. On success it rewrites that row's info text and shows the returned message in a
 * dialog. The WeChat path needs a static callback on the WeChat entry activity to be set before
 * login starts.
 */
package com.quabemex.ygw.view.activity.mine.set

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.wx.MyWeiXin
import com.example.xutils.dialog.MyTitleDialog
import com.example.yiyuan.yiyuanjiuye.R
import com.example.yiyuan.yiyuanjiuye.wxapi.WXEntryActivity
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.base.MyApplication
import com.quabemex.ygw.model.BindingAccountModel
import com.quabemex.ygw.model.PublicModel
import com.quabemex.ygw.tools.MyZfb
import kotlinx.android.synthetic.main.activity_binding_account.*

class BindingAccountActivity : MyActivity() {

    private val mModel = BindingAccountModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onInit() {
        onAddItem()
    }

    override fun onSetClick() {
    }

    fun onAddItem() {

        val linearLayout = ac_binding_account_linear_layout
        // Clearing the layout first means onAddItem can run again without duplicating rows.
        linearLayout.removeAllViews()

        for ((index, item) in mModel.mAryPay.withIndex()) {

            val view = layoutInflater.inflate(R.layout.list_price_item, null)

            val icon = view.findViewById<ImageView>(R.id.list_price_item_img_icon)
            icon.setImageResource(item.icon)

            val title = view.findViewById<TextView>(R.id.list_price_item_tv_title)
            title.text = item.title
            val info = view.findViewById<TextView>(R.id.list_price_item_tv_info)
            info.text = item.info
            val choice = view.findViewById<ImageView>(R.id.list_price_item_img_choice)
            // The row layout's choice image is hidden here, because these rows trigger actions
            // rather than mark a selection.
            choice.visibility = View.GONE

            view.setOnClickListener {
                // The handler dispatches on position, so the order of mAryPay decides which
                // account a row handles; positions beyond 1 do nothing.
                when (index) {
                    //微信绑定或解除授权
                    0 -> {
                        // This needs a logged-in user, since the !! throws if mLoginUserData is
                        // null. A non-blank openIdApp means WeChat is already bound, so the user
                        // is asked to confirm unbinding.
                        val mLoginUserData = MyApplication.instance.mPublicData.mLoginUserData!!
                        if (mLoginUserData.openIdApp.isNotBlank()) {
                            MyTitleDialog.onShow(this, null,
                                    "确定解除微信授权",
                                    true,
                                    null, {
                                mModel.onWxUnBinding(this, {
                                    // The info text is looked up again in the captured row view
                                    // and set back to the unbound label. The branch taken on the
                                    // next click still comes from the user data, not from this
                                    // text.
                                    view.findViewById<TextView>(R.id.list_price_item_tv_info).text = "关联账号"
                                    MyTitleDialog.onShow(this, null, it, false, null)
                                })
                            })
                        } else {
                            // The callback must be stored before MyWeiXin.onLogin, because the
                            // login result arrives through this static field. It delivers the
                            // unionId and openId that onWxBinding sends.
                            WXEntryActivity.mWxLoginCallBack = { unionId, openId ->
                                mModel.onWxBinding(this, unionId, openId, {
                                    view.findViewById<TextView>(R.id.list_price_item_tv_info).text = "解除授权"
                                    MyTitleDialog.onShow(this, null, it, false, null)
                                })
                            }
                            MyWeiXin.onLogin(this)
                        }
                    }

                    //支付宝绑定或解除授权
                    1 -> {

                        val mLoginUserData = MyApplication.instance.mPublicData.mLoginUserData!!
                        if (mLoginUserData.zfb.isBlank()) {

                            // Binding takes three steps: fetch the authorization data, run the
                            // Alipay authorization with it, then pass the returned string to
                            // onZfbBinding.
                            PublicModel.getZfbData(this) {
                                MyZfb.onShouQuan(this, it, { s ->
                                    mModel.onZfbBinding(this, s, {
                                        view.findViewById<TextView>(R.id.list_price_item_tv_info).text = "解除授权"
                                        MyTitleDialog.onShow(this, null, it, false, null)
                                    })
                                })
                            }

                        } else {

                            // Unlike the WeChat path, unbinding Alipay proceeds without a
                            // confirmation dialog.
                            mModel.onZfbunBinding(this, {
                                view.findViewById<TextView>(R.id.list_price_item_tv_info).text = "关联账号"
                                MyTitleDialog.onShow(this, null, it, false, null)
                            })

                        }
                    }
                    else -> {
                    }
                }
            }

            linearLayout.addView(view)
        }


    }

    override fun onGetContentViewLayoutId(): Int {
        return R.layout.activity_binding_account
    }

    companion object {

        @JvmStatic
        fun onStart(activity: Activity) {
            activity
                    .startActivity(
                            Intent(activity, BindingAccountActivity::class.java))
        }
    }
}
