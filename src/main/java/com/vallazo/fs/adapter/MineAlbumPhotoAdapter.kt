/*
 * Shows album photos in a grid of cards whose delete buttons appear only in edit mode. Each bind
 * loads url_320_240 with one shared options set, shows or hides the delete button from
 * mIsEditStatus, and tags both the photo and the button with the position. A single onClick routes
 * by view id to onAlbumPhotoClick or onAlbumPhotoDel on the registered listener. setEditStatus
 * switches the mode and rebinds every row.
 */
package com.vallazo.fs.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.vallazo.common.util.ImageLoaderUtil
import com.vallazo.fs.R
import com.vallazo.fs.model.AlbumPhoto
import com.nostra13.universalimageloader.core.DisplayImageOptions

import java.util.ArrayList

class MineAlbumPhotoAdapter(context: Context, data: ArrayList<AlbumPhoto>) :
    RecyclerView.Adapter<MineAlbumPhotoAdapter.MyHolder>(), View.OnClickListener {

    /**
     * Both callbacks receive the bound position of the tapped row; the adapter does not change its
     * list in response.
     */
    interface OnMineAlbumPhotoClickListener {
        fun onAlbumPhotoClick(position: Int)
        fun onAlbumPhotoDel(position: Int)
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgPhoto = itemView.findViewById<ImageView>(R.id.item_album_photo_img_photo)
        var btnDel = itemView.findViewById<ImageView>(R.id.item_album_photo_btn_delete)

        fun setContent(item: AlbumPhoto) {
            ImageLoaderUtil.display(item.url_320_240, imgPhoto, options)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view =
            LayoutInflater.from(mContext).inflate(R.layout.item_mine_album_photo, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val item = mData[position]
        holder.setContent(item)

        // Set on every bind so that recycled holders follow the current edit mode; GONE also takes
        // the button out of the layout.
        holder.btnDel.visibility = if (mIsEditStatus) View.VISIBLE else View.GONE

        // The photo and the delete button share this adapter as their listener and carry the
        // position in their tags; onClick tells them apart by view id.
        holder.imgPhoto.tag = position
        holder.imgPhoto.setOnClickListener(this)

        holder.btnDel.tag = position
        holder.btnDel.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // The cast assumes that every view routed here had its tag set to an Int in
        // onBindViewHolder.
        val position = v?.tag as Int
        when (v?.id) {
            R.id.item_album_photo_img_photo -> {
                mListener?.onAlbumPhotoClick(position)
            }
            R.id.item_album_photo_btn_delete -> {
                mListener?.onAlbumPhotoDel(position)
            }
        }
    }

    private var mContext: Context = context
    private var mListener: OnMineAlbumPhotoClickListener? = null
    private var mData: ArrayList<AlbumPhoto> = data
    /**
     * False at start, so delete buttons begin hidden; only setEditStatus changes it.
     */
    private var mIsEditStatus: Boolean = false
    private var options: DisplayImageOptions = DisplayImageOptions.Builder()
        .showImageOnLoading(R.mipmap.img_default_photo)
        .showImageForEmptyUri(R.mipmap.img_default_photo)
        .showImageOnFail(R.mipmap.img_default_photo).cacheInMemory(true).cacheOnDisc(true)
        .bitmapConfig(Bitmap.Config.RGB_565).build()

    fun setOnMineAlbumPhotoClickListener(listener: OnMineAlbumPhotoClickListener) {
        this.mListener = listener
    }

    fun setEditStatus(status: Boolean) {
        this.mIsEditStatus = status
        // Every visible row's button visibility depends on this flag, so all rows are rebound
        // rather than a single item.
        notifyDataSetChanged()
    }
}
