/*
 * Renders a chat conversation in a RecyclerView and picks a sent or received row layout for each
 * message from its isMine flag. onCreateViewHolder inflates the layout chosen by getItemViewType,
 * and onBindViewHolder fills the row through MyHolder.setContent, which also reads the previous
 * list entry to decide whether to show a timestamp. Avatar taps all go to the adapter's single
 * onClick, which reads the row position from the avatar's tag and forwards it to the listener
 * registered with setOnChatMsgActionListener. The constructor's list is held by reference, so
 * getItemCount and binding follow its current contents.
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
import com.vallazo.fs.model.ChatMsg
import com.vallazo.fs.util.DateUtil
import com.vallazo.fs.util.EmojiUtil
import com.vallazo.fs.util.EmojiUtils
import com.nostra13.universalimageloader.core.DisplayImageOptions

class ChatMsgAdapter(context: Context, data: ArrayList<ChatMsg>)
    : RecyclerView.Adapter<ChatMsgAdapter.MyHolder>(), View.OnClickListener {

    private var mContext = context
    private var mData = data
    private var mListener: OnChatMsgActionListener? = null
    /**
     * Shared by every row: the default avatar is shown while loading, for an empty URL and on
     * failure, and images are cached in memory and on disk as RGB_565, which uses half the memory
     * per pixel of ARGB_8888.
     */
    private val options = DisplayImageOptions.Builder()
        .showImageOnLoading(R.mipmap.img_avatar_default)
        .showImageForEmptyUri(R.mipmap.img_avatar_default)
        .showImageOnFail(R.mipmap.img_avatar_default)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .bitmapConfig(Bitmap.Config.RGB_565).build()

    /**
     * Both row layouts must contain views with these three ids, because the properties are
     * non-null and a missing view fails when the holder is built.
     */
    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvSendTime: TextView = itemView.findViewById(R.id.item_chat_msg_tv_send_time)
        var imgAvatar: ImageView = itemView.findViewById(R.id.item_chat_msg_img_avatar)
        var tvContent: TextView = itemView.findViewById(R.id.item_chat_msg_tv_content)

        fun setContent(item: ChatMsg, position: Int) {
            // The parsed time is treated as seconds: the gap below is compared against 600 and the
            // value is multiplied by 1000 before formatting.
            val time = DateUtil.stringToLong(item.created, "yyyy/MM/dd HH:mm:ss")
            // Example: previous message at 1000 and this one at 1700 give a gap of 700 > 600, so
            // the time shows; at 1500 the gap is 500 and it is hidden. The first row has no
            // predecessor and always shows its time.
            if (position > 0) {
                val lastItem = mData[position - 1]
                val lastTime = DateUtil.stringToLong(lastItem.created, "yyyy/MM/dd HH:mm:ss")
                // Show the send time only when more than ten minutes passed since the previous message
                tvSendTime?.visibility = if (time - lastTime > 60 * 10) View.VISIBLE else View.GONE
            } else {
                tvSendTime.visibility = View.VISIBLE
            }
            tvSendTime.text = DateUtil.getTimeString(time * 1000)
            ImageLoaderUtil.display(item.userAvatar, imgAvatar, options)
            // The raw message passes through unicode2Emoji first, and that result goes to
            // getExpressionString, which builds the displayed text.
            tvContent.text = EmojiUtil.getExpressionString(mContext, EmojiUtils.unicode2Emoji(item.msg))
        }
    }

    interface OnChatMsgActionListener {
        fun onChatUserAvatarClick(position: Int)
    }

    companion object {
        /**
         * Returned by getItemViewType and read back in onCreateViewHolder; any value other than
         * TYPE_SEND gets the received layout.
         */
        const val TYPE_SEND = 1
        const val TYPE_RECEIVE = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view =
            LayoutInflater.from(mContext).inflate(if (viewType == TYPE_SEND) R.layout.item_chat_msg_send else R.layout.item_chat_msg_receive, parent, false)
        return MyHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        val item = mData[position]
        return if (item.isMine) TYPE_SEND else TYPE_RECEIVE
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val item = mData[position]
        holder.setContent(item, position)
        // The position is stored on the avatar so the shared onClick can tell which row was
        // tapped; it is written again on every bind because holders are recycled.
        holder.imgAvatar.tag = position
        holder.imgAvatar.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val position = v?.tag as Int
        // Only avatar clicks are forwarded, and nothing happens if no listener has been set.
        if (v?.id == R.id.item_chat_msg_img_avatar)
            mListener?.onChatUserAvatarClick(position)
    }

    fun setOnChatMsgActionListener(listener: OnChatMsgActionListener) {
        mListener = listener
    }
}
