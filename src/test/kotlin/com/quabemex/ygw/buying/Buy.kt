package com.quabemex.ygw.buying

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import com.example.yiyuan.yiyuanjiuye.R
import com.example.yiyuan.yiyuanjiuye.wxapi.WXPayEntryActivity
import com.quabemex.ygw.AppDriver
import com.quabemex.ygw.view.activity.goods.CommitOrderActivity
import com.quabemex.ygw.view.activity.goods.GoodsInfoActivity
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import stubs.server.ShopServer
import stubs.server.User

/** Steps of the buying tests: the goods detail's buy button, dialogs, list rows, keypads, WeChat's answer. */
object Buy {
    /**
     * A getter, so each read finds the user in the current server state after a reset.
     */
    val user: User get() = ShopServer.users.first { it.phone == "13800138001" }

    /** Opens the detail of [goodsId], waits for its specs and shop, taps "立即购买". */
    fun buyNow(goodsId: Int = 10): CommitOrderActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), GoodsInfoActivity::class.java).putExtra("goodsId", goodsId)
        val goods = AppDriver.launch(GoodsInfoActivity::class.java, intent)
        AppDriver.waitFor("the goods and its shop") { goods.mModel.mShopData != null && goods.mModel.mGoodsSpecificationsData != null }
        AppDriver.click(goods, R.id.act_goods_info_tv_buy_now)
        return AppDriver.nextOf(goods, CommitOrderActivity::class.java)
    }

    fun texts(): List<String> = AppDriver.dialog()?.let { AppDriver.texts(it.window!!.decorView) } ?: emptyList()

    /** Waits for a dialog that shows [text]. */
    fun shown(text: String, seconds: Int = 20) = AppDriver.waitFor("a dialog with $text", seconds) { text in texts() }

    /** Taps the view showing [text] on top of [root] (the top dialog by default). */
    fun tap(text: String, root: View = AppDriver.dialog()!!.window!!.decorView) {
        val view = find(root, text)
        assertNotNull("no view shows $text", view)
        assertTrue(view!!.performClick())
        // Gives the click's effects (dialogs, next levels) time to show before the next step.
        AppDriver.idle(100)
    }

    private fun find(view: View, text: String): View? {
        // Hidden views and their subtrees never match; the first match in depth-first order wins.
        if (view.visibility != View.VISIBLE) return null
        if (view is TextView && view.text.toString() == text) return view
        return if (view is ViewGroup) (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) } else null
    }

    /** Confirms the message dialog on top. */
    fun ok() = assertTrue(AppDriver.dialog()!!.findViewById<View>(com.example.xutils.R.id.title_dialog_tv_ok).performClick())

    /** The row of item [index] of [list], once its data has arrived and it is laid out (a footer is no row). */
    fun row(list: ListView, index: Int): View {
        // Index counts data items only and headers come first: with 1 header, index 0 is position
        // 1.
        val position = list.headerViewsCount + index
        AppDriver.waitFor("row $index") {
            // A position at or past the footers means the data has not arrived yet.
            if (position >= list.count - list.footerViewsCount) return@waitFor false
            // Scrolling it into view makes the ListView lay out the row; getChildAt counts from
            // the first visible position.
            if (position !in list.firstVisiblePosition..list.lastVisiblePosition) list.setSelection(position)
            list.getChildAt(position - list.firstVisiblePosition) != null
        }
        return list.getChildAt(position - list.firstVisiblePosition)
    }

    /** Taps item [index] of [list] as a user taps its row. */
    fun pick(list: ListView, index: Int) {
        val position = list.headerViewsCount + index
        // performItemClick is false when the list has no item listener.
        assertTrue(list.performItemClick(row(list, index), position, list.adapter.getItemId(position)))
    }

    /** Types [digits] on the 6-digit keypad [gridId] of the dialog on top (keys 1-9, blank, 0, delete; "<" deletes). */
    fun keypad(gridId: Int, digits: String) {
        val grid = AppDriver.dialog()!!.findViewById<GridView>(gridId)
        digits.forEach { digit ->
            val position = when (digit) { '0' -> 10; '<' -> 11; else -> digit - '1' }
            grid.performItemClick(grid.getChildAt(position), position, position.toLong())
        }
        AppDriver.idle(100)
    }

    /**
     * WeChat's answer to the PayReq of [prepayId] as WeChat delivers it: it starts the app's WXPayEntryActivity with the
     * PayResp's bundle and its message extras (the token and checksum the SDK's handleIntent checks).
     */
    fun weChatPaid(errCode: Int, prepayId: String): WXPayEntryActivity {
        // toBundle writes the PayResp's fields into the extras as WeChat sends them.
        val extras = Bundle().also { PayResp().apply { this.errCode = errCode; this.prepayId = prepayId }.toBundle(it) }
        val weChat = "com.tencent.mm"
        val intent = Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity::class.java).putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
            .putExtra("_mmessage_appPackage", weChat)
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(null, Build.SDK_INT, weChat))
        return AppDriver.launch(WXPayEntryActivity::class.java, intent)
    }
}
