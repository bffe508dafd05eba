/*
 * Builds a four-column grid of the image paths the MediaStore lists and keeps a picked subset, in
 * picking order, capped at maxSum. Paths are read once in init before the adapter is attached;
 * each tap goes through toggle, which updates the list and the done button, and the tapped cell
 * then re-reads the selection for its checkbox. Done returns a copy of the picked paths.
 */
package com.vallazo.fs.view.mediapicker.activity

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vallazo.common.activity.BaseActivity
import com.vallazo.fs.F
import com.vallazo.fs.R
import com.vallazo.fs.util.AlxImageLoader

/**
 * Lists the images on the device, newest first, and lets the user pick up to "maxSum" of them.
 * Done returns RESULT_OK with "select_photo_code" = 100 and the picked paths in "select_photo_path".
 */
class MediaPickerActivity : BaseActivity(), View.OnClickListener {
    private val mPaths = ArrayList<String>()
    private val mSelected = ArrayList<String>()
    private var mMaxSum = 1
    private lateinit var mBtnDone: TextView

    override fun getLayoutResID() = R.layout.activity_media_picker

    override fun init() {
        // Without the extra, a single image may be picked.
        mMaxSum = intent.getIntExtra("maxSum", 1)
        mBtnDone = findViewById(R.id.media_picker_btn_done)
        loadImages()
        findViewById<RecyclerView>(R.id.media_picker_rv).run {
            layoutManager = GridLayoutManager(this@MediaPickerActivity, 4)
            adapter = PhotoAdapter()
        }
        for (id in intArrayOf(R.id.btn_back, R.id.media_picker_btn_done)) findViewById<View>(id).setOnClickListener(this)
        updateDone()
    }

    private fun loadImages() {
        // Only the file path column is read, newest first; a null cursor leaves the grid empty and
        // rows with a null path are skipped.
        contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media.DATA),
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")?.use {
            while (it.moveToNext()) it.getString(0)?.let { path -> mPaths.add(path) }
        }
    }

    private fun updateDone() {
        mBtnDone.text = getString(R.string.media_picker_done, mSelected.size, mMaxSum)
        // Done stays disabled until at least one image is picked; its label is formatted with the
        // picked count and the cap.
        mBtnDone.isEnabled = mSelected.isNotEmpty()
    }

    private fun toggle(path: String) {
        // remove returning true means the path was picked and is now unpicked; otherwise it is
        // added only below the cap, so with maxSum 3 and three picked, a fourth tap shows a toast
        // and changes nothing.
        if (!mSelected.remove(path)) {
            if (mSelected.size >= mMaxSum) {
                showToast(getString(R.string.media_picker_max, mMaxSum))
                return
            }
            mSelected.add(path)
        }
        updateDone()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
            R.id.media_picker_btn_done -> {
                setResult(Activity.RESULT_OK, Intent().putExtra("select_photo_code", 100)
                        .putStringArrayListExtra("select_photo_path", ArrayList(mSelected)))
                finish()
            }
            else -> {
            }
        }
    }

    private inner class PhotoAdapter : RecyclerView.Adapter<PhotoAdapter.Holder>() {
        private val mLoader = AlxImageLoader(this@MediaPickerActivity)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_media_picker, parent, false))

        override fun getItemCount() = mPaths.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val path = mPaths[position]
            // Thumbnails are requested at a quarter of the screen width, matching the four
            // columns.
            mLoader.setAsyncBitmapFromSD(path, holder.img, F.mDisplayWidth / 4, false, true, true)
            holder.check.isChecked = path in mSelected
            holder.itemView.setOnClickListener {
                toggle(path)
                // Read back from the selection, so a tap refused at the cap leaves the box
                // unchecked.
                holder.check.isChecked = path in mSelected
            }
        }

        inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val img: ImageView = itemView.findViewById(R.id.item_media_picker_img)
            val check: CheckBox = itemView.findViewById(R.id.item_media_picker_cb)
        }
    }
}
