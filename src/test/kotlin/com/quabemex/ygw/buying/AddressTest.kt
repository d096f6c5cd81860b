/*
 * Walks the receiving-address screens as a logged-in user. open logs in and goes through
 * MyInfoActivity to the address list. Each step then checks the screen, the server replacement's
 * OrderApi.addresses and the cached default address. Form fields are filled through the EditText
 * inside each included field layout. save clicks the save button and hands the expected message to
 * Buy.shown, and Buy.ok confirms it. The second test goes through the form's checks in order, then
 * clears the server's tokens to see a stale login lead to LoginActivity.
 */
package com.quabemex.ygw.buying

import android.app.Activity
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.example.xutils.view.refresh.listview.BaseRefreshLayout
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.AppDriver
import com.quabemex.ygw.data.CacheShared
import com.quabemex.ygw.view.activity.mine.MyInfoActivity
import com.quabemex.ygw.view.activity.mine.set.ReceivingGoodsAddressAddOrUpdateActivity
import com.quabemex.ygw.view.activity.mine.set.ReceivingGoodsAddressListActivity
import com.quabemex.ygw.view.activity.welcome.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.OrderApi
import stubs.server.ShopServer

/** Job 32: receiving addresses: list, default, delete, add and edit with the region picked level by level. */
@RunWith(RobolectricTestRunner::class)
class AddressTest {

    /**
     * Starts each time from an empty store and the seed data, then logs in the default seeded
     * user.
     */
    private fun open(): ReceivingGoodsAddressListActivity {
        AppDriver.fresh()
        AppDriver.login()
        val info = AppDriver.launch(MyInfoActivity::class.java)
        AppDriver.click(info, R.id.actMyInfoTvShouHuoDiZhi)
        return AppDriver.nextOf(info, ReceivingGoodsAddressListActivity::class.java)
    }

    /**
     * The ListView inside the list's refresh layout.
     */
    private fun rows(list: ReceivingGoodsAddressListActivity) =
        list.findViewById<BaseRefreshLayout>(R.id.act_receiving_goods_list_refresh_layout).listView

    /**
     * Names of the rows whose items are ReceivingGoodsAddressData. Any other item becomes null
     * through as? and is dropped by mapNotNull.
     */
    private fun names(list: ReceivingGoodsAddressListActivity) = rows(list).let { view ->
        (0 until view.adapter.count).mapNotNull { view.adapter.getItem(it) as? com.quabemex.ygw.dataclass.ReceivingGoodsAddressData }.map { it.name }
    }

    /**
     * Each form field is an included layout with its own EditText, so the lookup goes through the
     * outer id first.
     */
    private fun field(form: Activity, id: Int) = form.findViewById<android.view.View>(id).findViewById<EditText>(R.id.layout_edt_edt_content)

    private fun save(form: Activity, message: String) {
        AppDriver.click(form, R.id.act_receiving_goods_address_dd_or_update_btn_save)
        Buy.shown(message)
    }

    /**
     * The logged-in user's addresses on the server side, read again on every access.
     */
    private val mine get() = OrderApi.addresses.filter { it.userId == Buy.user.userId }

    @Test
    fun addressesAreListedMadeDefaultEditedAddedAndDeleted() {
        val list = open()
        // Seed order, with the default address first.
        AppDriver.waitFor("the addresses") { names(list) == listOf("张明", "张小红") }
        assertEquals("默认地址", Buy.row(rows(list), 0).findViewById<TextView>(R.id.list_receiving_goods_address_list_item_tv_default).text)

        Buy.row(rows(list), 1).findViewById<TextView>(R.id.list_receiving_goods_address_list_item_tv_default).performClick()
        // Exactly one default after the click, and it is now the second address.
        AppDriver.waitFor("the new default") { mine.single { it.isDefault == 1 }.personName == "张小红" }
        // The cached default is waited for separately from the server's.
        AppDriver.waitFor("the cached default") { CacheShared.getDefaultReceivingGoodsAddressDataFromSharedCache()?.name == "张小红" }

        // Edit the first address: the form holds it, the change reaches the server and the row.
        Buy.row(rows(list), 0).findViewById<TextView>(R.id.list_receiving_goods_address_list_item_tv_edit).performClick()
        val edit = AppDriver.nextOf(list, ReceivingGoodsAddressAddOrUpdateActivity::class.java)
        assertEquals("修改地址", edit.findViewById<TextView>(R.id.navigation_tv_title).text)
        // Province, city, district and town are joined with no separator in one field.
        assertEquals("广东省广州市天河区石牌街道", field(edit, R.id.act_receiving_goods_address_dd_or_update_layout_province).text.toString())
        field(edit, R.id.act_receiving_goods_address_dd_or_update_layout_address).setText("天河路208号天河城西塔12楼")
        save(edit, "地址修改成功")
        Buy.ok()
        // The form is finishing after the confirmed success message.
        assertTrue(edit.isFinishing)
        // Address id 1 is the first row, the one edited.
        assertEquals("天河路208号天河城西塔12楼", mine.first { it.id == 1 }.detailedAddress)
        AppDriver.waitFor("the edited row") {
            Buy.row(rows(list), 0).findViewById<TextView>(R.id.list_receiving_goods_address_list_item_tv_address).text.endsWith("天河城西塔12楼")
        }

        // Add one: region picked province, city, district, town; a tag; made the default.
        AppDriver.click(list, R.id.navigation_btn_menu)
        val add = AppDriver.nextOf(list, ReceivingGoodsAddressAddOrUpdateActivity::class.java)
        assertEquals("新增地址", add.findViewById<TextView>(R.id.navigation_tv_title).text)
        field(add, R.id.act_receiving_goods_address_dd_or_update_layout_name).setText("李雷")
        field(add, R.id.act_receiving_goods_address_dd_or_update_layout_phone).setText("13700137001")
        field(add, R.id.act_receiving_goods_address_dd_or_update_layout_province).performClick()
        // Waits for each level's name to be shown before tapping it.
        listOf("广东省", "广州市", "天河区", "五山街道").forEach { Buy.shown(it); Buy.tap(it) }
        assertEquals("广东省广州市天河区五山街道", field(add, R.id.act_receiving_goods_address_dd_or_update_layout_province).text.toString())
        field(add, R.id.act_receiving_goods_address_dd_or_update_layout_address).setText("华南理工大学北区12栋")
        field(add, R.id.act_receiving_goods_address_dd_or_update_layout_post_code).setText("510641")
        // The tag is picked by its text inside the form.
        Buy.tap("学校", add.window.decorView)
        add.findViewById<Switch>(R.id.activity_receiving_goods_address_add_or_update_switch_is_default).performClick()
        save(add, "地址添加成功")
        Buy.ok()
        val added = mine.single { it.personName == "李雷" }
        assertEquals(listOf("广东省", "广州市", "天河区", "五山街道", "学校", "510641"),
            listOf(added.province, added.city, added.area, added.town, added.tag, added.postcode))
        // Only the new address is the default, so the old default was cleared.
        assertEquals(listOf(added.id), mine.filter { it.isDefault == 1 }.map { it.id })
        AppDriver.waitFor("the reloaded list") { names(list) == listOf("张明", "张小红", "李雷") }

        // Delete it after the confirmation.
        Buy.row(rows(list), 2).findViewById<TextView>(R.id.list_receiving_goods_address_list_item_tv_delete).performClick()
        // Delete asks first, and the row goes only after OK.
        Buy.shown("确认删除地址")
        Buy.ok()
        AppDriver.waitFor("the deletion") { names(list) == listOf("张明", "张小红") }
        // Only ids 1 and 2 remain.
        assertEquals(listOf(1, 2), mine.map { it.id })
        // The deleted address was the default, so no default is left in the cache.
        assertEquals(null, CacheShared.getDefaultReceivingGoodsAddressDataFromSharedCache())
    }

    @Test
    fun theFormChecksEachFieldTheServerChecksThePhoneAndAStaleLoginOpensTheLogin() {
        val list = open()
        AppDriver.click(list, R.id.navigation_btn_menu)
        val add = AppDriver.nextOf(list, ReceivingGoodsAddressAddOrUpdateActivity::class.java)
        // Each pair names the field to fill after the message that complains about it. null marks
        // the region picker.
        val steps = listOf(
            R.id.act_receiving_goods_address_dd_or_update_layout_name to "王五",
            R.id.act_receiving_goods_address_dd_or_update_layout_phone to "23800138000",
            R.id.act_receiving_goods_address_dd_or_update_layout_province to null,
            R.id.act_receiving_goods_address_dd_or_update_layout_address to "人民路1号",
            R.id.act_receiving_goods_address_dd_or_update_layout_post_code to "100000"
        )
        // The expected messages in order: each save reports the first field still missing or
        // wrong.
        val messages = listOf("请输入姓名", "请输入正确手机号码", "请选择省市区县", "请输入详细地址", "请输入邮政编码")
        // Each round saves and confirms the message, then fills that field so the next save fails
        // on the following one.
        steps.zip(messages).forEach { (step, message) ->
            save(add, message)
            Buy.ok()
            val (id, value) = step
            if (value != null) field(add, id).setText(value) else {
                field(add, id).performClick()
                // Beijing is picked as both province and city.
                listOf("北京市", "北京市", "海淀区", "中关村街道").forEach { Buy.shown(it); Buy.tap(it) }
            }
        }
        // The app checks only the length; the server refuses a number that is no mobile number.
        save(add, "请输入正确的手机号码")
        Buy.ok()
        // The refused save added nothing: the user still has the two seeded addresses.
        assertEquals(2, OrderApi.addresses.count { it.userId == Buy.user.userId })
        // The form stays open after the refusal.
        assertTrue(!add.isFinishing)

        // Clearing the server's tokens leaves the app's token unknown to the server.
        ShopServer.tokens.clear()
        field(add, R.id.act_receiving_goods_address_dd_or_update_layout_phone).setText("13800000000")
        AppDriver.click(add, R.id.act_receiving_goods_address_dd_or_update_btn_save)
        // The number is now a valid mobile number, so the save reaches the server, which refuses
        // the token. The app is expected to open LoginActivity.
        AppDriver.nextOf(add, LoginActivity::class.java)
        // Still two addresses.
        assertEquals(2, OrderApi.addresses.count { it.userId == Buy.user.userId })
    }
}
