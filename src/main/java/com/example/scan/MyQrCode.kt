/*
 * Returns a QR code bitmap from EncodingHandler for non-blank content, optionally with the given
 * image; blank content gives null.
 */
package com.example.scan

import android.graphics.Bitmap

import com.example.scan.encoding.EncodingHandler

object MyQrCode {
    fun onCreateQrCode(content: String, width: Int, height: Int, tuPian: Bitmap? = null) =
            if (content.isBlank()) {
                null
            } else {
                EncodingHandler.createQRCode(content, width, height, tuPian)
            }
}
