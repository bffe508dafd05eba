/*
 * Lets the user pick a country from a wheel in a bottom-sliding dialog and reports it to one
 * listener. setData loads the wheel and sets the default. The wheel's select callback tracks each
 * scroll in mSelectCountry, and onClick forwards that value on select before dismissing on either
 * button.
 */
package com.vallazo.fs.dialog

import android.content.Context
import android.view.View
import com.vallazo.common.dialog.BaseDialog
import com.vallazo.common.dialog.effects.EffectsType
import com.vallazo.fs.R
import com.vallazo.fs.model.Country
import com.vallazo.fs.view.CountryPickerView

class SelectCountryDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    /**
     * Read only at confirm, so it holds the last wheel callback or the setData default, whichever
     * came later.
     */
    private var mSelectCountry: Country? = null

    private var mPvCountry: CountryPickerView? = null
    private var mListener: OnSelectCountryListener? = null

    override fun getLayoutResID(): Int = R.layout.select_country_dialog

    override fun initView() {
        mainView = findViewById(R.id.main)
        window?.setWindowAnimations(R.style.DialogSlideBottomAnimation)
        mPvCountry = findViewById(R.id.select_country_pv)
    }

    override fun initEffectsType(): EffectsType? = null

    override fun setListener() {
        super.setListener()
        val ids = intArrayOf(R.id.select_country_tv_cancel, R.id.select_country_tv_select)
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }
        mPvCountry?.setOnSelectListener(object : CountryPickerView.OnSelectListener {
            override fun onSelect(country: Country?) {
                mSelectCountry = country
            }
        })
    }

    override fun onClick(v: View?) {
        // Any id other than select, including cancel, only dismisses.
        when (v!!.id) {
            R.id.select_country_tv_select -> {
                mListener?.onSelectCountry(mSelectCountry)
            }
        }
        dismiss()
    }

    fun setData(data: java.util.ArrayList<Country>) {
        create() // binds the picker on the first call, before the first show
        mPvCountry?.setData(data)
        // Defaults to the first country, matching the picker's first row. An empty list throws.
        mSelectCountry = data[0]
    }

    /**
     * Only the most recent listener is kept, and with none set, confirm just closes the dialog.
     */
    fun setOnSelectCountryListener(listener: OnSelectCountryListener) {
        this.mListener = listener
    }

    interface OnSelectCountryListener {
        fun onSelectCountry(country: Country?)
    }
}
