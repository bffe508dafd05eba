/*
 * Shows a three-page swipeable introduction, with a row of dots marking the current page and a
 * start button that appears only on the last page. initView inflates the pages into mViews, whose
 * size sets both the adapter content and the number of dots. onPageSelected then keeps the button
 * and the dots in step with the pager. Tapping start opens ConditionHintActivity and stores a
 * boolean flag, and Back does nothing on this screen.
 */
package com.vallazo.fs.activity

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.viewpager.widget.ViewPager

import com.vallazo.common.util.statusbar.StatusBarCompat
import com.vallazo.fs.R
import com.vallazo.fs.adapter.GuideAdapter

/**
 * 软件使用引导页面
 * <p>
 * 在用户首次使用软件时进行显示，用以介绍软件的使用方法。
 */
class GuideActivity : DataLoadActivity(), View.OnClickListener, ViewPager.OnPageChangeListener {
    private lateinit var mViewPager: ViewPager
    private lateinit var mAdapter: GuideAdapter
    private lateinit var mBtnStart: ImageView
    private lateinit var inflater: LayoutInflater
    /**
     * This is the index of the dot that is enabled, and it starts at page 0.
     */
    private var mCurrentIndex: Int = 0
    private var mViews:ArrayList<View> = ArrayList()
    private var mDots:ArrayList<ImageView> = ArrayList()

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.translucentStatusBar(this, true)
        inflater = LayoutInflater.from(this)
        intArrayOf(
            R.layout.guide_layout_1,
            R.layout.guide_layout_2,
            R.layout.guide_layout_3
        ).forEach { layoutId ->
            mViews.add(inflater.inflate(layoutId, null))
        }
        mAdapter = GuideAdapter(mViews, this)
        mViewPager = findViewById(R.id.guide_view_pager)
        mViewPager.adapter = mAdapter
        initDots()
        mBtnStart = findViewById(R.id.guide_btn_start)
    }

    private fun initDots() {
        val layout = findViewById<LinearLayout>(R.id.guide_dots)
        // There is one dot per page, and all start disabled; dot 0 is then enabled to match the
        // pager's first page.
        mViews.indices.forEach { it ->
            val rootView = LayoutInflater.from(this).inflate(R.layout.guide_dot, null)
            layout.addView(rootView)
            val imageView = rootView.findViewById<ImageView>(R.id.dot)
            mDots.add(imageView)
            mDots[it].isEnabled = false
        }
        mCurrentIndex = 0
        mDots[mCurrentIndex].isEnabled = true
    }

    private fun setCurrentDot(position:Int) {
        // Indexes outside 0..size-1 and the current page are ignored, so with three pages a call
        // for 3 or -1 changes nothing. Moving from 0 to 2 enables dot 2 and disables dot 0.
        if (position < 0 || position > mViews.size - 1 || mCurrentIndex == position) {
            return
        }
        mDots[position].isEnabled = true
        mDots[mCurrentIndex].isEnabled = false
        mCurrentIndex = position
    }

    private fun setListener() {
        intArrayOf(R.id.guide_btn_start).forEach { id ->
            findViewById<View>(id).setOnClickListener(this)
        }
        mViewPager.setOnPageChangeListener(this)
    }

    override fun onPageScrollStateChanged(state: Int) {
        // do nothing
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // do nothing
    }

    override fun onPageSelected(position: Int) {
        // With three pages only position 2 shows the start button, and swiping back hides it
        // again.
        mBtnStart.visibility = if (position == mViews.size - 1) View.VISIBLE else View.GONE
        setCurrentDot(position)
    }

    override fun onClick(v: View?) {
        v!!.run {
            if (R.id.guide_btn_start == id) {
                switchActivityAndFinish(ConditionHintActivity::class.java, null)
                // 设置已经引导过了，下次启动不用再次引导
                putBoolean("has_show_guide_vc58", true)
            }
        }
    }

    /**
     * This is left empty so the back key does not close the guide.
     */
    override fun onBackPressed() {
        // do nothing
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_guide
    }
}
