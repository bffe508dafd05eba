/*
 * Lets the user pick a dating status (single, in love, married) and, for the last two, an online
 * switch, then saves it to the server. On start the screen is filled from the cached F.mUser and
 * then refreshed from a profile request. The radio group and switch listeners keep mDatingStatus
 * and mOnline current; initParams reads them when the submit request is built. After a successful
 * save, the same values are written back into F.mUser and the screen closes.
 */
package com.vallazo.fs.activity

import android.view.View
import android.widget.RadioGroup
import android.widget.Switch
import com.vallazo.common.util.statusbar.StatusBarCompat
import com.vallazo.fs.F
import com.vallazo.fs.R
import com.vallazo.fs.constants.API
import com.vallazo.fs.model.MParam
import com.vallazo.fs.result.Result
import com.vallazo.fs.result.ResultGetProfile

/**
 * Description: 我的恋爱状态界面
 */
class MyStatusActivity : DataLoadActivity(), View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    companion object {
        /** 单身 */
        const val SINGLE = 1
        /** 热恋中 */
        const val IN_LOVE = 2
        /** 已婚 */
        const val MARRIED = 3
    }

    /** 状态显示控件 */
    private lateinit var mRgStatus : RadioGroup
    /** 热恋中 在线开关 */
    private lateinit var mSwOnlineInLove : Switch
    /** 已婚中 在线开关 */
    private lateinit var mSwOnlineMarried : Switch
    /** 当前选中的状态 */
    private var mDatingStatus = 0
    /** 当前是否在线(热恋、已婚都要用到) */
    private var mOnline = 1

    override fun init() {
        initView()
        setListener()
        updateStatus()

        loadData(API.GET_PROFILE, false)
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)

        mRgStatus = findViewById(R.id.my_status_rg_status)
        mSwOnlineInLove = findViewById(R.id.my_status_sw_online_in_love)
        mSwOnlineMarried = findViewById(R.id.my_status_sw_online_married)
    }

    private fun setListener() {
        intArrayOf(R.id.btn_back, R.id.my_status_btn_submit).forEach {
            findViewById<View>(it).setOnClickListener(this)
        }

        mRgStatus.setOnCheckedChangeListener(this)

        // Both switches write the same mOnline, so only the enabled one should be able to change
        // it.
        mSwOnlineInLove.setOnCheckedChangeListener { _, isChecked ->
            mOnline = if (isChecked) 0 else 1
        }

        mSwOnlineMarried.setOnCheckedChangeListener { _, isChecked ->
            mOnline = if (isChecked) 0 else 1
        }
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.btn_back -> finish()
            R.id.my_status_btn_submit -> {
                loadData(API.UPDATE_USER_STATUS, true)
            }
        }
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // Unchecking a switch that was on fires its listener, which resets mOnline to 1. Leaving a
        // status therefore never carries its online flag over to the other status.
        mSwOnlineInLove.isChecked = false
        mSwOnlineMarried.isChecked = false
        mSwOnlineInLove.isEnabled = false
        mSwOnlineMarried.isEnabled = false

        when (checkedId) {
            R.id.my_status_rb_single -> {
                mDatingStatus = SINGLE
            }
            R.id.my_status_rb_in_love -> {
                mDatingStatus = IN_LOVE
                mSwOnlineInLove.isEnabled = true
            }
            R.id.my_status_rb_married -> {
                mDatingStatus = MARRIED
                mSwOnlineMarried.isEnabled = true
            }
        }
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.UPDATE_USER_STATUS -> {
                // Only the submit request gets body parameters; GET_PROFILE is sent with none.
                param.addParam("datingStatus", mDatingStatus)
                param.addParam("online", mOnline)
            }
            else -> {}
        }
    }

    override fun disposeResult(api: API, response: String?) {
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }

        when (api) {
            API.GET_PROFILE -> {
                val res = fromJson(response, ResultGetProfile::class.java)
                if (!res.isSuccess) {
                    showToast(res.friendlyMessage)
                    return
                }

                // When data is null, the cached user and the screen are left unchanged.
                res.data?.apply {
                    F.mUser.setUserInfo(this)
                    F.updateUserInfo()
                    updateStatus()
                }
            }
            API.UPDATE_USER_STATUS -> {
                val res = fromJson(response, Result::class.java)
                if (!res.isSuccess) {
                    showToast(res.friendlyMessage)
                    return
                }

                // The server only confirmed success, so the locally chosen values are copied into
                // the shared user instead of being fetched again.
                F.mUser.datingStatus = mDatingStatus
                F.mUser.online = mOnline
                F.updateUserInfo()

                showNewHintDialog("状态修改成功") {
                    finish()
                }
            }
            else -> {}
        }
    }

    /** 根据数据初始化界面状态 */
    private fun updateStatus() {
        mSwOnlineInLove.isChecked = false
        mSwOnlineMarried.isChecked = false
        mSwOnlineInLove.isEnabled = false
        mSwOnlineMarried.isEnabled = false

        // Any value other than 1, 2 or 3 leaves the radio group as it was, with both switches off
        // and disabled.
        when (F.mUser.datingStatus) {
            SINGLE -> mRgStatus.check(R.id.my_status_rb_single)
            IN_LOVE -> {
                // The radio group is checked before the switch is set, because check triggers
                // onCheckedChanged, which clears the switches. Setting online to 0 then checks the
                // switch, and its listener sets mOnline to 0.
                mRgStatus.check(R.id.my_status_rb_in_love)
                mSwOnlineInLove.isEnabled = true
                mSwOnlineInLove.isChecked = (F.mUser.online == 0)
            }
            MARRIED -> {
                mRgStatus.check(R.id.my_status_rb_married)
                mSwOnlineMarried.isEnabled = true
                mSwOnlineMarried.isChecked = (F.mUser.online == 0)
            }
        }
    }

    override fun getLayoutResID(): Int = R.layout.activity_my_status

}
