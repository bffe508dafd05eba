package com.vallazo.fs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.os.Bundle
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import backend.Vip
import com.tencent.mm.opensdk.channel.a.a as WxChecksum
import com.tencent.mm.opensdk.constants.Build as WxBuild
import com.tencent.mm.opensdk.modelpay.PayResp
import com.vallazo.fs.activity.RegisterActivity
import com.vallazo.fs.activity.VIPActivity
import com.vallazo.fs.wxapi.WXPayEntryActivity
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.provider.MediaStore
import com.vallazo.fs.view.mediapicker.activity.MediaPickerActivity
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import com.zhy.http.okhttp.request.RequestCall
import okhttp3.OkHttpClient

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

    /** FileProvider keeps each authority's roots in a static cache, but every test has its own files folder. */
    @Before
    fun forgetFileProviderRoots() {
        val cache = androidx.core.content.FileProvider::class.java.getDeclaredField("sCache")
        cache.isAccessible = true
        synchronized(cache.get(null)) { (cache.get(null) as MutableMap<*, *>).clear() }
    }

    /**
     * F is process-wide; a test's session must not reach the next test's requests. Answers still on
     * their way are handled here, or they would reach the next test's main looper.
     */
    @After
    fun endSession() {
        waitForRequests()
        F.logout(app)
    }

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

    /**
     * Makes the signed-in user (phone) VIP the way a purchase does: an order for the plan at position
     * plan (else the default) on the VIP screen, paid by the test (Vip.markPaid: billing stays unpaid
     * otherwise), then WeChat's success reply. Returns the VIP screen.
     */
    protected fun becomeVip(phone: String, plan: Int? = null): VIPActivity {
        val screen = launch(VIPActivity::class.java).get()
        waitUntil { screen.findViewById<View>(R.id.vip_esv_content).visibility == View.VISIBLE }
        plan?.let { screen.findViewById<RecyclerView>(R.id.vip_rv_plan).getChildAt(it).performClick() }
        ShadowToast.reset()
        screen.click(R.id.vip_btn_pay)
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        Vip.markPaid(phone)
        launch(WXPayEntryActivity::class.java, wechatPayResp(0))
        waitUntil { F.mUser.isVip }
        return screen
    }

    /** The intent the WeChat app opens WXPayEntryActivity with after a payment with this errCode. */
    protected fun wechatPayResp(errCode: Int): Intent {
        val content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID"
        val extras = Bundle().also { PayResp().apply { this.errCode = errCode }.toBundle(it) }
        return Intent(app, WXPayEntryActivity::class.java).putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", WxBuild.SDK_INT)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", WxChecksum.a(content, WxBuild.SDK_INT, "com.tencent.mm"))
    }

    /** Logs in on the login screen; returns the screen it opened, or null after a refusal. */
    protected fun login(phone: String, pwd: String): String? {
        val screen = launch(com.vallazo.fs.activity.LoginActivity::class.java).get()
        screen.type(R.id.login_et_phone, phone)
        screen.type(R.id.login_et_pwd, pwd)
        ShadowToast.reset()
        screen.click(R.id.login_btn_login)
        waitUntil { screen.isFinishing || ShadowToast.getTextOfLatestToast() != null }
        return shadowOf(screen).nextStartedActivity?.component?.className
    }

    /** Signs in as phone on the login screen (after signing out whoever was signed in). */
    protected fun signIn(phone: String, pwd: String) {
        F.logout(app)
        val screen = launch(com.vallazo.fs.activity.LoginActivity::class.java).get()
        screen.type(R.id.login_et_phone, phone)
        screen.type(R.id.login_et_pwd, pwd)
        screen.click(R.id.login_btn_login)
        waitUntil { screen.isFinishing }
        shadowOf(screen).nextStartedActivity // the main screen's start, so that opened() sees only the screens after it
    }

    /** Puts n JPEGs (w x h) on the device where the gallery (MediaStore) lists them, newest first; returns their paths. */
    protected fun devicePhotos(n: Int, w: Int = 1600, h: Int = 1200): List<String> {
        val dir = File(app.getExternalFilesDir(null), "DCIM").apply { mkdirs() }
        DeviceImages.paths = (1..n).map { i ->
            val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
            img.createGraphics().apply { color = java.awt.Color(60 * i % 256, 120, 200); fillRect(0, 0, w, h); dispose() }
            File(dir, "photo${phones.incrementAndGet()}.jpg").also { ImageIO.write(img, "jpg", it) }.absolutePath
        }
        Robolectric.setupContentProvider(DeviceImages::class.java, MediaStore.AUTHORITY)
        return DeviceImages.paths
    }

    /** With the upload menu open on screen: gallery, pick the first count photos, done; the result goes back to screen. */
    protected fun pickFromGallery(screen: Activity, count: Int) {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.upload_menu_btn_from_gallery).performClick()
        val request = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).nextStartedActivity // the same start, so that opened() sees only the screens after it
        val picker = launch(MediaPickerActivity::class.java, request.intent).get()
        val grid = picker.findViewById<RecyclerView>(R.id.media_picker_rv)
        waitUntil { grid.childCount >= count }
        repeat(count) { grid.getChildAt(it).performClick() }
        picker.click(R.id.media_picker_btn_done)
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    /** The device's image store as MediaStore answers the gallery: the paths of devicePhotos. */
    class DeviceImages : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { paths.forEach { addRow(arrayOf(it)) } }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

        companion object {
            var paths = listOf<String>()
        }
    }

    companion object {
        private val phones = AtomicInteger()
    }

    /** Waits until every request the app sent is answered and its answer handled on the main thread. */
    protected fun waitForRequests() {
        val client = RequestCall::class.java.getDeclaredField("CLIENT").apply { isAccessible = true }.get(null) as OkHttpClient
        waitUntil { client.dispatcher.runningCallsCount() + client.dispatcher.queuedCallsCount() == 0 }
        shadowOf(Looper.getMainLooper()).idle()
    }

    protected class Member(val phone: String, val userId: Long)

    /** Signs out whoever is signed in and registers a new member, who is then signed in. */
    protected fun newMember(pwd: String = "secret1"): Member {
        F.logout(app)
        val phone = newPhone()
        register(phone, pwd)
        return Member(phone, F.mUser.userId)
    }
}
