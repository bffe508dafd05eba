/*
 * Collects feedback text and photos and submits them as an API.FEEDBACK request. mImagePathList
 * backs the photo grid, and each add and delete path appends the "image_add_url" marker when fewer
 * than MAX_UPLOAD_SUM entries remain and none is present. Submitting checks the text, asks for
 * confirmation, and then either requests at once or, when photos exist, starts compressPhoto. In
 * that case the request is sent from onFinishUpload once mImgUrls is filled. initParams puts
 * mContent and mImgUrls into the request, and disposeResult closes the screen after a success
 * hint.
 */
package com.vallazo.fs.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vallazo.common.dialog.OnHintListener
import com.vallazo.common.dialog.OnNewClickListener
import com.vallazo.common.util.statusbar.StatusBarCompat
import com.vallazo.fs.R
import com.vallazo.fs.adapter.SelectPhotoAdapter
import com.vallazo.fs.constants.API
import com.vallazo.fs.constants.RequestCode
import com.vallazo.fs.model.MParam
import com.vallazo.fs.result.Result
import com.vallazo.fs.util.SpacesItemDecoration

class FeedbackActivity : UploadPhotoBaseActivity(), View.OnClickListener,
    SelectPhotoAdapter.OnSelectPhotoListener {

    private lateinit var mEtContent: EditText
    private lateinit var mRvPhoto:RecyclerView
    private lateinit var mSelectPhotoAdapter: com.vallazo.fs.adapter.SelectPhotoAdapter

    /**
     * Photo paths in order, followed by the marker while there is room. The marker is not an image
     * and is stripped before compression.
     */
    private var mImagePathList = ArrayList<String>()
    private var mContent = ""
    /**
     * Sent as imgUrls. It is cleared before each compression run and refilled in onFinishUpload,
     * so it stays empty when no photos are attached.
     */
    private var mImgUrls = ArrayList<String>()

    /**
     * Cap on grid entries. It is also the size at which the marker entry is dropped.
     */
    private val MAX_UPLOAD_SUM = 9

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)
        mEtContent = findViewById(R.id.feedback_et_content)
        val decoration = HashMap<String,Int>()
        val decorationOffset = resources.getDimensionPixelSize(R.dimen.x8)
        decoration[SpacesItemDecoration.TOP_DECORATION] = decorationOffset
        decoration[SpacesItemDecoration.BOTTOM_DECORATION] = decorationOffset
        decoration[SpacesItemDecoration.LEFT_DECORATION] = decorationOffset
        decoration[SpacesItemDecoration.RIGHT_DECORATION] = decorationOffset
        // The grid starts with only the marker, meaning no photos yet.
        mImagePathList.add("image_add_url")
        mSelectPhotoAdapter = SelectPhotoAdapter(this,mImagePathList)
        mRvPhoto = findViewById(R.id.feedback_rv_photo)
        mRvPhoto.run {
            layoutManager = GridLayoutManager(this@FeedbackActivity,4)
            addItemDecoration(SpacesItemDecoration(decoration))
            adapter = mSelectPhotoAdapter
            isFocusable = false
        }
    }

    private fun setListener() {
        intArrayOf(
            R.id.feedback_et_content
        ).forEach {
            findViewById<EditText>(it).setOnTouchListener(object : View.OnTouchListener{
                @SuppressLint("ClickableViewAccessibility")
                override fun onTouch(v: View, event: MotionEvent?): Boolean {
                    v.isFocusable = true
                    v.isFocusableInTouchMode = true
                    return false
                }
            })
        }
        intArrayOf(
            R.id.btn_back,
            R.id.feedback_btn_submit
        ).forEach {
            findViewById<View>(it).setOnClickListener(this)
        }
        mSelectPhotoAdapter.setOnSelectPhotoListener(this)
    }

    override fun onClick(p0: View?) {
        when(p0?.id){
            R.id.btn_back ->{
                finish()
            }
            R.id.feedback_btn_submit ->{
                checkBeforeSubmit()
            }
        }
    }

    private fun checkBeforeSubmit() {
        // initParams reads mContent later, so it must be set before loadData runs.
        mContent = mEtContent.text.toString()
        if (TextUtils.isEmpty(mContent)) {
            showToast("请描述具体问题")
            return
        }
        showNewAlertsDialog("确认提交反馈？","取消","确定",object :OnNewClickListener{
            override fun onRightClick() {
                // The copy lets the marker be removed without changing the grid's list. For
                // example, [a, b, marker] becomes [a, b].
                val compressPaths = ArrayList<String>()
                compressPaths.addAll(mImagePathList)
                compressPaths.remove("image_add_url")
                if (compressPaths.size > 0) {
                    mImgUrls.clear()
                    // mImgUrls is cleared because onFinishUpload appends to it, so a repeated
                    // submit would otherwise resend older URLs.
                    compressPhoto(compressPaths, 0)
                } else {
                    loadData(API.FEEDBACK, true)
                }
            }
            override fun onLeftClick() { }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RequestCode.CAPTURE_PHOTO) {
                addCapturePhoto()
            }else if (requestCode == RequestCode.SELECT_MEDIA){
                addSelectPhoto(data!!)
            }
        }
    }

    override fun onAddPhoto() {
        showUploadMenuDialog()
    }

    override fun onSelectPhotoDelete(position: Int) {
        // position indexes mImagePathList directly. For example, deleting one of nine photos
        // leaves eight, so the marker comes back.
        mImagePathList.removeAt(position)
        if (mImagePathList.size < MAX_UPLOAD_SUM && !mImagePathList.contains("image_add_url")) {
            mImagePathList.add("image_add_url")
        }
        mSelectPhotoAdapter.notifyDataSetChanged()
    }

    private fun addCapturePhoto() {
        if (mImagePathList.contains("image_add_url")){
            // The marker is removed so the new photo lands before it, then re-added at the end if
            // room remains. For example, 8 photos plus the marker becomes 9 photos with no marker.
            mImagePathList.remove("image_add_url")
        }
        mImagePathList.add(mCapturePhotoPath)
        if (mImagePathList.size < MAX_UPLOAD_SUM && !mImagePathList.contains("image_add_url")) {
            mImagePathList.add("image_add_url")
        }
        mSelectPhotoAdapter.notifyDataSetChanged()
    }

    private fun addSelectPhoto(intent: Intent) {
        var notify = false
        // Only result code 100 is handled. Any other code leaves the list untouched.
        when(intent.getIntExtra("select_photo_code", -1)) {
            100 -> {
                if (mImagePathList.contains("image_add_url")){
                    mImagePathList.remove("image_add_url")
                }
                val paths = intent.getStringArrayListExtra("select_photo_path")
                for (path in paths.orEmpty()){
                    // Paths already in the grid are skipped, so picking the same photo again adds
                    // nothing.
                    if (mImagePathList.contains(path)){
                        continue
                    }
                    // The marker is already removed, so the size counts photos only. The toast
                    // shows once and the remaining paths are dropped.
                    if (mImagePathList.size == MAX_UPLOAD_SUM){
                        showToast("最多可添加${MAX_UPLOAD_SUM}张图片/视频")
                        break
                    }
                    notify = true
                    mImagePathList.add(path)
                }
                if (mImagePathList.size < MAX_UPLOAD_SUM && !mImagePathList.contains("image_add_url")) {
                    mImagePathList.add("image_add_url")
                }
            }
        }
        // If only duplicates came back, the marker is simply put back in the same place, so no
        // refresh is needed.
        if (notify){
            mSelectPhotoAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Remaining free slots, counting photos only. For example, 3 photos plus the marker gives size
     * 4, so 9 - 3 = 6.
     */
    override fun maxUploadSum() = MAX_UPLOAD_SUM - if (mImagePathList.contains("image_add_url")){
        mImagePathList.size - 1
    }else{
        mImagePathList.size
    }

    override fun onFinishUpload() {
        // Takes each originalUrl in mImgParams order, then sends the request carrying them.
        for (param in mImgParams){
            mImgUrls.add(param.originalUrl)
        }
        loadData(API.FEEDBACK, true)
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_feedback
    }

    override fun initParams(param: MParam){
        // The base parameters come first. Only FEEDBACK adds content and imgUrls, and imgUrls is
        // an empty list when no photos were attached.
        super.initParams(param)
        when(param.api){
            API.FEEDBACK -> {
                param.addParam("content",mContent)
                param.addParam("imgUrls",mImgUrls)
            }
            else -> { }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        super.disposeResult(api, response)
        if (response==null){
            showToast(R.string.request_failed)
            return
        }
        when(api){
            API.FEEDBACK -> {
                var result = fromJson(response,Result::class.java)
                // On failure the friendly message is shown and the screen stays open for another
                // try.
                if (!result.isSuccess()){
                    showToast(result.getFriendlyMessage())
                    return
                }
                // finish runs from the hint's onHint callback rather than right after success.
                showNewHintDialog("感谢您的建议\n我们工作人员将尽快核实",object : OnHintListener{
                    override fun onHint() {
                        finish()
                    }
                })
            }
            else -> { }
        }
    }

}
