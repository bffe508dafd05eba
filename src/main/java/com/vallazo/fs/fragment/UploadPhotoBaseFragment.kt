/*
 * Lets a fragment capture or pick photos, compress them, upload each to Alibaba Cloud OSS and
 * collect the resulting URLs for a subclass. compressPhoto works through the photos one at a time
 * and records a path and a FileUpload for each. It then sends UPLOAD_NOTIFY, whose params carry
 * those FileUploads. disposeResult stores the returned file entries and starts uploadNextPhoto,
 * which chains one OSS put per file through the completion callbacks. After the last file,
 * onFinishUpload runs and the shared lists and index are cleared. Each OSS request is signed by
 * getAliOssSign, which blocks on a Volley call to the server.
 */
package com.vallazo.fs.fragment

import android.Manifest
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

import org.json.JSONObject

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Description: 图片上传
 */
abstract class UploadPhotoBaseFragment : DataLoadFragment(), OnUploadMenuSelectListener {

    /**
     * Set by takePicture to the file the camera is told to write into.
     */
    protected var mCapturePhotoPath = ""
    private var mUploadNotifies = arrayListOf<UploadNotify>()
    /**
     * Position of the next file to upload; while an upload is pending, index minus one is the file
     * whose callback is awaited.
     */
    private var mUploadPhotoIndex = 0
    /**
     * Collects URLs of successful uploads in upload order; onFinishUpload can read it before
     * clearTemp empties it.
     */
    protected var mImgParams = arrayListOf<ImgParam>()
    /**
     * Filled by compressPhoto; uploadNextPhoto pairs each entry by position with mUploadNotifies.
     */
    private var mTempImgPathList = arrayListOf<String>()
    private var mFileUploads = arrayListOf<FileUpload>()

    /**
     * Passed to the media picker as "maxSum"; subclasses override it to allow more photos.
     */
    protected open fun maxUploadSum() = 1

    protected fun showUploadMenuDialog() {
        val dialog = UploadMenuDialog(mContext!!)
        dialog.setOnUploadMenuSelectListener(this)

        // Stretches the dialog to the full display width and pins it to the bottom.
        dialog.window?.let {
            val attributes = it.attributes
            attributes.width = F.mDisplayWidth
            it.attributes = attributes
            it.setGravity(Gravity.BOTTOM)
        }
        dialog.show()
    }

    override fun takePicture() {
        RxPermissions(activity!!).request(Manifest.permission.CAMERA)
                .subscribe { isGranted ->
                    if (isGranted) {
                        // A timestamp names the file in F.imageFolder, which onDestroy empties.
                        val tempFile = File(F.imageFolder, "${System.currentTimeMillis()}.jpg")
                        mCapturePhotoPath = tempFile.absolutePath
                        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        // FileProvider.getUriForFile throws if this authority does not match a
                        // provider declared for the app.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider
                                .getUriForFile(mContext!!, "${mContext?.packageName}.FileProvider", tempFile))
                        startActivityForResult(intent, RequestCode.CAPTURE_PHOTO)
                    } else {
                        showToast("相机权限授权失败，请到设置里开启权限")
                    }
                }
    }

    override fun fromGallery() {
        RxPermissions(activity!!).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe { isGranted ->
                    if (isGranted) {
                        val intent = Intent(mContext, MediaPickerActivity::class.java)
                        intent.putExtra("maxSum", maxUploadSum())
                        intent.putExtra("type", 1)
                        startActivityForResult(intent, RequestCode.SELECT_MEDIA)
                    } else {
                        showToast("手机存储权限授权失败，请到设置里开启权限")
                    }
                }

    }

    /**
     * 证件照拍摄
     */
    protected fun takeCertificatePhoto(type: Int, requestCode: Int) {
        val intent = Intent(mContext, CameraActivity::class.java)
        intent.putExtra("type", type)
        startActivityForResult(intent, requestCode)
    }

    /**
     * 压缩照片
     */
    protected fun compressPhoto(photos: ArrayList<String>, position: Int) {
        // The method recurses by position: for 3 photos, positions 0, 1 and 2 compress, and
        // position 3 takes the else branch to send the notify.
        if (position == 0) {
            // A new batch starts from empty lists, whatever a failed batch before it left.
            clearTemp()
            showLoadingDialog()
        } else if (position == photos.size) {
            dismissLoadingDialog()
            loadData(API.UPLOAD_NOTIFY, true)
            return
        }
        Compressor.Builder(mContext)
                .setDestinationDirectoryPath(F.imageFolder)
                .build()
                .compressToFileAsObservable(File(photos[position]))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( { file ->
                    //保存压缩后的文件路径和文件名称，共下一步压缩和上传使用
                    mTempImgPathList.add(file.path)
                    mFileUploads.add(FileUpload(file.name, false, 0, 0))
                    // The next compression starts only after this one finishes, so both lists keep
                    // the photos' order.
                    compressPhoto(photos, position + 1)
                }, { throwable ->
                    dismissLoadingDialog()
                    // An error ends the chain: no notify is sent, and partial lists stay until the
                    // next batch clears them.
                    showNewHintDialog("${throwable.message}")
                })
    }

    private fun clearTemp() {
        mUploadPhotoIndex = 0
        mUploadNotifies.clear()
        mImgParams.clear()
        mTempImgPathList.clear()
        mFileUploads.clear()
    }

    /**
     * 上传下一张图片
     *
     * @param uploadSuccess true — 上一张照片上传成功
     */
    private fun uploadNextPhoto(uploadSuccess: Boolean) {
        // True means the file at index minus one uploaded. Failed files add nothing, so mImgParams
        // can be shorter than the batch.
        if (uploadSuccess) {
            mImgParams.add(mUploadNotifies[mUploadPhotoIndex - 1].run {
                ImgParam(url, thumbnailUrl, url, thumbnailUrl)
            })
        }
        // Index 0 is reached only from disposeResult, which passes false, so nothing is added on
        // the first call.
        if (mUploadPhotoIndex == 0) {
            // This method is also reached from OSS completion callbacks, so UI work is posted to
            // the main thread.
            activity?.runOnUiThread({ showLoadingDialog() })
        } else if (mUploadPhotoIndex == mTempImgPathList.size) {
            activity?.runOnUiThread({
                onFinishUpload()
                // Runs after onFinishUpload so the subclass still sees mImgParams.
                clearTemp()
                dismissLoadingDialog()
            })
            return
        }
        mUploadNotifies[mUploadPhotoIndex].run {
            uploadPhoto(endPoint, bucketName, objectKey, mTempImgPathList[mUploadPhotoIndex])
        }

        // The increment happens before the asynchronous put completes, so the callback sees the
        // advanced index.
        mUploadPhotoIndex++
    }

    /**
     * 完成上传，等待照片URL通知mImgParams服务器
     */
    protected abstract fun onFinishUpload()

    private fun uploadPhoto(endpoint: String, bucketName: String, objectKey: String, uploadFilePath: String) {
        // The OSS SDK calls signContent to sign each request. getAliOssSign blocks until the
        // server answers, so it must not run on the main thread.
        val credentialProvider = object : OSSCustomSignerCredentialProvider() {
            override fun signContent(content: String) = getAliOssSign(content)
        }
        // The client is built in the background; onPostExecute then starts the put on the main
        // thread.
        object : AsyncTask<Void, Void, OSSClient>() {
            override fun doInBackground(vararg params: Void?): OSSClient {
                return OSSClient(activity?.applicationContext, endpoint, credentialProvider)
            }

            override fun onPostExecute(result: OSSClient?) {
                super.onPostExecute(result)
                result?.let { asyncPutObjectFromLocalFile(result, bucketName, objectKey, uploadFilePath) }
            }
        }.execute()
    }

    private fun asyncPutObjectFromLocalFile(oss: OSS, bucketName: String, objectKey: String, uploadFilePath: String) {

        val put = PutObjectRequest(bucketName, objectKey, uploadFilePath)
        oss.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                uploadNextPhoto(true)
            }

            override fun onFailure(request: PutObjectRequest, clientException: ClientException?,
                                   serviceException: ServiceException?) {
                // A failure still advances the chain, so one bad file does not stall the batch.
                uploadNextPhoto(false)
            }
        })
    }

    /**
     * Returns the server's signature, or null when the request is interrupted, fails or has no
     * data.
     */
    private fun getAliOssSign(content: String): String? {
        val future = RequestFuture.newFuture<JSONObject>()
        val request = object : JsonObjectRequest(API.ALI_OSS_SIGN.url, JSONObject(mapOf("content" to content)), future, future) {
            override fun getHeaders(): MutableMap<String, String> {
                return F.mHeaders
            }
        }
        with(request) {
            // Allows a 15-second timeout with one retry and a backoff multiplier of 1.
            retryPolicy = DefaultRetryPolicy(15 * 1000, 1, 1f)
        }
        // The queue's threads stop once the answer is in.
        val queue = Volley.newRequestQueue(mContext)
        queue.add(request)
        try {
            // future.get() waits with no timeout of its own; only the retry policy bounds the
            // wait.
            val result = future.get().toString().fromJson(ResultAliOssSign::class.java)
            L.d(result.toJson())
            return result.data?.signature
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: java.util.concurrent.ExecutionException) {
            e.printStackTrace()
        } finally {
            // Runs on success and on failure.
            queue.stop()
        }

        return null
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            // Sends the FileUploads recorded during compression, so compressPhoto must finish
            // before this request.
            API.UPLOAD_NOTIFY -> param.addParam("fileUploads", mFileUploads)
            else -> { }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response is ignored, and the batch does not start.
        if (response == null) return
        when (api) {
            API.UPLOAD_NOTIFY -> {
                val result = response.fromJson(ResultUploadNotify::class.java)
                if (!result.isSuccess) {
                    showToast(result.getFriendlyMessage())
                    return
                }
                result.data?.run {
                    // Replaces the list with the server's entries, which are paired by position
                    // with mTempImgPathList.
                    mUploadNotifies = this.files
                    // Passing false starts the chain at index 0 without recording an upload.
                    uploadNextPhoto(false)
                }
            }
            else -> { }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes everything in F.imageFolder, including captured and compressed images.
        ImageTools.deleteAllPhoto(F.imageFolder)
    }
}
