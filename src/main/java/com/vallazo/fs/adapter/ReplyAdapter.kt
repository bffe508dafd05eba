/*
 * Shows a list of replies, one row each with the author's avatar, name, emoji-converted content
 * and time text, and reports avatar taps to a registered listener. The adapter is the one click
 * listener for every avatar: onBindViewHolder stores the row position in the avatar's tag, and
 * onClick reads it back to find the Reply in mData and pass its user on. Until
 * setOnReplyUserClickListener is called, avatar taps do nothing.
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
import com.vallazo.fs.model.Reply
import com.vallazo.fs.model.TopicUser
import com.vallazo.fs.util.EmojiUtil
import com.vallazo.fs.util.EmojiUtils
import com.nostra13.universalimageloader.core.DisplayImageOptions

import java.util.ArrayList

class ReplyAdapter(private val mContext: Context, private val mData: ArrayList<Reply>) :
                RecyclerView.Adapter<ReplyAdapter.MyHolder>(),
                View.OnClickListener {

    /**
     * Null until setOnReplyUserClickListener runs; onClick calls it with a safe call, so taps made
     * before then are dropped.
     */
    private var mListener: OnReplyUserClickListener? = null

    interface OnReplyUserClickListener {
        fun onReplyUserClick(user: TopicUser)
    }

    /**
     * Shared by every row: the default avatar shows while loading, for an empty thumbnail URI and
     * after a failed load; RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888.
     */
    private val options: DisplayImageOptions = DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.img_avatar_default)
            .showImageForEmptyUri(R.mipmap.img_avatar_default)
            .showImageOnFail(R.mipmap.img_avatar_default)
            .cacheInMemory(true).cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        // Passing parent with attachToRoot false applies the item layout's params, while
        // RecyclerView adds the view itself.
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.item_reply, parent,false)
        return MyHolder(itemView)
    }

    override fun getItemCount(): Int = mData.size

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.setContent(mData[position])

        // Rewritten on every bind because holders are recycled and reused for other positions.
        holder.imgPhoto.tag = position
        holder.imgPhoto.setOnClickListener(this)

        // The divider is hidden below the last reply
        holder.divider.visibility = if(position == mData.size-1){
            // INVISIBLE keeps the divider's space; with 3 replies only position 2 hides it.
            View.INVISIBLE
        } else {
            View.VISIBLE
        }
    }

    override fun onClick(v: View?) {
        // The when dispatches on view id, so only the avatar id reaches the listener.
        val position = v?.tag as Int
        when(v?.id){
            R.id.item_reply_img_avatar -> {
                mListener?.onReplyUserClick(mData[position].user)
            }
        }
    }

    fun setOnReplyUserClickListener(listener: OnReplyUserClickListener){
        mListener = listener
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var imgPhoto: ImageView = itemView.findViewById(R.id.item_reply_img_avatar)
        var tvUsername: TextView = itemView.findViewById(R.id.item_reply_tv_username)
        var tvContent: TextView = itemView.findViewById(R.id.item_reply_tv_content)
        var tvTime: TextView = itemView.findViewById(R.id.item_reply_tv_time)
        var divider: View = itemView.findViewById(R.id.item_reply_divider)

        fun setContent(item: Reply){
            ImageLoaderUtil.display(item.user.avatarThumbnail, imgPhoto, options)
            tvUsername.text = item.user.name
            // The content goes through EmojiUtils.unicode2Emoji first, and that result is passed
            // to EmojiUtil.getExpressionString.
            tvContent.text = EmojiUtil.getExpressionString(mContext, EmojiUtils.unicode2Emoji(item.content))
            tvTime.text = item.createdDescription
        }
    }

}
