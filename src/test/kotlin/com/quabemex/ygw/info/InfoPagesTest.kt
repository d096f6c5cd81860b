/*
 * Opens pages reached from the mine tab, index 3 of the bottom navigation, each on a freshly reset
 * stub with user 1 logged in. open taps the entry view and returns the activity it started through
 * AppDriver.nextOf. Each test then checks texts, list contents, or the intent and address handed
 * to a web page.
 */
package com.quabemex.ygw.info

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.example.xutils.view.refresh.listview.BaseRefreshLayout
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.AppDriver
import com.quabemex.ygw.view.activity.MainActivity
import com.quabemex.ygw.view.activity.mine.GoodsSharedActivity
import com.quabemex.ygw.view.activity.mine.HuiKuiGuiZeActivity
import com.quabemex.ygw.view.activity.mine.set.AboutMeActivity
import com.quabemex.ygw.view.activity.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 39 (goods sharing material), 41 (feedback rules), 43 (about the app) and 73 (a web page), from the mine tab. */
@RunWith(RobolectricTestRunner::class)
class InfoPagesTest {

    private fun <T : Activity> open(entry: Int, cls: Class<T>): T {
        AppDriver.fresh()
        AppDriver.login()
        val main = AppDriver.launch(MainActivity::class.java)
        // The idle lets the mine tab lay out before its entry is tapped.
        main.findViewById<ViewGroup>(R.id.act_main_layout_bottom_navigation).getChildAt(3).performClick()
        AppDriver.idle()
        AppDriver.click(main, entry)
        return AppDriver.nextOf(main, cls)
    }

    @Test
    fun goodsSharingMaterialIsAnEmptyListThatPullingLeavesEmpty() {
        val screen = open(R.id.fragMineTvShangPinFenXiang, GoodsSharedActivity::class.java)
        assertTrue(AppDriver.texts(screen).contains("商品分享"))
        val layout = screen.findViewById<BaseRefreshLayout>(R.id.act_goods_shared_refresh_layout)
        // A pull refresh still returns nothing, so the adapter stays empty.
        AppDriver.drag(layout, 100f, 700f)
        AppDriver.idle()
        assertEquals(0, layout.listView.adapter.count)
    }

    @Test
    fun feedbackRulesShowTheRules() {
        val screen = open(R.id.fragMineTvHuiKuiGuiZe, HuiKuiGuiZeActivity::class.java)
        val texts = AppDriver.texts(screen)
        assertTrue(texts.contains("回馈规则"))
        // The rules must name all three order states within one text.
        assertTrue(texts.any { it.contains("排队中") && it.contains("回馈中") && it.contains("已回馈") })
    }

    @Test
    fun aboutShowsTheVersionAndOpensThePrivacyPolicy() {
        val screen = open(R.id.fragMineTvGuanYuWoMen, AboutMeActivity::class.java)
        assertTrue(AppDriver.texts(screen).containsAll(listOf("关于我们", "版本号 v1.0.0.15")))
        AppDriver.click(screen, R.id.act_about_me_tv_xieyi)
        // Robolectric records the started intent, so its title and uri extras can be read without
        // opening WebActivity.
        shadowOf(screen).nextStartedActivity.let {
            assertEquals(WebActivity::class.java.name, it.component!!.className)
            assertEquals("隐私协议" to "https://www.app-site.example/policy.html", it.getStringExtra("title") to it.getStringExtra("uri"))
        }
    }

    @Test
    fun theWebPageShowsItsTitleAndLoadsItsAddress() {
        // Here WebActivity is really opened, through the same about page.
        val about = open(R.id.fragMineTvGuanYuWoMen, AboutMeActivity::class.java)
        AppDriver.click(about, R.id.act_about_me_tv_xieyi)
        val web = AppDriver.nextOf(about, WebActivity::class.java)
        assertTrue(AppDriver.texts(web).contains("隐私协议"))
        // The shadow WebView records the address it was last asked to load.
        assertEquals("https://www.app-site.example/policy.html", shadowOf(web.findViewById<WebView>(R.id.act_web_webview)).lastLoadedUrl)
    }
}
