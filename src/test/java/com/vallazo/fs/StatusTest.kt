/*
 * Robolectric tests of the dating-status screen. Choosing a status radio enables only that
 * status's online switch, and leaving the status turns its switch off. Submitting with no choice
 * is refused. A saved status reaches the backend's stored profile and is filled back into the form
 * after signing in again. submit() is the common ending of each save: it waits for the success
 * hint and confirms it, which closes the screen.
 */
package com.vallazo.fs

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import backend.Backend
import com.vallazo.fs.activity.MyStatusActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class StatusTest : AppTest() {

    /**
     * Radios and switches are both read as CompoundButton, so one helper serves either kind.
     */
    private fun MyStatusActivity.checked(id: Int) = findViewById<CompoundButton>(id).isChecked
    private fun MyStatusActivity.enabled(id: Int) = findViewById<CompoundButton>(id).isEnabled

    /** Submits the form; the hint that follows success is confirmed. */
    private fun submit(screen: MyStatusActivity) {
        screen.click(R.id.my_status_btn_submit)
        // The latest dialog may still be an older one, or may not yet have its hint text laid out.
        // Waiting for a showing dialog that has the hint message view avoids reading either.
        waitUntil { ShadowDialog.getLatestDialog()?.run { isShowing && findViewById<View>(R.id.hint_message) != null } == true }
        val hint = ShadowDialog.getLatestDialog()
        assertEquals("状态修改成功", hint.findViewById<TextView>(R.id.hint_message).text.toString())
        hint.findViewById<View>(R.id.hint_btn_confirm).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aChangedStatusComesBackFromTheServerAfterSigningInAgain() {
        val phone = newPhone()
        register(phone, "secret1")
        val screen = launch(MyStatusActivity::class.java).get()
        screen.click(R.id.my_status_rb_in_love)
        // Picking "in love" enables only its own online switch; the married switch stays disabled.
        assertTrue(screen.enabled(R.id.my_status_sw_online_in_love))
        assertFalse(screen.enabled(R.id.my_status_sw_online_married))
        screen.click(R.id.my_status_sw_online_in_love)
        submit(screen)

        // Signing in again before relaunching means the form below is filled from the server's
        // answer, not from anything left over from the first screen.
        signIn(phone, "secret1")
        val again = launch(MyStatusActivity::class.java).get()
        // The radio is checked only once the profile has been loaded, hence the wait before
        // reading the switches.
        waitUntil { again.checked(R.id.my_status_rb_in_love) }
        assertTrue(again.checked(R.id.my_status_sw_online_in_love))
        assertTrue(again.enabled(R.id.my_status_sw_online_in_love))
        assertFalse(again.enabled(R.id.my_status_sw_online_married))
    }

    @Test
    fun aStatusMustBeChosenAndLeavingOneTurnsItsOnlineSwitchOff() {
        val phone = newPhone()
        register(phone, "secret1")
        val screen = launch(MyStatusActivity::class.java).get()
        ShadowToast.reset()
        // With nothing chosen, submit gives only a toast and no success hint.
        screen.click(R.id.my_status_btn_submit)
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("请选择您的状态", ShadowToast.getTextOfLatestToast())

        screen.click(R.id.my_status_rb_in_love)
        screen.click(R.id.my_status_sw_online_in_love)
        // Moving from "in love" to married turns the in-love switch off and disables it, even
        // though it was switched on just before.
        screen.click(R.id.my_status_rb_married)
        assertFalse(screen.checked(R.id.my_status_sw_online_in_love))
        assertFalse(screen.enabled(R.id.my_status_sw_online_in_love))
        submit(screen)
        // The profile is copied under Backend.lock so the checks read one consistent snapshot.
        val profile = synchronized(Backend.lock) { Backend.accounts[phone]!!.profile.deepCopy() }
        assertEquals(3, profile["dating_status"].asInt)
        assertEquals(1, profile["online"].asInt)
    }
}
