/*
 * A bottom menu for picking an image source: take a picture or choose from the gallery. Each press
 * is forwarded to OnUploadMenuSelectListener, and then the dialog is dismissed.
 */
package com.vallazo.fs.dialog

import android.content.Context
import android.view.View
import com.vallazo.common.dialog.BaseDialog
import com.vallazo.common.dialog.effects.EffectsType
import com.vallazo.fs.R

class UploadMenuDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    private var mListener: OnUploadMenuSelectListener? = null

    override fun initView() {
        mainView = findViewById(R.id.main)

        window?.setWindowAnimations(R.style.DialogSlideBottomAnimation)
    }

    override fun setListener() {
        super.setListener()
        val ids = intArrayOf(
            R.id.upload_menu_btn_take_picture,
            R.id.upload_menu_btn_from_gallery,
            R.id.upload_menu_btn_cancel
        )
        for (id in ids) findViewById<View>(id).setOnClickListener(this)
    }

    /**
     * The cancel id has no branch, so it only dismisses. The two action branches notify the
     * listener first and then close. With no listener set, every button simply closes the dialog.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.upload_menu_btn_take_picture -> {
                mListener?.takePicture()
            }
            R.id.upload_menu_btn_from_gallery -> {
                mListener?.fromGallery()
            }
        }
        dismiss()
    }

    fun setOnUploadMenuSelectListener(listener: OnUploadMenuSelectListener) {
        mListener = listener
    }

    override fun getLayoutResID(): Int {
        return R.layout.upload_menu_dialog
    }

    override fun initEffectsType(): EffectsType? {
        return null
    }
}
