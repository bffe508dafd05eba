/*
 * Feeds a ViewPager a fixed list of ready-made views, one per page, each view serving as its own
 * page key.
 */
package com.vallazo.fs.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/** The emoji panel's pages: one ready-made view (an emoji grid) each. */
class EmojiPageAdapter(private val views: ArrayList<View>) : PagerAdapter() {

    override fun getCount(): Int = views.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        views[position].also { container.addView(it) }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // This only detaches the view; it stays in views, so the same page can be added again
        // later.
        container.removeView(obj as View)
    }
}
