/*
 * Robolectric tests for MemberProfileActivity and the ReportActivity reached from it, run against
 * the test Backend. member seeds an account's profile with a name, details, an avatar and two
 * album photos. open launches the profile with a "user_id" extra and waits for its content to
 * become visible. The tests then tap follow, friend, shield, WeChat id, photo and report controls,
 * checking both the screen and the Backend collections under Backend.lock. report and pickReason
 * drive the report form through its reason wheel. The user created last by newMember or register
 * is the viewer, as the visit and follow records show.
 */
package com.vallazo.fs

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.Backend
import backend.Friends
import backend.Members
import backend.Reports
import com.vallazo.fs.activity.MemberProfileActivity
import com.vallazo.fs.activity.ReportActivity
import com.vallazo.fs.activity.VIPActivity
import com.vallazo.fs.dialog.SelectReportReasonDialog
import com.vallazo.fs.model.FollowEvent
import de.greenrobot.event.EventBus
import net.mikaelzero.mojito.ui.ImageMojitoDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class MemberProfileTest : AppTest() {

    private fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /**
     * These extension helpers let assertions read a view's text or visibility straight off the
     * profile screen.
     */
    private fun MemberProfileActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun MemberProfileActivity.shown(id: Int) = findViewById<View>(id).visibility

    /** Signs up a member whose profile holds a name, a few details and two album photos; returns the user id. */
    private fun member(name: String): Long {
        val id = newMember().userId
        // Files and profile fields are written under Backend.lock, the same lock the tests below
        // take when they read Backend collections.
        synchronized(Backend.lock) {
            val photos = com.google.gson.JsonArray()
            for (i in 1..2) {
                // Each album photo is a 64×48 PNG in its own colour: 0x208040 for i = 1 and
                // 0x208040 × 2 = 0x410080 for i = 2.
                Backend.files["album_${id}_$i.png"] = Backend.png(64, 48, 0x208040 * i)
                photos.add(com.google.gson.JsonObject().apply {
                    addProperty("photoId", i)
                    // The original url and the 320x240 url both name the same stored file.
                    addProperty("originalUrl", "${Backend.baseUrl}/files/album_${id}_$i.png")
                    addProperty("url_320_240", "${Backend.baseUrl}/files/album_${id}_$i.png")
                })
            }
            Backend.files["head_$id.png"] = Backend.png(40, 40, 0xE5486C)
            // The details go straight into the account's profile JSON, which the profile screen
            // later loads.
            Backend.accountsById[id]!!.profile.apply {
                addProperty("name", name)
                addProperty("sex", 2)
                addProperty("country", "中国"); addProperty("province", "上海市"); addProperty("city", "上海")
                addProperty("hight", 165); addProperty("weight", 50); addProperty("birthday_year", 1995)
                addProperty("weixin_id", "wx_$id")
                addProperty("head_url", "${Backend.baseUrl}/files/head_$id.png")
                add("photos", photos)
            }
        }
        return id
    }

    /** Opens a member's profile as its callers do, with the "user_id" extra, and waits for it to show. */
    private fun open(userId: Long): MemberProfileActivity {
        val intent = Intent(app, MemberProfileActivity::class.java).putExtra("user_id", userId)
        val screen = launch(MemberProfileActivity::class.java, intent).get()
        // Visible content marks the profile as loaded. After a failed load it stays GONE, as the
        // unknown-member test checks.
        waitUntil { screen.shown(R.id.member_profile_nsv_content) == View.VISIBLE }
        return screen
    }

    /** Taps the right (confirm) button of the alert that is showing. */
    private fun confirm() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.new_alert_ok).performClick()

    /**
     * compoundDrawables is ordered left, top, right, bottom, so index 2 is the right-hand icon.
     * Its createdFromResId tells the checked mipmap from the normal one.
     */
    private fun rightIcon(screen: MemberProfileActivity, id: Int): Int =
        shadowOf(screen.findViewById<TextView>(id).compoundDrawables[2]).createdFromResId

    @Test
    fun viewingAMemberShowsTheProfileAndRecordsTheVisit() {
        val her = member("小美")
        val me = newMember().userId
        val screen = open(her)
        assertEquals("小美", screen.text(R.id.member_profile_tv_name))
        // The member number shown is the user id plus 100000; for example, id 42 shows "100042".
        assertEquals("${her + 100000}", screen.text(R.id.member_profile_tv_member_no))
        assertEquals("上海市", screen.text(R.id.member_profile_tv_region))
        assertEquals("165CM", screen.text(R.id.member_profile_tv_height))
        assertEquals("1995年", screen.text(R.id.member_profile_tv_birthday))
        assertEquals(2, screen.findViewById<RecyclerView>(R.id.member_profile_rv_album_photo).adapter!!.itemCount)
        assertEquals(View.VISIBLE, screen.shown(R.id.member_profile_btn_add_friend))
        assertEquals(View.GONE, screen.shown(R.id.member_profile_btn_del_friend))
        assertEquals(View.VISIBLE, screen.shown(R.id.member_profile_btn_collect))
        assertEquals(View.GONE, screen.shown(R.id.member_profile_tv_distance))
        // The server records a visit from me to her when the profile opens, which also confirms
        // that me is the signed-in viewer.
        synchronized(Backend.lock) { assertTrue(Members.visits.any { it.visitorId == me && it.visitedId == her }) }
    }

    @Test
    fun ownProfileHidesFollowAndFriendButtonsAndRecordsNoVisit() {
        val me = member("自己")
        val screen = open(me)
        assertEquals("自己", screen.text(R.id.member_profile_tv_name))
        // On one's own profile, follow is made INVISIBLE and keeps its space, while both friend
        // buttons are GONE.
        assertEquals(View.INVISIBLE, screen.shown(R.id.member_profile_btn_collect))
        assertEquals(View.GONE, screen.shown(R.id.member_profile_btn_add_friend))
        assertEquals(View.GONE, screen.shown(R.id.member_profile_btn_del_friend))
        synchronized(Backend.lock) { assertTrue(Members.visits.none { it.visitedId == me }) }
    }

    @Test
    fun anUnknownMemberShowsTheServersMessageAndNoProfile() {
        // A registered user opens id 99999, which no account in this test holds. The server's
        // message arrives as a toast and the content stays hidden.
        register(newPhone(), "secret1")
        val intent = Intent(app, MemberProfileActivity::class.java).putExtra("user_id", 99999L)
        val screen = launch(MemberProfileActivity::class.java, intent).get()
        waitUntil { toast() == "用户ID不存在！" }
        assertEquals(View.GONE, screen.shown(R.id.member_profile_nsv_content))
    }

    @Test
    fun followThenUnfollow() {
        val her = member("小美")
        val me = newMember().userId
        val screen = open(her)
        val followEvents = ArrayList<FollowEvent>()
        // The greenrobot EventBus finds handlers by their onEvent name prefix. onEventMainThread
        // delivers on the main thread, so this plain object can collect FollowEvents.
        val listener = object { fun onEventMainThread(event: FollowEvent) { followEvents.add(event) } }
        // Registering after open means only the events posted by the two taps are counted.
        EventBus.getDefault().register(listener)
        assertEquals("关注", screen.text(R.id.member_profile_btn_collect))
        screen.click(R.id.member_profile_btn_collect)
        waitUntil { toast() == "关注成功" && followEvents.size == 1 }
        assertEquals("已关注", screen.text(R.id.member_profile_btn_collect))
        synchronized(Backend.lock) { assertTrue((me to her) in Members.follows) }
        // A fresh screen for the same member reads the follow back from the server.
        assertEquals("已关注", open(her).text(R.id.member_profile_btn_collect))

        screen.click(R.id.member_profile_btn_collect)
        waitUntil { toast() == "取消成功" && followEvents.size == 2 }
        // Unregistering keeps this listener from staying on the shared default bus after the test.
        EventBus.getDefault().unregister(listener)
        assertEquals("关注", screen.text(R.id.member_profile_btn_collect))
        synchronized(Backend.lock) { assertFalse((me to her) in Members.follows) }
    }

    @Test
    fun addFriendSendsARequestAndDeleteEndsAFriendship() {
        val her = member("小美")
        val me = newMember().userId
        val screen = open(her)
        screen.click(R.id.member_profile_btn_add_friend)
        // The add-friend tap first asks for confirmation in an alert that names the member.
        assertEquals("添加小美为朋友？",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.new_alert_message).text.toString())
        confirm()
        waitUntil { toast() == "朋友申请已发送" }
        synchronized(Backend.lock) {
            assertTrue(Friends.requests.single().let { it.from == me && it.to == her && !it.accepted })
            // The request is accepted by writing the friendship straight into Backend, keyed with
            // the smaller id first; for example, me = 5 and her = 3 give the key (3, 5).
            Friends.friendships[minOf(me, her) to maxOf(me, her)] = 1L
        }

        // A new screen is needed to see the friendship, and it shows delete instead of add.
        val friend = open(her)
        assertEquals(View.GONE, friend.shown(R.id.member_profile_btn_add_friend))
        friend.click(R.id.member_profile_btn_del_friend)
        confirm()
        waitUntil { toast() == "删除朋友成功" }
        assertEquals(View.VISIBLE, friend.shown(R.id.member_profile_btn_add_friend))
        assertEquals(View.GONE, friend.shown(R.id.member_profile_btn_del_friend))
        synchronized(Backend.lock) { assertFalse(Friends.areFriends(me, her)) }
    }

    @Test
    fun aShieldedMemberStaysShieldedAfterReopeningUntilLifted() {
        val her = member("小美")
        val me = newMember().userId
        val screen = open(her)
        // Shielding asks for confirmation, and the icon only turns checked later, hence the wait.
        assertEquals(R.mipmap.ic_cb_agree_normal_, rightIcon(screen, R.id.member_profile_btn_shield))
        screen.click(R.id.member_profile_btn_shield)
        confirm()
        waitUntil { rightIcon(screen, R.id.member_profile_btn_shield) == R.mipmap.ic_cb_agree_checked_ }
        synchronized(Backend.lock) {
            assertTrue((me to her) in Members.blacklist)
            // `to` binds looser than `+`, so the shield key is (me, her + 100000): the viewer's id
            // and the member's number. All three flags are set.
            val shield = Members.shields[me to her + 100000]!!
            assertTrue(shield.shieldSns && shield.shieldFriend && shield.blackUser)
        }

        val again = open(her)
        assertEquals(R.mipmap.ic_cb_agree_checked_, rightIcon(again, R.id.member_profile_btn_shield))
        // Lifting the shield on a reopened screen needs no confirmation, and it empties both the
        // blacklist and the shields.
        again.click(R.id.member_profile_btn_shield)
        waitUntil { rightIcon(again, R.id.member_profile_btn_shield) == R.mipmap.ic_cb_agree_normal_ }
        synchronized(Backend.lock) { assertTrue(Members.blacklist.isEmpty() && Members.shields.isEmpty()) }
    }

    @Test
    fun aNonVipSeesNoWeChatIdAndIsSentToVip() {
        val her = member("小美")
        register(newPhone(), "secret1")
        val screen = open(her)
        // A non-VIP sees a VIP-only notice in place of the id. A long press copies nothing, so no
        // toast appears, and a tap opens VIPActivity.
        assertEquals("仅对VIP会员开放", screen.text(R.id.member_profile_tv_weixin_id))
        ShadowToast.reset()
        screen.findViewById<View>(R.id.member_profile_tv_weixin_id).performLongClick()
        assertNull(toast())
        screen.click(R.id.member_profile_tv_weixin_id)
        assertEquals(VIPActivity::class.java.name, screen.opened().component!!.className)
    }

    @Test
    fun aVipSeesTheWeChatIdAndCopiesItWithALongPress() {
        val her = member("小美")
        val phone = newPhone()
        register(phone, "secret1")
        becomeVip(phone)
        val screen = open(her)
        assertEquals("wx_$her", screen.text(R.id.member_profile_tv_weixin_id))
        // A VIP's tap starts no activity; only the long press copies the id, to the system
        // clipboard.
        screen.click(R.id.member_profile_tv_weixin_id)
        assertNull(shadowOf(screen).nextStartedActivity)
        screen.findViewById<View>(R.id.member_profile_tv_weixin_id).performLongClick()
        assertEquals("复制成功", toast())
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("wx_$her", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun avatarAndAlbumPhotosOpenInTheImageViewer() {
        val her = member("小美")
        register(newPhone(), "secret1")
        val screen = open(her)
        screen.click(R.id.member_profile_img_avatar)
        val avatar = ShadowDialog.getLatestDialog() as ImageMojitoDialog
        // The viewer's first page holds its image view at child 0 of child 0, and the image loads
        // later, hence the wait for a drawable.
        waitUntil { ((avatar.pager.getChildAt(0) as? ViewGroup)?.getChildAt(0) as? ImageView)?.drawable != null }
        avatar.dismiss()

        val album = screen.findViewById<RecyclerView>(R.id.member_profile_rv_album_photo)
        // Measuring the list and laying it out at 320×100 makes it create the view holders the
        // next line looks up.
        album.measure(0, 0); album.layout(0, 0, 320, 100)
        album.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.item_album_photo_img_photo).performClick()
        val viewer = ShadowDialog.getLatestDialog() as ImageMojitoDialog
        assertTrue(viewer.isShowing)
        // Tapping the second photo opens the viewer on page 1 of 2.
        assertEquals(1, viewer.pager.currentItem)
        assertEquals(2, viewer.pager.adapter!!.count)
    }

    @Test
    fun reportOpensTheReportScreenForTheMember() {
        val her = member("小美")
        register(newPhone(), "secret1")
        val screen = open(her)
        screen.click(R.id.member_profile_btn_report)
        val next = screen.opened()
        assertEquals(ReportActivity::class.java.name, next.component!!.className)
        // The report screen receives the member's id as a Long "user_id" extra; 0 is only the
        // fallback.
        assertEquals(her, next.getLongExtra("user_id", 0))
    }

    /** Opens the report screen from a member's profile, as a user does. */
    private fun report(her: Long): ReportActivity = launch(ReportActivity::class.java, open(her).let { it.click(R.id.member_profile_btn_report); it.opened() }).get()

    /** Taps the reason row, waits for the reasons, drags the wheel down by rows reasons and confirms. */
    private fun pickReason(screen: ReportActivity, rows: Int) {
        screen.click(R.id.report_ll_reason)
        waitUntil { (ShadowDialog.getLatestDialog() as? SelectReportReasonDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        val wheel = dialog.findViewById<View>(R.id.select_report_reason_pv)
        // The finger moves up by rows × 40 dp, converted to pixels. For example, rows 2 at density
        // 1.5 gives dy = −120, so y runs from 100 to −20. rows 0 is a plain tap that keeps the
        // first reason.
        val dy = -rows * 40 * app.resources.displayMetrics.density
        // Down, move and up share one time stamp and x = 10. The up event repeats the move's y so
        // the wheel settles where it was dragged.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 100f + dy, MotionEvent.ACTION_UP to 100f + dy))
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, y, 0))
        dialog.findViewById<View>(R.id.select_report_reason_tv_select).performClick()
    }

    @Test
    fun reportingAMemberSendsTheReasonDetailsAndPhoto() {
        val her = member("小美")
        val me = newMember().userId
        val screen = report(her)
        // Dragging two rows down picks the third reason.
        pickReason(screen, 2)
        assertEquals("骚扰谩骂", screen.findViewById<TextView>(R.id.report_tv_reason).text.toString())
        screen.type(R.id.report_et_content, "多次发骚扰消息")
        devicePhotos(1)
        val photos = screen.findViewById<RecyclerView>(R.id.report_rv_photo)
        // Before picking, the photo list holds one item whose add button opens the gallery.
        // Picking one photo grows the list to two items.
        waitUntil { photos.childCount == 1 }
        photos.getChildAt(0).findViewById<View>(R.id.item_select_photo_ll_add).performClick()
        pickFromGallery(screen, 1)
        waitUntil { photos.adapter!!.itemCount == 2 }
        screen.click(R.id.report_btn_submit)
        // Submitting asks for confirmation, and a hint dialog then thanks the user; confirming
        // that dialog finishes the screen.
        confirm()
        // The latest dialog may lack hint_message, so the lookup stays nullable until the
        // thank-you dialog shows.
        waitUntil { ShadowDialog.getLatestDialog().findViewById<TextView?>(R.id.hint_message)?.text?.startsWith("感谢您的举报") == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.hint_btn_confirm).performClick()
        assertTrue(screen.isFinishing)
        synchronized(Backend.lock) {
            val sent = Reports.reports.single()
            assertEquals(listOf(me, her, "骚扰谩骂", "多次发骚扰消息"), listOf(sent.fromUserId, sent.toUserId, sent.reason, sent.content))
            // The single image url points under /files/, and its name is a stored Backend file, so
            // the photo was uploaded.
            assertTrue(Backend.files.containsKey(sent.imgUrls.single().substringAfter("/files/")))
        }
    }

    @Test
    fun aReportNeedsAReasonAndDetails() {
        val her = member("小美")
        register(newPhone(), "secret1")
        val screen = report(her)
        screen.type(R.id.report_et_content, "照片不是本人")
        screen.click(R.id.report_btn_submit)
        // With details filled in but no reason, the reason check fails first.
        assertEquals("请选择举报原因", toast())
        // Clearing the details and picking the first reason then fails the details check, and no
        // report reaches the server.
        screen.type(R.id.report_et_content, "")
        pickReason(screen, 0)
        assertEquals("虚假资料", screen.findViewById<TextView>(R.id.report_tv_reason).text.toString())
        screen.click(R.id.report_btn_submit)
        assertEquals("请填写详情", toast())
        synchronized(Backend.lock) { assertTrue(Reports.reports.isEmpty()) }
    }
}
