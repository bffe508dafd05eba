/*
 * Shows a grid of TopicUser avatars, each cell sized so that nine fit across the display width
 * less a fixed margin dimension. onCreateViewHolder inflates a cell. onBindViewHolder loads the
 * avatar through MyHolder.setContent using the shared image options, sizes the cell, and stores
 * the position in the avatar's tag. onClick reads that tag back and passes the user at that index
 * to the listener set with setOnSupportUserClickListener. Until a listener is set, avatar clicks
 * are dropped.
 */
package com.vallazo.fs.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.vallazo.common.util.ImageLoaderUtil
import com.vallazo.fs.F
import com.vallazo.fs.R
import com.vallazo.fs.model.TopicUser
import com.nostra13.universalimageloader.core.DisplayImageOptions

class SupportUserAdapter(context : Context, data:ArrayList<TopicUser>) : RecyclerView.Adapter<SupportUserAdapter.MyHolder>(), View.OnClickListener {
    private val mContext = context
    private val mData = data
    private var options : DisplayImageOptions

    /**
     * Loading, an empty URI and a failed load all show the default avatar. Images are cached in
     * memory and on disk and decoded as RGB_565, which uses half the memory per pixel of
     * ARGB_8888.
     */
    init {
        options = DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.img_avatar_default)
                .showImageForEmptyUri(R.mipmap.img_avatar_default)
                .showImageOnFail(R.mipmap.img_avatar_default)
                .cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build()
    }

    private var mListener : OnSupportUserClickListener? = null

    override fun onCreateViewHolder(parent : ViewGroup, viewType : Int) : MyHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.item_support_user, parent, false)
        return MyHolder(itemView)
    }

    override fun getItemCount() : Int {
        return mData.size
    }

    override fun onBindViewHolder(holder : MyHolder, position : Int) {
        holder.setContent(mData[position])
        // Cell width is (display width minus x116) / 9, truncated. For example, a 1080 px display
        // and a 108 px dimension give (1080 - 108) / 9 = 108 px per cell.
        val cellCount = 9.0
        val cellParams = RelativeLayout.LayoutParams(
                ((F.mDisplayWidth - mContext.resources.getDimensionPixelSize(R.dimen.x116)) / cellCount).toInt(),
                RelativeLayout.LayoutParams.WRAP_CONTENT)
        cellParams.setMargins(0, 0, 0, mContext.resources.getDimensionPixelSize(R.dimen.y10))
        holder.itemView.layoutParams = cellParams
        // The tag is reset on every bind, so a recycled avatar always points at its current item,
        // and the adapter can serve as the single click listener.
        holder.imgPhoto.tag = position
        holder.imgPhoto.setOnClickListener(this)
    }

    override fun onClick(v : View?) {
        // The cast relies on the tag being the Int set in onBindViewHolder.
        val position = v?.tag as Int
        when (v?.id) {
            R.id.item_support_user_img_avatar -> {
                mListener?.onSupportUserClick(mData[position])
            }
        }
    }

    fun setOnSupportUserClickListener(listener : OnSupportUserClickListener) {
        mListener = listener
    }

    interface OnSupportUserClickListener {
        fun onSupportUserClick(user : TopicUser)
    }

    inner class MyHolder : RecyclerView.ViewHolder {
        var imgPhoto : ImageView

        constructor(itemView : View) : super(itemView) {
            imgPhoto = itemView.findViewById(R.id.item_support_user_img_avatar)
        }

        fun setContent(item : TopicUser) {
            ImageLoaderUtil.display(item.getAvatarThumbnail(), imgPhoto, options)
        }
    }
}
