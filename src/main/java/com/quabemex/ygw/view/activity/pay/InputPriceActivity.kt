/*
 * Lets the user type an amount to pay one shop, whose id, title and logo come as intent extras set
 * by onStart. The screen shows the logo and title and opens the keyboard on the price field. On OK
 * the text is parsed and checked, then onPay creates a pay order on the server and opens the pay
 * dialog. Only when the dialog reports type 2 does it transfer with the returned password and
 * order id, and the transfer's callback closes this screen.
 */
package com.quabemex.ygw.view.activity.pay

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.example.xutils.dialog.MyTitleDialog
import com.example.xutils.img.MyImage
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import com.quabemex.ygw.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.dialog.DialogPay
import com.quabemex.ygw.network.NetworkPackage

class InputPriceActivity : MyActivity() {
    companion object {
        /**
         * The extra keys must match the ones read in onInit and onPay.
         */
        fun onStart(activity: Activity, shopId: Int, title: String, logo: String) {
            activity.startActivity(Intent(activity, InputPriceActivity::class.java)
                .putExtra("shopId", shopId).putExtra("title", title).putExtra("logo", logo))
        }
    }

    override fun onInit() {
        MyImage.loadPic(findViewById<ShapeableImageView>(R.id.act_input_price_img_logo), intent.getStringExtra("logo") ?: "")
        findViewById<TextView>(R.id.act_input_price_tv_title).text = intent.getStringExtra("title")
        showKeyBoard(findViewById(R.id.act_input_price_edt_price))
    }

    override fun onSetClick() {
        findViewById<MaterialButton>(R.id.act_input_price_btn_ok).setOnClickListener {
            // Blank or non-numeric text, zero and negative amounts are refused before any pay order.
            val price = findViewById<EditText>(R.id.act_input_price_edt_price).text.toString().toFloatOrNull()
            if (price == null || price <= 0) {
                MyTitleDialog.onShow(this, strContent = "输入金额不正确")
                return@setOnClickListener
            }
            hideKeyboard()
            onPay(price)
        }
    }

    fun onPay(price: Float) {
        // A missing shopId extra falls back to 0. The order id reaches the dialog's callback
        // through this closure.
        NetworkPackage.createPayOrder(this, intent.getIntExtra("shopId", 0), price) { orderId ->
            DialogPay.onShow(this, price, "", false) { type, pwd ->
                if (type == 2) {
                    // Runs only for dialog result type 2. Any other type skips the transfer and
                    // leaves this screen open.
                    NetworkPackage.yETransfer(this, pwd, orderId) { finish() }
                }
            }
        }
    }

    override fun onGetContentViewLayoutId(): Int {
        return com.example.yiyuan.yiyuanjiuye.R.layout.activity_input_price
    }
}
