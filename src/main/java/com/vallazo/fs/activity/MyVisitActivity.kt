/*
 * Hosts two fragment pages, one for visits the user made and one for the user's visitors, behind a
 * radio-button tab bar that stays in sync with a ViewPager. Choosing a tab moves the pager, and
 * swiping a page updates the tabs, with updateTabTxtSize enlarging the text of the checked tab.
 * The second page is open only to VIP users. For other users, both the tab path and the swipe path
 * show an upgrade dialog and return to the first page.
 */
package com.vallazo.fs.activity

import android.util.TypedValue
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.vallazo.common.dialog.OnNewClickListener
import com.vallazo.common.util.statusbar.StatusBarCompat
import com.vallazo.fs.F
import com.vallazo.fs.R
import com.vallazo.fs.adapter.IndexPagerAdapter
import com.vallazo.fs.fragment.MyVisitFragment
import com.vallazo.fs.fragment.VisitMeFragment

class MyVisitActivity : DataLoadActivity(),View.OnClickListener
    ,RadioGroup.OnCheckedChangeListener
    ,ViewPager.OnPageChangeListener {
    private lateinit var mRgTab: RadioGroup
    private lateinit var mRbMyVisit: RadioButton
    private lateinit var mRbVisitMe: RadioButton
    private lateinit var mViewPager: ViewPager
    private lateinit var mMyVisitFragment: MyVisitFragment
    private lateinit var mVisitMeFragment: VisitMeFragment
    private lateinit var mIndexPagerAdapter: IndexPagerAdapter
    override fun getLayoutResID(): Int {
        return R.layout.activity_my_visit
    }

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)
        mRgTab = findViewById(R.id.my_visit_rg_tab)
        mRgTab.setOnCheckedChangeListener(this)
        mRbMyVisit = findViewById(R.id.my_visit_rb_my_visit)
        mRbVisitMe = findViewById(R.id.my_visit_rb_visit_me)
        mMyVisitFragment = MyVisitFragment()
        mVisitMeFragment = VisitMeFragment()

        // Pager position 0 is MyVisitFragment and position 1 is VisitMeFragment. Both tab handlers
        // rely on this order.
        mIndexPagerAdapter = IndexPagerAdapter(supportFragmentManager, arrayListOf<Fragment>(mMyVisitFragment,mVisitMeFragment))
        mViewPager = findViewById(R.id.my_visit_viewpager)
        mViewPager.adapter = mIndexPagerAdapter
        mViewPager.currentItem = 0
        mViewPager.setOnPageChangeListener(this)
    }

    private fun setListener() {
        val ids: Array<Int> = arrayOf(R.id.btn_back)
        for(id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    // Checks the tab at the given position and gives it the x30 size, while the other tab gets
    // x28. Any position other than 0 or 1 leaves both tabs unchecked and small.
    private fun updateTabTxtSize(position: Int) {
        val sizeBigger: Float = resources?.getDimension(R.dimen.x30)!!
        val sizeSmaller: Float = resources?.getDimension(R.dimen.x28)!!
        //防止无限循环
        mRgTab.setOnCheckedChangeListener(null)
        mRbMyVisit.isChecked = position == 0
        mRbMyVisit.setTextSize(TypedValue.COMPLEX_UNIT_PX,if(position == 0) sizeBigger else sizeSmaller)
        mRbVisitMe.isChecked = position == 1
        mRbVisitMe.setTextSize(TypedValue.COMPLEX_UNIT_PX,if(position == 1) sizeBigger else sizeSmaller)
        //恢复监听
        mRgTab.setOnCheckedChangeListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
        }
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when(checkedId) {
            R.id.my_visit_rb_my_visit -> {
                updateTabTxtSize(0)
                mViewPager.currentItem = 0
            }
            R.id.my_visit_rb_visit_me -> {
                // For a non-VIP user, the tab snaps back to the first button. That check re-enters
                // onCheckedChanged, which moves the pager to page 0 and restyles the tabs.
                if(!F.mUser.isVip) {
                    showNeedVipDialog()
                    mRgTab.check(R.id.my_visit_rb_my_visit)
        }  else {
                    updateTabTxtSize(1)
                    // When the page actually changes, setting currentItem also fires
                    // onPageSelected, which repeats the same tab styling.
                    mViewPager.currentItem = 1
                }
            }
        }
    }

    private fun showNeedVipDialog() {
                // The left button's handler does nothing, and the right button opens VIPActivity.
                showNewAlertsDialog("我的来访仅对VIP会员开放，\n请升级为VIP会员！", "否", "升级VIP", object :OnNewClickListener{
                    override fun onLeftClick() {

                    }

                    override fun onRightClick() {
                        switchActivity(VIPActivity::class.java,null)
                    }

                })
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        // When a non-VIP user swipes to the visitors page, the swipe is undone by jumping back to
        // page 0. That jump fires onPageSelected(0), which restyles the tabs.
        if(!F.mUser.isVip && position == 1) {
            showNeedVipDialog()
            mViewPager.currentItem = 0
        }  else {
            updateTabTxtSize(position)
        }
    }
}
