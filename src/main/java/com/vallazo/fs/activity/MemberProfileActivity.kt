/*
 * Shows one member's profile, fetched by the user id passed in the launching intent, and lets the
 * viewer follow or unfollow, add or remove the member as a friend, shield or unshield, report, and
 * view the avatar and album photos full screen. init reads the id, binds views, wires listeners
 * and then requests GET_PROFILE_BY_ID through loadData. initParams supplies each API's parameters
 * and disposeResult parses each reply. The loaded profile in mMemberProfile is the shared state:
 * the follow and shield clicks read its flags, and successful replies update those flags locally.
 * Shielding takes two requests in a row: a successful SHIELD_USER or CANCEL_SHIELD_USER reply
 * triggers SHIELD_SNS_USER, and only that second reply flips isBlackList.
 */
package com.vallazo.fs.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.vallazo.common.dialog.OnNewClickListener
import com.vallazo.common.util.ImageLoaderUtil
import com.vallazo.common.util.statusbar.StatusBarCompat
import com.vallazo.fs.F
import com.vallazo.fs.R
import com.vallazo.fs.adapter.AlbumPhotoAdapter
import com.vallazo.fs.constants.API
import com.vallazo.fs.model.AlbumPhoto
import com.vallazo.fs.model.FollowEvent
import com.vallazo.fs.model.FriendsEvent
import com.vallazo.fs.model.MParam
import com.vallazo.fs.model.TopicEvent
import com.vallazo.fs.model.User
import com.vallazo.fs.result.Result
import com.vallazo.fs.result.ResultGetProfile
import com.nostra13.universalimageloader.core.DisplayImageOptions
import de.greenrobot.event.EventBus
import net.mikaelzero.mojito.Mojito
import net.mikaelzero.mojito.impl.CircleIndexIndicator
import net.mikaelzero.mojito.impl.DefaultPercentProgress
import net.mikaelzero.mojito.interfaces.IProgress
import net.mikaelzero.mojito.loader.InstanceLoader

/**
 * Acts as the click listener for every button on the screen and as the album adapter's photo-click
 * callback.
 */
class MemberProfileActivity : DataLoadActivity(), View.OnClickListener, AlbumPhotoAdapter.OnAlbumPhotoClickListener {

    /**
     * Stays 0 when the intent carries no "user_id". It is sent raw with every action request and
     * offset by 100000 for the profile lookup.
     */
    private var mUserId: Long = 0
    /**
     * Null until a profile reply succeeds with data. Until then, the follow, avatar and shield
     * clicks do nothing because they run inside let.
     */
    private var mMemberProfile : User ?= null
    /**
     * Made visible only at the end of setUserProfile, after every field has been filled.
     */
    private var mContentView : View ?= null

    private var mImgAvatar: RoundedImageView? = null
    private var mTvName: TextView? = null
    private var mTvRegion: TextView? = null
    private var mTvEducation: TextView? = null
    private var mTvStatus: TextView? = null
    private var mTvDistance: TextView? = null
    private var mTvMemberNo: TextView? = null
    private var mTvBirthYear: TextView? = null
    private var mTvConstellation: TextView? = null
    private var mTvHeight: TextView? = null
    private var mTvWeight: TextView? = null
    private var mTvGraduateSchool: TextView? = null
    private var mTvProfessional: TextView? = null
    private var mTvWeixinId: TextView? = null
    private var mTvCharacterization: TextView? = null
    private var mTvPersonalRequired: TextView? = null

    private var mAlbumPhotoAdapter: AlbumPhotoAdapter? = null
    private var mRvAlbumPhoto: RecyclerView? = null
    /**
     * This same list instance is handed to the adapter, so filling it and calling
     * notifyDataSetChanged is how the album updates.
     */
    private val mAlbumPhotoList: ArrayList<AlbumPhoto> = ArrayList()

    private var mBtnShieldFriend: TextView? = null
    private var mBtnCollect: TextView? = null
    private var mBtnAddFriend: TextView? = null
    private var mBtnDelFriend: TextView? = null

    /**
     * Shows the default avatar while loading, for an empty URI and on failure. RGB_565 uses 2
     * bytes per pixel instead of 4, with no alpha.
     */
    private val options = DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.img_avatar_default)
            .showImageForEmptyUri(R.mipmap.img_avatar_default)
            .showImageOnFail(R.mipmap.img_avatar_default)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build()


    override fun getLayoutResID(): Int {
        return R.layout.activity_member_profile
    }

    /**
     * The order matters. mUserId must be read before the request is built, and setListener
     * dereferences mTvWeixinId and the adapter with !!, so initView must run first.
     */
    override fun init() {
        loadExtraData()
        initView()
        setListener()
        loadData(API.GET_PROFILE_BY_ID, true)
    }

    private fun loadExtraData() {
        val extras = intent.extras
        if (extras != null) {
            // A missing key yields 0 rather than an exception.
            mUserId = extras.getLong("user_id", 0)
        }
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)
        mContentView = findViewById(R.id.member_profile_nsv_content)
        mBtnCollect = findViewById(R.id.member_profile_btn_collect)
        mImgAvatar = findViewById(R.id.member_profile_img_avatar)
        mTvName = findViewById(R.id.member_profile_tv_name)
        mTvRegion = findViewById(R.id.member_profile_tv_region)
        mTvEducation = findViewById(R.id.member_profile_tv_education_bg)
        mTvStatus = findViewById(R.id.member_profile_tv_status)
        mTvDistance = findViewById(R.id.member_profile_tv_distance)
        mTvMemberNo = findViewById(R.id.member_profile_tv_member_no)
        mTvBirthYear = findViewById(R.id.member_profile_tv_birthday)
        mTvConstellation = findViewById(R.id.member_profile_tv_constellation)
        mTvHeight = findViewById(R.id.member_profile_tv_height)
        mTvWeight = findViewById(R.id.member_profile_tv_weight)
        mTvGraduateSchool = findViewById(R.id.member_profile_tv_graduate_school)
        mTvProfessional = findViewById(R.id.member_profile_tv_professional)
        mTvWeixinId = findViewById(R.id.member_profile_tv_weixin_id)
        mTvCharacterization = findViewById(R.id.member_profile_tv_characterization)
        mTvPersonalRequired = findViewById(R.id.member_profile_tv_personal_required)


        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        mAlbumPhotoAdapter = AlbumPhotoAdapter(this, mAlbumPhotoList)
        mRvAlbumPhoto = findViewById(R.id.member_profile_rv_album_photo)
        mRvAlbumPhoto?.layoutManager = linearLayoutManager
        mRvAlbumPhoto?.adapter = mAlbumPhotoAdapter
        mRvAlbumPhoto?.isFocusable = false

        mBtnShieldFriend = findViewById(R.id.member_profile_btn_shield)
        mBtnAddFriend = findViewById(R.id.member_profile_btn_add_friend)
        mBtnDelFriend = findViewById(R.id.member_profile_btn_del_friend)

    }

    private fun setListener() {
        findViewById<View>(R.id.btn_back).setOnClickListener(this)
        findViewById<View>(R.id.member_profile_btn_collect).setOnClickListener(this)
        findViewById<View>(R.id.member_profile_img_avatar).setOnClickListener(this)
        findViewById<View>(R.id.member_profile_tv_weixin_id).setOnClickListener(this)

        findViewById<View>(R.id.member_profile_btn_report).setOnClickListener(this)
        findViewById<View>(R.id.member_profile_btn_shield).setOnClickListener(this)
        findViewById<View>(R.id.member_profile_btn_add_friend).setOnClickListener(this)
        findViewById<View>(R.id.member_profile_btn_del_friend).setOnClickListener(this)

        // Copies the WeChat id only for VIP viewers. Returning true consumes the long press for
        // everyone, so it does not also fall through to a click.
        mTvWeixinId!!.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View): Boolean {
                if (F.mUser.isVip) {
                    copy(mMemberProfile?.weChatId.toString())
                }
                return true
            }
        })

        mAlbumPhotoAdapter!!.setOnAlbumPhotoClickListener(this)
    }


    /**
     * Dispatches on the clicked view's id. Ids not listed fall through and do nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
            // Picks the request from the current isCollect flag. The flag itself changes only when
            // disposeResult sees a successful reply.
            R.id.member_profile_btn_collect -> {
                mMemberProfile?.let {
                    if (it.isCollect) {
                        loadData(API.CANCEL_COLLECT, true)
                    } else {
                        loadData(API.USER_COLLECT, true)
                    }
                }
            }
            R.id.member_profile_img_avatar -> {
                mMemberProfile?.let {
                    displayAvatarPhoto(it.headUrl ?:"")
                }
            }

            // Only non-VIP viewers are sent to the VIP screen. For VIPs a tap does nothing, and
            // copying is done with a long press instead.
            R.id.member_profile_tv_weixin_id -> {
                if(!F.mUser.isVip) {
                    switchActivity(VIPActivity::class.java, null)
                }
            }

            R.id.member_profile_btn_report -> {
                // Forwards the same extras, including "user_id", so the report screen receives the
                // member's id.
                switchActivity(ReportActivity::class.java, intent.extras)
            }

            // Unshielding is sent immediately, while shielding first asks for confirmation in a
            // dialog.
            R.id.member_profile_btn_shield -> {
                mMemberProfile?.let {
                    if (it.isBlackList) {
                        loadData(API.CANCEL_SHIELD_USER, true)
                    }else {
                        showShieldFriendDialog()
                    }
                }
            }

            // Neither friend action checks that the profile has loaded. The add dialog puts the
            // member's name into its text.
            R.id.member_profile_btn_add_friend -> showAddFriendDialog()
            R.id.member_profile_btn_del_friend -> showDelFriendDialog()
        }
    }

    /**
     * 屏蔽好友对话框
     */
    private fun showShieldFriendDialog() {
        showNewAlertsDialog("该会员被屏蔽后，您将在社区里屏蔽此会员的个人资料、社区话题等一切信息，该会员也将不能看到您的任何信息。", "取消", "确认", object : OnNewClickListener {
            override fun onRightClick() {
                loadData(API.SHIELD_USER, true)
            }
            override fun onLeftClick() {}
        })
    }


    /**
     * 添加好友对话框
     */
    private fun showAddFriendDialog() {
        showNewAlertsDialog("添加" + mMemberProfile?.name + "为朋友？", "取消", "确认", object : OnNewClickListener {
            override fun onRightClick() {
                loadData(API.ADD_FRIEND, true)
            }

            override fun onLeftClick() {}
        })
    }


    /**
     * 删除好友对话框
     */
    private fun showDelFriendDialog() {
        showNewAlertsDialog("确认删除此朋友？", "取消", "确认", object : OnNewClickListener {
            override fun onRightClick() {
                loadData(API.REMOVE_FRIEND, true)
            }

            override fun onLeftClick() {}
        })
    }


    override fun onAlbumPhotoClick(position: Int) {
        displayAlbumPhoto(mAlbumPhotoList, position)
    }

    /**
     * Builds the request body for each API. Every action sends mUserId under a different key name,
     * and only the profile lookup offsets it.
     */
    override fun initParams(param: MParam) {
        when (param.api) {
            API.GET_PROFILE_BY_ID -> {
                // For example, a user_id of 25 requests memberNo 100025.
                param.addParam("memberNo", 100000 + mUserId)
            }
            API.USER_COLLECT, API.CANCEL_COLLECT ->{
                param.addParam("collectUserId", mUserId)
            }
            API.ADD_FRIEND ->{
                param.addParam("applyUserId", mUserId)
            }
            API.REMOVE_FRIEND ->{
                param.addParam("friendId", mUserId)
            }
            API.SHIELD_USER, API.CANCEL_SHIELD_USER ->{
                param.addParam("blackuserid", mUserId)
            }
            // Sends the negation of the current isBlackList as the target state. An unshielded
            // member (false) is sent true for all three flags. This works because isBlackList is
            // flipped only after this request succeeds.
            API.SHIELD_SNS_USER -> {
                mMemberProfile?.let {
                    param.addParam("memberNum", it.memberNo)
                    param.addParam("shieldSns", !it.isBlackList)     //是否屏蔽微社区
                    param.addParam("shieldFriend", !it.isBlackList) // 好友
                    param.addParam("blackUser", !it.isBlackList) //是否屏蔽不可见我
                }
            }
            else -> {}
        }
    }

    /**
     * A null response means the request itself failed, so a generic toast is shown. Otherwise each
     * branch parses its reply and shows friendlyMessage when isSuccess is false.
     */
    override fun disposeResult(api: API, response: String?) {
        if (null == response) {
            showToast(R.string.request_failed)
            return
        }

        when (api) {
            API.GET_PROFILE_BY_ID -> {
                val resultGetProfile = fromJson(response, ResultGetProfile::class.java)
                if (!resultGetProfile.isSuccess) {
                    showToast(resultGetProfile.friendlyMessage)
                    return
                }

                // A success with no data leaves mMemberProfile null and skips binding, so the
                // buttons that depend on the profile stay inert.
                if (resultGetProfile.data != null) {
                    mMemberProfile = resultGetProfile.data
                    setUserProfile(resultGetProfile.data)
                }
            }
            API.USER_COLLECT -> {
                val resultCollect = fromJson(response, Result::class.java)
                if (resultCollect.isSuccess) {

                    showToast("关注成功")
                    // Updating the local flag makes the next tap pick CANCEL_COLLECT. FollowEvent
                    // lets other EventBus subscribers refresh.
                    mMemberProfile?.isCollect = true
                    updateFollowStatus(true)
                    EventBus.getDefault().post(FollowEvent())
                }else {
                    showToast(resultCollect.friendlyMessage)
                }
            }

            API.CANCEL_COLLECT -> {
                val resultCancelCollect = fromJson(response, Result::class.java)
                if (resultCancelCollect.isSuccess) {

                    showToast("取消成功")
                    mMemberProfile?.isCollect = false
                    updateFollowStatus(false)
                    EventBus.getDefault().post(FollowEvent())
                }else {
                    showToast(resultCancelCollect.friendlyMessage)
                }
            }
            API.ADD_FRIEND -> {
                val resultAddFriend = fromJson(response, Result::class.java)
                if (resultAddFriend.isSuccess) {
                    showToast("朋友申请已发送")
                } else {
                    showToast(resultAddFriend.friendlyMessage)
                }
            }
            API.REMOVE_FRIEND -> {
                val resultRemoveFriend = fromJson(response, Result::class.java)
                if (resultRemoveFriend.isSuccess) {
                    showToast("删除朋友成功")
                    // After a removal, the buttons switch back to offering "add friend". The
                    // profile's isFriend flag is not changed here.
                    mBtnAddFriend!!.visibility = View.VISIBLE
                    mBtnDelFriend!!.visibility = View.GONE

                    EventBus.getDefault().post(FriendsEvent())
                } else {
                    showToast(resultRemoveFriend.friendlyMessage)
                }
            }

            // Both directions chain into SHIELD_SNS_USER. isBlackList is deliberately left
            // untouched here, so that request's parameters are still built from the old state.
            API.SHIELD_USER, API.CANCEL_SHIELD_USER ->{
                val resultShieldUser = fromJson(response, Result::class.java)
                if (resultShieldUser.isSuccess) {
                    loadData(API.SHIELD_SNS_USER, true)
                } else {
                    showToast(resultShieldUser.friendlyMessage)
                }
            }

            API.SHIELD_SNS_USER -> {
                val resultShieldSnsUser = fromJson(response, Result::class.java)
                if (resultShieldSnsUser.isSuccess) {
                    mMemberProfile?.let {
                        // Flips only after both requests succeed, then redraws the shield checkbox
                        // icon to match: checked when the member is blacklisted.
                        it.isBlackList = !it.isBlackList

                        mBtnShieldFriend!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (it.isBlackList) R.mipmap.ic_cb_agree_checked_ else R.mipmap.ic_cb_agree_normal_, 0)
                    }

                    EventBus.getDefault().post(FriendsEvent())
                    EventBus.getDefault().post(TopicEvent())
                }else {
                    showToast(resultShieldSnsUser.friendlyMessage)
                }
            }
            else -> {}


        }
    }


    /**
     * Fills every view from the profile, sets the album list, the follow, shield and friend button
     * states, and finally reveals the content.
     */
    private fun setUserProfile(user: User?) {
        if (null == user) {
            return
        }

        updateFollowStatus(user.isCollect)
        /*会员头像*/
        val avatarThumbnailUrl = user.headUrlThumbnail
        ImageLoaderUtil.display(avatarThumbnailUrl, mImgAvatar!!, options)
        /*会员名称*/
        mTvName!!.text = user.name
        val sex = user.sex
        // A sex of 1 gets the male icon; any other value, including 0, gets the female icon.
        val drawable = if (1 == sex) R.mipmap.ic_male else R.mipmap.ic_female
        mTvName!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0)
        /*所在地区*/
        mTvRegion!!.text = user.getRegion()
        /*学历背景*/
        mTvEducation!!.text = user.getEducationBackgroundTxt()
        mTvStatus!!.text = user.getStatusTxt()
        /*距离*/
        mTvDistance!!.visibility = if (TextUtils.isEmpty(user.distanceTxt)) View.GONE else View.VISIBLE
        mTvDistance!!.text = user.distanceTxt.toString()
        /*会员编号*/
        mTvMemberNo!!.text = user.memberNo.toString()
        /*出生时间*/
        mTvBirthYear!!.text = user.birthdayYear.toString() + "年"
        /*星座*/
        mTvConstellation!!.text = user.getConstellationTxt().toString()
        /*身高*/
        mTvHeight!!.text = user.height.toString() + "CM"
        /*体重*/
        mTvWeight!!.text = user.weight.toString() + "KG"
        /*毕业院校*/
        mTvGraduateSchool!!.text = user.graduateSchool.toString()
        /*从事行业*/
        mTvProfessional!!.text = user.professional.toString()

        // Non-VIP viewers see a fixed placeholder instead of the WeChat id, matching the VIP check
        // in the click and long-press handlers.
        mTvWeixinId!!.text = if (F.mUser.isVip) user.weChatId.toString() else "仅对VIP会员开放"
        /*个性特长*/
        mTvCharacterization!!.text = user.characterization.toString()
        /*个人需求*/
        mTvPersonalRequired!!.text = user.personalRequired.toString()
        /*相册照片*/
        mAlbumPhotoList.addAll(user.photos)
        // addAll appends to the shared list without clearing it. The adapter redraws from that
        // list after this notification.
        mAlbumPhotoAdapter!!.notifyDataSetChanged()

        mBtnShieldFriend!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (user.isBlackList) R.mipmap.ic_cb_agree_checked_ else R.mipmap.ic_cb_agree_normal_, 0)


        // "Add friend" shows only when the member is not already a friend and is not the viewer.
        // For example, on your own profile userId equals F.mUser.userId, so the button is hidden.
        mBtnAddFriend!!.visibility = if (!user.isFriend && user.userId != F.mUser.userId) View.VISIBLE else View.GONE
        mBtnDelFriend!!.visibility = if (user.isFriend) View.VISIBLE else View.GONE

        // INVISIBLE rather than GONE keeps the follow button's space in the layout on the viewer's
        // own profile.
        mBtnCollect!!.visibility = if (user.userId == F.mUser.userId) View.INVISIBLE else View.VISIBLE

        mContentView!!.visibility = View.VISIBLE
    }

    /**
     * Keeps the label and the top icon of the follow button in step for both states. It is used
     * both at bind time and after collect replies.
     */
    private fun updateFollowStatus(isCollected: Boolean) {
        mBtnCollect!!.text = if (isCollected) "已关注" else "关注"
        mBtnCollect!!.setCompoundDrawablesWithIntrinsicBounds(0, if (isCollected) R.mipmap.ic_follow else R.mipmap.ic_unfollow, 0, 0)
    }


    private fun displayAvatarPhoto(imgUrl: String) {
        Mojito.with(this)
                .urls(imgUrl)
                .views(mImgAvatar!!)
                .start()
    }


    /**
     * Builds the full-size originalUrl list in the same order as the adapter list, so the clicked
     * position points at the same photo in the viewer.
     */
    private fun displayAlbumPhoto(photos: ArrayList<AlbumPhoto>, position: Int) {
        val urls = ArrayList<String>()
        for (albumPhoto in photos) {
            urls.add(albumPhoto.originalUrl)
        }
        Mojito.with(this)
                .urls(urls)
                .position(position)
                .views(mRvAlbumPhoto!!, R.id.item_album_photo_img_photo)
                .autoLoadTarget(false)
                .setProgressLoader(object : InstanceLoader<IProgress> {
                    override fun providerInstance(): IProgress {
                        return DefaultPercentProgress()
                    }
                })
                .setIndicator(CircleIndexIndicator())
                .start()
    }


    /**
     * 复制文本
     *
     */
    private fun copy(txt: String) {
        // Any exception while getting the clipboard or setting the clip is caught and reported
        // with a failure toast instead of crashing.
        try {

            val cbm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            cbm.setPrimaryClip(ClipData.newPlainText("Label", txt))
            showToast("复制成功")
        } catch (e: Exception) {
            showToast("复制失败")
        }
    }

}
