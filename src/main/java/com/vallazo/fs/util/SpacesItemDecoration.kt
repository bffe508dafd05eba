package com.vallazo.fs.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Space in px around every item of a list, by side (the keys below; a missing side gets none). */
class SpacesItemDecoration(private val spaces: HashMap<String, Int>) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(spaces[LEFT_DECORATION] ?: 0, spaces[TOP_DECORATION] ?: 0,
            spaces[RIGHT_DECORATION] ?: 0, spaces[BOTTOM_DECORATION] ?: 0)
    }

    companion object {
        const val TOP_DECORATION = "top_decoration"
        const val BOTTOM_DECORATION = "bottom_decoration"
        const val LEFT_DECORATION = "left_decoration"
        const val RIGHT_DECORATION = "right_decoration"
    }
}
