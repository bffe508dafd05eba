/*
 * Drives the register, login, reset-password and splash screens against the local backend and
 * checks toasts, the saved session and which screen opens next. Each test uses fresh numbers from
 * newPhone, reads SMS codes from Backend.smsCode, and runs the main looper while it waits for
 * server answers; F.logout ends the session that register leaves signed in.
 */
package com.vallazo.fs

import android.content.Intent
import android.view.View
import android.widget.TextView
import backend.Backend
import com.vallazo.fs.activity.ForgetPwdActivity
import com.vallazo.fs.activity.LoginActivity
import com.vallazo.fs.activity.MainActivity
import com.vallazo.fs.activity.RegisterActivity
import com.vallazo.fs.activity.StartActivity
import com.vallazo.fs.model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class AccountTest : AppTest() {

    /**
     * Text of the newest toast, or null after ShadowToast.reset until another one appears.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun registerLogsInAndGoesOnToTheMainScreen() {
        val login = launch(LoginActivity::class.java)
        login.get().click(R.id.login_btn_register)
        val screen = launch(RegisterActivity::class.java, login.get().opened()).get()
        val phone = newPhone()
        screen.type(R.id.register_et_phone, phone)
        // The phone field groups digits 3-4-4, so 13900000001 shows as 139 0000 0001.
        assertEquals(phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7),
            screen.findViewById<TextView>(R.id.register_et_phone).text.toString())
        val send = screen.findViewById<TextView>(R.id.register_btn_get_captcha)
        send.performClick()
        // The button is disabled once the code request is accepted and then counts down; advancing
        // the looper 60 seconds restores it.
        waitUntil { !send.isEnabled }
        assertEquals("验证码已发送", toast())
        assertTrue(send.text.endsWith("秒后重试"))
        advance(60)
        assertTrue(send.isEnabled && send.text == "获取验证码")

        screen.type(R.id.register_et_captcha, Backend.smsCode(phone)!!)
        screen.type(R.id.register_et_pwd, "secret1")
        screen.type(R.id.register_et_confirm_pwd, "secret1")
        screen.click(R.id.register_btn_register)
        waitUntil { screen.isFinishing }
        assertTrue(F.isLogin())
        assertEquals(phone, F.getString("last_login_account", ""))
        // Resuming the login screen with a live session makes it open the main screen.
        login.pause().resume()
        assertEquals(MainActivity::class.java.name, login.get().opened().component!!.className)
    }

    @Test
    fun registerChecksItsFieldsInOrder() {
        val screen = launch(RegisterActivity::class.java).get()
        // Fields are typed cumulatively, and each call fixes exactly the field the previous
        // message named, so the messages show the order of checks: phone presence and format,
        // code, password presence and strength, then confirmation presence and match. Five digits
        // fail the strength rule while six pass.
        fun submit(phone: String, code: String, pwd: String, confirm: String): String {
            screen.type(R.id.register_et_phone, phone)
            screen.type(R.id.register_et_captcha, code)
            screen.type(R.id.register_et_pwd, pwd)
            screen.type(R.id.register_et_confirm_pwd, confirm)
            screen.click(R.id.register_btn_register)
            return toast()
        }
        assertEquals("请输入手机号", submit("", "", "", ""))
        assertEquals("请输入正确的手机号", submit("12345678901", "", "", ""))
        assertEquals("请输入验证码", submit("13912345678", "", "", ""))
        assertEquals("请输入密码", submit("13912345678", "1234", "", ""))
        assertEquals("密码过于简单，请重新设置", submit("13912345678", "1234", "12345", ""))
        assertEquals("请输入确认密码", submit("13912345678", "1234", "123456", ""))
        assertEquals("密码不一致", submit("13912345678", "1234", "123456", "654321"))
        // No submission passed every check, so the screen is still open.
        assertFalse(screen.isFinishing)
    }

    @Test
    fun serverRefusesAWrongCodeAndATakenPhone() {
        val phone = newPhone()
        val screen = launch(RegisterActivity::class.java).get()
        screen.type(R.id.register_et_phone, phone)
        screen.click(R.id.register_btn_get_captcha)
        waitUntil { Backend.smsCode(phone) != null && toast() != null }
        // Whatever code was issued, the one typed differs from it.
        val wrong = if (Backend.smsCode(phone) == "000000") "111111" else "000000"
        screen.type(R.id.register_et_captcha, wrong)
        screen.type(R.id.register_et_pwd, "secret1")
        screen.type(R.id.register_et_confirm_pwd, "secret1")
        // Reset so that waitUntil sees the answer to this click, not the earlier code-sent toast.
        ShadowToast.reset()
        screen.click(R.id.register_btn_register)
        waitUntil { toast() != null }
        assertEquals("短信验证码无效！", toast())
        assertFalse(F.isLogin() || screen.isFinishing)

        // Once the phone is registered, asking for a code again is refused and no countdown
        // starts, so the button stays enabled.
        register(phone, "secret1")
        F.logout(app)
        val again = launch(RegisterActivity::class.java).get()
        again.type(R.id.register_et_phone, phone)
        ShadowToast.reset()
        again.click(R.id.register_btn_get_captcha)
        waitUntil { toast() != null }
        assertEquals("手机号已经注册！", toast())
        assertTrue(again.findViewById<View>(R.id.register_btn_get_captcha).isEnabled)
    }

    @Test
    fun loginRefusesAWrongPasswordAndRemembersTheAccount() {
        val phone = newPhone()
        register(phone, "secret1")
        F.logout(app)
        val screen = launch(LoginActivity::class.java).get()
        // The login screen fills in the last account; number holds its digits without separators.
        assertEquals(phone, (screen.findViewById<View>(R.id.login_et_phone)
                as com.vallazo.common.view.numberseparateedittext.NumberSeparateEditText).number)
        screen.click(R.id.login_btn_login)
        assertEquals("请输入密码", toast())

        // login returns null because the screen opened nothing after the refusal.
        assertEquals(null, login(phone, "wrong12"))
        assertEquals("密码不正确！", toast())
        assertFalse(F.isLogin())
        assertEquals(MainActivity::class.java.name, login(phone, "secret1"))
        // A successful login leaves an AuthToken header for later requests.
        assertTrue(F.isLogin() && F.mHeaders["AuthToken"]!!.isNotEmpty())

        val again = launch(LoginActivity::class.java).get()
        // With the session still live, a new login screen goes straight to the main screen.
        assertEquals(MainActivity::class.java.name, again.opened().component!!.className)
    }

    @Test
    fun resetPasswordLetsOnlyTheNewPasswordIn() {
        val phone = newPhone()
        register(phone, "secret1")
        F.logout(app)
        val screen = launch(ForgetPwdActivity::class.java).get()
        screen.type(R.id.forget_pwd_et_phone, phone)
        screen.click(R.id.forget_pwd_btn_get_captcha)
        waitUntil { !screen.findViewById<View>(R.id.forget_pwd_btn_get_captcha).isEnabled }
        screen.type(R.id.forget_pwd_et_captcha, Backend.smsCode(phone)!!)
        screen.type(R.id.forget_pwd_et_pwd, "newpass1")
        screen.type(R.id.forget_pwd_et_confirm_pwd, "newpass2")
        screen.click(R.id.forget_pwd_btn_submit)
        // The mismatched confirmation is refused on the spot: no wait comes before this check.
        assertEquals("请确认输入的密码一致", toast())
        screen.type(R.id.forget_pwd_et_confirm_pwd, "newpass1")
        screen.click(R.id.forget_pwd_btn_submit)
        waitUntil { screen.isFinishing }
        assertEquals("密码重置成功", toast())

        // The old password is refused and the new one is accepted.
        assertEquals(null, login(phone, "secret1"))
        assertEquals(MainActivity::class.java.name, login(phone, "newpass1"))
    }

    @Test
    fun aStaleSessionIsSentBackToLogin() {
        // A session the backend never issued: after the test advances two seconds, the splash must
        // find it invalid and show the hint dialog.
        F.login(app, User().apply { userId = 99; token = "stale"; snsToken = "stale" })
        val splash = launch(StartActivity::class.java).get()
        advance(2)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val hint = ShadowDialog.getLatestDialog()
        assertEquals("登录失效，请重新登录", hint.findViewById<TextView>(R.id.hint_message).text.toString())
        hint.findViewById<View>(R.id.hint_btn_confirm).performClick()
        val next = splash.opened()
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // Confirming starts login in a cleared task and drops the session together with its
        // AuthToken header.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertFalse(F.isLogin())
        assertEquals(null, F.mHeaders["AuthToken"])
    }
}
