/*
 * Builds the header of a topic detail screen: author avatar, name and time, the topic text with
 * emoji and an optional pinned icon, a three-column photo grid, vote and reply counts, and a
 * nine-column strip of supporting users. init inflates the layout and binds the views once, and
 * setData then fills them from a Topic and can be called again to refresh. A photo tap goes
 * through displayAlbumPhoto to a Mojito full-screen viewer, and a supporting-user tap opens
 * MemberProfileActivity through this view's own callback. Clicks on the user row, vote and reply
 * go to the listener passed to setOnActionListener.
 */
package com.vallazo.fs.view

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.text.Spannable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.text.style.ImageSpan

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.makeramen.roundedimageview.RoundedImageView
import com.vallazo.common.util.ImageLoaderUtil
import com.vallazo.fs.R
import com.vallazo.fs.activity.MemberProfileActivity
import com.vallazo.fs.adapter.SupportUserAdapter
import com.vallazo.fs.adapter.TopicPhotoAdapter
import com.vallazo.fs.model.Topic
import com.vallazo.fs.model.TopicPhoto
import com.vallazo.fs.model.TopicUser
import com.vallazo.fs.util.EmojiUtil
import com.vallazo.fs.util.EmojiUtils
import com.nostra13.universalimageloader.core.DisplayImageOptions

import net.mikaelzero.mojito.Mojito
import net.mikaelzero.mojito.impl.CircleIndexIndicator
import net.mikaelzero.mojito.impl.DefaultPercentProgress
import net.mikaelzero.mojito.interfaces.IProgress
import net.mikaelzero.mojito.loader.InstanceLoader

class TopicDetailHeaderView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs), SupportUserAdapter.OnSupportUserClickListener {
    private lateinit var mLlContent: View
    private lateinit var mImgAvatar: RoundedImageView
    private lateinit var mTvUsername: TextView
    private lateinit var mTvTime: TextView
    private lateinit var mTvContent: TextView
    private lateinit var mRvPhoto: RecyclerView
    private lateinit var mTvSupport: TextView
    private lateinit var mTvReply: TextView

    private lateinit var mLlSupport: View

    private lateinit var mRvSupport: RecyclerView

    /**
     * The default avatar shows while loading, for an empty URI and on failure; RGB_565 stores two
     * bytes per pixel instead of four.
     */
    private val options = DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.img_avatar_default)
            .showImageForEmptyUri(R.mipmap.img_avatar_default)
            .showImageOnFail(R.mipmap.img_avatar_default)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build()

    init {
        LinearLayout.inflate(context, R.layout.topic_detail_header, this)
        init()
    }

    private fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        mLlContent = findViewById(R.id.topic_detail_ll_content)
        mImgAvatar = findViewById(R.id.topic_detail_img_avatar)
        mTvUsername = findViewById(R.id.topic_detail_tv_username)
        mTvTime = findViewById(R.id.topic_detail_tv_time)
        mTvContent = findViewById(R.id.topic_detail_tv_content)
        mRvPhoto = findViewById(R.id.topic_detail_rv_photo)
        mTvSupport = findViewById(R.id.topic_detail_tv_support)
        mTvReply = findViewById(R.id.topic_detail_tv_reply)

        mLlSupport = findViewById(R.id.topic_detail_ll_support)
        mRvSupport = findViewById(R.id.topic_detail_rv_support)

        // Nine supporting-user cells per row, with focus turned off for the nested list.
        mRvSupport.layoutManager = GridLayoutManager(context, 9)
        mRvSupport.isFocusable = false
    }

    fun setOnActionListener(listener: OnClickListener) {
        // Only these three views receive the listener, so the caller tells the clicks apart by
        // view id.
        val ids = intArrayOf(R.id.topic_detail_ll_user, R.id.topic_detail_tv_support, R.id.topic_detail_tv_reply)
        for (i in ids.indices) {
            findViewById<View>(ids[i]).setOnClickListener(listener)
        }
    }

    fun setData(data: Topic?) {
        if (data != null) {
            val user = data.user
            ImageLoaderUtil.display(user?.avatarThumbnail, mImgAvatar, options)
            mTvUsername.text = user?.name
            mTvTime.text = data.modifiedDescription
            if (data.isTopAtTopicPlate) {
                val spannableString = EmojiUtil.getExpressionString(context, EmojiUtils.unicode2Emoji("[setTop] " + data.content))
                val drawable = resources.getDrawable(R.mipmap.img_set_top)
                // The icon is shrunk to 88% of its intrinsic size: a 50×40 drawable gets bounds
                // 44×35, since 40×0.88 = 35.2 truncates to 35.
                drawable.setBounds(0, 0, (drawable.intrinsicWidth * 0.88).toInt(), (drawable.intrinsicHeight * 0.88).toInt())
                // Replace the "[setTop]" marker with the pinned icon
                val span = ImageSpan(drawable, ImageSpan.ALIGN_BASELINE)
                // Indexes 0 to 8 are the eight characters of "[setTop]" prepended above, which
                // assumes the emoji conversion leaves them at the start.
                spannableString.setSpan(span, 0, 8, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                mTvContent.text = spannableString
            } else {
                mTvContent.text = EmojiUtil.getExpressionString(context, EmojiUtils.unicode2Emoji(data.content))
            }

            // A new layout manager and adapter are built on each call, so a repeated setData
            // replaces the photo grid rather than updating it.
            mRvPhoto.layoutManager = GridLayoutManager(mRvPhoto.context, 3)
            val photoAdapter: TopicPhotoAdapter = TopicPhotoAdapter(mRvPhoto.context, data.images)
            photoAdapter.setOnTopicPhotoClickListener(
                object : TopicPhotoAdapter.OnTopicPhotoClickListener {
                    override fun onTopicPhotoClick(data: ArrayList<TopicPhoto>, position: Int) {
                        displayAlbumPhoto(data, position)
                    }
                })
            mRvPhoto.adapter = photoAdapter

            // With zero votes a fixed label shows instead of the count text; the left icon
            // reflects whether the logged-in user has voted.
            mTvSupport.text = if (data.supportCount > 0) data.supportCountTxt else "点赞"
            mTvSupport.setCompoundDrawablesWithIntrinsicBounds(if (data.isVotedByLoginUser) R.mipmap.ic_topic_voted else R.mipmap.ic_topic_vote, 0, 0, 0)
            mTvReply.text = if (data.replyCount > 0) data.replyCountTxt else "留言"

            // The support row is hidden for a null or empty list, but the adapter is still built
            // with that list.
            mLlSupport.visibility = if (data.partSupportUsers != null && data.partSupportUsers!!.isNotEmpty()) VISIBLE else GONE
            val supportUserAdapter = SupportUserAdapter(context, data.partSupportUsers)
            // This view is the click listener, so a tapped supporting user arrives in
            // onSupportUserClick.
            supportUserAdapter.setOnSupportUserClickListener(this)
            mRvSupport.adapter = supportUserAdapter

            mLlContent.visibility = VISIBLE
        }
    }

    private fun setListener() {

    }

    override fun onSupportUserClick(user: TopicUser) {
        val intent: Intent = Intent(context, MemberProfileActivity::class.java)
        // The profile screen receives the member number minus 100000 under the "user_id" extra,
        // e.g. memberNum 100042 gives 42.
        intent.putExtra("user_id", user.memberNum - 100000)
        context.startActivity(intent)
    }

    /**
     * Photo URLs keep the order of photos, so position indexes the same photo in the viewer.
     */
    fun displayAlbumPhoto(photos: ArrayList<TopicPhoto>, position: Int) {
        val urls = arrayListOf<String>()
        for (photo in photos){
            urls.add(photo.url)
        }

        // position picks the opening photo and views ties the viewer to the grid's
        // item_topic_img_photo views; each opening builds a fresh percent progress loader and
        // circle indicator.
        Mojito.with(context).urls(urls).position(position)
            .views(mRvPhoto,R.id.item_topic_img_photo).autoLoadTarget(false)
            .setProgressLoader(object : InstanceLoader<IProgress> {
                override fun providerInstance(): IProgress {
                    return DefaultPercentProgress()
                }
            })
            .setIndicator(CircleIndexIndicator())
            .start()
    }
}
