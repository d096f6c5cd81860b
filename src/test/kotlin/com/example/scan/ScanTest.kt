/*
 * Runs the scanner under Robolectric with native graphics. One test checks that a generated code
 * with a logo still decodes. Two tests send synthetic NV21 preview frames from the camera
 * callback, through the decode thread, to handleDecode; one of them also checks that a frame with
 * no code leads to a request for another frame. The last test covers the inactivity timer. After
 * each test, closeCamera pauses any scan that was started.
 */
package com.example.scan

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.SurfaceView
import com.example.scan.camera.CameraManager
import com.example.scan.decoding.InactivityTimer
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanTest {

    private val text = "https://www.shop.example/pay/?martId=7"
    /**
     * Built in a field initializer, so each test instance gets its own set-up activity.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private var scanned: String? = null
    private var scan: MyQrCodeScan? = null

    @After
    fun closeCamera() {
        // Pauses the scan only when the test started one.
        scan?.onPause()
    }

    @Test
    fun qrCodeWithLogoDecodesToItsText() {
        val logo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val bitmap = MyQrCode.onCreateQrCode(text, 300, 300, logo)!!
        // The centre pixel must be the logo's red.
        assertEquals(Color.RED, bitmap.getPixel(150, 150))
        val pixels = IntArray(300 * 300).also { bitmap.getPixels(it, 0, 300, 0, 0, 300, 300) }
        // Decoding the ARGB pixels confirms the code stays readable with the logo drawn over it.
        val source = RGBLuminanceSource(300, 300, pixels)
        assertEquals(text, MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source))).text)
        // Text that is only a space yields null instead of a bitmap.
        assertNull(MyQrCode.onCreateQrCode(" ", 300, 300))
    }

    @Test
    fun previewFrameWithQrCodeReachesHandleDecode() {
        startScanning()
        deliver(frame(MyQrCode.onCreateQrCode(text, 300, 300)))
        assertEquals(text, scanned)
    }

    @Test
    fun previewFrameWithoutQrCodeAsksForTheNextFrame() {
        startScanning()
        // An all-white frame holds no code, so the decode fails and nothing is scanned.
        deliver(frame(null))
        assertNull(scanned)
        // The camera drops a one-shot callback once it fires: this frame arrives only if asked for.
        deliver(frame(MyQrCode.onCreateQrCode(text, 300, 300)))
        assertEquals(text, scanned)
    }

    @Test
    fun inactivityTimerFinishesAfterFiveMinutesWithoutScans() {
        val timer = InactivityTimer(activity)
        // The reset at minute 4 moves the deadline to minute 9. At minute 8 the activity is still
        // open; at minute 9 the timer fires.
        ShadowLooper.idleMainLooper(4, TimeUnit.MINUTES)
        timer.onActivity()
        ShadowLooper.idleMainLooper(4, TimeUnit.MINUTES)
        assertFalse(activity.isFinishing)
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES)
        assertTrue(activity.isFinishing)
    }

    /** What the scan screen does: onResume, then the surface is created. */
    private fun startScanning() {
        // Supplies default media info for any data source, so media playback during the scan has
        // info to work with.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        val scan = MyQrCodeScan(activity, Robolectric.buildAttributeSet().build())
        this.scan = scan
        scan.onInit(activity) { scanned = it }
        scan.onResume()
        val holder = shadowOf(scan.findViewById<SurfaceView>(R.id.scanner_view)).fakeSurfaceHolder
        // The callbacks are copied first, so the iteration does not run over a list that a
        // callback might change.
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
    }

    /** Hands an NV21 frame to the camera's preview callback, runs the decode thread, then the main looper. */
    private fun deliver(frame: ByteArray) {
        val camera = CameraManager.get().camera
        // Fires the one-shot callback set by requestPreviewFrame with these bytes.
        shadowOf(camera).invokePreviewCallback(frame)
        // Clearing the callback means the next deliver reaches decode only if handleMessage has
        // asked for another frame.
        camera.setOneShotPreviewCallback(null)
        // Idling every non-main looper, the decode thread among them, runs decode and queues its
        // reply before the main looper handles it.
        ShadowLooper.getAllLoopers().filter { it != Looper.getMainLooper() }.forEach { shadowOf(it).idle() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A 640x480 NV21 preview frame: white, with the code's luminance at (100, 50); colour planes neutral. */
    private fun frame(code: Bitmap?): ByteArray {
        val width = 640
        val height = 480
        // Holds 307200 luminance bytes of -1 (0xFF, white), followed by 153600 chroma bytes of
        // -128 (0x80, neutral).
        val data = ByteArray(width * height * 3 / 2) { if (it < width * height) -1 else -128 }
        code?.let {
            for (y in 0 until it.height) for (x in 0 until it.width) {
                val c = it.getPixel(x, y)
                // Integer luma weights: black gives 0 and white gives 255, which toByte stores as
                // -1.
                val luminance = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000
                // The code is offset 50 rows and 100 columns, so a 300x300 code ends at row 349
                // and column 399, inside the frame.
                data[(y + 50) * width + x + 100] = luminance.toByte()
            }
        }
        return data
    }
}
