/*
 * Drives GoodsInfoActivity under Robolectric against the stub shop server, using AppDriver and the
 * dialog helpers dialogTexts and dialogWith. Each test first calls AppDriver.fresh() to reset
 * server and app state, and logs in when the case needs a user. It then opens the detail through
 * open(), which launches the activity with a goodsId extra and, unless told otherwise, waits until
 * the origin text is on screen. The share test swaps MyWeiXin's static api for a recording proxy,
 * so the requests handed to WeChat can be read back and checked.
 */
package com.quabemex.ygw.goods

import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.example.wx.MyWeiXin
import com.example.xutils.view.MyBanner
import com.example.yiyuan.yiyuanjiuye.R
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.quabemex.ygw.AppDriver
import com.quabemex.ygw.home.dialogTexts
import com.quabemex.ygw.home.dialogWith
import com.quabemex.ygw.view.activity.goods.GoodsInfoActivity
import com.quabemex.ygw.view.activity.welcome.LoginActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.server.CatalogueApi
import stubs.server.FavouriteApi
import stubs.server.ShopServer
import java.lang.reflect.Proxy

/** Jobs 19-21: a goods detail, sharing it to WeChat, collecting it; the 500 and 405 paths they rest on. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class GoodsInfoTest {

    /** The detail as GoodsInfoActivity.onStart opens it from any goods list, loaded to the shop's origin. */
    private fun open(goodId: Int, loaded: Boolean = true): GoodsInfoActivity {
        // The goodsId extra selects the goods; the ids passed here are the ids of CatalogueApi's
        // goods.
        val intent = Intent(RuntimeEnvironment.getApplication(), GoodsInfoActivity::class.java).putExtra("goodsId", goodId)
        val info = AppDriver.launch(GoodsInfoActivity::class.java, intent)
        // With loaded false the wait is skipped, for the case where the server refuses the goods
        // and the origin text never appears.
        if (loaded) AppDriver.waitFor("the shop's origin", 60) { AppDriver.texts(info).contains("广东省 广州市") }
        return info
    }

    @Test
    fun theDetailShowsImagesSpecsDescriptionAndOriginAndASpecTapChangesThePrice() {
        AppDriver.fresh()
        val info = open(1)
        val good = CatalogueApi.good(1)
        assertTrue(AppDriver.texts(info).containsAll(listOf(good.goodName, "2799.0", "500ml 单瓶", "快递：包邮")))
        val banner = info.findViewById<MyBanner>(R.id.act_goods_info_my_banner)
        // The banner's pager adapter holds two pages more than the goods has images, so three
        // images would give a count of 5.
        assertEquals(CatalogueApi.goodImages.count { it.goodId == 1 } + 2, (banner.getChildAt(0) as ViewPager).adapter!!.count)
        // the description (Chinese text, "100%") is given to the page as UTF-8 text, not as URL-encoded data
        val page = shadowOf(info.findViewById<WebView>(R.id.act_goods_info_web_view)).lastLoadDataWithBaseURL
        assertEquals(CatalogueApi.goodDetails.single { it.goodId == 1 }.description to "UTF-8", page.data to page.encoding)

        val specs = info.findViewById<LinearLayout>(R.id.act_goods_info_linear_layout_guige)
        // The goods has two specs; tapping the second one switches the price, the spec text and
        // the spec held by the activity's model.
        assertEquals(2, specs.childCount)
        specs.getChildAt(1).performClick()
        assertEquals("5500.0", info.findViewById<TextView>(R.id.act_goods_info_tv_price).text.toString())
        assertTrue(AppDriver.texts(info).contains("500ml×2 双瓶礼盒"))
        // The tap also replaces the spec in the activity's model, which must then have id 12.
        assertEquals(12, info.mModel.mGoodsSpecificationsData!!.id)
        AppDriver.screenshot(info, "goods-info")
        AppDriver.click(info, R.id.act_goods_info_btn_back)
        assertTrue(info.isFinishing)
    }

    @Test
    fun aGoodsGoneFromTheServerShowsTheServersMessage() {
        AppDriver.fresh()
        // delFlag 1 marks the goods deleted on the stub server, so the activity shows the server's
        // message instead of the goods.
        CatalogueApi.good(3).delFlag = 1
        val info = open(3, loaded = false)
        AppDriver.waitFor("the message") { dialogTexts().contains("商品不存在") }
        assertEquals("", info.findViewById<TextView>(R.id.act_goods_info_tv_title).text.toString())
    }

    @Test
    fun sharingHandsWeChatTheInviteLinkWithItsQrCodeAndClosesTheSheetThoughWeChatIsMissing() {
        AppDriver.fresh()
        AppDriver.login()
        val info = open(1)
        // Each entry pairs a request passed to sendReq with the value the real api returned for
        // it.
        val sent = mutableListOf<Pair<BaseReq, Any?>>()
        val real = MyWeiXin.api
        // The proxy implements IWXAPI only and forwards every call to the real object. Calls
        // without arguments arrive with null args, hence the empty array. A sendReq is recorded
        // only after the real call has returned.
        val recording = Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, method, args ->
            method.invoke(real, *(args ?: emptyArray())).also { if (method.name == "sendReq") sent += (args[0] as BaseReq) to it }
        }
        // api is a static field, so it is set through reflection with a null receiver.
        MyWeiXin::class.java.getDeclaredField("api").apply { isAccessible = true }.set(null, recording)

        // The small share label only shows a not-yet-available message, which is closed before the
        // share button is tried.
        AppDriver.click(info, R.id.act_goods_info_tv_shared)
        assertTrue(dialogTexts().contains("暂未开通，敬请期待"))
        dialogWith(TITLE_OK)!!.findViewById<View>(TITLE_OK).performClick()
        AppDriver.click(info, R.id.act_goods_info_btn_shared)
        AppDriver.waitFor("the share sheet") { dialogTexts().contains("微信好友") }
        AppDriver.screenshot(info, "goods-share")
        dialogWith(R.id.dialog_shared_tv_wx_friend)!!.findViewById<View>(R.id.dialog_shared_tv_wx_friend).performClick()
        // The sheet is gone even though the real api answered false, as asserted below.
        assertNull(dialogWith(R.id.dialog_shared_tv_wx_friend))

        // The shared link is the register address whose code parameter is user 1's userNumber.
        val url = "https://www.app.example/sso/#/register?code=" + ShopServer.users.single { it.userId == 1 }.userNumber
        val (req, answer) = sent.single()
        // false is what the real api returned, which the test's name ties to WeChat being missing.
        assertEquals(false, answer)
        req as SendMessageToWX.Req
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene)
        assertEquals(url, (req.message.mediaObject as WXWebpageObject).webpageUrl)
        assertEquals("邀请好友", req.message.title)
        assertEquals(ShopServer.users.single { it.userId == 1 }.userNumber, req.message.description)
        // The thumbnail bytes are decoded to a bitmap and its ARGB pixels fed through ZXing's
        // luminance source and hybrid binarizer. The QR reader must then read back the same link.
        val qr = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.size)
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        assertEquals(url, QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels)))).text)

        // A second share through the timeline option sends another request, so the last recorded
        // one must target the timeline scene.
        AppDriver.click(info, R.id.act_goods_info_btn_shared)
        AppDriver.waitFor("the share sheet") { dialogTexts().contains("朋友圈") }
        dialogWith(R.id.dialog_shared_tv_wx_friends)!!.findViewById<View>(R.id.dialog_shared_tv_wx_friends).performClick()
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, (sent.last().first as SendMessageToWX.Req).scene)
    }

    @Test
    fun collectingTogglesTheUsersFavouriteOnTheServerAndShowsItsMessage() {
        AppDriver.fresh()
        AppDriver.login("13800138002")
        val info = open(1)
        AppDriver.click(info, R.id.act_goods_info_tv_collecct)
        AppDriver.waitFor("the message") { dialogTexts().contains("收藏成功") }
        // Exactly one matching row, so the first tap adds the favourite once, for the logged-in
        // user 2.
        assertEquals(1, FavouriteApi.favouriteGoods.count { it.userId == 2 && it.goodId == 1 })
        dialogWith(TITLE_OK)!!.findViewById<View>(TITLE_OK).performClick()
        AppDriver.click(info, R.id.act_goods_info_tv_collecct)
        AppDriver.waitFor("the message") { dialogTexts().contains("已取消收藏") }
        assertTrue(FavouriteApi.favouriteGoods.none { it.userId == 2 && it.goodId == 1 })
    }

    @Test
    fun withoutAUserCollectingAndSharingOpenTheLogin() {
        AppDriver.fresh()
        val info = open(1)
        // Without a login, both collect and share start LoginActivity instead of acting.
        AppDriver.click(info, R.id.act_goods_info_tv_collecct)
        AppDriver.nextOf(info, LoginActivity::class.java)
        // 4 is the fresh stub's favourite count, so the tap wrote nothing.
        assertEquals(4, FavouriteApi.favouriteGoods.size)
        AppDriver.click(info, R.id.act_goods_info_btn_shared)
        AppDriver.nextOf(info, LoginActivity::class.java)
        assertFalse(dialogTexts().contains("微信好友"))
    }
}
