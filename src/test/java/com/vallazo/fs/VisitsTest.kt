/*
 * Robolectric tests of the visit and follow lists between two members. Opening a member's profile
 * records a visit. The visitor sees it in their own list, and the visited member sees it in a
 * visitors tab that is open only to VIP members. Before becoming VIP, tapping that tab or paging
 * to it is refused with an alert that can lead to the VIP screen. Following from a profile fills
 * the follow list, and unfollowing from a row empties both that list and the backend's follows.
 */
package com.vallazo.fs

import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.Backend
import backend.Members
import com.vallazo.fs.activity.MemberProfileActivity
import com.vallazo.fs.activity.MyFollowActivity
import com.vallazo.fs.activity.MyVisitActivity
import com.vallazo.fs.activity.VIPActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate
import java.time.format.DateTimeFormatter

class VisitsTest : AppTest() {
    private val pwd = "secret1"

    /**
     * Moves the main looper one step before each check, so list loads and layouts can progress
     * between tries.
     */
    private fun settle(cond: () -> Boolean) = waitUntil { advance(1); cond() }

    /** Opens the profile of m as the signed-in user, as a tap in a member list does. */
    private fun openProfile(m: Member): MemberProfileActivity {
        // The user_id extra is what a tap in a member list passes, as openedFromFirstRow checks.
        val intent = Intent(app, MemberProfileActivity::class.java).putExtra("user_id", m.userId)
        val screen = launch(MemberProfileActivity::class.java, intent).get()
        waitUntil { screen.findViewById<View>(R.id.member_profile_nsv_content).visibility == View.VISIBLE }
        return screen
    }

    /** The user id the profile screen opened from row 0 of list is for. */
    private fun openedFromFirstRow(list: RecyclerView): Long {
        list.getChildAt(0).performClick()
        // A list's context is its activity, whose last recorded start tells which profile the row
        // opened.
        val next = (list.context as android.app.Activity).opened()
        assertEquals(MemberProfileActivity::class.java.name, next.component!!.className)
        return next.getLongExtra("user_id", 0)
    }

    /**
     * Takes the latest dialog at call time and waits until it is showing with its message laid
     * out, so callers can press its buttons at once.
     */
    private fun alert() = ShadowDialog.getLatestDialog().also { d ->
        waitUntil { d.isShowing && d.findViewById<View>(R.id.new_alert_message) != null }
    }

    @Test
    fun aVisitShowsBothWaysAndOnlyAVipSeesTheVisitors() {
        val b = newMember()
        // a is created last and is the current user, so opening b's profile records a visiting b.
        val a = newMember()
        openProfile(b)
        val mine = launch(MyVisitActivity::class.java).get()
        val visited = mine.findViewById<RecyclerView>(R.id.my_visit_rv_visit)
        settle { visited.childCount == 1 }
        // Visit dates show as a two-digit month and day followed by 月 and 日.
        val today = LocalDate.now().format(DateTimeFormatter.ofPattern("MM月dd日"))
        assertEquals(today, visited.getChildAt(0).findViewById<TextView>(R.id.item_visit_tv_date).text.toString())
        assertEquals(b.userId, openedFromFirstRow(visited))

        signIn(b.phone, pwd)
        val screen = launch(MyVisitActivity::class.java).get()
        // b has visited nobody, so b's own visit tab is empty.
        settle { screen.findViewById<View>(R.id.my_visit_ll_empty).visibility == View.VISIBLE }
        // As a non-VIP member, tapping the visitors tab raises the alert and leaves both the radio
        // and the pager on the first tab.
        screen.click(R.id.my_visit_rb_visit_me)
        val hint = alert()
        assertEquals("我的来访仅对VIP会员开放，\n请升级为VIP会员！", hint.findViewById<TextView>(R.id.new_alert_message).text.toString())
        assertTrue(screen.findViewById<RadioButton>(R.id.my_visit_rb_my_visit).isChecked)
        assertEquals(0, screen.findViewById<ViewPager>(R.id.my_visit_viewpager).currentItem)
        hint.findViewById<View>(R.id.new_alert_cancel).performClick()
        val pager = screen.findViewById<ViewPager>(R.id.my_visit_viewpager)
        // Paging directly is undone as well: setting item 1 leaves item 0 and raises the alert
        // again.
        pager.currentItem = 1
        assertEquals(0, pager.currentItem)
        alert().findViewById<View>(R.id.new_alert_ok).performClick()
        assertEquals(VIPActivity::class.java.name, screen.opened().component!!.className)

        // Once b is VIP, the visitors tab opens on page 1 and lists a.
        becomeVip(b.phone)
        val again = launch(MyVisitActivity::class.java).get()
        again.click(R.id.my_visit_rb_visit_me)
        assertEquals(1, again.findViewById<ViewPager>(R.id.my_visit_viewpager).currentItem)
        val visitors = again.findViewById<RecyclerView>(R.id.visit_me_rv_visit)
        settle { visitors.childCount == 1 }
        assertEquals(a.userId, openedFromFirstRow(visitors))
    }

    @Test
    fun followingAndUnfollowingChangeTheFollowList() {
        val b = newMember()
        val a = newMember()
        // The follow screen is opened first and left open, so the list below only fills if that
        // screen picks up a follow made on another screen.
        val follows = launch(MyFollowActivity::class.java).get()
        val list = follows.findViewById<RecyclerView>(R.id.my_follow_rv_members)
        advance(1)
        openProfile(b).click(R.id.member_profile_btn_collect)
        settle { list.childCount == 1 }
        assertEquals(b.userId, openedFromFirstRow(list))

        // Unfollowing is done per row and needs the alert's confirm. Afterwards the list is empty
        // and so are the backend's follows.
        list.getChildAt(0).findViewById<View>(R.id.item_member_btn_unfollow).performClick()
        alert().findViewById<View>(R.id.new_alert_ok).performClick()
        settle { list.childCount == 0 }
        assertTrue(synchronized(Backend.lock) { Members.follows.isEmpty() })
    }
}
