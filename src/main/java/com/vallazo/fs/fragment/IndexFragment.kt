/*
 * Hosts a two-page ViewPager of member lists under a RadioGroup tab bar and keeps the checked tab,
 * tab text size and current page in step in both directions. A tap on a tab moves the pager
 * through onCheckedChanged, a swipe updates the tabs through onPageSelected, and both paths end in
 * updateTabTxtSize. Page 1 and the search button depend on F.mUser's audit status. Users without a
 * passed audit are sent to switch2AuditStatusPage and put back on page 0. init must run before any
 * listener fires, because it fills every lateinit view field.
 */
package com.vallazo.fs.fragment

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.vallazo.common.util.statusbar.StatusBarCompat
import com.vallazo.fs.F
import com.vallazo.fs.R
import com.vallazo.fs.activity.AuditResultActivity
import com.vallazo.fs.activity.AuditingActivity
import com.vallazo.fs.activity.FillInfo1Activity
import com.vallazo.fs.activity.SearchActivity
import com.vallazo.fs.adapter.IndexPagerAdapter
import com.vallazo.fs.dialog.CompleteInfoDialog
import com.vallazo.fs.model.ExistEvent
import de.greenrobot.event.EventBus

/**
 * @explain 首页Fragment（推荐人，附近人）
 */
class IndexFragment : DataLoadFragment(),
        View.OnClickListener, RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
    private lateinit var mLlAb: LinearLayout
    private lateinit var mRgTab: RadioGroup
    private lateinit var mRbRecommend: RadioButton
    private lateinit var mRbNearBy: RadioButton
    private lateinit var mViewPager: ViewPager

    private lateinit var mMembersRecFragment: MembersRecFragment
    private lateinit var mMembersNearbyFragment: MembersNearbyFragment

    private lateinit var mIndexPagerAdapter: IndexPagerAdapter

    override fun getLayoutResID(): Int {
        return R.layout.fragment_index
    }

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.translucentStatusBar(activity!!, true)
        StatusBarCompat.changeToLightStatusBar(activity!!)

        // The bar's height is the y100 dimension plus statusBarHeight, and the same amount is used
        // as top padding, so its content sits below the translucent status bar set above. For
        // example, 100px plus a 60px status bar gives a 160px bar with 60px of top padding.
        mLlAb = findViewById(R.id.index_ll_ab) as LinearLayout
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                , mLlAb.resources.getDimensionPixelSize(R.dimen.y100) + statusBarHeight)
        mLlAb.layoutParams = params
        mLlAb.setPadding(0, statusBarHeight, 0, 0)

        mRgTab = findViewById(R.id.index_rg_tab) as RadioGroup
        mRgTab.setOnCheckedChangeListener(this)
        mRbRecommend = findViewById(R.id.index_rb_recommend) as RadioButton
        mRbNearBy = findViewById(R.id.index_rb_near_by) as RadioButton

        //首页Fragment Viewpage
        mMembersRecFragment = MembersRecFragment()
        mMembersNearbyFragment = MembersNearbyFragment()
        // The order of this list fixes the page indices: 0 is the recommended list and 1 is the
        // nearby list. These are the positions that updateTabTxtSize, onCheckedChanged and
        // onPageSelected compare against.
        mIndexPagerAdapter = IndexPagerAdapter(childFragmentManager, arrayListOf<Fragment>(
                mMembersRecFragment, mMembersNearbyFragment))
        mViewPager = findViewById(R.id.index_viewpager) as ViewPager
        mViewPager.setOnPageChangeListener(this)
        mViewPager.adapter = mIndexPagerAdapter
        mViewPager.currentItem = 0
    }

    private fun setListener() {
        intArrayOf(R.id.index_btn_search).forEach { findViewById(it).setOnClickListener(this) }
    }

    /**
     * Checks only the tab matching position and gives it the larger x34 text size, while the other
     * tab gets x30. A position other than 0 or 1 leaves both tabs unchecked and small.
     */
    private fun updateTabTxtSize(position: Int) {
        val maxSize = mContext?.resources?.getDimension(R.dimen.x34)!!
        val minSize = mContext?.resources?.getDimension(R.dimen.x30)!!
        mRgTab.setOnCheckedChangeListener(null)//暂时移除监听，避免setChecked时触发onCheckedChanged
        mRbRecommend.isChecked = position == 0
        mRbRecommend.setTextSize(TypedValue.COMPLEX_UNIT_PX, if (position == 0) maxSize else minSize)
        mRbNearBy.isChecked = position == 1
        mRbNearBy.setTextSize(TypedValue.COMPLEX_UNIT_PX, if (position == 1) maxSize else minSize)
        // The listener is restored only after both buttons are set, so these programmatic
        // isChecked changes never re-enter onCheckedChanged.
        mRgTab.setOnCheckedChangeListener(this)
    }

    override fun onClick(v: View?) {
        if (null != v) {
            when (v.id) {
                R.id.index_btn_search -> {
                    // Search opens only after a successful audit; any other status is routed by
                    // switch2AuditStatusPage.
                    if (F.mUser.isUserAuditSuccess()) {
                        //审核通过，可以进行搜索
                        switchActivity(SearchActivity::class.java, null)
                    } else {
                        //审核未通过，根据审核状态跳转
                        switch2AuditStatusPage()
                    }
                }
            }
        }
    }

    /**
     * @explain 根据用户审核状态跳转：
     * 1.新用户，弹出填写资料提示；2.审核中，跳转到审核页面；3.审核失败，跳转到审核结果页面；
     */
    private fun switch2AuditStatusPage() {
        // The checks run in this order and the first match wins. If the user matches none of the
        // three states, nothing happens.
        if (F.mUser.isNewUser()) {
            showCompleteInfoDialog()
        } else if (F.mUser.isUserAuditing()) {
            switchActivity(AuditingActivity::class.java, null)
        } else if (F.mUser.isUserAuditFailed()) {
            switchActivity(AuditResultActivity::class.java, null)
        }
    }

    private fun showCompleteInfoDialog() {
        val dialog = CompleteInfoDialog(mContext!!)
        dialog.setOnCompleteInfoActionListener(object : CompleteInfoDialog.OnCompleteInfoActionListener {
            override fun onCompleteInfoDisagree() {
                //不填，退出应用
                EventBus.getDefault().post(ExistEvent())
            }

            override fun onCompleteInfoConfirm() {
                //跳转到填写资料页面
                switchActivity(FillInfo1Activity::class.java, null)
            }

        })
        // Widens the dialog to F.mDisplayWidth and centres it before it is shown.
        val params: WindowManager.LayoutParams? = dialog.window?.attributes
        params?.width = F.mDisplayWidth
        dialog.window?.setAttributes(params)
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.show()
    }

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        when (checkedId) {
            R.id.index_rb_recommend -> {
                updateTabTxtSize(0)
                mViewPager.currentItem = 0
            }
            R.id.index_rb_near_by -> {
                // If an unaudited user picks the nearby tab, they are routed by audit status and
                // the recommend tab is checked again. That check calls onCheckedChanged once more
                // with the recommend id, which resets the text sizes and shows page 0.
                if (!F.mUser.isUserAuditSuccess()) {
                    switch2AuditStatusPage()
                    mRgTab.check(R.id.index_rb_recommend)
                } else {
                    updateTabTxtSize(1)
                    mViewPager.currentItem = 1
                }
            }
        }
    }

    override fun onPageSelected(position: Int) {
        // A swipe to page 1 without a passed audit is undone by setting page 0. The resulting
        // onPageSelected(0) takes the else branch and restores the tab state.
        if (!F.mUser.isUserAuditSuccess() && position == 1) {
            switch2AuditStatusPage()
            mViewPager.currentItem = 0
        } else {
            updateTabTxtSize(position)
        }
    }

    /**
     * Only the settled page matters here, so the scroll callbacks stay empty.
     */
    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
}
