package com.example.scan.decoding

import android.graphics.Bitmap
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message

import com.example.scan.MyQrCodeScan
import com.example.scan.camera.CameraManager
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer

import java.util.Vector

/**
 * Runs a scan on the main thread: starts the preview, has each preview frame decoded on a decode
 * thread and hands a result to the scanner view, or asks the camera for the next frame.
 * Null formats let the reader try every format it knows.
 */
class CaptureActivityHandler(
        private val scanView: MyQrCodeScan,
        decodeFormats: Vector<BarcodeFormat>?,
        characterSet: String?) : Handler(Looper.getMainLooper()) {

    /**
     * The reader is set up once here and afterwards used only on the decode thread.
     */
    private val reader = MultiFormatReader().apply {
        val hints = HashMap<DecodeHintType, Any>()
        if (decodeFormats != null) hints[DecodeHintType.POSSIBLE_FORMATS] = decodeFormats
        if (characterSet != null) hints[DecodeHintType.CHARACTER_SET] = characterSet
        setHints(hints)
    }
    /**
     * The decode thread starts with the handler; quitSynchronously is the only place that stops
     * it.
     */
    private val decodeThread = HandlerThread("decode").apply { start() }
    private val decodeHandler = Handler(decodeThread.looper) {
        // arg1 and arg2 are the width and height that requestPreviewFrame puts on the message.
        decode(it.obj as ByteArray, it.arg1, it.arg2)
        true
    }

    init {
        // This needs CameraManager.init and an open driver; otherwise the preview never starts and
        // no frame ever arrives.
        CameraManager.get().startPreview()
        requestFrame()
    }

    private fun requestFrame() {
        // Frames go straight to the decode thread. Its results come back to this handler on the
        // main thread.
        CameraManager.get().requestPreviewFrame(decodeHandler, DECODE)
        scanView.drawViewfinder()
    }

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            DECODE_SUCCEEDED -> {
                val (result, barcode) = msg.obj as Pair<*, *>
                scanView.handleDecode(result as Result, barcode as Bitmap)
            }
            // Only a failure asks for another frame, so after a success scanning stays stopped.
            DECODE_FAILED -> requestFrame()
        }
    }

    /** Runs on the decode thread. */
    private fun decode(data: ByteArray, width: Int, height: Int) {
        // The crop is the whole frame with no rotation or mirroring.
        val source = PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)
        val result = try {
            reader.decodeWithState(BinaryBitmap(HybridBinarizer(source)))
        } catch (e: ReaderException) {
            null
        } finally {
            // The reader is reset after every attempt, success or not, so state from one frame
            // never carries into the next.
            reader.reset()
        }
        if (result == null) {
            obtainMessage(DECODE_FAILED).sendToTarget()
        } else {
            // zxing renders the thumbnail at a reduced scale, so the bitmap is smaller than the
            // frame.
            val barcode = Bitmap.createBitmap(source.renderThumbnail(), source.thumbnailWidth,
                    source.thumbnailHeight, Bitmap.Config.ARGB_8888)
            obtainMessage(DECODE_SUCCEEDED, Pair(result, barcode)).sendToTarget()
        }
    }

    /** Stops the preview and the decode thread; no result or frame request arrives afterwards. */
    fun quitSynchronously() {
        CameraManager.get().stopPreview()
        decodeThread.quit()
        // Waits at most 500 ms for a decode that is still running.
        decodeThread.join(500)
        // Drops results already queued, so none reaches the view after quitting.
        removeMessages(DECODE_SUCCEEDED)
        removeMessages(DECODE_FAILED)
    }

    companion object {
        /**
         * DECODE goes to the decode handler and the other two come back here; the three values
         * must stay distinct.
         */
        private const val DECODE = 1
        private const val DECODE_SUCCEEDED = 2
        private const val DECODE_FAILED = 3
    }
}
