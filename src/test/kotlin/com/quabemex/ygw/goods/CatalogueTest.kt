/*
 * Browses the catalogue in CatalogueApi's goods: all categories from the home grid, a channel's
 * paged goods with its tabs and menu, and search with its sorting. Screens are reached by
 * clicking, as a user would. The goods lists are checked by reading the adapter's names and
 * comparing them with the names that CatalogueApi holds for given ids. The channel test adds goods
 * to CatalogueApi before opening the channel, so the pages include them.
 */
package com.quabemex.ygw.goods

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.example.xutils.view.refresh.listview.BaseRefreshLayout
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.AppDriver
import com.quabemex.ygw.home.dialogTexts
import com.quabemex.ygw.home.dialogWith
import com.quabemex.ygw.home.openHome
import com.quabemex.ygw.view.activity.goods.ClassificationGoodsListActivity
import com.quabemex.ygw.view.activity.goods.ClassificationListActivity
import com.quabemex.ygw.view.activity.goods.GoodsInfoActivity
import com.quabemex.ygw.view.activity.goods.GoodsListActivity
import com.quabemex.ygw.view.activity.goods.SearchActivity
import com.quabemex.ygw.view.activity.goods.SearchGoodsActivity
import com.quabemex.ygw.view.adapter.AdpClassificationGoods
import com.quabemex.ygw.view.layout.MyHorizontalScrollViewTable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.CatalogueApi

/** The OK button of the app's message dialog (MyTitleDialog). */
internal val TITLE_OK = com.example.xutils.R.id.title_dialog_tv_ok

/** Jobs 15-18: all categories, a channel's goods by sub-category, search and its sorting. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class CatalogueTest {

    /**
     * Clicks tile [index] of the home header grid as an item click; the tile must already be laid
     * out.
     */
    private fun tile(index: Int, home: com.quabemex.ygw.view.fragment.HomePagerFragment) {
        val grid = home.mLayoutHead.findViewById<GridView>(R.id.listHomePagerHeadMyGridView)
        grid.performItemClick(grid.getChildAt(index), index, index.toLong())
    }

    /**
     * Names come from the adapter's data, so rows not yet laid out still count.
     */
    private fun names(list: ListView) = (list.adapter as AdpClassificationGoods).mListT.map { it.goodsName }

    /**
     * single() fails if an id is missing or repeated in CatalogueApi.
     */
    private fun names(vararg ids: Int) = ids.map { id -> CatalogueApi.goods.single { it.goodId == id }.goodName }

    @Test
    fun allCategoriesShowAChannelsSectionsAndASubCategoryOpensItsGoods() {
        val (main, home) = openHome()
        // Tile 9 opens all categories, and the first channel's sections show at once.
        tile(9, home)
        val all = AppDriver.nextOf(main, ClassificationListActivity::class.java)
        AppDriver.waitFor("the first channel's categories") { AppDriver.texts(all).contains("家政服务") }
        assertTrue(AppDriver.texts(all).containsAll(listOf("日常保洁", "家电清洗", "洗衣护理", "衣物干洗")))

        val channels = all.findViewById<ListView>(R.id.act_classification_list_list_view)
        // Channel 9 replaces the sections with the liquor ones. The first channel's names must be
        // gone.
        channels.performItemClick(channels.getChildAt(9), 9, 9L)
        AppDriver.waitFor("the liquor categories") { AppDriver.texts(all).contains("干红葡萄酒") }
        assertFalse(AppDriver.texts(all).contains("家政服务"))
        val sections = all.findViewById<ViewGroup>(R.id.act_classification_list_layout_content)
        assertEquals(listOf("白酒", "红酒", "啤酒", "散酒", "其他"), (0 until sections.childCount).map {
            sections.getChildAt(it).findViewById<TextView>(R.id.scroll_classification_list_right_tv_title).text.toString()
        })
        // The first sub-category of the second section (红酒) opens GoodsListActivity with category
        // 10021.
        val reds = sections.getChildAt(1).findViewById<GridView>(R.id.scroll_classification_list_right_my_grid_view)
        reds.performItemClick(reds.getChildAt(0), 0, 0L)
        val goods = AppDriver.nextOf(all, GoodsListActivity::class.java)
        assertEquals(10021, goods.intent.getIntExtra("categoryId", 0))
        AppDriver.waitFor("the red wines") { AppDriver.texts(goods).contains(names(3).single()) }
        assertTrue(AppDriver.texts(goods).contains("干红葡萄酒"))

        AppDriver.click(all, R.id.act_classification_list_tv_search)
        val search = AppDriver.nextOf(all, SearchActivity::class.java)
        // From all categories the search carries −1 for both category and mart.
        assertEquals(-1, search.intent.getIntExtra("categoryId", 0))
        assertEquals(-1, search.intent.getIntExtra("martId", 0))
    }

    @Test
    fun aChannelsGoodsLoadPageByPageAndTheTabsAndMenuChangeTheCategory() {
        val (main, home) = openHome()
        (1..11).forEach {
            // Eleven extra goods in channel 8, category 8011. With goods 7 that makes 12 goods: a
            // first page of 10, then a second page of 2.
            CatalogueApi.goods += CatalogueApi.Good(goodId = 100 + it, goodName = "东北大米 ${it}号", minPrice = 50.0 + it,
                showInShelve = 1, channelId = 8, categoryId = 8011, parentId = 801, martId = 4)
        }
        tile(7, home)
        val channel = AppDriver.nextOf(main, ClassificationGoodsListActivity::class.java)
        val layout = channel.findViewById<BaseRefreshLayout>(R.id.act_classification_goods_list_refresh_layout)
        // The first page holds only 10 of the 12.
        AppDriver.waitFor("the first page") { names(layout.listView).size == 10 }
        // The list must be at its last row before the drag (700 → 100 upwards) loads the next
        // page.
        layout.listView.setSelection(layout.listView.adapter.count - 1)
        AppDriver.idle()
        AppDriver.drag(layout, 700f, 100f)
        AppDriver.waitFor("the second page") { names(layout.listView).size == 12 }
        // Goods 7 comes first, then the added goods 101 to 111 in order.
        assertEquals(names(7) + (101..111).map { "东北大米 ${it - 100}号" }, names(layout.listView))

        val tabs = channel.findViewById<MyHorizontalScrollViewTable>(R.id.act_classification_goods_list_my_horizontal_scrollview_table).mLayout
        assertEquals("食用油", (tabs.getChildAt(1) as TextView).text.toString())
        // Tab 1, 食用油, changes the category, and the list then holds goods 8 only.
        tabs.getChildAt(1).performClick()
        AppDriver.waitFor("the oils") { names(layout.listView) == names(8) }

        AppDriver.click(channel, R.id.navigation_btn_menu)
        // The menu opens a popup window, which is read from Robolectric's shadow of the
        // application.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        val items = popup.contentView.findViewById<LinearLayout>(R.id.dialog_popup_window_linear_layout)
        assertEquals(listOf("粮油调味", "饮料冲调"), AppDriver.texts(items))
        // Choosing the second parent closes the popup. The list then holds goods 9, the menu shows
        // 饮料冲调 and its only tab is 茶叶.
        items.getChildAt(1).performClick()
        assertFalse(popup.isShowing)
        AppDriver.waitFor("the teas") { names(layout.listView) == names(9) }
        assertEquals("饮料冲调", channel.findViewById<TextView>(R.id.navigation_btn_menu).text.toString())
        assertEquals(listOf("茶叶"), AppDriver.texts(tabs))

        // Lets the new rows lay out before reading the first row.
        AppDriver.idle()
        // Item layout 1 of row 0 is goods 9's detail.
        layout.listView.getChildAt(0).findViewById<View>(R.id.list_classification_goods_item_layout_1).performClick()
        assertEquals(9, AppDriver.nextOf(channel, GoodsInfoActivity::class.java).intent.getIntExtra("goodsId", -1))
    }

    @Test
    fun theSearchBoxAsksForTextThenOpensTheResultsForIt() {
        val (main, home) = openHome()
        home.requireView().findViewById<View>(R.id.frag_home_pager_tv_search).performClick()
        val search = AppDriver.nextOf(main, SearchActivity::class.java)
        AppDriver.click(search, R.id.navigation_btn_menu)
        assertTrue(dialogTexts().contains("请输入搜索内容"))
        // An empty search box gives "请输入搜索内容" and opens nothing until confirmed.
        dialogWith(TITLE_OK)!!.findViewById<View>(TITLE_OK).performClick()

        AppDriver.type(search, R.id.act_search_edt_search, "大米")
        // The keyboard's search action works like the menu button: it opens the results with the
        // text and −1 for category and mart.
        search.findViewById<EditText>(R.id.act_search_edt_search).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val results = AppDriver.nextOf(search, SearchGoodsActivity::class.java)
        assertEquals("大米", results.intent.getStringExtra("search"))
        assertEquals(-1, results.intent.getIntExtra("categoryId", 0))
        assertEquals(-1, results.intent.getIntExtra("martId", 0))
        AppDriver.waitFor("the rice") { AppDriver.texts(results).contains(names(7).single()) }
        assertTrue(AppDriver.texts(results).contains("大米"))
    }

    @Test
    fun resultsComeInTheServersOrderOrBySalesOrByPrice() {
        // No login here, so searching needs none.
        AppDriver.fresh()
        val search = AppDriver.launch(SearchActivity::class.java)
        AppDriver.type(search, R.id.act_search_edt_search, "酒")
        AppDriver.click(search, R.id.navigation_btn_menu)
        val results = AppDriver.nextOf(search, SearchGoodsActivity::class.java)
        val list = results.findViewById<BaseRefreshLayout>(R.id.act_search_goods_refresh_layout).listView
        // The server's order is goods 1 to 6, and each sort is compared with a fixed list of ids.
        AppDriver.waitFor("the wines") { names(list) == names(1, 2, 3, 4, 5, 6) }
        AppDriver.click(results, R.id.act_search_goods_tv_sales_volume)
        AppDriver.waitFor("the wines by sales") { names(list) == names(4, 3, 5, 1, 2, 6) }
        AppDriver.click(results, R.id.act_search_goods_tv_price)
        // Sorting by price gives 5, 6, 4, 3, 2, 1.
        AppDriver.waitFor("the wines by price") { names(list) == names(5, 6, 4, 3, 2, 1) }
        // Only the chosen sort takes main_color, and the other goes back to tv_title_color.
        assertEquals(results.getColor(R.color.main_color), results.findViewById<TextView>(R.id.act_search_goods_tv_price).currentTextColor)
        assertEquals(results.getColor(R.color.tv_title_color), results.findViewById<TextView>(R.id.act_search_goods_tv_sales_volume).currentTextColor)
    }
}
