/*
 * Presents a constellation wheel in a dialog that slides up from the bottom and reports the
 * confirmed choice to one listener. The caller supplies the entries through setData, which also
 * picks the default. Scrolling then updates mSelectConstellation through the wheel's callback. The
 * select button forwards the current value, the cancel button forwards nothing, and both dismiss.
 */
package com.vallazo.fs.dialog

import android.content.Context
import android.view.View
import com.vallazo.common.dialog.BaseDialog
import com.vallazo.common.dialog.effects.EffectsType
import com.vallazo.fs.R
import com.vallazo.fs.model.Constellation
import com.vallazo.fs.view.ConstellationPickerView

class SelectConstellationDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    /**
     * Remains null if the dialog is confirmed before setData or any wheel selection, and the
     * listener then receives null.
     */
    private var mSelectConstellation: Constellation? = null

    private var mPvConstellation: ConstellationPickerView? = null
    private var mListener: OnSelectConstellationListener? = null

    override fun getLayoutResID(): Int = R.layout.select_constellation_dialog

    override fun initView() {
        mainView = findViewById(R.id.main)
        window?.setWindowAnimations(R.style.DialogSlideBottomAnimation)
        mPvConstellation = findViewById(R.id.select_constellation_pv)
    }

    override fun initEffectsType(): EffectsType? = null

    override fun setListener() {
        super.setListener()
        val ids = intArrayOf(R.id.select_constellation_tv_cancel, R.id.select_constellation_tv_select)
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }
        mPvConstellation?.setOnSelectListener(object : ConstellationPickerView.OnSelectListener {
            override fun onSelect(constellation: Constellation?) {
                // A null from the wheel is stored as it is and passed on at confirm.
                mSelectConstellation = constellation
            }
        })
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.select_constellation_tv_select -> {
                mListener?.onSelectConstellation(mSelectConstellation)
            }
        }
        dismiss()
    }

    /**
     * Calling it again replaces the wheel data and resets the choice to the new first entry.
     */
    fun setData(data: java.util.ArrayList<Constellation>) {
        create() // binds the picker on the first call, before the first show
        mPvConstellation?.setData(data)
        // The first entry is the default, so confirming without scrolling reports data[0]. An
        // empty list throws IndexOutOfBoundsException.
        mSelectConstellation = data[0]
    }

    fun setOnSelectConstellationListener(listener: OnSelectConstellationListener) {
        this.mListener = listener
    }

    interface OnSelectConstellationListener {
        fun onSelectConstellation(constellation: Constellation?)
    }
}
