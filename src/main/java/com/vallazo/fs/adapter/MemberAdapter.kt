/*
 * Shows a list of Member records as cards whose photo heights alternate between two sizes by row
 * parity. onCreateViewHolder inflates item_member, and onBindViewHolder passes the member at the
 * position to MyHolder.setContent. setContent sizes the photo, starts the image load and fills the
 * name, region, year and education fields. The list and both DisplayImageOptions belong to the
 * adapter and are read by every holder, so changes to the list need a matching notify call for
 * RecyclerView to stay consistent.
 */
package com.vallazo.fs.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.vallazo.common.util.ImageLoaderUtil
import com.vallazo.fs.F
import com.vallazo.fs.R
import com.vallazo.fs.model.Member
import com.nostra13.universalimageloader.core.DisplayImageOptions

import java.util.ArrayList

class MemberAdapter(context: Context, data: ArrayList<Member>) :
    RecyclerView.Adapter<MemberAdapter.MyHolder>() {

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgPhoto = itemView.findViewById<ImageView>(R.id.item_member_img_photo)
        var tvName = itemView.findViewById<TextView>(R.id.item_member_tv_name)
        var tvRegion = itemView.findViewById<TextView>(R.id.item_member_tv_region)
        var tvBirthdayYear = itemView.findViewById<TextView>(R.id.item_member_tv_birthday_year)
        var tvEducationBg = itemView.findViewById<TextView>(R.id.item_member_tv_education_bg)

        fun setContent(item: Member, position: Int) {
            // Half of what is left after the x78 dimension in pixels is taken from
            // F.mDisplayWidth; integer division drops an odd leftover pixel.
            val imgWidth = (F.mDisplayWidth - mContext.resources.getDimensionPixelSize(R.dimen.x78)) / 2
            // The height is scaled by this ratio: for example, imgWidth 336 gives rate 2.0, so
            // even rows get height 346 (173 × 2) and odd rows get 446 (223 × 2), truncated by
            // toInt.
            val rate = imgWidth * 1.0 / 168
            // Even positions get the shorter photo, odd positions the taller one
            val place = position % 2
            val imgHeight = if (place == 0) {
                (173 * rate).toInt()
            } else {
                (223 * rate).toInt()
            }
            // New params are set on every bind because holders are recycled across even and odd
            // positions, and a reused view would otherwise keep its previous height.
            val layoutParams = LinearLayout.LayoutParams(imgWidth, imgHeight)
            imgPhoto.layoutParams = layoutParams

            // The options chosen by parity make the loading, empty-URL and failure placeholder the
            // _1 default for even rows and the _2 default for odd rows.
            ImageLoaderUtil.display(
                item.headUrlThumbnail,
                imgPhoto,
                if (place == 0) options1 else options2
            )
            tvName.text = item.name
            // Only sex value 1 shows the male icon at the end of the name; every other value,
            // including unexpected ones, shows the female icon.
            tvName.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                if (item.sex == 1) R.mipmap.ic_male else R.mipmap.ic_female,
                0
            )
            tvRegion.text = item.getRegion()
            tvBirthdayYear.text = item.birthdayYear.toString()
            tvEducationBg.text = item.getEducationBackgroundTxt()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view =
            LayoutInflater.from(mContext).inflate(R.layout.item_member, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val item = mData[position]
        holder.setContent(item, position)
    }

    private var mContext: Context = context
    private var mData: ArrayList<Member> = data
    /**
     * Shared by all even-row loads; bitmaps are cached in memory and on disc and decoded as
     * RGB_565, which uses two bytes per pixel instead of four.
     */
    private var options1 = DisplayImageOptions.Builder()
        .showImageOnLoading(R.mipmap.img_member_photo_default_1)
        .showImageForEmptyUri(R.mipmap.img_member_photo_default_1)
        .showImageOnFail(R.mipmap.img_member_photo_default_1).cacheInMemory(true)
        .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build()
    private var options2 = DisplayImageOptions.Builder()
        .showImageOnLoading(R.mipmap.img_member_photo_default_2)
        .showImageForEmptyUri(R.mipmap.img_member_photo_default_2)
        .showImageOnFail(R.mipmap.img_member_photo_default_2).cacheInMemory(true)
        .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build()
}
