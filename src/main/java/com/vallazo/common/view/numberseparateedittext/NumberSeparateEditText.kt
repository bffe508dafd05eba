package com.vallazo.common.view.numberseparateedittext

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText

/**
 * A digits field shown in groups, e.g. "138 1234 5678"; number gives the digits alone.
 */
class NumberSeparateEditText(context: Context, attrs: AttributeSet?) : EditText(context, attrs) {

    val number: String
        get() = text.toString().replace(" ", "")

    /** Keeps at most maxLength digits, with a space before each index that expand marks. */
    fun setExpand(maxLength: Int, expand: ExpandParameter) {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                val formatted = StringBuilder()
                s.filter { it.isDigit() }.take(maxLength).forEachIndexed { i, c ->
                    if (i > 0 && expand.isSeparator(i)) formatted.append(' ')
                    formatted.append(c)
                }
                // The replace calls this watcher again, which then finds nothing to change.
                if (formatted.toString() != s.toString()) s.replace(0, s.length, formatted)
            }
        })
    }
}
