package com.vallazo.fs.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A container that tells when the soft keyboard opens or closes, from how its height changes when the
 * window is resized for the keyboard: state 1 = shown, 2 = hidden.
 */
class KeyboardListenerView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface KeyboardStateChangedListener {
        fun onKeyboardStateChanged(state: Int)
    }

    private var mListener: KeyboardStateChangedListener? = null

    fun setKeyboardStateChangedListener(listener: KeyboardStateChangedListener) {
        mListener = listener
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A change of more than a quarter of the screen is the keyboard, not a layout change.
        val keyboard = resources.displayMetrics.heightPixels / 4
        if (oldh == 0 || w != oldw) return
        if (oldh - h > keyboard) mListener?.onKeyboardStateChanged(1)
        else if (h - oldh > keyboard) mListener?.onKeyboardStateChanged(2)
    }
}
