/*
 * Feeds City items to the ItemPickerView wheel, labelled by their city field, and passes each
 * changed selection to the one listener set, if any; a later setOnSelectListener replaces it.
 */
package com.vallazo.fs.view

import android.content.Context
import android.util.AttributeSet
import com.vallazo.fs.model.City

/** A wheel of cities, each row showing its name. */
class CityPickerView(context: Context, attrs: AttributeSet?) : ItemPickerView<City>(context, attrs) {

    private var mListener: OnSelectListener? = null

    fun setOnSelectListener(listener: OnSelectListener) {
        mListener = listener
    }

    override fun label(item: City): String? = item.city

    override fun onItemSelected(item: City) {
        mListener?.onSelect(item)
    }

    interface OnSelectListener {
        fun onSelect(city: City?)
    }
}
