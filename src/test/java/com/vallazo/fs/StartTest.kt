/*
 * Robolectric tests of start-up: what F reads from string resources at boot, and how it restores a
 * stored login when init runs again. They also cover the splash screen's countdown, where its skip
 * button leads, and that a splash destroyed mid-countdown starts nothing. The splash tests move
 * the main looper on with advance and wait for the skip row and banner to appear before checking.
 */
package com.vallazo.fs

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.vallazo.fs.activity.ConditionHintActivity
import com.vallazo.fs.activity.GuideActivity
import com.vallazo.fs.activity.LoginActivity
import com.vallazo.fs.activity.StartActivity
import com.vallazo.fs.model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class StartTest : AppTest() {

    @Test
    fun bootReadsConfigAndRestoresTheStoredUser() {
        // Both domains and both ApiKey headers come from string resources, while the sns
        // ClientVersion header is the fixed "1.0".
        assertEquals(app.getString(R.string.domain), F.domain)
        assertEquals(app.getString(R.string.sns_domain), F.snsDomain)
        assertEquals(app.getString(R.string.api_key), F.mHeaders["ApiKey"])
        assertEquals(app.getString(R.string.sns_api_key), F.mSnsHeaders["ApiKey"])
        assertEquals(app.getString(R.string.app_owner_id), F.mSnsHeaders["AppOwnerId"])
        assertEquals("1.0", F.mSnsHeaders["ClientVersion"])
        assertTrue(F.mDisplayWidth > 0 && File(F.imageFolder).isDirectory)
        // A fresh start is not logged in, and the AuthToken header is absent, not empty.
        assertTrue(!F.isLogin() && F.mHeaders["AuthToken"] == null)

        // F.login stores the user, and running F.init again, as a restart would, must read it
        // back. The token goes into the main headers and the sns token into the sns headers.
        F.login(app, User().apply { userId = 7; token = "t7"; snsToken = "s7" })
        F.init(app)
        assertTrue(F.isLogin())
        assertEquals(7L, F.mUser.userId)
        assertEquals("t7", F.mHeaders["AuthToken"])
        assertEquals("s7", F.mSnsHeaders["AuthToken"])
    }

    @Test
    fun splashShowsTheBannerCountsDownAndOpensTheGuide() {
        val splash = launch(StartActivity::class.java).get()
        val skip = splash.findViewById<View>(R.id.start_ll_skip)
        assertEquals(View.GONE, skip.visibility)
        // The skip row stays hidden until the looper has been advanced, so the countdown has not
        // begun showing at launch.
        advance(2)
        waitUntil { skip.visibility == View.VISIBLE }
        waitUntil { splash.findViewById<ImageView>(R.id.start_img_banner).drawable != null }
        // By the time the banner has loaded, the countdown has already opened the guide, its label
        // stopped at 1s, and the splash has finished itself.
        assertEquals(GuideActivity::class.java.name, splash.opened().component!!.className)
        assertEquals("1s", splash.findViewById<TextView>(R.id.start_tv_skip_sec).text.toString())
        assertTrue(splash.isFinishing)
    }

    @Test
    fun aSplashClosedDuringItsCountdownOpensNothing() {
        val controller = launch(StartActivity::class.java)
        val splash = controller.get()
        advance(2)
        waitUntil { splash.findViewById<View>(R.id.start_ll_skip).visibility == View.VISIBLE }
        // The splash is destroyed while counting down. The five-second real sleep and a further
        // advance give any pending timer the chance to fire, and still nothing may be started.
        controller.pause().stop().destroy()
        Thread.sleep(5000)
        advance(1)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun skipGoesOnByWhatWasAlreadySeen() {
        // Each call launches a fresh splash, taps skip as soon as it shows, and returns the class
        // name of the screen that skip opens.
        fun skipTo(): String {
            val splash = launch(StartActivity::class.java).get()
            advance(2)
            waitUntil { splash.findViewById<View>(R.id.start_ll_skip).visibility == View.VISIBLE }
            splash.click(R.id.start_ll_skip)
            return splash.opened().component!!.className
        }
        // The target depends on stored flags. With only the guide flag set, skip goes to
        // ConditionHintActivity; with the agreement flag set as well, it goes to LoginActivity.
        // The flags are set in that order, so the second case still has the first flag.
        F.putBoolean("has_show_guide_vc58", true)
        assertEquals(ConditionHintActivity::class.java.name, skipTo())
        F.putBoolean("has_read_agreement", true)
        assertEquals(LoginActivity::class.java.name, skipTo())
    }
}
