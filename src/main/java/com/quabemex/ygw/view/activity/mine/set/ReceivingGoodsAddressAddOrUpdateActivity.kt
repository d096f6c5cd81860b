/*
 * Lets the user create or edit one shipping address and passes it to the model for saving. onStart
 * stores the caller's callback in a static field and puts the existing address, or null, into the
 * intent. onInit fills the form and tag labels from that address, and onSetClick wires the default
 * switch and the save button. The region field opens a chain of four list dialogs, driven by
 * showProvinceChoice and the mNum counter, which writes province, city, area and town into mData
 * only after the fourth pick. Save checks the text fields in order, copies them into mData and
 * calls the model with the stored callback.
 */
package com.quabemex.ygw.view.activity.mine.set

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.example.xutils.dialog.MyTitleDialog
import com.example.xutils.tools.MyScreen
import com.example.yiyuan.yiyuanjiuye.R
import com.google.android.material.button.MaterialButton
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.dataclass.ReceivingGoodsAddressData
import com.quabemex.ygw.dialog.DialogItemChoice
import com.quabemex.ygw.model.ReceivingGoodsAddressAddOrUpdateModel
import com.quabemex.ygw.network.NetworkPackage
import com.quabemex.ygw.view.layout.MyLayoutLabel
import com.quabemex.ygw.view.layout.MyNavigation

/**
 *   收货地址添加或修改
 */
class ReceivingGoodsAddressAddOrUpdateActivity : MyActivity() {
    /**
     *  Model
     */
    private val mModel = ReceivingGoodsAddressAddOrUpdateModel()

    /**
     *  省
     */
    private var mProvince = ""

    /**
     *  市
     */
    private var mCity = ""

    /**
     *  区
     */
    private var mArea = ""

    /**
     *  乡镇
     */
    private var mTown = ""

    /**
     *  当前地址选择的层级（1省 2市 3区 4乡镇）
     */
    private var mNum = 0

    override fun onGetContentViewLayoutId(): Int {
        return R.layout.activity_receiving_goods_address_add_or_update
    }

    /**
     * Builds the form. An intent extra replaces the model's mData, and a nonzero id then switches
     * the screen to edit mode with the saved values filled in; otherwise every field starts empty.
     */
    override fun onInit() {

        // When no extra is present, the model keeps its own mData.
        intent.getSerializableExtra("data")?.let {
            mModel.mData = it as ReceivingGoodsAddressData
        }

        // mData.tag holds one of these strings, so a saved tag is matched by its text, not by its
        // position.
        val arr = resources.getStringArray(R.array.receiving_goods_address_tag)

        // Index of the preselected tag label; in edit mode it stays -1 when no entry equals the
        // saved tag.
        var itemChecked = -1

        if (mModel.mData.id != 0){
            findViewById<MyNavigation>(R.id.act_layout_my_navigation).setTitle("修改地址")

            mModel.mData.apply {
                findViewById<View>(R.id.act_receiving_goods_address_dd_or_update_layout_name)
                    .setView("收  货  人", "请输入姓名", name, InputType.TYPE_CLASS_TEXT)
                findViewById<View>(R.id.act_receiving_goods_address_dd_or_update_layout_phone)
                    .setView("手机号码", "请输入手机号码", tel, InputType.TYPE_CLASS_NUMBER)
                // The region field is read-only and opens the province list. It shows the four
                // names joined with no separator, so province A, city B, area C and town D show as
                // ABCD.
                findViewById<View>(R.id.act_receiving_goods_address_dd_or_update_layout_province)
                    .setView("所在地区", "省市区、县、乡镇等", province + city + area + town, InputType.TYPE_CLASS_TEXT) { showProvinceChoice(0) }
                findViewById<View>(R.id.act_receiving_goods_address_dd_or_update_layout_address)
                    .setView("详细地址", "街道门牌号等", address, InputType.TYPE_CLASS_TEXT)
                findViewById<View>(R.id.act_receiving_goods_address_dd_or_update_layout_post_code)
                    .setView("邮政编码", "邮政编码", postCode, InputType.TYPE_CLASS_NUMBER)

                // return@forEachIndexed ends only the current iteration, so the loop still visits
                // every entry and the last matching index is kept.
                arr.forEachIndexed { index, s ->
                    if (s == mModel.mData.tag){
                        itemChecked = index
                        return@forEachIndexed
                    }
                }

                // isDefault is stored as 1 or 0, and only 1 turns the switch on.
                findViewById<Switch>(R.id.activity_receiving_goods_address_add_or_update_switch_is_default).isChecked = mModel.mData.isDefault == 1
            }
        }else{
            findViewById<MyNavigation>(R.id.act_layout_my_navigation).setTitle("新增地址")
            // A new address starts on the first tag, and mData.tag is set to match, so a save
            // without touching the labels still carries that tag.
            itemChecked = 0
            mModel.mData.tag = arr[itemChecked]
            findViewById<View>(R.id.act_receiving_goods_address_dd_or_update_layout_name)
                .setView("收  货  人", "请输入姓名", "", InputType.TYPE_CLASS_TEXT)
            findViewById<View>(R.id.act_receiving_goods_address_dd_or_update_layout_phone)
                .setView("手机号码", "请输入手机号码", "", InputType.TYPE_CLASS_NUMBER)
            findViewById<View>(R.id.act_receiving_goods_address_dd_or_update_layout_province)
                .setView("所在地区", "省市区、县、乡镇等", "", InputType.TYPE_CLASS_TEXT) { showProvinceChoice(0) }
            findViewById<View>(R.id.act_receiving_goods_address_dd_or_update_layout_address)
                .setView("详细地址", "街道门牌号等", "", InputType.TYPE_CLASS_TEXT)
            findViewById<View>(R.id.act_receiving_goods_address_dd_or_update_layout_post_code)
                .setView("邮政编码", "邮政编码", "", InputType.TYPE_CLASS_NUMBER)
        }

        // One label is shown per tag; picking a label writes its text into mData.tag and replaces
        // the value set above.
        findViewById<MyLayoutLabel>(R.id.act_receiving_goods_address_add_or_update_layout_my_layout_tag).run {
            onAddItem(list = arr.toList(), itemChecked, normalColor = ContextCompat.getColor(this@ReceivingGoodsAddressAddOrUpdateActivity, R.color.main_color), selectedColor = Color.WHITE,
                normalBg = R.drawable.green_frame_4, selectedBg = R.drawable.green_bg_4, maxWidth = MyScreen.screenWidth - MyScreen.dip2px(110f),
                itemMargin = MyScreen.dip2px(10f)) { _, i ->
                mModel.mData.tag = i
            }
        }
    }

    override fun onSetClick() {

        // The switch state is copied into mData only on click, so the value loaded in onInit stays
        // until the user toggles it.
        findViewById<Switch>(R.id.activity_receiving_goods_address_add_or_update_switch_is_default).setOnClickListener {
            if (findViewById<Switch>(R.id.activity_receiving_goods_address_add_or_update_switch_is_default).isChecked){
                mModel.mData.isDefault = 1
            }else{
                mModel.mData.isDefault = 0
            }
        }

        // Checks run top to bottom and stop at the first failure with a dialog. Each field that
        // passes is copied into mData at once, so a later failure leaves the earlier fields
        // already updated.
        findViewById<MaterialButton>(R.id.act_receiving_goods_address_dd_or_update_btn_save).setOnClickListener {
            if (findViewById<View>(R.id.act_receiving_goods_address_dd_or_update_layout_name).findViewById<EditText>(R.id.layout_edt_edt_content).text.isBlank()){
                MyTitleDialog.onShow(this, strContent = "请输入姓名")
                return@setOnClickListener
            }else{
                mModel.mData.name = findViewById<View>(R.id.act_receiving_goods_address_dd_or_update_layout_name).findViewById<EditText>(R.id.layout_edt_edt_content).text.toString()
            }

            // The phone number passes only at exactly 11 characters; no other format check is made
            // here.
            if (findViewById<View>(R.id.act_receiving_goods_address_dd_or_update_layout_phone).findViewById<EditText>(R.id.layout_edt_edt_content).text.length != 11){
                MyTitleDialog.onShow(this, strContent = "请输入正确手机号码")
                return@setOnClickListener
            }else{
                mModel.mData.tel = findViewById<View>(R.id.act_receiving_goods_address_dd_or_update_layout_phone).findViewById<EditText>(R.id.layout_edt_edt_content).text.toString()
            }

            // The region in mData is filled only by the fourth dialog pick or by edit-mode data.
            // This check passes when any one of province, city or area is non-blank.
            if (mModel.mData.province.isBlank() && mModel.mData.city.isBlank() && mModel.mData.area.isBlank()){
                MyTitleDialog.onShow(this, strContent = "请选择省市区县")
                return@setOnClickListener
            }

            if (findViewById<View>(R.id.act_receiving_goods_address_dd_or_update_layout_address).findViewById<EditText>(R.id.layout_edt_edt_content).text.isBlank()){
                MyTitleDialog.onShow(this, strContent = "请输入详细地址")
                return@setOnClickListener
            }else{
                mModel.mData.address = findViewById<View>(R.id.act_receiving_goods_address_dd_or_update_layout_address).findViewById<EditText>(R.id.layout_edt_edt_content).text.toString()
            }

            if (findViewById<View>(R.id.act_receiving_goods_address_dd_or_update_layout_post_code).findViewById<EditText>(R.id.layout_edt_edt_content).text.isBlank()){
                MyTitleDialog.onShow(this, strContent = "请输入邮政编码")
                return@setOnClickListener
            }else{
                mModel.mData.postCode = findViewById<View>(R.id.act_receiving_goods_address_dd_or_update_layout_post_code).findViewById<EditText>(R.id.layout_edt_edt_content).text.toString()
            }

            // The static callback is passed to the model, which decides when to call it.
            mModel.addReceivingGoodsAddressData(this, mCallBack)
        }
    }

    /**
     *  设置View
     */
    private fun View.setView(title: String, hint: String, value: String, inputType: Int, onClick: (()->Unit)? = null){
        // Fills one input row found inside the receiver view: a title, an EditText and a trailing
        // button.
        findViewById<TextView>(R.id.layout_edt_tv_title).text = title
        val edt = findViewById<EditText>(R.id.layout_edt_edt_content)
        edt.hint = hint
        // A blank value leaves the EditText as it is, with only its hint showing.
        if (value.isNotBlank()){ edt.setText( value ) }
        // -1 would keep the layout's input type; every call in this class passes an InputType
        // constant.
        if (inputType != -1) edt.inputType = inputType
        // With a click handler the field cannot take focus, so a tap runs the handler instead of
        // letting the user type.
        onClick?.let { click ->
            edt.isFocusable = false
            edt.setOnClickListener { click() }
        }
        // The trailing button is hidden on every row of this screen.
        findViewById<TextView>(R.id.layout_edt_tv_btn).visibility = View.GONE
    }

    /**
     *  显示省信息列表
     */
    private fun showProvinceChoice(pid: Int){
        // pid 0 marks a fresh start and resets the level counter. Each call then adds one, so the
        // province list runs at level 1.
        if (pid == 0) mNum = 0
        mNum++
        NetworkPackage.getAddressList(this, pid){ list ->
            DialogItemChoice.onShow(this, list.map { it.areaName }){ i ->
                when(mNum){
                    // mNum is read when the user picks, not when the dialog opens. The chain runs
                    // province (pid 0, mNum 1), then city (2), area (3) and town (4), and each
                    // pick fetches the next level by its areaId.
                    1 -> {
                        mProvince = list[i].areaName
                        showProvinceChoice(list[i].areaId)
                    }
                    2 -> {
                        mCity = list[i].areaName
                        showProvinceChoice(list[i].areaId)
                    }
                    3 ->{
                        mArea = list[i].areaName
                        showProvinceChoice(list[i].areaId)
                    }
                    // Only the town pick commits all four names to mData and the form. If the
                    // chain stops earlier, the picked names stay in the fields and mData keeps its
                    // old region.
                    4 -> {
                        mTown = list[i].areaName
                        mModel.mData.province = mProvince
                        mModel.mData.city = mCity
                        mModel.mData.area = mArea
                        mModel.mData.town = mTown
                        findViewById<View>(R.id.act_receiving_goods_address_dd_or_update_layout_province).findViewById<EditText>(R.id.layout_edt_edt_content).apply {
                            setText( mProvince + mCity + mArea + mTown )
                        }
                    }
                }
            }
        }
    }

    /**
     * isFinishing tells a real close apart from a destroy during recreation, where the callback
     * must stay for the new instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Closed for good: the caller's callback is let go, so it no longer keeps the caller alive.
        if (isFinishing) mCallBack = {}
    }

    /**
     * mCallBack is lateinit, so reading it before any onStart has run throws; this screen must be
     * opened through onStart.
     */
    companion object{

        /**
         *  启动此Activity
         */
        fun onStart(activity: Activity, data: ReceivingGoodsAddressData?, callBack: (ReceivingGoodsAddressData?)->Unit) {
            // The callback is kept in a static field, so a second onStart replaces the first
            // callback; closing this activity swaps it for a no-op.
            mCallBack = callBack
            // data is null for a new address; getSerializableExtra then returns null and onInit
            // keeps the model's default mData.
            val intent = Intent(activity, ReceivingGoodsAddressAddOrUpdateActivity::class.java)
            intent.putExtra("data", data)
            activity.startActivity(intent)
        }

        /**
         *  回调方法
         */
        lateinit var mCallBack: (ReceivingGoodsAddressData?)->Unit

    }
}
