/*
 * Wraps xUtils image loading and saves bitmaps as JPEG files. loadPic passes an ImageView, a path
 * and placeholder resources to x.image(). savePicToSD encodes a bitmap in memory and writes it to
 * the given path. It then asks the media scanner to index that file before calling onSuccess.
 */
package com.example.xutils.img

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import org.xutils.image.ImageOptions
import org.xutils.x

object MyImage
{
    // Both fields are read as defaults on every loadPic call, so setting them once at startup
    // affects each later call that omits those arguments. Both start at 0.
    var mDefaultPic : Int = 0          // 默认图片
    var mDefaultFailedPic : Int = 0    // 加载失败图片

    /**********************************************************************************************
     * 加载图片
     **********************************************************************************************/
    fun loadPic(
        imageView: ImageView,
        picPath : String,
        defaultPic : Int = mDefaultPic,
        failedPic : Int = mDefaultFailedPic,
        scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP)
    {
        val options = ImageOptions.Builder()
            .setImageScaleType(scaleType)
            .setLoadingDrawableId(defaultPic)
            .setFailureDrawableId(failedPic)
            .build()
        // The loading drawable is shown until xUtils finishes. The failure drawable is used if
        // loading fails.
        x.image().bind(imageView, picPath, options)
    }

    /**********************************************************************************************
     * 保存bitmap到SD卡
     **********************************************************************************************/
    fun savePicToSD(
        activity : Activity,
        bitmap: Bitmap,
        path: String,
        onSuccess : (() -> Unit) ?= null,
        onFailure : (() -> Unit) ?= null)
    {
        // The whole quality-100 JPEG is held in memory before the file is opened. Compress runs
        // outside the try, so only file write errors reach onFailure.
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)

        try
        {
            // The stream is closed whether or not the write succeeds; only IOException is caught.
            FileOutputStream(File(path)).use { fos ->
                fos.write(baos.toByteArray())
                fos.flush()
            }

            // 更新系统图库
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            intent.data = Uri.fromFile(File(path))
            activity.sendBroadcast(intent)

            if (null != onSuccess)
                onSuccess()

        } catch (e: IOException)
        {
            if (null != onFailure)
                onFailure()

            e.printStackTrace()
        }
    }
}
