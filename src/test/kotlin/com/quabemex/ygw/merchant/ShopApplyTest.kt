/*
 * Exercises AddShopActivity and the screens it opens: MapChoiceAddressActivity for the address and
 * ShopTypeChoiceActivity for the type. Graphics run in native mode. Merchant.mine logs a user in
 * and waits for the mine tab's shop button to show the shop's state. The Buy helpers read, tap and
 * confirm the app's dialogs, and Merchant.back hands a finished child's result to the form.
 * Private state (mModel, mList) is read by reflection, so tests can wait for uploads and loaded
 * data. Saved shops are checked in CatalogueApi.shops.
 */
package com.quabemex.ygw.merchant

import android.Manifest
import android.content.pm.PackageManager
import android.view.MotionEvent
import android.widget.EditText
import android.widget.ListView
import com.amap.api.maps.MapView
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.AppDriver
import com.quabemex.ygw.AppDriver.text
import com.quabemex.ygw.buying.Buy
import com.quabemex.ygw.dataclass.MapAddressData
import com.quabemex.ygw.dataclass.ShopTypeData
import com.quabemex.ygw.model.AddShopModel
import com.quabemex.ygw.view.activity.mine.shop.AddShopActivity
import com.quabemex.ygw.view.activity.mine.shop.MapChoiceAddressActivity
import com.quabemex.ygw.view.activity.mine.shop.ShopTypeChoiceActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.server.CatalogueApi
import stubs.server.MerchantApi

/** Job 48: apply for a shop and edit it after a refusal; 49: its place on the map; 50: its type in three levels. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShopApplyTest {
    /**
     * Runs after every test, failed ones included, so the next test starts with no dialog showing.
     */
    @After
    fun closeDialogs() = Merchant.closeDialogs()


    /** The list's entries once it holds [count] or more. */
    private fun rows(list: ListView, count: Int = 1): List<Any> {
        // The adapter can be null until the screen sets it. With the default count of 1, this
        // waits until the list is simply not empty.
        AppDriver.waitFor("$count rows") { list.adapter != null && list.adapter.count >= count }
        // Returns the adapter's data items, not row views, so callers can cast them (for example
        // to MapAddressData).
        return (0 until list.adapter.count).map { list.adapter.getItem(it) }
    }

    /**
     * A null search leaves the keyword field untouched.
     */
    private fun map(add: AddShopActivity, search: String?): MapChoiceAddressActivity {
        AppDriver.click(add, R.id.act_add_shop_img_local)
        val map = AppDriver.nextOf(add, MapChoiceAddressActivity::class.java)
        if (search != null) AppDriver.type(map, R.id.act_map_choice_address_edt_search, search)
        return map
    }

    private fun pickType(add: AddShopActivity, channel: Int, category: Int, type: Int) {
        AppDriver.click(add, R.id.act_add_shop_tv_shop_type)
        val types = AppDriver.nextOf(add, ShopTypeChoiceActivity::class.java)
        val lists = listOf(R.id.act_shop_type_choice_list_view_1, R.id.act_shop_type_choice_list_view_2, R.id.act_shop_type_choice_list_view_3)
            .map { types.findViewById<ListView>(it) }
        // Waits for the third list, which fills once the first channel's types have loaded, so the
        // screen is ready for picks.
        rows(lists[2])
        Buy.pick(lists[0], channel)
        // mList is read once. The wait below relies on the activity filling this same list when a
        // later channel is picked.
        val loaded = Merchant.field<List<ShopTypeData>>(types, "mList")
        AppDriver.waitFor("the channel's categories") { loaded[channel].list.isNotEmpty() }
        Buy.pick(lists[1], category)
        Buy.pick(lists[2], type)
        // back asserts that the type screen is finishing before it passes its result to the form.
        Merchant.back(add, types)
    }

    @Test
    fun applyForAShop() {
        val main = Merchant.mine("13800138007", "商家入驻")
        // The camera permission is granted before the form opens, so each picture slot goes
        // straight to the photo dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val add = Merchant.open(main, R.id.fragMineBtnShopChange, AddShopActivity::class.java)
        val shop = Merchant.field<AddShopModel>(add, "mModel").mShopData
        // Pairs each picture slot with a lambda that rereads the model's matching url. The url
        // changes only after the upload is answered, so it must be read again on every check.
        listOf<Pair<Int, () -> String>>(R.id.act_add_shop_img_logo to { shop.log }, R.id.act_add_shop_img_1 to { shop.idCardImg },
            R.id.act_add_shop_img_2 to { shop.idCardImg2 }, R.id.act_add_shop_img_3 to { shop.licenseImg }).forEach { (image, url) ->
            AppDriver.click(add, image)
            Merchant.photo(add)
            // Merchant.photo returns once the server holds the file. The model's url is set later,
            // so the test waits for it separately.
            AppDriver.waitFor("the picture's url") { url().isNotEmpty() }
        }
        AppDriver.type(add, R.id.act_add_shop_edt_name, "周杰")
        AppDriver.type(add, R.id.act_add_shop_edt_phone, "13800138007")
        AppDriver.click(add, R.id.act_add_shop_tv_province)
        // The region picker goes one level per dialog: province, city, district, street. 北京市 is
        // tapped twice, once as the province and once as the city.
        for (place in listOf("北京市", "北京市", "朝阳区", "三里屯街道")) {
            Buy.shown(place)
            Buy.tap(place)
        }
        AppDriver.waitFor("the region") { text(add, R.id.act_add_shop_tv_province) == "北京市北京市朝阳区三里屯街道" }
        val map = map(add, "天安门")
        // Waits for at least two search results before confirming the map, which fills the form's
        // address.
        rows(map.findViewById(R.id.act_map_choice_address_refresh_listview), 2)
        AppDriver.click(map, R.id.navigation_btn_menu)
        Merchant.back(add, map)
        assertEquals("东长安街", text(add, R.id.act_add_shop_edt_address))
        // Channel 0, category 0, type 1 produce the joined text below.
        pickType(add, 0, 0, 1)
        assertEquals("美食餐饮--茶餐厅--粤式早茶", text(add, R.id.act_add_shop_tv_shop_type))
        AppDriver.type(add, R.id.act_add_shop_edt_shop_title, "杰哥小馆")
        AppDriver.click(add, R.id.act_add_shop_img_btn_protocol)
        AppDriver.click(add, R.id.act_add_shop_btn_commit)
        Buy.shown("提交成功，请等待平台审核")
        val saved = CatalogueApi.shops.single { it.userId == 7 }
        // Shop type is stored with a slash and industry as the type id "112". The status of 0 is
        // the pending state the button reports afterwards. Latitude comes from the map stub's
        // place.
        assertEquals(listOf("杰哥小馆", "周杰", "北京市", "三里屯街道", "39.908823", "东长安街", "美食餐饮/茶餐厅", "112", "0"),
            listOf(saved.martName, saved.realName, saved.city, saved.town, saved.lat, saved.address, saved.martType, saved.industry, "${saved.status}"))
        // Every picture field holds the server's http url, not a local path.
        assertTrue(listOf(saved.log, saved.idCardImg, saved.idCardImg2, saved.licenseImg).all { it.startsWith("http") })
        Buy.ok()
        assertTrue(add.isFinishing)
        // After submission the shop button reads 审核中, and tapping it shows the waiting message
        // instead of opening the form.
        Merchant.shopButton(main, "审核中")
        AppDriver.click(main, R.id.fragMineBtnShopChange)
        Buy.shown("正在审核中，请耐心等待")
    }

    @Test
    fun refusedShopIsEditedAgainAndTheFormIsChecked() {
        // Runs on the fresh server before the login. It marks shop 6 refused with an audit note
        // and gives every picture field the logo's url, so the edit form has all its pictures.
        val main = Merchant.mine("13800138003", "审核拒绝") {
            CatalogueApi.shops.single { it.martId == 6 }.apply { status = 2; auditNote = "营业执照不清晰"; idCardImg = log; idCardImg2 = log; licenseImg = log }
        }
        AppDriver.click(main, R.id.fragMineBtnShopChange)
        Buy.shown("拒绝理由：营业执照不清晰, 是否重新编辑")
        Buy.ok()
        val add = AppDriver.nextOf(main, AddShopActivity::class.java)
        // The form is prefilled from shop 6.
        assertEquals(listOf("王芳", "星光KTV", "休闲娱乐/KTV"),
            listOf(R.id.act_add_shop_edt_name, R.id.act_add_shop_edt_shop_title, R.id.act_add_shop_tv_shop_type).map { text(add, it) })
        // Without the protocol ticked, the commit stops at the agreement prompt.
        AppDriver.click(add, R.id.act_add_shop_btn_commit)
        Buy.shown("请阅读并且同意《示例商城服务平台商家入驻协议》")
        Buy.ok()
        AppDriver.click(add, R.id.act_add_shop_img_btn_protocol)
        // A name already used by another shop is refused by the server.
        AppDriver.type(add, R.id.act_add_shop_edt_shop_title, "粤香茶餐厅")
        AppDriver.click(add, R.id.act_add_shop_btn_commit)
        Buy.shown("店铺名称已存在")
        Buy.ok()
        // The refused submissions leave the shop in status 2.
        assertEquals(2, CatalogueApi.shops.single { it.martId == 6 }.status)
        AppDriver.type(add, R.id.act_add_shop_edt_shop_title, "星光KTV天河店")
        AppDriver.click(add, R.id.act_add_shop_btn_commit)
        Buy.shown("提交成功，请等待平台审核")
        // A successful resubmission resets the status to 0 and clears the audit note.
        assertEquals(listOf("星光KTV天河店", "0", ""), CatalogueApi.shops.single { it.martId == 6 }.let { listOf(it.martName, "${it.status}", it.auditNote) })
        Merchant.shopButton(main, "审核中")

        // a picture slot tapped before the camera is allowed gets its picture once it is allowed
        val form = AppDriver.launch(AddShopActivity::class.java)
        // The ID card back slot is tapped while the camera is still denied. The test then grants
        // the permission and delivers the grant itself, and the form opens the photo dialog for
        // the remembered slot.
        AppDriver.click(form, R.id.act_add_shop_img_2)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        form.onRequestPermissionsResult(0, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        Merchant.photo(form)
        val picked = Merchant.field<AddShopModel>(form, "mModel").mShopData
        AppDriver.waitFor("the ID card's back") { picked.idCardImg2.isNotEmpty() }
        // Only the tapped slot received a picture, and the logo is still empty.
        assertEquals("", picked.log)
        // a new form stops at the first missing field; confirming the logo prompt opens the picture choice
        AppDriver.click(form, R.id.act_add_shop_btn_commit)
        Buy.shown("请上传店铺logo")
        Buy.ok()
        // The missing-logo prompt is checked first. Confirming it opens the picture dialog, shown
        // by its 拍照 option.
        assertTrue(Buy.texts().contains("拍照"))
    }

    @Test
    fun pickTheLocationByKeywordAsTypedAndNearbyWhenTheMapMoves() {
        AppDriver.fresh()
        AppDriver.login("13800138007")
        val add = AppDriver.launch(AddShopActivity::class.java)
        // The keyword 王府井 alone yields a single place.
        val map = map(add, "王府井")
        val list = map.findViewById<ListView>(R.id.act_map_choice_address_refresh_listview)
        assertEquals(listOf("王府井大街"), rows(list).map { (it as MapAddressData).title })
        val view = map.findViewById<MapView>(R.id.act_map_choice_address_map_view)
        // Drags 60 px diagonally and releases at +120 px: down at (200, 300), move to (260, 360),
        // up at (320, 420). Moving the map's centre starts a nearby search, which replaces the
        // keyword result.
        for ((action, step) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_UP to 120f)) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 200f + step, 300f + step, 0))
        }
        AppDriver.waitFor("places near the new centre") { list.adapter.count > 1 }
        val near = rows(list).map { it as MapAddressData }
        assertTrue(near.all { it.city == "北京市" })
        // Row 1 of the nearby places, whose address must reach the form once the map is confirmed.
        Buy.pick(list, 1)
        AppDriver.click(map, R.id.navigation_btn_menu)
        Merchant.back(add, map)
        assertEquals(near[1].address, text(add, R.id.act_add_shop_edt_address))
    }

    @Test
    fun pickTheShopTypeInThreeLevels() {
        AppDriver.fresh()
        AppDriver.login("13800138007")
        val add = AppDriver.launch(AddShopActivity::class.java)
        // Removed before the type screen loads, so the channel at position 1 shows empty category
        // and type lists.
        MerchantApi.shopCategories.removeIf { it.channelId == 2 }
        val types = Merchant.open(add, R.id.act_add_shop_tv_shop_type, ShopTypeChoiceActivity::class.java)
        val lists = listOf(R.id.act_shop_type_choice_list_view_1, R.id.act_shop_type_choice_list_view_2, R.id.act_shop_type_choice_list_view_3)
            .map { types.findViewById<ListView>(it) }
        rows(lists[2])
        Buy.pick(lists[0], 1)
        AppDriver.waitFor("a channel with no types") { lists[1].adapter.count + lists[2].adapter.count == 0 }
        // Closed without a result. pickType then opens a new type screen.
        types.finish()
        pickType(add, 2, 1, 0)
        assertEquals("酒水饮料--茶饮--奶茶果饮", text(add, R.id.act_add_shop_tv_shop_type))
        val shop = Merchant.field<AddShopModel>(add, "mModel").mShopData
        // The ids nest: channel 3, category 32 and type 321, each extending its parent's id by one
        // digit.
        assertEquals(listOf(3, 32, "321"), listOf(shop.channelId, shop.categoryId, shop.industry))
    }
}
