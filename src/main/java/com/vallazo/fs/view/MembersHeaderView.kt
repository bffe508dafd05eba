/*
 * Shows a two-column staggered grid of members inside an inflated header layout, which setData
 * fills page by page.
 */
package com.vallazo.fs.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.vallazo.fs.R
import com.vallazo.fs.adapter.MemberAdapter
import com.vallazo.fs.model.Member

class MembersHeaderView(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private var mRvMember: RecyclerView? = null
    private lateinit var mMemberAdapter: MemberAdapter
    /**
     * Backing list handed to MemberAdapter at construction; setData changes this same object in
     * place and never replaces it.
     */
    private val mMemberList: ArrayList<Member> = ArrayList()

    init {
        LinearLayout.inflate(context, R.layout.members_header, this)
        init()
    }

    private fun init() {
        mRvMember = findViewById(R.id.members_header_rv_members)
        mRvMember?.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

        mMemberAdapter = MemberAdapter(context!!, mMemberList)
        mRvMember?.adapter = mMemberAdapter
        mRvMember?.isFocusable = false
    }

    fun setData(takeId: String, data: ArrayList<Member>) {
        // An empty takeId starts over by clearing old members first; any other takeId appends, so
        // 20 members then 20 more gives 40.
        if (takeId == "") {
            mMemberList.clear()
        }
        if (data.isNotEmpty()) {
            mMemberList.addAll(data)
        }
        mMemberAdapter.notifyDataSetChanged()
    }
}
