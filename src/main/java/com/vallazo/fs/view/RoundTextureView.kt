/*
 * Clips a TextureView to a rounded rectangle the size of the view through an outline provider;
 * turnRound installs the provider and turns clipping on.
 */
package com.vallazo.fs.view

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.TextureView
import android.view.View
import android.view.ViewOutlineProvider

/** A camera preview that can be clipped to a rounded shape: setRadius, then turnRound. */
class RoundTextureView(context: Context, attrs: AttributeSet?) : TextureView(context, attrs) {

    private var mRadius = 0

    fun setRadius(radius: Int) {
        mRadius = radius
    }

    fun turnRound() {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // mRadius is read whenever the outline is rebuilt, and setRadius does not
                // invalidate it, so set the radius before turnRound.
                outline.setRoundRect(0, 0, view.width, view.height, mRadius.toFloat())
            }
        }
        clipToOutline = true
        invalidateOutline()
    }
}
