package com.vallazo.fs

import android.Manifest
import android.app.Activity
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.vallazo.fs.activity.FeedbackActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class FeedbackTest : AppTest() {
    private fun openUploadMenu(screen: FeedbackActivity) {
        val grid = screen.findViewById<RecyclerView>(R.id.feedback_rv_photo)
        waitUntil { grid.childCount > 0 }
        grid.getChildAt(grid.childCount - 1).findViewById<View>(R.id.item_select_photo_ll_add).performClick()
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
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.upload_menu_btn_take_picture).performClick()
        val camera = shadowOf(screen).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        File(gallery[1]).copyTo(File(F.imageFolder, output.lastPathSegment!!))
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null)

        openUploadMenu(screen)
        pickFromGallery(screen, 2)
        val grid = screen.findViewById<RecyclerView>(R.id.feedback_rv_photo)
        waitUntil { grid.adapter!!.itemCount == 4 }
    }
}
