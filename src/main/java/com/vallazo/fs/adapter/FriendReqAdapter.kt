/*
 * Shows friend requests in a RecyclerView, each row with avatar, name, region and either an accept
 * button or a processed label. onBindViewHolder fills a row through MyHolder.setContent and stores
 * the row position in the accept button's tag. The adapter is the click listener for every accept
 * button: onClick reads that tag back and passes the position to the listener set with
 * setOnFriendReqActionListener. Until a listener is set, accept clicks do nothing. One shared
 * options object supplies the default avatar for every row.
 */
package com.vallazo.fs.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.vallazo.common.util.ImageLoaderUtil
import com.vallazo.fs.R
import com.vallazo.fs.model.FriendReq
import com.nostra13.universalimageloader.core.DisplayImageOptions

class FriendReqAdapter(private val mContext: Context, private val mData: ArrayList<FriendReq>)
    : RecyclerView.Adapter<FriendReqAdapter.MyHolder>(), View.OnClickListener {

    /**
     * Built once and shared by all rows: the default avatar appears while loading, for an empty
     * URI and on failure, and RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888.
     */
    private var options =
            DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.img_avatar_default)
                    .showImageForEmptyUri(R.mipmap.img_avatar_default)
                    .showImageOnFail(R.mipmap.img_avatar_default)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build()

    interface OnFriendReqActionListener {
        fun onFriendReqAccept(position: Int)
    }

    /**
     * Stays null until setOnFriendReqActionListener is called, and the safe call in onClick then
     * drops the click.
     */
    private var mListener: OnFriendReqActionListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_friend_req, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val item = mData[position]
        holder.setContent(item)
        // One listener serves every row, so the position goes in the tag; rebinding a recycled
        // holder overwrites the tag with the new position.
        holder.btnAccept.tag = position
        holder.btnAccept.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // This is the position that onBindViewHolder stored; it is the value the listener
        // receives.
        val position = v?.tag as Int
        // Only the accept button id is handled; a click from any other view changes nothing.
        when (v?.id) {
            R.id.item_friend_req_btn_accept -> {
                mListener?.onFriendReqAccept(position)
            }
        }
    }

    fun setOnFriendReqActionListener(listener: OnFriendReqActionListener) {
        mListener = listener
    }

    /**
     * Declared inner so setContent can use the adapter's shared options.
     */
    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgPhoto: ImageView = itemView.findViewById(R.id.item_friend_req_img_avatar)
        var tvName: TextView = itemView.findViewById(R.id.item_friend_req_tv_name)
        var tvRegion: TextView = itemView.findViewById(R.id.item_friend_req_tv_region)
        var tvProcessResult: TextView = itemView.findViewById(R.id.item_friend_req_tv_process_result)
        var btnAccept: TextView = itemView.findViewById(R.id.item_friend_req_btn_accept)

        fun setContent(item: FriendReq) {
            ImageLoaderUtil.display(item.headUrlThumbnail, imgPhoto, options)
            tvName.text = item.name
            tvRegion.text = item.region
            // A processResult of 0 shows only the button and 1 shows only the label; any other
            // value, for example 2, hides both.
            btnAccept.visibility = if (item.processResult == 0) View.VISIBLE else View.GONE
            tvProcessResult.visibility = if (item.processResult == 1) View.VISIBLE else View.GONE
        }
    }
}
