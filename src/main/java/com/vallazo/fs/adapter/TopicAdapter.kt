/*
 * Binds Topic items into feed cells that show the author, time, emoji-expanded content, a
 * three-column photo grid, and support and reply buttons. Taps on the user area, support button
 * and reply button go through the adapter's onClick, which reads the position stored in each
 * view's tag and forwards it to the OnTopicActionListener. A tap on the photo grid with little
 * finger movement also opens topic detail. Each bind gives the grid a fresh TopicPhotoAdapter
 * whose photo clicks open a full-screen viewer through displayAlbumPhoto. Until
 * setOnTopicActionListener is called, all actions are ignored.
 */
package com.vallazo.fs.adapter

import android.content.Context
import android.graphics.Bitmap
import android.text.Spannable
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.makeramen.roundedimageview.RoundedImageView
import com.vallazo.common.util.ImageLoaderUtil
import com.vallazo.fs.R
import com.vallazo.fs.model.Topic
import com.vallazo.fs.model.TopicPhoto
import com.vallazo.fs.util.EmojiUtil
import com.vallazo.fs.util.EmojiUtils
import com.nostra13.universalimageloader.core.DisplayImageOptions

import net.mikaelzero.mojito.Mojito
import net.mikaelzero.mojito.impl.CircleIndexIndicator
import net.mikaelzero.mojito.impl.DefaultPercentProgress
import net.mikaelzero.mojito.interfaces.IProgress
import net.mikaelzero.mojito.loader.InstanceLoader

class TopicAdapter(context: Context, data:ArrayList<Topic>) :
    RecyclerView.Adapter<TopicAdapter.MyHolder>(), View.OnClickListener {
    private var mContext = context
    private val mData = data
    private var options: DisplayImageOptions

    private var mListener: OnTopicActionListener? = null

    init {
        options = DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.img_avatar_default)
            .showImageForEmptyUri(R.mipmap.img_avatar_default)
            .showImageOnFail(R.mipmap.img_avatar_default)
            .cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
            .build()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.item_topic, parent, false)
        return MyHolder(itemView)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.setContent(mData[position])
        holder.llUser.tag = position
        holder.llUser.setOnClickListener(this)
        holder.btnSupport.tag = position
        holder.btnSupport.setOnClickListener(this)
        holder.btnReply.tag = position
        holder.btnReply.setOnClickListener(this)
        // 帖子详情点击事件监听器
        var lastX = 0f
        // lastX and lastY are fresh for each bind and are captured by this holder's touch
        // listener, which keeps the last down point between events.
        var lastY = 0f
        holder.rvPhoto.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
                // Movement of more than 5 px on either axis between down and up counts as a
                // scroll. For example, down at (10,10) and up at (13,14) differ by 3 and 4, so
                // onTopicDetail fires. Up at (10,17) differs by 7 vertically, so nothing happens.
                if (motionEvent!!.action == MotionEvent.ACTION_DOWN) {
                    lastX = motionEvent.x
                    lastY = motionEvent.y
                } else if (motionEvent!!.action == MotionEvent.ACTION_UP) {
                    if (view == null || view.id != 0) {
                        if (Math.abs(lastX - motionEvent.x) > 5 || Math.abs(lastY - motionEvent.y) > 5) {
                        } else {
                            mListener?.onTopicDetail(position)
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the grid still scrolls and its
                // photos still get their own clicks.
                return false
            }
        })
    }

    /**
     * Each of the three views had its tag set in onBindViewHolder. Both the reply button and a tap
     * on the photo grid lead to onTopicDetail.
     */
    override fun onClick(v: View?) {
        val position = v?.tag as Int
        when (v?.id) {
            R.id.item_topic_ll_user -> {
                mListener?.onUserDetail(position)
            }
            R.id.item_topic_btn_support -> {
                mListener?.onTopicSupport(position)
            }
            R.id.item_topic_btn_reply -> {
                mListener?.onTopicDetail(position)
            }
        }
    }

    fun setOnTopicActionListener(listener: OnTopicActionListener) {
        mListener = listener
    }

    interface OnTopicActionListener {
        fun onTopicDetail(position: Int)
        fun onUserDetail(position: Int)
        fun onTopicSupport(position: Int)
    }


    /**
     * The holder is inner so that setContent and displayAlbumPhoto can use the adapter's mContext
     * and shared image options.
     */
    inner class MyHolder : RecyclerView.ViewHolder {
        var llUser: View
        var imgAvatar: RoundedImageView
        var tvUsername: TextView
        var tvTime: TextView
        var tvContent: TextView
        var rvPhoto: RecyclerView
        var btnSupport: TextView
        var btnReply: TextView

        constructor(itemView : View) : super(itemView) {
            llUser = itemView.findViewById(R.id.item_topic_ll_user)
            imgAvatar = itemView.findViewById(R.id.item_topic_img_avatar)
            tvUsername = itemView.findViewById(R.id.item_topic_tv_username)
            tvTime = itemView.findViewById(R.id.item_topic_tv_time)
            tvContent = itemView.findViewById(R.id.item_topic_tv_content)
            rvPhoto = itemView.findViewById(R.id.item_topic_rv_photo)
            btnSupport = itemView.findViewById(R.id.item_topic_btn_support)
            btnReply = itemView.findViewById(R.id.item_topic_btn_reply)
        }

        fun setContent(item: Topic) {
            var user = item.user
            // With no user, the default avatar and no name show, whatever a recycled holder
            // showed before.
            ImageLoaderUtil.display(user?.getAvatarThumbnail(), imgAvatar, options)
            tvUsername.text = user?.name

            tvTime.text = item.modifiedDescription
            var content = item.content
            // A pinned topic gets a "[setTop] " prefix. Its first "[setTop]".length = 8 characters
            // are then covered by an icon span scaled to 88%; for example, a 50x40 icon gets 44x35
            // bounds. This relies on the placeholder staying at the start of the converted text.
            if (item.isTopAtTopicPlate) {
                var expressionString = EmojiUtil.getExpressionString(mContext, EmojiUtils.unicode2Emoji("[setTop] " + content))
                var drawable = mContext.resources.getDrawable(R.mipmap.img_set_top)
                drawable.setBounds(0, 0, (drawable.intrinsicWidth * 0.88).toInt(), (drawable.intrinsicHeight * 0.88).toInt())
                expressionString.setSpan(ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, "[setTop]".length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                tvContent.text = expressionString
            } else {
                tvContent.text = EmojiUtil.getExpressionString(mContext, EmojiUtils.unicode2Emoji(content))
            }

            // A new layout manager and adapter are set on each bind, so a recycled grid shows only
            // this topic's images.
            rvPhoto.layoutManager = GridLayoutManager(mContext, 3)
            var photoAdapter = TopicPhotoAdapter(mContext, item.images)
            photoAdapter.setOnTopicPhotoClickListener(object : TopicPhotoAdapter.OnTopicPhotoClickListener {
                override fun onTopicPhotoClick(data: ArrayList<TopicPhoto>, position: Int) {
                    displayAlbumPhoto(data, position)
                }
            })
            rvPhoto.adapter = photoAdapter

            // A zero or negative count shows a fixed label instead of the count text. The support
            // icon reflects whether the logged-in user has voted.
            btnSupport.text = if (item.supportCount > 0) item.supportCountTxt else "点赞"
            btnSupport.setCompoundDrawablesWithIntrinsicBounds(if (item.isVotedByLoginUser) R.mipmap.ic_topic_voted else R.mipmap.ic_topic_vote, 0, 0, 0)
            btnReply.text = if (item.replyCount > 0) item.replyCountTxt else "留言"
        }

        /**
         * Opens the full-screen viewer at position, an index into the URL list built from photos
         * in the same order. Thumbnails are located as R.id.item_topic_img_photo views inside
         * rvPhoto.
         */
        fun displayAlbumPhoto(photos: ArrayList<TopicPhoto>, position: Int) {
            var photoUrls = ArrayList<String>()
            for (item in photos) {
                photoUrls.add(item.url)
            }
            // The viewer opens at the tapped index and is given rvPhoto and the thumbnail id, so
            // it can locate each thumbnail view.
            Mojito.with(mContext).urls(photoUrls).position(position)
                .views(rvPhoto, R.id.item_topic_img_photo).autoLoadTarget(false)
                .setProgressLoader(object : InstanceLoader<IProgress> {
                    // A new percentage progress view is supplied each time the viewer requests
                    // one.
                    override fun providerInstance(): IProgress {
                        return DefaultPercentProgress()
                    }
                })
                .setIndicator(CircleIndexIndicator()).start()
        }

    }

}
