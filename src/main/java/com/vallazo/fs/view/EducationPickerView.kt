/*
 * Feeds Education items to the ItemPickerView wheel, labelled by name. The wheel reports a
 * selection only when a release changes it, and that item goes to the most recently set listener,
 * if any.
 */
package com.vallazo.fs.view

import android.content.Context
import android.util.AttributeSet
import com.vallazo.fs.model.Education

/** A wheel of education levels, each row showing its name. */
class EducationPickerView(context: Context, attrs: AttributeSet?) : ItemPickerView<Education>(context, attrs) {

    private var mListener: OnSelectListener? = null

    fun setOnSelectListener(listener: OnSelectListener) {
        mListener = listener
    }

    override fun label(item: Education): String? = item.name

    override fun onItemSelected(item: Education) {
        mListener?.onSelect(item)
    }

    interface OnSelectListener {
        fun onSelect(education: Education?)
    }
}
