/*
 * Collects an identity number, up to two identity photos and an optional education background
 * photo, then moves on to AuditSubmitActivity. The grid shows thumbnails from mImagePathList,
 * which ends with an "image_add_url" placeholder while fewer than two entries exist. The uploaded
 * URLs sit at the same indexes in mIdPhotoList. mIsUploadIDPhoto is set before each upload menu
 * opens, and maxUploadSum and onFinishUpload read it to send results either to the ID grid or to
 * the education photo. For new users the next button posts UPDATE_INFO, reloads GET_PROFILE and
 * only then forwards; other users forward at once.
 */
package com.vallazo.fs.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vallazo.common.util.ImageLoaderUtil
import com.vallazo.common.util.statusbar.StatusBarCompat
import com.vallazo.fs.F
import com.vallazo.fs.R
import com.vallazo.fs.adapter.SelectIDPhotoAdapter
import com.vallazo.fs.constants.API
import com.vallazo.fs.constants.RequestCode
import com.vallazo.fs.model.AuditSubmitSuccess
import com.vallazo.fs.model.MParam
import com.vallazo.fs.result.Result
import com.vallazo.fs.result.ResultGetProfile
import com.nostra13.universalimageloader.core.DisplayImageOptions

import de.greenrobot.event.EventBus

class FillInfo3Activity : UploadPhotoBaseActivity(), View.OnClickListener, SelectIDPhotoAdapter.OnSelectIDPhotoListener {

    override fun getLayoutResID(): Int = R.layout.activity_fill_info_3

    private lateinit var mRvIDPhoto: RecyclerView
    private lateinit var mEtIdNo: EditText
    private lateinit var mSelectIDPhotoAdapter: SelectIDPhotoAdapter
    /**
     * Thumbnails shown in the grid; its size is the photo count plus one while the placeholder is
     * present.
     */
    private var mImagePathList: ArrayList<String> = arrayListOf()
    /**
     * True when the pending upload is for ID photos, false when it is for the education photo.
     */
    private var mIsUploadIDPhoto = true
    private var mIdNo = ""
    /**
     * Uploaded ID photo URLs, kept index-for-index with mImagePathList so that a delete at one
     * position removes the matching entry in both lists.
     */
    private var mIdPhotoList = arrayListOf<String>()

    private lateinit var mImgEduBg // 学历背景照
            : ImageView
    private lateinit var mBtnDeleteEduBg: ImageView
    private lateinit var mLlAddEduBg: View
    /**
     * An empty string means there is no education photo: the add view is shown and edu_bg_photo is
     * left out of UPDATE_INFO.
     */
    private var mEduBgUrl = ""

    private var options: DisplayImageOptions = DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.img_default_photo)
            .showImageForEmptyUri(R.mipmap.img_default_photo)
            .showImageOnFail(R.mipmap.img_default_photo)
            .cacheInMemory(true).cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build()

    /**
     * Maximum number of ID photos; the placeholder is only added while the list holds fewer
     * entries than this.
     */
    private val MAX_UPLOAD_SUM = 2

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)
        mEtIdNo = findViewById<EditText>(R.id.fill_info_et_id_no)

        mSelectIDPhotoAdapter = SelectIDPhotoAdapter(this, mImagePathList)
        mRvIDPhoto = findViewById<RecyclerView>(R.id.fill_info_rv_photo_id)
        mRvIDPhoto.layoutManager = GridLayoutManager(this, 4)
        mRvIDPhoto.adapter = mSelectIDPhotoAdapter
        // Keeps the grid from taking focus.
        mRvIDPhoto.isFocusable = false


        mImgEduBg = findViewById<ImageView>(R.id.fill_info_img_edu_bg)
        mBtnDeleteEduBg = findViewById<ImageView>(R.id.fill_info_btn_delete_edu_bg)
        mLlAddEduBg = findViewById(R.id.fill_info_ll_add_edu_bg)

        F.mUser?.apply {
            mIdNo = identityNo ?: ""
            mEtIdNo.setText(mIdNo)
            // A user whose passFaceIdCheck is 1 cannot edit the number.
            mEtIdNo.isEnabled = passFaceIdCheck != 1

            // Both lists are filled from the same source, so their indexes line up from the start.
            mImagePathList.addAll(identityPhoto)
            mIdPhotoList.addAll(identityPhoto)

            updateEduBg(eduBgPhoto ?: "")

            if (passFaceIdCheck == 1)
                mSelectIDPhotoAdapter.setDisableFirst()
        }

        // No saved photos leaves just the placeholder, one photo gives photo plus placeholder, and
        // two photos add nothing.
        if (mImagePathList.size < MAX_UPLOAD_SUM && !mImagePathList.contains("image_add_url"))
            mImagePathList.add("image_add_url")
        mSelectIDPhotoAdapter.notifyDataSetChanged()
    }

    private fun updateEduBg(eduBgUrl: String) {
        mEduBgUrl = eduBgUrl
        // The add view is visible only while there is no URL.
        mLlAddEduBg.visibility = if (TextUtils.isEmpty(mEduBgUrl)) View.VISIBLE else View.GONE
        ImageLoaderUtil.display(mEduBgUrl, mImgEduBg, options)
    }

    private fun setListener() {
        // The touch listener returns false, so the EditText still handles the touch normally after
        // focus is re-enabled.
        val touchIds = intArrayOf(R.id.fill_info_et_id_no)
        (0..touchIds.size - 1).forEach { i ->
            findViewById<View>(touchIds[i]).setOnTouchListener { v, event ->
                // 触摸时恢复可获取焦点
                v.isFocusable = true
                v.isFocusableInTouchMode = true
                false
            }
        }

        val clickIds = intArrayOf(R.id.btn_back, R.id.fill_info_ll_add_edu_bg, R.id.fill_info_btn_delete_edu_bg, R.id.fill_info_btn_next)
        (0..clickIds.size - 1).forEach { i ->
            findViewById<View>(clickIds[i]).setOnClickListener(this)
        }

        mSelectIDPhotoAdapter.setOnSelectIDPhotoListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                finish()
            }

            R.id.fill_info_ll_add_edu_bg -> {
                // Switching the target before the menu opens makes maxUploadSum return 1 and makes
                // onFinishUpload store the result as the education photo.
                mIsUploadIDPhoto = false
                showUploadMenuDialog()
            }

            R.id.fill_info_btn_delete_edu_bg -> {
                updateEduBg("")
            }

            R.id.fill_info_btn_next -> {
                checkBeforeNext()
            }
        }
    }

    private fun checkBeforeNext() {
        mIdNo = mEtIdNo.text.toString()
        if (TextUtils.isEmpty(mIdNo)) {
            showToast("请输入身份证号")
            return
        }

        // A size of 1 means only the placeholder is left, so there is no photo; one photo gives
        // size 2 (photo plus placeholder) and passes.
        if (mImagePathList.size == 1) {
            showToast("请上传身份证照片")
            return
        }

        // New users save the form to the server first; after the profile reload, disposeResult
        // calls switch2Next.
        if (F.mUser!!.isNewUser()) {
            loadData(API.UPDATE_INFO, true)
        } else {
            switch2Next()
        }
    }

    private fun switch2Next() {
        // Adds the form values to the extras this activity was started with and forwards that
        // bundle.
        var bundle: Bundle? = intent.extras
        if (bundle != null) {
            bundle.apply {
                putString("identity_no", mIdNo)
                putStringArrayList("identity_photo", mIdPhotoList)
                putString("edu_bg_photo", mEduBgUrl)
            }
        }
        switchActivity(AuditSubmitActivity::class.java, bundle)
    }

    override fun onAddIDPhoto() {
        mIsUploadIDPhoto = true
        showUploadMenuDialog()
    }

    override fun onSelectIDPhotoDelete(position: Int) {
        // The same index is removed from mIdPhotoList below; this relies on the placeholder always
        // sitting after the real photos.
        mImagePathList.removeAt(position)
        if (mImagePathList.size < MAX_UPLOAD_SUM && !mImagePathList.contains("image_add_url"))
            mImagePathList.add("image_add_url")
        mSelectIDPhotoAdapter.notifyDataSetChanged()

        mIdPhotoList.removeAt(position)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RequestCode.CAPTURE_PHOTO) {
                addCapturePhoto()
            } else if (requestCode == RequestCode.SELECT_MEDIA) {
                addSelectPhoto(data!!)
            }
        }
    }

    private fun addCapturePhoto() {
        val pathList = arrayListOf(mCapturePhotoPath)
        // Passes the single captured path to compressPhoto, starting at index 0.
        compressPhoto(pathList, 0)
    }

    private fun addSelectPhoto(data: Intent) {
        val selectCode = data.getIntExtra("select_photo_code", -1)
        // Any other code ignores the result.
        if (selectCode != 100) {
            return
        }

        //获取选中图片的路径
        val pathList = data.getStringArrayListExtra("select_photo_path")
        if (pathList!!.isNotEmpty()) {
            compressPhoto(pathList, 0)
        }
    }

    override fun maxUploadSum(): Int {
        if (mIsUploadIDPhoto) {
            // Remaining ID slots: one photo plus the placeholder gives 2 - (2 - 1) = 1, and no
            // photos gives 2 - 0 = 2.
            return MAX_UPLOAD_SUM -
                    if (mImagePathList.contains("image_add_url")) mImagePathList.size - 1
                    else mImagePathList.size
        }
        // The education photo is a single image.
        return 1
    }

    override fun onFinishUpload() {
        if (mIsUploadIDPhoto) {
            // 获取身份证照片
            if (mImagePathList.contains("image_add_url"))
                // The placeholder is removed first so new photos are appended after existing ones
                // and it can be re-added at the end, which keeps indexes aligned with
                // mIdPhotoList.
                mImagePathList.remove("image_add_url")
            mImgParams.forEach {
                mImagePathList.add(it.thumbnail)
                mIdPhotoList.add(it.url)
            }

            if (mImagePathList.size < MAX_UPLOAD_SUM && !mImagePathList.contains("image_add_url"))
                mImagePathList.add("image_add_url")
            mSelectIDPhotoAdapter.notifyDataSetChanged()
        } else {
            // 学历背景照
            mEduBgUrl = mImgParams[0].url
            updateEduBg(mEduBgUrl)
        }
    }

    override fun initParams(param: MParam) {
        super.initParams(param)
        when (param.api) {
            API.UPDATE_INFO -> {
                param.addParam("identity_no", mIdNo)
                param.addParam("identity_photo", mIdPhotoList)
                // An empty education URL is left out of the request.
                if (!TextUtils.isEmpty(mEduBgUrl))
                    param.addParam("edu_bg_photo", mEduBgUrl)
                param.addParam("needUpdateStatus", false)
            }
            else -> {
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        super.disposeResult(api, response)
        // A null response is treated as a failed request.
        if (null == response) {
            showToast(R.string.request_failed)
            return
        }

        when (api) {
            API.UPDATE_INFO -> {
                val result = fromJson(response, Result::class.java)
                if (!result!!.isSuccess) {
                    showToast(result.friendlyMessage)
                    return
                }

                // Success chains a profile reload, so F.mUser holds the saved values before the
                // next screen opens.
                loadData(API.GET_PROFILE, true)
            }
            API.GET_PROFILE -> {
                // 获取并更新用户信息
                val result: ResultGetProfile = fromJson(response, ResultGetProfile::class.java)
                if (!result.isSuccess) {
                    showToast(result.friendlyMessage)
                    return
                }
                // Missing data stops here silently, with no toast and no navigation.
                val userInfo = result.data ?: return
                F.mUser!!.setUserInfo(userInfo)
                F.updateUserInfo()

                switch2Next()
            }
            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy, so onEventMainThread receives
        // AuditSubmitSuccess only while the activity exists.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Closes this step once the audit submission reports success, so going back does not return
     * here.
     */
    fun onEventMainThread(event: AuditSubmitSuccess) {
        finish()
    }
}
