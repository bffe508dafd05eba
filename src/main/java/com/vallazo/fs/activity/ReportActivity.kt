/*
 * Screen for reporting another user, whose id comes from the "user_id" intent extra. The reason
 * list is fetched from REPORT_REASON on the first tap of the reason row and then cached for later
 * taps. Photos are kept in one list shared with the grid adapter, which also holds an
 * "image_add_url" entry that draws the add tile. Submitting checks the reason and the detail text,
 * then asks for confirmation. With photos, the report is sent from onFinishUpload once the base
 * class has uploaded them; without photos, it is sent at once, and initParams and disposeResult
 * handle both requests.
 */
package com.vallazo.fs.activity

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vallazo.common.dialog.OnHintListener
import com.vallazo.common.dialog.OnNewClickListener
import com.vallazo.common.util.statusbar.StatusBarCompat
import com.vallazo.fs.F
import com.vallazo.fs.R
import com.vallazo.fs.adapter.SelectPhotoAdapter
import com.vallazo.fs.constants.API
import com.vallazo.fs.constants.RequestCode
import com.vallazo.fs.dialog.SelectReportReasonDialog
import com.vallazo.fs.model.MParam
import com.vallazo.fs.model.ReportReason
import com.vallazo.fs.result.Result
import com.vallazo.fs.result.ResultReportReason
import com.vallazo.fs.util.SpacesItemDecoration

/**
 * 举报的界面
 */
class ReportActivity : UploadPhotoBaseActivity(), View.OnClickListener, SelectPhotoAdapter.OnSelectPhotoListener {

    private lateinit var mEtContent: EditText// 详情
    private lateinit var mTvReason: TextView// 原因

    private lateinit var mSelectPhotoAdapter: SelectPhotoAdapter
    private lateinit var mRvPhoto: RecyclerView

    private var mUserId: Long = 0// 被举报用户的id
    /**
     * The adapter renders this exact list, so every change here must be followed by a notify call.
     * It holds the chosen paths plus at most one "image_add_url" entry, which is appended last
     * while the list has fewer than MAX_UPLOAD_SUM entries.
     */
    private var mImagePathList: ArrayList<String> = ArrayList()// 所选择的图片

    /**
     * This is filled once from the REPORT_REASON response; while it is non-empty, later taps reuse
     * it without a request.
     */
    private var mReportReasonList: ArrayList<ReportReason> = ArrayList()// 举报原因集合

    private var mSelectReportReasonDialog: SelectReportReasonDialog? = null// 选择举报原因对话框

    private var mSelectReason: ReportReason? = null// 所选择的举报原因

    private var mContent = ""// 举报详情

    /**
     * These are the uploaded image urls sent as imgUrls; the list is cleared before each compress
     * run, so a repeated submit does not send old urls twice.
     */
    private var mImgUrls = ArrayList<String>()// 上传的图片路径集合

    /**
     * The limit counts list entries including the add entry, so nine real photos leave no add
     * tile.
     */
    private val MAX_UPLOAD_SUM = 9

    override fun getLayoutResID(): Int = R.layout.activity_report

    override fun init() {
        loadExtraData()
        initView()
        setListener()
    }

    private fun loadExtraData() {
        // Without extras mUserId stays 0, and that value is later sent as toReportUserId.
        var bundle = intent.extras ?: return
        mUserId = bundle.getLong("user_id", 0)
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)

        mTvReason = findViewById(R.id.report_tv_reason)// 原因
        mEtContent = findViewById(R.id.report_et_content)// 详情

        var spaceParam: HashMap<String, Int> = HashMap()
        var spacing = resources.getDimensionPixelSize(R.dimen.x8)
        spaceParam[SpacesItemDecoration.TOP_DECORATION] = spacing
        spaceParam[SpacesItemDecoration.BOTTOM_DECORATION] = spacing
        spaceParam[SpacesItemDecoration.LEFT_DECORATION] = spacing
        spaceParam[SpacesItemDecoration.RIGHT_DECORATION] = spacing
        // The list starts with only the add entry, so an empty grid shows one add tile.
        mImagePathList.add("image_add_url")// 添加一个添加按钮
        mSelectPhotoAdapter = SelectPhotoAdapter(this, mImagePathList)
        mRvPhoto = findViewById(R.id.report_rv_photo)// 图片
        mRvPhoto.layoutManager = GridLayoutManager(this, 4)
        mRvPhoto.addItemDecoration(SpacesItemDecoration(spaceParam))
        mRvPhoto.adapter = mSelectPhotoAdapter
        mRvPhoto.isFocusable = false
    }

    private fun setListener() {
        // 触摸时让详情输入框可以获取焦点
        (findViewById<View>(R.id.report_et_content)).setOnTouchListener { v, event ->
            v.isFocusable = true
            v.isFocusableInTouchMode = true
            false

        }
        val ids = intArrayOf(R.id.btn_back, R.id.report_ll_reason, R.id.report_btn_submit)
        for (id in ids) {
            (findViewById<View>(id)).setOnClickListener(this)
        }

        mSelectPhotoAdapter.setOnSelectPhotoListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {// 返回
                finish()
            }
            R.id.report_ll_reason -> {// 选择原因
                if (mReportReasonList.isEmpty()) {
                    // The dialog is not opened here; disposeResult opens it once the reasons
                    // arrive.
                    loadData(API.REPORT_REASON, true)
                } else {
                    showSelectReportReasonDialog(mReportReasonList)
                }
            }
            R.id.report_btn_submit -> {// 提交
                checkBeforeSubmit()
            }
        }
    }

    /**
     * 展示选择举报原因对话框
     */
    private fun showSelectReportReasonDialog(data: ArrayList<ReportReason>) {
        // The dialog is created once and reused; its data and listener are set again on every
        // show.
        if (mSelectReportReasonDialog == null) {
            mSelectReportReasonDialog = SelectReportReasonDialog(this)
        }
        mSelectReportReasonDialog!!.setData(data)
        mSelectReportReasonDialog!!.setOnSelectReportReasonListener(object : SelectReportReasonDialog.OnSelectReportReasonListener {
            override fun onSelectReportReason(reason: ReportReason?) {
                if (null != reason) {
                    mSelectReason = reason// 保存所选中的举报原因
                    mTvReason.text = reason.content// 设置所选的值
                }
            }

        })
        val attributes = mSelectReportReasonDialog!!.window?.attributes
        // The full display width and bottom gravity make the dialog show as a sheet along the
        // screen bottom.
        attributes?.width = F.mDisplayWidth// 设置最大允许的宽度
        mSelectReportReasonDialog!!.window?.attributes = attributes
        mSelectReportReasonDialog!!.window?.setGravity(Gravity.BOTTOM)
        mSelectReportReasonDialog!!.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {// 操作成功
            if (requestCode == RequestCode.CAPTURE_PHOTO) {// 拍照
                addCapturePhoto()
            } else if (requestCode == RequestCode.SELECT_MEDIA) {
                // data!! assumes a successful media pick always returns an intent.
                addSelectPhoto(data!!)
            }
        }
    }

    /**
     * 添加图片的点击事件
     */
    override fun onAddPhoto() {
        showUploadMenuDialog()
    }

    /**
     * 删除图片
     */
    override fun onSelectPhotoDelete(position: Int) {
        // The position indexes this same list. The add entry comes back afterwards; for example,
        // with nine photos and no tile, deleting one leaves eight entries and then the tile makes
        // nine.
        mImagePathList.removeAt(position)
        if (mImagePathList.size < MAX_UPLOAD_SUM && !mImagePathList.contains("image_add_url")) {
            mImagePathList.add("image_add_url")
        }
        mSelectPhotoAdapter.notifyDataSetChanged()
    }

    /**
     * 添加拍摄图片至集合
     */
    private fun addCapturePhoto() {
        // The add entry is taken out first so the new photo lands before it, and then it is
        // appended again at the end.
        if (mImagePathList.contains("image_add_url")) {
            mImagePathList.remove("image_add_url")
        }
        mImagePathList.add(mCapturePhotoPath)
        if (mImagePathList.size < MAX_UPLOAD_SUM && !mImagePathList.contains("image_add_url")) {// 小于最大数量并且不包含添加按钮
            mImagePathList.add("image_add_url")
        }
        mSelectPhotoAdapter.notifyDataSetChanged()
    }

    /**
     * 将所选图片、视频的文件添加到界面展示
     */
    private fun addSelectPhoto(data: Intent) {
        // Only a result whose "select_photo_code" extra equals 100 is accepted; any other result
        // leaves the list untouched.
        if (data.getIntExtra("select_photo_code", -1) != 100) return

        if (mImagePathList.contains("image_add_url")) {
            mImagePathList.remove("image_add_url")// 先删除添加按钮
        }

        var selectPaths: ArrayList<String>? = data.getStringArrayListExtra("select_photo_path")
        var hasData = false
        for (path in selectPaths!!) {
            if (mImagePathList.contains(path)) {// 如果已经添加过了就跳过
                continue
            }

            // The add entry was removed above, so size counts real photos only. For example, with
            // seven photos and four picked, two are added, the third hits nine, the toast shows
            // and the loop stops. No tile is re-added after that.
            if (mImagePathList.size == MAX_UPLOAD_SUM) {
                showToast("最多可添加" + MAX_UPLOAD_SUM + "张图片/视频")
                break
            }

            mImagePathList.add(path)
            hasData = true
        }
        if (mImagePathList.size < MAX_UPLOAD_SUM && !mImagePathList.contains("image_add_url")) {
            mImagePathList.add("image_add_url")
        }
        // When nothing new was added, the add entry is back at the end as before, so no refresh is
        // needed.
        if (hasData) {
            mSelectPhotoAdapter.notifyDataSetChanged()
        }
    }

    /**
     * 最多可选择的上传文件的数量
     */
    override fun maxUploadSum(): Int {
        // For example, three photos plus the tile make four entries, and 9 − 3 leaves 6 more
        // allowed; nine photos without a tile leave 0.
        val hasAddBtn = mImagePathList.contains("image_add_url")// 是否包含了添加按钮
        val photoCount = if (hasAddBtn) {
            mImagePathList.size - 1// 因为有添加按钮，所以占用了一个数量
        } else {
            mImagePathList.size
        }

        return MAX_UPLOAD_SUM - photoCount// 最大数量-当前已选择的数量=可添加的数量
    }

    /**
     * 在提交之前检测条件是否满足
     */
    private fun checkBeforeSubmit() {
        mContent = mEtContent.text.toString()
        // The reason is checked before the detail, so only the first missing item is reported.
        if (mSelectReason == null) {
            showToast("请选择举报原因")
            return
        } else if (TextUtils.isEmpty(mContent)) {
            showToast("请填写详情")
            return
        }

        showNewAlertsDialog("确认举报该会员？", "取消", "确定", object : OnNewClickListener {
            override fun onRightClick() {// 右侧按钮被点击
                // A copy is used so that removing the add entry does not change the list the grid
                // displays.
                var paths = ArrayList<String>()// 需要压缩的图片路径集合
                paths.addAll(mImagePathList)
                if (paths.contains("image_add_url")) {// 包含了添加的按钮
                    paths.remove("image_add_url")
                }
                if (paths.size > 0) {// 包含了图片
                    mImgUrls.clear()
                    // Upload starts at index 0; in this branch the report is sent later from
                    // onFinishUpload, not here.
                    compressPhoto(paths, 0)
                } else {// 没有添加图片，直接上传数据
                    loadData(API.REPORT_USER, true)
                }
            }

            override fun onLeftClick() {// 取消

            }

        })
    }

    /**
     * 完成了所有文件的上传
     */
    override fun onFinishUpload() {
        // Each uploaded entry from the base class's mImgParams adds its originalUrl, after
        // mImgUrls was cleared at submit.
        for (imgParam in mImgParams) {
            mImgUrls.add(imgParam.originalUrl)
        }
        loadData(API.REPORT_USER, true)
    }

    override fun initParams(param: MParam) {
        super.initParams(param)
        when (param.api) {
            API.REPORT_USER -> {// 提交举报资料
                param.addParam("content", mContent)
                param.addParam("toReportUserId", mUserId)
                param.addParam("imgUrls", mImgUrls)
                // mSelectReason!! relies on checkBeforeSubmit having stopped when no reason was
                // chosen.
                param.addParam("reportReasonDetail", mSelectReason!!.content)
            }
            else -> {}
        }
    }

    override fun disposeResult(api: API, response: String?) {
        super.disposeResult(api, response)
        // A null response shows the same failure toast for either request.
        if (null == response) {
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.REPORT_REASON -> {// 举报原因列表
                val result = fromJson(response, ResultReportReason::class.java)
                // A failed reason fetch returns silently and leaves the cache empty, so the next
                // tap requests it again.
                if (!result.isSuccess) {
                    return
                }
                val data = result.data
                mReportReasonList.addAll(data)
                showSelectReportReasonDialog(mReportReasonList)
            }
            API.REPORT_USER -> {// 提交举报资料
                val result = fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.friendlyMessage)
                    return
                }
                // Dismissing the thank-you hint closes the screen, and only a successful report
                // reaches this point.
                showNewHintDialog("感谢您的举报\n我们工作人员将尽快核实", object : OnHintListener {
                    override fun onHint() {
                        finish()
                    }

                })
            }
            else -> {}
        }
    }

}
