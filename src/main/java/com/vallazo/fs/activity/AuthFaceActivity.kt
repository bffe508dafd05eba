/*
 * Runs the face check. It builds a front camera preview once the layout is measured and camera
 * permission is granted, then captures a JPG, rotates it, shows it, saves it and hands it to the
 * inherited compress and upload flow. After the upload, three requests run in a fixed chain (face
 * check, profile update, profile fetch), each started from disposeResult when the previous one
 * succeeds, with initParams filling in each request's parameters. The name and ID number come from
 * AuthIdActivity through the intent extras. Moving on to FillInfo3Activity posts AuthFaceSuccess
 * so the earlier screens close.
 */
package com.vallazo.fs.activity

import android.Manifest
import android.content.pm.ActivityInfo
import android.graphics.BitmapFactory
import android.graphics.Point
import android.hardware.Camera
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView

import com.vallazo.common.util.ImageTools
import com.vallazo.common.util.statusbar.StatusBarCompat
import com.vallazo.fs.F
import com.vallazo.fs.R
import com.vallazo.fs.constants.API
import com.vallazo.fs.dialog.FaceErrorDialog
import com.vallazo.fs.dialog.FaceSuccessDialog
import com.vallazo.fs.model.AuthFaceSuccess
import com.vallazo.fs.model.MParam
import com.vallazo.fs.result.Result
import com.vallazo.fs.result.ResultGetProfile
import com.vallazo.fs.view.CameraHelper
import com.vallazo.fs.view.CameraListener
import com.vallazo.fs.view.RoundTextureView
import com.tbruyelle.rxpermissions.RxPermissions

import de.greenrobot.event.EventBus

/**
 * 人脸识别
 */
class AuthFaceActivity : UploadPhotoBaseActivity(), View.OnClickListener,
    ViewTreeObserver.OnGlobalLayoutListener, CameraListener {

    private lateinit var mTextureView: RoundTextureView
    private lateinit var mImgPreview: ImageView
    /**
     * Null until onGlobalLayout gets camera permission and calls initCamera, so the lifecycle
     * calls made through ?. do nothing before that.
     */
    private var mCameraHelper: CameraHelper? = null
    private var mName = ""
    private var mIdNum = ""
    /**
     * URL of the uploaded photo, set in onFinishUpload and sent by both the face check and the
     * profile update.
     */
    private var mFaceImg = ""
    /**
     * The file name is fixed, so each capture overwrites the previously saved photo in
     * F.imageFolder.
     */
    private var mPhotoName = "authPhoto.jpg"

    override fun init() {
        loadExtraData()
        initView()
        setListener()
    }

    private fun loadExtraData() {
        val extra = intent.extras
        if (extra != null) {
            mName = extra.getString("id_name", "")
            mIdNum = extra.getString("id_num", "")
        }
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)

        // Keeps the screen awake and pins the orientation, so the rotation that initCamera reads
        // from the display stays the current one.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // 锁定当前屏幕方向
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED

        mTextureView = findViewById(R.id.auth_face_texture_preview)
        // Camera setup waits for onGlobalLayout because the preview size comes from the view's
        // measured width and height, which are zero before layout.
        mTextureView.viewTreeObserver.addOnGlobalLayoutListener(this)
        mImgPreview = findViewById(R.id.auth_face_img_preview)
    }

    private fun setListener() {
        intArrayOf(
            R.id.btn_back,
            R.id.auth_face_btn_capture
        ).forEach {
            findViewById<View>(it).setOnClickListener(this)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_back -> {
                finish()
            }

            R.id.auth_face_btn_capture -> {
                //拍照
                mCameraHelper?.takePicture()
            }
        }
    }

    private fun initCamera() {
        mCameraHelper = CameraHelper.Builder()
            .previewViewSize(Point(mTextureView.measuredWidth, mTextureView.measuredHeight))
            //屏幕方向
            .rotation(windowManager.defaultDisplay.rotation)
            .additionalRotation(0)
            .specificCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT)
            //设置是否手机左右镜像翻转预览画面
            .isMirror(false)
            //设置拍照获取的是JPG或RGB数据
            .takePictureType(CameraHelper.TakePictureType.JPG)
            .previewOn(mTextureView)
            .cameraListener(this)
            .build()
        // init runs before start here; onResume later calls start again on the same helper.
        mCameraHelper?.init()
        mCameraHelper?.start()
    }

    override fun onCameraConfigurationChanged(cameraID: Int, displayOrientation: Int) {

    }

    override fun onCameraClosed() {

    }

    override fun onCameraError(e: Exception?) {
        e?.printStackTrace()
    }

    override fun onTakePicture(
        width: Int,
        height: Int,
        takePictureType: CameraHelper.TakePictureType?,
        displayOrientation: Int,
        data: ByteArray?
    ) {
        // Switches to the UI thread before touching mImgPreview; a null data buffer skips the
        // capture entirely.
        runOnUiThread {
            if (data != null) {
                // Rotates the decoded JPG by 360 minus the display orientation, e.g. 90 becomes
                // 270 degrees, while 0 gives 360, a full turn.
                val photo = ImageTools.rotateBitmapByDegree(
                    BitmapFactory.decodeByteArray(data, 0, data.size),
                    360 - displayOrientation
                )
                mImgPreview.setImageBitmap(photo)

                // Compression starts only if the save succeeds, using a list that holds just the
                // saved path, starting at index 0.
                if (ImageTools.savePhotoToSDCard(photo, F.imageFolder, mPhotoName)) {
                    val imgPaths = arrayListOf(
                        F.imageFolder + "/" + mPhotoName
                    )

                    compressPhoto(imgPaths, 0)
                }

            }
        }
    }

    override fun onPreview(data: ByteArray?, camera: Camera?) {

    }

    override fun onCameraOpened(
        camera: Camera?,
        cameraId: Int,
        displayOrientation: Int,
        isMirror: Boolean
    ) {
        runOnUiThread {
            // The radius is half the smaller side, e.g. a 600 by 800 view gives 300, so turnRound
            // draws a circle that fits inside the view.
            mTextureView.setRadius(Math.min(mTextureView.width, mTextureView.height) / 2)
            mTextureView.turnRound()
        }
    }

    /**
     * 布局加载完成后初始化相机
     */
    override fun onGlobalLayout() {
        // Removed first so camera setup and the permission request happen only once, not on every
        // later layout pass.
        mTextureView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        RxPermissions(this)
            .request(Manifest.permission.CAMERA)
            .subscribe { granted ->
                if (granted) {
                    initCamera()
                } else {
                    showToast("相机权限授权失败，请到设置里开启权限")
                }
            }
    }

    override fun onResume() {
        super.onResume()

        // The helper is null before the first initCamera, so the first resume does nothing and the
        // camera is started from initCamera instead.
        mCameraHelper?.start()
    }

    override fun onPause() {
        // The camera is stopped before super.onPause, as it is released before super.onDestroy.
        mCameraHelper?.stop()
        super.onPause()
    }

    override fun onDestroy() {
        mCameraHelper?.release()

        super.onDestroy()
    }

    override fun onFinishUpload() {
        // Uses the URL of the first uploaded image; an empty URL ends the flow without sending any
        // request.
        mFaceImg = mImgParams[0].url
        if (!TextUtils.isEmpty(mFaceImg)) {
            loadData(API.FACE_AI_CHECK_ID, true)
        }
    }

    override fun initParams(param: MParam) {
        super.initParams(param)

        // Each API in the chain gets its own parameters from the fields filled in by loadExtraData
        // and onFinishUpload.
        when (param.api) {
            API.FACE_AI_CHECK_ID -> {
                param.addParam("faceImg", mFaceImg)
                param.addParam("name", mName)
                param.addParam("idNum", mIdNum)
                param.addParam("memberNum", F.mUser.memberNo)
            }

            API.UPDATE_INFO -> {
                param.addParam("identity_no", mIdNum)
                // The photo is sent as a one-element list holding the uploaded URL.
                param.addParam("identity_photo", arrayListOf(mFaceImg))
                param.addParam("needUpdateStatus", false)
            }
            else -> {}
        }
    }

    override fun disposeResult(
        api: API,
        response: String?
    ) {
        super.disposeResult(api, response)

        // A null response ends any of the three steps with the generic failure toast, before any
        // parsing.
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.FACE_AI_CHECK_ID -> {
                val result = fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    // 超出错误次数
                    if (result.isOverFaceIdCheckCount) {
                        // Records on the shared user that the check limit was reached and persists
                        // it; the error dialog is still shown afterwards.
                        F.mUser.overFaceIdCheckCount = 1
                        F.updateUserInfo()
                    }

                    showFaceErrorDialog(result.friendlyMessage)
                    return
                }

                // Marks the check as passed and persists it before the UPDATE_INFO step starts.
                F.mUser.passFaceIdCheck = 1
                F.updateUserInfo()

                loadData(API.UPDATE_INFO, true)
            }

            API.UPDATE_INFO -> {
                val result = fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.friendlyMessage)
                    return
                }

                loadData(API.GET_PROFILE, true)
            }

            API.GET_PROFILE -> {
                val result = fromJson(response, ResultGetProfile::class.java)
                if (!result.isSuccess) {
                    showToast(result.friendlyMessage)
                    return
                }
                val data = result.data
                // If the data field is null, nothing happens: the user is not updated and no
                // dialog is shown.
                if (data != null) {
                    F.mUser.setUserInfo(data)
                    F.updateUserInfo()

                    showFaceSuccessDialog()
                }
            }
            else -> {}
        }
    }

    private fun showFaceErrorDialog(hintTxt: String?) {
        val dialog = FaceErrorDialog(this)
        dialog.setHintTxt(hintTxt)
        // Trying again closes only this screen; choosing to upload an ID takes the same exit as a
        // pass.
        dialog.setOnFaceErrorActionListener(object : FaceErrorDialog.OnFaceErrorActionListener {
            override fun onFaceTryAgain() {
                finish()
            }

            override fun onUploadId() {
                switch2Next()
            }
        })
        // Stretches the dialog to F.mDisplayWidth and centres it, the same way the success dialog
        // is set up.
        val params = dialog.window?.attributes
        params?.width = F.mDisplayWidth
        dialog.window?.attributes = params
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.show()
    }

    private fun showFaceSuccessDialog() {
        val dialog = FaceSuccessDialog(this)
        dialog.setOnFaceSuccessActionListener(object : FaceSuccessDialog.OnFaceSuccessActionListener {
            override fun onFacePass() {
                switch2Next()
            }
        })
        val params = dialog.window?.attributes
        params?.width = F.mDisplayWidth
        dialog.window?.attributes = params
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.show()
    }

    private fun switch2Next() {
        // Posted before switching so that AuthActivity and AuthIdActivity, which are registered on
        // EventBus, finish themselves; this screen closes through switchActivityAndFinish.
        EventBus.getDefault().post(AuthFaceSuccess())
        switchActivityAndFinish(FillInfo3Activity::class.java, intent.extras)
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_auth_face
    }
}
