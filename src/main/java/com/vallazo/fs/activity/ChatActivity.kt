/*
 * Runs a one-to-one chat screen that loads older messages on pull-down, polls for newer ones every
 * few seconds, sends typed text and offers a paged emoji panel that writes into the input box.
 * Every server call goes through loadData: initParams builds the request from the friend id and
 * two message-id cursors, and disposeResult handles the response by API. History pages move the
 * low cursor back and polls move the high cursor forward. Polling is a Timer posting to mHandler,
 * whose paused flag is set while a send or history load is in flight. Lifecycle callbacks start,
 * pause, resume and cancel that polling.
 */
package com.vallazo.fs.activity

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.vallazo.common.util.ResourceUtil
import com.vallazo.common.util.statusbar.StatusBarCompat
import com.vallazo.common.view.cptr.PtrClassicFrameLayout
import com.vallazo.common.view.cptr.PtrDefaultHandler
import com.vallazo.common.view.cptr.PtrFrameLayout
import com.vallazo.common.view.cptr.recyclerview.RecyclerAdapterWithHF
import com.vallazo.fs.F
import com.vallazo.fs.R
import com.vallazo.fs.adapter.ChatMsgAdapter
import com.vallazo.fs.adapter.EmojiAdapter
import com.vallazo.fs.adapter.EmojiPageAdapter
import com.vallazo.fs.constants.API
import com.vallazo.fs.model.ChatMsg
import com.vallazo.fs.model.Emoji
import com.vallazo.fs.model.FriendsEvent
import com.vallazo.fs.model.MParam
import com.vallazo.fs.result.Result
import com.vallazo.fs.result.ResultChatMsg
import com.vallazo.fs.result.ResultSendChatMsg
import com.vallazo.fs.util.EmojiUtils
import com.vallazo.fs.util.SpacesItemDecoration
import com.vallazo.fs.view.EmojiViewPager
import com.vallazo.fs.view.KeyboardListenerView
import com.viewpagerindicator.CirclePageIndicator
import de.greenrobot.event.EventBus
import java.util.Timer
import java.util.TimerTask

/**
 * 发送聊天消息页面
 */
class ChatActivity : DataLoadActivity(),
    View.OnClickListener,
    ChatMsgAdapter.OnChatMsgActionListener,
    EmojiAdapter.OnEmojiItemClickListener,
    KeyboardListenerView.KeyboardStateChangedListener {

    /**
     * Header/footer wrapper around mChatMsgAdapter; every list change below is announced through
     * its notifyDataSetChangedHF, not through the inner adapter.
     */
    private lateinit var mHfAdapter: RecyclerAdapterWithHF

    /**
     * Pull-down host; a pull requests the next older history page, and disposeResult calls
     * refreshComplete to end it.
     */
    private lateinit var mPtrFrame: PtrClassicFrameLayout
    private lateinit var mRvChatMsg: RecyclerView
    private lateinit var mLlReply: View
    private lateinit var mEtInput: EditText
    private lateinit var mBtnSend: TextView
    private lateinit var mLlBottom: View
    private lateinit var mTvTitle: TextView
    private lateinit var mKeyboardListenerView: KeyboardListenerView

    /**
     * Message list handed to ChatMsgAdapter; responses add into it and then re-sort it, so its
     * order comes from ChatMsg's own comparison.
     */
    private var mChatMsgList = ArrayList<ChatMsg>()

    /**
     * Stays 0, and the name and avatar stay empty, when the intent carries no extras; every
     * request sends this id.
     */
    private var mFriendUserId: Long = 0
    private var mFriendName: String = ""
    private var mFriendHeadUrl: String = ""
    //消息内容
    private var mMsgContent: String = ""
    /**
     * History cursor: 0 means nothing loaded yet, which also tells the history response to clear
     * the list; afterwards it holds the minChatMsgId of the last page returned.
     */
    private var mMinChatMsgId: Long = 0
    /**
     * Polling cursor, sent as chatMsgId for the latest-messages request; set by the first history
     * load and by each non-empty poll result.
     */
    private var mMaxChatMsgId: Long = 0
    //是否第一次进入
    private var mIsFirstIn: Boolean = true

    private lateinit var mEmojiContainer: View
    private lateinit var mViewPager: EmojiViewPager
    private lateinit var mIndicator: CirclePageIndicator
    private lateinit var mChatMsgAdapter: ChatMsgAdapter
    private lateinit var mEmojiPageAdapter: EmojiPageAdapter

    //下一页表情的起始索引
    private var mNext = 0
    //最后一页RecycleView的表情数量
    private var mLastPageCnt: Int = 0
    /**
     * Parsed emoji entries plus one copied delete entry in the last slot of each full 21-slot
     * page, so page p, slot s maps to index p * 21 + s.
     */
    private val mEmojiList = ArrayList<Emoji>()
    //用于存放表情页面的View集合
    private val mEmojiRvViewList = ArrayList<View>()


    /**
     * Extras are read first because initView puts the friend name in the title and starts the
     * first history request, whose parameters need the friend id.
     */
    override fun init() {
        loadExtraData()
        initView()
        setListener()
    }

    private fun loadExtraData() {
        val bundle = intent.extras
        if (bundle != null) {
            mFriendUserId = bundle.getLong("friend_user_id", 0L)
            mFriendName = bundle.getString("friend_name", "")
            mFriendHeadUrl = bundle.getString("friend_avatar", "")
        }
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)

        //监听软键盘弹出和收起
        mKeyboardListenerView = findViewById(R.id.chat_keyboard_listener_view)
        mKeyboardListenerView.setKeyboardStateChangedListener(this)

        mTvTitle = findViewById(R.id.chat_tv_title)
        mTvTitle.isSelected = true
        mTvTitle.text = mFriendName

        mPtrFrame = findViewById(R.id.ptr_frame_layout)
        // Only pull-down is used, and it always fetches older history.
        mPtrFrame.setLoadMoreEnable(false)
        mPtrFrame.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                //停止接收实时新消息
                mHandler.sendEmptyMessage(HANDLER_PAUSE_FETCH_RT_DATA)
                // Polling was paused just before this request; disposeResult resumes it whether
                // the history load succeeds or fails.
                loadData(API.CHAT_MSG_HISTORY, false)
            }
        })

        mChatMsgAdapter = ChatMsgAdapter(this, mChatMsgList)
        mChatMsgAdapter.setOnChatMsgActionListener(this)
        mHfAdapter = RecyclerAdapterWithHF(mChatMsgAdapter)

        mRvChatMsg = findViewById(R.id.chat_rv_msg)
        mRvChatMsg.layoutManager = LinearLayoutManager(this)
        mRvChatMsg.adapter = mHfAdapter

        mLlReply = findViewById(R.id.chat_ll_reply)
        mLlBottom = findViewById(R.id.chat_ll_bottom)
        mEtInput = findViewById(R.id.chat_et_input)
        mBtnSend = findViewById(R.id.chat_btn_send)

        //初始化表情数据
        initEmojiData()
        // The first history load goes out with mMinChatMsgId 0, so its response replaces the list
        // and sets mMaxChatMsgId for polling.
        loadData(API.CHAT_MSG_HISTORY, false)
    }

    private fun setListener() {
        mEtInput.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Keeps the send button disabled while the box is empty; sendMsg itself does not
                // check the text.
                mBtnSend.isEnabled = !TextUtils.isEmpty(s.toString())
            }
        })

        // All three buttons share onClick, which dispatches on the view id.
        arrayOf(R.id.btn_back, R.id.chat_btn_emoji, R.id.chat_btn_send).forEach {
            findViewById<View>(it).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()

            R.id.chat_btn_emoji -> {
                toggleEmojiView()
            }

            R.id.chat_btn_send -> sendMsg()
        }
    }

    /**
     * 切换表情布局状态
     *
     * 显示状态 -> 隐藏
     * 隐藏状态 -> 显示
     *
     */
    private fun toggleEmojiView() {
        //当前表情显示，准备隐藏
        if (mEmojiContainer.isShown) {
            // Hide path: moves the bottom bar and the list down by the panel's height over 300 ms,
            // and only when that ends does it focus the input and make the panel GONE.
            val translateAnim = TranslateAnimation(
                0f,
                0f,
                0f,
                mEmojiContainer.height.toFloat()
            )
            translateAnim.duration = 300
            mLlBottom.startAnimation(translateAnim)
            mRvChatMsg.startAnimation(translateAnim)
            // Targets the last message, or position 0 when the list is empty, so an empty list
            // never passes -1; the same guard recurs below.
            mRvChatMsg.smoothScrollToPosition(if (mChatMsgList.isEmpty()) 0 else mChatMsgList.size - 1)
            translateAnim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationRepeat(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {
                    //先请求输入框焦点，再隐藏表情布局，解决隐藏表情布局后输入框不会自动弹出软键盘的问题。
                    mEtInput.requestFocus()
                    mEmojiContainer.visibility = View.GONE
                }
            })
            return
        }

        // Show path: the bottom bar starts one panel height lower and slides up, while the panel
        // becomes visible at once.
        val translateAnim = TranslateAnimation(
            0f,
            0f,
            mEmojiContainer.height.toFloat(),
            0f
        )
        translateAnim.duration = 300
        mLlBottom.startAnimation(translateAnim)
        //清除聊天列表焦点，解决第二次无法正常滚动至底部
        mRvChatMsg.clearFocus()
        //滚动至底部
        mRvChatMsg.post(object : Runnable {
            override fun run() {
                mRvChatMsg.smoothScrollToPosition(if (mChatMsgList.isEmpty()) 0 else mChatMsgList.size - 1)
                mRvChatMsg.startAnimation(translateAnim)
                // The runnable runs after this method returns, so the panel is already VISIBLE and
                // the input focused when the list slides and the keyboard closes.
                hideSoftInput()
            }
        })
        //请求焦点，否则第一次点击 编辑框-表情-编辑框 无法使编辑框自动弹出软键盘
        mEtInput.requestFocus()
        mEmojiContainer.visibility = View.VISIBLE
    }

    private fun sendMsg() {
        // The text is passed through EmojiUtils.emoji2Unicode before it is stored as the msg
        // parameter that initParams reads.
        mMsgContent =  mEtInput.text.toString()
        mMsgContent = EmojiUtils.emoji2Unicode(mMsgContent)
        // Polling stays paused until disposeResult handles the send response, which resumes it
        // and, on success, fetches the new message at once.
        mHandler.sendEmptyMessage(HANDLER_PAUSE_FETCH_RT_DATA)
        loadData(API.SEND_CHAT_MSG, false)
    }

    override fun onChatUserAvatarClick(position: Int) {
        // The callback position is used directly as an index into mChatMsgList; own messages open
        // the current user's profile, others open the friend's.
        val item = mChatMsgList[position]
        val bundle = Bundle()
        //自己发的消息 -> 自己的id
        //收到的消息 -> 好友的id
        bundle.putLong(
            "user_id",
            if (item.isMine) {
                F.mUser.userId
            } else {
                mFriendUserId
            }
        )
        switchActivity(MemberProfileActivity::class.java, bundle)
    }

    /**
     * Runs on every start, including after onRestart, so the conversation is marked read each time
     * the screen comes back, and the handler is asked to schedule polling.
     */
    override fun onStart() {
        super.onStart()
        //设置为已读
        loadData(API.CHAT_SET_READ, false)
        mHandler.sendEmptyMessage(HANDLER_START_FETCH_RT_DATA)
    }

    override fun onBackPressed() {
        // Back first closes an open emoji panel and consumes the press; only with the panel closed
        // does it leave the screen.
        if (mEmojiContainer.isShown) {
            mEmojiContainer.visibility = View.GONE
            return
        }
        super.onBackPressed()
    }

    override fun getLayoutResID() = R.layout.activity_chat

    companion object {
        /**
         * Polling timing in milliseconds: DELAY before the first tick, INTERVAL between ticks.
         */
        const val INTERVAL: Long = 3000
        const val DELAY: Long = 3000

        //每行显示的表情个数
        const val LINE_EMOJI_CNT = 7

        /**
         * Message codes for mHandler: start and cancel manage the Timer, exec is one tick, pause
         * and resume toggle whether ticks fetch.
         */
        private const val HANDLER_START_FETCH_RT_DATA = 1
        private const val HANDLER_CANCEL_FETCH_RT_DATA = 2
        private const val HANDLER_EXEC_FETCH_RT_DATA = 3
        private const val HANDLER_PAUSE_FETCH_RT_DATA = 4
        private const val HANDLER_RESUME_FETCH_RT_DATA = 5
    }

    /**
     * Handler on the thread that creates the activity; timer ticks and pause or resume requests
     * all arrive as its messages, so paused and timer are read and written only inside it.
     */
    private var mHandler = object : Handler() {

        // True while a send or history load is in flight or the activity is paused; ticks arriving
        // then are dropped, not queued.
        private var paused = false

        // Created on the first start request and reused by later ones.
        private var timer: Timer? = null

        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)

            when (msg!!.what) {
                HANDLER_START_FETCH_RT_DATA -> {
                    startTimerTask()
                }
                HANDLER_CANCEL_FETCH_RT_DATA -> {
                    cancelTimerTask()
                }
                HANDLER_EXEC_FETCH_RT_DATA -> {
                    // A dropped tick leaves the timer running, so fetching continues at the first
                    // tick after resume.
                    if (!paused) {
                        fetchRealTimeData()
                    }
                }
                HANDLER_PAUSE_FETCH_RT_DATA -> {
                    paused = true
                }
                HANDLER_RESUME_FETCH_RT_DATA -> {
                    paused = false
                }
            }
        }

        /**
         * 开始定时获取新消息任务
         */
        private fun startTimerTask() {
            // Schedules a repeating task: first tick after DELAY (3000 ms), then every INTERVAL
            // (3000 ms); each call adds another task to the same timer.
            if (timer == null) {
                timer = Timer()
            }
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    // TimerTask.run executes on the Timer's background thread, so it only posts a
                    // message and the fetch runs on the handler's thread.
                    sendEmptyMessage(HANDLER_EXEC_FETCH_RT_DATA)
                }
            }, DELAY, INTERVAL)
        }

        /**
         * 停止定时获取新消息任务
         */
        private fun cancelTimerTask() {
            // Cancelling a Timer discards all tasks scheduled on it.
            timer?.cancel()
        }

    }

    /**
     * 获取实时消息
     */
    fun fetchRealTimeData() {
        // Calls loadData directly and so ignores the paused flag; only ticks routed through
        // HANDLER_EXEC_FETCH_RT_DATA are gated.
        loadData(API.CHAT_MSG_LATEST, false)
    }

    override fun initParams(param: MParam) {
        // Both message fetches ask for 10 messages relative to a cursor: polls from the newest
        // loaded id, history from the oldest. APIs not listed get no parameters.
        when (param.api) {
            //获取最新聊天消息(实时聊天)
            API.CHAT_MSG_LATEST -> {
                //传入list的最大chatMessageId
                param.addParam("chatMsgId", mMaxChatMsgId)
                param.addParam("friendUserId", mFriendUserId)
                param.addParam("takeCount", 10)
            }

            //获取历史聊天消息
            API.CHAT_MSG_HISTORY -> {
                //传入0，或当前list的最小chatMessageId
                param.addParam("chatMsgId", mMinChatMsgId)
                param.addParam("friendUserId", mFriendUserId)
                param.addParam("takeCount", 10)
            }

            API.CHAT_SET_READ -> {
                param.addParam("friendUserId", mFriendUserId)
            }

            API.SEND_CHAT_MSG -> {
                param.addParam("toUserId", mFriendUserId)
                param.addParam("msg", mMsgContent)
            }
            else -> {}
        }
    }

    /**
     * A null response is treated as a failed request for any API.
     */
    override fun disposeResult(api: API, response: String?) {
        if (response == null) {
            showToast(R.string.request_failed)
            // A send or a history load paused polling; a failed one resumes it too, and a failed
            // history load ends the pull-down.
            if (api == API.SEND_CHAT_MSG || api == API.CHAT_MSG_HISTORY) {
                if (api == API.CHAT_MSG_HISTORY) mPtrFrame.refreshComplete()
                mHandler.sendEmptyMessage(HANDLER_RESUME_FETCH_RT_DATA)
            }
            return
        }
        when (api) {
            API.CHAT_MSG_LATEST -> {
                // A poll with failure, no data or an empty list is dropped silently, leaving
                // mMaxChatMsgId unchanged so the next tick asks from the same id.
                val result = fromJson(response, ResultChatMsg::class.java)
                if (!result.isSuccess) {
                    return
                }
                val data = result.data ?: return
                val list = data.chatMsgs
                if (list == null || list.isEmpty()) {
                    return
                }
                // Messages already present by contains, meaning ChatMsg equality, are skipped, so
                // a message returned by a poll and by another load is shown once.
                list.forEach {
                    if (!mChatMsgList.contains(it)) {
                        mChatMsgList.add(it)
                    }
                }
                mChatMsgList.sort()
                mHfAdapter.notifyDataSetChangedHF()

                //处理maxChatMsgId 和 滚动至底部
                mMaxChatMsgId = data.maxChatMsgId
                // Scrolls to the bottom only when new messages arrived, since empty results
                // returned earlier.
                mRvChatMsg.smoothScrollToPosition(mChatMsgList.size - 1)
            }

            API.CHAT_MSG_HISTORY -> {
                // Called before the success checks, so the pull-down indicator stops and polling
                // resumes even when the result fails.
                mPtrFrame.refreshComplete()
                //开始接收实时消息
                mHandler.sendEmptyMessage(HANDLER_RESUME_FETCH_RT_DATA)
                val result = fromJson(response, ResultChatMsg::class.java)
                if (!result.isSuccess) {
                    return
                }
                val data = result.data ?: return
                //第一次加载，清空当前list
                if (mMinChatMsgId == 0L) {
                    // A zero cursor marks the first history load, so the list is replaced rather
                    // than extended.
                    mChatMsgList.clear()
                }
                // Older pages are added and then sorted, so they take their ChatMsg order rather
                // than staying after the newer messages.
                if (data.chatMsgs.isNotEmpty()) {
                    mChatMsgList.addAll(data.chatMsgs)
                }
                mChatMsgList.sort()
                mHfAdapter.notifyDataSetChangedHF()
                // Only the first history load sets the polling cursor and scrolls to the bottom;
                // every successful page moves mMinChatMsgId to its minChatMsgId.
                if (mIsFirstIn) {
                    //处理maxChatMsgId 和 滚动至对应位置
                    mMaxChatMsgId = data.maxChatMsgId
                    mRvChatMsg.smoothScrollToPosition(if (mChatMsgList.isEmpty()) 0 else mChatMsgList.size - 1)
                    mIsFirstIn = false
                }
                //处理minChatMsgId
                mMinChatMsgId = data.minChatMsgId
            }

            //发送消息
            API.SEND_CHAT_MSG -> {
                // Polling resumes before parsing, so it restarts even when the send is rejected; a
                // rejection shows the server's friendlyMessage.
                mHandler.sendEmptyMessage(HANDLER_RESUME_FETCH_RT_DATA)
                val result = fromJson(response, ResultSendChatMsg::class.java)
                if (!result.isSuccess) {
                    showToast(result.friendlyMessage)
                    return
                }
                result.data ?: return
                // On success the new message is pulled in by a direct latest-messages fetch, and
                // the input is cleared only then, so rejected text stays editable.
                fetchRealTimeData()
                clearInput()
            }

            API.CHAT_SET_READ -> {
                // Only a successful mark-read posts FriendsEvent on the default EventBus.
                val result = fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    return
                }
                //阅读算是一个事件，触发会话列表刷新设置未读
                EventBus.getDefault().post(FriendsEvent())
            }
            else -> {}
        }
    }

    private fun clearInput() {
        mEtInput.setText("")
    }

    /**
     * Clears the pause set in onPause; onStart, which follows, also requests the timer again.
     */
    override fun onRestart() {
        super.onRestart()
        //开始接收实时消息
        mHandler.sendEmptyMessage(HANDLER_RESUME_FETCH_RT_DATA)
    }

    /**
     * Only pauses: the timer keeps ticking but ticks are dropped until onRestart.
     */
    override fun onPause() {
        super.onPause()
        //停止接收实时消息
        mHandler.sendEmptyMessage(HANDLER_PAUSE_FETCH_RT_DATA)
    }

    /**
     * Stops the timer's tasks; otherwise its thread would keep posting ticks to the handler after
     * the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        //取消定时任务
        mHandler.sendEmptyMessage(HANDLER_CANCEL_FETCH_RT_DATA)
    }

    /**
     * =================================================================================
     * emoji
     */

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // A touch-down above the reply bar and within its horizontal bounds closes the keyboard
        // and the emoji panel, then the event still goes on to the views.
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            // 判断是否需要隐藏键盘
            if (isShouldHideInput(ev)) {
                //收起软键盘
                hideSoftInput()
                mEmojiContainer.visibility = View.GONE
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 根据坐标判断是否需要隐藏键盘
     */
    private fun isShouldHideInput(event: MotionEvent): Boolean {
        // Uses the reply bar's window position. Example: a bar at left 0, top 1500, width 1080
        // matches a touch at (500, 800) but not at (500, 1600); all edges are exclusive.
        val leftTop = intArrayOf(0, 0)
        // 获取回复栏当前的location位置坐标
        mLlReply.getLocationInWindow(leftTop)
        val left = leftTop[0]
        val top = leftTop[1]
        val right = left + mLlReply.width
        return event.x > left && event.x < right && event.y < top
    }

    /**
     * Pages are built first because initEmojiGrid creates mEmojiPageAdapter, which the pager
     * receives just after.
     */
    private fun initEmojiData() {
        mEmojiContainer = findViewById(R.id.chat_emoji_container)
        mViewPager = findViewById(R.id.chat_emoji_viewpager)
        mIndicator = findViewById(R.id.chat_emoji_indicator)
        //生成数据
        initEmojiView()

        mViewPager.adapter = mEmojiPageAdapter
        mIndicator.setViewPager(mViewPager)
    }

    /**
     * 预处理表情数据，为每个页面预留最后一个位置(放删除键)
     */
    private fun initEmojiView() {
        // The last parsed entry is taken as the delete key and copied into the last slot of each
        // full page.
        mEmojiList.addAll(parseEmojiData(this))
        val emoji = mEmojiList[mEmojiList.size - 1]
        // The range is fixed from the size before inserting, and each insert at i - 1 shifts later
        // entries right, so slot 20 of every page gets the copy. With 50 parsed entries, copies go
        // in at 20 and 41, giving 52 entries whose last is the original delete entry.
        for (i in 1..mEmojiList.size - 1) {
            if (i % (LINE_EMOJI_CNT * 3) == 0) {
                mEmojiList.add(i - 1, emoji)
            }
        }
        initEmojiGrid()
    }

    private fun parseEmojiData(context: Context): ArrayList<Emoji> {
        // Reads the asset emoji.txt and parses it with Gson, using a TypeToken so the JSON array
        // becomes an ArrayList of Emoji.
        return F.fromJson(ResourceUtil.getFromAssets(context, "emoji.txt"),
            object : TypeToken<ArrayList<Emoji>>() {}.type)
    }

    /**
     * 预处理表情（每个页面）显示用的RecyclerView的适配器
     */
    private fun initEmojiGrid() {
        // The same x2 spacing goes on all four sides of every emoji cell.
        val margin = resources.getDimensionPixelSize(R.dimen.x2)
        val itemDecorationParams = HashMap<String, Int>()
        itemDecorationParams.put(SpacesItemDecoration.TOP_DECORATION, margin)
        itemDecorationParams.put(SpacesItemDecoration.BOTTOM_DECORATION, margin)
        itemDecorationParams.put(SpacesItemDecoration.LEFT_DECORATION, margin)
        itemDecorationParams.put(SpacesItemDecoration.RIGHT_DECORATION, margin)

        // Each pass builds one 7-column grid page of up to 21 entries and advances mNext; the loop
        // stops after the first page that reaches the list end.
        var morePages = true
        while (morePages) {
            val gvEmoji = RecyclerView(this)
            gvEmoji.layoutManager = GridLayoutManager(this, LINE_EMOJI_CNT)
            gvEmoji.addItemDecoration(SpacesItemDecoration(itemDecorationParams))
            val rvParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            gvEmoji.layoutParams = rvParams

            val end = mNext + LINE_EMOJI_CNT * 3 //计算末尾索引
            // Strict less-than sends a page ending exactly at the list end to the else branch,
            // which handles it as the last page.
            if (mEmojiList.size != 0 && end < mEmojiList.size) {
                val subList = mEmojiList.subList(mNext, end)
                val emojiAdapter = EmojiAdapter(this, subList)
                emojiAdapter.setOnEmojiItemClickListener(this)
                gvEmoji.adapter = emojiAdapter
                mNext = end
                mEmojiRvViewList.add(gvEmoji)
            } else {
                // The last page takes the rest from mNext. With 52 entries, pages cover 0 to 20
                // and 21 to 41, then end is 63, so the last page is 42 to 51 and mLastPageCnt is
                // 52 - 63 + 21 = 10.
                if (end - mEmojiList.size <= LINE_EMOJI_CNT * 3) { //最后一页
                    val subList = mEmojiList.subList(mNext, mEmojiList.size)
                    val emojiAdapter = EmojiAdapter(this, subList)
                    emojiAdapter.setOnEmojiItemClickListener(this)
                    gvEmoji.adapter = emojiAdapter
                    mNext = mEmojiList.size - 1
                    mLastPageCnt = mEmojiList.size - end + LINE_EMOJI_CNT * 3
                    mEmojiRvViewList.add(gvEmoji)
                }
                morePages = false
            }
        }
        mEmojiPageAdapter = EmojiPageAdapter(mEmojiRvViewList)
    }

    /**
     * Slot 20 on any page is the delete key, and so is slot mLastPageCnt - 1 on the last page,
     * which holds the original delete entry; any other slot inserts entry currentItem * 21 +
     * position, e.g. page 1 slot 3 is index 24.
     */
    override fun onEmojiItemClick(position: Int) {
        // 如果不是删除键（每页最后一个位置或最后一页的最后一个元素）
        if (position != LINE_EMOJI_CNT * 3 - 1 && (mViewPager.currentItem != mViewPager.adapter!!.count - 1 || position != mLastPageCnt - 1)) {
            // 插入对应的表情
            val emoji = mEmojiList[mViewPager.currentItem * LINE_EMOJI_CNT * 3 + position]
            // append adds the emoji's code at the end of the text, not at the cursor.
            mEtInput.append(emoji.code)
            return
        }
        delete()
    }

    private fun delete() {
        // Removes the character (a whole emoji's surrogate pair) before the cursor, and does
        // nothing while the cursor sits at the start.
        if (mEtInput.selectionStart > 0) {
            val text = mEtInput.text.toString()
            if (TextUtils.isEmpty(text)) {
                return
            }
            mEtInput.editableText!!.delete(text.offsetByCodePoints(mEtInput.selectionStart, -1), mEtInput.selectionStart)
        }
    }

    /**
     * 软键盘监听回调
     */
    override fun onKeyboardStateChanged(state: Int) {
        //如果软键盘打开
        if (state == 1) {
            //当前表情布局处于显示状态，隐藏表情布局，不然当用户点击软键盘自带的缩放键，不会触发键盘的弹出隐藏事件，导致此时表情布局不能自行隐藏。
            if (mEmojiContainer.isShown) {
                //隐藏表情布局
                mLlReply.visibility = View.GONE
                // The reply bar is hidden together with the panel and is made visible again when
                // the animation below ends.
                mEmojiContainer.visibility = View.GONE
            }
            //执行弹出动画
            val translateAnim = TranslateAnimation(
                0f,
                0f,
                0f,
                mEmojiContainer.height.toFloat()
            )
            // The bottom bar and list slide down by the panel's height over 300 ms on every
            // keyboard-open report, whether or not the panel was showing.
            translateAnim.duration = 300
            mLlBottom.startAnimation(translateAnim)
            //清除聊天列表焦点，解决第二次无法正常滚动至底部
            mRvChatMsg.clearFocus()
            //滚动至底部
            mRvChatMsg.post(object : Runnable {
                override fun run() {
                    mRvChatMsg.smoothScrollToPosition(if (mChatMsgList.isEmpty()) 0 else mChatMsgList.size - 1)
                    mRvChatMsg.startAnimation(translateAnim)
                }
            })

            translateAnim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {

                }

                override fun onAnimationRepeat(animation: Animation?) {

                }

                // At the end the reply bar is shown again and the panel is kept GONE.
                override fun onAnimationEnd(animation: Animation) {
                    mLlReply.visibility = View.VISIBLE
                    mEmojiContainer.visibility = View.GONE
                }
            })
        }
    }

}
