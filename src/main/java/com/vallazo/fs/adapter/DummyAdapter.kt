/*
 * A skeleton RecyclerView adapter that inflates item_dummy for each entry of the given Dummy list
 * and passes the item to MyHolder.setContent, which does nothing with it. The list is held by
 * reference, so getItemCount follows its current size.
 */
package com.vallazo.fs.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.vallazo.fs.R
import com.vallazo.fs.model.Dummy

class DummyAdapter(context: Context, dummyList: ArrayList<Dummy>) : RecyclerView.Adapter<DummyAdapter.MyHolder>() {

    private var mContext = context
    private var mDummyList = dummyList

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setContent(item: Dummy) {
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_dummy, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mDummyList.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val item = mDummyList[position]
        holder.setContent(item)
    }
}
