/*
 * Displays album photos as square grid cells and reports taps by position. Each bound cell gets a
 * width computed from the display width, its image is loaded through ImageLoaderUtil with one
 * shared option set, and the photo view stores its position in its tag. The single onClick handler
 * reads that tag back and forwards the position to the listener set through
 * setOnAlbumPhotoClickListener, if any.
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
import com.vallazo.fs.model.AlbumPhoto
import com.nostra13.universalimageloader.core.DisplayImageOptions

class AlbumPhotoAdapter(private val mContext: Context, private val mData: ArrayList<AlbumPhoto>)
    : RecyclerView.Adapter<AlbumPhotoAdapter.MyHolder>(), View.OnClickListener {

    /**
     * Built once per adapter and reused for every cell, so all photos share the same placeholder,
     * caching and RGB_565 settings.
     */
    private var options: DisplayImageOptions = DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.img_default_photo)//加载图片时的图片
            .showImageForEmptyUri(R.mipmap.img_default_photo)//没有图片资源时的默认图片
            .showImageOnFail(R.mipmap.img_default_photo)//加载失败时的图片
            .cacheInMemory(true)//启用内存缓存
            .cacheOnDisc(true)//启用外存缓存
            .bitmapConfig(Bitmap.Config.RGB_565)//使用RGB_565会比使用ARGB_8888少消耗2倍的内存
            .build()
    private var mListener: OnAlbumPhotoClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_album_photo, parent, false))
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.setContent(mData[position])

        // Four cells fit across the width left after subtracting the x90 dimension; e.g. a 1080 px
        // display with 90 px gives (1080 - 90) / 4.0 = 247.5, truncated to 247 px square.
        val width = ((F.mDisplayWidth - mContext.resources
                .getDimensionPixelSize(R.dimen.x90)) / 4.0).toInt()
        holder.itemView.layoutParams = RelativeLayout.LayoutParams(width, width)

        // The tag is reset on every bind, so a recycled view always reports the position it
        // currently shows.
        holder.imgPhoto.tag = position
        holder.imgPhoto.setOnClickListener(this)
    }

    /**
     * One listener instance serves every cell; the cell is identified only by the position stored
     * in the view's tag.
     */
    override fun onClick(v: View?) {
        val position = v?.tag as Int
        when (v?.id) {
            R.id.item_album_photo_img_photo -> {
                mListener?.onAlbumPhotoClick(position)
            }
        }
    }

    fun setOnAlbumPhotoClickListener(listener: OnAlbumPhotoClickListener) {
        mListener = listener
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgPhoto: ImageView = itemView
                .findViewById(R.id.item_album_photo_img_photo)

        fun setContent(item: AlbumPhoto) {
            // Loads the url_320_240 image of the item, falling back to the default photo while
            // loading, on empty URL or on failure.
            ImageLoaderUtil.display(item.url_320_240, imgPhoto, options)
        }
    }

    interface OnAlbumPhotoClickListener {
        /**
         * 相册图片点击
         */
        fun onAlbumPhotoClick(position: Int)
    }
}
