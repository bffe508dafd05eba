/*
 * Lists interactions in a RecyclerView, each row showing the acting user, the row's content, a
 * time text and a preview of the related topic. onBindViewHolder fills a row through
 * MyHolder.setContent and stores the row position in the user area's tag. onClick reads the
 * position back, looks up that Interaction in mData and passes its invokeUser, which may be null,
 * to the listener set with setOnInteractionListener. setContent sets the avatar, name and topic
 * views on both branches of each null check, so a recycled row keeps none of these from its
 * earlier item.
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
import com.vallazo.fs.model.Interaction
import com.vallazo.fs.model.TopicUser
import com.vallazo.fs.util.EmojiUtil
import com.vallazo.fs.util.EmojiUtils
import com.nostra13.universalimageloader.core.DisplayImageOptions

class InteractionAdapter(private var mContext: Context, private val mData: ArrayList<Interaction>)
    : RecyclerView.Adapter<InteractionAdapter.MyHolder>(), View.OnClickListener {

    interface OnInteractionListener {
        fun onInteractionUserClick(user: TopicUser?)
    }

    /**
     * Stays null until setOnInteractionListener is called, so user clicks do nothing before then.
     */
    private var mListener: OnInteractionListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_interaction, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val item = mData[position]
        holder.setContent(item)
        // A single listener serves all rows, so the tag carries the row index that onClick uses to
        // find the item in mData.
        holder.llUser.tag = position
        holder.llUser.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val position = v?.tag as Int
        when (v?.id) {
            R.id.item_interaction_ll_user -> {
                val interaction = mData[position]
                // Passes invokeUser as it is, so the listener has to handle a null user.
                mListener?.onInteractionUserClick(interaction.invokeUser)
            }
        }
    }

    fun setOnInteractionListener(listener: OnInteractionListener) {
        mListener = listener
    }

    /**
     * Declared inner so setContent can use the adapter's mContext for the emoji conversion.
     */
    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var llUser: View = itemView.findViewById(R.id.item_interaction_ll_user)
        var imgAvatar: ImageView = itemView.findViewById(R.id.item_interaction_img_avatar)
        var tvUsername: TextView = itemView.findViewById(R.id.item_interaction_tv_username)
        var tvContent: TextView = itemView.findViewById(R.id.item_interaction_tv_content)
        var tvTime: TextView = itemView.findViewById(R.id.item_interaction_tv_time)
        var tvTopicContent: TextView = itemView.findViewById(R.id.item_interaction_tv_topic_content)
        var imgOneOfImgs: ImageView = itemView.findViewById(R.id.item_interaction_img_one_of_imgs)

        fun setContent(item: Interaction) {
            val user = item.invokeUser
            if (user != null) {
                // New display options are built on every bind, and the default avatar appears
                // while loading, for an empty URI and on failure.
                ImageLoaderUtil.display(user.avatarThumbnail, imgAvatar, DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.img_avatar_default)
                        .showImageForEmptyUri(R.mipmap.img_avatar_default)
                        .showImageOnFail(R.mipmap.img_avatar_default)
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build())

                tvUsername.text = user.name
            } else {
                // A recycled row shows no earlier row's user.
                imgAvatar.setImageResource(R.mipmap.img_avatar_default)
                tvUsername.text = ""
            }

            // Types 1 and 3 show the reply text without an icon; types 2 and 4 show the vote icon
            // with empty text.
            when (item.interactionType) {
                1, 3 -> { // 评论类型
                    // Removes the vote icon that a recycled row of type 2 or 4 may still carry.
                    tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    val reply = item.reply
                    // The reply content first goes through EmojiUtils.unicode2Emoji, and that
                    // result goes to EmojiUtil.getExpressionString; a missing reply gives empty
                    // text.
                    tvContent.text = if (reply != null) {
                        EmojiUtil.getExpressionString(mContext, EmojiUtils.unicode2Emoji(reply.content))
                    } else ""
                }
                2, 4 -> { // 点赞类型
                    // The first argument is the left drawable, and 0 in the other slots means no
                    // drawable there.
                    tvContent.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_topic_vote, 0, 0, 0)
                    tvContent.text = ""
                }
            }

            tvTime.text = item.createdDescription

            // A topic with an image shows the image and hides the text; a topic without one shows
            // its converted content.
            val topic = item.topic
            if (topic != null) {
                val oneOfImgs = topic.oneOfImgs
                if (oneOfImgs != null) {
                    imgOneOfImgs.visibility = View.VISIBLE
                    // INVISIBLE rather than GONE keeps the hidden view's space, so the row layout
                    // does not shift between the two cases.
                    tvTopicContent.visibility = View.INVISIBLE
                    ImageLoaderUtil.display(oneOfImgs.url, imgOneOfImgs, DisplayImageOptions.Builder()
                            .showImageOnLoading(R.mipmap.img_default_photo)
                            .showImageForEmptyUri(R.mipmap.img_default_photo)
                            .showImageOnFail(R.mipmap.img_default_photo)
                            .cacheInMemory(true)
                            .cacheOnDisc(true)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .build())
                } else {
                    imgOneOfImgs.visibility = View.INVISIBLE
                    tvTopicContent.visibility = View.VISIBLE
                    // Uses the same two-step conversion as the reply text, here on the topic
                    // content.
                    tvTopicContent.text = EmojiUtil.getExpressionString(mContext, EmojiUtils.unicode2Emoji(topic.content))
                }
            } else {
                // Without a topic, a recycled row shows no earlier row's topic.
                imgOneOfImgs.visibility = View.INVISIBLE
                tvTopicContent.visibility = View.VISIBLE
                tvTopicContent.text = ""
            }
        }
    }
}
