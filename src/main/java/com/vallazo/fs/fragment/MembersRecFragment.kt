/*
 * Shows recommended members in a two-column staggered grid and pages through them with a takeId
 * cursor that the server returns. A pull-to-refresh empties the cursor and asks for the first
 * page. A load-more sends the stored cursor to fetch the next page. initParams puts the page size
 * and cursor on each GET_NEW_RECOMMEND request. disposeResult stops the matching animation,
 * replaces or extends the list, turns load-more on only after a full page, and saves the new
 * cursor. Tapping a member opens a profile only for users whose audit succeeded; other users are
 * sent on by their audit state.
 */
package com.vallazo.fs.fragment

import android.os.Bundle
import android.view.Gravity
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.vallazo.common.view.cptr.PtrClassicFrameLayout
import com.vallazo.common.view.cptr.PtrDefaultHandler
import com.vallazo.common.view.cptr.PtrFrameLayout
import com.vallazo.common.view.cptr.loadmore.OnLoadMoreListener
import com.vallazo.common.view.cptr.recyclerview.RecyclerAdapterWithHF
import com.vallazo.fs.F
import com.vallazo.fs.R
import com.vallazo.fs.activity.AuditResultActivity
import com.vallazo.fs.activity.AuditingActivity
import com.vallazo.fs.activity.FillInfo1Activity
import com.vallazo.fs.activity.MemberProfileActivity
import com.vallazo.fs.adapter.MemberAdapter
import com.vallazo.fs.constants.API
import com.vallazo.fs.dialog.CompleteInfoDialog
import com.vallazo.fs.model.ExistEvent
import com.vallazo.fs.model.MParam
import com.vallazo.fs.model.Member
import com.vallazo.fs.result.ResultGetMemberList
import de.greenrobot.event.EventBus

/**
 * 会员推荐 Fragment
 */
class MembersRecFragment : DataLoadFragment(), RecyclerAdapterWithHF.OnItemClickListener {

    private lateinit var mPtrFrame: PtrClassicFrameLayout
    private lateinit var mRvMember: RecyclerView
    private lateinit var mMemberAdapter: MemberAdapter
    private lateinit var mHfAdapter: RecyclerAdapterWithHF
    /**
     * This list is handed to MemberAdapter, and onItemClick indexes into it, so every change to it
     * must be followed by a notify on mHfAdapter.
     */
    private val mMemberList = ArrayList<Member>()

    /**
     * The paging cursor. An empty value means the next response is a first page: disposeResult
     * stops the refresh animation and clears the list instead of appending to it.
     */
    private var mTakeId = ""

    override fun getLayoutResID(): Int {
        return R.layout.fragment_friends_rec
    }

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        // 下拉刷新
        mPtrFrame = findViewById(R.id.ptr_frame_layout) as PtrClassicFrameLayout
        mPtrFrame.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                mTakeId = ""
                // Load-more waits for this first page, so a failed refresh is never continued as a later page.
                mPtrFrame.setLoadMoreEnable(false)
                loadData(API.GET_NEW_RECOMMEND, false)
            }
        })
        // 上拉加载更多
        mPtrFrame.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                // This makes the same request as a refresh; only the current mTakeId makes it
                // fetch the next page.
                loadData(API.GET_NEW_RECOMMEND, false)
            }
        })

        mMemberAdapter = MemberAdapter(context!!, mMemberList)
        mHfAdapter = RecyclerAdapterWithHF(mMemberAdapter)
        mHfAdapter.setOnItemClickListener(this)

        mRvMember = findViewById(R.id.members_rec_rv_members) as RecyclerView
        // Two columns scroll vertically, and items of different heights are packed per column.
        mRvMember.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        mRvMember.adapter = mHfAdapter

        // 已登录时自动刷新一次
        if (F.isLogin()) {
            // The refresh starts by itself only for a logged-in user; otherwise the grid stays
            // empty until the user pulls.
            mPtrFrame.postDelayed(Runnable {
                mPtrFrame.autoRefresh()
            }, 150)
        }

    }

    private fun setListener() {

    }

    override fun onItemClick(adapter: RecyclerAdapterWithHF, vh: RecyclerView.ViewHolder, position: Int) {
        if (F.mUser.isUserAuditSuccess()) {
            val bundle = Bundle()
            // The tapped member's userId is passed to the profile page under the key "user_id".
            bundle.putLong("user_id", mMemberList[position].userId)
            switchActivity(MemberProfileActivity::class.java, bundle)
        } else {
            switch2AuditStatusPage()
        }
    }

    /**
     * 跳转到审核状态页面
     */
    private fun switch2AuditStatusPage() {
        // There is no else branch, so a user who matches none of these states gets no response to
        // the tap.
        when {
            F.mUser.isNewUser() -> {
                // 新用户：弹窗提示完善信息
                showCompleteInfoDialog()
            }
            F.mUser.isUserAuditing() -> {
                // 审核中：进入审核中页面
                switchActivity(AuditingActivity::class.java, null)
            }
            F.mUser.isUserAuditFailed() -> {
                // 审核未通过：进入审核结果页面
                switchActivity(AuditResultActivity::class.java, null)
            }
        }
    }

    /**
     * 展示"完善个人信息"弹窗
     */
    private fun showCompleteInfoDialog() {
        val dialog = CompleteInfoDialog(mContext!!)
        dialog.setOnCompleteInfoActionListener(object : CompleteInfoDialog.OnCompleteInfoActionListener {
            override fun onCompleteInfoConfirm() {
                switchActivity(FillInfo1Activity::class.java, null)
            }

            override fun onCompleteInfoDisagree() {
                // Declining only posts an ExistEvent on the default bus, and whoever subscribes to
                // it reacts.
                EventBus.getDefault().post(ExistEvent())
            }
        })
        val attr = dialog.window?.attributes
        // 宽度与屏幕等宽
        attr?.width = F.mDisplayWidth
        dialog.window?.attributes = attr
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.show()
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.GET_NEW_RECOMMEND -> {
                // 分页标记：takeId
                // 分页展示：每页请求 16 条用户数据
                param.addParam("takeCount", TAKE_COUNT)
                param.addParam("takeId", mTakeId)
            }
            else -> {}
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // This is checked before the cursor changes. For example, a failed first page leaves
        // mTakeId empty, so refreshComplete still runs and the next attempt starts again from the
        // first page.
        if (mTakeId == "") {
            mPtrFrame.refreshComplete()
        } else {
            mPtrFrame.loadMoreComplete(true)
        }
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.GET_NEW_RECOMMEND -> {
                val result = fromJson(response, ResultGetMemberList::class.java)
                // On a failed result the list and cursor are left as they are, so the same page
                // can be requested again.
                if (!result.isSuccess) {
                    showToast(result.friendlyMessage)
                    return
                }
                val data = result.data
                data?.let {
                    // An empty cursor marks a first page, so old entries are dropped and not
                    // duplicated.
                    if (mTakeId == "") {
                        mMemberList.clear()
                    }
                    val friends = data.friends
                    if (!friends.isEmpty()) {
                        mMemberList.addAll(friends)
                    }
                    mHfAdapter.notifyDataSetChangedHF()
                    // 上拉加载功能的判断规则：
                    // 本次返回数量等于每页请求数量时，认为还有更多数据可加载
                    mPtrFrame.setLoadMoreEnable(friends.size == TAKE_COUNT)
                    // The cursor is stored only after a successful parse with data present; the
                    // next loadMore sends it through initParams.
                    mTakeId = data.takeId
                }
            }
            else -> {}
        }
    }
}
