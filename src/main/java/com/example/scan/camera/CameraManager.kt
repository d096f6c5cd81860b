package com.example.scan.camera

import android.content.Context
import android.content.res.Configuration
import android.hardware.Camera
import android.os.Handler
import android.view.SurfaceHolder

import java.io.IOException

/**
 * Holds the back camera for the scanner: opens it on a surface, runs the preview and hands single
 * preview frames (NV21 bytes) to the decoder.
 */
class CameraManager private constructor(private val context: Context) {

    /**
     * Process-wide instance: the first init wins and keeps only the application context, so no
     * activity is held past its life.
     */
    companion object {
        private var cameraManager: CameraManager? = null

        fun init(context: Context) {
            // Later init calls are ignored, even with a different context.
            if (cameraManager == null) {
                cameraManager = CameraManager(context.applicationContext)
            }
        }

        /** init must have run first. */
        fun get(): CameraManager = cameraManager!!
    }

    private var openCamera: Camera? = null
    private var previewing = false
    private var previewWidth = 0
    private var previewHeight = 0

    /** The open camera; reading it while the driver is closed throws. */
    val camera: Camera
        get() = openCamera ?: throw IllegalStateException("The camera is not open")

    @Throws(IOException::class)
    fun openDriver(holder: SurfaceHolder) {
        // An already open camera is reused. The no-argument Camera.open() opens the first
        // back-facing camera and returns null when there is none, which becomes the IOException.
        val camera = openCamera ?: (Camera.open() ?: throw IOException("No back camera"))
        openCamera = camera
        camera.setPreviewDisplay(holder)
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // This only rotates what is shown; preview callback bytes keep the sensor orientation.
            camera.setDisplayOrientation(90)
        }
        val parameters = camera.parameters
        val continuous = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
        if (parameters.supportedFocusModes?.contains(continuous) == true) {
            parameters.focusMode = continuous
            // Parameters are written back only when the mode is supported, so an unsupported focus
            // mode never reaches the driver.
            camera.parameters = parameters
        }
        // Every frame message from requestPreviewFrame is stamped with this size, so it must be
        // read after the parameters are final.
        previewWidth = parameters.previewSize.width
        previewHeight = parameters.previewSize.height
    }

    fun closeDriver() {
        openCamera?.release()
        openCamera = null
        previewing = false
    }

    fun startPreview() {
        if (!previewing) {
            openCamera?.startPreview()
            // With no open camera, previewing stays false, so stopPreview and requestPreviewFrame
            // then do nothing.
            previewing = openCamera != null
        }
    }

    fun stopPreview() {
        if (previewing) {
            // Clearing the pending one-shot callback keeps a late frame from arriving after the
            // stop.
            camera.setOneShotPreviewCallback(null)
            camera.stopPreview()
            previewing = false
        }
    }

    /**
     * The next preview frame goes to handler as message `what`: arg1 width, arg2 height, obj the
     * NV21 bytes.
     */
    fun requestPreviewFrame(handler: Handler, what: Int) {
        if (previewing) {
            // A one-shot callback delivers one frame per request; each further frame needs another
            // call.
            camera.setOneShotPreviewCallback { data, _ ->
                handler.obtainMessage(what, previewWidth, previewHeight, data).sendToTarget()
            }
        }
    }
}
