/*
 * Drives the message list screen under Robolectric against the InfoApi stub. Each test starts from
 * AppDriver.fresh and logs in when it needs a user, then reaches the list through the home
 * screen's message button with open. rows reads each row's visible texts from the list adapter's
 * getView, and row builds the same three texts from the stub's message, so every assertion
 * compares the screen with the server data. Tabs are switched by clicking their labels, and every
 * check first waits with waitFor, because the list loads asynchronously.
 */
package com.quabemex.ygw.info

import android.view.View
import com.example.xutils.view.refresh.listview.BaseRefreshLayout
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.AppDriver
import com.quabemex.ygw.view.activity.MainActivity
import com.quabemex.ygw.view.activity.mine.MessageListActivity
import com.quabemex.ygw.view.activity.welcome.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.InfoApi
import stubs.server.ShopServer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Job 40: my messages by type, opened from the home screen's message icon. */
@RunWith(RobolectricTestRunner::class)
class MessageTest {

    /**
     * Idles the main looper after launch so the home page is laid out before its message button is
     * clicked. nextOf expects the click to have started a MessageListActivity and returns it.
     */
    private fun open(): MessageListActivity {
        val main = AppDriver.launch(MainActivity::class.java)
        AppDriver.idle()
        AppDriver.click(main, R.id.frag_home_pager_img_btn_message)
        return AppDriver.nextOf(main, MessageListActivity::class.java)
    }

    /** Title, time and content of each row. */
    private fun rows(screen: MessageListActivity) = screen.findViewById<BaseRefreshLayout>(R.id.act_message_list_refresh_layout).listView
        .let { list -> (0 until list.adapter.count).map { AppDriver.texts(list.adapter.getView(it, null, list)) } }

    /**
     * single throws unless exactly one stub message has this id, so tests can only name ids the
     * stub holds once. The time is formatted down to the second, so the list must show the same
     * pattern for the lists to compare equal.
     */
    private fun row(id: Int) = InfoApi.messages.single { it.id == id }.let {
        listOf(it.messageTitle, SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CANADA).format(Date(it.messageTime)), it.messageContent)
    }

    /**
     * Only VISIBLE counts as shown; both INVISIBLE and GONE read as false.
     */
    private fun noDataShown(screen: MessageListActivity) = screen.findViewById<View>(R.id.layout_no_data_linear_layout).visibility == View.VISIBLE

    @Test
    fun eachTabShowsItsMessagesTheNewestFirst() {
        AppDriver.fresh()
        AppDriver.login()
        val screen = open()
        // Waits for two rows before comparing, since an immediate read could still see an empty
        // adapter.
        AppDriver.waitFor("the order messages") { rows(screen).size == 2 }
        assertEquals(listOf(row(1), row(2)), rows(screen))

        // platform notices go to everyone; a withdrawn one stays away
        AppDriver.click(screen, R.id.act_message_list_tv_pingtai_tongzhi)
        // Waits on the first row rather than the row count, because the previous tab also holds
        // two rows and a count check could pass before the switch lands.
        AppDriver.waitFor("the platform notices") { rows(screen).firstOrNull() == row(5) }
        assertEquals(listOf(row(5), row(4)), rows(screen))

        AppDriver.click(screen, R.id.act_message_list_tv_gongpai_huikui)
        // Feedback holds only message 7, and with a row present the no-data layout must stay
        // hidden.
        AppDriver.waitFor("the feedback messages") { rows(screen) == listOf(row(7)) }
        assertTrue(!noDataShown(screen))
    }

    @Test
    fun aTabWithoutMessagesShowsNoDataAndARefreshBringsNewOnes() {
        AppDriver.fresh()
        AppDriver.login("13800138002")
        val screen = open()
        // This user has no messages in the first tab, so the empty state appears and the adapter
        // has no rows.
        AppDriver.waitFor("the empty list") { noDataShown(screen) }
        assertEquals(emptyList<List<String>>(), rows(screen))

        // Added only after the list has loaded empty, so it can reach the screen only through the
        // refresh. The current time makes it the newest message.
        InfoApi.messages += InfoApi.Message(id = 8, messageTitle = "订单已支付", messageType = 1, messageContent = "订单21已支付",
            messageTime = System.currentTimeMillis(), targetId = 2)
        // A 600 px downward drag (y 100 to 700) on the refresh layout triggers the reload.
        AppDriver.drag(screen.findViewById(R.id.act_message_list_refresh_layout), 100f, 700f)
        AppDriver.waitFor("the new message") { rows(screen) == listOf(row(8)) }
        assertTrue(!noDataShown(screen))
    }

    @Test
    fun theMessageIconAsksForALoginAndAStaleLoginOpensItToo() {
        AppDriver.fresh()
        val main = AppDriver.launch(MainActivity::class.java)
        AppDriver.idle()
        AppDriver.click(main, R.id.frag_home_pager_img_btn_message)
        // Without a login the message button opens LoginActivity instead of the list.
        AppDriver.nextOf(main, LoginActivity::class.java)

        AppDriver.login()
        // Clearing the server's tokens leaves the app's cached token unknown to it, so opening the
        // list leads to LoginActivity again.
        ShopServer.tokens.clear()
        val screen = open()
        AppDriver.nextOf(screen, LoginActivity::class.java)
    }
}
