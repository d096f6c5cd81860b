/*
 * Walks the profile screens of the app under Robolectric against the stub server and checks both
 * what the screens show and what the server's collections hold afterwards. Each test starts from
 * Mine.tab, which resets the server to its seed, runs the test's arrangement on a seeded user,
 * logs in and lands on the mine tab. From there the tests tap views and answer each message
 * through confirm. When a test changes server records directly, it switches to tab 0 and back to
 * tab 3 so that the mine tab requests them again. Camera steps grant CAMERA on the application
 * shadow first, then let Mine.takePhoto answer the camera and crop requests.
 */
package com.quabemex.ygw.mine

import android.Manifest
import android.app.Activity
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.example.xutils.view.refresh.listview.BaseRefreshLayout
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.AppDriver
import com.quabemex.ygw.buying.Buy
import com.quabemex.ygw.login.LoginSteps
import com.quabemex.ygw.login.LoginSteps.confirm
import com.quabemex.ygw.view.activity.MainActivity
import com.quabemex.ygw.view.activity.mine.MyInfoActivity
import com.quabemex.ygw.view.activity.mine.RealNameAuthenticationActivity
import com.quabemex.ygw.view.activity.mine.set.BankCardAddOrUpdateActivity
import com.quabemex.ygw.view.activity.mine.set.BankCardListActivity
import com.quabemex.ygw.view.activity.mine.set.BindingAccountActivity
import com.quabemex.ygw.view.activity.mine.shop.AddShopActivity
import com.quabemex.ygw.view.activity.welcome.LoginActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.server.CatalogueApi
import stubs.server.MineApi
import stubs.server.ShopServer
import stubs.server.SignInApi
import java.time.LocalDate

/** The mine tab (job 27), my profile (28) and its shop row, real-name authentication (29), linked accounts (30), my bank card (31). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileTest {

    /**
     * The label of this button follows the user's shop record: the seeded owner sees 商家切换, status
     * 0 gives 审核中, status 2 gives 审核拒绝, and no shop at all gives 商家入驻.
     */
    private fun shopButton(main: MainActivity) = AppDriver.text(main, R.id.fragMineBtnShopChange)

    /** "完善信息" on the mine tab opens my profile. */
    private fun profile(main: MainActivity): MyInfoActivity {
        main.findViewById<View>(R.id.fragMineTvWanShanXinXi).performClick()
        return AppDriver.nextOf(main, MyInfoActivity::class.java)
    }

    @Test
    fun theMineTabShowsHeadNameBalanceAndTheShopState() {
        // In the seed, user 13800138001 has a balance of 500 and owns the shop with userId 1, the
        // one that is changed further down.
        val main = Mine.tab("13800138001")
        assertEquals("张小明", AppDriver.text(main, R.id.fragMineTvUserName))
        // The head image is checked through its view tag against the server's picImg string, so
        // the check does not wait for any pixels to load.
        assertEquals(Mine.user("13800138001").picImg, main.findViewById<View>(R.id.fragMineImgUserHead).tag)
        assertEquals("500", AppDriver.text(main, R.id.fragMineTvMyBalance))
        assertEquals("商家切换", shopButton(main))
        // A shop owner's profile has the shop row, which opens the shop's form with its information.
        val info = profile(main)
        // This row is visible for the shop owner; the next test asserts GONE for user 13800138007.
        assertEquals(View.VISIBLE, info.findViewById<View>(R.id.actMyInfoLinearLayoutTopTable).visibility)
        info.findViewById<View>(R.id.actMyInfoTvShopInfo).performClick()
        // peekNextStartedActivity only looks at the next started intent and leaves it in place.
        AppDriver.waitFor("the shop form") { shadowOf(info).peekNextStartedActivity()?.component?.className == AddShopActivity::class.java.name }

        // The shop's review state as the server holds it each time the tab shows again.
        val shop = CatalogueApi.shops.first { it.userId == 1 }
        shop.status = 0
        // Changing the server-side record alone does not change the tab; leaving the tab and
        // showing it again makes it request and settle.
        Mine.show(main, 0); Mine.show(main, 3)
        assertEquals("审核中", shopButton(main))
        // While the shop is under review, tapping the button only brings up a message.
        main.findViewById<View>(R.id.fragMineBtnShopChange).performClick()
        confirm("正在审核中，请耐心等待")
        shop.status = 2; shop.auditNote = "营业执照不清晰"
        Mine.user("13800138001").amount = 12.5
        Mine.show(main, 0); Mine.show(main, 3)
        // The balance shows the server amount as it stands, so 12.5 comes out as "12.5".
        assertEquals("审核拒绝" to "12.5", shopButton(main) to AppDriver.text(main, R.id.fragMineTvMyBalance))
        CatalogueApi.shops.remove(shop)
        Mine.show(main, 0); Mine.show(main, 3)
        // With the shop record removed, the button offers to open a shop.
        assertEquals("商家入驻", shopButton(main))

        // A stale login: the balance request answers 405 and the login screen opens.
        ShopServer.dropTokens(Mine.user("13800138001"))
        Mine.show(main, 0); Mine.show(main, 3)
        // The test only passes if the login screen is started from the main screen after the
        // refresh.
        AppDriver.nextOf(main, LoginActivity::class.java)
    }

    @Test
    fun editMyAvatarNicknameAndSexAndBirthOnce() {
        // Setting sex to 0 leaves the sex unset, so the one-time sex choice is still open; the
        // seeded birth date is empty too, as the next assertion shows.
        val main = Mine.tab("13800138007") { it.sex = 0 }
        val info = profile(main)
        assertEquals(listOf("周杰", "", "", "13800138007"), listOf(R.id.act_my_info_tv_user_nickname, R.id.act_my_info_tv_sex,
            R.id.act_my_info_tv_birth, R.id.act_my_info_tv_phone).map { AppDriver.text(info, it) })
        assertEquals(View.GONE, info.findViewById<View>(R.id.actMyInfoLinearLayoutTopTable).visibility)
        val user = Mine.user("13800138007")

        // The avatar: camera, crop, compressed to a JPEG, uploaded and set; the mine tab shows it too.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        info.findViewById<View>(R.id.act_my_info_img_user_head).performClick()
        // With crop set, takePhoto returns the intent the crop app received, and !! fails the test
        // if no crop was started.
        val crop = Mine.takePhoto(info, crop = true)!!
        // The crop app writes through a content Uri that the request grants it.
        val output = crop.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("content" to output, output.scheme to crop.clipData?.getItemAt(0)?.uri)
        confirm("头像修改成功")
        // picImg is the ShopServer.FILES prefix followed by the key of the stored upload;
        // stripping the prefix looks the upload up, and !! fails if nothing was stored.
        val head = ShopServer.files[user.picImg.removePrefix(ShopServer.FILES)]!!
        // The bytes 0xFF 0xD8 start every JPEG file, so the PNG written by the camera was
        // re-encoded before the upload.
        assertEquals(listOf<Byte>(-1, -40), head.bytes.take(2))
        // The mine tab takes the new picture without any tab switch.
        assertEquals(user.picImg, main.findViewById<View>(R.id.fragMineImgUserHead).tag)

        // The nickname: the server refuses one too long, then takes the new one.
        info.findViewById<View>(R.id.act_my_info_tv_nickname_title).performClick()
        // The text has 17 characters, one more than the 16 the message allows.
        AppDriver.dialog()!!.findViewById<EditText>(com.example.xutils.R.id.input_dialog_tv_content).setText("一二三四五六七八九十一二三四五六七")
        AppDriver.dialog()!!.findViewById<View>(com.example.xutils.R.id.input_dialog_tv_ok).performClick()
        confirm("昵称不能超过16个字")
        // Because the server refused the name, the stored nickname stays as it was.
        assertEquals("周杰", user.userName)
        info.findViewById<View>(R.id.act_my_info_tv_nickname_title).performClick()
        AppDriver.dialog()!!.findViewById<EditText>(com.example.xutils.R.id.input_dialog_tv_content).setText("小周")
        AppDriver.dialog()!!.findViewById<View>(com.example.xutils.R.id.input_dialog_tv_ok).performClick()
        confirm("昵称修改成功")
        // The new nickname reaches both the server record and the mine tab.
        assertEquals("小周" to "小周", user.userName to AppDriver.text(main, R.id.fragMineTvUserName))

        // Sex and birth date: a warning, the choice, then no second change.
        info.findViewById<View>(R.id.act_my_info_tv_sex_title).performClick()
        confirm("性别一旦设置，就不能更改")
        AppDriver.dialog()!!.findViewById<View>(R.id.dialog_sex_tv_girl).performClick()
        confirm("性别设置成功")
        // Picking 女 stores sex as 2.
        assertEquals(2 to "女", user.sex to AppDriver.text(info, R.id.act_my_info_tv_sex))
        info.findViewById<View>(R.id.act_my_info_tv_sex_title).performClick()
        // Once sex is set, a second tap only brings up the refusal.
        confirm("设置过了，不能在修改了")
        info.findViewById<View>(R.id.act_my_info_tv_birth_title).performClick()
        confirm("出生日期一旦设置，就不能更改")
        // Pressing OK without touching the picker sets today's date.
        AppDriver.dialog()!!.findViewById<View>(com.example.xutils.R.id.dialog_choice_date_tv_ok).performClick()
        confirm("出生日期设置成功")
        val today = LocalDate.now().toString()
        // LocalDate.toString gives the ISO yyyy-MM-dd form, and both the screen and the server
        // hold the date in that form.
        assertEquals(today to today, AppDriver.text(info, R.id.act_my_info_tv_birth) to user.birth)
        info.findViewById<View>(R.id.act_my_info_tv_birth_title).performClick()
        confirm("设置过了，不能在修改了")
    }

    @Test
    fun realNameAuthenticationWithBothIdPictures() {
        val info = profile(Mine.tab("13800138007"))
        info.findViewById<View>(R.id.act_my_info_tv_real_name_title).performClick()
        val auth = AppDriver.nextOf(info, RealNameAuthenticationActivity::class.java)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // Each refused submit names the first missing piece, in the order front picture, back
        // picture, name, number, number format.
        fun submit(answer: String) = AppDriver.click(auth, R.id.act_real_name_authentication_tv_ok).also { confirm(answer) }
        fun photo(id: Int) {
            // The file count is taken before the tap; once it grows, the upload has reached the
            // server, and settled then waits for the app to handle the answer.
            val count = ShopServer.files.size
            AppDriver.click(auth, id)
            Mine.takePhoto(auth, crop = false)
            AppDriver.waitFor("the upload") { ShopServer.files.size > count }
            Mine.settled()
        }
        submit("请拍摄身份证正面")
        photo(R.id.act_real_name_authentication_img_id_1)
        submit("请拍摄身份证反面")
        photo(R.id.act_real_name_authentication_img_id_2)
        submit("请输入真实姓名")
        AppDriver.type(auth, R.id.act_real_name_authentication_edt_name, "周杰")
        submit("请输入身份证号码")
        // A 14-digit number passes the empty check but fails the format check.
        AppDriver.type(auth, R.id.act_real_name_authentication_edt_card_number, "44010619900101")
        submit("身份证号码格式不正确")
        // After the format is refused, the screen is still open.
        assertFalse(auth.isFinishing)
        // An 18-character number ending in a lower-case x is accepted; the server holds it with an
        // upper-case X.
        AppDriver.type(auth, R.id.act_real_name_authentication_edt_card_number, "44010619900101123x")
        submit("实名认证成功")
        LoginSteps.returnTo(info, auth)
        // The authentication screen finishes with RESULT_OK, and my profile then shows the real
        // name.
        assertEquals(Activity.RESULT_OK, shadowOf(auth).resultCode)
        assertEquals("周杰", AppDriver.text(info, R.id.act_my_info_tv_user_name))
        val user = Mine.user("13800138007")
        assertEquals("周杰" to "44010619900101123X", user.realName to user.idCard)
        // Each ID picture URL resolves to a stored upload, and the two URLs differ, so neither
        // slot overwrote the other.
        assertTrue(listOf(user.idcardFrontImg, user.idcardBackImg).all { it.removePrefix(ShopServer.FILES) in ShopServer.files })
        assertTrue(user.idcardFrontImg != user.idcardBackImg)
        info.findViewById<View>(R.id.act_my_info_tv_real_name_title).performClick()
        // Once the user has been authenticated, the row only refuses.
        confirm("已经认证过了，不需要重复认证")
    }

    @Test
    fun theBackIdPictureTakenOnceTheCameraIsAllowedFillsTheBackSlot() {
        val info = profile(Mine.tab("13800138007"))
        info.findViewById<View>(R.id.act_my_info_tv_real_name_title).performClick()
        val auth = AppDriver.nextOf(info, RealNameAuthenticationActivity::class.java)
        // The camera permission is not granted yet, so tapping the back slot asks for it with
        // request code 0.
        AppDriver.click(auth, R.id.act_real_name_authentication_img_id_2)
        assertEquals(0, shadowOf(auth).lastRequestedPermission.requestCode)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // The grant is fed back by hand; 0 is PackageManager.PERMISSION_GRANTED, and the screen
        // then goes on to the camera for the back slot.
        auth.onRequestPermissionsResult(0, arrayOf(Manifest.permission.CAMERA), intArrayOf(0))
        val count = ShopServer.files.size
        Mine.takePhoto(auth, crop = false)
        AppDriver.waitFor("the upload") { ShopServer.files.size > count }
        Mine.settled()
        // the back is taken: only the front is missing
        AppDriver.click(auth, R.id.act_real_name_authentication_tv_ok)
        // Only the front is asked for, which shows the photo landed in the back slot.
        confirm("请拍摄身份证正面")
    }

    @Test
    fun linkAndUnlinkWeChatAndAlipay() {
        // User 1 starts with an Alipay account, and user 13800138002 holds the WeChat open id
        // wx-open-2, so binding that identity must be refused.
        val info = profile(Mine.tab("13800138001") { it.zfb = "2088000000000101"; Mine.user("13800138002").openidApp = "wx-open-2" })
        info.findViewById<View>(R.id.actMyInfoTvGuanLianZhangHao).performClick()
        val binding = AppDriver.nextOf(info, BindingAccountActivity::class.java)
        val rows = binding.findViewById<LinearLayout>(R.id.ac_binding_account_linear_layout)
        fun label(row: Int) = rows.getChildAt(row).findViewById<TextView>(R.id.list_price_item_tv_info).text.toString()
        // Row 0 is WeChat, unbound; row 1 is Alipay, bound by the arrangement.
        assertEquals(listOf("关联账户", "解除授权"), listOf(label(0), label(1)))
        val user = Mine.user("13800138001")

        // WeChat: its user confirms; a WeChat account bound to another user is refused.
        rows.getChildAt(0).performClick()
        // The WeChat answer carries what SignInApi.authorize returns for open id wx-open-2, which
        // belongs to the other user.
        LoginSteps.weChatAnswers(BaseResp.ErrCode.ERR_OK, SignInApi.authorize("wx-open-2", "wx-union-2"))
        confirm("该微信已绑定其他账号")
        rows.getChildAt(0).performClick()
        LoginSteps.weChatAnswers(BaseResp.ErrCode.ERR_OK, SignInApi.authorize("wx-open-1", "wx-union-1"))
        confirm("微信绑定成功")
        // A successful bind stores both ids on user 1 and flips the row to its unbind label.
        assertEquals(listOf("wx-open-1", "wx-union-1", "解除授权"), listOf(user.openidApp, user.unionid, label(0)))
        rows.getChildAt(0).performClick()
        // Unbinding WeChat asks for confirmation first, then clears openidApp to an empty string.
        confirm("确定解除微信授权")
        confirm("已解除微信授权")
        assertEquals("" to "关联账号", user.openidApp to label(0))

        // Alipay: unbinding is at once; binding goes to the Alipay SDK, which refuses here.
        rows.getChildAt(1).performClick()
        // Unbinding Alipay happens without a confirmation step.
        confirm("已解除支付宝授权")
        assertEquals("" to "关联账号", user.zfb to label(1))
        rows.getChildAt(1).performClick()
        // Binding hands over to the Alipay SDK, which fails under the test; the failure message is
        // waited for and dismissed, and zfb stays empty.
        Buy.shown("授权失败", 60)
        Buy.ok()
        assertEquals("", user.zfb)
    }

    @Test
    fun myBankCardListedChangedAndItsFormChecked() {
        val info = profile(Mine.tab("13800138001"))
        info.findViewById<View>(R.id.actMyInfoTvWoDeYinHangKa).performClick()
        val cards = AppDriver.nextOf(info, BankCardListActivity::class.java)
        val list = cards.findViewById<BaseRefreshLayout>(R.id.act_bank_card_refresh_layout).listView
        fun shown() = AppDriver.texts(Buy.row(list, 0))
        // The card is there once the adapter holds more items than its header and footer views.
        AppDriver.waitFor("the card") { list.adapter.count > list.headerViewsCount + list.footerViewsCount }
        assertTrue(shown().containsAll(listOf("招商银行", "张明")))

        // Picking the seeded card opens the form filled with that card for editing.
        Buy.pick(list, 0)
        val form = AppDriver.nextOf(cards, BankCardAddOrUpdateActivity::class.java)
        // Each form row is an included layout that uses the same EditText id, so the field is
        // looked up inside its row.
        fun field(id: Int) = form.findViewById<View>(id).findViewById<EditText>(R.id.layout_edt_edt_content)
        assertEquals("6225880212345678", field(R.id.act_bank_cart_add_or_update_layout_cart_number).text.toString())
        field(R.id.act_bank_cart_add_or_update_layout_cart_number).setText("")
        AppDriver.click(form, R.id.act_bank_card_add_or_update_btn_save)
        confirm("请输入卡号")
        // An 8-digit number is refused for its format; the 19-digit number below is accepted.
        field(R.id.act_bank_cart_add_or_update_layout_cart_number).setText("62220202")
        AppDriver.click(form, R.id.act_bank_card_add_or_update_btn_save)
        confirm("银行卡号格式不正确")
        field(R.id.act_bank_cart_add_or_update_layout_cart_number).setText("6222020200112233445")
        field(R.id.act_bank_cart_add_or_update_layout_bank).setText("工商银行")
        AppDriver.click(form, R.id.act_bank_card_add_or_update_btn_save)
        confirm("银行卡修改成功")
        LoginSteps.returnTo(cards, form)
        // Back on the list, the row changes to the new bank once the list has refreshed.
        AppDriver.waitFor("the changed card") { shown().contains("工商银行") }
        val account = MineApi.accounts.single { it.userId == 1 }
        // The server keeps a single account for user 1 and updates it in place.
        assertEquals("6222020200112233445" to "工商银行", account.bankAccount to account.bankName)

        // "新增" opens an empty form that checks its fields.
        cards.findViewById<View>(R.id.navigation_btn_menu).performClick()
        val add = AppDriver.nextOf(cards, BankCardAddOrUpdateActivity::class.java)
        AppDriver.click(add, R.id.act_bank_card_add_or_update_btn_save)
        // An empty add form is refused at the name field first.
        confirm("请输入姓名")
    }
}
