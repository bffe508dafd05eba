/*
 * Shows photo slots from a list of strings, where the sentinel string shows an add area and every
 * other entry is loaded through AlxImageLoader.setAsyncBitmapFromSD, with no separate path for
 * URLs. The delete button and add area send clicks to this adapter, which reads the tagged
 * position and calls onSelectPhotoDelete(position) or onAddPhoto on the listener. The list is
 * never changed here; whoever handles the callbacks must update mPhotos and notify the adapter.
 */
package com.vallazo.fs.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.vallazo.fs.F
import com.vallazo.fs.R
import com.vallazo.fs.util.AlxImageLoader

import java.util.ArrayList

class SelectPhotoAdapter(private val mContext: Context, private val mPhotos: ArrayList<String>) :
                    RecyclerView.Adapter<SelectPhotoAdapter.MyHolder>(),
                    View.OnClickListener {

    private var mListener: OnSelectPhotoListener? = null
    /**
     * One loader per adapter, shared by every holder.
     */
    private var alxImageLoader: AlxImageLoader = AlxImageLoader(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.item_select_photo, parent, false)
        return MyHolder(itemView)
    }

    override fun getItemCount(): Int = mPhotos.size

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.setContent(mPhotos[position])

        // Tags are rewritten on every bind because holders are recycled; onClick maps the tapped
        // view back to a position through them.
        holder.btnDelete.tag = position
        holder.btnDelete.setOnClickListener(this)

        // The add area gets a listener on every row, but it is visible only in the sentinel slot,
        // and GONE views receive no taps.
        holder.llAdd.tag = position
        holder.llAdd.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // The when picks the callback by view id; clicks from other ids are ignored.
        val position = v?.tag as Int
        when(v?.id){
            R.id.item_select_photo_btn_delete -> {
                mListener?.onSelectPhotoDelete(position)
            }

            R.id.item_select_photo_ll_add -> {
                mListener?.onAddPhoto()
            }
        }
    }

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    fun setOnSelectPhotoListener(listener: OnSelectPhotoListener){
        mListener = listener
    }

    interface OnSelectPhotoListener {
        fun onSelectPhotoDelete(position: Int)
        fun onAddPhoto()
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var imageView: ImageView = itemView.findViewById(R.id.item_select_photo_img)
        var imgContainer: View = itemView.findViewById(R.id.item_select_photo_img_container)
        var btnDelete: ImageView = itemView.findViewById(R.id.item_select_photo_btn_delete)
        var llAdd: View = itemView.findViewById(R.id.item_select_photo_ll_add)

        fun setContent(item: String){
            // "image_add_url" marks the slot that shows the add button
            if(item == "image_add_url"){
                // Both branches set both views, so a recycled holder switches cleanly between the
                // add slot and an image slot.
                imgContainer.visibility = View.GONE
                llAdd.visibility = View.VISIBLE
            }else {
                imgContainer.visibility = View.VISIBLE
                llAdd.visibility = View.GONE
                // Every entry other than the sentinel, even one that starts with "http", goes
                // through setAsyncBitmapFromSD at F.mDisplayWidth / 4, e.g. 1080 gives 270.
                alxImageLoader.setAsyncBitmapFromSD(item, imageView, F.mDisplayWidth / 4,
                        false, true, true)
            }
        }
    }

}
