/*
 * Lets a screen get an image from the camera or the gallery, optionally cropped by the system crop
 * activity, and hands back the path of a local JPEG. onShow builds a bottom dialog, picks a fresh
 * target path in the external cache and starts the camera or picker with a request code from Type.
 * The caller must pass its onActivityResult to getPic, which returns that path directly,
 * re-encodes a picked image into it, or starts the crop activity, which writes to the same path.
 * filePath is shared across these calls, so getPic must follow the onShow that set it.
 * onZoomAndWriteToSdcard separately recompresses a file on a background thread through MyTask.
 */
package com.example.xutils.dialog

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.example.xutils.R
import com.example.xutils.tools.MyScreen
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * 选择图片  1.拍照  2.本地选择图片，3.裁剪
 */
object MyChoicePicDialog {
    /**
     * The last compression task started; starting a new one cancels it if it is still running.
     */
    private var mTask:MyTask?=null
    /**
     * Dialog built by onInit; onDismiss sets it back to null.
     */
    private var mDialog: Dialog? = null
    /**
     * Target JPEG path chosen by each onShow; the camera, the crop activity and the re-encode all
     * write here, and getPic returns it, so it must not change between onShow and the matching
     * getPic.
     */
    private var filePath = ""

    /**
     * Request codes given to startActivityForResult and matched again in getPic.
     */
    enum class Type(val vales:Int){
        PAIZAHO(1000),BENDI(1001),JIANQIE(1002)
    }

    fun onInit(context: Context){
        mDialog = Dialog(context, R.style.bantongming_background_dialog).run {
            setContentView(R.layout.choice_pic_dialog)
            setCancelable(false)
            window!!.run {
                //设置弹出的动画效果
                setWindowAnimations(R.style.dialog_bottom_animation)
                //设置弹出的位置
                setGravity(Gravity.BOTTOM)
                //设置宽度
                attributes.apply {
                    MyScreen.run {
                        // Dialog width is the screen width minus 10dp converted to pixels.
                        width=screenWidth-dip2px(10f)
                    }
                }
            }
            // run returns its last expression, so the dialog itself is what gets stored in
            // mDialog.
            this
        }
    }

    /**
     * 拍照
     * type是设置那些功能可见 0拍照，本地都可见  1拍照可见，2本地可见
     */
    fun onShow(activity: Activity,fragment: Fragment?=null,type:Int=0){
        onInit(activity)
        // A millisecond timestamp as the file name gives each onShow a new file; the !! throws if
        // external storage has no cache directory.
        filePath=activity.externalCacheDir!!.path+"/"+ System.currentTimeMillis()+".jpeg"
        mDialog?.run {
            //设置可见性
            when(type){
                1->{
                    findViewById<TextView>(R.id.choice_pic_dialog_tv_camera).setBackgroundResource(R.drawable.btn_circular_bg)
                    findViewById<TextView>(R.id.choice_pic_dialog_tv_get_from_local).visibility= View.GONE
                }
                2->{
                    findViewById<TextView>(R.id.choice_pic_dialog_tv_camera).visibility=View.GONE
                    findViewById<TextView>(R.id.choice_pic_dialog_tv_get_from_local).setBackgroundResource(R.drawable.btn_circular_bg)
                }
            }

            findViewById<TextView>(R.id.choice_pic_dialog_tv_camera).setOnClickListener {
                // 激活相机
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // From N on, another app cannot be handed a file Uri, so a FileProvider content
                // Uri with authority packageName plus ".fileProvider" is passed with read and
                // write grants; assigning flags replaces any earlier flags before addFlags.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                    intent.flags=Intent.FLAG_GRANT_READ_URI_PERMISSION
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity,activity.packageName+".fileProvider", File(filePath)))
                }else{
                    // 指定照片存储路径
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(filePath)))
                }
                //跳转方式1：fragment 跳转
                if(fragment == null) activity.startActivityForResult(intent, Type.PAIZAHO.vales) //跳转方式2：activity 跳转
                else fragment.startActivityForResult(intent, Type.PAIZAHO.vales)  //跳转方式3：fragment 创建activity 跳转
                // The dialog closes as soon as the camera starts; the photo arrives later through
                // the caller's onActivityResult.
                onDismiss()
            }

            findViewById<TextView>(R.id.choice_pic_dialog_tv_get_from_local).setOnClickListener {
                // The result intent of this pick carries the chosen image's Uri as its data.
                val intent = Intent(Intent.ACTION_PICK,null)
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                //跳转
                if(fragment == null) activity.startActivityForResult(intent, Type.BENDI.vales)  //跳转方式2：activity 跳转
                else fragment.startActivityForResult(intent, Type.BENDI.vales)  //跳转方式3：fragment 创建activity 跳转
                onDismiss()
            }

            findViewById<TextView>(R.id.choice_pic_dialog_tv_cancel).setOnClickListener {
                onDismiss()
            }
            show()
        }
    }

    fun onDismiss(){
        mDialog?.run {
            if (isShowing) {
                dismiss()
            }
        }
        this.mDialog=null
    }

    /**
     * 在需要得到图片的页面  onActivityResult 里面调用
     */
    fun getPic(activity: Activity,fragment: Fragment?=null,requestCode:Int,intent: Intent?,callBack: (String) -> Unit,aspectx:Int=0,aspecty:Int=0){
            //拍照选择图片
            when(requestCode){
                // The camera writes straight to filePath and the result intent is not read; the
                // file existing is the only test, so if no file was written nothing is called
                // back. With aspectx 0 the path is returned as is, otherwise the photo is sent to
                // crop.
                Type.PAIZAHO.vales->{
                    // 存储照片文件
                    val file = File(filePath)
                    // 判断照片文件是否存在
                    if (file.exists()) {
                        if(aspectx==0)callBack.invoke(filePath)
                        else{
                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                                onStartPhotoZoom(activity,fragment, FileProvider.getUriForFile(activity,activity.packageName+".fileProvider", file),aspectx,aspecty)
                            }else{
                                onStartPhotoZoom(activity,fragment, Uri.fromFile(file),aspectx,aspecty)
                            }

                        }

                    }
                }
                // A null result intent returns without calling back.
                Type.BENDI.vales->{
                    if(intent==null)return
                    // aspectx 0 means no crop was asked for.
                    if(aspectx==0){
                        val uri = intent.data
                        try {
                            // The picked image is re-encoded into filePath so the callback always
                            // gets a local file path rather than a content Uri. An item that does not
                            // decode as an image, or a failed write, is not reported.
                            val bitmap = activity.contentResolver.openInputStream(uri!!).use { BitmapFactory.decodeStream(it) }
                            if (bitmap != null && onWriteToSdcard(bitmap)) callBack.invoke(filePath)
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }
                    }else{
                        val uri = intent.data
                        // The picked Uri is cropped; the crop output still goes to filePath.
                        onStartPhotoZoom(activity,fragment,uri!!,aspectx,aspecty)
                    }
                }
                // The crop activity has already written to filePath, so a non-null result intent
                // is enough to return it.
                Type.JIANQIE.vales->{
                    if(intent!=null){
                        callBack.invoke(filePath)
                    }
                }
            }
    }

    /**
     * 调用截取照片
     * aspectx   截取的宽度
     * aspecty   截取的高度
     */
     fun onStartPhotoZoom(activity: Activity,fragment: Fragment?,uri: Uri,aspectx:Int,aspecty :Int){
        val intent = Intent("com.android.camera.action.CROP")
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        intent.setDataAndType(uri, "image/*")
        intent.putExtra("crop", "true")
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", aspectx)
        // outputX and outputY reuse the aspect values, so aspectx 300 and aspecty 200 give a 3:2
        // crop saved at 300 by 200 pixels.
        intent.putExtra("aspectY", aspecty)
        //假如放大的大小
        intent.putExtra("outputX", aspectx)
        intent.putExtra("outputY", aspecty)
        intent.putExtra("scale", true)
        // The crop output is filePath: from N on as a FileProvider content Uri, which the clip data
        // carries so that the write grant reaches the crop app; before N as a file Uri.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            val output = FileProvider.getUriForFile(activity,activity.packageName+".fileProvider", File(filePath))
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output)
            intent.clipData = ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, output)
        }else{
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(filePath)))
        }
        intent.putExtra("return-data", false)//是否以bitmap返回否则返回地址
        //返回数据类型，可以写成 Bitmap.CompressFormat.PNG等
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        intent.putExtra("noFaceDetection", true) // face detection
        intent.putExtra("scale", true)
        intent.putExtra("scaleUpIfNeeded", true)
        // Starting through the fragment sends the result to that fragment's onActivityResult,
        // where getPic must then be called.
        if(fragment!=null) {
            fragment.startActivityForResult(intent, Type.JIANQIE.vales)
        } else {
            activity.startActivityForResult(intent, Type.JIANQIE.vales)
        }
    }

    /**
     * 写入到sdcard中，宽度超过1000时先按比例缩小; returns false when the file could not be written
     */
    fun onWriteToSdcard(aBitmap: Bitmap): Boolean{
        // Only the width rule applies here: wider than 1000 pixels is scaled down to 1000 wide,
        // otherwise the bitmap is kept as is.
        val bitmap = zoomImage(aBitmap,1000.0,0.0)
        val baos = ByteArrayOutputStream()
        // Quality 100 JPEG is built in memory and then written in one go.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        try {
            // use closes the stream even when the write throws.
            FileOutputStream(File(filePath)).use { fos ->
                fos.write(baos.toByteArray())
                fos.flush()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }
        return true
    }

    /**
     * 指定一个宽 长，修改图片；当宽大于设置宽时，调整。同样高调整
     */
    fun zoomImage(bgimage: Bitmap, newWidth: Double,newHeight: Double): Bitmap {
        // 获取这个图片的宽和高
        val width = bgimage.width.toFloat()
        val height = bgimage.height.toFloat()
        // 创建操作图片用的matrix对象
        val matrix = Matrix()
        // 计算宽高缩放率
        var bitmap:Bitmap
        // A positive newWidth wins and newHeight is then ignored; a bitmap no larger than the
        // target is returned unchanged. For 4000x3000 and newWidth 1000, scaleWidth is 0.25 and
        // scaleHeight is (1000*3000/4000)/3000 = 0.25, giving 1000x750.
        if(newWidth>0.0){
            if(newWidth<width){
                val scaleWidth = newWidth.toFloat()/ width
                val scaleHeight = (newWidth.toFloat()*height/width)/height
                matrix.postScale(scaleWidth, scaleHeight)
                // Drawing the whole source through the matrix yields a new scaled bitmap.
                bitmap =Bitmap.createBitmap(bgimage, 0, 0, width.toInt(),height.toInt(), matrix, true)
            }else bitmap=bgimage
        } else if(newHeight>0.0){
            // Same rule by height: 800x1600 with newHeight 400 scales both sides by 0.25 to
            // 200x400.
            if(newHeight<height){
                val scaleHeight = newHeight.toFloat()/ height
                val scaleWidth = (newHeight.toFloat()*width/height)/width
                matrix.postScale(scaleWidth, scaleHeight)
                bitmap= Bitmap.createBitmap(bgimage, 0, 0, width.toInt(), height.toInt(), matrix, true)
            }else bitmap=bgimage
        } else{
            bitmap=bgimage
        }
        // 创建新的图片
        return bitmap
    }

    /**
     * 线程环境写入图片，不断降低质量压缩，直到图片字节数除以size小于size
     */
    fun onZoomAndWriteToSdcard(activity: Activity,path:String,size:Int,callBack: (String) -> Unit){
        // cancel(true) may interrupt the old task, and a cancelled AsyncTask skips onPostExecute,
        // so only the newest task calls back.
        if(mTask!=null&&!mTask!!.isCancelled)mTask?.cancel(true)
        mTask=null
        mTask = MyTask(activity,path,size,callBack).apply {
            // The thread pool lets this run alongside other AsyncTasks instead of waiting on the
            // serial default executor.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    internal class MyTask(activity: Activity,val path:String,val size:Int,val callBack: (String) -> Unit):AsyncTask<Void,Void,Void>(){
        /**
         * Each task writes to its own new path, fixed when the task is built, not to the object's
         * filePath.
         */
        private val filePath=activity.externalCacheDir!!.path+"/"+ System.currentTimeMillis()+".jpeg"
        override fun doInBackground(vararg params: Void?): Void? {
            val bitmap= BitmapFactory.decodeFile(path)
            // A path that does not decode to an image cancels the task, so nothing is called back.
            if (bitmap == null) { cancel(false); return null }
            val bos = ByteArrayOutputStream()
            var options = 80
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, bos)//将压缩后的图片保存到baos中
            // size is a divisor, so it must be above zero; with size 300 the loop runs while the
            // JPEG is at least 90000 bytes. Qualities tried are 80, 60, 40, 20 and 0, and after 0
            // it stops even if the data is still that large.
            while (bos.size() / size >= size && options > 0) {//循环判断压缩后图片是否仍然过大，过大继续压缩
                bos.reset()//重置baos即清空baos
                options -= 20//每次都减少20
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, bos)//这里压缩options%，把压缩后的数据存放到baos中

            }
            try {
                FileOutputStream(File(filePath)).use { fos ->
                    fos.write(bos.toByteArray())
                    fos.flush()
                }
            } catch (e: IOException) {
                e.printStackTrace()
                // A failed write cancels the task too, so no path to a missing or partial file is
                // called back.
                cancel(false)
            }

            return null
        }
        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            // Runs on the main thread once the file is written; a cancelled task calls nothing back.
            callBack.invoke(filePath)
        }
    }

}
