package com.vallazo.fs

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.Backend
import com.vallazo.common.view.cptr.PtrFrameLayout
import com.vallazo.fs.activity.AuditResultActivity
import com.vallazo.fs.activity.AuditingActivity
import com.vallazo.fs.activity.FillInfo1Activity
import com.vallazo.fs.activity.MainActivity
import com.vallazo.fs.activity.MemberProfileActivity
import com.vallazo.fs.activity.SearchActivity
import com.vallazo.fs.dialog.CompleteInfoDialog
import com.vallazo.fs.model.LocationEvent
import de.greenrobot.event.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

class HomeTest : AppTest() {
    private val pwd = "secret1"

    /** F is process-wide: no location was sent in this test yet. */
    @Before
    fun noLocation() {
        F.mIsUpdateLocSuccess = false
    }

    /** A new account named name with this audit status on the server, at (longitude, latitude) if given; signed in after on the login screen. */
    private fun member(name: String, status: Int, place: Pair<Double, Double>? = null): String {
        F.logout(app)
        val phone = newPhone()
        register(phone, pwd)
        synchronized(Backend.lock) {
            Backend.accounts[phone]!!.profile.apply {
                addProperty("name", mark + name)
                addProperty("user_status", status)
                place?.let { addProperty("longitude", it.first); addProperty("latitude", it.second) }
            }
        }
        signIn(phone, pwd)
        return phone
    }

    /** The device's location as its GPS reports it, with the app allowed to read it. */
    private fun deviceAt(longitude: Double, latitude: Double) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            this.longitude = longitude
            this.latitude = latitude
            time = System.currentTimeMillis()
        })
    }

    private val opened = ArrayList<ActivityController<MainActivity>>()

    /** The main screen once it has the user's profile, closed after the test: its tab's lists stay off the event bus of the next. */
    private fun openMain() = launch(MainActivity::class.java).also { opened.add(it); waitForRequests() }.get()

    @After
    fun closeMain() = opened.forEach { it.pause().stop().destroy() }

    private fun settle(cond: () -> Boolean) = waitUntil { advance(1); cond() }

    /** The backend keeps the members of earlier tests: this test's own have this mark in their names. */
    private val mark = "T${System.nanoTime() % 100000}"

    /** The names of this test's members that a member list shows, in order. */
    private fun RecyclerView.names(): List<String> = (0 until adapter!!.itemCount).mapNotNull<Int, String> {
        findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.item_member_tv_name)?.text?.toString()
    }.filter { it.startsWith(mark) }.map { it.removePrefix(mark) }

    private fun MainActivity.list(id: Int) = findViewById<RecyclerView>(id)

    /** The row of this test's member name in a member list. */
    private fun RecyclerView.row(name: String): View = (0 until adapter!!.itemCount).firstNotNullOf {
        findViewHolderForAdapterPosition(it)?.itemView?.takeIf { v -> v.findViewById<TextView>(R.id.item_member_tv_name)?.text.toString() == mark + name }
    }

    private fun userIdOf(name: String) = synchronized(Backend.lock) { Backend.accounts.values.first { it.profile["name"]?.asString == mark + name }.userId }

    @Test
    fun auditedUserSeesRecommendedAndNearbyMembers() {
        member("远方", 2, 116.40 to 39.90)          // Beijing
        member("新人", 0, 121.48 to 31.23)          // not audited: in no list
        member("近邻", 2, 121.50 to 31.24)          // Shanghai, newest audited
        member("我", 2)
        deviceAt(121.47, 31.23)
        val main = openMain()

        val rec = main.list(R.id.members_rec_rv_members)
        settle { rec.names().size >= 2 }
        assertEquals(listOf("近邻", "远方"), rec.names())
        rec.row("近邻").performClick()
        var profile = main.opened()
        assertEquals(MemberProfileActivity::class.java.name, profile.component!!.className)
        assertEquals(userIdOf("近邻"), profile.getLongExtra("user_id", 0))

        main.click(R.id.index_rb_near_by)
        assertEquals(1, main.findViewById<ViewPager>(R.id.index_viewpager).currentItem)
        val nearby = main.list(R.id.members_near_by_rv_members)
        settle { nearby.names().size >= 2 }
        assertTrue(F.mIsUpdateLocSuccess)
        assertEquals(listOf("近邻", "远方"), nearby.names())
        nearby.row("远方").performClick()
        profile = main.opened()
        assertEquals(MemberProfileActivity::class.java.name, profile.component!!.className)
        assertEquals(userIdOf("远方"), profile.getLongExtra("user_id", 0))

        main.click(R.id.index_btn_search)
        assertEquals(SearchActivity::class.java.name, main.opened().component!!.className)
    }

    @Test
    fun newUserIsAskedToFillInTheProfileOrLeaves() {
        member("我", 0)
        val main = openMain()

        main.click(R.id.index_btn_search)
        var dialog = ShadowDialog.getLatestDialog() as CompleteInfoDialog
        dialog.findViewById<View>(R.id.complete_info_btn_fill).performClick()
        assertEquals(FillInfo1Activity::class.java.name, main.opened().component!!.className)

        // The nearby tab is gated the same way and snaps back.
        main.click(R.id.index_rb_near_by)
        assertTrue(main.findViewById<RadioButton>(R.id.index_rb_recommend).isChecked)
        assertEquals(0, main.findViewById<ViewPager>(R.id.index_viewpager).currentItem)
        dialog = ShadowDialog.getLatestDialog() as CompleteInfoDialog
        dialog.findViewById<View>(R.id.complete_info_btn_disagree).performClick()
        assertTrue(main.isFinishing)
    }

    @Test
    fun usersInAuditOrFailedAreSentToTheirAuditScreen() {
        member("近邻", 2)
        val me = member("我", 1)
        var main = openMain()
        main.click(R.id.index_btn_search)
        assertEquals(AuditingActivity::class.java.name, main.opened().component!!.className)

        // The server decides the audit (failed); the next login sees it.
        synchronized(Backend.lock) { Backend.accounts[me]!!.profile.addProperty("user_status", 3) }
        signIn(me, pwd)
        main = openMain()
        val rec = main.list(R.id.members_rec_rv_members)
        settle { rec.names().isNotEmpty() }
        rec.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(AuditResultActivity::class.java.name, main.opened().component!!.className)
    }

    class LocationRequests {
        var count = 0
        fun onEventMainThread(event: LocationEvent) { count++ }
    }

    @Test
    fun aFailedLocationIsNotRetriedEndlesslyAndAPullRetries() {
        member("近邻", 2, 10.01 to 10.0)   // far from the other tests' places
        member("我", 2)
        val requests = LocationRequests()
        EventBus.getDefault().register(requests)
        try {
            val main = openMain()
            main.click(R.id.index_rb_near_by)
            advance(5)
            // The first request fails, the list refreshes and asks once more, then nothing.
            val asked = requests.count
            advance(5)
            assertEquals(asked, requests.count)
            assertFalse(F.mIsUpdateLocSuccess)
            val nearby = main.list(R.id.members_near_by_rv_members)
            assertEquals(0, nearby.adapter!!.itemCount)
            assertTrue(asked >= 2)

            deviceAt(10.0, 10.0)
            (nearby.parent as PtrFrameLayout).autoRefresh()   // the user pulls the list
            settle { nearby.names().isNotEmpty() }
            assertEquals(listOf("近邻"), nearby.names())
        } finally {
            EventBus.getDefault().unregister(requests)
        }
    }
}
