/*
 * Lets the user enter or edit bank card details through four reused input rows and save them
 * through BankCardModel. A null BankCardData at launch means an empty form; otherwise the rows are
 * prefilled from it. Saving checks each row for blank text, then sends the four strings to the
 * model. The model's callback message is shown in a dialog whose OK button sets RESULT_OK and
 * closes the screen, so the caller's onActivityResult sees the request code it passed.
 */
package com.quabemex.ygw.view.activity.mine.set

import android.app.Activity
import android.content.Intent
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.example.xutils.dialog.MyTitleDialog
import com.example.yiyuan.yiyuanjiuye.R
import com.google.android.material.button.MaterialButton
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.dataclass.BankCardData
import com.quabemex.ygw.model.BankCardModel

class BankCardAddOrUpdateActivity : MyActivity() {

    companion object {
        fun onStart(activity: Activity, data: BankCardData?, requestCode: Int) {
            val intent = Intent(activity, BankCardAddOrUpdateActivity::class.java)
            // BankCardData goes in as a Serializable extra, matching getSerializableExtra in
            // onInit; null is allowed and leaves the form empty.
            intent.putExtra("bankCardData", data)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private val mModel: BankCardModel = BankCardModel()

    /**初始化*/
    override fun onInit() {
        // Every row is first set up with an empty value, which sets the title, hint and input type
        // but leaves the text untouched, because setView skips blank values.
        findViewById<View>(R.id.act_bank_cart_add_or_update_layout_name).setView(
            "用    户    名", "请输入姓名", "", InputType.TYPE_CLASS_TEXT)

        findViewById<View>(R.id.act_bank_cart_add_or_update_layout_cart_number).setView(
            "银 行 卡 号", "请输入卡号", "", InputType.TYPE_CLASS_NUMBER)

        findViewById<View>(R.id.act_bank_cart_add_or_update_layout_bank).setView(
            "开    户    行", "请输入开户行", "", InputType.TYPE_CLASS_TEXT)

        findViewById<View>(R.id.act_bank_cart_add_or_update_layout_address).setView(
            "开户行地址", "请输入详细地址", "", InputType.TYPE_CLASS_TEXT)

        // When data is present, the rows are set up again with the card's values; a blank field in
        // the data keeps that row empty.
        val data = intent.getSerializableExtra("bankCardData")
        if (data != null) {
            data as BankCardData
            findViewById<View>(R.id.act_bank_cart_add_or_update_layout_name)
                .setView("用    户    名", "请输入姓名", data.bankUserName, InputType.TYPE_CLASS_TEXT)

            findViewById<View>(R.id.act_bank_cart_add_or_update_layout_cart_number)
                .setView("银 行 卡 号", "请输入卡号", data.bankAccount, InputType.TYPE_CLASS_NUMBER)

            findViewById<View>(R.id.act_bank_cart_add_or_update_layout_bank)
                .setView("开    户    行", "请输入开户行", data.bankName, InputType.TYPE_CLASS_TEXT)

            findViewById<View>(R.id.act_bank_cart_add_or_update_layout_address)
                .setView("开户行地址", "请输入详细地址", data.bankAddress, InputType.TYPE_CLASS_TEXT)
        }
    }

    /**设置点击*/
    override fun onSetClick() {
        findViewById<MaterialButton>(R.id.act_bank_card_add_or_update_btn_save).setOnClickListener {
            // Rows are checked in screen order, and only the first blank one is reported; text
            // made only of spaces, such as three spaces, counts as blank and stops the save.
            if (findViewById<View>(R.id.act_bank_cart_add_or_update_layout_name)
                    .findViewById<EditText>(R.id.layout_edt_edt_content)
                    .text.isBlank())
            {
                MyTitleDialog.onShow(this, null, "请输入姓名")
                return@setOnClickListener
            }

            if (findViewById<View>(R.id.act_bank_cart_add_or_update_layout_cart_number)
                    .findViewById<EditText>(R.id.layout_edt_edt_content)
                    .text.isBlank())
            {
                MyTitleDialog.onShow(this, null, "请输入卡号")
                return@setOnClickListener
            }

            if (findViewById<View>(R.id.act_bank_cart_add_or_update_layout_bank)
                    .findViewById<EditText>(R.id.layout_edt_edt_content)
                    .text.isBlank())
            {
                MyTitleDialog.onShow(this, null, "请输入开户行")
                return@setOnClickListener
            }

            if (findViewById<View>(R.id.act_bank_cart_add_or_update_layout_address)
                    .findViewById<EditText>(R.id.layout_edt_edt_content)
                    .text.isBlank())
            {
                MyTitleDialog.onShow(this, null, "请输入开户行地址")
                return@setOnClickListener
            }

            // The texts are passed untrimmed, in the order name, card number, bank, bank address.
            mModel.onSaveBankCard(this,
                findViewById<View>(R.id.act_bank_cart_add_or_update_layout_name)
                    .findViewById<EditText>(R.id.layout_edt_edt_content).text.toString(),
                findViewById<View>(R.id.act_bank_cart_add_or_update_layout_cart_number)
                    .findViewById<EditText>(R.id.layout_edt_edt_content).text.toString(),
                findViewById<View>(R.id.act_bank_cart_add_or_update_layout_bank)
                    .findViewById<EditText>(R.id.layout_edt_edt_content).text.toString(),
                findViewById<View>(R.id.act_bank_cart_add_or_update_layout_address)
                    .findViewById<EditText>(R.id.layout_edt_edt_content).text.toString()
                ) { msg: String ->
                    MyTitleDialog.onShow(this, null, msg, okClickBack = {
                        setResult(RESULT_OK)
                        finish()
                    })
                }
        }
    }

    /**设置输入项的标题、提示、内容和输入类型*/
    private fun View.setView(
        title: String, hintStr: String, value: String, inputType: Int
    ) {
        this.findViewById<TextView>(R.id.layout_edt_tv_title).text = title

        val edt = this.findViewById<EditText>(R.id.layout_edt_edt_content)
        edt.hint = hintStr

        // A blank value never overwrites what the field already holds, so a second call with an
        // empty string keeps earlier text.
        if (!value.isNullOrBlank()) {
            edt.setText(value)
        }

        // A value of -1 keeps the field's current input type; every call in this activity passes a
        // real type.
        if (inputType != -1) {
            edt.inputType = inputType
        }

        // The row's side button is hidden in every row set up here.
        this.findViewById<TextView>(R.id.layout_edt_tv_btn)
            .visibility = View.GONE
    }

    /**获得内容视图布局*/
    override fun onGetContentViewLayoutId(): Int {
        return R.layout.activity_bank_card_add_or_update
    }
}
