/*
 * Drives the merchant's goods screens end to end under Robolectric against in-process stubs, and
 * checks both what the screens show and what CatalogueApi and MerchantApi end up storing. Every
 * test enters through goods(), which opens the goods list from one account's dashboard. edit()
 * continues from there to the add-or-update form of a single item by sending it to the warehouse
 * tab first. Rows are read as GoodsData from the list's adapter, and their buttons are tapped
 * through Buy.row. dialogOk asserts a message and then confirms it, so each expected message must
 * come up in the order the steps trigger it.
 */
package com.quabemex.ygw.merchant

import android.Manifest
import android.view.View
import android.widget.AbsListView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.example.xutils.R as X
import com.example.xutils.view.refresh.listview.BaseRefreshLayout
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.AppDriver
import com.quabemex.ygw.AppDriver.text
import com.quabemex.ygw.buying.Buy
import com.quabemex.ygw.dataclass.GoodsData
import com.quabemex.ygw.view.activity.mine.shop.GoodsTypeChoiceActivity
import com.quabemex.ygw.view.activity.mine.shop.ShopGoodsAddContentActivity
import com.quabemex.ygw.view.activity.mine.shop.ShopGoodsAddOrUpdateActivity
import com.quabemex.ygw.view.activity.mine.shop.ShopGoodsAddParamsActivity
import com.quabemex.ygw.view.activity.mine.shop.ShopGoodsAddPicActivity
import com.quabemex.ygw.view.activity.mine.shop.ShopGoodsListActivity
import com.quabemex.ygw.view.activity.mine.shop.ShopGoodsSpecAddOrUpdateActivity
import com.quabemex.ygw.view.activity.mine.shop.ShopGoodsSpecAddOrUpdateInfoActivity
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
import stubs.server.ShopServer

/** Jobs 54-59: the shop's goods on and off the shelf, added and edited with category, description, parameters, pictures and specs. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShopGoodsTest {
    /**
     * Runs after every test, so a dialog left open by one test is closed before the next starts.
     */
    @After
    fun closeDialogs() = Merchant.closeDialogs()

    /**
     * single throws unless exactly one catalogue record has this id. Tests both read and write the
     * returned record; edit() and the first test change showInShelve on it directly.
     */
    private fun good(id: Int) = CatalogueApi.goods.single { it.goodId == id }


    /**
     * The on-sale and warehouse tabs share this one ListView, so a reference taken once still
     * points at the visible list after a tab switch, as the first test does.
     */
    private fun list(goods: ShopGoodsListActivity) = goods.findViewById<BaseRefreshLayout>(R.id.act_shop_goods_list_refresh_layout).listView

    /**
     * Ids come back in adapter order, and the tests assert that order exactly, for example 6 down
     * to 1 on sale.
     */
    private fun ids(list: ListView) = (0 until list.adapter.count).map { (list.adapter.getItem(it) as GoodsData).goodsId }

    /** Taps the button [id] of row [index]. */
    private fun tap(list: ListView, index: Int, id: Int) = assertTrue(Buy.row(list, index).findViewById<View>(id).performClick())

    /** Shop 3's goods screen once its goods on sale show. */
    private fun goods(): ShopGoodsListActivity {
        // Opens goods management from the dashboard; the activity is returned before its list has
        // loaded.
        val goods = Merchant.open(Merchant.dashboard("13800138001"), R.id.actShopMainTvShangPingGuanLi, ShopGoodsListActivity::class.java)
        // The list fills asynchronously, so callers wait here rather than reading an empty
        // adapter.
        AppDriver.waitFor("goods on sale") { ids(list(goods)).isNotEmpty() }
        return goods
    }

    /** The form of goods [id], reached as its owner does: taken off the shelf, then 更新 in the warehouse. */
    private fun edit(id: Int): ShopGoodsAddOrUpdateActivity {
        val goods = goods()
        // Changing the stub directly moves the item off the shelf without going through the UI.
        good(id).showInShelve = 0
        AppDriver.click(goods, R.id.act_shop_goods_list_tv_cangkuzhong)
        // The wait requires the item to be the only warehouse row, so row 0 at the next step is
        // this item.
        AppDriver.waitFor("the warehouse") { ids(list(goods)) == listOf(id) }
        tap(list(goods), 0, R.id.list_shop_goods_item_tv_update)
        val form = AppDriver.nextOf(goods, ShopGoodsAddOrUpdateActivity::class.java)
        // The title matching the stub's name shows the form has fetched this item, not just
        // opened.
        AppDriver.waitFor("the goods") { text(form, R.id.at_shop_goods_add_or_update_edt_goods_title) == good(id).goodName }
        return form
    }

    /**
     * Fails if the dialog text differs, then presses OK so the next step starts with no dialog
     * open.
     */
    private fun dialogOk(text: String) {
        Buy.shown(text)
        Buy.ok()
    }

    @Test
    fun goodsGoOffAndOnTheShelfAndAreDeleted() {
        val goods = goods()
        val list = list(goods)
        assertEquals(listOf(6, 5, 4, 3, 2, 1), ids(list))
        // The same button takes on-sale goods off the shelf. The list drops the row, so the second
        // tap on row 0 reaches the next item, taking 6 and then 5 off.
        tap(list, 0, R.id.list_shop_goods_item_tv_up)
        dialogOk("下架成功")
        tap(list, 0, R.id.list_shop_goods_item_tv_up)
        dialogOk("下架成功")
        // Left on sale are 4, 3, 2, 1.
        assertEquals(listOf(4, 3, 2, 1), ids(list))
        AppDriver.click(goods, R.id.act_shop_goods_list_tv_cangkuzhong)
        AppDriver.waitFor("the warehouse") { ids(list) == listOf(6, 5) }
        // In the warehouse the row's shelf button reads 上架 instead, and row 1 is goods 5.
        assertEquals("上架", (Buy.row(list, 1).findViewById<TextView>(R.id.list_shop_goods_item_tv_up)).text.toString())
        tap(list, 1, R.id.list_shop_goods_item_tv_up)
        dialogOk("上架成功")
        // Row 0 is goods 6; deletion asks for confirmation first.
        tap(list, 0, R.id.list_shop_goods_item_tv_delete)
        dialogOk("确定删除该商品")
        // With 5 back on sale and 6 deleted, the warehouse list empties.
        AppDriver.waitFor("the row to go") { list.adapter.count == 0 }
        // Goods 6 is still a single stub record: deletion sets delFlag to 1 and leaves it off the
        // shelf, while 5 is on the shelf again.
        assertEquals(listOf(1, 0, 1), listOf(good(5).showInShelve, good(6).showInShelve, good(6).delFlag))
    }

    @Test
    fun addGoodsWithCategoryCoverAndDescription() {
        val goods = goods()
        // The navigation menu button opens an empty form for new goods.
        AppDriver.click(goods, R.id.navigation_btn_menu)
        val form = AppDriver.nextOf(goods, ShopGoodsAddOrUpdateActivity::class.java)
        // Parameters cannot be edited before the goods exist, and an empty name blocks the submit.
        AppDriver.click(form, R.id.act_shop_goods_add_or_update_tv_goods_params)
        dialogOk("请先提交商品信息")
        AppDriver.click(form, R.id.act_shop_goods_add_or_update_tv_set_ok)
        dialogOk("请输入商品名称")
        AppDriver.type(form, R.id.at_shop_goods_add_or_update_edt_goods_title, "绍兴花雕酒 十年陈")
        AppDriver.type(form, R.id.at_shop_goods_add_or_update_edt_goods_price, "88")

        // job 56: channel, category, sub-category
        AppDriver.click(form, R.id.at_shop_goods_add_or_update_tv_goods_type)
        // The chooser has three lists: channel, category and sub-category.
        val types = AppDriver.nextOf(form, GoodsTypeChoiceActivity::class.java)
        val lists = listOf(R.id.act_goods_type_choice_list_view_1, R.id.act_goods_type_choice_list_view_2, R.id.act_goods_type_choice_list_view_3)
            .map { types.findViewById<ListView>(it) }
        // Waiting for the third list ensures the default chain of selections has loaded before the
        // stub is changed.
        AppDriver.waitFor("the sub-categories") { lists[2].adapter.count > 0 }
        // Removing one channel's categories from the stub means picking that channel must leave
        // both lower lists empty, which the next wait checks.
        CatalogueApi.categories.removeIf { it.channelId == 2 }
        Buy.pick(lists[0], 1)
        AppDriver.waitFor("a channel with no categories") { lists[1].adapter.count + lists[2].adapter.count == 0 }
        // Going back to the first channel reloads its categories and sub-categories.
        Buy.pick(lists[0], 0)
        AppDriver.waitFor("the sub-categories") { lists[2].adapter.count > 0 }
        Buy.pick(lists[1], 1)
        Buy.pick(lists[2], 0)
        Merchant.back(form, types)
        // The form shows the three picked names joined with hyphens once the chooser is closed.
        assertEquals("生活服务-洗衣护理-衣物干洗", text(form, R.id.at_shop_goods_add_or_update_tv_goods_type))
        AppDriver.screenshot(types, "m-types")

        // A fractional stock is refused on submit.
        AppDriver.type(form, R.id.at_shop_goods_add_or_update_edt_sock, "1.5")
        AppDriver.click(form, R.id.act_shop_goods_add_or_update_tv_set_ok)
        dialogOk("输入商品库存不正确")
        AppDriver.type(form, R.id.at_shop_goods_add_or_update_edt_sock, "12")
        // CAMERA is granted before the cover tap so the picture comes through the camera path that
        // Merchant.photo feeds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        AppDriver.click(form, R.id.act_shop_goods_add_or_update_img_fengmian_pic)
        Merchant.photo(form)
        // The cover's delete badge shows only once a picture is set.
        AppDriver.waitFor("the cover") { form.findViewById<View>(R.id.act_shop_goods_add_or_update_img_fengmian_pic_delete).isShown }
        // A commission of 0.5 is under the minimum of 1%; 5 then passes.
        AppDriver.type(form, R.id.at_shop_goods_add_or_update_edt_yongjin, "0.5")
        AppDriver.click(form, R.id.act_shop_goods_add_or_update_tv_set_ok)
        dialogOk("佣金最低为1%")
        AppDriver.type(form, R.id.at_shop_goods_add_or_update_edt_yongjin, "5")
        AppDriver.click(form, R.id.act_shop_goods_add_or_update_tv_set_ok)
        dialogOk("商品提交成功")
        // The submitted goods become stub record 13.
        val added = good(13)
        // Expected values are the price as a Double (88.0), the category id of the picked
        // sub-category, stock 12, the commission as a string, shop 3, and off the shelf (0).
        assertEquals(listOf("绍兴花雕酒 十年陈", "88.0", "1021", "12", "5", "3", "0"), listOf(added.goodName, "${added.maxPrice}",
            "${added.categoryId}", "${added.stock}", added.sharePercent, "${added.martId}", "${added.showInShelve}"))
        // The cover is stored as a link to a file uploaded to the stub server.
        assertTrue(added.picImg.startsWith("http://app.recruit-portal.example/files/"))

        // the description screen saves it, and the form sends it with the next update
        AppDriver.click(form, R.id.act_shop_goods_add_or_update_tv_goods_content)
        val content = AppDriver.nextOf(form, ShopGoodsAddContentActivity::class.java)
        // Saving an empty description is refused.
        AppDriver.click(content, R.id.act_shop_goods_add_content_btn_save)
        dialogOk("请输入商品描述")
        AppDriver.type(content, R.id.act_shop_goods_add_content_edt_content, "十年陈酿，醇香回甘")
        AppDriver.click(content, R.id.act_shop_goods_add_content_btn_save)
        dialogOk("商品描述保存成功")
        // The description screen writes straight to goodDetails, but the goods record's introduce
        // only changes with the form's next submit, checked at the end of this block.
        assertEquals("十年陈酿，醇香回甘", CatalogueApi.goodDetails.single { it.goodId == 13 }.description)
        // The test finishes the description screen itself before returning to the form.
        content.finish()
        Merchant.back(form, content)
        AppDriver.click(form, R.id.act_shop_goods_add_or_update_tv_set_ok)
        // The goods now exist, so the same submit button sends an update.
        dialogOk("商品更新成功")
        assertEquals("十年陈酿，醇香回甘", added.introduce)

        // new goods wait in the warehouse and go on sale only with a spec on sale
        AppDriver.click(goods, R.id.act_shop_goods_list_tv_cangkuzhong)
        // The new goods start in the warehouse and are its only row.
        AppDriver.waitFor("the warehouse") { ids(list(goods)) == listOf(13) }
        tap(list(goods), 0, R.id.list_shop_goods_item_tv_up)
        // Putting goods on sale is refused while none of their specs is on sale, and showInShelve
        // stays 0.
        dialogOk("请先设置上架的商品规格")
        assertEquals(0, added.showInShelve)
    }

    @Test
    fun editTheGoodsParameters() {
        // Opens the parameter editor from the form of goods 1.
        val params = Merchant.open(edit(1), R.id.act_shop_goods_add_or_update_tv_goods_params, ShopGoodsAddParamsActivity::class.java)
        val rows = params.findViewById<LinearLayout>(R.id.act_shop_goods_add_params_layout_canshu)
        // In each parameter row, edt_1 holds the name and edt_2 the value, as the saved name:value
        // pairs show.
        fun row(i: Int, edit: Int) = rows.getChildAt(i).findViewById<EditText>(edit)
        // Goods 1 starts with three stored parameters.
        AppDriver.waitFor("the parameters") { rows.childCount == 3 }
        assertEquals("贵州茅台", row(0, R.id.layout_shop_goods_add_or_update_canshu_item_edt_2).text.toString())
        // A new row is added empty, and saving with an empty row is refused.
        AppDriver.click(params, R.id.act_shop_goods_add_params_tv_add_canshu)
        AppDriver.click(params, R.id.act_shop_goods_add_params_tv_canshu_save)
        dialogOk("请完善参数")
        // Row 3 is the new fourth row.
        row(3, R.id.layout_shop_goods_add_or_update_canshu_item_edt_1).setText("香型")
        row(3, R.id.layout_shop_goods_add_or_update_canshu_item_edt_2).setText("酱香型")
        AppDriver.click(params, R.id.act_shop_goods_add_params_tv_canshu_save)
        dialogOk("商品参数保存成功")
        fun saved() = MerchantApi.parameters.filter { it.goodId == 1 }.map { "${it.name}:${it.value}" }
        // Saved parameters keep screen order, with the new one last.
        assertEquals(listOf("品牌:贵州茅台", "酒精度:53%vol", "净含量:500ml", "香型:酱香型"), saved())
        // Deleting a row removes it from the stub at once, without another save.
        rows.getChildAt(0).findViewById<View>(R.id.layout_shop_goods_add_or_update_canshu_item_img_delete).performClick()
        AppDriver.waitFor("the row to go") { rows.childCount == 3 }
        assertEquals(listOf("酒精度:53%vol", "净含量:500ml", "香型:酱香型"), saved())
    }

    @Test
    fun editTheGoodsPictures() {
        val form = edit(1)
        // The pictures screen is opened from the form, and the form is kept so its refetch can be
        // checked at the end.
        val pictures = Merchant.open(form, R.id.act_shop_goods_add_or_update_tv_goods_pic, ShopGoodsAddPicActivity::class.java)
        val grid = pictures.findViewById<AbsListView>(R.id.act_shop_goods_add_pic_grid_view)
        // The grid holds one child per picture plus a trailing add slot, so two pictures give
        // three children.
        AppDriver.waitFor("two pictures and the add slot") { grid.childCount == 3 }
        // Deleting a picture removes it on the server straight away, leaving only the second file.
        grid.getChildAt(0).findViewById<View>(R.id.list_shop_goods_add_pic_img_delete).performClick()
        dialogOk("图片删除成功")
        fun saved() = CatalogueApi.goodImages.filter { it.goodId == 1 }.map { it.picImg.substringAfterLast('/') }
        assertEquals(listOf("good-1-2.png"), saved())
        AppDriver.waitFor("one picture and the add slot") { grid.childCount == 2 }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // Tapping an existing picture opens no dialog. The add slot, now at position 1, starts the
        // photo picker.
        grid.performItemClick(grid.getChildAt(0), 0, 0)
        assertEquals(null, AppDriver.dialog())
        grid.performItemClick(grid.getChildAt(1), 1, 0)
        Merchant.photo(pictures)
        // The new picture makes three children again: two pictures and the add slot.
        AppDriver.waitFor("the new picture") { grid.childCount == 3 }
        AppDriver.click(pictures, R.id.act_shop_goods_add_pic_tv_save)
        dialogOk("商品图片保存成功")
        assertEquals(2, saved().size)
        // The second stored image is the most recently uploaded stub file.
        assertEquals(ShopServer.files.keys.last(), saved()[1])
        // Back on the form, its model refetches and holds both pictures.
        AppDriver.waitFor("the form's pictures refetched") { form.mModel.mListPic.size == 2 }
    }

    @Test
    fun editTheGoodsSpecsPricesStockAndPictures() {
        // Goods 5's spec groups screen, reached from its edit form.
        val groups = Merchant.open(edit(5), R.id.at_shop_goods_add_or_update_tv_guige, ShopGoodsSpecAddOrUpdateActivity::class.java)
        val grid = groups.findViewById<AbsListView>(R.id.act_shop_goods_spec_add_or_update_grid_view)
        // Five spec groups are offered.
        AppDriver.waitFor("the spec groups") { grid.adapter.count == 5 }
        fun pick(i: Int) = grid.performItemClick(grid.getChildAt(i), i, 0)
        // Group 0 already has specs on these goods, so deselecting it is refused.
        pick(0)
        dialogOk("修改的规格，不能取消")
        // Groups 0 and 1 are now selected, and a third selection is refused.
        pick(1)
        pick(2)
        dialogOk("最多只能同时选择两个")
        // Group 1 is deselected and then selected again.
        pick(1)
        pick(1) // chosen again and left with no options: the rows of the other group stay
        AppDriver.click(groups, R.id.navigation_btn_menu)
        val info = AppDriver.nextOf(groups, ShopGoodsSpecAddOrUpdateInfoActivity::class.java)
        val head = info.findViewById<LinearLayout>(R.id.act_shop_goods_spec_add_or_update_info_linear_head)
        val rows = info.findViewById<LinearLayout>(R.id.act_shop_goods_spec_add_or_update_info_linear_content)
        // One existing spec row is shown before any value is added.
        assertEquals(1, rows.childCount)
        // Tapping add on the first head column opens an input dialog. The helper fills it and
        // confirms.
        fun add(value: String) {
            head.getChildAt(0).findViewById<View>(R.id.list_shop_goods_spec_add_or_update_info_head_item_tv_add).performClick()
            AppDriver.dialog()!!.findViewById<EditText>(X.id.input_dialog_tv_content).setText(value)
            AppDriver.dialog()!!.findViewById<View>(X.id.input_dialog_tv_ok).performClick()
        }
        // A value containing a space is refused as a special character; the same value without the
        // space is accepted.
        add("5kg 桶装")
        dialogOk("只能输入汉字，英文，数字，不能输入特殊字符")
        add("5kg桶装")
        // The existing row comes first and the new value second.
        assertEquals(listOf("2.5kg 桶装", "5kg桶装"), (0 until rows.childCount).map {
            rows.getChildAt(it).findViewById<TextView>(R.id.list_shop_goods_spec_add_or_update_info_content_item_tv_title).text.toString() })
        val row = rows.getChildAt(1)
        fun field(id: Int, value: String) = row.findViewById<EditText>(id).setText(value)
        // price_1 is the preferential price and price_2 the retail price, as the stored fields
        // show.
        field(R.id.list_shop_goods_spec_add_or_update_info_content_item_edt_price_1, "139")
        field(R.id.list_shop_goods_spec_add_or_update_info_content_item_edt_price_2, "119")
        // The switch puts the new spec on sale, so saving now requires non-zero stock and prices.
        row.findViewById<View>(R.id.list_shop_goods_spec_add_or_update_info_content_item_switch).performClick()
        AppDriver.click(info, R.id.navigation_btn_menu)
        dialogOk("上架规格库存，价格都不能为0")
        // With stock set, a preferential price of 139 above the retail 119 is still refused; 99
        // passes.
        field(R.id.list_shop_goods_spec_add_or_update_info_content_item_edt_stock, "30")
        AppDriver.click(info, R.id.navigation_btn_menu)
        dialogOk("优惠价格不能超过零售价格")
        field(R.id.list_shop_goods_spec_add_or_update_info_content_item_edt_price_1, "99")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        row.findViewById<View>(R.id.list_shop_goods_spec_add_or_update_info_content_item_img_pic).performClick()
        Merchant.photo(info)
        // Lets the spec picture's upload finish before saving.
        AppDriver.idle()
        AppDriver.click(info, R.id.navigation_btn_menu)
        dialogOk("商品规格保存成功")
        // Returning from a successful save also finishes the groups screen.
        Merchant.back(groups, info)
        assertTrue(groups.isFinishing)
        val specs = CatalogueApi.goodSpecs.filter { it.goodId == 5 }
        assertEquals(listOf("2.5kg 桶装", "5kg桶装"), specs.map { it.specValue })
        val added = specs[1]
        // The new spec is stored with category spec 1, the two prices as Doubles, stock 30 and
        // status 1 from the switch.
        assertEquals(listOf("1", "99.0", "119.0", "30", "1"), listOf(added.categorySpecId, "${added.preferentialPrice}", "${added.retailPrice}",
            "${added.stock}", "${added.status}"))
        // The spec image is the last file uploaded to the stub server.
        assertEquals(ShopServer.files.keys.last(), added.specImage.substringAfterLast('/'))
    }
}
