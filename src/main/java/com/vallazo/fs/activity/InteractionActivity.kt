/*
 * Shows a paged list of interaction messages with pull-to-refresh and load-more, both sending the
 * same request. mTakeId is the paging cursor that links the parts: a refresh empties it,
 * initParams sends it with the page size, and disposeResult reads it to decide whether to replace
 * or append the list before storing the server's next cursor. Load-more is switched off while a
 * refresh runs and is switched back on only when a full page arrives. Tapping a row opens its
 * topic, and tapping a user inside a row opens that member's profile.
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
import com.vallazo.fs.R
import com.vallazo.fs.adapter.InteractionAdapter
import com.vallazo.fs.constants.API
import com.vallazo.fs.model.Interaction
import com.vallazo.fs.model.MParam
import com.vallazo.fs.model.TopicUser
import com.vallazo.fs.result.ResultInteractionMsgs

class InteractionActivity : DataLoadActivity(), View.OnClickListener,
    RecyclerAdapterWithHF.OnItemClickListener, InteractionAdapter.OnInteractionListener {

    private lateinit var mPtrFrame: PtrClassicFrameLayout
    private lateinit var mHfAdapter: RecyclerAdapterWithHF
    private val mInteractionList = ArrayList<Interaction>()
    private lateinit var mAdapter: InteractionAdapter

    /**
     * Paging cursor, where an empty string means the first page. disposeResult uses it to choose
     * which indicator to stop and whether to clear the list, and then replaces it with the takenId
     * from the server.
     */
    private var mTakeId = ""

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)

        mPtrFrame = findViewById(R.id.ptr_frame_layout)

        mPtrFrame.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                mTakeId = ""
                // Load-more waits for this first page, so a failed refresh is never continued as a later page.
                mPtrFrame.setLoadMoreEnable(false)
                loadData(API.GET_INTERACTION_MSGS, false)
            }
        })
        mPtrFrame.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                // No reset here, so the request carries the cursor from the last successful page
                // and continues after it.
                loadData(API.GET_INTERACTION_MSGS, false)
            }
        })

        mAdapter = InteractionAdapter(this, mInteractionList)
        // The header/footer wrapper is what the RecyclerView shows, so list changes are announced
        // through it with notifyDataSetChangedHF rather than on mAdapter.
        mHfAdapter = RecyclerAdapterWithHF(mAdapter)
        mHfAdapter.setOnItemClickListener(this)
        findViewById<RecyclerView>(R.id.interaction_rv_interaction).apply {
            layoutManager = LinearLayoutManager(this@InteractionActivity)
            adapter = mHfAdapter
        }


        // The first refresh is posted on the view's queue with a 150 ms delay rather than called
        // during setup.
        mPtrFrame.postDelayed({ mPtrFrame.autoRefresh() }, 150)
    }

    private fun setListener() {
        intArrayOf(R.id.btn_back
        ).forEach { id -> findViewById<View>(id).setOnClickListener(this) }
        mAdapter.setOnInteractionListener(this)
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_interaction
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
        }
    }

    override fun onInteractionUserClick(user: TopicUser?) {
        val data = Bundle()
        data.putLong("user_id", user!!.memberNum - 100000)
        switchActivity(MemberProfileActivity::class.java, data)
    }

    override fun onItemClick(adapter: RecyclerAdapterWithHF?, vh: RecyclerView.ViewHolder?, position: Int) {
        // The position indexes mInteractionList directly, and rows whose message has no topic do
        // nothing when tapped.
        val topic = mInteractionList[position].topic
        if (topic != null) {
            val data = Bundle()
            data.putLong("topic_id", topic.snsTopicId)
            switchActivity(TopicDetailActivity::class.java, data)
        }
    }

    override fun initParams(param: MParam) {
        when (param.api) {

            API.GET_INTERACTION_MSGS -> {
                // This page size must match the page-size check in disposeResult.
                param.addParam("takeCount", TAKE_COUNT)
                param.addParam("takenId", mTakeId)
            }
            else -> {}
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // An empty cursor means this reply belongs to a refresh, so the pull indicator is ended;
        // otherwise the load-more footer is ended. This runs before the null check, so the
        // indicator also stops when the request failed.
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
            API.GET_INTERACTION_MSGS -> {
                val result = fromJson(response, ResultInteractionMsgs::class.java)
                // On an unsuccessful result or missing data, the list and cursor stay unchanged,
                // so the next attempt asks for the same page again.
                if (!result.isSuccess) return
                val data = result.data ?: return
                if (mTakeId == "") {
                    // Only a first-page reply clears the list; later pages are appended after the
                    // existing rows.
                    mInteractionList.clear()
                }
                val msgs = data.msgs
                if (!msgs.isEmpty()) {
                    mInteractionList.addAll(msgs)
                }
                mHfAdapter.notifyDataSetChangedHF()
                // A short page means the end was reached. For example, with a page size of 20, a
                // reply with 20 messages enables load-more and a reply with 12 disables it.
                mPtrFrame.setLoadMoreEnable(msgs.size >= TAKE_COUNT)
                // The cursor is updated only after the rows are in place. If the server returns an
                // empty takenId, the next reply is handled as a first page and clears the list.
                mTakeId = data.takenId
            }
            else -> {}
        }
    }
}
