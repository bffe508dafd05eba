/*
 * Robolectric tests for the invitation card. openCard registers a fresh user, switches
 * MainActivity to the invite tab, taps invite and waits until the InviteShareDialog shows its QR
 * code. One test saves the card to the device and decodes the saved file's QR code back into the
 * user's invite link. The other taps each share button in turn and checks that the card closes and
 * the matching toast appears.
 */
package com.vallazo.fs

import android.Manifest
import android.app.Dialog
import android.widget.ImageView
import android.widget.RadioGroup
import backend.Backend
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.vallazo.fs.activity.MainActivity
import com.vallazo.fs.dialog.InviteShareDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import javax.imageio.ImageIO

class InviteTest : AppTest() {

    /** A new user on the Invite tab taps invite; returns the invitation card once its QR code shows. */
    private fun openCard(): Dialog {
        val phone = newPhone()
        register(phone, "secret1")
        val main = launch(MainActivity::class.java).get()
        main.findViewById<RadioGroup>(R.id.main_rg_tab).check(R.id.main_tab_invite)
        // The invite button only exists once the invite tab's content is inflated, so the wait
        // keeps the click from looking up a view that is not there yet.
        waitUntil { main.findViewById<android.view.View>(R.id.invite_btn_invite) != null }
        main.click(R.id.invite_btn_invite)
        waitUntil { ShadowDialog.getLatestDialog() is InviteShareDialog }
        val card = ShadowDialog.getLatestDialog()
        // The card counts as ready only once its QR image has a drawable, and both tests read the
        // card after that point.
        waitUntil { card.findViewById<ImageView>(R.id.invite_share_img_qr).drawable != null }
        return card
    }

    @Test
    fun theSavedCardCarriesTheUsersInvitationLink() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Clearing the folder first lets single() below assert that the save tap wrote exactly one
        // file.
        File(F.saveFolder).deleteRecursively()
        val card = openCard()
        // The member number is read under Backend.lock, and the decoded QR link must end with it.
        val memberNo = synchronized(Backend.lock) { Backend.accountsById[F.mUser.userId]!!.memberNo }
        // The server's background has replaced the placeholder.
        waitUntil { (card.findViewById<ImageView>(R.id.invite_share_img_bg).drawable.intrinsicWidth) == 280 }
        // Resetting toasts first means the wait below can only end on a toast raised by the save
        // tap.
        ShadowToast.reset()
        card.findViewById<android.view.View>(R.id.invite_share_btn_save).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast())
        assertTrue(card.isShowing)

        val saved = File(F.saveFolder).listFiles()!!.single()
        val image = ImageIO.read(saved)
        val pixels = image.getRGB(0, 0, image.width, image.height, null, 0, image.width)
        // ZXing reads the saved image's ARGB pixels as luminance and decodes them as a QR code,
        // treating the image as a pure barcode.
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(image.width, image.height, pixels))), mapOf(DecodeHintType.PURE_BARCODE to true)).text
        assertEquals("${Backend.baseUrl}/invite?member_no=$memberNo", text)
    }

    @Test
    fun sharingEndsInTheClientMissingMessage() {
        val expected = mapOf(
            R.id.invite_share_btn_wechat to R.string.wechat_client_unavailable,
            R.id.invite_share_btn_moments to R.string.wechat_client_unavailable,
            R.id.invite_share_btn_qq to R.string.share_failed,
            R.id.invite_share_btn_sina_weibo to R.string.share_failed,
        )
        for ((button, message) in expected) {
            // Logging out before each button lets openCard register a fresh user, so each share
            // starts from a new card.
            F.logout(app)
            val card = openCard()
            ShadowToast.reset()
            card.findViewById<android.view.View>(button).performClick()
            // The card is already closed right after the tap, before the toast arrives. Both
            // WeChat buttons end in wechat_client_unavailable, while QQ and Weibo end in
            // share_failed.
            assertTrue(!card.isShowing)
            waitUntil { ShadowToast.getTextOfLatestToast() != null }
            assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast())
        }
    }
}
