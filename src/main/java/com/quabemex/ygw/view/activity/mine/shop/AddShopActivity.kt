/*
 * Lets a user fill in and submit a shop, either new or prefilled from a ShopData passed in the
 * launching intent. Field values gather in mModel.mShopData: text fields are copied in during
 * submit validation, while region, map location, shop type and the four uploaded picture URLs are
 * written as their pickers return. All four picture slots share one picker flow, so mChoicePicType
 * must be set before the picker opens, and it is read when the upload finishes to decide which
 * field and image view get the URL. Region selection walks through four nested address levels in
 * showProvinceChoice, with mNum tracking the depth. Submit checks the fields in a fixed order,
 * stops at the first gap, and only then calls onAddOrUpdateShop.
 */
package com.quabemex.ygw.view.activity.mine.shop

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.example.xutils.dialog.MyChoicePicDialog
import com.example.xutils.dialog.MyTitleDialog
import com.example.xutils.img.MyImage
import com.example.xutils.tools.MyPermission
import com.example.xutils.tools.MyToast
import com.example.yiyuan.yiyuanjiuye.R
import com.google.android.material.button.MaterialButton
import com.quabemex.ygw.R.id
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.dataclass.MapAddressData
import com.quabemex.ygw.dataclass.ShopData
import com.quabemex.ygw.dialog.DialogItemChoice
import com.quabemex.ygw.model.AddShopModel
import com.quabemex.ygw.model.PublicModel
import com.quabemex.ygw.network.NetworkPackage
import com.quabemex.ygw.view.activity.mine.MyInfoActivity
import com.quabemex.ygw.view.activity.web.WebActivity

//添加、更新店铺
class AddShopActivity : MyActivity() {
    /**
     * Picture slot for the next upload: 0 is the logo, 1 the ID front, 2 the ID back and 3 the
     * licence, matching the branches in onActivityResult.
     */
    private var mChoicePicType = 0 //选择图片类型
    /**
     * Depth of the running region pick, from 1 to 4 while a pick is in progress; a call with
     * parentId 0 resets it.
     */
    private var mNum = 0 //当前选择的省市区层级

    private val mModel = AddShopModel() //添加店铺 - 数据模型
    /**
     * These names are filled level by level by showProvinceChoice and keep their last values
     * between picks. They are copied into mShopData only after all four levels are chosen.
     */
    private var mProvince = "" //省
    private var mCity = "" //城市
    private var mArea = "" //区
    private var mTown = "" //街道

    companion object {
        /**
         * Shared by every instance through the companion. It runs after a successful add or update
         * and before the result dialog is shown, so callers set it before calling onStart.
         */
        var mCallBackOk: (() -> Unit)? = null

        //添加，更新店铺
        fun onStart(activity: Activity, data: ShopData?) {
            // A null data means onInit finds nothing to prefill, so the page acts as adding a new
            // shop.
            val intent = Intent(activity, AddShopActivity::class.java)
            intent.putExtra("shopData", data)
            activity.startActivity(intent)
        }
    }

    override fun onGetContentViewLayoutId(): Int {
        return R.layout.activity_add_shop
    }

    override fun onInit() {

        // The as? cast gives null both when the extra is missing and when it is not a ShopData, so
        // either case leaves the form empty.
        val shopData = intent.getSerializableExtra("shopData") as? ShopData
        if (shopData != null) {
            //更新店铺 - 数据填充
            mModel.mShopData = shopData
            val data = mModel.mShopData

            //图片
            MyImage.loadPic(findViewById(id.act_add_shop_img_logo), data.log)
            //名字
            findViewById<EditText>(id.act_add_shop_edt_name).setText(data.realName)
            //手机号
            findViewById<EditText>(id.act_add_shop_edt_phone).setText(data.contact)
            //区域
            if (data.province.toIntOrNull() == null && data.city.toIntOrNull() == null && data.area.toIntOrNull() == null) {
                findViewById<TextView>(id.act_add_shop_tv_province).text = (data.province + data.city + data.area)

            }
            //地址
            findViewById<EditText>(id.act_add_shop_edt_address).setText(data.address)
            //店铺名
            findViewById<EditText>(id.act_add_shop_edt_shop_title).setText(data.martName)
            //商铺类型
            findViewById<TextView>(id.act_add_shop_tv_shop_type).setText(data.shopTypeTitle)
            //身份证正反面 , 营业执照
            MyImage.loadPic(findViewById(id.act_add_shop_img_1), data.idCardImg)
            MyImage.loadPic(findViewById(id.act_add_shop_img_2), data.idCardImg2)
            MyImage.loadPic(findViewById(id.act_add_shop_img_3), data.licenseImg)
        }
    }

    override fun onSetClick() {
        //跳转到用户信息界面
        findViewById<TextView>(id.actAddShopTvMineInfo).setOnClickListener {
            MyInfoActivity.onStart(this, true) {}
        }
        //选择店铺图片
        findViewById<ImageView>(id.act_add_shop_img_logo).setOnClickListener {
            // The type is set before the camera check, so a picker reopened by the permission
            // result fills this slot too.
            mChoicePicType = 0
            if (MyPermission.checkPermission(this, Manifest.permission.CAMERA)) {
                MyChoicePicDialog.onShow(this)
            }
        }
        //选择省市区
        findViewById<TextView>(id.act_add_shop_tv_province).setOnClickListener {
            // This callback runs only after the fourth level is picked, so a pick that stops early
            // leaves mShopData and the label unchanged, although the earlier names may already be
            // held in mProvince and the fields after it.
            showProvinceChoice(0) {
                mModel.mShopData.province = mProvince
                mModel.mShopData.city = mCity
                mModel.mShopData.area = mArea
                mModel.mShopData.town = mTown
                // Names are joined with no separator, so the four picks appear back to back in one
                // string.
                findViewById<TextView>(id.act_add_shop_tv_province).text = (mProvince + mCity + mArea + mTown)
            }
        }
        //选择地图位置
        findViewById<ImageView>(id.act_add_shop_img_local).setOnClickListener {
            // The current region text is passed along, and the request code 0 pairs with the
            // location branch of onActivityResult.
            MapChoiceAddressActivity.onStart(this, findViewById<TextView>(id.act_add_shop_tv_province).text.toString(), 0)
        }
        //选择商铺类型
        findViewById<TextView>(id.act_add_shop_tv_shop_type).setOnClickListener {
            // Request code 1 pairs with the shop-type branch of onActivityResult, which reads the
            // id1, id2, id3 and type extras.
            ShopTypeChoiceActivity.onStart(this, 1)
        }
        //选择图片1
        findViewById<ImageView>(id.act_add_shop_img_1).setOnClickListener {
            mChoicePicType = 1
            if (MyPermission.checkPermission(this, Manifest.permission.CAMERA)) {
                MyChoicePicDialog.onShow(this)
            }
        }
        //选择图片2
        findViewById<ImageView>(id.act_add_shop_img_2).setOnClickListener {
            mChoicePicType = 2
            if (MyPermission.checkPermission(this, Manifest.permission.CAMERA)) {
                MyChoicePicDialog.onShow(this)
            }
        }
        //选择图片3
        findViewById<ImageView>(id.act_add_shop_img_3).setOnClickListener {
            mChoicePicType = 3
            if (MyPermission.checkPermission(this, Manifest.permission.CAMERA)) {
                MyChoicePicDialog.onShow(this)
            }
        }
        //同意协议按钮
        findViewById<ImageButton>(id.act_add_shop_img_btn_protocol).setOnClickListener {
            // The tag is read through its string form parsed to Int, so it must already hold 0 or
            // 1 before the first tap. A 0 (not agreed) becomes 1 with the selected icon; any other
            // value resets to 0.
            if (findViewById<ImageButton>(id.act_add_shop_img_btn_protocol).tag.toString().toInt() == 0) {
                //未同意
                findViewById<ImageButton>(id.act_add_shop_img_btn_protocol).tag = 1
                findViewById<ImageButton>(id.act_add_shop_img_btn_protocol).setImageResource(R.mipmap.greem_select_ok)
            } else {
                //已同意
                findViewById<ImageButton>(id.act_add_shop_img_btn_protocol).setImageResource(R.mipmap.greem_no_select)
                findViewById<ImageButton>(id.act_add_shop_img_btn_protocol).tag = 0
            }

        }
        //跳转到协议界面
        findViewById<TextView>(id.act_add_shop_tv_add_protocol).setOnClickListener {
            WebActivity.onStart(this, "示例商城服务平台商家入驻协议", "https://www.merchant-portal.example/merchant.html")
        }
        //提交店铺数据
        findViewById<MaterialButton>(id.act_add_shop_btn_commit).setOnClickListener {
            // Checks run from top to bottom and return at the first missing item. Prompts that
            // have an okClickBack open the matching picker directly, so the user can supply that
            // item.
            if (mModel.mShopData.log.isBlank()) {
                MyTitleDialog.onShow(this, strContent = "请上传店铺logo", showCancelBtn = true, okClickBack = {
                    mChoicePicType = 0
                    if (MyPermission.checkPermission(this, Manifest.permission.CAMERA)) {
                        MyChoicePicDialog.onShow(this)
                    }
                })
                return@setOnClickListener
            }
            if (findViewById<EditText>(id.act_add_shop_edt_name).text.isBlank()) {
                MyTitleDialog.onShow(this, strContent = "请输入真实姓名")
                return@setOnClickListener
            } else {
                // Each text field is copied into mShopData as soon as it passes, so a later failed
                // check still leaves the earlier values stored in the model.
                mModel.mShopData.realName = findViewById<EditText>(id.act_add_shop_edt_name).text.toString()
            }
            if (findViewById<EditText>(id.act_add_shop_edt_phone).text.isBlank()) {
                MyTitleDialog.onShow(this, strContent = "请输入手机号码")
                return@setOnClickListener
            } else {
                mModel.mShopData.contact = findViewById<EditText>(id.act_add_shop_edt_phone).text.toString()
            }
            // Only the label is checked, not mShopData, so a label that onInit filled from the
            // stored region counts as chosen.
            if (findViewById<TextView>(id.act_add_shop_tv_province).text.isBlank()) {
                MyTitleDialog.onShow(this, strContent = "请选择省市区/县", showCancelBtn = true, okClickBack = {
                    showProvinceChoice(0) {
                        mModel.mShopData.province = mProvince
                        mModel.mShopData.city = mCity
                        mModel.mShopData.area = mArea
                        mModel.mShopData.town = mTown
                        findViewById<TextView>(id.act_add_shop_tv_province).text = (mProvince + mCity + mArea + mTown)
                    }
                })
                return@setOnClickListener
            }
            // The address text is checked only once lat and lon are set, because returning from
            // the map picker also fills the address field.
            if (mModel.mShopData.lat.isBlank() || mModel.mShopData.lon.isBlank()) {
                MyTitleDialog.onShow(this, strContent = "请选择定位", showCancelBtn = true, okClickBack = {
                    MapChoiceAddressActivity.onStart(this, findViewById<TextView>(id.act_add_shop_tv_province).text.toString(), 0)
                })
                return@setOnClickListener
            } else {
                if (findViewById<EditText>(id.act_add_shop_edt_address).text.isBlank()) {
                    MyTitleDialog.onShow(this, strContent = "请输入详细地址")
                    return@setOnClickListener
                } else {
                    mModel.mShopData.address = findViewById<EditText>(id.act_add_shop_edt_address).text.toString()
                }
            }
            if (findViewById<EditText>(id.act_add_shop_edt_shop_title).text.isBlank()) {
                MyTitleDialog.onShow(this, strContent = "请输入店铺名称")
                return@setOnClickListener
            } else {
                mModel.mShopData.martName = findViewById<EditText>(id.act_add_shop_edt_shop_title).text.toString()
            }
            // Shop type is judged by its label text; onActivityResult sets the type ids only
            // together with that text.
            if (findViewById<TextView>(id.act_add_shop_tv_shop_type).text.isBlank()) {
                MyTitleDialog.onShow(this, strContent = "请选择商铺类型", showCancelBtn = true, okClickBack = {
                    ShopTypeChoiceActivity.onStart(this, 1)
                })
                return@setOnClickListener
            }
            if (mModel.mShopData.idCardImg.isBlank()) {
                MyTitleDialog.onShow(this, strContent = "请上传身份证正面", showCancelBtn = true, okClickBack = {
                    mChoicePicType = 1
                    if (MyPermission.checkPermission(this, Manifest.permission.CAMERA)) {
                        MyChoicePicDialog.onShow(this)
                    }
                })
                return@setOnClickListener
            }
            if (mModel.mShopData.idCardImg2.isBlank()) {
                MyTitleDialog.onShow(this, strContent = "请上传身份证背面", showCancelBtn = true, okClickBack = {
                    mChoicePicType = 2
                    if (MyPermission.checkPermission(this, Manifest.permission.CAMERA)) {
                        MyChoicePicDialog.onShow(this)
                    }
                })
                return@setOnClickListener
            }
            if (mModel.mShopData.licenseImg.isBlank()) {
                MyTitleDialog.onShow(this, strContent = "请上传营业执照或手持身份证照片", showCancelBtn = true, okClickBack = {
                    mChoicePicType = 3
                    if (MyPermission.checkPermission(this, Manifest.permission.CAMERA)) {
                        MyChoicePicDialog.onShow(this)
                    }
                })
                return@setOnClickListener
            }
            // Same tag rule as the agreement toggle: a value of 0 blocks submit.
            if (findViewById<ImageButton>(id.act_add_shop_img_btn_protocol).tag.toString().toInt() == 0) {
                MyTitleDialog.onShow(this, strContent = "请阅读并且同意《示例商城服务平台商家入驻协议》")
                return@setOnClickListener
            }
            // Reached only when every check passes. The callback gets the message text shown to
            // the user, and the page closes when that dialog's OK is pressed.
            mModel.onAddOrUpdateShop(this) {
                mCallBackOk?.invoke()
                MyTitleDialog.onShow(this, strContent = it, okClickBack = {
                    //返回上一页面
                    finish()
                })
            }
        }
    }

    /**
     * Fetches the children of parentId and shows their names in a list. A pick at depth 1 to 3
     * stores that level's name and recurses with the chosen areaId; a pick at depth 4 stores the
     * town and runs function. Because mNum is incremented before each request, a first call with 0
     * sets it to 1, and the recursive calls raise it to 2, 3 and 4.
     */
    private fun showProvinceChoice(parentId: Int, function: () -> Unit) {
        if (parentId == 0) {
            mNum = 0
        }
        mNum++
        NetworkPackage.getAddressList(this, parentId) {
            // The names are mapped in list order, so the tapped index points back to the same
            // entry in it.
            DialogItemChoice.onShow(this, it.map { area -> area.areaName }) { index ->
                when (mNum) {
                    1 -> {
                        mProvince = it[index].areaName
                        showProvinceChoice(it[index].areaId, function)
                    }
                    2 -> {
                        mCity = it[index].areaName
                        showProvinceChoice(it[index].areaId, function)
                    }
                    3 -> {
                        mArea = it[index].areaName
                        showProvinceChoice(it[index].areaId, function)
                    }
                    4 -> {
                        mTown = it[index].areaName
                        function()
                    }
                }
            }
        }
    }

    //权限回调
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 0 is handled. Each entry in grantResults is checked on its own: a
        // granted one opens the picture dialog, and a denied one shows a toast asking for camera
        // access.
        when (requestCode) {
            0 -> {
                for (result in grantResults) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        MyChoicePicDialog.onShow(this)
                    } else {
                        MyToast.showToast("请打开摄像头权限")
                    }
                }
            }
        }
    }

    //页面返回结果回调
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Only RESULT_OK is handled, so a cancelled picker leaves every field as it was.
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    0 -> {
                        //选择地理位置返回
                        var data = intent?.getSerializableExtra("mapAddressData") as? MapAddressData
                        if (data != null) {
                            // Coordinates are stored as strings because the submit check tests
                            // these for blankness. The picked address replaces any address the
                            // user typed.
                            mModel.mShopData.lat = data.lat.toString()
                            mModel.mShopData.lon = data.lng.toString()
                            findViewById<EditText>(id.act_add_shop_edt_address).setText(data.address)

                        }
                    }
                    1 -> {
                        //商铺类型选择
                        if (intent != null) {
                            // Missing ids fall back to 0, and industry keeps the third id as text.
                            mModel.mShopData.channelId = intent.getIntExtra("id1", 0)
                            mModel.mShopData.categoryId = intent.getIntExtra("id2", 0)
                            mModel.mShopData.industry = intent.getIntExtra("id3", 0).toString()
                            findViewById<TextView>(id.act_add_shop_tv_shop_type).text = (intent.getStringExtra("type"))

                        }
                    }
                    // These request codes go to MyChoicePicDialog.getPic. The picked file passes
                    // through onZoomAndWriteToSdcard and is then uploaded by PublicModel.onUpPic
                    // before any field changes.
                    1000, 1001, 1002 -> {
                        //图片回调
                        MyChoicePicDialog.getPic(this, null, requestCode, intent, {
                            MyChoicePicDialog.onZoomAndWriteToSdcard(this, it, 3 * 1024) {
                                PublicModel.onUpPic(this, it) {
                                    // mChoicePicType is read when the upload callback runs, so the
                                    // slot is whichever one the most recent tap or prompt set. The
                                    // returned value is stored in the model and loaded into the
                                    // matching image view.
                                    when (mChoicePicType) {
                                        0 -> {
                                            MyImage.loadPic(findViewById(id.act_add_shop_img_logo), it)
                                            mModel.mShopData.log = it
                                        }
                                        1 -> {
                                            mModel.mShopData.idCardImg = it
                                            MyImage.loadPic(findViewById(id.act_add_shop_img_1), it)
                                        }
                                        2 -> {
                                            mModel.mShopData.idCardImg2 = it
                                            MyImage.loadPic(findViewById(id.act_add_shop_img_2), it)
                                        }
                                        3 -> {
                                            mModel.mShopData.licenseImg = it
                                            MyImage.loadPic(findViewById(id.act_add_shop_img_3), it)
                                        }

                                    }
                                }
                            }
                        })
                    }
                }
            }
        }
    }
}
