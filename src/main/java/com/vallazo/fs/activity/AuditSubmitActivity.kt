/*
 * This is the last step of profile submission. It takes the profile collected by earlier pages
 * from intent extras, adds an optional referrer phone and a choice on whether the user may be
 * recommended, then submits. Requests run as a chain. init fetches the recommendation reward, and
 * its reply fills the intro, stores the reward type and shows the content. Submit sends
 * UPDATE_INFO, and on success it posts two EventBus events and requests GET_PROFILE. That reply
 * refreshes F.mUser and moves on to AuditingActivity.
 */
package com.vallazo.fs.activity

import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import com.vallazo.common.util.statusbar.StatusBarCompat
import com.vallazo.fs.F
import com.vallazo.fs.R
import com.vallazo.fs.constants.API
import com.vallazo.fs.model.AuditSubmitSuccess
import com.vallazo.fs.model.AuthFaceSuccess
import com.vallazo.fs.model.ImgParam
import com.vallazo.fs.model.MParam
import com.vallazo.fs.result.Result
import com.vallazo.fs.result.ResultGetProfile
import com.vallazo.fs.result.ResultRecommendationReward

import de.greenrobot.event.EventBus

/**
 * 提交资料页
 *
 */
class AuditSubmitActivity : DataLoadActivity(), View.OnClickListener{

    /**
     * Seeded from F.mUser.referrerPhone in initView and replaced with the edit box text on each
     * submit.
     */
    private var mReferrerPhone = ""

    /**
     * Sent as like_to_recommend. The checkbox listener switches it between 愿意 and 不愿意, and it
     * keeps this default until the box is toggled.
     */
    private var mLikeToRecommend = "愿意"
    /**
     * The profile fields from here on are set only by loadExtraData. They are sent unchanged in
     * UPDATE_INFO for users who are not new.
     */
    private var mName = ""
    private var mBirthYear = ""
    private var mSex = 1
    private var mHeight = ""
    private var mWeight = ""
    private var mCountry = ""
    private var mProvince = ""
    private var mCity = ""
    private var mGraduateSchool = ""
    private var mEducationId = 0
    private var mProfessional = ""
    private var mWechatId = ""
    private var mCharacterization = ""
    private var mPersonalRequired = ""
    private var mAvatarUrl = ""
    private var mPhotoImgParams = ArrayList<ImgParam>()
    private var mConstellationId = 0
    private var mIdNo = ""
    private var mIdPhotoList = ArrayList<String>()
    private var mEduBgUrl = ""

    /**
     * Set from the GET_RECOMMENDATION_REWARD reply and sent as recommendationRewardType. It stays
     * 0 if that request fails or returns no data.
     */
    private var mRewardType = 0

    private lateinit var mEtPhone: EditText
    lateinit private var mTvRewardIntro: TextView //  推荐奖励描述
    lateinit private var mCbCanRec: CheckBox // 可以被推荐

    /**
     * Made visible only after the reward info arrives.
     */
    lateinit private var mSvContent: View


    override fun init() {
        loadExtraData()

        initView()
        setListener()

        loadData(API.GET_RECOMMENDATION_REWARD, true)
    }

    /**
     * 加载页面传递参数
     */
    private fun loadExtraData() {
        // When extras are present, any missing key falls back to an empty string or 0. With no
        // extras at all, every field keeps its initializer.
        val extra = intent.extras
        if (extra != null) {
            mName = extra.getString("name", "")
            mBirthYear = extra.getString("BIRTH_YEAR", "")
            mSex = extra.getInt("SEX", 0)
            mConstellationId = extra.getInt("constellation", 0)
            mHeight = extra.getString("height", "")
            mWeight = extra.getString("weight", "")
            mCountry = extra.getString("country", "")
            mProvince = extra.getString("province", "")
            mCity = extra.getString("city", "")
            mGraduateSchool = extra.getString("graduate_school", "")
            mEducationId = extra.getInt("education", 0)
            mProfessional = extra.getString("professional", "")
            mWechatId = extra.getString("wechat_id", "")
            mCharacterization = extra.getString("characterization", "")
            mPersonalRequired = extra.getString("personal_required", "")
            mAvatarUrl = extra.getString("user_avatar", "")
            // The lists are appended to only when the extra is present and non-empty, so a missing
            // key leaves them empty rather than null.
            val photos = extra.getParcelableArrayList<ImgParam>("user_photos")
            if (photos != null && !photos.isEmpty()) {
                mPhotoImgParams.addAll(photos)
            }
            mIdNo = extra.getString("identity_no", "")
            val idPhotos = extra.getStringArrayList("identity_photo")
            if (idPhotos != null && !idPhotos.isEmpty()) {
                mIdPhotoList.addAll(idPhotos)
            }
            mEduBgUrl = extra.getString("edu_bg_photo", "")
        }
    }

    /**
     * 初始化控件布局
     *
     */
    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)

        mSvContent = findViewById(R.id.audit_submit_sv_content)
        mTvRewardIntro = findViewById<TextView>(R.id.audit_submit_tv_reward_intro)
        mEtPhone = findViewById<EditText>(R.id.audit_submit_et_phone)
        mCbCanRec = findViewById<CheckBox>(R.id.audit_submit_cb_like_to_recommend)
        mCbCanRec.setOnCheckedChangeListener { buttonView, isChecked ->
            mLikeToRecommend = if (isChecked) "愿意" else "不愿意"
        }

        // A null referrer phone becomes empty; a known phone is pre-filled into the edit box.
        mReferrerPhone = F.mUser.referrerPhone ?: ""
        if (!TextUtils.isEmpty(mReferrerPhone)) {
            mEtPhone.setText(mReferrerPhone)
        }
    }

    /**
     * 设置控件监听器
     *
     */
    private fun setListener() {
        // The touch hook is added only when no referrer phone was pre-filled.
        if (TextUtils.isEmpty(mReferrerPhone)) {
            // 设置编辑框获得焦点
            val ids = intArrayOf(R.id.audit_submit_et_phone)
            for (i in ids.indices) {
                // A touch makes the field focusable. Returning false leaves the touch to the
                // EditText's own handling.
                findViewById<View>(ids[i]).setOnTouchListener(object : View.OnTouchListener{
                    override fun onTouch(v: View, event: MotionEvent?): Boolean {
                        v.isFocusable = true
                        v.isFocusableInTouchMode = true
                        return false
                    }
                })
            }
        }

        val ids = intArrayOf(R.id.btn_back, R.id.audit_submit_btn_submit)
        for (i in ids.indices) {
            findViewById<View>(ids[i]).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
            R.id.audit_submit_btn_submit -> checkBeforeSubmit() // 提交之前检查
        }
    }

    /**
     * 提交之前检查
     */
    private fun checkBeforeSubmit() {
        // The phone is read from the box again on every submit, so any edits made after the
        // pre-fill are what gets sent.
        mReferrerPhone = mEtPhone.text.toString()
        // An empty phone is allowed and sent as an empty phoneNum. A non-empty phone must be
        // exactly 11 characters, so "138" is rejected with a toast.
        if (!TextUtils.isEmpty(mReferrerPhone)) {
            if (mReferrerPhone.length != 11) {
                showToast("请输入正确的推荐人手机号")
                return
            }
        }

        // 通过检查，请求接口
        loadData(API.UPDATE_INFO, true)
    }

    /**
     * 初始化请求参数
     */
    override fun initParams(param: MParam) {
        val api = param.api
        when (api) {
            API.UPDATE_INFO -> {
                // New users send only the four fields below. Everyone else also resends the whole
                // profile taken from the extras.
                if (!F.mUser.isNewUser()) {
                    param.addParam("name", mName)
                    param.addParam("birthday_year", mBirthYear)
                    param.addParam("sex", mSex)
                    param.addParam("constellation", mConstellationId)
                    param.addParam("hight", mHeight)
                    param.addParam("weight", mWeight)
                    param.addParam("country", mCountry)
                    param.addParam("province", mProvince)
                    param.addParam("city", mCity)
                    param.addParam("graduate_school", mGraduateSchool)
                    param.addParam("education_background", mEducationId)
                    param.addParam("professional", mProfessional)
                    param.addParam("weixin_id", mWechatId)
                    param.addParam("characterization", mCharacterization)
                    param.addParam("personal_required", mPersonalRequired)
                    param.addParam("head_url", mAvatarUrl)
                    param.addParam("photos", mPhotoImgParams)
                    param.addParam("identity_no", mIdNo)
                    param.addParam("identity_photo", mIdPhotoList)
                    // The certificate is added only when a URL was passed, so an empty value is
                    // left out.
                    if (!TextUtils.isEmpty(mEduBgUrl)) { // 学历证书
                        param.addParam("edu_bg_photo", mEduBgUrl)
                    }
                }
                // These four fields go out for every user. mRewardType is whatever the reward
                // reply stored, or 0.
                param.addParam("phoneNum", mReferrerPhone)
                param.addParam("needUpdateStatus", true)
                param.addParam("like_to_recommend", mLikeToRecommend)
                param.addParam("recommendationRewardType", mRewardType)
            }
            else -> {
            }
        }
    }

    /**
     * 处理请求结果
     */
    override fun disposeResult(api: API, response: String?) {
        // A null response for any api only shows a toast, and the chain stops at that step.
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.GET_RECOMMENDATION_REWARD -> {
                val result = fromJson(response, ResultRecommendationReward::class.java)
                // A failed reward lookup is silent: the intro and the content visibility stay
                // unchanged.
                if (!result.isSuccess) {
                    return
                }
                if (result.data != null) {
                    mTvRewardIntro.setText(result.data!!.rewardIntroduction)
                    mRewardType = result.data!!.rewardType
                    mSvContent.visibility = View.VISIBLE
                }
            }
            API.UPDATE_INFO -> {
                val result = fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.friendlyMessage)
                    return
                }
                // 提交成功，发送事件
                EventBus.getDefault().post(AuthFaceSuccess())
                EventBus.getDefault().post(AuditSubmitSuccess())
                // 获取最新用户资料
                loadData(API.GET_PROFILE, true)
            }
            API.GET_PROFILE -> {
                val result = fromJson(response, ResultGetProfile::class.java)
                if (!result.isSuccess) {
                    showToast(result.friendlyMessage)
                    return
                }
                // With null data the page stays open. Otherwise the user info is replaced and
                // F.updateUserInfo is called before switching pages.
                if (result.data != null) {
                    F.mUser.setUserInfo(result.data!!)
                    F.updateUserInfo()
                    switchActivityAndFinish(AuditingActivity::class.java, null)
                }
            }
            else -> {
            }
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_audit_submit
    }

}
