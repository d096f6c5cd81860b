/*
 * Runs a form for sending a red envelope: each field's handler writes its choice into
 * mModel.mSendRedEnvelopesData. The handlers also update the labels on screen. Edits to price or
 * number, and the type toggle, call onJiSuanAllPrice, which recomputes the total and stores amount
 * and redpackCount. The send button checks the required fields and fills default texts. It then
 * asks mModel for an order number and opens a pay dialog that charges the amount plus 5%. Each pay
 * type then reports success through its own callback, and onInit must set grantType before any
 * handler reads it.
 */
package com.quabemex.ygw.view.activity.mine.shop

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.example.xutils.dialog.MyTitleDialog
import com.example.xutils.dialog.date.MyDateDialog
import com.example.xutils.dialog.date.MyTimeDialog
import com.example.xutils.dialog.range.MyRangeDialog
import com.example.yiyuan.yiyuanjiuye.wxapi.WXPayEntryActivity
import com.google.android.material.button.MaterialButton
import com.quabemex.ygw.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.dialog.DialogPay
import com.quabemex.ygw.dialog.DialogSex
import com.quabemex.ygw.dialog.address.MyNewAddressDialog
import com.quabemex.ygw.model.PublicModel
import com.quabemex.ygw.model.RedEnvelopesMagModel
import com.quabemex.ygw.network.NetworkPackage
import com.quabemex.ygw.view.layout.MyNavigation
import com.tencent.mm.opensdk.modelbase.BaseResp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class SendRedEnvelopesActivity : MyActivity() {
    /**
     * Shared request state: every click handler and onJiSuanAllPrice write into
     * mSendRedEnvelopesData, and onSendRedEnvelopes and the pay dialog read it.
     */
    val mModel = RedEnvelopesMagModel()

    /**
     * Last total computed by onJiSuanAllPrice; it is written nowhere else and mirrors
     * mSendRedEnvelopesData.amount.
     */
    var mAllPrice = 0.0f

    companion object {
        /**
         * The extras martId, title and logo are read back only by the navigation menu, which
         * forwards them to RedPackageSendListActivity.
         */
        fun onStart(activity: Activity, martId: Int, title: String, logo: String) {
            activity.startActivity(Intent(activity, SendRedEnvelopesActivity::class.java)
                .putExtra("martId", martId).putExtra("title", title).putExtra("logo", logo))
        }
    }

    /**
     * 获取layout id
     */
    override fun onGetContentViewLayoutId(): Int {
        // The layout comes from the R class of another package, while the view ids used below come
        // from this module's R.
        return com.example.yiyuan.yiyuanjiuye.R.layout.activity_send_red_envelopes
    }

    /**
     * 初始化数据
     */
    override fun onInit() {
        // Starts in grantType 1, the mode the toggle labels as "random", so the first tap of the
        // toggle switches to the fixed-amount mode 2.
        mModel.mSendRedEnvelopesData.apply {
            grantType = 1
            redpackType = 1
        }
    }

    /**
     * 监听
     */
    override fun onSetClick() {
        //  标题栏
        findViewById<MyNavigation>(R.id.act_layout_my_navigation).apply {
            // Missing extras fall back to 0 and "", so the record list still opens when this
            // screen was started without them.
            setMenuClick("红包记录") {
                RedPackageSendListActivity.onStart(
                    this@SendRedEnvelopesActivity,
                    intent.getIntExtra("martId", 0),
                    intent.getStringExtra("title") ?: "",
                    intent.getStringExtra("logo") ?: ""
                )
            }
        }

        // Only afterTextChanged does work, so the total is recomputed after every keystroke in the
        // price field.
        findViewById<EditText>(R.id.act_send_red_envelopes_edt_price).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    onJiSuanAllPrice()
                }
            })

        // Same recomputation for the count field, because redpackCount and, in fixed mode, the
        // total depend on it.
        findViewById<EditText>(R.id.act_send_red_envelopes_edt_number).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    onJiSuanAllPrice()
                }
            })

        // 类型切换
        findViewById<TextView>(R.id.act_send_red_envelopes_tv_type_change).apply {
            setOnClickListener {
                // Any grantType other than 1 is treated as mode 2 and flips back to 1, so the
                // value only ever alternates between 1 and 2.
                if (mModel.mSendRedEnvelopesData.grantType == 1) {
                    mModel.mSendRedEnvelopesData.grantType = 2
                    this@SendRedEnvelopesActivity.findViewById<TextView>(R.id.act_send_red_envelopes_tv_price_title).text = "单个红包金额"
                    this@SendRedEnvelopesActivity.findViewById<TextView>(R.id.act_send_red_envelopes_tv_title).text = "消费者收到固定金额，"
                    findViewById<TextView>(R.id.act_send_red_envelopes_tv_type_change).text =
                        "改为随机红包"
                } else {
                    mModel.mSendRedEnvelopesData.grantType = 1
                    this@SendRedEnvelopesActivity.findViewById<TextView>(R.id.act_send_red_envelopes_tv_price_title).text = "总金额"
                    this@SendRedEnvelopesActivity.findViewById<TextView>(R.id.act_send_red_envelopes_tv_title).text = "消费者收到随机金额，"
                    findViewById<TextView>(R.id.act_send_red_envelopes_tv_type_change).text =
                        "改为固定红包"
                }
                // The total formula depends on grantType. For price 2 and number 5, mode 1 gives
                // 2.0 and mode 2 gives 10.0, so it must be recomputed after the flip.
                onJiSuanAllPrice()
            }
        }

        findViewById<TextView>(R.id.act_send_red_envelopes_tv_date).setOnClickListener {
            // myDate starts at the moment of the click, and nowMillis freezes that moment as the
            // lower bound for both checks below.
            val myDate = Calendar.getInstance()
            val nowMillis = myDate.timeInMillis

            // Years range from the current year to the next. The initial month adds 1 because
            // Calendar months are 0-based and the dialog's are not.
            MyDateDialog.onShow(
                this,
                myDate[Calendar.YEAR],
                myDate[Calendar.YEAR] + 1,
                myDate[Calendar.YEAR],
                myDate[Calendar.MONTH] + 1,
                myDate[Calendar.DAY_OF_MONTH],
                
                { year: String, month: String, day: String ->
                    myDate.set(year.toInt(), month.toInt() - 1, day.toInt())

                    // set() changes only year, month and day and keeps the click's time of day.
                    // Picking today therefore equals nowMillis and passes, while any earlier day
                    // fails.
                    if (myDate.timeInMillis < nowMillis) {
                        MyTitleDialog.onShow(this, strContent = "选择日期不能是过去日期")
                        // Ends only this callback, so a rejected day leaves the label and the
                        // model unchanged.
                        return@onShow
                    }

                    // The time dialog opens at the current hour and minute, taken from the click
                    // moment that the date step kept.
                    MyTimeDialog.onShow(this, myDate[Calendar.HOUR_OF_DAY], myDate[Calendar.MINUTE],
                        { hour: Int, minute: Int ->
                            myDate[Calendar.HOUR_OF_DAY] = hour
                            myDate[Calendar.MINUTE] = minute

                            // A second check is needed because a valid day can still give a past
                            // moment. Opened today at 14:30, a choice of 09:00 is before nowMillis
                            // and is rejected.
                            if (myDate.timeInMillis < nowMillis) {
                                MyTitleDialog.onShow(this, strContent = "选择时间，不能是过去时间")
                                return@onShow
                            }

                            // Hour and minute are printed as plain ints and seconds come from the
                            // click time, so 9:05 chosen at second 30 shows as "2025-06-01
                            // 9:5:30"-style text.
                            findViewById<TextView>(R.id.act_send_red_envelopes_tv_date).text =
                                "$year-$month-$day $hour:$minute:${myDate[Calendar.SECOND]}"

                            // distributeDate is the current time at confirmation, not the picked
                            // moment. The picked moment goes only into expireDate, copied from the
                            // label text.
                            mModel.mSendRedEnvelopesData.distributeDate =
                                SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis()))
                            mModel.mSendRedEnvelopesData.expireDate =
                                findViewById<TextView>(R.id.act_send_red_envelopes_tv_date).text.toString()
                        })
                })
        }

        findViewById<TextView>(R.id.act_send_red_envelopes_tv_sex).apply {
            setOnClickListener {
                // Only the results 0, 1 and 2 are handled; any other value leaves both the label
                // and receiverSex as they were.
                DialogSex.onShow(this@SendRedEnvelopesActivity) {
                    when (it) {
                        0 -> {
                            findViewById<TextView>(R.id.act_send_red_envelopes_tv_sex).text = "不限制"
                            mModel.mSendRedEnvelopesData.receiverSex = 0
                        }
                        1 -> {
                            findViewById<TextView>(R.id.act_send_red_envelopes_tv_sex).text = "男"
                            mModel.mSendRedEnvelopesData.receiverSex = 1
                        }
                        2 -> {
                            findViewById<TextView>(R.id.act_send_red_envelopes_tv_sex).text = "女"
                            mModel.mSendRedEnvelopesData.receiverSex = 2
                        }
                    }
                }
            }
        }
        findViewById<TextView>(R.id.act_send_red_envelopes_tv_age).apply {
            setOnClickListener {
                // The list is padded with two blank entries at each end, so "n岁" sits at index n+1
                // and the real ages fill indices 2 through 121.
                val ageList = arrayListOf<String>()
                ageList.add("")
                ageList.add("")
                for (count in 1..120) {
                    ageList.add("${count}岁")
                }
                ageList.add("")
                ageList.add("")

                // The same list feeds both wheels, so both indices share one scale. Indices 19 and
                // 31 give "18岁 - 30岁" with startAge 18 and endAge 30.
                MyRangeDialog.onShow(this@SendRedEnvelopesActivity, ageList, ageList,
                    { startIndex, endIndex ->
                        if (startIndex < endIndex) {
                            mModel.mSendRedEnvelopesData.startAge = startIndex - 1
                            mModel.mSendRedEnvelopesData.endAge = endIndex - 1
                            findViewById<TextView>(R.id.act_send_red_envelopes_tv_age).text =
                                ageList[startIndex] + " - " + ageList[endIndex]
                        } else if (startIndex == endIndex) {
                            mModel.mSendRedEnvelopesData.startAge = startIndex - 1
                            mModel.mSendRedEnvelopesData.endAge = endIndex - 1
                            findViewById<TextView>(R.id.act_send_red_envelopes_tv_age).text =
                                ageList[startIndex]
                        } else {
                            // A reversed range only shows a warning and keeps the previous ages.
                            MyTitleDialog.onShow(
                                this@SendRedEnvelopesActivity,
                                strContent = "选择年龄段不正确"
                            )
                        }
                    })
            }
        }

        findViewById<TextView>(R.id.act_send_red_envelopes_tv_location).apply {
            setOnClickListener {
                // Only the three titles are used; the codes are ignored, and the titles are joined
                // with no separator for both the label and address.
                MyNewAddressDialog.onShow(this@SendRedEnvelopesActivity, clickOk = { provinceTitle: String, _: String, cityTitle: String, _: String, areaTitle: String, _: String ->
                    findViewById<TextView>(R.id.act_send_red_envelopes_tv_location).text =
                        "$provinceTitle$cityTitle$areaTitle"

                    mModel.mSendRedEnvelopesData.address =
                        "$provinceTitle$cityTitle$areaTitle"
                })
            }
        }

        findViewById<MaterialButton>(R.id.act_send_red_envelopes_tv_send).setOnClickListener {
            // Price and number must parse, as onJiSuanAllPrice reads them, so the amount sent is
            // the one computed from the fields on screen.
            if (findViewById<EditText>(R.id.act_send_red_envelopes_edt_price).text.toString().toFloatOrNull() == null) {
                MyTitleDialog.onShow(this, strContent = "请输入金额")
                return@setOnClickListener
            }

            if (findViewById<EditText>(R.id.act_send_red_envelopes_edt_number).text.toString().toIntOrNull() == null) {
                MyTitleDialog.onShow(this, strContent = "请输入数量")
                return@setOnClickListener
            }

            // The check uses the label text, not expireDate, so whatever text the label holds
            // before a pick decides whether this passes.
            if (findViewById<TextView>(R.id.act_send_red_envelopes_tv_date).text.isBlank()) {
                MyTitleDialog.onShow(this, strContent = "请输选择有效日期")
                return@setOnClickListener
            }

            // A blank title or wish is replaced by a default greeting, so both fields are always
            // set before the request is sent.
            val title = findViewById<EditText>(R.id.act_send_red_envelopes_edt_title).text.toString()
            if (title.isBlank()) {
                mModel.mSendRedEnvelopesData.title = "恭喜发财"
            } else {
                mModel.mSendRedEnvelopesData.title = title
            }

            val wish = findViewById<EditText>(R.id.act_send_red_envelopes_edt_liuyan).text.toString()
            if (wish.isBlank()) {
                mModel.mSendRedEnvelopesData.wishes = "恭喜发财，大吉大利"
            } else {
                mModel.mSendRedEnvelopesData.wishes = wish
            }

            // The amount was stored by onJiSuanAllPrice on the last edit. The dialog shows it plus
            // 5%, so 10.0 becomes 10.5.
            mModel.onSendRedEnvelopes(this) { orderNumber ->
                DialogPay.onShow(
                    this,
                    mModel.mSendRedEnvelopesData.amount*105/100.0f,
                    "红包发送，系统收取5%技术服务费",
                    true,
                    {
                        // payPassword is used only by the balance branch below; the WeChat and
                        // Alipay branches pass just the order number.
                        payType, payPassword ->

                        when (payType) {
                            // The result callback goes into a static field on WXPayEntryActivity
                            // before payment starts, so that activity can report back to this
                            // screen. Error codes other than the three listed do nothing.
                            0 -> {
                                // 微信支付
                                WXPayEntryActivity.mPayCallBack = {
                                    when (it) {
                                        BaseResp.ErrCode.ERR_OK -> {
                                            // 支付成功
                                            MyTitleDialog.onShow(this, strContent = "红包发送成功", okClickBack = {
                                                RedEnvelopesListActivity.onStart( this@SendRedEnvelopesActivity)
                                            })
                                        }

                                        BaseResp.ErrCode.ERR_COMM -> {
                                            // 支付失败
                                            MyTitleDialog.onShow(this, strContent = "支付错误")
                                        }

                                        BaseResp.ErrCode.ERR_USER_CANCEL -> {
                                            // 取消支付
                                            MyTitleDialog.onShow(this, strContent = "取消支付")
                                        }
                                    }
                                }
                                // The lambda passed here is empty, because the outcome arrives
                                // through mPayCallBack set above.
                                PublicModel.onWxPay(this@SendRedEnvelopesActivity, orderNumber) { }

                            }

                            1 -> {
                                // 支付宝支付
                                PublicModel.onZfbPay(this,orderNumber){
                                    // This runs only when onZfbPay invokes its callback; its other
                                    // outcomes are not handled in this screen.
                                    MyTitleDialog.onShow(
                                        this,
                                        strContent = "红包发送成功",
                                        okClickBack = {
                                        RedEnvelopesListActivity.onStart(
                                            this
                                        )
                                    })
                                }
                            }

                            // Balance payment sends the order number with the password entered in
                            // the dialog; payTypes other than 0, 1 and 2 do nothing.
                            2 -> {
                                // 余额支付
                                NetworkPackage.yESendRedPackage(this, orderNumber, payPassword, callBack = {
                                    MyTitleDialog.onShow(this, strContent = "红包发送成功", okClickBack = {
                                        RedEnvelopesListActivity.onStart( this@SendRedEnvelopesActivity)
                                    })
                                })
                            }
                        }
                    })
            }
        }
    }

    /**
     * Reads both fields from the screen rather than from the model, so it always reflects the
     * current text and grantType.
     */
    fun onJiSuanAllPrice() {
        val price =
            findViewById<EditText>(R.id.act_send_red_envelopes_edt_price).text.toString()
                .toFloatOrNull()

        // An empty or non-numeric price shows ¥0.00 and leaves amount and redpackCount at their
        // previous values; the send button refuses such a price.
        if (price == null) {
            findViewById<TextView>(R.id.act_send_red_envelopes_tv_all_price).text = "¥0.00"
            return
        }

        val number =
            findViewById<EditText>(R.id.act_send_red_envelopes_edt_number).text.toString()
                .toIntOrNull()

        // redpackCount is stored only once both fields parse, so a bad count, like a bad price,
        // leaves the previous count and amount in the model.
        if (number == null) {
            findViewById<TextView>(R.id.act_send_red_envelopes_tv_all_price).text = "¥0.00"
            return
        }
        mModel.mSendRedEnvelopesData.redpackCount = number

        // In mode 1 the price is the total to split; in mode 2 it is the amount per envelope, so
        // price 1.5 with number 4 gives 6.0.
        mAllPrice = if (mModel.mSendRedEnvelopesData.grantType == 1) {
            price
        } else {
            price * number
        }

        mModel.mSendRedEnvelopesData.amount = mAllPrice
        // The float is printed as-is, so a total of 6 shows as "¥6.0", unlike the "¥0.00" shown
        // for unparsable input.
        findViewById<TextView>(R.id.act_send_red_envelopes_tv_all_price).text = "¥$mAllPrice"
    }
}
