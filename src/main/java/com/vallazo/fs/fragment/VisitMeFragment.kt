/*
 * Shows a paged list of visits from API.GET_INTERVIEW in a pull-to-refresh frame with load-more.
 * The string cursor mTakeId is the shared state: a refresh empties it, initParams sends it with
 * TAKE_COUNT, and disposeResult uses it to tell a first page from a later one before storing the
 * server's next takeId. Pages go into mVisitList, which VisitAdapter shows through the
 * header/footer wrapper, and tapping an entry opens that member's profile.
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
import com.vallazo.fs.F
import com.vallazo.fs.R
import com.vallazo.fs.activity.MemberProfileActivity
import com.vallazo.fs.adapter.VisitAdapter
import com.vallazo.fs.constants.API
import com.vallazo.fs.model.MParam
import com.vallazo.fs.model.Visit
import com.vallazo.fs.result.ResultVisitList

class VisitMeFragment : DataLoadFragment(), RecyclerAdapterWithHF.OnItemClickListener {

    private lateinit var mPtrFrame: PtrClassicFrameLayout
    private lateinit var mRvVisit: RecyclerView

    /**
     * Shared with VisitAdapter and changed in place, so each change must be followed by
     * notifyDataSetChangedHF.
     */
    private val mVisitList = arrayListOf<Visit>()
    private lateinit var mVisitAdapter: VisitAdapter
    private lateinit var mHfAdapter: RecyclerAdapterWithHF

    /**
     * Paging cursor, where empty means the next request starts again from the first page.
     */
    private var mTakeId = ""
    private lateinit var mLlEmpty: View

    override fun init() {
        initView()
        setListener()

    }

    private fun initView() {
        mPtrFrame = findViewById(R.id.ptr_frame_layout) as PtrClassicFrameLayout
        mPtrFrame.ptrHandler = object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                mTakeId = ""
                // Load-more waits for this first page, so a failed refresh is never continued as a later page.
                mPtrFrame.setLoadMoreEnable(false)
                loadData(API.GET_INTERVIEW, false)
            }
        }
        mPtrFrame.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                loadData(API.GET_INTERVIEW, false)
            }
        })

        mVisitAdapter = VisitAdapter(mContext!!, mVisitList)
        mHfAdapter = RecyclerAdapterWithHF(mVisitAdapter)
        mHfAdapter.setOnItemClickListener(this)

        mRvVisit = findViewById(R.id.visit_me_rv_visit) as RecyclerView
        mRvVisit.layoutManager = LinearLayoutManager(mContext)
        mRvVisit.adapter = mHfAdapter

        mLlEmpty = findViewById(R.id.visit_me_ll_empty)

        // Only VIP users get an automatic first load, posted 150 ms later; others start it by
        // pulling down.
        if(F.mUser.isVip) mPtrFrame.postDelayed({ mPtrFrame.autoRefresh() }, 150)
    }

    override fun onItemClick(adapter: RecyclerAdapterWithHF?, vh: RecyclerView.ViewHolder?, position: Int) {
        val bundle = Bundle()
        // The clicked position indexes mVisitList directly, and that entry's userId goes to the
        // profile screen under user_id.
        bundle.putLong("user_id", mVisitList[position].userId)
        switchActivity(MemberProfileActivity::class.java, bundle)
    }

    private fun setListener() {
    }

    override fun getLayoutResID(): Int {
        return R.layout.fragment_visit_me
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.GET_INTERVIEW -> {
                param.addParam("takeId", mTakeId)
                param.addParam("takeCount", TAKE_COUNT)
            }
            else -> {}
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // Read before mTakeId is updated below, so an empty cursor closes the refresh indicator
        // and any other closes the load-more footer.
        if (mTakeId == "") {
            mPtrFrame.refreshComplete()
        } else {
            mPtrFrame.loadMoreComplete(true)
        }

        // On a missing response the list and cursor stay as they were.
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }

        when (api) {
            API.GET_INTERVIEW -> {
                val result = fromJson(response, ResultVisitList::class.java)
                // An unsuccessful result is dropped without a message, again leaving list and
                // cursor unchanged.
                if (!result.isSuccess) {
                    return
                }

                val data = result.data ?: return
                // A refresh replaces the list, while later pages append to it.
                if (mTakeId == "") mVisitList.clear()
                val addList = data.items
                if (!addList.isEmpty()) mVisitList.addAll(addList)

                mHfAdapter.notifyDataSetChangedHF()

                // a full page means more entries may follow
                mPtrFrame.setLoadMoreEnable(addList.size == TAKE_COUNT)
                mTakeId = data.takeId

                // Checked against the whole list, so an empty later page still keeps earlier
                // entries visible.
                mLlEmpty.visibility = if (mVisitList.isEmpty()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
            else -> {}
        }
    }
}
