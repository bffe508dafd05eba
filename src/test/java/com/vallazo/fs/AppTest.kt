package com.vallazo.fs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import backend.Backend
import com.vallazo.fs.activity.RegisterActivity
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

/**
 * Base of the screen tests: the real FSApplication, the backend replacement on this machine at the
 * address of R.string.domain, and helpers that drive screens as a user would.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        val port = Uri.parse(app.getString(R.string.domain)).port
        Backend.start(port, app.getString(R.string.api_key), app.getString(R.string.sns_api_key))
    }

    /** F is process-wide; a test's session must not reach the next test's requests. */
    @After
    fun endSession() = F.logout(app)

    protected fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(cls, intent).setup()

    /** Runs the main looper until cond holds, while answers and timers arrive on other threads. */
    protected fun waitUntil(seconds: Long = 15, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    protected fun advance(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    protected fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    protected fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /** The next screen this one opened, waiting for it. */
    protected fun Activity.opened(): Intent {
        var next: Intent? = null
        waitUntil { shadowOf(this).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    protected fun newPhone() = "139%08d".format(phones.incrementAndGet())

    /** Registers phone through the register screen, asking the backend for the SMS code it issued. */
    protected fun register(phone: String, pwd: String): RegisterActivity {
        val screen = launch(RegisterActivity::class.java).get()
        screen.type(R.id.register_et_phone, phone)
        screen.click(R.id.register_btn_get_captcha)
        waitUntil { !screen.findViewById<View>(R.id.register_btn_get_captcha).isEnabled }
        screen.type(R.id.register_et_captcha, Backend.smsCode(phone)!!)
        screen.type(R.id.register_et_pwd, pwd)
        screen.type(R.id.register_et_confirm_pwd, pwd)
        screen.click(R.id.register_btn_register)
        waitUntil { screen.isFinishing }
        return screen
    }

    /** Signs in as phone on the login screen (after signing out whoever was signed in). */
    protected fun signIn(phone: String, pwd: String) {
        F.logout(app)
        val screen = launch(com.vallazo.fs.activity.LoginActivity::class.java).get()
        screen.type(R.id.login_et_phone, phone)
        screen.type(R.id.login_et_pwd, pwd)
        screen.click(R.id.login_btn_login)
        waitUntil { screen.isFinishing }
    }

    companion object {
        private val phones = AtomicInteger()
    }
}
