/*
 * Shows a bottom-sliding dialog with a city wheel that the caller fills through setData, and
 * passes the confirmed City to a single listener. setData sets mSelectCity to the first entry. The
 * wheel's select callback overwrites it as the user scrolls, and the select button reports it
 * before the dialog closes.
 */
package com.vallazo.fs.dialog

import android.content.Context
import android.view.View
import com.vallazo.common.dialog.BaseDialog
import com.vallazo.common.dialog.effects.EffectsType
import com.vallazo.fs.R
import com.vallazo.fs.model.City
import com.vallazo.fs.view.CityPickerView

class SelectCityDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    /**
     * Stays null until setData or a wheel selection runs, and confirming in that state reports
     * null.
     */
    private var mSelectCity: City? = null

    private var mPvCity: CityPickerView? = null
    private var mListener: OnSelectCityListener? = null

    override fun getLayoutResID(): Int = R.layout.select_city_dialog

    override fun initView() {
        mainView = findViewById(R.id.main)
        window?.setWindowAnimations(R.style.DialogSlideBottomAnimation)
        mPvCity = findViewById(R.id.select_city_pv)
    }

    override fun initEffectsType(): EffectsType? = null

    override fun setListener() {
        super.setListener()
        val ids = intArrayOf(R.id.select_city_tv_cancel, R.id.select_city_tv_select)
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }
        mPvCity?.setOnSelectListener(object : CityPickerView.OnSelectListener {
            override fun onSelect(city: City?) {
                mSelectCity = city
            }
        })
    }

    override fun onClick(v: View?) {
        // Cancel falls through to dismiss without calling the listener.
        when (v!!.id) {
            R.id.select_city_tv_select -> {
                mListener?.onSelectCity(mSelectCity)
            }
        }
        dismiss()
    }

    fun setData(data: ArrayList<City>) {
        create() // binds the picker on the first call, before the first show
        mPvCity?.setData(data)
        // The default matches the picker's first row. An empty list throws here.
        mSelectCity = data[0]
    }

    /**
     * Holds one listener, so a second call replaces the first.
     */
    fun setOnSelectCityListener(listener: OnSelectCityListener) {
        this.mListener = listener
    }

    interface OnSelectCityListener {
        fun onSelectCity(city: City?)
    }
}
