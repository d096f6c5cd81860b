/*
 * Checks the invite pages reached from the mine tab: the inviter and invitees list, and the invite
 * code screen with saving and sharing. Callers reset the stub and log in first, which picks the
 * account. open then waits until the mine tab's head image has a tag before tapping the entry.
 * invitees reads every row through the adapter's getView, so rows off screen count too. Stub users
 * are changed between loads to reach the empty states, and a cleared token list gives a stale
 * login.
 */
package com.quabemex.ygw.info

import android.Manifest
import android.app.Activity
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.xutils.view.refresh.listview.BaseRefreshLayout
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.AppDriver
import com.quabemex.ygw.view.activity.MainActivity
import com.quabemex.ygw.view.activity.mine.InviteListActivity
import com.quabemex.ygw.view.activity.mine.MyInviteCodeActivity
import com.quabemex.ygw.view.activity.welcome.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.ShopServer

/** Jobs 37 (who invited me and whom I invited) and 38 (my invitation code), opened from the mine tab. */
@RunWith(RobolectricTestRunner::class)
class InviteTest {

    private fun <T : Activity> open(entry: Int, cls: Class<T>): T {
        val main = AppDriver.launch(MainActivity::class.java)
        main.findViewById<ViewGroup>(R.id.act_main_layout_bottom_navigation).getChildAt(3).performClick()
        // findViewById may return null until the mine fragment is laid out, hence the nullable
        // view type.
        AppDriver.waitFor("the user's head") { main.findViewById<View?>(R.id.fragMineImgUserHead)?.tag != null }
        AppDriver.click(main, entry)
        return AppDriver.nextOf(main, cls)
    }

    private fun invitees(screen: InviteListActivity) = screen.findViewById<BaseRefreshLayout>(R.id.act_invite_list_refresh_layout).listView
        .let { list -> (0 until list.adapter.count).map { AppDriver.texts(list.adapter.getView(it, null, list)) } }

    private fun shown(screen: Activity, id: Int) = screen.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun myInviterThenThePeopleIInvitedTheNewestFirst() {
        AppDriver.fresh()
        AppDriver.login("13800138002")
        val screen = open(R.id.fragMineTvYaoQingJiLu, InviteListActivity::class.java)
        // User 2 has three invitees and an inviter, who heads the screen.
        AppDriver.waitFor("the invitees") { invitees(screen).size == 3 }
        assertEquals(listOf("张小明", "注册时间：2023-03-01 10:20:00"), AppDriver.texts(screen.findViewById<View>(R.id.act_invite_list_layout)))
        assertEquals(listOf(listOf("周杰", "注册时间：2023-06-01 20:00:00"), listOf("赵敏", "注册时间：2023-05-09 08:30:00"),
            listOf("刘洋", "注册时间：2023-05-02 11:11:11")), invitees(screen))
        // With rows present, the no-data layout stays hidden.
        assertTrue(!shown(screen, R.id.layout_no_data_linear_layout))
    }

    @Test
    fun noInviterHidesTheHeaderAndNoInviteesShowNoData() {
        AppDriver.fresh()
        AppDriver.login()
        val screen = open(R.id.fragMineTvYaoQingJiLu, InviteListActivity::class.java)
        AppDriver.waitFor("the invitees") { invitees(screen).size == 3 }
        // User 1 has no inviter, so the header title and layout are hidden while the list still
        // shows three invitees.
        assertTrue(!shown(screen, R.id.act_invite_list_tv_title) && !shown(screen, R.id.act_invite_list_layout))

        // Unlinking user 1's invitees leaves the pull refresh below with nothing to show.
        ShopServer.users.filter { it.recommendId == 1 }.forEach { it.recommendId = 0 }
        AppDriver.drag(screen.findViewById(R.id.act_invite_list_refresh_layout), 100f, 700f)
        AppDriver.waitFor("the empty list") { shown(screen, R.id.layout_no_data_linear_layout) }
        assertEquals(emptyList<List<String>>(), invitees(screen))
    }

    @Test
    fun myInviteCodeShowsSavesAsAnImageAndShares() {
        AppDriver.fresh()
        AppDriver.login()
        val screen = open(R.id.fragMineTvMyYaoQingMa, MyInviteCodeActivity::class.java)
        // The mine tab passes the user's picImg to the code screen as the userHead extra.
        assertEquals(ShopServer.users.single { it.userId == 1 }.picImg, screen.intent.getStringExtra("userHead"))
        val code = screen.findViewById<TextView>(R.id.act_my_invite_code_tv_invite_code)
        AppDriver.waitFor("the code") { code.text.toString() == "YG00001" }
        // Loading the code also stores its image on the stub server, under a name built from the
        // code.
        assertTrue(ShopServer.files.containsKey("invite-YG00001.png"))
        // opened again, the code shows at once from the cache
        assertEquals("YG00001", AppDriver.launch(MyInviteCodeActivity::class.java, screen.intent)
            .findViewById<TextView>(R.id.act_my_invite_code_tv_invite_code).text.toString())

        // The storage permission is granted before the long press, which saves the code image and
        // returns true when handled.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        assertTrue(screen.findViewById<View>(R.id.act_my_invite_code_img_invite_code).performLongClick())
        assertTrue(AppDriver.texts(screen).contains("我的邀请码保存成功"))
        // named without the colons and spaces that shared storage refuses
        assertTrue(Environment.getExternalStorageDirectory().listFiles()!!.any { it.name.endsWith(".jpg") && it.length() > 0 && !it.name.contains(Regex("[: ]")) })
        // The save message is dismissed so it is off screen before the share is tried.
        AppDriver.dialog()!!.dismiss()

        AppDriver.click(screen, R.id.act_my_invite_code_tv_shared)
        assertTrue(AppDriver.texts(screen).containsAll(listOf("微信好友", "朋友圈")))
    }

    @Test
    fun aStaleLoginOpensTheLoginScreenAndABlankCodeIsNotShared() {
        AppDriver.fresh()
        AppDriver.login()
        // With the tokens cleared, the login screen opens and the code stays blank, so sharing
        // shows a prompt instead of the sheet.
        ShopServer.tokens.clear()
        val screen = AppDriver.launch(MyInviteCodeActivity::class.java)
        AppDriver.nextOf(screen, LoginActivity::class.java)
        AppDriver.click(screen, R.id.act_my_invite_code_tv_shared)
        assertTrue(AppDriver.texts(screen).contains("请先获取我的邀请码"))
    }
}
