/*
 * Shows one community topic, with a paged list of its replies under a header view, and lets the
 * user vote, reply, delete the topic or shield its author. Every server call here goes through
 * loadData: initParams fills the request for the chosen API, and disposeResult handles the answer.
 * disposeResult often starts the next call, as topic detail leading to replies, or shield user
 * leading to shield sns user. mTopic, mReplyList and the mTakeId cursor are the state these steps
 * share. A bottom bar holds the input field and a paged emoji panel, built once from an asset
 * file, whose layout decides which grid cells insert an emoji and which delete.
 */
package com.vallazo.fs.activity

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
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
import com.vallazo.common.dialog.OnNewClickListener
import com.vallazo.common.util.ResourceUtil
import com.vallazo.common.util.statusbar.StatusBarCompat
import com.vallazo.common.view.cptr.PtrClassicFrameLayout
import com.vallazo.common.view.cptr.PtrDefaultHandler
import com.vallazo.common.view.cptr.PtrFrameLayout
import com.vallazo.common.view.cptr.loadmore.OnLoadMoreListener
import com.vallazo.common.view.cptr.recyclerview.RecyclerAdapterWithHF
import com.vallazo.fs.F
import com.vallazo.fs.R
import com.vallazo.fs.adapter.EmojiAdapter
import com.vallazo.fs.adapter.EmojiPageAdapter
import com.vallazo.fs.adapter.ReplyAdapter
import com.vallazo.fs.constants.API
import com.vallazo.fs.dialog.OnTopicMenuSelectListener
import com.vallazo.fs.dialog.TopicMenuDialog
import com.vallazo.fs.model.Emoji
import com.vallazo.fs.model.FriendsEvent
import com.vallazo.fs.model.MParam
import com.vallazo.fs.model.Reply
import com.vallazo.fs.model.Topic
import com.vallazo.fs.model.TopicEvent
import com.vallazo.fs.model.TopicUser
import com.vallazo.fs.result.Result
import com.vallazo.fs.result.ResultGetReplies
import com.vallazo.fs.result.ResultReply
import com.vallazo.fs.result.ResultTopicDetail
import com.vallazo.fs.util.EmojiUtils
import com.vallazo.fs.util.SpacesItemDecoration
import com.vallazo.fs.view.EmojiViewPager
import com.vallazo.fs.view.KeyboardListenerView
import com.vallazo.fs.view.TopicDetailHeaderView
import com.viewpagerindicator.CirclePageIndicator

import de.greenrobot.event.EventBus

/**
 * @Desc: 帖子详细
 */
class TopicDetailActivity : DataLoadActivity(), View.OnClickListener,
        EmojiAdapter.OnEmojiItemClickListener, KeyboardListenerView.KeyboardStateChangedListener,
        ReplyAdapter.OnReplyUserClickListener {
    private lateinit var mEtInput: EditText
    private lateinit var mBtnSend: TextView
    private lateinit var mPtrFrame: PtrClassicFrameLayout
    /**
     * Topic id from the "topic_id" extra; it stays 0 when the extra is missing, and every request
     * about this topic sends it.
     */
    private var mTopicId = 0L
    private lateinit var mReplyAdapter: ReplyAdapter
    private var mTopic: Topic? = null
    private lateinit var mHfAdapter: RecyclerAdapterWithHF
    private lateinit var mHeaderView: TopicDetailHeaderView
    private lateinit var mEmojiPageAdapter: EmojiPageAdapter
    /**
     * Number of cells on the last emoji page, set by initEmojiGrid; the cell at mLastPageCnt - 1
     * on that page acts as delete.
     */
    private var mLastPageCnt = 0
    private lateinit var mLlReply: View
    /**
     * Start index in mEmojiList of the next emoji page while initEmojiGrid builds pages.
     */
    private var mNext = 0
    private lateinit var mIndicator: CirclePageIndicator
    private lateinit var mKeyboardListenerView: KeyboardListenerView
    private lateinit var mLlBottom: View
    private lateinit var mEmojiContainer: View
    private lateinit var mViewPager: EmojiViewPager

    private val mReplyList = ArrayList<Reply>()
    /**
     * Reply text after emoji conversion, set by submitReply just before the REPLY request reads
     * it.
     */
    private var mContent: String = ""
    /**
     * Paging cursor for replies: empty means the next GET_REPLIES result is a first page;
     * otherwise it holds the takenId returned with the last page.
     */
    private var mTakeId = ""

    /**
     * All emoji cells in page order, including the delete cells placed by initEmojiView;
     * insertEmoji indexes it by page and position.
     */
    private val mEmojiList = ArrayList<Emoji>()
    private val mEmojiRvViewList = ArrayList<View>()

    override fun getLayoutResID() = R.layout.activity_topic_detail

    /**
     * Order matters: the topic id must be read before the first refresh, and setListener uses
     * mHeaderView and mReplyAdapter created in initView.
     */
    override fun init() {
        loadExtraData()
        initView()
        setListener()
    }

    private fun loadExtraData() {
        val bundle = intent.extras
        if (null != bundle) {
            mTopicId = bundle.getLong("topic_id", 0)
        }
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)
        mKeyboardListenerView = findViewById(R.id.topic_detail_keyboard_listener_view)
        mKeyboardListenerView.setKeyboardStateChangedListener(this)

        mPtrFrame = findViewById(R.id.ptr_frame_layout)
        mPtrFrame.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // Clearing the cursor marks the coming GET_REPLIES result as a first page, so it
                // replaces the list instead of appending to it.
                mTakeId = ""
                // Load-more waits for this first page, so a failed refresh is never continued as a later page.
                mPtrFrame.setLoadMoreEnable(false)
                loadData(API.TOPIC_DETAIL, false)
            }
        })
        // Load-more fetches the next page with the current mTakeId; it is enabled only after a
        // page returned at least TAKE_COUNT replies.
        mPtrFrame.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                loadData(API.GET_REPLIES, false)
            }
        })
        // mReplyList is shared with ReplyAdapter; disposeResult edits it in place and then
        // notifies through mHfAdapter.
        mReplyAdapter = ReplyAdapter(this, mReplyList)
        mHeaderView = TopicDetailHeaderView(this)
        // Wrapping the reply adapter lets the topic header scroll as the first row above the
        // replies, so changes must be announced with notifyDataSetChangedHF.
        mHfAdapter = RecyclerAdapterWithHF(mReplyAdapter)
        mHfAdapter.addHeader(mHeaderView)
        val replyList = findViewById<RecyclerView>(R.id.topic_detail_rv_reply)
        replyList.layoutManager = LinearLayoutManager(this)
        replyList.adapter = mHfAdapter

        mLlReply = findViewById(R.id.topic_detail_ll_reply)
        mLlBottom = findViewById(R.id.topic_detail_ll_bottom)
        mEtInput = findViewById(R.id.topic_detail_et_input)
        mBtnSend = findViewById(R.id.topic_detail_btn_send)
        initEmojiData()

        // 延迟自动刷新
        mPtrFrame.postDelayed({ mPtrFrame.autoRefresh() }, 150L)
    }

    private fun setListener() {
        mEtInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // The send button is enabled only while the field has text, so the button cannot send
            // an empty reply; clearInput relies on this to disable it again.
            override fun afterTextChanged(s: Editable) {
                mBtnSend.isEnabled = !TextUtils.isEmpty(s.toString())
            }
        })
        findViewById<View>(R.id.btn_back).setOnClickListener(this)
        findViewById<View>(R.id.topic_detail_btn_menu).setOnClickListener(this)
        findViewById<View>(R.id.topic_detail_btn_emoji).setOnClickListener(this)
        findViewById<View>(R.id.topic_detail_btn_send).setOnClickListener(this)

        mHeaderView.setOnActionListener(this)
        mReplyAdapter.setOnReplyUserClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_back -> finish()
            R.id.topic_detail_btn_menu -> showTopicMenuDialog()
            // Only back, menu, emoji and send are registered in setListener; the other ids handled
            // here belong to views wired through the listener given to mHeaderView.
            R.id.topic_detail_ll_user -> {
                // 查看用户信息
                mTopic?.user?.let {
                    val bundle = Bundle()
                    // The user id passed on is memberNum minus 100000, the same form used for
                    // reporting and for the blackuserid parameter.
                    bundle.putLong("user_id", it.memberNum - 100000)
                    switchActivity(MemberProfileActivity::class.java, bundle)
                }
            }
            // Sends the opposite of the current vote state; see initParams.
            R.id.topic_detail_tv_support -> loadData(API.VOTE_TOPIC, true)
            R.id.topic_detail_tv_reply -> {
                mEtInput.requestFocus()
                showSoftInput(mEtInput)
            }
            R.id.topic_detail_btn_emoji -> toggleEmojiView()

            R.id.topic_detail_btn_send -> {
                submitReply()
            }
        }
    }

    /**
     * 展示菜单弹窗
     */
    private fun showTopicMenuDialog() {
        // Each menu action works on mTopic from the last detail request; report does nothing while
        // mTopic or its user is null.
        val menuDialog = TopicMenuDialog(this)
        menuDialog.setOnTopicMenuSelectListener(object : OnTopicMenuSelectListener {
            override fun shieldUser() {
                // 屏蔽用户
                showShieldFriendDialog()
            }

            override fun reportUser() {
                // 举报用户
                mTopic?.user?.let {
                    val bundle = Bundle()
                    bundle.putLong("user_id", it.memberNum - 100000)
                    switchActivity(ReportActivity::class.java, bundle)
                }
            }

            override fun deleteTopic() {
                // 删除帖子
                showDelTopicDialog()
            }
        })
        // 设置弹窗尺寸/位置
        val dialogWindow = menuDialog.window
        val lp = dialogWindow?.attributes
        // The dialog spans the full display width and sits at the bottom of the screen.
        lp?.width = F.mDisplayWidth
        dialogWindow?.attributes = lp
        dialogWindow?.setGravity(Gravity.BOTTOM)
        menuDialog.show()
        // 是否可删帖 (after show(): the dialog finds its groups when it is created)
        mTopic?.let {
            menuDialog.setCanRemove(it.canRemove)
        }
    }

    /**
     * 删除帖子
     */
    private fun showDelTopicDialog() {
        // Only the right button, confirm, sends REMOVE_TOPIC; on success disposeResult posts
        // TopicEvent and closes the screen.
        showNewAlertsDialog("确认删除话题？", "取消", "确认", object : OnNewClickListener {
            override fun onLeftClick() {

            }

            override fun onRightClick() {
                loadData(API.REMOVE_TOPIC, true)
            }
        })
    }

    /**
     * 屏蔽朋友
     */
    private fun showShieldFriendDialog() {
        showNewAlertsDialog("该会员被屏蔽后，您将在社区里屏蔽此会员的个人资料、社区话题等一切信息，该会员也将不能看到您的任何信息。", "取消", "确认", object : OnNewClickListener {
            override fun onLeftClick() {

            }

            override fun onRightClick() {
                loadData(API.SHIELD_USER, true)
            }
        })
    }

    /**
     * 收起/展开表情面板
     */
    private fun toggleEmojiView() {

        // Both branches move the whole bottom bar by the panel height over 300 ms; the panel's
        // visibility changes only when the animation ends.
        if (mEmojiContainer?.isShown == true) {
            // Closing: the bar slides down from its place by the panel height, then the panel is
            // hidden and focus stays on the input.
            val translateAnim = TranslateAnimation(0f, 0f, 0f, mEmojiContainer.height.toFloat())
            translateAnim.duration = 300
            mLlBottom.startAnimation(translateAnim)
            translateAnim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {
                }
                override fun onAnimationEnd(animation: Animation) {
                    mEtInput.requestFocus()
                    mEmojiContainer.visibility = View.GONE
                }
                override fun onAnimationStart(animation: Animation?) {
                }
            })
        } else {
            // Opening: the bar starts one panel height lower and slides up to its place; when it
            // ends, the keyboard is hidden so it does not cover the panel now shown.
            val translateAnim = TranslateAnimation(0f, 0f, mEmojiContainer.height.toFloat(), 0f)
            translateAnim.duration = 300
            mLlBottom.startAnimation(translateAnim)
            translateAnim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation) {
                    hideSoftInput()
                    mEtInput.requestFocus()
                    mEmojiContainer.visibility = View.VISIBLE
                }

                override fun onAnimationStart(animation: Animation?) {

                }
            })

        }
    }

    /**
     * 提交评论
     */
    private fun submitReply() {
        // mContent is set before loadData because initParams reads it when building the REPLY
        // request.
        mContent = mEtInput.text.toString()
        // Emoji codes appended from the panel are converted by EmojiUtils before sending.
        mContent = EmojiUtils.emoji2Unicode(mContent)

        loadData(API.REPLY, true)
    }

    /**
     * 点击用户名/头像，跳转至用户详情
     */
    override fun onReplyUserClick(user: TopicUser) {
        val bundle = Bundle()
        bundle.putLong("user_id", user.memberNum - 100000)
        switchActivity(MemberProfileActivity::class.java, bundle)
    }

    /**
     * 初始化请求参数
     */
    override fun initParams(param: MParam) {

        // Each case adds only the fields that API needs; VOTE_TOPIC, SHIELD_USER and
        // SHIELD_SNS_USER add nothing while mTopic or its user is still null.
        when (param.api) {
            API.TOPIC_DETAIL -> {
                param.addParam("snsTopicId", mTopicId)
                // The replies themselves arrive through the GET_REPLIES call that disposeResult
                // starts after this result.
                param.addParam("takeReplyCnt", "")
            }

            API.GET_REPLIES -> {
                param.addParam("snsTopicId", mTopicId)
                // An empty takenId asks for the first page; later pages pass the cursor from the
                // previous result.
                param.addParam("takenId", mTakeId)
                param.addParam("takeCount", TAKE_COUNT)

            }

            API.VOTE_TOPIC -> {
                mTopic?.let {
                    param.addParam("snsTopicId", mTopicId)
                    // isSupport is the inverse of the current state, so one button both votes and
                    // cancels: when already voted, false is sent.
                    param.addParam("isSupport", !it.isVotedByLoginUser)

                }
            }
            API.REPLY -> {
                param.addParam("snsTopicId", mTopicId)
                param.addParam("content", mContent)
            }

            API.REMOVE_TOPIC -> {
                param.addParam("snsTopicId", mTopicId)
            }

            API.SHIELD_USER -> {
                mTopic?.user?.let {
                    param.addParam("blackuserid",it.memberNum - 100000)
                }
            }

            API.SHIELD_SNS_USER -> {
                mTopic?.user?.let {
                    // Unlike the profile, report and blacklist calls, this one sends the raw
                    // memberNum, not memberNum minus 100000.
                    param.addParam("memberNum",it.memberNum)
                    param.addParam("shieldSns",true)
                    param.addParam("shieldFriend",true)
                    param.addParam("blackUser",true)
                }
            }
            else -> {}
        }
    }

    /**
     * 处理响应结果
     */
    override fun disposeResult(api: API, response: String?) {
        // Done before the null check so the pull or load-more indicator stops even when the
        // request fails; the mTakeId test works because the cursor is updated only later, after a
        // page is parsed.
        if (api == API.GET_REPLIES) {
            if (mTakeId == "") mPtrFrame.refreshComplete() else mPtrFrame.loadMoreComplete(true)
        }

        // Replies follow only a loaded topic, so a topic detail that fails ends the refresh here.
        if (null == response) {
            if (api == API.TOPIC_DETAIL) mPtrFrame.refreshComplete()
            showToast(R.string.request_failed)
            return
        }

        when (api) {
            API.TOPIC_DETAIL -> {
                val result = fromJson(response, ResultTopicDetail::class.java)
                if (!result.isSuccess) {
                    mPtrFrame.refreshComplete()
                    showToast(result.friendlyMessage)
                    return
                }
                result.data?.let {
                    mTopic = it
                    mHeaderView.setData(it)
                    // The replies request follows the detail, so the refresh indicator keeps
                    // running until disposeResult handles GET_REPLIES.
                    loadData(API.GET_REPLIES, false)
                } ?: mPtrFrame.refreshComplete()
            }

            API.GET_REPLIES -> {
                val result = fromJson(response, ResultGetReplies::class.java)
                if (!result.isSuccess) return
                val data = result.data ?: return

                // On a first page the old replies are dropped; on later pages the new ones are
                // appended after them.
                if (mTakeId == "") {
                    mReplyList.clear()
                }
                if (!data.replies.isEmpty()) {
                    mReplyList.addAll(data.replies)
                }
                mHfAdapter.notifyDataSetChangedHF()
                // A page of TAKE_COUNT or more replies enables load-more; a shorter page means the
                // end and disables it.
                mPtrFrame.setLoadMoreEnable(data.replies.size >= TAKE_COUNT)
                // The cursor is stored last, so the completion check at the top of the next call
                // can still tell whether this result was the first page.
                mTakeId = data.takenId
            }

            API.VOTE_TOPIC -> {
                // 点赞
                val result = fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.friendlyMessage)
                    return
                }
                // Reloading the detail refreshes the header with the vote state and count from the
                // server.
                loadData(API.TOPIC_DETAIL, false)
                // 通知从新加载列表
                EventBus.getDefault().post(TopicEvent())
            }

            API.REPLY -> {
                // 评论帖子
                val result = fromJson(response, ResultReply::class.java)
                if (!result.isSuccess) {
                    showToast(result.friendlyMessage)
                    return
                }
                result.data?.let {
                    // The new reply goes to the top of the list, and the topic's reply count is
                    // updated locally instead of being reloaded from the server.
                    mReplyList.add(0, it)
                    mHfAdapter.notifyDataSetChangedHF()
                    mTopic?.updateReplyCnt()
                    mHeaderView.setData(mTopic)
                    clearInput()
                    // 更新帖子列表
                    EventBus.getDefault().post(TopicEvent())
                }
            }

            API.REMOVE_TOPIC -> {
                // 删除帖子
                val result = fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.friendlyMessage)
                    return
                }
                // 移除删除的话题
                EventBus.getDefault().post(TopicEvent())
                finish()
            }

            API.SHIELD_USER ->{
                // 屏蔽会员
                val result = fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.friendlyMessage)
                    return
                }
                // 屏蔽会员朋友圈
                loadData(API.SHIELD_SNS_USER,true)
            }

            API.SHIELD_SNS_USER ->{
                // 屏蔽会员朋友圈
                val result = fromJson(response, Result::class.java)
                // The server message is shown for both success and failure.
                showToast(result.friendlyMessage)
                if (!result.isSuccess) return
                // 屏蔽成功，通知更新朋友列表、帖子列表
                EventBus.getDefault().post(FriendsEvent())
                EventBus.getDefault().post(TopicEvent())

                // Both events are posted before the screen closes.
                finish()
            }
            else -> {}
        }
    }

    override fun onBackPressed() {
        // A back press first closes an open emoji panel; only a further press leaves the screen.
        if (mEmojiContainer?.isShown == true) {
            mEmojiContainer.visibility = View.GONE
        } else {
            super.onBackPressed()
        }
    }

    private fun clearInput() {
        // Clearing the text also disables the send button through the TextWatcher.
        mEtInput.setText("")
        hideSoftInput()
        mEmojiContainer.visibility = View.GONE
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only ACTION_DOWN is checked, and the event is still passed on, so the tap also reaches
        // the view under it.
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {

            if (isShouldHideInput(ev)) {
                hideSoftInput()
                mEmojiContainer.visibility = View.GONE
            }
        }

        return super.dispatchTouchEvent(ev)
    }

    /**
     * True when the touch lies above the reply bar and strictly inside its horizontal span,
     * measured against the bar's place from getLocationInWindow. Example: with the bar at left 0,
     * width 1080 and top 1500, a touch at (300, 800) hides the input, while one at (300, 1600), on
     * or below the bar, does not.
     */
    private fun isShouldHideInput(event: MotionEvent): Boolean {
        val location = intArrayOf(0, 0)
        mLlReply.getLocationInWindow(location)
        var isClick = false
        val left = location[0]
        val top = location[1]
        val right = left + mLlReply.width

        if (event.x > left && event.x < right && event.y < top) {
            // 点击的是输入栏上方区域，收起输入法
            isClick = true
        }

        return isClick
    }

    private fun initEmojiData() {
        mEmojiContainer = findViewById(R.id.topic_detail_emoji_container)
        mViewPager = findViewById(R.id.topic_detail_emoji_viewpager)
        mIndicator = findViewById(R.id.topic_detail_emoji_indicator)

        initEmojiView()
        mViewPager.adapter = mEmojiPageAdapter
        mIndicator.setViewPager(mViewPager)
    }

    @Suppress("LoopToCallChain")
    private fun initEmojiView() {
        // The last parsed entry is taken as the delete cell and copied into the list so that every
        // full page of 21 cells ends with it.
        mEmojiList.addAll(parseEmojiData(this))

        val delEmoji = mEmojiList[mEmojiList.size - 1]

        // The range is fixed at the original size while items are inserted. At i = 21 the delete
        // cell goes to index 20, shifting later items; at i = 42 it goes to index 41, the last
        // cell of the second page. So each full page of 21 cells holds 20 emoji plus delete.
        for (i in 1 until mEmojiList.size) {
            if (i % 21 == 0) {
                mEmojiList.add(i - 1, delEmoji)
            }
        }
        initEmojiGrid()
    }

    /**
     * 解析表情数据
     */
    private fun parseEmojiData(context: Context): ArrayList<Emoji> {

        val json = ResourceUtil.getFromAssets(context, "emoji.txt")
        val type = object : TypeToken<ArrayList<Emoji>>() {}.type
        return F.fromJson(json, type)
    }

    /**
     * 按每页21个表情分页创建表情网格
     */
    private fun initEmojiGrid() {
        // Pages hold 21 cells in a 7-column grid, so three rows. Example with 50 cells: pages take
        // 0..20 and 21..41, leaving mNext at 42; next is then 63, past the end by 13, so the last
        // page holds 42..49 and mLastPageCnt is 21 - 13 = 8. With exactly 42 cells, the second
        // page is built by the last-page branch, with mLastPageCnt 21.
        var morePages = true
        while (morePages) {
            val recyclerView = RecyclerView(this)
            recyclerView.layoutManager = GridLayoutManager(this, 7)
            val itemDecorationParams = HashMap<String, Int>()
            // Every cell on every page gets the same spacing on all four sides.
            val space = resources.getDimensionPixelSize(R.dimen.x2)
            itemDecorationParams[SpacesItemDecoration.TOP_DECORATION] = space
            itemDecorationParams[SpacesItemDecoration.BOTTOM_DECORATION] = space
            itemDecorationParams[SpacesItemDecoration.LEFT_DECORATION] = space
            itemDecorationParams[SpacesItemDecoration.RIGHT_DECORATION] = space

            recyclerView.addItemDecoration(SpacesItemDecoration(itemDecorationParams))
            val lp = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
            recyclerView.layoutParams = lp

            val next = mNext + 21
            if (mEmojiList.size != 0 && next < mEmojiList.size) {
                val adapter = EmojiAdapter(this, mEmojiList.subList(mNext, next))
                adapter.setOnEmojiItemClickListener(this)
                recyclerView.adapter = adapter
                mNext = next
                mEmojiRvViewList.add(recyclerView)
            } else if (next - mEmojiList.size <= 21) {
                val adapter = EmojiAdapter(this, mEmojiList.subList(mNext, mEmojiList.size))
                adapter.setOnEmojiItemClickListener(this)
                recyclerView.adapter = adapter
                mNext = mEmojiList.size - 1
                mLastPageCnt = 21 - (next - mEmojiList.size)
                mEmojiRvViewList.add(recyclerView)
                morePages = false
            } else {
                morePages = false
            }

        }

        // The page adapter takes the grids in build order, so the ViewPager page index matches the
        // page index insertEmoji uses.
        mEmojiPageAdapter = EmojiPageAdapter(mEmojiRvViewList)
    }

    /**
     * EmojiAdapter表情点击事件，插入表情
     */
    override fun onEmojiItemClick(position: Int) {
        // Position 20 is the delete cell of every full page, and mLastPageCnt - 1 is the last cell
        // of the final page, which holds the delete entry; any other cell inserts. Example: on a
        // final page of 8 cells, position 7 deletes and position 3 inserts.
        if (position != 20 && ((mViewPager.currentItem != mViewPager.adapter!!.count - 1) ||
                                mViewPager.currentItem == mViewPager.adapter!!.count - 1 && position != mLastPageCnt - 1)) {
            insertEmoji(position)
        } else {
            delete()
        }
    }

    private fun insertEmoji(position: Int) {
        // Every page before the current one holds exactly 21 cells, so page 2, position 5 maps to
        // index 2 * 21 + 5 = 47.
        val realPosition = mViewPager.currentItem * 7 * 3 + position
        mEtInput.append(mEmojiList[realPosition].code)
    }

    private fun delete() {
        // Removes the last character of the whole text, not the one before the cursor, and only
        // when the cursor is not at the start.
        if (mEtInput.selectionStart > 0) {
            val text = mEtInput.text.toString()
            if (!TextUtils.isEmpty(text)) {
                mEtInput.editableText.delete(text.length - 1, text.length)
            }
        }
    }

    /**
     * Only state 1 is handled; other states leave the bar as it is.
     */
    override fun onKeyboardStateChanged(state: Int) {
        when (state) {
        //软键盘可见，点击输入框
            1 -> {
                // If the emoji panel is open when this happens, the reply bar and panel are hidden
                // while the bar slides down by the panel height, and the reply bar is shown again
                // when the slide ends.
                if (mEmojiContainer?.isShown == true) {
                    mLlReply.visibility = View.GONE
                    mEmojiContainer.visibility = View.GONE
                }

                val translateAnim = TranslateAnimation(0f, 0f, 0f, mEmojiContainer.height.toFloat())
                translateAnim.duration = 300
                mLlBottom.startAnimation(translateAnim)
                translateAnim.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation?) {
                    }

                    override fun onAnimationEnd(animation: Animation) {
                        mLlReply.visibility = View.VISIBLE
                        mEmojiContainer.visibility = View.GONE
                    }

                    override fun onAnimationStart(animation: Animation?) {
                    }
                })
            }
        }
    }
}
