/*
 * Shows the signed-in user's own profile screen: an avatar, a blurred copy of it as a backdrop,
 * the name, the member number, a VIP label, a horizontal strip of album photos and rows that open
 * other screens. The views are filled from the shared F.mUser on init and again on every resume.
 * New photos go through the base class's compressPhoto and upload path, then an ADD_USER_PHOTO
 * request, then a GET_PROFILE reload that rebuilds the album. A deletion stores the chosen index
 * in mHandledPos, and both initParams and disposeResult read it, so it must still point at the
 * same photo when the response arrives. Logout asks the server first, then clears local state and
 * restarts at the login screen.
 */
package com.vallazo.fs.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vallazo.common.dialog.OnNewClickListener
import com.vallazo.common.util.ImageLoaderUtil
import com.vallazo.common.util.statusbar.StatusBarCompat
import com.vallazo.fs.F
import com.vallazo.fs.R
import com.vallazo.fs.activity.FillInfo1Activity
import com.vallazo.fs.activity.LoginActivity
import com.vallazo.fs.activity.MyFollowActivity
import com.vallazo.fs.activity.MyStatusActivity
import com.vallazo.fs.activity.MyTopicsActivity
import com.vallazo.fs.activity.MyVisitActivity
import com.vallazo.fs.activity.SettingActivity
import com.vallazo.fs.activity.VIPActivity
import com.vallazo.fs.adapter.MineAlbumPhotoAdapter
import com.vallazo.fs.constants.API
import com.vallazo.fs.constants.RequestCode
import com.vallazo.fs.model.AlbumPhoto
import com.vallazo.fs.model.MParam
import com.vallazo.fs.result.Result
import com.vallazo.fs.result.ResultGetProfile
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import com.zhouwei.blurlibrary.EasyBlur

import net.mikaelzero.mojito.Mojito
import net.mikaelzero.mojito.impl.CircleIndexIndicator
import net.mikaelzero.mojito.impl.DefaultPercentProgress
import net.mikaelzero.mojito.interfaces.IProgress
import net.mikaelzero.mojito.loader.InstanceLoader

/**
 * Handles clicks on its own views through onClick, and item taps and delete taps from the album
 * adapter through the two album callbacks.
 */
class MineFragment : UploadPhotoBaseFragment(), View.OnClickListener,
    MineAlbumPhotoAdapter.OnMineAlbumPhotoClickListener {

    private lateinit var mImgBlur: ImageView
    private lateinit var mImgAvatar: ImageView
    private lateinit var mTvName: TextView
    private lateinit var mTvMemberNo: TextView
    private lateinit var mBtnBeVip: TextView
    private lateinit var mBtnPhotoAction: TextView
    private lateinit var mRvAlbumPhoto: RecyclerView

    private lateinit var mAlbumPhotoAdapter: MineAlbumPhotoAdapter
    /**
     * The album as shown, a sorted copy of F.mUser.photos handed to the adapter at construction;
     * every change to it here is followed by notifyDataSetChanged.
     */
    private var mAlbumPhotoList: ArrayList<AlbumPhoto> = ArrayList()
    /**
     * Toggled by the photo action button and pushed into the adapter so the items switch into or
     * out of delete mode.
     */
    private var mIsEditStatus = false
    /**
     * Index into mAlbumPhotoList of the photo picked for deletion. It is set in onAlbumPhotoDel
     * and read when the DELETE_USER_PHOTO params are built and again when its response is handled.
     */
    private var mHandledPos = 0

    /**
     * The default avatar image shows while loading, for an empty URI and on failure. RGB_565
     * stores 2 bytes per pixel instead of 4, which halves bitmap memory.
     */
    private val options = DisplayImageOptions.Builder()
        .showImageOnLoading(R.mipmap.img_avatar_default)
        .showImageForEmptyUri(R.mipmap.img_avatar_default)
        .showImageOnFail(R.mipmap.img_avatar_default)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build()

    private var mLlAddPhoto: View? = null

    override fun getLayoutResID(): Int = R.layout.fragment_mine

    /**
     * initView fills the lateinit fields that onClick and the result handlers use, so it runs
     * before the listeners are attached.
     */
    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        // 沉浸式状态栏
        StatusBarCompat.translucentStatusBar(getActivity()!!, true)
        StatusBarCompat.changeToLightStatusBar(getActivity()!!)

        mImgBlur = findViewById(R.id.mine_img_blur) as ImageView
        mImgAvatar = findViewById(R.id.mine_img_avatar) as ImageView
        mTvName = findViewById(R.id.mine_tv_name) as TextView
        mTvMemberNo = findViewById(R.id.mine_tv_member_no) as TextView
        mBtnBeVip = findViewById(R.id.mine_btn_be_vip) as TextView
        mBtnPhotoAction = findViewById(R.id.mine_btn_photo_action) as TextView
        mLlAddPhoto = findViewById(R.id.mine_ll_add_photo)

        val linearLayoutManager = LinearLayoutManager(mContext)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        mAlbumPhotoAdapter = MineAlbumPhotoAdapter(mContext!!, mAlbumPhotoList)
        mAlbumPhotoAdapter.setOnMineAlbumPhotoClickListener(this)
        mRvAlbumPhoto = findViewById(R.id.mine_rv_album_photo) as RecyclerView
        mRvAlbumPhoto.layoutManager = linearLayoutManager
        mRvAlbumPhoto.adapter = mAlbumPhotoAdapter
        mRvAlbumPhoto.isFocusable = false
        // sort() uses AlbumPhoto's own natural order. The list is sorted again after every reload,
        // so indices always refer to this sorted order.
        mAlbumPhotoList.addAll(F.mUser.photos)
        mAlbumPhotoList.sort()
        mAlbumPhotoAdapter.notifyDataSetChanged()
    }

    private fun setListener() {
        // Every listed view routes its click to this fragment's onClick.
        val viewIds = intArrayOf(
            R.id.mine_img_avatar, R.id.mine_btn_be_vip, R.id.mine_btn_photo_action,
            R.id.mine_ll_add_photo, R.id.mine_ll_profile,  R.id.mine_ll_visit,
            R.id.mine_ll_status, R.id.mine_ll_follow, R.id.mine_ll_community, R.id.mine_ll_vip,
            R.id.mine_ll_setting, R.id.mine_btn_logout
        )
        for (viewId in viewIds) {
            findViewById(viewId).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        // A null view matches no branch and does nothing.
        when (v?.id) {
            R.id.mine_img_avatar -> {
                // With no avatar URL, an empty string is passed to the viewer.
                displayAvatarPhoto(F.mUser.headUrl ?: "")
            }
            R.id.mine_btn_photo_action -> {
                mIsEditStatus = !mIsEditStatus
                mBtnPhotoAction.text = if (mIsEditStatus) {
                    "取消编辑"
                } else {
                    "编辑照片"
                }
                mAlbumPhotoAdapter.setEditStatus(mIsEditStatus)
            }
            R.id.mine_ll_add_photo -> {
                // If the album holds exactly MAX_UPLOAD_SUM photos, only the toast is shown; any
                // other count opens the upload menu.
                if (mAlbumPhotoList.size == MAX_UPLOAD_SUM) {
                    showToast("您的相册已满20张照片")
                } else {
                    showUploadMenuDialog()
                }
            }
            R.id.mine_ll_profile -> {
                switchActivity(FillInfo1Activity::class.java, null)
            }
            R.id.mine_ll_visit -> {
                switchActivity(MyVisitActivity::class.java, null)
            }
            R.id.mine_ll_status -> {
                switchActivity(MyStatusActivity::class.java, null)
            }
            R.id.mine_ll_follow -> {
                switchActivity(MyFollowActivity::class.java, null)
            }
            R.id.mine_ll_community -> {
                switchActivity(MyTopicsActivity::class.java, null)
            }
            // The VIP row and the VIP button open the same screen.
            R.id.mine_ll_vip, R.id.mine_btn_be_vip -> {
                switchActivity(VIPActivity::class.java, null)
            }
            R.id.mine_ll_setting -> {
                switchActivity(SettingActivity::class.java, null)
            }
            R.id.mine_btn_logout -> {
                showLogoutConfirmDialog()
            }
        }
    }

    private fun showLogoutConfirmDialog() {
        showNewAlertsDialog("退出当前账号？", "取消", "确定", object : OnNewClickListener {
            override fun onLeftClick() {}
            override fun onRightClick() {
                // Only the right button sends the logout request; disposeResult finishes the
                // logout once the server reports success.
                loadData(API.LOGOUT, true)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The header is rebuilt on every resume, so changes made on other screens show when the
        // user comes back.
        setMineInfo()
    }

    private fun setMineInfo() {
        ImageLoaderUtil.display(F.mUser.headUrlThumbnail, mImgAvatar, options)
        mTvName.text = F.mUser.name
        mTvMemberNo.text = F.mUser.memberNo.toString()
        mBtnBeVip.text = if (F.mUser.isVip) "VIP会员" else "成为VIP会员"

        // The thumbnail is loaded a second time as a bitmap so it can be blurred for the backdrop.
        // On failure or a null bitmap, mImgBlur keeps whatever it showed before.
        val imageLoader = ImageLoader.getInstance()
        imageLoader.loadImage(
            F.mUser.headUrlThumbnail,
            object : ImageLoadingListener {
                override fun onLoadingStarted(imageUri: String?, view: View?) {}

                override fun onLoadingFailed(
                    imageUri: String?,
                    view: View?,
                    failReason: FailReason?
            ) {}

                override fun onLoadingComplete(
                    imageUri: String?,
                    view: View?,
                    loadedImage: Bitmap?
                ) {
                    if (loadedImage == null) {
                        return
                    }
                    // The blurred copy, not the loaded bitmap, becomes the backdrop image.
                    val blurredBitmap = EasyBlur.with(mContext)
                        .bitmap(loadedImage)
                        .radius(10).scale(1).blur()
                    mImgBlur.setImageBitmap(blurredBitmap)
                }

                override fun onLoadingCancelled(imageUri: String?, view: View?) {}
            })
    }

    override fun onAlbumPhotoClick(position: Int) {
        // The position is an index into mAlbumPhotoList, which is in the same order as the
        // adapter.
        displayAlbumPhoto(mAlbumPhotoList, position)
    }

    override fun onAlbumPhotoDel(position: Int) {
        // The index is stored before the size check. With one photo left the deletion is refused,
        // so the album cannot be emptied this way.
        mHandledPos = position
        if (mAlbumPhotoList.size <= 1) {
            showToast("请保留一张照片吧！")
            return
        }

        showDelPhotoConfirmDialog()
    }

    private fun showDelPhotoConfirmDialog() {
        showNewAlertsDialog(
            "是否删除该照片？", "取消", "确认",
            object : OnNewClickListener {
                override fun onLeftClick() {}
                override fun onRightClick() {
                    loadData(API.DELETE_USER_PHOTO, true)
                }
            }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks are ignored. Only the camera and media-picker request codes
        // are handled.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                RequestCode.CAPTURE_PHOTO -> {
                    addCapturePhoto()
                }
                RequestCode.SELECT_MEDIA -> {
                    addSelectPhoto(data!!)
                }
            }
        }
    }

    /**
     * 添加通过拍照获取的图片
     */
    private fun addCapturePhoto() {
        // mCapturePhotoPath comes from the base class. Compression of the single path starts at
        // index 0.
        val photoPathList: ArrayList<String> = arrayListOf(
            mCapturePhotoPath
        )
        compressPhoto(photoPathList, 0)
    }

    /**
     * 添加通过选择获取的图片
     */
    private fun addSelectPhoto(intent: Intent) {
        val selectPhotoCode = intent.getIntExtra("select_photo_code", -1)
        // Paths are only taken when the picker reports code 100, and an empty list starts nothing.
        if (selectPhotoCode == 100) {
            val photoPathList: ArrayList<String> =
                intent.getStringArrayListExtra("select_photo_path")
            if (photoPathList.isNotEmpty()) {
                compressPhoto(photoPathList, 0)
            }
        }
    }

    override fun maxUploadSum(): Int {
        // Remaining room in the album; for example, with 17 photos this returns 20 - 17 = 3.
        return MAX_UPLOAD_SUM - mAlbumPhotoList.size
    }

    override fun onFinishUpload() {
        // After the upload finishes, ADD_USER_PHOTO sends the resulting mImgParams to the server.
        loadData(API.ADD_USER_PHOTO, true)
    }

    override fun initParams(param: MParam) {
        super.initParams(param)
        // Adds the params for the specific API after the base class has added its own; other APIs
        // get nothing extra.
        when (param.api) {
            API.ADD_USER_PHOTO -> {
                param.addParam("photos", mImgParams)
            }
            API.DELETE_USER_PHOTO -> {
                // The photo's id and both of its URLs are sent, looked up by the index stored in
                // onAlbumPhotoDel.
                val albumPhoto = mAlbumPhotoList[mHandledPos]
                param.addParam("photoId", albumPhoto.photoId)
                param.addParam("url_320_240", albumPhoto.url_320_240)
                param.addParam("originalUrl", albumPhoto.originalUrl)
            }
            else -> {}
        }
    }

    override fun disposeResult(api: API, response: String?) {
        super.disposeResult(api, response)

        // A null response gets one generic toast, whatever the API. For each API, a result that is
        // not a success shows the server's message instead.
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }

        when (api) {
            API.GET_PROFILE -> {
                val resultGetProfile: ResultGetProfile = fromJson(response, ResultGetProfile::class.java)
                if (!resultGetProfile.isSuccess) {
                    showToast(resultGetProfile.friendlyMessage)
                    return
                }
                val data = resultGetProfile.data
                if (data == null) {
                    return
                }
                // The fetched info replaces F.mUser and is saved. The album is then rebuilt from
                // the new photo list, sorted, and scrolled back to the start.
                F.mUser.setUserInfo(data)
                F.updateUserInfo()
                mAlbumPhotoList.clear()
                mAlbumPhotoList.addAll(F.mUser.photos)
                mAlbumPhotoList.sort()
                mAlbumPhotoAdapter.notifyDataSetChanged()
                mRvAlbumPhoto.smoothScrollToPosition(0)
            }
            API.ADD_USER_PHOTO -> {
                val result: Result = fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.friendlyMessage)
                    return
                }
                // A successful add is not appended locally. Reloading the profile brings the new
                // photos with the ids and URLs the server assigned.
                loadData(API.GET_PROFILE, true)
            }
            API.DELETE_USER_PHOTO -> {
                val result: Result = fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.friendlyMessage)
                    return
                }

                // The photo at this index of the shown (sorted) list is removed from the user's
                // stored photos and from the shown list, and the stored user is then saved.
                F.mUser.photos.remove(mAlbumPhotoList[mHandledPos])
                F.updateUserInfo()
                // removeAt comes after the lookup above, because removing first would shift the
                // list and make mHandledPos point at the next photo.
                mAlbumPhotoList.removeAt(mHandledPos)
                mAlbumPhotoAdapter.notifyDataSetChanged()
            }
            API.LOGOUT -> {
                val result: Result = fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.friendlyMessage)
                    return
                }
                // The local logout happens only after the server confirms.
                logout()
            }
            else -> {}
        }
    }

    private fun logout() {
        F.logout(mContext!!)
        // NEW_TASK together with CLEAR_TASK clears the back stack, so Back cannot return to this
        // screen after logout.
        switchActivity(LoginActivity::class.java, null, Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }

    private fun displayAvatarPhoto(imgUrl: String) {
        // Opens the viewer on the single avatar URL and uses mImgAvatar as the view it animates
        // from.
        Mojito.with(mContext)
            .urls(imgUrl)
            .views(
                    mImgAvatar
            ).start()
    }

    private fun displayAlbumPhoto(photos: ArrayList<AlbumPhoto>, position: Int) {
        // The original URLs are collected in the list's own order, so position picks the tapped
        // photo.
        val urls = ArrayList<String>()
        for (each in photos) {
            urls.add(each.originalUrl)
        }

        // The RecyclerView and item image id let the viewer find each item's image view for its
        // transitions. autoLoadTarget is turned off, and a percentage progress view and a circle
        // page indicator are added.
        Mojito.with(mContext)
                .urls(urls)
                .position(position)
                .views(
                        mRvAlbumPhoto,
                R.id.item_album_photo_img_photo
                ).autoLoadTarget(false)
                .setProgressLoader(object : InstanceLoader<IProgress> {
                    override fun providerInstance(): IProgress = DefaultPercentProgress()
                })
                .setIndicator(CircleIndexIndicator())
                .start()
    }

    /**
     * The album limit, used both by the full check in onClick and by maxUploadSum.
     */
    private val MAX_UPLOAD_SUM = 20
}
