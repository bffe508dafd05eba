/*
 * Shows a friends list with pull-to-refresh, where pages are chained by user id, and lets the user
 * open a chat with a friend or delete one. A refresh clears mTakeId and requests the first page.
 * Each successful page appends to mFriendList and moves mTakeId to the last friend's id, so the
 * next load-more continues from there. Deletion stores the row in mHandledPos before the confirm
 * dialog, and both initParams and disposeResult read that same index. EventBus events either
 * reload the list or update the unread request badge, and this fragment posts an event so the main
 * page recounts unread items.
 */
package com.vallazo.fs.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vallazo.common.dialog.OnNewClickListener
import com.vallazo.common.util.statusbar.StatusBarCompat
import com.vallazo.common.view.cptr.PtrClassicFrameLayout
import com.vallazo.common.view.cptr.PtrDefaultHandler
import com.vallazo.common.view.cptr.PtrFrameLayout
import com.vallazo.common.view.cptr.recyclerview.RecyclerAdapterWithHF
import com.vallazo.fs.F
import com.vallazo.fs.R
import com.vallazo.fs.activity.ChatActivity
import com.vallazo.fs.activity.NewFriendsActivity
import com.vallazo.fs.adapter.FriendAdapter
import com.vallazo.fs.constants.API
import com.vallazo.fs.model.Friend
import com.vallazo.fs.model.FriendsEvent
import com.vallazo.fs.model.FriendsReqEvent
import com.vallazo.fs.model.MParam
import com.vallazo.fs.model.MainFriendUnreadCntEvent
import com.vallazo.fs.result.Result
import com.vallazo.fs.result.ResultGetFriendList

import de.greenrobot.event.EventBus

class FriendsFragment : DataLoadFragment(), View.OnClickListener,
    RecyclerAdapterWithHF.OnItemClickListener,
    FriendAdapter.OnFriendActionListener {

    private lateinit var mLlAb: LinearLayout
    private lateinit var mBtnEdit: TextView
    private lateinit var mTvUnreadReqCnt: TextView
    private lateinit var mPtrFrame: PtrClassicFrameLayout
    private lateinit var mRvFriends: RecyclerView

    /**
     * Edit mode flag, flipped by the edit button and pushed to the adapter.
     */
    private var mEditStatus = false

    /**
     * Paging cursor sent as takeId: empty means the first page, otherwise it holds the last loaded
     * friend's userId as text.
     */
    private var mTakeId = ""
    /**
     * Row chosen for deletion. It is set in onFriendDel and read both when building the
     * REMOVE_FRIEND request and when removing the row after success.
     */
    private var mHandledPos = 0

    private val mFriendList = ArrayList<Friend>()
    private lateinit var mFriendAdapter: FriendAdapter
    private lateinit var mHfAdapter: RecyclerAdapterWithHF

    private lateinit var mLlEmpty: View

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {

        StatusBarCompat.translucentStatusBar(activity!!, true)
        StatusBarCompat.changeToLightStatusBar(activity!!)

        mLlAb = findViewById(R.id.friends_ll_ab) as LinearLayout
        // The bar's height is the y100 dimension plus the status bar height, and its top padding
        // equals the status bar height. With the translucent status bar, its content sits below
        // the status bar while its background extends behind it.
        mLlAb.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            getStatusBarHeight() + resources.getDimensionPixelSize(R.dimen.y100)
        )
        mLlAb.setPadding(0, getStatusBarHeight(), 0, 0)

        mBtnEdit = findViewById(R.id.friends_btn_edit) as TextView
        mTvUnreadReqCnt = findViewById(R.id.friends_tv_unread_req_cnt) as TextView

        mPtrFrame = findViewById(R.id.ptr_frame_layout) as PtrClassicFrameLayout
        mRvFriends = findViewById(R.id.friends_rv_friends) as RecyclerView
        mRvFriends.layoutManager = LinearLayoutManager(mContext)
        mFriendAdapter = FriendAdapter(mContext!!, mFriendList)
        mHfAdapter = RecyclerAdapterWithHF(mFriendAdapter)
        mRvFriends.adapter = mHfAdapter

        mLlEmpty = findViewById(R.id.friends_ll_empty)

        // 仅在已登录时自动刷新
        if (F.isLogin()) {
            // Deferred 150 ms through the view's message queue. A logged-out user gets no list
            // until a FriendsEvent arrives.
            mPtrFrame.postDelayed({ mPtrFrame.autoRefresh() }, 150)
        }
    }

    private fun setListener() {

        mPtrFrame.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                fetchData()
            }
        })

        // Load-more reuses GET_FRIEND_LIST without resetting mTakeId, so initParams sends the
        // current cursor and disposeResult appends.
        mPtrFrame.setOnLoadMoreListener { loadData(API.GET_FRIEND_LIST, false) }

        val ids = intArrayOf(
            R.id.friends_btn_edit,
            R.id.friends_ll_new_friends
        )

        for (id in ids) {
            findViewById(id).setOnClickListener(this)
        }

        mHfAdapter.setOnItemClickListener(this)
        mFriendAdapter.setOnFriendActionListener(this)
    }

    override fun onClick(v: View?) {

        when (v?.id) {

            R.id.friends_btn_edit -> {
                mEditStatus = !mEditStatus
                // The label switches between the cancel-edit and edit-friends texts.
                mBtnEdit.text = if (mEditStatus) "取消编辑" else "编辑朋友"
                mFriendAdapter.setEditStatus(mEditStatus)
            }

            R.id.friends_ll_new_friends -> {
                switchActivity(NewFriendsActivity::class.java, null)
            }
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.fragment_friends
    }

    override fun onItemClick(
        adapter: RecyclerAdapterWithHF,
        vh: RecyclerView.ViewHolder,
        position: Int
    ) {

        // position is used directly as an index into mFriendList. The friend's id, name and
        // thumbnail URL go to ChatActivity under the keys below.
        val friend = mFriendList[position]

        val bundle = Bundle()
        bundle.putLong("friend_user_id", friend.userId)
        bundle.putString("friend_name", friend.name)
        bundle.putString("friend_avatar", friend.headUrlThumbnail)

        switchActivity(ChatActivity::class.java, bundle)
    }

    override fun onFriendDel(position: Int) {
        mHandledPos = position
        // Removal waits for the dialog's right-hand confirm button; the left button does nothing,
        // so the list stays as it is.
        showDelFriendDialog()
    }

    private fun showDelFriendDialog() {
        showNewAlertsDialog("确认删除此朋友？", "取消", "确认", object : OnNewClickListener {
            override fun onRightClick() {
                loadData(API.REMOVE_FRIEND, true)
            }

            override fun onLeftClick() {
            }
        })
    }

    override fun initParams(param: MParam) {

        when (param.api) {

            API.GET_FRIEND_LIST -> {
                // Sends the page size and the cursor; an empty takeId asks for the first page.
                param.addParam("takeCount", TAKE_COUNT)
                param.addParam("takeId", mTakeId)
            }

            API.REMOVE_FRIEND -> {
                // Reads the friend at mHandledPos when the request is built, so the list must not
                // shift between the tap and this call.
                param.addParam("friendId", mFriendList[mHandledPos].userId)
            }
            else -> {}
        }
    }

    override fun disposeResult(api: API, response: String?) {

        // Runs before the cursor is updated below, so an empty mTakeId here means this response
        // answers a refresh. It runs for every API, REMOVE_FRIEND included.
        if (mTakeId == "") {
            mPtrFrame.refreshComplete()
        } else {
            mPtrFrame.loadMoreComplete(true)
        }

        // A null response is treated as a failed request: show a toast and stop, leaving the list
        // unchanged.
        response ?: run {
            showToast(R.string.request_failed)
            return
        }

        when (api) {

            API.GET_FRIEND_LIST -> {
                val result = response.fromJson(ResultGetFriendList::class.java)
                // An unsuccessful list result is dropped without a message and without clearing
                // the list.
                if (!result.isSuccess) return

                if (mTakeId == "") {
                    // Only a first-page response replaces the list; later pages append.
                    mFriendList.clear()
                }

                result.data?.friends?.let {
                    if (it.isNotEmpty()) {
                        mFriendList.addAll(it)
                    }
                    // The next page starts after the last friend shown.
                    mTakeId = mFriendList.lastOrNull()?.userId?.toString() ?: ""

                    mHfAdapter.notifyDataSetChangedHF()

                    // A page shorter than TAKE_COUNT is taken as the end. A full page keeps
                    // load-more on, while a short or empty page turns it off.
                    mPtrFrame.setLoadMoreEnable(it.size == TAKE_COUNT)
                    mLlEmpty.visibility = if (mFriendList.isEmpty()) View.VISIBLE else View.GONE
                    // INVISIBLE rather than GONE keeps the button's space in the bar.
                    mBtnEdit.visibility = if (mFriendList.isEmpty()) View.INVISIBLE else View.VISIBLE
                }
            }

            API.REMOVE_FRIEND -> {
                val result = response.fromJson(Result::class.java)

                if (!result.isSuccess) {
                    showToast(result.friendlyMessage)
                    return
                }

                // The row is removed only after the server reports success; a failure shows
                // friendlyMessage and keeps the row.
                mFriendList.removeAt(mHandledPos)
                mHfAdapter.notifyDataSetChangedHF()

                // notify main page to update unread cnt
                EventBus.getDefault().post(MainFriendUnreadCntEvent())
            }
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The subscription lasts from onCreate until the matching unregister in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread. Any FriendsEvent reloads
     * the list from the first page.
     */
    fun onEventMainThread(event: FriendsEvent) {
        fetchData()
    }

    fun onEventMainThread(event: FriendsReqEvent) {

        val cnt = event.cnt
        // A count of zero or less hides the badge with INVISIBLE, keeping its layout space, and
        // the text is still set.
        mTvUnreadReqCnt.visibility = if (cnt > 0) View.VISIBLE else View.INVISIBLE
        mTvUnreadReqCnt.text = cnt.toString()
    }

    private fun fetchData() {
        // Resetting the cursor makes initParams request the first page, and makes disposeResult
        // clear the list and call refreshComplete.
        mTakeId = ""
        // Load-more waits for this first page, so a failed refresh is never continued as a later page.
        mPtrFrame.setLoadMoreEnable(false)
        loadData(API.GET_FRIEND_LIST, false)

        // 通知main page刷新未读朋友请求数量
        EventBus.getDefault().post(MainFriendUnreadCntEvent())
    }

}
