/*
 * Shows the members the user follows in a two-column staggered grid with pull-to-refresh, and lets
 * the user open a member's profile or unfollow one. Pulling down calls loadData for GET_FOLLOWS,
 * and disposeResult then replaces the whole list. Unfollowing works in steps: it saves the tapped
 * position in mHandledPos and asks for confirmation in a dialog. initParams then reads that
 * position to build the CANCEL_COLLECT request, and on success disposeResult removes the same
 * entry. The activity stays registered on EventBus for its lifetime and reloads on any
 * FollowEvent.
 */
package com.vallazo.fs.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.vallazo.common.dialog.OnNewClickListener
import com.vallazo.common.util.statusbar.StatusBarCompat
import com.vallazo.common.view.cptr.PtrClassicFrameLayout
import com.vallazo.common.view.cptr.PtrDefaultHandler
import com.vallazo.common.view.cptr.PtrFrameLayout
import com.vallazo.common.view.cptr.recyclerview.RecyclerAdapterWithHF
import com.vallazo.fs.R
import com.vallazo.fs.adapter.MemberFollowAdapter
import com.vallazo.fs.constants.API
import com.vallazo.fs.model.FollowEvent
import com.vallazo.fs.model.MParam
import com.vallazo.fs.model.Member
import com.vallazo.fs.result.Result
import com.vallazo.fs.result.ResultGetFollowList
import de.greenrobot.event.EventBus

class MyFollowActivity: DataLoadActivity(), View.OnClickListener,
        RecyclerAdapterWithHF.OnItemClickListener, MemberFollowAdapter.OnMemberFollowActionListener {
    private lateinit var mPtrFrame: PtrClassicFrameLayout
    private lateinit var mHfAdapter: RecyclerAdapterWithHF
    private lateinit var mMemberAdapter: MemberFollowAdapter
    private lateinit var mRvMember: RecyclerView
    /**
     * The same list instance is handed to MemberFollowAdapter; disposeResult changes it in place
     * with clear, addAll and removeAt instead of reassigning it, and each change is followed by
     * notifyDataSetChangedHF.
     */
    private var mMemberList = ArrayList<Member>()

    /**
     * 正在处理的member，用于发送在取消关注等会用到这个变量
     */
    private var mHandledPos: Int = 0


    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)
        mPtrFrame = findViewById<PtrClassicFrameLayout>(R.id.ptr_frame_layout)
        // Paging is off, so every GET_FOLLOWS request reloads the full list rather than appending
        // to it.
        mPtrFrame.setLoadMoreEnable(false)
        mPtrFrame.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                loadData(API.GET_FOLLOWS, false)
            }
        })
        // The adapter is wrapped by RecyclerAdapterWithHF, and that wrapper is what the
        // RecyclerView uses and what receives refresh notifications.
        mMemberAdapter = MemberFollowAdapter(this, mMemberList)
        mHfAdapter = RecyclerAdapterWithHF(mMemberAdapter)

        mRvMember = findViewById<RecyclerView>(R.id.my_follow_rv_members)
        val gridLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        mRvMember.layoutManager = gridLayoutManager
        mRvMember.adapter = mHfAdapter

        //下拉刷新数据
        mPtrFrame.postDelayed({
            // This is what starts the first load: autoRefresh, posted 150 ms after setup, triggers
            // onRefreshBegin, which calls loadData.
            mPtrFrame.autoRefresh()
        }, 150)
    }

    private fun setListener() {
        val clickIds = intArrayOf(R.id.btn_back)
        for (id in clickIds) {
            findViewById<View>(id).setOnClickListener(this)
        }

        mHfAdapter.setOnItemClickListener(this)
        mMemberAdapter.setOnMemberFollowActionListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_back -> finish()
        }
    }

    override fun onItemClick(adapter: RecyclerAdapterWithHF, vh: RecyclerView.ViewHolder, position: Int) {
        //打开关注会员详情页面
        val bundle = Bundle()
        // The position is used directly as an index into mMemberList. The id passed on is memberNo
        // minus 100000, so memberNo 100042 becomes user_id 42.
        bundle.putLong("user_id", mMemberList[position].memberNo - 100000)
        switchActivity(MemberProfileActivity::class.java, bundle)
    }

    //取消关注
    override fun onMemberUnFollow(position: Int) {
        // This must be set before the dialog opens, because initParams reads mHandledPos only when
        // the CANCEL_COLLECT request is built after the right button is pressed.
        mHandledPos = position //记录当前正在处理的member
        showUnFollowFriendDialog()
    }

    private fun showUnFollowFriendDialog() {
        showNewAlertsDialog("确认取消关注此会员？",
                "取消", "确认", object : OnNewClickListener {
            // Cancelling sends nothing; mHandledPos keeps its value until the next unfollow tap
            // overwrites it.
            override fun onLeftClick() {

            }

            override fun onRightClick() {
                loadData(API.CANCEL_COLLECT, true)
            }
        })
    }

    override fun initParams(param: MParam) {
        when(param.api){
            API.CANCEL_COLLECT -> {
                // The request sends the member's userId, not the adjusted memberNo used for the
                // profile screen.
                param.addParam("collectUserId", mMemberList[mHandledPos].userId)
            }
            else -> {}
        }
    }

    override fun disposeResult(api: API, response: String?) {
        if (api == API.GET_FOLLOWS) {
            // The refresh indicator is stopped before the null check, so it ends even when the
            // request failed.
            mPtrFrame.refreshComplete()
        }
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.GET_FOLLOWS -> {
                val listResult = fromJson(response, ResultGetFollowList::class.java)
                if (!listResult.isSuccess) {
                    showToast(listResult.friendlyMessage)
                    return
                }

                val list = listResult.data
                mMemberList.clear()
                // An empty result leaves the list cleared, so the grid shows no members rather
                // than stale ones.
                if (!list.isEmpty()) {
                    mMemberList.addAll(list)
                }
                mHfAdapter.notifyDataSetChangedHF()
            }

            API.CANCEL_COLLECT -> {
                val unFollowResult = fromJson(response, Result::class.java)
                if (!unFollowResult.isSuccess) {
                    showToast(unFollowResult.friendlyMessage)
                    return
                }
                //处理完毕，必须即时删除正在处理的member
                mMemberList.removeAt(mHandledPos)
                mHfAdapter.notifyDataSetChangedHF()
            }
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration in onCreate is paired with unregistration in onDestroy, so the bus stops
        // delivering events to this activity once it is destroyed.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The greenrobot EventBus calls a method named onEventMainThread on the main thread for each
     * posted FollowEvent. The event's contents are ignored, and a full reload runs through the
     * refresh header.
     */
    fun onEventMainThread(event: FollowEvent) {
        mPtrFrame.autoRefresh()
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_my_follow
    }
}
