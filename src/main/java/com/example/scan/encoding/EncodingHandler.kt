package com.example.scan.encoding

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/**
 * Draws QR codes with zxing. The highest error correction lets a code stay readable under the logo.
 */
object EncodingHandler {

    fun createQRCode(content: String, width: Int, height: Int, logo: Bitmap?): Bitmap {
        // MARGIN is the quiet zone in modules around the code. CHARACTER_SET makes non-ASCII
        // content encode as UTF-8.
        val hints = mapOf(
                EncodeHintType.CHARACTER_SET to "UTF-8",
                EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H,
                EncodeHintType.MARGIN to 1)
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)
        // zxing widens the matrix when the code needs more pixels than asked for
        val w = matrix.width
        val h = matrix.height
        // Pixels are laid out row by row: x = it % w and y = it / w. With w = 200, index 450 is
        // (50, 2).
        val pixels = IntArray(w * h) { if (matrix[it % w, it / w]) Color.BLACK else Color.WHITE }
        val bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
        if (logo == null) {
            return bitmap
        }
        // 二维码中心的图标占宽高的五分之一
        val result = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        // For a 500 x 500 code, the logo box is 100 x 100 with its top-left corner at (200, 200).
        val logoWidth = w / 5
        val logoHeight = h / 5
        val left = (w - logoWidth) / 2
        val top = (h - logoHeight) / 2
        // A null source rect scales the whole logo into the box, stretching it when its aspect
        // ratio differs.
        Canvas(result).drawBitmap(logo, null, Rect(left, top, left + logoWidth, top + logoHeight), null)
        return result
    }
}
