/*
 * Opens DemoActivity and checks that its bar is padded by the status-bar height. It then adds
 * DemoFragment under android.R.id.content, places a RecyclerView backed by DummyAdapter with two
 * Dummy items inside it, waits for both rows to lay out, and checks that the back button finishes
 * the screen.
 */
package com.vallazo.fs

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vallazo.fs.activity.DemoActivity
import com.vallazo.fs.adapter.DummyAdapter
import com.vallazo.fs.fragment.DemoFragment
import com.vallazo.fs.model.Dummy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SamplesTest : AppTest() {

    @Test
    fun theSampleScreenFragmentAndListOpen() {
        val screen = launch(DemoActivity::class.java).get()
        val bar = screen.findViewById<ViewGroup>(R.id.demo_ll_ab)
        assertEquals(screen.statusBarHeight, bar.paddingTop)

        val fragment = DemoFragment()
        // commitNow builds the fragment's view at once, so fragment.view is not null when the list
        // is added to it.
        screen.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val rows = RecyclerView(screen).apply {
            layoutManager = LinearLayoutManager(screen)
            adapter = DummyAdapter(screen, arrayListOf(Dummy(), Dummy()))
        }
        (fragment.view as ViewGroup).addView(rows)
        waitUntil { rows.childCount == 2 }

        screen.click(R.id.btn_back)
        assertTrue(screen.isFinishing)
    }
}
