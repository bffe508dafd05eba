/*
 * Shows photo slots from a list of strings, where the sentinel string shows an add area and every
 * other entry is loaded as an image: entries starting with "http" through ImageLoaderUtil, the
 * rest through AlxImageLoader.setAsyncBitmapFromSD. The delete button and add area both send
 * clicks to this adapter, which reads the position from the view's tag and calls
 * onSelectIDPhotoDelete(position) or onAddIDPhoto. The adapter never changes mPhotos itself; the
 * listener's owner must edit the list and notify the adapter. setDisableFirst hides the delete
 * button on position 0 from then on.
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
import com.vallazo.fs.F
import com.vallazo.fs.R
import com.vallazo.fs.util.AlxImageLoader
import com.nostra13.universalimageloader.core.DisplayImageOptions

import java.util.ArrayList

class SelectIDPhotoAdapter(private val mContext: Context, private val mPhotos: ArrayList<String>) :
                    RecyclerView.Adapter<SelectIDPhotoAdapter.MyHolder>(),
                    View.OnClickListener {

    private var mListener: OnSelectIDPhotoListener? = null
    /**
     * One loader per adapter, shared by all holders, used only for entries that do not start with
     * "http".
     */
    private var alxImageLoader: AlxImageLoader = AlxImageLoader(mContext)

    /**
     * Applies only to "http" entries: the default photo shows while loading, for an empty URI and
     * after a failure.
     */
    private val options: DisplayImageOptions = DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.img_default_photo)
            .showImageForEmptyUri(R.mipmap.img_default_photo)
            .showImageOnFail(R.mipmap.img_default_photo)
            .cacheInMemory(true).cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build()

    /**
     * One-way: nothing in the adapter sets it back to false.
     */
    private var mDisableFirst: Boolean = false

    fun setDisableFirst(){
        mDisableFirst = true
        // Rebinds the rows already shown, so the first row drops its delete button at once rather
        // than on its next bind.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.item_select_id_photo, parent, false)
        return MyHolder(itemView)
    }

    override fun getItemCount(): Int = mPhotos.size

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.setContent(mPhotos[position])

        // Both tags are rewritten on each bind because holders are recycled; onClick relies on
        // them to know which position was tapped.
        holder.btnDelete.tag = position
        holder.btnDelete.setOnClickListener(this)

        // Set in both cases so a recycled holder never keeps an old state; after setDisableFirst,
        // position 0 gets INVISIBLE and position 1 VISIBLE.
        holder.btnDelete.visibility = if(position == 0 && mDisableFirst)
                View.INVISIBLE else View.VISIBLE

        holder.llAdd.tag = position
        holder.llAdd.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // The tagged position is passed on unchanged; removing the entry and notifying is left to
        // the listener.
        val position = v?.tag as Int
        when(v?.id){
            R.id.item_select_photo_btn_delete -> {
                mListener?.onSelectIDPhotoDelete(position)
            }

            R.id.item_select_photo_ll_add -> {
                mListener?.onAddIDPhoto()
            }
        }
    }

    /**
     * Accepts null, which clears the listener so later taps are ignored.
     */
    fun setOnSelectIDPhotoListener(listener: OnSelectIDPhotoListener?){
        mListener = listener
    }

    interface OnSelectIDPhotoListener {
        fun onSelectIDPhotoDelete(position: Int)
        fun onAddIDPhoto()
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var imageView: ImageView = itemView.findViewById(R.id.item_select_photo_img)
        var imgContainer: View = itemView.findViewById(R.id.item_select_photo_img_container)
        var btnDelete: ImageView = itemView.findViewById(R.id.item_select_photo_btn_delete)
        var llAdd: View = itemView.findViewById(R.id.item_select_photo_ll_add)

        fun setContent(item: String){
            // "image_add_url" marks the slot that shows the add button
            if(item == "image_add_url"){
                // Each branch sets both views, so a recycled holder switches cleanly between the
                // add slot and an image slot.
                imgContainer.visibility = View.GONE
                llAdd.visibility = View.VISIBLE
            }else {
                imgContainer.visibility = View.VISIBLE
                llAdd.visibility = View.GONE
                // The check is case-sensitive and also matches "https"; an entry that does not
                // begin with this prefix is passed on as a path.
                if(item.startsWith("http")){
                    ImageLoaderUtil.display(item, imageView, options)
                } else {
                    // Target size is F.mDisplayWidth / 4 with integer division, e.g. 1080 gives
                    // 270.
                    alxImageLoader.setAsyncBitmapFromSD(item, imageView, F.mDisplayWidth / 4,
                            false, true, true)
                }
            }

        }
    }

}
