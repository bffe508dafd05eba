package com.vallazo.fs.view

import android.graphics.Point
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.view.TextureView
import kotlin.math.abs

/**
 * Opens a camera of android.hardware.Camera, shows its preview on a TextureView and takes pictures,
 * telling a [CameraListener]. Built with [Builder]; init, then start/stop with the screen, release at
 * the end.
 */
@Suppress("DEPRECATION")
class CameraHelper private constructor(builder: Builder) : TextureView.SurfaceTextureListener {

    /** What takePicture hands over: a JPEG, or the latest preview frame as the camera gives it. */
    enum class TakePictureType { JPG, RGB }

    private val mPreviewViewSize = builder.previewViewSize
    private val mRotation = builder.rotation
    private val mAdditionalRotation = builder.additionalRotation
    private val mSpecificCameraId = builder.specificCameraId
    private val mIsMirror = builder.isMirror
    private val mTakePictureType = builder.takePictureType
    private var mPreviewView: TextureView? = builder.previewView
    private var mListener: CameraListener? = builder.listener

    private var mCamera: Camera? = null
    private var mCameraId = 0
    private var mDisplayOrientation = 0
    private var mPreviewSize: Camera.Size? = null
    private var mLastFrame: ByteArray? = null

    fun init() {
        mPreviewView?.surfaceTextureListener = this
        mPreviewView?.scaleX = if (mIsMirror) -1f else 1f
    }

    @Synchronized
    fun start() {
        if (mCamera != null) return
        try {
            mCameraId = findCamera()
            val camera = Camera.open(mCameraId)
            mCamera = camera
            val info = Camera.CameraInfo().also { Camera.getCameraInfo(mCameraId, it) }
            mDisplayOrientation = displayOrientation(info)
            camera.setDisplayOrientation(mDisplayOrientation)
            val params = camera.parameters
            mPreviewSize = bestPreviewSize(params.supportedPreviewSizes)?.also { params.setPreviewSize(it.width, it.height) }
            camera.parameters = params
            camera.setPreviewCallback { data, c -> mLastFrame = data; mListener?.onPreview(data, c) }
            mPreviewView?.surfaceTexture?.let { startPreview(it) }
            mListener?.onCameraOpened(camera, mCameraId, mDisplayOrientation, mIsMirror)
        } catch (e: Exception) {
            mCamera?.release()
            mCamera = null
            mListener?.onCameraError(e)
        }
    }

    @Synchronized
    fun stop() {
        val camera = mCamera ?: return
        mCamera = null
        camera.setPreviewCallback(null)
        camera.stopPreview()
        camera.release()
        mListener?.onCameraClosed()
    }

    fun release() {
        stop()
        mPreviewView?.surfaceTextureListener = null
        mPreviewView = null
        mListener = null
    }

    @Synchronized
    fun takePicture() {
        val camera = mCamera ?: return
        val width = mPreviewSize?.width ?: 0
        val height = mPreviewSize?.height ?: 0
        if (mTakePictureType == TakePictureType.RGB) {
            mListener?.onTakePicture(width, height, mTakePictureType, mDisplayOrientation, mLastFrame)
            return
        }
        camera.takePicture(null, null) { data, c ->
            mListener?.onTakePicture(width, height, mTakePictureType, mDisplayOrientation, data?.takeIf { it.isNotEmpty() })
            if (mCamera === c) c.startPreview()
        }
    }

    private fun findCamera(): Int {
        val info = Camera.CameraInfo()
        for (id in 0 until Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(id, info)
            if (info.facing == mSpecificCameraId) return id
        }
        if (Camera.getNumberOfCameras() == 0) throw IllegalStateException("no camera")
        return 0
    }

    private fun displayOrientation(info: Camera.CameraInfo): Int {
        val degrees = mRotation * 90
        val result = if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) (360 - (info.orientation + degrees) % 360) % 360
        else (info.orientation - degrees + 360) % 360
        return (result + mAdditionalRotation) % 360
    }

    /** The size whose aspect is nearest the preview view's (the camera's sizes are landscape). */
    private fun bestPreviewSize(sizes: List<Camera.Size>?): Camera.Size? {
        val view = mPreviewViewSize ?: return sizes?.firstOrNull()
        val want = maxOf(view.x, view.y).toFloat() / maxOf(minOf(view.x, view.y), 1)
        return sizes?.minByOrNull { abs(it.width.toFloat() / maxOf(it.height, 1) - want) }
    }

    private fun startPreview(texture: SurfaceTexture) {
        mCamera?.apply { setPreviewTexture(texture); startPreview() }
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        synchronized(this) { startPreview(surface) }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        mListener?.onCameraConfigurationChanged(mCameraId, mDisplayOrientation)
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        synchronized(this) { mCamera?.stopPreview() }
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

    class Builder {
        internal var previewViewSize: Point? = null
        internal var rotation = 0
        internal var additionalRotation = 0
        internal var specificCameraId = Camera.CameraInfo.CAMERA_FACING_BACK
        internal var isMirror = false
        internal var takePictureType = TakePictureType.JPG
        internal var previewView: TextureView? = null
        internal var listener: CameraListener? = null

        fun previewViewSize(size: Point) = apply { previewViewSize = size }
        fun rotation(rotation: Int) = apply { this.rotation = rotation }
        fun additionalRotation(degrees: Int) = apply { additionalRotation = degrees }
        fun specificCameraId(facing: Int) = apply { specificCameraId = facing }
        fun isMirror(mirror: Boolean) = apply { isMirror = mirror }
        fun takePictureType(type: TakePictureType) = apply { takePictureType = type }
        fun previewOn(view: TextureView) = apply { previewView = view }
        fun cameraListener(listener: CameraListener) = apply { this.listener = listener }
        fun build() = CameraHelper(this)
    }
}
