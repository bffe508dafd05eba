/*
 * Screen for composing a topic from text, emoji picked from a paged panel, and up to nine photos
 * or videos, posted to the first club that CLUB_OPTIONS returns. init loads the club list. Submit
 * checks the text and the club, then either runs the base class's photo compression and upload
 * step, whose onFinishUpload hook sends ADD_TOPIC, or sends ADD_TOPIC directly. On success it
 * posts a TopicEvent and finishes. The emoji list is rebuilt at startup so that each 21-item page
 * ends in a delete item, and clicks are mapped back into it by page. The keyboard, the emoji panel
 * and the reply bar are shown and hidden through slide animations of the bottom block and
 * keyboard-state callbacks.
 */
package com.vallazo.fs.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.EditText
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.vallazo.common.util.ResourceUtil
import com.vallazo.common.util.statusbar.StatusBarCompat
import com.vallazo.fs.F
import com.vallazo.fs.R
import com.vallazo.fs.adapter.EmojiAdapter
import com.vallazo.fs.adapter.EmojiPageAdapter
import com.vallazo.fs.adapter.SelectPhotoAdapter
import com.vallazo.fs.constants.API
import com.vallazo.fs.constants.RequestCode
import com.vallazo.fs.model.Club
import com.vallazo.fs.model.Emoji
import com.vallazo.fs.model.MParam
import com.vallazo.fs.model.TopicEvent
import com.vallazo.fs.result.Result
import com.vallazo.fs.result.ResultClubOptions
import com.vallazo.fs.util.SpacesItemDecoration
import com.vallazo.fs.view.EmojiViewPager
import com.vallazo.fs.view.KeyboardListenerView
import com.viewpagerindicator.CirclePageIndicator
import de.greenrobot.event.EventBus

/**
 * Description: 新增动态
 */
class AddTopicActivity : UploadPhotoBaseActivity(),
    View.OnClickListener, SelectPhotoAdapter.OnSelectPhotoListener,
    EmojiAdapter.OnEmojiItemClickListener, KeyboardListenerView.KeyboardStateChangedListener {

    private lateinit var mKeyboardListenerView: KeyboardListenerView
    private lateinit var mEtContent: EditText
    private lateinit var mRvPhoto: RecyclerView
    private lateinit var mSelectPhotoAdapter: SelectPhotoAdapter
    /**
     * Paths shown in the photo grid, plus the "image_add_url" marker that the adapter renders as
     * the add tile. Every add and delete path removes the marker and appends it again, so it stays
     * last and drops out once nine real entries exist.
     */
    private val mImagePathList: ArrayList<String> = ArrayList()
    /**
     * Filled from the text box on submit and read by initParams when the ADD_TOPIC request is
     * built.
     */
    private var mContent: String = ""
    /**
     * First club from CLUB_OPTIONS. Submit is refused while it is null, e.g. when that request
     * failed or returned no clubs.
     */
    private var mClub: Club? = null

    /**
     * Cleared before each upload run.
     */
    private val mImgUrls: ArrayList<String> = ArrayList()

    // 最大可添加的影像数
    private val MAX_UPLOAD_SUM = 9

    private lateinit var mIndicator: CirclePageIndicator
    private var mEmojiList: ArrayList<Emoji> = ArrayList() // 表情所有数据
    /**
     * Start index in mEmojiList of the next page while initEmojiGrid slices the pages.
     */
    private var mNext: Int = 0                          // 移动到此索引的emoji
    /**
     * Item count of the final emoji page, which onEmojiItemClick uses to treat that page's last
     * item as delete.
     */
    private var mLastPageCnt: Int = 0                    // 最后一页的条目数量
    private lateinit var mViewPager: EmojiViewPager             // ViewPagger
    private val mEmojiRvViewList = ArrayList<View>()     // Rv列表
    private lateinit var mEmojiPageAdapter: EmojiPageAdapter    // PageAdapter
    private lateinit var mEmojiContainer: View           // 表情的容器
    private lateinit var mLlBottom: View                // 表情和底部TextView的容器
    private lateinit var mLlReply: View

    override fun init() {
        initView()
        setListener()

        // Fetches the club list at startup, and disposeResult keeps the first club.
        loadData(API.CLUB_OPTIONS, false)
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)
        mKeyboardListenerView = findViewById(R.id.add_topic_keyboard_listener_view)
        mKeyboardListenerView.setKeyboardStateChangedListener(this)
        mEtContent = findViewById(R.id.add_topic_et_content)
        val itemDecorationParams = HashMap<String, Int>()
        val padding = resources.getDimensionPixelSize(R.dimen.x8)
        itemDecorationParams.put(SpacesItemDecoration.TOP_DECORATION, padding)
        itemDecorationParams.put(SpacesItemDecoration.BOTTOM_DECORATION, padding)
        itemDecorationParams.put(SpacesItemDecoration.LEFT_DECORATION, padding)
        itemDecorationParams.put(SpacesItemDecoration.RIGHT_DECORATION, padding)
        // The grid starts with only the add tile.
        mImagePathList.add("image_add_url")
        mSelectPhotoAdapter = SelectPhotoAdapter(this, mImagePathList)
        mRvPhoto = findViewById(R.id.add_topic_rv_photo)
        mRvPhoto.layoutManager = GridLayoutManager(this, 4)
        mRvPhoto.addItemDecoration(SpacesItemDecoration(itemDecorationParams))
        mRvPhoto.adapter = mSelectPhotoAdapter
        // Keeps the photo grid from taking focus.
        mRvPhoto.isFocusable = false
        mLlReply = findViewById(R.id.add_topic_ll_reply)
        mLlBottom = findViewById(R.id.add_topic_ll_bottom)
        initEmojiData()
    }

    private fun setListener() {
        val ids = intArrayOf(R.id.add_topic_et_content)
        for (id in ids) {
            // Touching the text box makes it focusable again, and returning false lets the
            // EditText still handle the touch itself.
            findViewById<View>(id).setOnTouchListener { v, event ->
                v.isFocusable = true
                v.isFocusableInTouchMode = true
                false
            }
        }

        val clickIds = intArrayOf(R.id.btn_back,
            R.id.add_topic_btn_emoji,
            R.id.add_topic_btn_submit)
        for (id in clickIds) {
            findViewById<View>(id).setOnClickListener(this)
        }

        mSelectPhotoAdapter.setOnSelectPhotoListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                finish()
            }

            R.id.add_topic_btn_emoji -> {
                toggleEmojiView()
            }

            R.id.add_topic_btn_submit -> {
                checkBeforeSubmit()
            }
        }
    }

    private fun checkBeforeSubmit() {
        // Empty text is checked before the missing club, and each shows a toast and stops before
        // any upload.
        mContent = mEtContent.text.toString()
        if (TextUtils.isEmpty(mContent)) {
            showToast("写点什么吧")
            return
        }

        if (mClub == null) {
            showToast("未获取到社区信息")
            return
        }

        // Works on a copy so the marker can be stripped without changing the grid's list.
        val paths = ArrayList<String>()
        paths.addAll(mImagePathList)
        if (paths.contains("image_add_url")) {
            paths.remove("image_add_url")
        }

        // 是否需要上传图片
        if (paths.isNotEmpty()) {
            mImgUrls.clear()

            // Starts compression at the first real path, and ADD_TOPIC is sent later from
            // onFinishUpload rather than here.
            compressPhoto(paths, 0)
        } else {
            loadData(API.ADD_TOPIC, true)
        }
    }

    /**
     * 切换表情面板的显示隐藏
     */
    private fun toggleEmojiView() {
        // 表情箱是否正在显示
        if (mEmojiContainer.isShown) {
            // 从底部滑出到底部消失
            val animation = TranslateAnimation(0f, 0f, 0f, mEmojiContainer.height.toFloat())
            // Slides the whole bottom block down by the panel height over 300 ms. The panel is set
            // GONE only when the slide ends.
            animation.duration = 300
            mLlBottom.startAnimation(animation)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation) {
                    // 弹出键盘
                    mEtContent.requestFocus()

                    mEmojiContainer.visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation) {

                }

                override fun onAnimationStart(animation: Animation) {

                }
            })
        } else {

            // 底部完全出现
            val animation = TranslateAnimation(0f, 0f,
                mEmojiContainer.height.toFloat(), 0f)
            // Slides the bottom block up from one panel height below into place. The keyboard is
            // hidden and the panel made VISIBLE only at the end.
            animation.duration = 300
            mLlBottom.startAnimation(animation)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation) {
                    // 键盘消失
                    hideSoftInput()

                    // 弹出键盘
                    mEtContent.requestFocus()

                    // 显示表情箱
                    mEmojiContainer.visibility = View.VISIBLE
                }

                override fun onAnimationRepeat(animation: Animation) {

                }

                override fun onAnimationStart(animation: Animation) {

                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only successful results are handled, and SELECT_MEDIA expects a non-null Intent.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RequestCode.CAPTURE_PHOTO) {
                addCapturePhoto()
            } else if (requestCode == RequestCode.SELECT_MEDIA) {
                addSelectPhoto(data!!)
            }
        }
    }

    override fun onAddPhoto() {
        showUploadMenuDialog()
    }

    override fun onSelectPhotoDelete(position: Int) {
        // Example: nine photos and no marker; deleting one leaves eight, so the marker is appended
        // again and the add tile returns.
        mImagePathList.removeAt(position)
        if (mImagePathList.size < MAX_UPLOAD_SUM && !mImagePathList.contains("image_add_url")) {
            mImagePathList.add("image_add_url")
        }

        mSelectPhotoAdapter.notifyDataSetChanged()
    }

    private fun addCapturePhoto() {
        // The marker is taken out first so the new photo goes after the existing ones and the
        // marker can be re-added at the end.
        if (mImagePathList.contains("image_add_url")) {
            mImagePathList.remove("image_add_url")
        }
        mImagePathList.add(mCapturePhotoPath)
        if (mImagePathList.size < MAX_UPLOAD_SUM && !mImagePathList.contains("image_add_url")) {
            mImagePathList.add("image_add_url")
        }

        mSelectPhotoAdapter.notifyDataSetChanged()
    }

    private fun addSelectPhoto(data: Intent) {
        val code = data.getIntExtra("select_photo_code", -1)
        // Only results carrying code 100 are accepted. Anything else, including a missing extra
        // that reads as -1, is ignored.
        if (code != 100) {
            return
        }

        // "加号"始终保持在最后一位
        if (mImagePathList.contains("image_add_url")) {
            mImagePathList.remove("image_add_url")
        }

        var toRefresh = false
        val paths = data.getStringArrayListExtra("select_photo_path")
        for (path in paths!!) {
            // Paths already in the grid are skipped without a message.
            if (mImagePathList.contains(path)) {
                continue
            }

            // Example: with seven photos and four picked, two are added, the count reaches nine,
            // the toast is shown and the rest are dropped, and no marker is re-added.
            if (mImagePathList.size == MAX_UPLOAD_SUM) {
                showToast("最多可添加" + MAX_UPLOAD_SUM + "张图片/视频")
                break
            }

            mImagePathList.add(path)
            toRefresh = true
        }

        if (mImagePathList.size < MAX_UPLOAD_SUM && !mImagePathList.contains("image_add_url")) {
            mImagePathList.add("image_add_url")
        }

        // The grid is redrawn only when at least one new path was added.
        if (toRefresh) {
            mSelectPhotoAdapter.notifyDataSetChanged()
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_add_topic
    }

    override fun maxUploadSum(): Int {
        // 此时需要剔除最后一张加号图片
        val hasAddIcon = mImagePathList.contains("image_add_url")
        // Example: three photos plus the marker gives size 4 and validSum 3, so six more may be
        // picked.
        val validSum = if (hasAddIcon) mImagePathList.size - 1 else mImagePathList.size
        return MAX_UPLOAD_SUM - validSum
    }

    override fun onFinishUpload() {
        // Sends the post once uploading ends, and initParams attaches mFileUploadIds from the base
        // class.
        loadData(API.ADD_TOPIC, true)
    }

    override fun initParams(param: MParam) {
        super.initParams(param)

        when (param.api) {
            API.ADD_TOPIC -> {
                // snsClubId is left out when mClub is null, though submit already requires a club.
                mClub?.let { param.addParam("snsClubId", it.snsClubId) }
                param.addParam("content", mContent)
                // City is always sent as an empty string.
                param.addParam("lbsCity", "")
                param.addParam("fileUploadIds", mFileUploadIds)
            }

            else -> {

            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        super.disposeResult(api, response)

        // A null response counts as a failed request for every API.
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }

        when (api) {
            API.CLUB_OPTIONS -> {
                val resultClubOptions = fromJson(response, ResultClubOptions::class.java)
                if (!resultClubOptions.isSuccess) {
                    return
                }

                val data = resultClubOptions.data
                if (data != null && data.clubs.isNotEmpty()) {
                    // Only the first club is used. A failed result or an empty list leaves mClub
                    // null.
                    mClub = data.clubs[0]
                }
            }

            API.ADD_TOPIC -> {
                val result = fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.friendlyMessage)
                    return
                }

                // 发送事件，告诉上一个界面去刷新数据
                EventBus.getDefault().post(TopicEvent())

                // 关闭动态发布界面
                finish()
            }

            else -> {

            }
        }
    }

    /**
     * 此时点击返回键
     * 有可能表情面板还是展开状态
     * 此时需要将表情下拉隐藏，而不是直接返回至上个界面
     */
    override fun onBackPressed() {
        // With the panel open, back only hides the panel and the screen stays.
        if (mEmojiContainer.isShown) {
            mEmojiContainer.visibility = View.GONE

            return
        }

        super.onBackPressed()
    }

    /**
     * 如果点击的位置是回复区域之外的点 那么需要隐藏键盘 使得界面达到最初状态
     *
     * @param ev 触摸事件
     * @return 事件处理状态
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only ACTION_DOWN is checked, and the event is always passed on to super so views still
        // receive it.
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            if (isShouldHideInput(ev)) {
                hideSoftInput()
                mEmojiContainer.visibility = View.GONE
                mLlReply.visibility = View.GONE
            }
        }

        return super.dispatchTouchEvent(ev)
    }

    private fun isShouldHideInput(event: MotionEvent): Boolean {
        // 在屏幕上的坐标
        val coord = intArrayOf(0, 0)
        // Gets the reply bar's top-left corner in window coordinates, to compare with the touch
        // point.
        mLlReply.getLocationInWindow(coord)
        val y = coord[1]
        val x = coord[0]

        val right = coord[0] + mLlReply.width

        // True for touches above the reply bar's top edge and strictly between its left and right
        // edges. Touches on or below the bar, or beside it, keep the keyboard.
        return event.x > x && event.x < right && event.y < y
    }

    private fun initEmojiData() {
        mEmojiContainer = findViewById(R.id.add_topic_emoji_container)
        mViewPager = findViewById(R.id.add_topic_emoji_viewpager)
        mIndicator = findViewById(R.id.add_topic_emoji_indicator)

        initEmojiView()

        mViewPager.adapter = mEmojiPageAdapter
        mIndicator.setViewPager(mViewPager)
    }

    /**
     * 初始化各种视图，
     * 每页20个Emoji + 1个删除按钮
     */
    private fun initEmojiView() {
        // The parsed list's last entry is taken as the delete item and reused as each page's
        // delete button.
        mEmojiList.addAll(parseEmojiData(this))

        // 将删除按钮插入到每页的集合中，这样会导致每页回显的表情不足21个，不理想
        val delBt = mEmojiList[mEmojiList.size - 1]
        // The range is fixed at the original size, and each insertion shifts later entries, so
        // inserting at i-1 lands on slot 20 of each page. Example: 50 parsed items; i=21 inserts
        // at 20 and i=42 inserts at 41, giving 52 items with delete items at 20, 41 and 51.
        for (i in 1 until mEmojiList.size) {
            // 删除按钮
            if (i % 21 == 0) {
                mEmojiList.add(i - 1, delBt)
            }
        }

        initEmojiGrid()
    }

    /**
     * 解析asset里的txt文件，提取Emoji数据
     *
     * @param context 上下文
     * @return Emoji列表
     */
    private fun parseEmojiData(context: Context): ArrayList<Emoji> {
        // Reads the emoji.txt asset as JSON, and the TypeToken keeps the Emoji element type for
        // Gson.
        val content = ResourceUtil.getFromAssets(context, "emoji.txt")

        val type = object : TypeToken<ArrayList<Emoji>>() {

        }.type

        return F.fromJson(content, type)
    }

    /**
     * 初始化表情控件
     */
    private fun initEmojiGrid() {
        val itemDecorationParams = HashMap<String, Int>()
        val space = resources.getDimensionPixelSize(R.dimen.x2)
        itemDecorationParams.put(SpacesItemDecoration.TOP_DECORATION, space)
        itemDecorationParams.put(SpacesItemDecoration.BOTTOM_DECORATION, space)
        itemDecorationParams.put(SpacesItemDecoration.LEFT_DECORATION, space)
        itemDecorationParams.put(SpacesItemDecoration.RIGHT_DECORATION, space)

        // 表示是否继续拆分数据
        var toGo = true
        while (toGo) {
            // Each pass builds one page as a 7-column grid, and 21 items fill three rows.
            val rv = RecyclerView(this)
            rv.layoutManager = GridLayoutManager(this, 7)
            rv.addItemDecoration(SpacesItemDecoration(itemDecorationParams))
            val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
            rv.layoutParams = layoutParams
            val curPageSum = 21
            val next = mNext + curPageSum
            // Handles the last page. With 52 items: mNext is 42 and next is 63, which is at least
            // 52; 63−52=11 is at most 21, so items 42–51 become a 10-item page, mLastPageCnt =
            // 52−63+21 = 10, and the loop stops.
            if (mEmojiList.size == 0 || next >= mEmojiList.size) {
                if (next - mEmojiList.size <= curPageSum) {
                    val subEmojiList = mEmojiList.subList(mNext, mEmojiList.size)
                    val emojiAdapter = EmojiAdapter(this, subEmojiList)
                    emojiAdapter.setOnEmojiItemClickListener(this)
                    rv.adapter = emojiAdapter
                    // 剩余的数据不足21个
                    mNext = mEmojiList.size - 1
                    mLastPageCnt = mEmojiList.size - next + curPageSum
                    mEmojiRvViewList.add(rv)
                }
                toGo = false
                continue
            }

            // A full page of 21 items. mNext then moves on to the next slice.
            val subEmojiList = mEmojiList.subList(mNext, next)
            val emojiAdapter = EmojiAdapter(this, subEmojiList)
            emojiAdapter.setOnEmojiItemClickListener(this)
            rv.adapter = emojiAdapter
            mNext = next
            mEmojiRvViewList.add(rv)
        }

        // Pages are handed to the pager adapter only after all of them are built.
        mEmojiPageAdapter = EmojiPageAdapter(mEmojiRvViewList)
    }

    /**
     * EMOJI item点击事件，对应的插入到EditText里
     *
     * @param position item位置
     */
    override fun onEmojiItemClick(position: Int) {
        // Position 20 is the delete slot on full pages, and mLastPageCnt−1 is the delete slot on
        // the last page. Any other position maps to index currentItem×21+position, e.g. page 1,
        // position 3 gives index 24.
        if (position != 20 && (mViewPager.currentItem != mViewPager.adapter!!.count - 1 || position != mLastPageCnt - 1)) {
            val emoji = mEmojiList[mViewPager.currentItem * 7 * 3 + position]
            mEtContent.append(emoji.code)
        } else {
            delete()
        }
    }

    /**
     * 删除输入框中的最后一个字符
     */
    private fun delete() {
        // Deletes only when the cursor is not at the start, and then removes the final character
        // of the whole text.
        val index = mEtContent.selectionStart
        if (index > 0) {
            val content = mEtContent.text.toString()
            if (TextUtils.isEmpty(content)) {
                return
            } else {
                mEtContent.editableText.delete(content.length - 1, content.length)
            }
        }
    }

    override fun onKeyboardStateChanged(state: Int) {
        // 键盘显示
        if (state == 1) {
            // 表情箱正在显示
            if (mEmojiContainer.isShown) {
                mLlReply.visibility = View.GONE
                mEmojiContainer.visibility = View.GONE
            }

            // 从底部滑出到底部消失
            val animation = TranslateAnimation(0f, 0f, 0f, mEmojiContainer.height.toFloat())
            // When the keyboard shows, the bottom block slides down by the panel height, and at
            // the end the reply bar is shown and the panel is kept hidden.
            animation.duration = 300
            mLlBottom.startAnimation(animation)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation) {
                    mLlReply.visibility = View.VISIBLE
                    mEmojiContainer.visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation) {

                }

                override fun onAnimationStart(animation: Animation) {

                }
            })
        } else if (state == 2) {
            // For state 2, the reply bar is hidden unless the emoji panel is open.
            if (!mEmojiContainer.isShown) {
                mLlReply.visibility = View.GONE
            }
        }

    }
}
