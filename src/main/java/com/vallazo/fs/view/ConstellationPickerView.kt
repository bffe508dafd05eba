/*
 * Feeds Constellation items to the ItemPickerView wheel, labelled by name, and passes each changed
 * selection to the listener last set; until one is set, selections are dropped. A null name draws
 * an empty row.
 */
package com.vallazo.fs.view

import android.content.Context
import android.util.AttributeSet
import com.vallazo.fs.model.Constellation

/** A wheel of constellations, each row showing its name. */
class ConstellationPickerView(context: Context, attrs: AttributeSet?) : ItemPickerView<Constellation>(context, attrs) {

    private var mListener: OnSelectListener? = null

    fun setOnSelectListener(listener: OnSelectListener) {
        mListener = listener
    }

    override fun label(item: Constellation): String? = item.name

    override fun onItemSelected(item: Constellation) {
        mListener?.onSelect(item)
    }

    interface OnSelectListener {
        fun onSelect(constellation: Constellation?)
    }
}
