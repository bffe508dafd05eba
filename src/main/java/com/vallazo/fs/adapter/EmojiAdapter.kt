/*
 * Shows emoji images in a grid inside a RecyclerView and reports taps by position. Each cell is
 * sized at bind time as a square based on the screen width. The item view's tag carries its
 * position to the adapter's shared onClick, which passes it to the listener set through
 * setOnEmojiItemClickListener.
 */
package com.vallazo.fs.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.vallazo.fs.F
import com.vallazo.fs.R
import com.vallazo.fs.model.Emoji

class EmojiAdapter(context: Context, data: List<Emoji>) : RecyclerView.Adapter<EmojiAdapter.MyHolder>(), View.OnClickListener {

    private lateinit var mContext: Context
    private lateinit var mData: List<Emoji>
    private var mListener: OnEmojiItemClickListener? = null

    init {
        mContext = context
        mData = data
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgEmoji: ImageView? = itemView.findViewById(R.id.item_emoji_img_emoji)

        fun setContent(item: Emoji) {
            // The image resource comes from the Emoji item and the adapter's context; because the
            // property is nullable, nothing is drawn if the layout lacks the image view.
            imgEmoji?.setImageResource(item.getImgResId(mContext))
        }
    }

    interface OnEmojiItemClickListener {
        fun onEmojiItemClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_emoji, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.setContent(mData[position])
        // 动态计算gridView的itemWidth
        val width: Int = (F.mDisplayWidth - 100) / 7
        // Example: with F.mDisplayWidth at 1080, integer division gives (1080 - 100) / 7 = 140, so
        // each cell is 140 by 140 pixels.
        holder.itemView.layoutParams = AbsListView.LayoutParams(width, width)
        // This is written again on each bind so a recycled view reports its current position.
        holder.itemView.tag = position
        holder.itemView.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val position = v?.tag as Int
        mListener?.onEmojiItemClick(position)
    }

    fun setOnEmojiItemClickListener(listener: OnEmojiItemClickListener) {
        mListener = listener
    }
}
