package com.example.xutils

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.example.xutils.base.BaseApplication
import com.example.xutils.dialog.address.MyProvince
import com.example.xutils.img.MyImage
import com.example.xutils.network.MyNetwork
import com.example.xutils.view.refresh.listview.BaseRefreshLayout
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.xutils.http.HttpMethod

/** The pull-to-refresh list, the city database, and the network and image helpers on a local server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class ListAndNetworkTest {

    /**
     * Created per test instance, so each test gets a resumed activity to host its views.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Port 0 lets the system choose a free port. The server does not answer until a test has added
     * its contexts and called start.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * Read on each use, because the real port is known only after binding.
     */
    private val base get() = "http://127.0.0.1:${server.address.port}"

    /**
     * Stops the server with no grace delay after every test.
     */
    @After
    fun stop() = server.stop(0)

    /**
     * Every request to path gets the same status and body, whatever its method. The length header
     * is the exact byte count of the body.
     */
    private fun serve(path: String, status: Int, body: ByteArray) = server.createContext(path) {
        // The headers must be sent before the body is written, and closing the stream through use
        // ends the exchange.
        it.sendResponseHeaders(status, body.size.toLong())
        it.responseBody.use { out -> out.write(body) }
    }

    /** Runs the main looper until [done] holds; xUtils answers on its own threads. */
    private fun waitFor(done: () -> Boolean) {
        // Ten-second cap. When done never holds, the final assert fails with "timed out".
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("timed out", done())
    }

    /**
     * Sends a down at fromY, a first move 10 pixels toward toY, a jump to toY and an up there, 50
     * ms apart, with x fixed at 100. For example, 100 to 700 gives moves at 110 and 700.
     */
    private fun drag(layout: View, fromY: Float, toY: Float) {
        val t = SystemClock.uptimeMillis()
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, fromY, 0))
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100f, fromY + Math.signum(toY - fromY) * 10, 0))
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100f, toY, 0))
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100f, toY, 0))
    }

    @Test
    fun refreshLayoutCallsRefreshOnPullDownAndLoadMoreOnPullUp() {
        val layout = BaseRefreshLayout(activity, null)
        activity.setContentView(layout)
        var refreshed = 0
        var loaded = 0
        // The first lambda counts refreshes, the second counts load-mores.
        layout.setRefreshOrLoadMore({ refreshed++ }, { loaded++ })
        drag(layout, 100f, 700f)           // the very first pull already counts
        assertEquals(1, refreshed)
        // Ends the refresh before the next pull.
        layout.refreshOrLoadMoreComplete()
        // A 100-pixel pull must not refresh.
        drag(layout, 100f, 200f)           // too short: nothing
        assertEquals(1, refreshed)
        // An upward drag of 600 pixels is expected to load more.
        drag(layout, 700f, 100f)
        assertEquals(1, loaded)
        layout.refreshOrLoadMoreComplete()
        // Both directions are switched off, so the two drags after it must leave both counts at 1.
        layout.setRefreshOrLoadEnable(false, false)
        drag(layout, 100f, 700f)
        drag(layout, 700f, 100f)
        assertEquals(1 to 1, refreshed to loaded)
    }

    @Test
    fun provinceCitiesAndDistrictsComeFromTheCityDatabase() {
        // The lookups go down by code: cities are asked for by the province's code and districts
        // by the city's code.
        val provinces = MyProvince.getProvince(activity)
        assertTrue(provinces.map { it.title }.containsAll(listOf("北京市", "广东省")))
        val guangdong = provinces.first { it.title == "广东省" }
        val cities = MyProvince.getCity(activity, guangdong.code)
        // An exact list, order included.
        assertEquals(listOf("广州市", "深圳市"), cities.map { it.title })
        assertEquals(listOf("福田区", "南山区"), MyProvince.getArea(activity, cities[1].code).map { it.title })
        // A database file that cannot be opened gives empty lists.
        File(activity.applicationInfo.dataDir, "city_cn.s3db").run { delete(); mkdir() }
        // Sums the three sizes, so any non-empty list would make the total above 0.
        assertEquals(0, MyProvince.getProvince(activity).size + MyProvince.getCity(activity, guangdong.code).size + MyProvince.getArea(activity, cities[1].code).size)
    }

    @Test
    fun networkHandsTheBodyOnOrReportsTheError() {
        // The body is padded with spaces, and the check after it expects the body trimmed.
        serve("/ok", 200, " {\"code\":0} ".toByteArray())
        serve("/broken", 500, "oops".toByteArray())
        server.start()
        var body: String? = null
        var errors = 0
        var finished = 0
        MyNetwork.onRequestForBody(successFun = { body = it }, errorFun = { errors++ }, finishFun = { finished++ },
            uri = "$base/ok", timeout = 5000, method = HttpMethod.POST)
        // finishFun is counted, so the wait ends once the request is done either way.
        waitFor { finished == 1 }
        // The surrounding spaces are gone.
        assertEquals("{\"code\":0}", body)
        MyNetwork.onRequestForBody(successFun = { body = "wrong" }, errorFun = { errors++ }, finishFun = { finished++ },
            uri = "$base/broken", timeout = 5000)
        waitFor { finished == 2 }
        // The 500 reached errorFun once, and successFun never ran, so body is unchanged.
        assertEquals(1, errors)
        assertEquals("{\"code\":0}", body)
    }

    @Test
    fun imageServedLocallyAppearsInTheImageView() {
        // A 40×30 PNG filled with red, encoded to bytes for the server to return.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        serve("/pic.png", 200, png)
        server.start()
        val view = ImageView(activity)
        activity.setContentView(view)
        // Loads asynchronously, so the wait keys on the drawable's bitmap being 40 wide.
        MyImage.loadPic(view, "$base/pic.png")
        waitFor { (view.drawable as? BitmapDrawable)?.bitmap?.width == 40 }
        // Pixel (5,5) checks that the colour survived decoding.
        assertEquals(Color.RED, (view.drawable as BitmapDrawable).bitmap.getPixel(5, 5))
    }
}
