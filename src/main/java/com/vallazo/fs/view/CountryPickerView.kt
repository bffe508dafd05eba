/*
 * Feeds Country items to the ItemPickerView wheel, labelled by their country field; a changed
 * selection goes to the listener last set through setOnSelectListener, and is dropped while none
 * is set.
 */
package com.vallazo.fs.view

import android.content.Context
import android.util.AttributeSet
import com.vallazo.fs.model.Country

/** A wheel of countries, each row showing its name. */
class CountryPickerView(context: Context, attrs: AttributeSet?) : ItemPickerView<Country>(context, attrs) {

    private var mListener: OnSelectListener? = null

    fun setOnSelectListener(listener: OnSelectListener) {
        mListener = listener
    }

    override fun label(item: Country): String? = item.country

    override fun onItemSelected(item: Country) {
        mListener?.onSelect(item)
    }

    interface OnSelectListener {
        fun onSelect(country: Country?)
    }
}
