/*
 * Shows the logged-in user's own topics in a pull-to-refresh list that loads in pages, and lets
 * the user vote on, open or add topics. Each request goes through the inherited loadData, which
 * takes its parameters from initParams and passes the reply to disposeResult. mTakeId is the
 * paging cursor these steps share: when it is empty, the next GET_USER_TOPICS reply replaces the
 * list, otherwise the reply is appended, and every reply stores the next cursor. A vote first
 * records its row in mHandledPos so that the reply updates the same row. Any TopicEvent from
 * EventBus starts a fresh refresh.
 */
package com.vallazo.fs.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.DefaultItemAnimator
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
import com.vallazo.fs.adapter.TopicAdapter
import com.vallazo.fs.constants.API
import com.vallazo.fs.model.MParam
import com.vallazo.fs.model.Topic
import com.vallazo.fs.model.TopicEvent
import com.vallazo.fs.model.TopicUser
import com.vallazo.fs.result.Result
import com.vallazo.fs.result.ResultGetTopics

import de.greenrobot.event.EventBus

class MyTopicsActivity : DataLoadActivity(), View.OnClickListener
    , RecyclerAdapterWithHF.OnItemClickListener
    , TopicAdapter.OnTopicActionListener {
    private lateinit var mPtrFrame: PtrClassicFrameLayout
    private lateinit var mTopicAdapter: TopicAdapter
    private lateinit var mHfAdapter: RecyclerAdapterWithHF
    private var mTopicList: ArrayList<Topic> = ArrayList()
    private var mTakeId = ""
    private lateinit var mLlEmpty: View
    // Index into mTopicList of the topic whose vote is being sent. onTopicSupport sets it before
    // VOTE_TOPIC is requested, and both initParams and disposeResult read it.
    private var mHandledPos = 0 //已处理过的Pos，点赞
    override fun getLayoutResID(): Int {
        return R.layout.activity_my_topics
    }

    override fun init() {
        initView()
        setListener()
    }


    override fun initParams(param: MParam) {
        when (param.api) {
            API.GET_USER_TOPICS -> {
                // The member number sent is the user id plus 100000. onUserDetail subtracts the
                // same amount from a topic's memberNum.
                param.addParam("memberNo", F.mUser.userId + 100000)
                // The page size must match the TAKE_COUNT checked when load-more is enabled.
                param.addParam("takeCount", TAKE_COUNT)
                param.addParam("takenId", mTakeId)
            }

            API.VOTE_TOPIC -> {
                // isSupport is the opposite of the current vote state, so each tap toggles: a
                // topic the user has already voted on sends false.
                param.addParam("snsTopicId", mTopicList[mHandledPos].snsTopicId)
                param.addParam("isSupport", !mTopicList[mHandledPos].isVotedByLoginUser)
            }
            else -> {}
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // The refresh header or load-more footer is stopped before the null check, so a failed
        // request does not leave it spinning. An empty cursor means the request was a refresh; any
        // other value means it was a load-more.
        if (api == API.GET_USER_TOPICS) {
            if (mTakeId == "") {
                mPtrFrame.refreshComplete()
            } else {
                mPtrFrame.loadMoreComplete(true)
            }
        }
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.GET_USER_TOPICS -> {
                val resultTopics: ResultGetTopics = fromJson(response, ResultGetTopics::class.java)
                // An unsuccessful page is dropped without a message, and the list, cursor and
                // load-more state stay as they were.
                if (!resultTopics.isSuccess) {
                    return
                }
                val topicData: ResultGetTopics.Data? = resultTopics.data
                if (topicData != null) {
                    // This is checked before mTakeId is overwritten below, so a refresh reply
                    // clears the old rows while a load-more reply keeps them.
                    if (mTakeId == "") {
                        mTopicList.clear()
                    }
                    val topics: ArrayList<Topic> = topicData.topics
                    if (!topics.isEmpty()) {
                        mTopicList.addAll(topics)
                    }
                    mHfAdapter.notifyDataSetChangedHF()
                    // A reply shorter than TAKE_COUNT is treated as the last page and turns
                    // load-more off, while a full page turns it back on.
                    mPtrFrame.setLoadMoreEnable(topics.size >= TAKE_COUNT)
                    // The server's takenId becomes the cursor sent with the next load-more
                    // request.
                    mTakeId = topicData.takenId
                    // The empty view depends on the whole list, not on this page, so an empty
                    // later page still leaves the earlier rows visible.
                    mLlEmpty.visibility = if (mTopicList.isEmpty()) View.VISIBLE else View.GONE
                }
            }

            API.VOTE_TOPIC -> {
                val result: Result = fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.friendlyMessage)
                    return
                }
                // The local topic changes its vote state only after the server confirms the vote,
                // and only that row is redrawn.
                mTopicList[mHandledPos].updateVoteStatus()
                mHfAdapter.notifyItemChangedHF(mHandledPos)
            }
            else -> {}
        }
    }

    private fun initView() {
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)
        mLlAb = findViewById(R.id.my_topics_ll_ab)
        // The bar's height is the status bar plus y100 and its top padding is the status bar, so
        // content sits below the translucent status bar.
        mLlAb.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight + mLlAb.resources.getDimensionPixelSize(R.dimen.y100))
        mLlAb.setPadding(0, statusBarHeight, 0, 0)


        mPtrFrame = findViewById(R.id.ptr_frame_layout)
        mPtrFrame.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // Clearing the cursor marks this request as a refresh for both initParams and
                // disposeResult.
                mTakeId = ""
                // Load-more waits for this first page, so a failed refresh is never continued as a later page.
                mPtrFrame.setLoadMoreEnable(false)
                loadData(API.GET_USER_TOPICS, false)
            }
        })
        mPtrFrame.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                // This sends the cursor stored from the previous reply, so the new page continues
                // after the rows already shown.
                loadData(API.GET_USER_TOPICS, false)
            }
        })

        mTopicAdapter = TopicAdapter(this, mTopicList)
        // The topic adapter is wrapped for header and footer support. Item clicks are registered
        // on the wrapper, while per-topic actions come from mTopicAdapter in setListener.
        mHfAdapter = RecyclerAdapterWithHF(mTopicAdapter)
        mHfAdapter.setOnItemClickListener(this)

        val recyclerView: RecyclerView = findViewById(R.id.my_topics_rv_topic)
        recyclerView.layoutManager = LinearLayoutManager(this)
        (recyclerView.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        recyclerView.adapter = mHfAdapter

        mLlEmpty = findViewById(R.id.my_topics_ll_empty)

        // The first load runs through autoRefresh, so the pull-to-refresh header shows while it
        // loads. It is posted 150 ms later instead of running during init.
        mPtrFrame.postDelayed({  mPtrFrame.autoRefresh() }, 150)
    }

    private lateinit var mLlAb: LinearLayout

    private fun setListener() {
        // In onClick, both the add-topic button and the publish button open AddTopicActivity.
        val ids: Array<Int> = arrayOf(R.id.btn_back, R.id.my_topics_btn_add_topic, R.id.my_topics_btn_publish)
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }

        mTopicAdapter.setOnTopicActionListener(this)
    }

    //View.OnClickListener
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
            //添加话题
            R.id.my_topics_btn_add_topic, R.id.my_topics_btn_publish -> switchActivity(AddTopicActivity::class.java, null)
        }
    }


    //RecyclerAdapterWithHF.OnItemClickListener
    override fun onItemClick(adapter: RecyclerAdapterWithHF?, vh: RecyclerView.ViewHolder?, position: Int) {
        val topic: Topic = mTopicList[position]
        val bundle = Bundle()
        bundle.putLong("topic_id", topic.snsTopicId)
        switchActivity(TopicDetailActivity::class.java, bundle)
    }

    //TopicAdapter.OnTopicActionListener
    override fun onUserDetail(position: Int) {
        val sender: TopicUser? = mTopicList[position].user
        if (sender != null) {
            val bundle = Bundle()
            // This reverses the offset applied in initParams before opening the member's profile.
            // A topic without a user does nothing.
            bundle.putLong("user_id", sender.memberNum - 100000)
            switchActivity(MemberProfileActivity::class.java, bundle)
        }
    }

    override fun onTopicDetail(position: Int) {
        val topic: Topic = mTopicList[position]
        val bundle = Bundle()
        bundle.putLong("topic_id", topic.snsTopicId)
        switchActivity(TopicDetailActivity::class.java, bundle)
    }

    override fun onTopicSupport(position: Int) {
        mHandledPos = position
        loadData(API.VOTE_TOPIC, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here and unregistering in onDestroy keeps the subscription for the
        // activity's whole lifetime, including while other screens such as AddTopicActivity are in
        // front.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    // Any TopicEvent reloads the list from the first page, whatever the event holds. It uses the
    // same delayed autoRefresh as at startup.
    fun onEventMainThread(event: TopicEvent) {
        mPtrFrame.postDelayed({ mPtrFrame.autoRefresh() }, 150)
    }
}
