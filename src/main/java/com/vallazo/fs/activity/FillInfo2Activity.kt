/*
 * Lets the user set an avatar and build a photo album of up to 20 pictures, starting from the
 * avatar and photos held in F.mUser. mAlbumPhotoList feeds the adapter, while mPhotoImgParams
 * holds what gets submitted, and the two stay aligned index by index. Picking goes through the
 * inherited upload menu, and results return through onActivityResult, compressPhoto, maxUploadSum
 * and onFinishUpload. On next, new users submit UPDATE_INFO, then GET_PROFILE, and only then
 * switch2Next. Other users move on directly, and an AuditSubmitSuccess event closes the screen.
 */
package com.vallazo.fs.activity

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vallazo.common.util.ImageLoaderUtil
import com.vallazo.common.util.statusbar.StatusBarCompat
import com.vallazo.fs.F
import com.vallazo.fs.R
import com.vallazo.fs.adapter.MineAlbumPhotoAdapter
import com.vallazo.fs.constants.API
import com.vallazo.fs.constants.RequestCode
import com.vallazo.fs.model.AlbumPhoto
import com.vallazo.fs.model.AuditSubmitSuccess
import com.vallazo.fs.model.ImgParam
import com.vallazo.fs.model.MParam
import com.vallazo.fs.result.Result
import com.vallazo.fs.result.ResultGetProfile
import com.nostra13.universalimageloader.core.DisplayImageOptions

import de.greenrobot.event.EventBus

import net.mikaelzero.mojito.Mojito
import net.mikaelzero.mojito.impl.CircleIndexIndicator
import net.mikaelzero.mojito.impl.DefaultPercentProgress
import net.mikaelzero.mojito.interfaces.IProgress
import net.mikaelzero.mojito.loader.InstanceLoader

class FillInfo2Activity : UploadPhotoBaseActivity(), View.OnClickListener, MineAlbumPhotoAdapter.OnMineAlbumPhotoClickListener {
    private lateinit var mImgAvatar: ImageView
    private lateinit var mBtnDeleteAvatar: ImageView
    private lateinit var mLlAddAvatar: View

    private lateinit var mAlbumPhotoAdapter: MineAlbumPhotoAdapter
    private lateinit var mRvAlbumPhoto: RecyclerView
    private val mAlbumPhotoList = ArrayList<AlbumPhoto>()

    /**
     * An empty string means no avatar: the add placeholder shows and checkBeforeNext refuses to
     * continue.
     */
    private var mAvatarUrl = ""
    /**
     * Index i here must describe the same photo as index i of mAlbumPhotoList, since
     * onAlbumPhotoDel removes one position from both lists.
     */
    private val mPhotoImgParams = ArrayList<ImgParam>()
    /**
     * Set before the upload menu opens so that maxUploadSum and onFinishUpload know whether the
     * upload is the avatar or album photos.
     */
    private var mIsUploadAvatar = false

    private val options: DisplayImageOptions = DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.img_default_photo)
            .showImageForEmptyUri(R.mipmap.img_default_photo)
            .showImageOnFail(R.mipmap.img_default_photo)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build()

    private val MAX_UPLOAD_SUM = 20

    override fun init(){
        initView()
        setListener()
    }

    private fun initView(){
        StatusBarCompat.changeToLightStatusBar(this)
        mImgAvatar = findViewById(R.id.fill_info_img_avatar)
        mBtnDeleteAvatar = findViewById(R.id.fill_info_btn_delete_avatar)
        mLlAddAvatar = findViewById(R.id.fill_info_ll_add_avatar)

        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        mAlbumPhotoAdapter = MineAlbumPhotoAdapter(this, mAlbumPhotoList)
        mAlbumPhotoAdapter.setEditStatus(true)
        mRvAlbumPhoto = findViewById(R.id.fill_info_rv_album_photo)
        mRvAlbumPhoto.layoutManager = layoutManager
        mRvAlbumPhoto.adapter = mAlbumPhotoAdapter
        mRvAlbumPhoto.isFocusable = false

        val user = F.mUser
        if(user != null){
            updateAvatar(user.headUrl ?: "")
            mAlbumPhotoList.addAll(user.photos)
            // The params are built after sorting, so their order matches the displayed order.
            mAlbumPhotoList.sort()
            mAlbumPhotoAdapter.notifyDataSetChanged()

            for (photo in mAlbumPhotoList) {
                mPhotoImgParams.add(ImgParam(photo.originalUrl, photo.url_320_240, photo.originalUrl, photo.url_320_240))
            }
        }
    }

    /**
     * 更新头像
     */
    private fun updateAvatar(avatarUrl: String){
        mAvatarUrl = avatarUrl
        // The add-avatar placeholder is visible only while mAvatarUrl is empty, so clearing the
        // avatar with updateAvatar("") brings it back.
        mLlAddAvatar.visibility = if (TextUtils.isEmpty(mAvatarUrl)) View.VISIBLE else View.GONE
        ImageLoaderUtil.display(mAvatarUrl, mImgAvatar, this.options)
    }

    private fun setListener(){
        val viewIds = intArrayOf(R.id.btn_back, R.id.fill_info_ll_add_avatar, R.id.fill_info_img_avatar,
                R.id.fill_info_btn_delete_avatar, R.id.fill_info_ll_add_photo, R.id.fill_info_btn_next)
        for (viewId in viewIds) {
            findViewById<View>(viewId).setOnClickListener(this)
        }

        mAlbumPhotoAdapter.setOnMineAlbumPhotoClickListener(this)
    }

    override fun onClick(view: View?) {
        when(view?.id){
            //返回
            R.id.btn_back -> finish()
            //添加头像
            R.id.fill_info_ll_add_avatar -> {
                mIsUploadAvatar = true
                showUploadMenuDialog()
            }
            //查看头像
            R.id.fill_info_img_avatar -> displayAvatarPhoto(mAvatarUrl)
            //删除头像
            R.id.fill_info_btn_delete_avatar -> updateAvatar("")
            //添加相片
            R.id.fill_info_ll_add_photo -> {
                mIsUploadAvatar = false
                //相册不可超过20张照片
                if (mAlbumPhotoList.size == MAX_UPLOAD_SUM)
                    showToast("您的相册已满20张照片")
                else showUploadMenuDialog()
            }
            //下一步
            R.id.fill_info_btn_next -> checkBeforeNext()
        }
    }

    private fun checkBeforeNext(){
        //头像必填
        if(TextUtils.isEmpty(mAvatarUrl)){
            showToast("请上传头像")
            return
        }

        //照片不能为空
        if(mPhotoImgParams.isEmpty()){
            showToast("请上传至少一张照片")
            return
        }

        //新用户调用接口
        val isNewUser = F.mUser!!.isNewUser()
        if (isNewUser) {
            loadData(API.UPDATE_INFO, true)
            return
        }

        switch2Next()
    }

    private fun switch2Next() {
        // The incoming extras are passed forward with the avatar URL and photo params added; if
        // the intent had no extras, the bundle is null and nothing is added.
        val bundle = intent.extras
        bundle?.putString("user_avatar", mAvatarUrl)
        bundle?.putParcelableArrayList("user_photos", mPhotoImgParams)

        F.mUser?.let {
            //已验证过faceID跳转到FillInfo3Activity 否则跳转到认证页面
            if (it.passFaceIdCheck == 1 || it.overFaceIdCheckCount == 1) {
                switchActivity(FillInfo3Activity::class.java, bundle)
            } else {
                switchActivity(AuthActivity::class.java, bundle)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == RESULT_OK) {
            // 拍照
            if (requestCode == RequestCode.CAPTURE_PHOTO) {
                // mCapturePhotoPath comes from the base class, and the single captured file goes
                // through the same compression path as picked photos.
                addCapturePhoto()
            } else if (requestCode == RequestCode.SELECT_MEDIA) {
                //相片/相机选择
                addSelectPhoto(data!!)
            }
        }
    }

    private fun addCapturePhoto(){
        val selectPaths = arrayListOf(mCapturePhotoPath)
        compressPhoto(selectPaths, 0)
    }

    private fun addSelectPhoto(data: Intent){
        // Only a select_photo_code of 100 is handled; any other value, including the -1 default
        // when the extra is missing, is ignored.
        val selectType = data.getIntExtra("select_photo_code", -1)
        if(selectType != 100)
            return

        //照片
        val selectPaths = data.getStringArrayListExtra("select_photo_path")
        if(selectPaths.isNullOrEmpty())
            return

        compressPhoto(selectPaths, 0)
    }

    override fun onAlbumPhotoClick(position: Int) {
        displayAlbumPhoto(mAlbumPhotoList, position)
    }

    /**
     * 删除照片
     */
    override fun onAlbumPhotoDel(position: Int) {
        // The same position is removed from mPhotoImgParams below so the lists stay aligned.
        mAlbumPhotoList.removeAt(position)
        mAlbumPhotoAdapter.notifyDataSetChanged()

        //删除上传的照片
        mPhotoImgParams.removeAt(position)
    }

    //最大上传照片数量
    override fun maxUploadSum() = if(mIsUploadAvatar) 1 else MAX_UPLOAD_SUM - mAlbumPhotoList.size

    /**
     * 上传照片成功回调
     */
    override fun onFinishUpload() {
        if(mIsUploadAvatar) {
            // Only the first uploaded param is used for the avatar.
            mAvatarUrl = mImgParams[0].url
            updateAvatar(mAvatarUrl)
        }
        else{
            for(param in mImgParams){
                //添加到列表下标0
                mAlbumPhotoList.add(0, AlbumPhoto(param.originalUrl, 0, param.thumbnail))
                mAlbumPhotoAdapter.notifyDataSetChanged()

                //参数也添加到列表0
                mPhotoImgParams.add(0, param)
            }
        }
    }

    override fun initParams(param: MParam) {
        super.initParams(param)

        when(param.api){
            API.UPDATE_INFO -> {
                // Sends the current avatar URL and the full photo param list; this branch runs
                // only when checkBeforeNext has called loadData with UPDATE_INFO.
                param.addParam("head_url", mAvatarUrl)
                param.addParam("photos", mPhotoImgParams)
                param.addParam("needUpdateStatus", false)
            }
            else -> {}
        }
    }

    public override fun disposeResult(api: API, response: String?) {
        super.disposeResult(api, response)
        // A null response shows the request-failed toast and stops, so neither the profile reload
        // nor the screen switch happens.
        response ?: run { showToast(R.string.request_failed); return }

        when(api){
            API.UPDATE_INFO -> {
                val result = fromJson(response, Result::class.java)
                if(result.isSuccess)
                    loadData(API.GET_PROFILE, true)
                else showToast(result.friendlyMessage)
            }

            API.GET_PROFILE -> {
                val profile = fromJson(response, ResultGetProfile::class.java)
                if(profile.isSuccess){
                    // A successful result with no data returns silently, so the screen stays put.
                    val data = profile.data ?: return
                    // Refreshes the shared user before switch2Next reads its face-check flags, so
                    // the route reflects the server's values.
                    F.mUser!!.setUserInfo(data)
                    F.updateUserInfo()

                    switch2Next()
                }
                else showToast(profile.friendlyMessage)
            }
            else -> {}
        }
    }

    /**
     * 加载网络图片
     */
    private fun displayAvatarPhoto(imgUrl: String) {
        // Previews the single avatar URL, using mImgAvatar as the view the viewer opens from.
        Mojito.with(this)
                .urls(imgUrl)
                .views(mImgAvatar)
                .start()
    }

    /**
     * 打开相册
     */
    private fun displayAlbumPhoto(photos: ArrayList<AlbumPhoto>, position: Int) {
        // URLs are collected in list order, so the adapter position passed below points at the
        // tapped photo.
        val photoUrls = ArrayList<String>()
        for (photo in photos) {
            photoUrls.add(photo.originalUrl)
        }
        // Each item's R.id.item_album_photo_img_photo view inside mRvAlbumPhoto is the source view
        // for the viewer.
        Mojito.with(this)
                .urls(photoUrls)
                .position(position)
                .views(mRvAlbumPhoto, R.id.item_album_photo_img_photo)
                .autoLoadTarget(false)
                .setProgressLoader(object : InstanceLoader<IProgress?> {//百分比加载进度
                    override fun providerInstance(): IProgress? {
                        return DefaultPercentProgress()
                    }
                })
                .setIndicator(CircleIndexIndicator())
                .start()
    }

    override fun getLayoutResID(): Int = R.layout.activity_fill_info_2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration here is paired with unregister in onDestroy so the event method below stops
        // receiving once the activity is gone.
        EventBus.getDefault().register(this)
    }

    public override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    //资料提交成功后退出当前界面
    fun onEventMainThread(event: AuditSubmitSuccess) {
        finish()
    }
}
