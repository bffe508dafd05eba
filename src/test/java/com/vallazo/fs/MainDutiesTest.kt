/*
 * Robolectric tests for what MainActivity does once it opens. It checks the published release and
 * offers or forces an update in a VersionUpdateDialog. It downloads the release through
 * DownloadService and hands the APK to the installer. It also reports the push client id to the
 * server for whichever user is signed in. publish puts a release on the test server, and the
 * @After hook clears it so later tests find none.
 */
package com.vallazo.fs

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import backend.Backend
import backend.Push
import backend.Versions
import com.vallazo.fs.activity.MainActivity
import com.vallazo.fs.constants.DeviceType
import com.vallazo.fs.dialog.VersionUpdateDialog
import com.vallazo.fs.model.GTClientEvent
import com.vallazo.fs.service.DownloadService
import de.greenrobot.event.EventBus
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class MainDutiesTest : AppTest() {

    /**
     * Publishes an Android release named 9.9 with a fixed note and returns the bytes the download
     * serves. A version above F.VERSION_CODE is offered as an update, and a minVersionCode above
     * F.VERSION_CODE makes that update compulsory.
     */
    private fun publish(versionCode: Int, minVersionCode: Int, size: Int = 1000) = Versions.publishForTest(
        DeviceType.ANDROID.value, versionCode, minVersionCode, "9.9", "修复了一些问题", size)

    /** Signs a new user in and opens the main screen as the login does; returns the user's id. */
    private fun openMain(): Pair<MainActivity, Long> {
        val phone = newPhone()
        register(phone, "secret1")
        return launch(MainActivity::class.java).get() to synchronized(Backend.lock) { Backend.accounts[phone]!!.userId }
    }

    /** Later tests open the main screen too: they find no release. */
    @After
    fun noRelease() = Versions.reset()

    /**
     * This is null whenever the latest dialog is not a VersionUpdateDialog, including when no
     * dialog has shown at all.
     */
    private fun shownDialog() = ShadowDialog.getLatestDialog() as? VersionUpdateDialog

    @Test
    fun aNewerVersionIsOfferedDownloadedAndInstalled() {
        // Robolectric binds no service by itself: the real DownloadService's binder is handed over as the system would.
        val service = Robolectric.setupService(DownloadService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, DownloadService::class.java), service.onBind(Intent(app, DownloadService::class.java)))
        // The release is one version ahead and its minimum is the current version, so the update
        // is optional and keeps its cancel button. The download is 300 000 bytes.
        val served = publish(F.VERSION_CODE + 1, F.VERSION_CODE, 300_000)
        val (main, _) = openMain()

        waitUntil { shownDialog()?.isShowing == true }
        val dialog = shownDialog()!!
        assertEquals("更新内容：\n修复了一些问题", dialog.findViewById<TextView>(R.id.hint_update_message).text.toString())
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.hint_btn_download_cancel).visibility)
        dialog.findViewById<View>(R.id.hint_btn_download).performClick()
        val progress = dialog.findViewById<TextView>(R.id.hint_tv_download_progress)
        assertEquals("正在下载 0%", progress.text.toString())

        // The next intent MainActivity opens is the installer's. By then the progress already
        // reads 100% and the install button is visible.
        val install = main.opened()
        assertEquals("正在下载 100%", progress.text.toString())
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.hint_btn_install).visibility)
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The APK is passed through a content URI from the app's FileProvider, and its last path
        // segment is the file name inside F.downloadFolder.
        assertEquals("com.vallazo.fs.FileProvider", install.data!!.authority)
        val file = File(F.downloadFolder, install.data!!.lastPathSegment!!)
        assertArrayEquals(served, file.readBytes())

        dialog.findViewById<View>(R.id.hint_btn_install).performClick()
        // Tapping install again reopens the installer on the same URI.
        assertEquals(install.data, main.opened().data)
    }

    @Test
    fun theSameVersionShowsNothingAndOneBelowTheMinimumMustUpdate() {
        publish(F.VERSION_CODE, F.VERSION_CODE)
        openMain()
        // No dialog is expected, so there is nothing to wait for. Instead, 50 rounds of idling the
        // main looper plus 20 ms sleeps give the version check about a second to show one if it
        // would.
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertNull(shownDialog())

        // The release is two ahead and its minimum is one ahead, which leaves the installed
        // version below the minimum. The dialog then has no cancel button and cannot be dismissed.
        publish(F.VERSION_CODE + 2, F.VERSION_CODE + 1)
        launch(MainActivity::class.java)
        waitUntil { shownDialog()?.isShowing == true }
        assertEquals(View.GONE, shownDialog()!!.findViewById<View>(R.id.hint_btn_download_cancel).visibility)
        assertFalse(shadowOf(shownDialog()).isCancelable)
    }

    @Test
    fun thePushClientIdReachesTheServerForTheSignedInUser() {
        // The push client id arrives as a sticky GTClientEvent, so it can still be read after it
        // was posted.
        waitUntil { EventBus.getDefault().getStickyEvent(GTClientEvent::class.java) != null }
        val clientId = EventBus.getDefault().getStickyEvent(GTClientEvent::class.java).clientId
        val (_, first) = openMain()
        waitUntil { Push.clientIdOf(first) == clientId }

        // Another user signs in on this device: the pushes follow the device to them.
        F.logout(app)
        val (_, second) = openMain()
        waitUntil { Push.clientIdOf(second) == clientId }
        // The first user's entry is cleared, not merely left beside the second user's.
        assertNull(Push.clientIdOf(first))
    }
}
