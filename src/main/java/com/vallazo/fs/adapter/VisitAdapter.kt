/*
 * Binds a list of visitor records into rows showing an avatar, name, region and last-visit text.
 * Rows have no click handling. Each bind copies the Visit fields into the holder's views and
 * starts an avatar load through ImageLoaderUtil.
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
import com.vallazo.fs.model.Visit
import com.nostra13.universalimageloader.core.DisplayImageOptions

import java.util.ArrayList

class VisitAdapter(private val mContext: Context, private val mData: ArrayList<Visit>)
    : RecyclerView.Adapter<VisitAdapter.MyHolder>() {

    /**
     * Shared by all rows: the default avatar shows while loading, when the URL is empty and when
     * loading fails. Results are cached in memory and on disk.
     */
    private var options = DisplayImageOptions.Builder()
        .showImageOnLoading(R.mipmap.img_avatar_default)
        .showImageForEmptyUri(R.mipmap.img_avatar_default)
        .showImageOnFail(R.mipmap.img_avatar_default)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .bitmapConfig(Bitmap.Config.RGB_565).build()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_visit, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.setContent(mData[position])
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgPhoto: ImageView = itemView.findViewById<ImageView>(R.id.item_visit_img_avatar)
        var tvName: TextView = itemView.findViewById<TextView>(R.id.item_visit_tv_name)
        var tvRegion: TextView = itemView.findViewById<TextView>(R.id.item_visit_tv_region)
        var tvDate: TextView = itemView.findViewById<TextView>(R.id.item_visit_tv_date)

        /**
         * Runs on every bind, so a recycled holder's three texts are overwritten in full and its
         * image view gets the new avatar URL.
         */
        fun setContent(item: Visit) {
            ImageLoaderUtil.display(item.headUrlThumbnail, imgPhoto, options)
            tvName.text = item.name
            tvRegion.text = item.region
            tvDate.text = item.lastVisitDateTxt
        }
    }
}
