/*
 * Drives the feedback screen: a submit with no text is refused with a toast, photos are added
 * through the upload menu from a camera capture and from the gallery, and a sent feedback is
 * checked against what the backend recorded. openUploadMenu clicks the add button in the last row
 * of the photo grid and waits for the menu dialog. sendFeedbackWithPhotos chains launch, menu,
 * gallery pick, typing, submit and confirm, then reads the image urls of the newest entry in
 * Settings.feedbacks. redAt reads one pixel of a served photo, so a test can tell which gallery
 * photo each url holds.
 */
package com.vallazo.fs

import android.Manifest
import android.app.Activity
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Settings
import backend.Upload
import com.vallazo.fs.activity.FeedbackActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import javax.imageio.ImageIO

class FeedbackTest : AppTest() {
    private fun openUploadMenu(screen: FeedbackActivity) {
        val grid = screen.findViewById<RecyclerView>(R.id.feedback_rv_photo)
        // The grid fills asynchronously, and on an empty grid getChildAt(childCount - 1) is
        // getChildAt(-1), which returns null, so the wait must come first.
        waitUntil { grid.childCount > 0 }
        grid.getChildAt(grid.childCount - 1).findViewById<View>(R.id.item_select_photo_ll_add).performClick()
        // Later steps reach the menu's buttons through ShadowDialog.getLatestDialog, so the dialog
        // must be showing before they look.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
    }

    @Test
    fun emptyFeedbackIsRefusedAndPhotosComeFromCameraAndGallery() {
        register(newPhone(), "secret1")
        val gallery = devicePhotos(2)
        val screen = launch(FeedbackActivity::class.java).get()
        screen.click(R.id.feedback_btn_submit)
        assertEquals("请描述具体问题", ShadowToast.getTextOfLatestToast())

        openUploadMenu(screen)
        // Permission is granted after the menu opens but before the camera button is clicked, so
        // that click can start the capture intent checked below.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.upload_menu_btn_take_picture).performClick()
        val camera = shadowOf(screen).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // No camera runs: the test writes the captured photo itself. It copies the second gallery
        // photo into F.imageFolder under the file name the app put in EXTRA_OUTPUT, then delivers
        // RESULT_OK with no data.
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        File(gallery[1]).copyTo(File(F.imageFolder, output.lastPathSegment!!))
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null)

        openUploadMenu(screen)
        pickFromGallery(screen, 2)
        val grid = screen.findViewById<RecyclerView>(R.id.feedback_rv_photo)
        // 4 is 1 camera photo plus 2 gallery photos, with the add cell as the fourth item.
        waitUntil { grid.adapter!!.itemCount == 4 }
    }

    /** Sends feedback "content" with count gallery photos; returns the urls the server got with it. */
    private fun sendFeedbackWithPhotos(count: Int): List<String> {
        // The return value is not needed: only the photos on the device matter here.
        devicePhotos(count)
        val screen = launch(FeedbackActivity::class.java).get()
        openUploadMenu(screen)
        pickFromGallery(screen, count)
        screen.type(R.id.feedback_et_content, "content")
        screen.click(R.id.feedback_btn_submit)
        // Submit opens a confirmation dialog first, and new_alert_ok confirms it.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.new_alert_ok).performClick()
        // Uploading the photos and posting can take longer, hence 60 instead of the default wait.
        // Success is matched only by the opening text of the dialog's hint_message.
        waitUntil(60) { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.hint_message)?.text?.startsWith("感谢") == true }
        // Settings.feedbacks is the backend's record, so these are the urls the server stored, not
        // what the screen shows.
        return Settings.feedbacks.last().imgUrls
    }

    /** The red of the photo served at url (devicePhotos gives each photo its own red). */
    private fun redAt(url: String) = ImageIO.read(URL(url)).getRGB(10, 10) shr 16 and 0xFF

    @Test
    fun feedbackWithPhotosReachesTheServerWithTheUploadedUrls() {
        register(newPhone(), "secret1")
        val urls = sendFeedbackWithPhotos(2)
        assertEquals(2, urls.size)
        // Rounding to the nearest ten tolerates small drift in the decoded red, and sorting
        // removes upload order. For example, 58 becomes (58 + 5) / 10 * 10 = 60, and 123 becomes
        // 120.
        assertEquals(listOf(60, 120), urls.map { (redAt(it) + 5) / 10 * 10 }.sorted())
    }

    @Test
    fun anUploadTheStoreRefusesIsSkipped() {
        register(newPhone(), "secret1")
        // The store keeps the uploads of earlier tests too, so the check below compares against a
        // snapshot taken before.
        val stored = { Upload.uploads.values.filter { it.uploaded }.map { Upload.url(it.objectKey) } }
        val before = stored()
        // One PUT is refused. The feedback must still go through, carrying only the other photo.
        Upload.refuseNextPutsForTests(1)
        val urls = sendFeedbackWithPhotos(2)
        assertEquals(1, urls.size)
        // Exactly one new object was stored, and it is the one the feedback names, so the refused
        // upload left nothing behind.
        assertEquals(listOf(urls[0]), stored() - before.toSet())
    }
}
