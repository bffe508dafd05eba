/*
 * Lists friends with an avatar, an unread badge, a name, the last message's time and the last
 * message, plus an optional delete button on each row. The mEditStatus flag, changed through
 * setEditStatus, decides in onBindViewHolder whether the delete button is shown, and setEditStatus
 * rebinds every row so the change appears at once. A tap on a delete button reaches the adapter's
 * shared onClick, which reads the row position from the button's tag and forwards it to the
 * OnFriendActionListener, if one is set.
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
import com.vallazo.fs.model.Friend
import com.vallazo.fs.util.EmojiUtil
import com.vallazo.fs.util.EmojiUtils
import com.nostra13.universalimageloader.core.DisplayImageOptions

class FriendAdapter(context: Context, data: ArrayList<Friend>) : RecyclerView.Adapter<FriendAdapter.MyHolder>(), View.OnClickListener {

    private var mContext = context
    private var mData = data
    /**
     * Shared image options: the default avatar is shown while loading, for an empty URL and on
     * failure, with caching in memory and on disk and RGB_565 bitmaps.
     */
    private val options = DisplayImageOptions.Builder()
        .showImageOnLoading(R.mipmap.img_avatar_default)
        .showImageForEmptyUri(R.mipmap.img_avatar_default)
        .showImageOnFail(R.mipmap.img_avatar_default)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .bitmapConfig(Bitmap.Config.RGB_565).build()

    // 是否显示编辑按钮的flag
    private var mEditStatus = false
    // 动作监听器
    private var mListener: OnFriendActionListener? = null

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgPhoto: ImageView = itemView.findViewById(R.id.item_friend_img_avatar)
        var tvUnreadCnt: TextView = itemView.findViewById(R.id.item_friend_tv_unread_cnt)
        var tvName: TextView = itemView.findViewById(R.id.item_friend_tv_name)
        var tvMsgTime: TextView = itemView.findViewById(R.id.item_friend_tv_msg_time)
        var tvMsg: TextView = itemView.findViewById(R.id.item_friend_tv_msg)
        var btnDel: TextView = itemView.findViewById(R.id.item_friend_btn_del)

        fun setContent(item: Friend) {
            ImageLoaderUtil.display(item.headUrlThumbnail, imgPhoto, options)
            // INVISIBLE keeps the badge's space, so the row does not shift; with 0 unread messages
            // the badge still gets the text "0" but cannot be seen.
            tvUnreadCnt.visibility = if (item.unReadCount > 0) View.VISIBLE else View.INVISIBLE
            tvUnreadCnt.text = item.unReadCount.toString()
            tvName.text = item.name
            tvMsgTime.text = item.msgTime
            // The last message gets the same unicode2Emoji and getExpressionString conversion as
            // chat rows before it is displayed.
            tvMsg.text = EmojiUtil.getExpressionString(mContext, EmojiUtils.unicode2Emoji(item.msg))
        }
    }

    interface OnFriendActionListener {
        fun onFriendDel(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_friend, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val item = mData[position]
        holder.setContent(item)
        // This is set on every bind rather than in setContent, so recycled rows always follow the
        // current edit mode.
        holder.btnDel.visibility = if (mEditStatus) View.VISIBLE else View.GONE
        // The tag carries the row position to onClick; it is written again on each bind because
        // holders are recycled.
        holder.btnDel.tag = position
        holder.btnDel.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val position = v?.tag as Int
        // Only delete-button clicks are forwarded; clicks on other views are ignored.
        if (v?.id == R.id.item_friend_btn_del)
            mListener?.onFriendDel(position)
    }

    fun setEditStatus(editStatus: Boolean) {
        mEditStatus = editStatus
        // Every row is rebound because the flag controls the delete button on all visible rows.
        notifyDataSetChanged()
    }

    fun setOnFriendActionListener(listener: OnFriendActionListener) {
        mListener = listener
    }
}
