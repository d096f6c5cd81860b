/*
 * A scanning view that the host activity drives by hand: onInit inflates the scanner layout and
 * sets up the camera manager, then onResume, onPause and onDestroy must follow the activity's
 * lifecycle. The camera opens only once a surface exists, either directly in onResume when
 * hasSurface is already true, or later from surfaceCreated after onResume registers this view as
 * the holder callback. initCamera then creates the CaptureActivityHandler, and handleDecode plays
 * the beep and vibration and passes the decoded text to the click callback. The handler, the
 * surface flag and the torch flag are state shared across these calls.
 */
package com.example.scan

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.hardware.Camera
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Vibrator
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.LinearLayout
import android.widget.Toast

import com.example.scan.camera.CameraManager
import com.example.scan.decoding.CaptureActivityHandler
import com.example.scan.decoding.InactivityTimer
import com.example.scan.view.ViewfinderView
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result

import java.io.IOException
import java.util.Vector

class MyQrCodeScan(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs),
        SurfaceHolder.Callback {

    private var playBeep: Boolean = false //播放声音
    private var vibrate: Boolean = false //震动
    private var mediaPlayer: MediaPlayer? = null //音乐播放
    private var mIsLight = false
    private var hasSurface: Boolean = false //surface是否已创建

    /**
     * Set only in onInit, so handleDecode before onInit throws on this lateinit property.
     */
    private lateinit var click: (String) -> Unit
    lateinit var activity: Activity
    lateinit var viewfinderView: ViewfinderView
        private set
    private lateinit var inactivityTimer: InactivityTimer

    //警示音
    private val BEEP_VOLUME = 0.10f

    /**
     * Non-null while decoding runs on an open camera; initCamera creates it and onPause quits and
     * clears it.
     */
    private var handler: CaptureActivityHandler? = null

    /**
     * onResume resets both of these to null, and they are passed unchanged to
     * CaptureActivityHandler; nothing here sets another value.
     */
    private var decodeFormats: Vector<BarcodeFormat>? = null
    private var characterSet: String? = null // 字符集

    fun getCaptureHandler(): CaptureActivityHandler? {
        return handler
    }

    fun setCaptureHandler(handler: CaptureActivityHandler?) {
        this.handler = handler
    }

    /**
     * Must run before any other method. The layout is added before findViewById, because the
     * viewfinder only exists in this view once layout_scanner has been inflated.
     */
    fun onInit(activity: Activity, click: (String) -> Unit) {
        this.click = click
        this.activity = activity
        this.addView(LayoutInflater.from(activity).inflate(R.layout.layout_scanner, null))
        CameraManager.init(context) //初始化系统句柄

        viewfinderView = findViewById<ViewfinderView>(R.id.viewfinder_content)
        hasSurface = false
        inactivityTimer = InactivityTimer(activity)
    }

    /**
     * Flips between torch and off on the open camera. Calling it before the driver is open, or
     * after onPause closes it, fails on the camera access. onPause resets the flag, since closing
     * the camera turns the torch off.
     */
    fun onOpenLight() {
        val camera = CameraManager.get().camera
        val parameters = camera.parameters
        if (mIsLight) {
            mIsLight = false
            parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
        } else {
            mIsLight = true
            parameters.flashMode = Camera.Parameters.FLASH_MODE_TORCH
        }
        camera.parameters = parameters
    }

    fun onResume() {
        val surfaceView = findViewById<SurfaceView>(R.id.scanner_view)
        val surfaceHolder = surfaceView.holder
        // After a pause where the surface was kept, no new surfaceCreated arrives, so the camera
        // has to be opened here.
        if (hasSurface) {
            initCamera(surfaceHolder)
        } else {
            surfaceHolder.addCallback(this)
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        }
        decodeFormats = null
        characterSet = null

        playBeep = true
        val audioService = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // A silent or vibrate-only ringer turns the beep off, but vibrate is still set to true
        // below.
        if (audioService.ringerMode != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false
        }
        initBeepSound()

        vibrate = true
    }

    fun onPause() {
        // The handler is quit before closeDriver so that decoding stops before the camera it uses
        // is closed.
        if (handler != null) {
            handler!!.quitSynchronously()
            handler = null
        }
        CameraManager.get().closeDriver()
        mIsLight = false
    }

    fun onDestroy() {
        inactivityTimer.shutdown()
        // Clearing the reference lets initBeepSound build a new player if the view is resumed
        // again.
        mediaPlayer?.release()
        mediaPlayer = null
    }

    /**
     * 处理扫描结果
     */
    fun handleDecode(result: Result, barcode: Bitmap) {
        // Notifies the inactivity timer that a scan has happened.
        inactivityTimer.onActivity()
        playBeepSoundAndVibrate()
        val resultString = result.text
        // A null or empty text shows a toast and never reaches the click callback.
        if (TextUtils.isEmpty(resultString)) {
            Toast.makeText(
                    activity, "Scan failed!", Toast.LENGTH_SHORT).show()
        } else {
            click(resultString)
        }
    }

    fun drawViewfinder() {
        viewfinderView.drawViewfinder()
    }

    /**
     * If opening the camera throws, this shows a message and returns with no handler, so no scan
     * runs.
     */
    fun initCamera(surfaceHolder: SurfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder)
        } catch (ioe: IOException) {
            Toast.makeText(activity, "打开相机失败", Toast.LENGTH_SHORT).show()
            return
        } catch (e: RuntimeException) {
            Toast.makeText(activity, "打开相机失败", Toast.LENGTH_SHORT).show()
            return
        }

        // Creating the handler only when none exists keeps a repeated initCamera call from
        // starting a second one.
        if (handler == null) {
            handler = CaptureActivityHandler(
                    this,
                    decodeFormats, characterSet)
        }
    }

    fun initBeepSound() {
        // The player is built once; if the first onResume runs with a non-normal ringer, a later
        // onResume in normal mode creates it.
        if (playBeep && mediaPlayer == null) {
            // Makes the volume keys control the music stream, which is the stream the beep plays
            // on.
            activity.volumeControlStream = AudioManager.STREAM_MUSIC
            mediaPlayer = MediaPlayer()
            mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
            mediaPlayer!!.setOnCompletionListener(beepListener)

            val file = resources.openRawResourceFd(
                    R.raw.beep)
            try {
                mediaPlayer!!.setDataSource(file.fileDescriptor,
                        file.startOffset, file.length)
                file.close()
                // Both channels are set to BEEP_VOLUME, which is a tenth of full volume.
                mediaPlayer!!.setVolume(BEEP_VOLUME, BEEP_VOLUME)
                mediaPlayer!!.prepare()
            } catch (e: IOException) {
                // A failed setup leaves no player, so playBeepSoundAndVibrate then skips the
                // sound.
                mediaPlayer = null
            }

        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private val beepListener = MediaPlayer.OnCompletionListener { it.seekTo(0) }

    /**
     * 播放声音和震动
     */
    fun playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            // Each start plays from the beginning, because the completion listener rewinds the
            // player to 0.
            mediaPlayer!!.start()
        }
        if (vibrate) {
            val vibrator = activity
                    .getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // Vibrates for 200 milliseconds.
            vibrator.vibrate(200)
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Only the flag is cleared here; the camera itself is closed in onPause.
        hasSurface = false
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // The guard keeps the camera from being opened twice if surfaceCreated arrives while
        // hasSurface is still true.
        if (!hasSurface) {
            hasSurface = true
            initCamera(holder)
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
}
