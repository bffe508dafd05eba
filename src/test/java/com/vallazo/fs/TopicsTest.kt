/*
 * Robolectric tests of topics shared between two members. One member posts from the my-topics
 * screen, with gallery photos when asked. The other opens the topic, replies, votes, and reports
 * or shields the author. The author sees the replies and votes, removes the topic, and takes a
 * vote back. Members are switched by creating a new member or signing in again, so each screen
 * shows the topic as whoever is current when it is launched. Topic screens load in several steps,
 * so most checks go through settle, which moves the main looper on before each try.
 */
package com.vallazo.fs

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import backend.Members
import com.vallazo.common.view.cptr.PtrFrameLayout
import com.vallazo.fs.activity.AddTopicActivity
import com.vallazo.fs.activity.InteractionActivity
import com.vallazo.fs.activity.MyTopicsActivity
import com.vallazo.fs.activity.ReportActivity
import com.vallazo.fs.activity.TopicDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class TopicsTest : AppTest() {
    /**
     * Used to sign back in as a member made by newMember.
     */
    private val pwd = "secret1"

    /**
     * Unlike a plain waitUntil, each try first advances the main looper one step, so posted UI
     * work and list layouts can run between checks.
     */
    private fun settle(cond: () -> Boolean) = waitUntil { advance(1); cond() }

    /**
     * A row has a view holder only once it has been scrolled to and laid out, so the method waits
     * for the holder before returning its item view.
     */
    private fun RecyclerView.row(i: Int): View {
        scrollToPosition(i)
        settle { findViewHolderForAdapterPosition(i) != null }
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.list(id: Int) = findViewById<RecyclerView>(id)

    /** A new topic of the signed-in user, posted from the my-topics screen with photos from the gallery; returns its id. */
    private fun postTopic(text: String, photos: Int = 0): Long {
        val mine = launch(MyTopicsActivity::class.java).get()
        // A new member has no topics, so the empty view showing also means the first load has
        // finished before publishing.
        settle { mine.findViewById<View>(R.id.my_topics_ll_empty).visibility == View.VISIBLE }
        mine.click(R.id.my_topics_btn_publish)
        val add = launch(AddTopicActivity::class.java, mine.opened()).get()
        waitForRequests()
        // Submitting empty content is refused with a toast, which is checked before any text is
        // typed.
        add.click(R.id.add_topic_btn_submit)
        assertEquals("写点什么吧", ShadowToast.getTextOfLatestToast())
        add.type(R.id.add_topic_et_content, text)
        if (photos > 0) {
            devicePhotos(photos)
            // Row 0 of the photo list is the add-photo cell. After picking, the list holds the
            // photos plus that cell, so photos = 1 gives an item count of 2.
            add.list(R.id.add_topic_rv_photo).row(0).findViewById<View>(R.id.item_select_photo_ll_add).performClick()
            pickFromGallery(add, photos)
            settle { add.list(R.id.add_topic_rv_photo).adapter!!.itemCount == photos + 1 }
        }
        add.click(R.id.add_topic_btn_submit)
        // The add screen finishing is the sign that the post went through; the longer wait covers
        // posts with photos.
        waitUntil(30) { add.isFinishing }
        val topics = mine.list(R.id.my_topics_rv_topic)
        // My-topics must refresh to show exactly the new topic. Tapping it opens the detail, whose
        // topic_id extra is returned (0 if absent).
        settle { topics.adapter!!.itemCount == 1 }
        topics.row(0).performClick()
        return mine.opened().getLongExtra("topic_id", 0)
    }

    /** The topic's screen once its detail and first page of replies have landed. */
    private fun detail(topicId: Long): TopicDetailActivity {
        val screen = launch(TopicDetailActivity::class.java, Intent(app, TopicDetailActivity::class.java).putExtra("topic_id", topicId)).get()
        settle { screen.findViewById<View>(R.id.topic_detail_ll_content).visibility == View.VISIBLE }
        waitForRequests()
        return screen
    }

    @Test
    fun topicWithAPhotoGetsRepliesAndVotesThatTheAuthorSeesAndRemoves() {
        val a = newMember().phone
        // The member just created is current, so a is the topic's author.
        val topicId = postTopic("周末一起去爬山", photos = 1)

        // A second member becomes current, and b is that member's view of the topic.
        newMember()
        val b = detail(topicId)
        assertEquals("周末一起去爬山", b.text(R.id.topic_detail_tv_content))
        assertEquals(1, b.list(R.id.topic_detail_rv_photo).adapter!!.itemCount)
        b.type(R.id.topic_detail_et_input, "算我一个")
        b.click(R.id.topic_detail_btn_send)
        val replies = b.list(R.id.topic_detail_rv_reply)
        // The reply list counts 2 after one reply, and the author later finds that reply at row 1,
        // so row 0 is not a reply.
        settle { replies.adapter!!.itemCount == 2 }
        b.click(R.id.topic_detail_tv_support)
        settle { b.text(R.id.topic_detail_tv_support) == "1" }

        // Back as a, the detail shows one vote and one reply, and the voter appears as the single
        // child of the support list.
        signIn(a, pwd)
        val mine = detail(topicId)
        assertEquals("1", mine.text(R.id.topic_detail_tv_support))
        assertEquals("1", mine.text(R.id.topic_detail_tv_reply))
        settle { mine.list(R.id.topic_detail_rv_support).childCount == 1 }
        val reply = mine.list(R.id.topic_detail_rv_reply).row(1)
        assertEquals("算我一个", reply.findViewById<TextView>(R.id.item_reply_tv_content).text.toString())

        // Two entries reach a's inbox after b's reply and vote. The reply text is looked up among
        // both rows rather than at a fixed position, and row 0 opens the topic.
        val inbox = launch(InteractionActivity::class.java).get()
        val msgs = inbox.list(R.id.interaction_rv_interaction)
        settle { msgs.adapter!!.itemCount == 2 }
        val texts = (0..1).map { msgs.row(it).findViewById<TextView>(R.id.item_interaction_tv_content).text.toString() }
        assertEquals(true, "算我一个" in texts)
        msgs.row(0).performClick()
        assertEquals(topicId, inbox.opened().getLongExtra("topic_id", 0))

        // Deleting goes from the menu dialog to a confirm alert, which replaces the menu, so the
        // code waits for the alert's OK before pressing it.
        mine.click(R.id.topic_detail_btn_menu)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.topic_menu_btn_delete_topic).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.new_alert_ok) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.new_alert_ok).performClick()
        settle { mine.isFinishing }
        // Where it is still open, each pull says it is gone and ends, so it can be pulled again.
        val pull = b.findViewById<PtrFrameLayout>(R.id.ptr_frame_layout)
        repeat(2) {
            // Resetting each round means the second round can only pass on a new toast, not the
            // first one.
            ShadowToast.reset()
            pull.autoRefresh()
            settle { ShadowToast.getTextOfLatestToast() == "话题不存在或已删除！" }
        }
        // The author's list is empty again after the deletion.
        val list = launch(MyTopicsActivity::class.java).get()
        settle { list.findViewById<View>(R.id.my_topics_ll_empty).visibility == View.VISIBLE }
    }

    @Test
    fun othersOpenTheAuthorAndReportOrShieldThemFromTheMenu() {
        val a = newMember()
        val topicId = postTopic("一起打球")

        val b = newMember()
        val screen = detail(topicId)
        screen.click(R.id.topic_detail_ll_user)
        // Tapping the author row opens a profile for a's user id, and the report entry does the
        // same with ReportActivity.
        assertEquals(a.userId, screen.opened().getLongExtra("user_id", 0))
        screen.click(R.id.topic_detail_btn_menu)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.topic_menu_btn_report_user).performClick()
        val report = screen.opened()
        assertEquals(ReportActivity::class.java.name, report.component!!.className)
        assertEquals(a.userId, report.getLongExtra("user_id", 0))

        screen.click(R.id.topic_detail_btn_menu)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.topic_menu_btn_shield_user).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.new_alert_ok) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.new_alert_ok).performClick()
        settle { ShadowToast.getTextOfLatestToast() == "设置成功" }
        // Shielding is checked in the backend under its lock, both as a (b, a) blacklist pair and
        // as the shields entry under the key the code builds, which has shieldSns set.
        synchronized(Backend.lock) {
            assertTrue(b.userId to a.userId in Members.blacklist)
            assertTrue(Members.shields[b.userId to a.userId + 100000]!!.shieldSns)
        }
    }

    @Test
    fun theAuthorVotesInTheListAndTakesTheVoteBack() {
        newMember()
        postTopic("周日早起跑步")
        val topics = launch(MyTopicsActivity::class.java).get().list(R.id.my_topics_rv_topic)
        settle { topics.adapter!!.itemCount == 1 }
        // A lambda rather than a stored view, so each use finds the button in row 0 as it is
        // currently bound.
        val vote = { topics.row(0).findViewById<TextView>(R.id.item_topic_btn_support) }
        vote().performClick()
        // One tap shows the count 1. A second tap withdraws the vote, and the label goes back to
        // the word 点赞 rather than 0.
        settle { vote().text.toString() == "1" }
        vote().performClick()
        settle { vote().text.toString() == "点赞" }
    }

    @Test
    fun othersCannotRemoveATopicAndASecondVoteIsRefused() {
        newMember()
        val topicId = postTopic("今晚看电影")

        newMember()
        // Two detail screens of one topic. stale keeps what it loaded first, so its vote after
        // first's reaches the server as a second vote by the same member.
        val first = detail(topicId)
        val stale = detail(topicId)
        first.click(R.id.topic_detail_btn_menu)
        val menu = ShadowDialog.getLatestDialog()
        // For someone who is not the author, the menu shows only the section for others.
        assertEquals(View.GONE, menu.findViewById<View>(R.id.topic_menu_ll_self).visibility)
        assertEquals(View.VISIBLE, menu.findViewById<View>(R.id.topic_menu_ll_other).visibility)
        menu.findViewById<View>(R.id.topic_menu_btn_cancel).performClick()

        first.click(R.id.topic_detail_tv_support)
        settle { first.text(R.id.topic_detail_tv_support) == "1" }
        stale.click(R.id.topic_detail_tv_support)
        // The server refuses the second vote with a toast, and stale's label keeps its unvoted
        // text.
        settle { ShadowToast.getTextOfLatestToast() == "您已经点过赞了！" }
        assertEquals("点赞", stale.text(R.id.topic_detail_tv_support))
    }
}
