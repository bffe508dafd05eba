/*
 * Robolectric tests of the settings screens: showing and clearing the cache, opening About,
 * changing the password, and deleting the account. Each test drives the activities through helpers
 * inherited from AppTest. It confirms the app's dialogs by pressing their buttons directly, then
 * checks both what the screen shows and what a later login gets.
 */
package com.vallazo.fs

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.vallazo.fs.activity.AboutActivity
import com.vallazo.fs.activity.LoginActivity
import com.vallazo.fs.activity.MainActivity
import com.vallazo.fs.activity.ModifyPwdActivity
import com.vallazo.fs.activity.SettingActivity
import com.vallazo.fs.activity.UserDestroyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class SettingsTest : AppTest() {

    /**
     * Text of the latest toast Robolectric recorded, or null when none has been shown since the
     * last ShadowToast.reset().
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun settingsShowAndClearTheCacheAndOpenAbout() {
        // A 4096-byte file makes the shown size something other than 0K before clearing. With an
        // empty cache the label would already read 0K, and the check after clearing would prove
        // nothing.
        File(app.cacheDir, "cached.bin").writeBytes(ByteArray(4096))
        val screen = launch(SettingActivity::class.java).get()
        val size = screen.findViewById<TextView>(R.id.setting_tv_cache_size)
        assertNotEquals("0K", size.text.toString())
        screen.click(R.id.setting_ll_clear_cache)
        // Nothing is cleared until the confirm dialog's OK is pressed. After that, both the label
        // and the cache folder itself must be empty.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.new_alert_ok).performClick()
        assertEquals("0K", size.text.toString())
        assertEquals(0, app.cacheDir.listFiles()!!.size)

        screen.click(R.id.setting_ll_about)
        // Robolectric records a started activity instead of creating it, so the About screen is
        // launched here from the intent that screen.opened() returns.
        val about = launch(AboutActivity::class.java, screen.opened()).get()
        assertEquals("v" + F.VERSION_NAME, about.findViewById<TextView>(R.id.about_tv_version).text.toString())
    }

    @Test
    fun changePasswordRefusesAWrongOldOneAndLetsOnlyTheNewOneIn() {
        val phone = newPhone()
        register(phone, "secret1")
        val screen = launch(ModifyPwdActivity::class.java).get()
        screen.type(R.id.modify_pwd_et_original_pwd, "wrong11")
        screen.type(R.id.modify_pwd_et_new_pwd, "newpass1")
        screen.type(R.id.modify_pwd_et_confirm_pwd, "newpass1")
        // Reset first so the wait below can only be satisfied by the toast this submit raises.
        ShadowToast.reset()
        screen.click(R.id.modify_pwd_btn_submit)
        waitUntil { toast() != null }
        assertEquals("原密码不正确！", toast())

        // Only the old-password field is corrected; the new and confirm fields still hold newpass1
        // from before.
        screen.type(R.id.modify_pwd_et_original_pwd, "secret1")
        screen.click(R.id.modify_pwd_btn_submit)
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.hint_message)?.text == "密码修改成功" }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.hint_btn_confirm).performClick()
        assertTrue(screen.isFinishing)

        // Logging out first makes each login below start signed out. The test expects login to
        // give null for the old password and the MainActivity class name for the new one.
        F.logout(app)
        assertEquals(null, login(phone, "secret1"))
        assertEquals(MainActivity::class.java.name, login(phone, "newpass1"))
    }

    @Test
    fun deletedAccountIsLoggedOutAndCanNoLongerLogIn() {
        val phone = newPhone()
        register(phone, "secret1")
        val screen = launch(UserDestroyActivity::class.java).get()
        screen.click(R.id.user_destroy_btn_destroy)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.new_alert_ok).performClick()
        val next = screen.opened()
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // FLAG_ACTIVITY_CLEAR_TASK means no screen of the deleted account stays in the task behind
        // the login screen.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertFalse(F.isLogin())
        assertEquals(null, login(phone, "secret1"))
        // The refused login reports the phone as not registered, so the account is gone on the
        // server rather than only signed out locally.
        assertEquals("手机号未注册！", toast())
    }
}
