/*
 * Shows the signed-in user's incoming friend requests in a pull-to-refresh, paged list and lets
 * the user accept one. At startup it fetches the unread request ids and sends them back to clear
 * the unread count, while a delayed auto-refresh loads the first page. Every request goes through
 * loadData: initParams adds the arguments for the api being loaded, and disposeResult handles its
 * reply. takeId, handledPos and ids carry state between the two. A successful clear or accept
 * posts a FriendsEvent, which this activity also receives and answers with another refresh.
 */
package com.vallazo.fs.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vallazo.common.util.statusbar.StatusBarCompat
import com.vallazo.common.view.cptr.PtrClassicFrameLayout
import com.vallazo.common.view.cptr.PtrDefaultHandler
import com.vallazo.common.view.cptr.PtrFrameLayout
import com.vallazo.common.view.cptr.loadmore.OnLoadMoreListener
import com.vallazo.common.view.cptr.recyclerview.RecyclerAdapterWithHF
import com.vallazo.fs.F
import com.vallazo.fs.R
import com.vallazo.fs.adapter.FriendReqAdapter
import com.vallazo.fs.constants.API
import com.vallazo.fs.constants.API.AGREE_FRIEND
import com.vallazo.fs.constants.API.CLEAR_REQ_CNT
import com.vallazo.fs.constants.API.GET_FRIEND_REQ_LIST
import com.vallazo.fs.constants.API.GET_FRIEND_UNREAD_REQ_CNT
import com.vallazo.fs.model.FriendReq
import com.vallazo.fs.model.FriendsEvent
import com.vallazo.fs.model.MParam
import com.vallazo.fs.result.Result
import com.vallazo.fs.result.ResultGetFriendReqList
import com.vallazo.fs.result.ResultUnreadReqCnt
import de.greenrobot.event.EventBus

class NewFriendsActivity : DataLoadActivity(), View.OnClickListener, FriendReqAdapter.OnFriendReqActionListener, RecyclerAdapterWithHF.OnItemClickListener {

    /**
     * Paging cursor sent as takenId; while empty, the next list reply is treated as a first page
     * that replaces the list, and disposeResult ends the pull-to-refresh rather than the load-more
     * indicator.
     */
    private var takeId = ""//翻页id
    /**
     * Index into friendReqList set by onFriendReqAccept and read by initParams when building the
     * AGREE_FRIEND request.
     */
    private var handledPos = 0//操作的好友申请位置
    /**
     * Collects the ids from each successful unread-count reply; all of them are sent with
     * CLEAR_REQ_CNT.
     */
    private val ids = mutableListOf<Int>()//好友申请id
    /**
     * The same list instance is handed to FriendReqAdapter; disposeResult edits it in place and
     * then calls notifyDataSetChangedHF.
     */
    private val friendReqList = ArrayList<FriendReq>()//朋友申请列表

    private lateinit var ptrFrame: PtrClassicFrameLayout
    private lateinit var rvFriendReq: RecyclerView
    private lateinit var llEmpty: View

    private lateinit var friendReqAdapter: FriendReqAdapter
    private lateinit var hfAdapter: RecyclerAdapterWithHF

    /**
     * Views and click handling are set up before the first request, whose reply starts the
     * unread-count clearing chain.
     */
    override fun init() {
        initView()
        setListener()
        loadData(GET_FRIEND_UNREAD_REQ_CNT, false)
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_new_friends
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)

        ptrFrame = findViewById<PtrClassicFrameLayout>(R.id.ptr_frame_layout).also {
            it.setPtrHandler(object : PtrDefaultHandler() {
                // Clearing the cursor makes the coming reply replace the list instead of appending
                // to it.
                override fun onRefreshBegin(frame: PtrFrameLayout) {
                    takeId = ""
                    // Load-more waits for this first page, so a failed refresh is never continued as a later page.
                    ptrFrame.setLoadMoreEnable(false)
                    loadData(GET_FRIEND_REQ_LIST, false)
                }
            })
            it.setOnLoadMoreListener(object : OnLoadMoreListener {
                // Reuses the cursor left by the last list reply, so this fetches the page after
                // the last request shown.
                override fun loadMore() {
                    loadData(GET_FRIEND_REQ_LIST, false)
                }
            })
        }

        friendReqAdapter = FriendReqAdapter(this, friendReqList)
        friendReqAdapter.setOnFriendReqActionListener(this)

        // Wraps the request adapter; item taps arrive in onItemClick with a position used to index
        // friendReqList.
        hfAdapter = RecyclerAdapterWithHF(friendReqAdapter).apply {
            setOnItemClickListener(this@NewFriendsActivity)
        }

        rvFriendReq = findViewById<RecyclerView>(R.id.new_friends_rv_req).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = hfAdapter
        }

        llEmpty = findViewById(R.id.new_friends_ll_empty)

        //登陆状态自动刷新页面
        if (F.isLogin()) {
            // Only when logged in, a refresh is posted to run 150 ms later; otherwise the list
            // stays empty until the user pulls.
            ptrFrame.postDelayed({
                ptrFrame.autoRefresh()
            }, 150)
        }
    }

    /**
     * 设置View监听事件
     */
    private fun setListener() {
        arrayOf(
                R.id.btn_back).forEach {
            findViewById<View>(it).setOnClickListener(this)
        }
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.btn_back -> {
                finish()
            }
        }
    }

    /**
     * Opens the profile of the tapped request's sender, passed under the key user_id.
     */
    override fun onItemClick(adapter: RecyclerAdapterWithHF?, vh: RecyclerView.ViewHolder?, position: Int) {
        val bundle = Bundle().also {
            it.putLong("user_id", friendReqList[position].userId)
        }
        switchActivity(MemberProfileActivity::class.java, bundle)
    }

    override fun onFriendReqAccept(position: Int) {
        // Remembered so initParams can find which request's sender to accept.
        handledPos = position
        loadData(AGREE_FRIEND, true)
    }

    /**
     * Called for the api being loaded; APIs not listed get no extra parameters.
     */
    override fun initParams(param: MParam) {
        when (param.api) {
            CLEAR_REQ_CNT ->
                param.addParam("ids", ids)
            GET_FRIEND_REQ_LIST -> {
                param.addParam("takenId", takeId)
                param.addParam("takeCount", TAKE_COUNT)
            }
            AGREE_FRIEND ->
                param.addParam("applyUserId", friendReqList[handledPos].userId)
            else -> {}
        }
    }

    /**
     * The indicator is stopped first for every api and every reply, including null ones; takeId
     * decides which one, so an empty cursor ends the pull-to-refresh.
     */
    override fun disposeResult(api: API, response: String?) {
        if (takeId == "") {
            ptrFrame.refreshComplete()
        } else {
            ptrFrame.loadMoreComplete(true)
        }

        // A null response only shows a toast; no list or state changes follow.
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }

        when (api) {
            GET_FRIEND_UNREAD_REQ_CNT -> {
                // On success with data, the ids are appended and the clear request follows at
                // once, so the two calls always run in this order.
                val resultCnt = fromJson(response, ResultUnreadReqCnt::class.java)
                if (!resultCnt.isSuccess) return
                resultCnt.data?.also {
                    ids.addAll(it.ids)
                    loadData(CLEAR_REQ_CNT, false)
                }
            }
            CLEAR_REQ_CNT -> {
                val result = fromJson(response, Result::class.java)
                if (!result.isSuccess) return
                // Any registered listener, including this activity, then refreshes.
                EventBus.getDefault().post(FriendsEvent())
            }
            GET_FRIEND_REQ_LIST -> {
                val resultFriendReqList = fromJson(response, ResultGetFriendReqList::class.java)
                if (!resultFriendReqList.isSuccess) return
                resultFriendReqList.data?.also {
                    // An empty cursor here means this reply answers a refresh, so old entries are
                    // dropped.
                    if (takeId == "") {
                        friendReqList.clear()
                    }
                    val friendReqs = it.friendReqs
                    if (!friendReqs.isEmpty()) {
                        friendReqList.addAll(friendReqs)
                    }
                    // The next page starts after the last request shown, by its sender.
                    takeId = friendReqList.lastOrNull()?.userId?.toString() ?: ""
                    hfAdapter.notifyDataSetChangedHF()
                    // Load-more stays on only for a full page: if TAKE_COUNT were 10, a page of 10
                    // keeps it on and a page of 7 turns it off.
                    ptrFrame.setLoadMoreEnable(friendReqs.size == TAKE_COUNT)
                    // The empty view shows only when no requests remain after merging this page.
                    llEmpty.visibility = if (friendReqList.isEmpty()) View.VISIBLE else View.GONE
                } ?: return
            }
            AGREE_FRIEND -> {
                // The server's message is shown whether the accept succeeded or not.
                val result = fromJson(response, Result::class.java).also {
                    showToast(it.friendlyMessage)
                }
                if (!result.isSuccess) return
                // The posted event reaches onEventMainThread here too, which refreshes as well.
                EventBus.getDefault().post(FriendsEvent())
                ptrFrame.autoRefresh()
            }
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so events arrive only while the activity
        // exists.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * EventBus delivers methods with this name on the main thread; any FriendsEvent reloads the
     * list from the first page.
     */
    fun onEventMainThread(event: FriendsEvent) {
        ptrFrame.autoRefresh()
    }
}
