/*
 * Shows the members matching the criteria passed in the launching intent, in a two-column
 * staggered grid that is filled by one delayed automatic refresh. VIP users get the SEARCH
 * request, which fetches up to 160 members at once and then pages them locally 16 at a time on
 * load-more. Other users get LAST_SEARCH, capped at 16 members, with load-more off and a footer
 * that opens VIPActivity. initParams builds the request for whichever API loadData was given, and
 * disposeResult parses the reply into the shared lists. mPage decides whether a refresh or a
 * load-more is being finished.
 */
package com.vallazo.fs.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.vallazo.common.util.statusbar.StatusBarCompat
import com.vallazo.common.view.cptr.PtrClassicFrameLayout
import com.vallazo.common.view.cptr.PtrDefaultHandler
import com.vallazo.common.view.cptr.PtrFrameLayout
import com.vallazo.common.view.cptr.loadmore.OnLoadMoreListener
import com.vallazo.common.view.cptr.recyclerview.RecyclerAdapterWithHF
import com.vallazo.fs.F
import com.vallazo.fs.R
import com.vallazo.fs.adapter.MemberAdapter
import com.vallazo.fs.constants.API
import com.vallazo.fs.model.MParam
import com.vallazo.fs.model.Member
import com.vallazo.fs.result.ResultGetLastSearch
import com.vallazo.fs.result.ResultGetMemberList

class SearchResultActivity : DataLoadActivity(),View.OnClickListener,RecyclerAdapterWithHF.OnItemClickListener{

    /**
     * Holds every member returned by SEARCH so far, while mMemberList holds only the pages shown
     * from it. mMemberAdapter reads mMemberList directly, so any change to it needs
     * notifyDataSetChangedHF.
     */
    private var mSearchResult=ArrayList<Member>();
    private var mMemberList=ArrayList<Member>();
    private lateinit var mMemberAdapter:MemberAdapter;
    private lateinit var mHfAdapter:RecyclerAdapterWithHF;
    private lateinit var mLlNeedVipHint:View;
    private lateinit var mRvMember:RecyclerView;
    private lateinit var mPtrFrame:PtrClassicFrameLayout;
    private var mCountry="";
    private var mProvince="";
    private var mStartYear="";
    private var mEndYear="";
    private var mMinHeight="";
    private var mMaxHeight="";
    /**
     * 1-based page of the local 16-item paging; each refresh resets it to 1 and each load-more
     * raises it.
     */
    private var mPage=1;

    override fun getLayoutResID(): Int {
        return R.layout.activity_search_result;
    }
    override fun init() {
        loadExtraData();
        initView();
        setListener();
    }

    /**
     * A missing bundle or key leaves that filter as an empty string, and initParams still sends it
     * as a SEARCH parameter.
     */
    private fun loadExtraData(){
        val bundle=intent.extras;
        if(bundle!=null){
            mCountry=bundle.getString("country","");
            mProvince=bundle.getString("province","");
            mStartYear=bundle.getString("search_start_year","");
            mEndYear=bundle.getString("search_end_year","");
            mMinHeight=bundle.getString("search_min_height","");
            mMaxHeight=bundle.getString("search_max_height","");
        }
    }


    private fun initView(){
        StatusBarCompat.changeToLightStatusBar(this);
        mPtrFrame=findViewById(R.id.ptr_frame_layout);
        mPtrFrame.setPtrHandler(object:PtrDefaultHandler(){
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                mPage=1;
                // VIP users get the full search, others only the last search
                loadData(if(F.mUser.isVip) API.SEARCH else API.LAST_SEARCH,false);
            }

            // Returning false refuses manual pulls, so the only refresh is the one started by the
            // delayed autoRefresh below.
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                return false;
            }
        });
        mPtrFrame.setOnLoadMoreListener(object :OnLoadMoreListener{
            override fun loadMore() {
                // Pages come from mSearchResult, which is already in memory, so no request is
                // made. For example, with 40 results, page 2 adds items 16–31 and leaves load-more
                // on because 40 > 32; page 3 adds items 32–39 and turns it off because 40 ≤ 48.
                mPage++;
                mMemberList.addAll(getPageData());
                mHfAdapter.notifyDataSetChangedHF();
                mPtrFrame.loadMoreComplete(true);
                mPtrFrame.setLoadMoreEnable(mSearchResult.size>mPage*16);
            }
        });
        mMemberAdapter=MemberAdapter(this@SearchResultActivity,mMemberList);
        mHfAdapter= RecyclerAdapterWithHF(mMemberAdapter);
        mHfAdapter.setOnItemClickListener(this);
        mRvMember=findViewById(R.id.search_result_rv_members);
        val mLayoutMan= StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        mRvMember.layoutManager=mLayoutMan;
        mRvMember.adapter=mHfAdapter;
        // The hint footer is built once here but only attached when a LAST_SEARCH reply is shown.
        mLlNeedVipHint=LayoutInflater.from(this@SearchResultActivity).inflate(R.layout.need_vip_hint_layout_,null);
        mLlNeedVipHint.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                switchActivity(VIPActivity::class.java,null);
            }
        });

        // Posting the call runs the first load after init has finished, so the adapter and
        // listeners set up above are in place.
        mPtrFrame.postDelayed({
            mPtrFrame.autoRefresh();
        },150);
    }


    private fun setListener(){
        for(item in intArrayOf(R.id.btn_back)){
            findViewById<View>(item).setOnClickListener(this);
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btn_back->finish();
        }
    }

    override fun onItemClick(parent: RecyclerAdapterWithHF?, holder: RecyclerView.ViewHolder?, position: Int) {
        val bundle=Bundle();
        // The position indexes mMemberList, the list the adapter displays.
        bundle.putLong("user_id",mMemberList[position].userId);
        switchActivity(MemberProfileActivity::class.java,bundle);
    }

    /**
     * SEARCH asks for 160 members at once and pages them on the device; LAST_SEARCH asks for a
     * single page of 16.
     */
    override fun initParams(param: MParam) {
        when(param.api){
            API.LAST_SEARCH->{
                param.addParam("takeCount",16);
            }
            API.SEARCH->{
                param.addParam("country",mCountry);
                param.addParam("province",mProvince);
                param.addParam("startHeight",mMinHeight);
                param.addParam("endHeight",mMaxHeight);
                param.addParam("startYear",mStartYear);
                param.addParam("endYear",mEndYear);
                param.addParam("takeCount",160);
                param.addParam("isnewapp",1);
            }
            else->{}
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // mPage is 1 only during a refresh, so it tells which indicator to stop. This runs before
        // the null check, so the indicator stops even when the request failed.
        if(mPage==1){
            mPtrFrame.refreshComplete();
        }else{
            mPtrFrame.loadMoreComplete(true);
        }
        if(response==null){
            showToast(R.string.request_failed);
            return;
        }
        when(api){
            API.LAST_SEARCH->{
                val mRes=fromJson(response,ResultGetLastSearch::class.java);
                if(mRes.isSuccess){
                    // LAST_SEARCH has no paging: the list is replaced, load-more is turned off and
                    // the VIP hint footer is shown instead.
                    if(mRes.data==null)return;
                    if(mPage==1)mMemberList.clear();
                    if(!mRes.data!!.friends.isEmpty()){
                        mMemberList.addAll(mRes.data!!.friends);
                    }
                    mHfAdapter.notifyDataSetChangedHF();
                    mPtrFrame.setLoadMoreEnable(false);
                    mHfAdapter.addFooter(mLlNeedVipHint);
                }else{
                    showToast(mRes.friendlyMessage);
                }
            }
            API.SEARCH->{
                val mRes=fromJson(response,ResultGetMemberList::class.java);
                if(mRes.isSuccess){
                    if(mRes.data==null)return;
                    val tempList=mRes.data!!.friends;
                    // Only the displayed list is cleared on page 1. New results are appended to
                    // mSearchResult, and getPageData slices the current page out of it.
                    if(mPage==1)mMemberList.clear();
                    if(!tempList.isEmpty()){
                        mSearchResult.addAll(tempList);
                    }
                    mMemberList.addAll(getPageData());
                    mHfAdapter.notifyDataSetChangedHF();
                    // Load-more stays on while results remain past the current page; for example,
                    // 160 results on page 1 gives 160 > 16.
                    mPtrFrame.setLoadMoreEnable(mSearchResult.size>mPage*16);
                }else{
                    showToast(mRes.friendlyMessage);
                }
            }
            else->{}
        }
    }

    // Returns the slice of the search results for the current page (16 per page)
    private fun getPageData():List<Member>{
        // The end index is clamped to the size, so the last page can be short, and an empty result
        // on page 1 gives an empty slice. The start index must not exceed the size. This holds
        // because load-more is only enabled while the size exceeds mPage*16, before mPage is
        // raised.
        return mSearchResult.subList((mPage-1)* 16,
                if(mSearchResult.size<mPage* 16)mSearchResult.size else mPage* 16);
    }
}
