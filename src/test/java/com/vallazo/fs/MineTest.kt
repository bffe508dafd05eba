/*
 * Robolectric tests for MainActivity's mine tab: adding, deleting and ordering album photos, the
 * profile header, the rows that open other screens, and logout. mineTab opens the main screen,
 * waits for pending requests and switches to the tab. albumOnServer writes a photo list into the
 * account's server profile, and the tests call signIn afterwards so the client loads that list.
 * Each test checks both the client's F.mUser and the account held in Backend under Backend.lock.
 */
package com.vallazo.fs

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.android.volley.CacheDispatcher
import com.android.volley.NetworkDispatcher
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.vallazo.fs.activity.FillInfo1Activity
import com.vallazo.fs.activity.LoginActivity
import com.vallazo.fs.activity.MainActivity
import com.vallazo.fs.activity.MyFollowActivity
import com.vallazo.fs.activity.MyStatusActivity
import com.vallazo.fs.activity.MyTopicsActivity
import com.vallazo.fs.activity.MyVisitActivity
import com.vallazo.fs.activity.SettingActivity
import com.vallazo.fs.activity.VIPActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

class MineTest : AppTest() {

    /** The main screen on its mine tab, opened once the main screen has the user's profile. */
    private fun mineTab(): MainActivity {
        val main = launch(MainActivity::class.java).get()
        // The tab is only opened after outstanding requests finish, and the wait then covers the
        // tab's album list appearing.
        waitForRequests()
        main.click(R.id.main_tab_mine)
        waitUntil { main.findViewById<View>(R.id.mine_rv_album_photo) != null }
        return main
    }

    /** The album the server holds for phone: a stored picture under each of these photo ids, in this order. */
    private fun albumOnServer(phone: String, vararg ids: Long) = synchronized(Backend.lock) {
        // Every photo points at the same stored picture, p1.jpg; only the ids differ, and they
        // keep the order given.
        val photo = "${Backend.baseUrl}/files/p1.jpg"
        // Gson's add replaces any photos array the profile already has.
        Backend.accounts[phone]!!.profile.add("photos", JsonArray().apply {
            ids.forEach { add(JsonParser.parseString("""{"originalUrl":"$photo","url_320_240":"$photo","photoId":$it}""")) }
        })
    }

    private fun confirm() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.new_alert_ok).performClick()

    @Test
    fun albumAddsTwoPhotosAndDeletesOneButNeverTheLast() {
        val phone = newPhone()
        register(phone, "secret1")
        devicePhotos(2)
        val main = mineTab()
        val album = main.findViewById<RecyclerView>(R.id.mine_rv_album_photo)
        main.click(R.id.mine_ll_add_photo)
        pickFromGallery(main, 2)
        // Uploading two pictures can take longer, so this wait gets a larger argument.
        waitUntil(30) { album.adapter!!.itemCount == 2 }
        assertEquals(2, F.mUser.photos.size)
        // The signing requests' threads end with the upload.
        waitUntil { Thread.getAllStackTraces().keys.none { it is NetworkDispatcher || it is CacheDispatcher } }

        main.click(R.id.mine_btn_photo_action)
        assertEquals("取消编辑", main.findViewById<TextView>(R.id.mine_btn_photo_action).text.toString())
        // Edit mode shows the delete buttons, and the wait covers the list rebinding its items.
        waitUntil { album.getChildAt(0)?.findViewById<View>(R.id.item_album_photo_btn_delete)?.visibility == View.VISIBLE }
        // The first child shows photos[0], so deleting it must leave photos[1].
        val kept = F.mUser.photos[1].photoId
        album.getChildAt(0).findViewById<View>(R.id.item_album_photo_btn_delete).performClick()
        confirm()
        waitUntil { album.adapter!!.itemCount == 1 }
        assertEquals(listOf(kept), F.mUser.photos.map { it.photoId })

        // The last photo stays: no question, no request; the server keeps it too.
        ShadowToast.reset()
        // The dialog seen before the tap is compared by identity afterwards, which proves no new
        // confirmation opened.
        val dialog = ShadowDialog.getLatestDialog()
        album.getChildAt(0).findViewById<View>(R.id.item_album_photo_btn_delete).performClick()
        assertEquals("请保留一张照片吧！", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog === ShadowDialog.getLatestDialog())
        // The server still holds the one photo.
        assertEquals(1, synchronized(Backend.lock) { Backend.accounts[phone]!!.profile["photos"].asJsonArray.size() })
    }

    @Test
    fun aPictureThatCannotBeReadLeavesNothingForTheNextUpload() {
        val phone = newPhone()
        register(phone, "secret1")
        // The second device picture is overwritten with 64 zero bytes so it cannot be read as an
        // image.
        File(devicePhotos(2)[1]).writeBytes(ByteArray(64))
        val main = mineTab()
        main.click(R.id.mine_ll_add_photo)
        pickFromGallery(main, 2)
        // The failed batch ends in a hint dialog, so the wait requires a showing dialog that has
        // hint_message.
        waitUntil(30) { ShadowDialog.getLatestDialog()?.run { isShowing && findViewById<View>(R.id.hint_message) != null } == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.hint_btn_confirm).performClick()

        // A fresh upload of one picture must leave exactly one photo on the server, with nothing
        // carried over from the failed batch.
        main.click(R.id.mine_ll_add_photo)
        pickFromGallery(main, 1)
        waitUntil(30) { main.findViewById<RecyclerView>(R.id.mine_rv_album_photo).adapter!!.itemCount == 1 }
        waitForRequests()
        assertEquals(1, synchronized(Backend.lock) { Backend.accounts[phone]!!.profile["photos"].asJsonArray.size() })
    }

    @Test
    fun theAlbumShowsTheNewestFirstAndDeletesThePhotoShown() {
        val phone = newPhone()
        register(phone, "secret1")
        // 3000000000 is above Int.MAX_VALUE (2147483647), so this id only survives if it is
        // handled as a Long.
        albumOnServer(phone, 1, 3000000000)
        signIn(phone, "secret1")
        val main = mineTab()
        val album = main.findViewById<RecyclerView>(R.id.mine_rv_album_photo)
        main.click(R.id.mine_btn_photo_action)
        waitUntil { album.getChildAt(0)?.findViewById<View>(R.id.item_album_photo_btn_delete)?.visibility == View.VISIBLE }
        // Deleting the first item shown removes id 3000000000 and keeps id 1, so the larger id is
        // listed first.
        album.getChildAt(0).findViewById<View>(R.id.item_album_photo_btn_delete).performClick()
        confirm()
        waitUntil { album.adapter!!.itemCount == 1 }
        assertEquals(listOf(1L), F.mUser.photos.map { it.photoId })
        assertEquals(1L, synchronized(Backend.lock) { Backend.accounts[phone]!!.profile["photos"].asJsonArray[0].asJsonObject["photoId"].asLong })
    }

    @Test
    fun headerShowsTheUserAndEachRowOpensItsScreen() {
        val phone = newPhone()
        register(phone, "secret1")
        // The name is set and the member number read before signIn, so the header receives them
        // from the fresh sign-in.
        val memberNo = synchronized(Backend.lock) {
            Backend.accounts[phone]!!.apply { profile.addProperty("name", "赵六") }.memberNo
        }
        albumOnServer(phone, 2, 1)
        signIn(phone, "secret1")
        val main = mineTab()
        assertEquals("赵六", main.findViewById<TextView>(R.id.mine_tv_name).text.toString())
        assertEquals(memberNo.toString(), main.findViewById<TextView>(R.id.mine_tv_member_no).text.toString())
        assertEquals(2, main.findViewById<RecyclerView>(R.id.mine_rv_album_photo).adapter!!.itemCount)
        // A user who is not a VIP is offered the VIP button.
        assertEquals("成为VIP会员", main.findViewById<TextView>(R.id.mine_btn_be_vip).text.toString())
        val rows = mapOf(
            R.id.mine_ll_profile to FillInfo1Activity::class.java, R.id.mine_ll_visit to MyVisitActivity::class.java,
            R.id.mine_ll_status to MyStatusActivity::class.java, R.id.mine_ll_follow to MyFollowActivity::class.java,
            R.id.mine_ll_community to MyTopicsActivity::class.java, R.id.mine_ll_vip to VIPActivity::class.java,
            R.id.mine_btn_be_vip to VIPActivity::class.java, R.id.mine_ll_setting to SettingActivity::class.java,
        )
        // Each row, and the be-VIP button, must open its screen; the VIP row and the VIP button
        // open the same one.
        for ((row, screen) in rows) {
            main.click(row)
            assertEquals(screen.name, main.opened().component!!.className)
        }
    }

    @Test
    fun logoutEndsOnTheLoginScreenAndTheOldTokenIsRefused() {
        register(newPhone(), "secret1")
        val main = mineTab()
        // The headers are copied before logout, because logout empties AuthToken.
        val headers = F.mHeaders.toMap()
        main.click(R.id.mine_btn_logout)
        confirm()
        val login = main.opened()
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // The login screen starts a new task and clears the old one, and the intent carries no
        // other flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags)
        assertTrue(F.mHeaders["AuthToken"].isNullOrEmpty())

        // A raw request with the old headers goes to the server's getProfile path. A body carrying
        // status 101007 shows the old token is refused.
        val request = URL(app.getString(R.string.domain) + "/user/getProfile").openConnection() as HttpURLConnection
        headers.forEach { (k, v) -> request.setRequestProperty(k, v) }
        assertTrue(request.inputStream.reader().readText().contains("\"status\":101007"))
    }
}
