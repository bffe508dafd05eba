package com.vallazo.fs.view

import android.hardware.Camera

/** What [CameraHelper] reports; the calls may come from any thread. */
interface CameraListener {
    fun onCameraOpened(camera: Camera?, cameraId: Int, displayOrientation: Int, isMirror: Boolean)

    fun onPreview(data: ByteArray?, camera: Camera?)

    fun onCameraClosed()

    fun onCameraError(e: Exception?)

    fun onCameraConfigurationChanged(cameraID: Int, displayOrientation: Int)

    /** data is null when the camera gave no picture. */
    fun onTakePicture(width: Int, height: Int, takePictureType: CameraHelper.TakePictureType?, displayOrientation: Int, data: ByteArray?)
}
