/*
 * Gives activities a shared photo pipeline: it takes or picks images, compresses them, asks the
 * backend for upload slots, pushes each file to Alibaba Cloud OSS, then hands the resulting URLs
 * to the subclass. Control runs as a chain. compressPhoto walks the chosen paths one at a time,
 * then loadData(API.UPLOAD_NOTIFY) sends mFileUploads through initParams. disposeResult stores the
 * returned slots and starts uploadNextPhoto, which each OSS callback calls again until every file
 * has been tried. The lists are shared state that clearTemp resets at the start of each batch and
 * after onFinishUpload, so starting a new batch mid-upload wipes the running one.
 */
package com.vallazo.fs.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.AsyncTask
import android.provider.MediaStore
import android.view.Gravity
import androidx.core.content.FileProvider
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.android.volley.DefaultRetryPolicy
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.RequestFuture
import com.android.volley.toolbox.Volley
import com.vallazo.common.util.ImageTools
import com.vallazo.common.util.L
import com.vallazo.common.util.compressor.Compressor
import com.vallazo.fs.F
import com.vallazo.fs.constants.API
import com.vallazo.fs.constants.RequestCode
import com.vallazo.fs.dialog.OnUploadMenuSelectListener
import com.vallazo.fs.dialog.UploadMenuDialog
import com.vallazo.fs.model.FileUpload
import com.vallazo.fs.model.ImgParam
import com.vallazo.fs.model.MParam
import com.vallazo.fs.model.UploadNotify
import com.vallazo.fs.result.ResultAliOssSign
import com.vallazo.fs.result.ResultUploadNotify
import com.vallazo.fs.view.certificateCamera.CameraActivity
import com.vallazo.fs.view.mediapicker.activity.MediaPickerActivity
import com.tbruyelle.rxpermissions.RxPermissions
import java.io.File
import java.util.ArrayList
import java.util.concurrent.ExecutionException
import org.json.JSONObject
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

abstract class UploadPhotoBaseActivity : DataLoadActivity(), OnUploadMenuSelectListener {
    /**
     * Index of the next entry in mUploadNotifies to upload. It is bumped right after an upload
     * starts, so inside a completion callback the finished file sits at mUploadPhotoIndex - 1.
     */
    private var mUploadPhotoIndex = 0

    /**
     * Path the camera app writes to. With EXTRA_OUTPUT the capture result carries no image data,
     * so this field is the only record of where the photo went.
     */
    protected var mCapturePhotoPath = ""
    /**
     * Upload slots from the UPLOAD_NOTIFY reply. Entry i is paired with mTempImgPathList[i], so
     * the reply's order is taken to match mFileUploads.
     */
    private var mUploadNotifies = ArrayList<UploadNotify>()
    /**
     * Filled only for uploads that succeed. onFinishUpload runs before clearTemp empties it, so
     * that is the point at which it holds the batch's URLs.
     */
    protected var mImgParams = ArrayList<ImgParam>()
    private var mTempImgPathList = ArrayList<String>()
    private var mFileUploads = ArrayList<FileUpload>()
    /**
     * Grows in step with mImgParams, one id per successful upload, and is cleared at the same
     * moments.
     */
    var mFileUploadIds = ArrayList<String>()

    /**
     * 上传图片
     */
    protected fun showUploadMenuDialog() {
        val uploadMenuDialog = UploadMenuDialog(this)
        uploadMenuDialog.setOnUploadMenuSelectListener(this)
        // Stretches the dialog to the screen width and pins it to the bottom, so it opens as a
        // bottom sheet.
        val attributes = uploadMenuDialog.window?.attributes
        attributes?.width = F.mDisplayWidth
        uploadMenuDialog.window?.attributes = attributes
        uploadMenuDialog.window?.setGravity(Gravity.BOTTOM)
        uploadMenuDialog.show()
    }

    override fun takePicture() {
        RxPermissions(this)
                .request(Manifest.permission.CAMERA)
                .subscribe { granted ->
                    if (granted!!) {
                        //权限授予，执行操作
                        val file = File(F.imageFolder, "${System.currentTimeMillis()}.jpg")
                        mCapturePhotoPath = file.absolutePath
                        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        // getUriForFile throws IllegalArgumentException if this authority or the
                        // image folder is not configured for a FileProvider.
                        val capturePhotoUri = FileProvider.getUriForFile(this, "$packageName.FileProvider", file)
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, capturePhotoUri)
                        startActivityForResult(intent, RequestCode.CAPTURE_PHOTO)
                    } else
                        showToast("相机权限授权失败，请到设置里开启权限")
                }
    }

    override fun fromGallery() {
        RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (granted!!) {
                        val intent = Intent(this, MediaPickerActivity::class.java)
                        // Caps how many items the picker lets the user choose; subclasses set it
                        // through maxUploadSum.
                        intent.putExtra("maxSum", maxUploadSum())
                        intent.putExtra("type", 1)
                        startActivityForResult(intent, RequestCode.SELECT_MEDIA, null)
                    } else
                        showToast("手机存储权限授权失败，请到设置里开启权限")
                }
    }

    /**
     * 证件照拍照
     */
    protected fun takeCertificatePhoto(type: Int, requestCode: Int) {
        val intent = Intent(this, CameraActivity::class.java)
        intent.putExtra("type", type)
        startActivityForResult(intent, requestCode)
    }

    /**
     * 压缩图片后将图片保存到本地，position=photos.size表示压缩完成
     */
    protected fun compressPhoto(photos: ArrayList<String>, position: Int) {
        if (position == 0) {
            // A new batch starts from empty lists, whatever a failed batch before it left.
            clearTemp()
            showLoadingDialog()
        } else if (position == photos.size) {
            dismissLoadingDialog()
            loadData(API.UPLOAD_NOTIFY, true)
            return
        }

        // Compression runs on an io thread and the result arrives on the main thread, where the
        // next position is requested. Files are therefore processed strictly one after another,
        // and the lists keep the input order.
        Compressor.Builder(this)
                .setDestinationDirectoryPath(F.imageFolder)
                .build()
                .compressToFileAsObservable(File(photos[position]))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ file ->
                    mTempImgPathList.add(file.path)
                    // Describes the compressed file for the UPLOAD_NOTIFY request that initParams
                    // builds.
                    mFileUploads.add(FileUpload(file.name, false, 0, 0))
                    compressPhoto(photos, position + 1)
                }, { throwable ->
                    dismissLoadingDialog()
                    // An error stops the chain. Entries already added stay in the lists until the
                    // next batch clears them.
                    showNewHintDialog(throwable.message ?: throwable.toString())
                })
    }

    private fun clearTemp() {
        mUploadPhotoIndex = 0
        mUploadNotifies.clear()
        mImgParams.clear()
        mTempImgPathList.clear()
        mFileUploads.clear()
        mFileUploadIds.clear()
    }

    /**
     * Called once with false to start, then from each OSS callback with its outcome. With two
     * files: index 0 shows the dialog and uploads file 0 (index becomes 1). Success records slot 0
     * and uploads file 1 (index becomes 2). The next call records slot 1, finds index equal to the
     * size and finishes. A failed upload only skips the recording, so mImgParams can end up
     * shorter than the batch.
     */
    private fun uploadNextPhoto(success: Boolean) {
        if (success) {
            val uploadNotify = mUploadNotifies[mUploadPhotoIndex - 1]
            mImgParams.add(ImgParam(
                    uploadNotify.url,
                    uploadNotify.thumbnailUrl,
                    uploadNotify.url,
                    uploadNotify.thumbnailUrl
            ))
            mFileUploadIds.add(uploadNotify.fileUploadId)
        }
        when (mUploadPhotoIndex) {
            // This method is also entered from OSS callbacks, so UI work is posted with
            // runOnUiThread.
            0 -> runOnUiThread{ showLoadingDialog() }
            mTempImgPathList.size -> {
                runOnUiThread {
                    // The subclass reads the results before clearTemp empties the lists.
                    onFinishUpload()
                    clearTemp()
                    dismissLoadingDialog()
                }
                return
            }
        }
        val uploadNotify = mUploadNotifies[mUploadPhotoIndex]
        uploadPhoto(uploadNotify.endPoint, uploadNotify.bucketName, uploadNotify.objectKey, mTempImgPathList[mUploadPhotoIndex])
        mUploadPhotoIndex++
    }

    private fun uploadPhoto(endpoint: String, bucketName: String, objectKey: String, uploadFilePath: String) {
        //使用OSSCustomSignerCredentialProvider，签名由服务器接口提供
        val credentialProvider = object : OSSCustomSignerCredentialProvider() {
            override fun signContent(content: String): String? {
                return getAliOssSign(content)
            }
        }

        @SuppressLint("StaticFieldLeak")
        val clientTask = object : AsyncTask<Void, Void, OSSClient>() {
            override fun doInBackground(vararg voids: Void): OSSClient? {
                return OSSClient(applicationContext, endpoint, credentialProvider)
            }


            override fun onPostExecute(ossClient: OSSClient?) {
                super.onPostExecute(ossClient)
                if (ossClient == null) return
                asyncPutObjectFromLocalFile(ossClient, bucketName, objectKey, uploadFilePath)
            }
        }
        clientTask.execute()

    }

    private fun asyncPutObjectFromLocalFile(oss: OSS, bucketName: String, objectKey: String, uploadFilePath: String) {
        val put = PutObjectRequest(bucketName, objectKey, uploadFilePath)

        // Success and failure both continue the chain, so one failed file never halts the rest of
        // the batch.
        oss.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {

            override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                uploadNextPhoto(true)
            }

            override fun onFailure(request: PutObjectRequest, clientException: ClientException?, serviceException: ServiceException?) {
                // 请求异常
                uploadNextPhoto(false)
            }
        })

    }

    /**
     * 同步向后台请求阿里云签名
     */
    private fun getAliOssSign(content: String): String? {
        // future.get below blocks the calling thread until Volley delivers a response or an error.
        val future = RequestFuture.newFuture<JSONObject>()
        val body = HashMap<String, String>()
        body.put("content", content)
        val request = object : JsonObjectRequest(API.ALI_OSS_SIGN.url, JSONObject(body), future, future) {
            override fun getHeaders(): Map<String, String> {
                return F.mHeaders
            }
        }
        //设置请求的等待时间：15s；失败后重新请求次数：1次
        request.retryPolicy = DefaultRetryPolicy(15000, 1, 1f)
        // The queue's threads stop once the answer is in.
        val queue = Volley.newRequestQueue(this)
        queue.add(request)
        try {
            // An interrupt or a failed request falls through to return null after the stack trace
            // is printed.
            val result = future.get()
            val aliOssSign = fromJson(result.toString(), ResultAliOssSign::class.java)
            L.d(toJson(aliOssSign))
            return aliOssSign.data?.signature
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: ExecutionException) {
            e.printStackTrace()
        } finally {
            queue.stop()
        }

        return null
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            // Sends the compressed files' descriptions so the server can return one upload slot
            // for each.
            API.UPLOAD_NOTIFY ->
                param.addParam("fileUploads", mFileUploads)
            else -> {
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response ends the batch quietly, and the compressed files stay in the lists until
        // the next batch.
        if (response == null) return
        when (api) {
            API.UPLOAD_NOTIFY -> {
                val resultUploadNotify = fromJson(response, ResultUploadNotify::class.java)
                if (!resultUploadNotify.isSuccess)
                    showToast(resultUploadNotify.friendlyMessage)
                else {
                    // A reply with no data also stops here, without starting any upload.
                    resultUploadNotify.data?.let {
                        mUploadNotifies = it.files
                        // Passed false because nothing has been uploaded yet; with the index at 0
                        // this shows the dialog and uploads the first file.
                        uploadNextPhoto(false)
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * Limits the gallery picker to a single item unless a subclass overrides it.
     */
    protected open fun maxUploadSum(): Int {
        return 1
    }

    /**
     * Called on the main thread once every file has been tried, before the shared lists are
     * cleared.
     */
    protected abstract fun onFinishUpload()

    override fun onDestroy() {
        super.onDestroy()
        // Camera shots and compressed copies are both written to F.imageFolder, so this removes
        // them all.
        ImageTools.deleteAllPhoto(F.imageFolder)
    }
}
