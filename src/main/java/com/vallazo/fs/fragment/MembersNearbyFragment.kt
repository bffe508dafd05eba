/*
 * Shows nearby members in a two-column staggered grid with pull-to-refresh and paged load-more.
 * Posting LocationEvent starts a location update, and both its success and failure events call
 * autoRefresh on the refresh layout. A refresh fetches only when F.mIsUpdateLocSuccess is set;
 * otherwise it asks for another location update. initParams fills the GET_NEARBY_PEOPLE request,
 * and disposeResult handles the reply. mTakeId is the shared paging cursor, and an empty value
 * marks the request as a first page. Tapping a member opens the profile only for users whose audit
 * succeeded.
 */
package com.vallazo.fs.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.vallazo.common.view.cptr.PtrClassicFrameLayout
import com.vallazo.common.view.cptr.PtrDefaultHandler
import com.vallazo.common.view.cptr.PtrFrameLayout
import com.vallazo.common.view.cptr.recyclerview.RecyclerAdapterWithHF
import com.vallazo.fs.F
import com.vallazo.fs.R
import com.vallazo.fs.activity.AuditResultActivity
import com.vallazo.fs.activity.AuditingActivity
import com.vallazo.fs.activity.FillInfo1Activity
import com.vallazo.fs.activity.MemberProfileActivity
import com.vallazo.fs.activity.VIPActivity
import com.vallazo.fs.adapter.MemberAdapter
import com.vallazo.fs.constants.API
import com.vallazo.fs.dialog.CompleteInfoDialog
import com.vallazo.fs.model.ExistEvent
import com.vallazo.fs.model.LocationEvent
import com.vallazo.fs.model.LocationFailedEvent
import com.vallazo.fs.model.LocationSuccessEvent
import com.vallazo.fs.model.MParam
import com.vallazo.fs.model.Member
import com.vallazo.fs.result.ResultGetMemberList

import de.greenrobot.event.EventBus

class MembersNearbyFragment : DataLoadFragment(), RecyclerAdapterWithHF.OnItemClickListener {

    /**
     * Hosts both pull-to-refresh and load-more, so disposeResult must pick the matching completion
     * call for each reply.
     */
    private lateinit var mPtrFrame: PtrClassicFrameLayout

    private lateinit var mRvMember: RecyclerView
    private lateinit var mHfAdapter: RecyclerAdapterWithHF
    private lateinit var mMemberAdapter: MemberAdapter
    /**
     * Cleared on a first-page reply and appended to on later pages. onItemClick reads the tapped
     * member from it by position.
     */
    private var mMemberList = arrayListOf<Member>()

    /**
     * Empty means the next request is a first page. It is replaced by the takeId of each
     * successful reply that carries data.
     */
    private var mTakeId: String = ""

    private lateinit var mLlNeedVipHint: View

    override fun getLayoutResID() = R.layout.fragment_members_near_by

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        mPtrFrame = (findViewById(R.id.ptr_frame_layout) as PtrClassicFrameLayout).apply {
            setPtrHandler(object : PtrDefaultHandler() {
                // Without a location, this posts LocationEvent and ends the refresh at once. The
                // later success or failure event calls autoRefresh, which comes back here.
                override fun onRefreshBegin(frame: PtrFrameLayout?) {
                    // 刷新附近的人列表, 在刷新前需要先获取地理位置
                    if (F.mIsUpdateLocSuccess) {
                        mTakeId = ""
                        // Load-more waits for this first page, so a failed refresh is never continued as a later page.
                        mPtrFrame.setLoadMoreEnable(false)
                        loadData(API.GET_NEARBY_PEOPLE, false)
                    } else {
                        EventBus.getDefault().post(LocationEvent())
                        mPtrFrame.refreshComplete()
                    }
                }
            })

            // Uses the current mTakeId, so it asks for the page after the last one received.
            setOnLoadMoreListener { loadData(API.GET_NEARBY_PEOPLE, false) }
        }

        mMemberAdapter = MemberAdapter(context!!, mMemberList)
        mHfAdapter = RecyclerAdapterWithHF(mMemberAdapter).apply {
            setOnItemClickListener(this@MembersNearbyFragment)
        }

        mRvMember = (findViewById(R.id.members_near_by_rv_members) as RecyclerView).apply {
            layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            adapter = mHfAdapter
        }

        // Inflated once here, and disposeResult adds this same view as a footer for non-VIP users.
        mLlNeedVipHint = LayoutInflater.from(mContext).inflate(R.layout.need_vip_hint_layout, null).apply {
            setOnClickListener {
                // 跳转VIP
                switchActivity(VIPActivity::class.java, null)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Starts the location update whose result events trigger the first autoRefresh.
        EventBus.getDefault().post(LocationEvent())
    }

    private fun setListener() {

    }

    /**
     * Users who are not audit-approved are sent to a page that matches their audit state.
     */
    override fun onItemClick(adapter: RecyclerAdapterWithHF?, vh: RecyclerView.ViewHolder?, position: Int) {
        if (F.mUser.isUserAuditSuccess()) {
            val bundle = Bundle()
            bundle.putLong("user_id", mMemberList.get(position).userId)
            switchActivity(MemberProfileActivity::class.java, bundle)
        } else {
            switch2AuditStatusPage()
        }
    }

    /**
     * 根据用户当前状态进行页面跳转
     */
    private fun switch2AuditStatusPage() {
        // Any state not listed falls through to the empty branch, and the tap does nothing.
        when {
            F.mUser.isNewUser() -> showCompleteInfoDialog()

            F.mUser.isUserAuditing() -> switchActivity(AuditingActivity::class.java, null)   // 审核中

            F.mUser.isUserAuditFailed() -> switchActivity(AuditResultActivity::class.java, null) // 审核失败

            else -> {
            }
        }
    }

    /**
     * 弹出完善资料对话框
     */
    private fun showCompleteInfoDialog() {
        val dialog = CompleteInfoDialog(mContext!!)
        dialog.setOnCompleteInfoActionListener(object : CompleteInfoDialog.OnCompleteInfoActionListener {
            override fun onCompleteInfoConfirm() {
                switchActivity(FillInfo1Activity::class.java, null)
            }

            override fun onCompleteInfoDisagree() {
                EventBus.getDefault().post(ExistEvent())
            }
        })

        // Reads the window attributes, sets the width to the display width and writes them back.
        // The safe calls mean a dialog without a window is still shown.
        val lp = dialog.window?.attributes
        lp?.width = F.mDisplayWidth
        dialog.window?.attributes = lp
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.show()
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.GET_NEARBY_PEOPLE -> {
                // TAKE_COUNT here must match the page size checked in disposeResult. A page shorter
                // than 16 turns load-more off.
                param.addParam("takeCount", TAKE_COUNT)
                param.addParam("takeId", mTakeId)
                param.addParam("sex", 0)
            }
            else -> {}
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // Reads mTakeId before this reply updates it. An empty value means the request was a
        // refresh, so refreshComplete is used. After a first page sets it to a nonempty cursor,
        // the next reply calls loadMoreComplete(true).
        if (mTakeId == "") {
            mPtrFrame.refreshComplete()
        } else {
            mPtrFrame.loadMoreComplete(true)
        }

        // Returns with mTakeId unchanged, so the next refresh or load-more asks for the same page
        // again.
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.GET_NEARBY_PEOPLE -> {
                val result = fromJson(response, ResultGetMemberList::class.java)

                if (result.isSuccess()) {
                    result.data?.let {
                        // Clearing only on a first page makes a refresh replace the list while
                        // load-more appends to it.
                        if (mTakeId == "") {
                            mMemberList.clear()
                        }

                        it.friends.let { friends ->
                            if (friends.isNotEmpty()) {
                                mMemberList.addAll(friends)
                            }

                            mHfAdapter.notifyDataSetChangedHF()

                            // 仅VIP可加载更多
                            mPtrFrame.setLoadMoreEnable(F.mUser.isVip && friends.size == TAKE_COUNT)
                            if (!F.mUser.isVip) {
                                mHfAdapter.addFooter(mLlNeedVipHint)
                            }
                            // The cursor moves forward only after the list has been updated, so
                            // the checks above still see the old cursor.
                            mTakeId = it.takeId
                        }
                    }
                } else {
                    showToast(result.friendlyMessage)
                }
            }
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registers in onCreate and unregisters in onDestroy, so the onEventMainThread handlers
        // receive events only while the fragment exists.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * 更新定位成功, 刷新数据
     */
    fun onEventMainThread(event: LocationSuccessEvent) {
        // Starts a refresh, and onRefreshBegin then checks F.mIsUpdateLocSuccess to decide whether
        // to fetch.
        mPtrFrame.autoRefresh()
    }

    /**
     * 更新定位失败, 刷新数据
     */
    fun onEventMainThread(event: LocationFailedEvent) {
        // This also calls autoRefresh. The fetch in onRefreshBegin is still gated on
        // F.mIsUpdateLocSuccess.
        mPtrFrame.autoRefresh()
    }
}
