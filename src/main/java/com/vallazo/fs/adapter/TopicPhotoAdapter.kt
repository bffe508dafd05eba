/*
 * Shows a grid of topic photo thumbnails in a RecyclerView and reports taps to a registered
 * listener. Each bind loads the thumbnail through ImageLoaderUtil, sizes the cell from the screen
 * width and stores the position in the image's tag. onClick reads that tag back and hands the
 * listener the whole list plus the tapped index.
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
import com.vallazo.fs.model.TopicPhoto
import com.nostra13.universalimageloader.core.DisplayImageOptions

import java.util.ArrayList

class TopicPhotoAdapter(private val mContext: Context, private val mData: ArrayList<TopicPhoto>)
    : RecyclerView.Adapter<TopicPhotoAdapter.MyHolder>(), View.OnClickListener {

    /**
     * Stays null until setOnTopicPhotoClickListener is called, so taps before that are ignored.
     */
    private var mListener:OnTopicPhotoClickListener? = null

    /**
     * Shared by every holder: one default photo covers loading, an empty URI and failure. RGB_565
     * stores two bytes per pixel and has no alpha.
     */
    private var options = DisplayImageOptions.Builder()
        .showImageOnLoading(R.mipmap.img_default_photo)
        .showImageForEmptyUri(R.mipmap.img_default_photo)
        .showImageOnFail(R.mipmap.img_default_photo)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .bitmapConfig(Bitmap.Config.RGB_565).build()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_topic_photo, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.setContent(mData[position])

        // square cells, three per row
        var size = (F.mDisplayWidth - mContext.resources.getDimensionPixelSize(R.dimen.x34))/3
        // For example, a display width of 1080 px and a dimension of 60 px give 340 px cells, and
        // integer division drops any remainder. The params are replaced on every bind.
        holder.itemView.layoutParams = RelativeLayout.LayoutParams(size, size)

        // Rewritten on each bind because holders are recycled, so the tag matches the item
        // currently shown.
        holder.imgPhoto.tag = position
        holder.imgPhoto.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val index = v?.tag as Int
        when(v?.id){
            R.id.item_topic_img_photo -> {
                mListener?.onTopicPhotoClick(mData, index)
            }
        }
    }

    fun setOnTopicPhotoClickListener(listener: OnTopicPhotoClickListener){
        this.mListener = listener
    }

    interface OnTopicPhotoClickListener{
        fun onTopicPhotoClick(data:ArrayList<TopicPhoto>, position:Int)
    }

    inner class MyHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        var imgPhoto: ImageView = itemView.findViewById<ImageView>(R.id.item_topic_img_photo)

        fun setContent(item: TopicPhoto){
            ImageLoaderUtil.display(item.thumbnail, imgPhoto, options)
        }
    }
}
