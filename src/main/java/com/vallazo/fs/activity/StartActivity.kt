/*
 * Shows a full-screen splash, waits two seconds, then asks the server for banners and shows the
 * first one returned. When the response arrives, whether it succeeded or not, a skip button
 * appears and a one-second timer counts its label down. When the count ends, or skip is tapped,
 * switch2Next leaves for a next screen chosen from two stored flags. The delayed Handler post, the
 * Timer and mTask drive this flow, and onDestroy stops both so a closed splash starts nothing.
 */
package com.vallazo.fs.activity

import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.vallazo.common.util.ImageLoaderUtil
import com.vallazo.fs.R
import com.vallazo.fs.constants.API
import com.vallazo.fs.model.MParam
import com.vallazo.fs.result.ResultBanner
import java.util.Timer
import java.util.TimerTask

/**
 * 有关启动图的逻辑
 */
class StartActivity: DataLoadActivity(), View.OnClickListener{
    private lateinit var mTimer: Timer
    private val mHandler = Handler()
    private lateinit var mLlSkip: View
    private lateinit var mTvSkipSec: TextView
    private lateinit var mImgBanner: ImageView
    /**
     * Countdown start in seconds; the label shows 5s until the first tick, and the timer leaves at
     * 1, so the visible count lasts about four seconds.
     */
    var mRecLen: Int = 5
    private var mHasShowGuide = false// 是否已显示过引导图
    private var mHasReadAgreement = false // 是否已读取过用户注册协议

    override fun getLayoutResID(): Int = R.layout.activity_start

    override fun init() {
        initView()
        setListener()
        // 延时两秒加载启动图
        mHandler.postDelayed({loadData(API.BANNER_LIST, false)} , 2000)
    }

    private fun initView() {
        // 设置全屏
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        mLlSkip = findViewById(R.id.start_ll_skip)
        mTvSkipSec = findViewById<TextView>(R.id.start_tv_skip_sec).apply { text = mRecLen.toString() + "s" }
        mImgBanner = findViewById(R.id.start_img_banner)
        // 判断是否显示引导图
        mHasShowGuide = getBoolean("has_show_guide_vc58", false)
        mHasReadAgreement = getBoolean("has_read_agreement", false)
    }

    private fun setListener() {
        val ids = intArrayOf(R.id.start_ll_skip)
        for (i in ids.indices) {
            findViewById<View>(ids[i]).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.start_ll_skip -> {
                    // Cancelling first keeps a pending tick from calling switch2Next a second
                    // time.
                    mTimer.cancel()
                    switch2Next()
                }
            }
        }
    }

    /**
     * 根据是否已读协议、是否已显示过引导图跳转到相应页面
     */
    fun switch2Next() {
        // A read agreement wins over everything and leads to login; if it is unread but the guide
        // was shown, the condition hint screen opens; if neither is set, the guide opens.
        switchActivityAndFinish(
                if(mHasReadAgreement) LoginActivity::class.java
                else if(mHasShowGuide) ConditionHintActivity::class.java
                else GuideActivity::class.java, null)
    }

    /**
     * 在接口请求参数时调用此方法给参数中加入特殊内容
     *
     * @param param 要添加到网络请求参数
     */
    override fun initParams(param: MParam) {
        when (param.api) {
            // Only the banner request gets the extra displayposition parameter; other APIs pass
            // through unchanged.
            API.BANNER_LIST -> param.addParam("displayposition", 2)
            else -> {}
        }
    }

    /**
     * 处理数据回调结果
     *
     * @param api 请求的接口
     * @param response 返回的数据
     */
    override fun disposeResult(api: API, response: String?) {
        // 返回值为空时直接return
        showSkipSec()
        // The countdown has already started above, so a null response or a failed result still
        // leads on to the next screen; only the banner image is skipped.
        response?.let {
            when (api) {
                API.BANNER_LIST -> {
                    val result = fromJson(response, ResultBanner::class.java)
                    if (!result.isSuccess) return
                    val list = result.data
                    // Only the first banner is shown; an empty list leaves the layout's own image
                    // in place.
                    if (list.isNotEmpty()) {
                        val banner = list.get(0)
                        banner?.let { ImageLoaderUtil.display(banner.imgUrl, mImgBanner) }
                    }
                }
                else -> {}
            }
        }
    }

    private fun showSkipSec() {
        mLlSkip.visibility = View.VISIBLE
        mTimer = Timer()
        // mTask is one TimerTask instance, and a TimerTask can be scheduled only once, so this
        // must run only once per activity. The first tick comes after one second, then one each
        // second.
        mTimer.schedule(mTask, 1000, 1000)
    }

    /**
     * 使用定时器实现显示秒数跳转功能
     */
    private val mTask: TimerTask = object : TimerTask() {
        override fun run() {
            runOnUiThread {
                // Starting from 5, ticks give 4, 3 and 2, then 1, which cancels the timer and
                // leaves about four seconds after the skip button appears.
                mRecLen--
                mTvSkipSec.text = mRecLen.toString() + "s"
                if (mRecLen <= 1) {
                    mTimer.cancel()
                    switch2Next()
                }
            }
        }
    }

    /** A splash closed early (rotation, the system) stops its delayed load and countdown, so it opens nothing. */
    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
        // mTimer exists only once disposeResult has run, so the check covers a splash closed
        // before the response arrives.
        if (::mTimer.isInitialized) mTimer.cancel()
    }

    /**
     * Back is ignored, so the splash is left only through skip or the countdown.
     */
    override fun onBackPressed() {}
}
