/*
 * Shows a paged list of visit records with pull-to-refresh and load-more, and opens a member
 * profile when a row is tapped. Both gestures call loadData for GET_VISIT. initParams adds the
 * takeId cursor and the page size. disposeResult then stops the matching indicator, merges the
 * page into mVisitList and stores the next cursor. An empty mTakeId marks a first-page request, so
 * refresh clears it before loading and disposeResult clears the list before adding. The first load
 * starts by itself through a delayed autoRefresh once the views exist.
 */
package com.vallazo.fs.fragment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vallazo.common.view.cptr.PtrClassicFrameLayout
import com.vallazo.common.view.cptr.PtrDefaultHandler
import com.vallazo.common.view.cptr.PtrFrameLayout
import com.vallazo.common.view.cptr.loadmore.OnLoadMoreListener
import com.vallazo.common.view.cptr.recyclerview.RecyclerAdapterWithHF
import com.vallazo.fs.R
import com.vallazo.fs.activity.MemberProfileActivity
import com.vallazo.fs.adapter.VisitAdapter
import com.vallazo.fs.constants.API
import com.vallazo.fs.model.MParam
import com.vallazo.fs.model.Visit
import com.vallazo.fs.result.ResultVisitList

class MyVisitFragment : DataLoadFragment(), RecyclerAdapterWithHF.OnItemClickListener {

    private lateinit var mRvVisit: RecyclerView
    private lateinit var mLlEmpty: View
    private lateinit var mPtrFrame: PtrClassicFrameLayout

    private lateinit var mHfAdapter: RecyclerAdapterWithHF
    private lateinit var mVisitAdapter: VisitAdapter
    /**
     * Rows in display order. disposeResult changes this list in place and then notifies the
     * wrapper adapter, and onItemClick indexes it by row position.
     */
    private var mVisitList = ArrayList<Visit>()

    // An empty take id means the first page is requested
    private var mTakeId: String = ""

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        mPtrFrame = findViewById(R.id.ptr_frame_layout) as PtrClassicFrameLayout
        mPtrFrame.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                mTakeId = ""
                // Load-more waits for this first page, so a failed refresh is never continued as a later page.
                mPtrFrame.setLoadMoreEnable(false)
                loadData(API.GET_VISIT, false)
            }
        })
        mPtrFrame.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                // mTakeId still holds the cursor from the last page, so initParams asks for the
                // page that follows it.
                loadData(API.GET_VISIT, false)
            }
        })

        // Throws if mContext is still null when the views are set up.
        mVisitAdapter = VisitAdapter(mContext!!, mVisitList)
        mHfAdapter = RecyclerAdapterWithHF(mVisitAdapter)
        mHfAdapter.setOnItemClickListener(this)
        mRvVisit = (findViewById(R.id.my_visit_rv_visit) as RecyclerView).apply {
            layoutManager = LinearLayoutManager(mContext)
            adapter = mHfAdapter
        }

        mLlEmpty = findViewById(R.id.my_visit_ll_empty)

        // Starts the first load by running onRefreshBegin 150 ms after setup.
        mPtrFrame.postDelayed({
            mPtrFrame.autoRefresh()
        }, 150)
    }

    /**
     * Called for each loadData request. For GET_VISIT the current mTakeId goes out as takeId, so
     * it must be set before loadData is called, as onRefreshBegin does.
     */
    override fun initParams(param: MParam) {
        when (param.api) {
            API.GET_VISIT -> {
                param.addParam("takeId", mTakeId)
                // This page size must match the TAKE_COUNT in disposeResult. If only one changes,
                // load-more is enabled or disabled wrongly.
                param.addParam("takeCount", TAKE_COUNT)
            }
            else -> {
            }
        }
    }

    /**
     * position is used directly as an index into mVisitList.
     */
    override fun onItemClick(adapter: RecyclerAdapterWithHF, vh: RecyclerView.ViewHolder, position: Int) {
        switchActivity(MemberProfileActivity::class.java,
            Bundle().apply {
                putLong("user_id", mVisitList[position].userId)
            })
    }

    override fun disposeResult(api: API, response: String?) {
        // mTakeId is still the value sent with this request, so an empty one means a refresh. The
        // matching indicator is stopped here, before any early return below.
        if (mTakeId == "") {
            mPtrFrame.refreshComplete()
        } else {
            mPtrFrame.loadMoreComplete(true)
        }

        // On a failed request the list and load-more state stay as they were, so after a failed
        // refresh load-more stays off.
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.GET_VISIT -> {
                val result = fromJson(response, ResultVisitList::class.java)
                if (!result.isSuccess) return
                result.data?.let { data ->
                    if (mTakeId == "") {
                        mVisitList.clear()
                    }
                    val list = data.items
                    if (list.isNotEmpty()) {
                        mVisitList.addAll(list)
                    }
                    mHfAdapter.notifyDataSetChangedHF()
                    // A full page means more items may follow
                    mPtrFrame.setLoadMoreEnable(list.size == TAKE_COUNT)
                    // If the server returns an empty takeId, the next load-more is treated as a
                    // first page and replaces the list.
                    mTakeId = data.takeId
                    mLlEmpty.visibility = if (mVisitList.isEmpty()) View.VISIBLE else View.GONE
                }
            }
            else -> {
            }
        }
    }

    private fun setListener() {

    }

    /**
     * Supplies ptr_frame_layout, my_visit_rv_visit and my_visit_ll_empty, which initView looks up.
     */
    override fun getLayoutResID(): Int {
        return R.layout.fragment_my_visit
    }
}
