/*
 * Shows a live back-camera preview on a SurfaceView and saves one still as a JPEG in
 * F.imageFolder, then finishes with its path. The camera is opened on each resume and released on
 * each pause, and the surface callbacks start and stop the preview on whichever camera is open at
 * that moment.
 */
package com.vallazo.fs.view.certificateCamera

import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import com.vallazo.common.activity.BaseActivity
import com.vallazo.fs.F
import com.vallazo.fs.R
import java.io.File

/**
 * Takes a photo with the back camera; returns RESULT_OK with the JPEG's path in "path".
 */
@Suppress("DEPRECATION")
class CameraActivity : BaseActivity(), View.OnClickListener, SurfaceHolder.Callback {
    private var mCamera: Camera? = null

    override fun getLayoutResID() = R.layout.activity_camera

    override fun init() {
        findViewById<SurfaceView>(R.id.camera_surface).holder.addCallback(this)
        for (id in intArrayOf(R.id.btn_back, R.id.camera_btn_take)) findViewById<View>(id).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Opening can throw when the camera is busy or not permitted; that becomes null plus a
        // toast, and every later camera call is skipped through the safe call.
        mCamera = runCatching { Camera.open() }.getOrNull()
        if (mCamera == null) showToast("无法打开相机")
    }

    override fun onPause() {
        super.onPause()
        mCamera?.release()
        mCamera = null
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // The preview starts only if the camera is already open when the surface appears.
        mCamera?.run {
            setPreviewDisplay(holder)
            startPreview()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        mCamera?.stopPreview()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
            // The third callback receives the JPEG bytes; the file is named by the current time in
            // milliseconds, and the screen finishes after the first picture.
            R.id.camera_btn_take -> mCamera?.takePicture(null, null) { data, _ ->
                val file = File(F.imageFolder, "${System.currentTimeMillis()}.jpg")
                file.writeBytes(data)
                setResult(Activity.RESULT_OK, Intent().putExtra("path", file.absolutePath))
                finish()
            }
            else -> {
            }
        }
    }
}
