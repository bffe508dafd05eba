/*
 * Exercises friend requests, the friends list, chat and unread counts against the test backend,
 * switching between new members within one test through signIn. call sends a request straight to
 * the backend with OkHttp, standing in for actions done on other screens or by the other member,
 * and requires "status":0 in the reply. applyFriend and friendOfNewMember build on it to set up
 * friendships without the UI. settle calls advance(1) before every check, row scrolls a list to a
 * position and waits for its view holder, and friendsTab opens the main screen on the friends tab.
 */
package com.vallazo.fs

import android.app.Activity
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.vallazo.fs.activity.ChatActivity
import com.vallazo.fs.activity.MainActivity
import com.vallazo.fs.activity.NewFriendsActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class FriendsTest : AppTest() {
    /**
     * The password every signIn in this class uses.
     */
    private val pwd = "secret1"

    /** A GET to the backend as the signed-in user (for what other screens do), or as headers' user; json makes it a POST. */
    private fun call(cmd: String, headers: Map<String, String> = F.mHeaders, json: String? = null) {
        // The default F.mHeaders is read at each call, so the call acts as whoever signed in last.
        // A copy taken earlier, such as bHeaders, lets a test act as another member.
        val request = Request.Builder().url(app.getString(R.string.domain) + "/" + cmd)
        headers.forEach { (k, v) -> request.header(k, v) }
        // With json, the body is posted as application/json. Without it, the request stays a GET.
        json?.let { request.post(it.toRequestBody("application/json".toMediaType())) }
        // The call runs synchronously and use closes the response. Any reply lacking "status":0
        // fails the test at once, so setup errors surface here and not later in the UI.
        OkHttpClient().newCall(request.build()).execute().use { assertTrue(it.body!!.string().contains("\"status\":0")) }
    }

    /** Asks for friendship with to as the signed-in user, the way the member profile's button does. */
    private fun applyFriend(to: Member) = call("friend/applyFriend?applyUserId=${to.userId}")

    /**
     * Each poll first moves time on by one step, so posted work and replies can progress between
     * checks.
     */
    private fun settle(cond: () -> Boolean) = waitUntil { advance(1); cond() }

    private fun Activity.list(id: Int) = findViewById<RecyclerView>(id)

    /** Row i of a list, once it is laid out. */
    private fun RecyclerView.row(i: Int): View {
        // Rows off screen have no view holder, so scrolling first lets the list lay out position
        // i.
        scrollToPosition(i)
        settle { findViewHolderForAdapterPosition(i) != null }
        // The returned item view can be rebound by the next reload, so callers should fetch it
        // again rather than keep it.
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun View.textView(id: Int) = findViewById<TextView>(id)

    /** The main screen on the friends tab. */
    private fun friendsTab(): MainActivity {
        val main = launch(MainActivity::class.java).get()
        main.click(R.id.main_tab_friends)
        // The friends list view exists only once the tab's page is built, so the click alone is
        // not enough.
        settle { main.findViewById<View>(R.id.friends_rv_friends) != null }
        return main
    }

    /** A new member who asked a second new member for friendship; the second accepted and is signed in. */
    private fun friendOfNewMember(): Member {
        val a = newMember()
        val b = newMember()
        signIn(a.phone, pwd)
        applyFriend(b)
        signIn(b.phone, pwd)
        // This runs as b, because b signed in last. So F.mUser is b when the function returns.
        call("friend/processFriendRequest?applyUserId=${a.userId}")
        return a
    }

    @Test
    fun requestAcceptChatAndRead() {
        val a = newMember()
        val b = newMember()
        signIn(a.phone, pwd)
        applyFriend(b)

        // B sees the request badge, opens the new friends and accepts; the badge goes.
        signIn(b.phone, pwd)
        val main = friendsTab()
        val badge = main.findViewById<TextView>(R.id.friends_tv_unread_req_cnt)
        settle { badge.visibility == View.VISIBLE }
        // One request gives the count "1".
        assertEquals("1", badge.text.toString())
        main.click(R.id.friends_ll_new_friends)
        // The click only records an intent. The test launches NewFriendsActivity from that intent
        // itself, a pattern used for every screen opened here.
        val requests = launch(NewFriendsActivity::class.java, main.opened()).get()
        // Opening the requests screen hides the badge as INVISIBLE, not GONE.
        settle { badge.visibility == View.INVISIBLE }
        // Clearing the badge reloads the list, which rebinds its rows: each look takes the row afresh.
        waitForRequests()
        val reqs = requests.list(R.id.new_friends_rv_req)
        reqs.row(0).textView(R.id.item_friend_req_btn_accept).performClick()
        settle { reqs.row(0).textView(R.id.item_friend_req_tv_process_result).visibility == View.VISIBLE }
        val friends = main.list(R.id.friends_rv_friends)
        // The friends list of main, launched before the requests screen, picks up the new friend
        // without a relaunch.
        settle { friends.adapter!!.itemCount == 1 }

        // A has B too, opens the chat and sends a text and an emoji.
        signIn(a.phone, pwd)
        val aFriends = friendsTab().list(R.id.friends_rv_friends)
        settle { aFriends.adapter!!.itemCount == 1 }
        aFriends.row(0).performClick()
        // aFriends.context is the MainActivity just launched, so its opened() gives the intent
        // that the row click started.
        val chat = launch(ChatActivity::class.java, (aFriends.context as Activity).opened()).get()
        chat.type(R.id.chat_et_input, "你好")
        chat.click(R.id.chat_btn_send)
        val msgs = chat.list(R.id.chat_rv_msg)
        settle { msgs.adapter!!.itemCount == 1 }
        chat.click(R.id.chat_btn_emoji)
        val pager = chat.findViewById<ViewPager>(R.id.chat_emoji_viewpager)
        // The emoji pages are built later, so the pager has no children until then. The first page
        // is itself a RecyclerView, and its first cell is clicked before send.
        settle { pager.childCount > 0 }
        val page = pager.getChildAt(0) as RecyclerView
        page.row(0).performClick()
        chat.click(R.id.chat_btn_send)
        settle { msgs.adapter!!.itemCount == 2 }
        val emoji = msgs.row(1).textView(R.id.item_chat_msg_tv_content).text as Spanned
        // The emoji message is rendered as a Spanned holding exactly one ImageSpan, so it shows as
        // an image and not as plain text.
        assertEquals(1, emoji.getSpans(0, emoji.length, ImageSpan::class.java).size)

        // B's list shows two unread; reading the chat clears them.
        signIn(b.phone, pwd)
        val bMain = friendsTab()
        val bFriends = bMain.list(R.id.friends_rv_friends)
        // Both of A's messages are unread for B, so the count reads "2". Both parts are checked
        // inside settle, because the count can arrive after the list does.
        settle { bFriends.adapter!!.itemCount == 1 && bFriends.row(0).textView(R.id.item_friend_tv_unread_cnt).text == "2" }
        assertEquals(View.VISIBLE, bFriends.row(0).textView(R.id.item_friend_tv_unread_cnt).visibility)
        bFriends.row(0).performClick()
        val bChat = launch(ChatActivity::class.java, bMain.opened()).get()
        val bMsgs = bChat.list(R.id.chat_rv_msg)
        settle { bMsgs.adapter!!.itemCount == 2 }
        // Row 0 holds the text sent first.
        assertEquals("你好", bMsgs.row(0).textView(R.id.item_chat_msg_tv_content).text.toString())
        // Reading the chat hides B's unread count on the friends tab that is still open.
        settle { bFriends.row(0).textView(R.id.item_friend_tv_unread_cnt).visibility == View.INVISIBLE }
    }

    @Test
    fun requestsAndFriendsLoadTheirNextPage() {
        val x = newMember()
        // applyFriend runs right after each newMember, as whoever is signed in at that point, so x
        // gets 17 requests.
        val senders = (1..17).map { newMember().also { applyFriend(x) } }
        signIn(x.phone, pwd)
        val requests = launch(NewFriendsActivity::class.java).get()
        val reqs = requests.list(R.id.new_friends_rv_req)
        // With 17 requests, the first page stops at 16, so position 16 is the load-more row that
        // is clicked next.
        settle { reqs.adapter!!.itemCount == 16 + 1 }   // and the load-more row
        waitForRequests()
        reqs.row(16).performClick()
        // The count is 17 again, but position 16 must now be a real request row with an accept
        // button instead of the load-more row.
        settle { reqs.adapter!!.itemCount == 17 && reqs.row(16).findViewById<View>(R.id.item_friend_req_btn_accept) != null }

        // x is still signed in, so every sender is accepted as x.
        senders.forEach { call("friend/processFriendRequest?applyUserId=${it.userId}") }
        val friends = friendsTab().list(R.id.friends_rv_friends)
        settle { friends.adapter!!.itemCount == 16 + 1 }
        waitForRequests()
        friends.row(16).performClick()
        // Same check as for the requests: position 16 turns from load-more into a friend row
        // carrying an unread count view.
        settle { friends.adapter!!.itemCount == 17 && friends.row(16).findViewById<View>(R.id.item_friend_tv_unread_cnt) != null }
    }

    @Test
    fun anEmptyChatShowsTheFriendsNextMessage() {
        val a = friendOfNewMember()
        val b = F.mUser.userId
        // These are taken while b is still signed in. toMap copies the headers, so b can still
        // send after a signs in.
        val bHeaders = F.mHeaders.toMap()
        signIn(a.phone, pwd)
        // Toasts are reset, so the null check below proves that opening an empty chat raised none.
        ShadowToast.reset()
        val chat = launch(ChatActivity::class.java, android.content.Intent(app, ChatActivity::class.java)
            .putExtra("friend_user_id", b)).get()
        waitForRequests()
        assertNull(ShadowToast.getTextOfLatestToast())
        chat.onKeyboardStateChanged(1)   // the keyboard opens over the empty list
        advance(1)
        // b sends straight through the backend. a's chat, already open, must show the message
        // without a relaunch.
        call("chat/msg/send", bHeaders, """{"toUserId":${a.userId},"msg":"在吗"}""")
        val msgs = chat.list(R.id.chat_rv_msg)
        settle { msgs.adapter!!.itemCount == 1 }
        assertEquals("在吗", msgs.row(0).textView(R.id.item_chat_msg_tv_content).text.toString())
    }

    @Test
    fun removedFriendLeavesTheListAndCanNoLongerBeSentTo() {
        // b is signed in here, so b is the one removing a.
        val a = friendOfNewMember()

        val main = friendsTab()
        val friends = main.list(R.id.friends_rv_friends)
        settle { friends.adapter!!.itemCount == 1 }
        // The delete button in a row is used only after edit mode is switched on, and the removal
        // needs the dialog's confirm.
        main.click(R.id.friends_btn_edit)
        friends.row(0).textView(R.id.item_friend_btn_del).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.new_alert_ok).performClick()
        settle { friends.adapter!!.itemCount == 0 }

        val chat = launch(ChatActivity::class.java, android.content.Intent(app, ChatActivity::class.java)
            .putExtra("friend_user_id", a.userId).putExtra("friend_name", "A")).get()
        chat.type(R.id.chat_et_input, "还在吗")
        chat.click(R.id.chat_btn_send)
        // Sending to a removed friend is refused with a toast, and the message list stays empty.
        settle { ShadowToast.getTextOfLatestToast() == "还未添加对方为好友！" }
        assertEquals(0, chat.list(R.id.chat_rv_msg).adapter!!.itemCount)
    }

    @Test
    fun pullingTheChatDownLoadsOlderMessages() {
        val a = friendOfNewMember()
        val chat = launch(ChatActivity::class.java, android.content.Intent(app, ChatActivity::class.java)
            .putExtra("friend_user_id", a.userId)).get()
        val msgs = chat.list(R.id.chat_rv_msg)
        for (i in 1..12) {
            chat.type(R.id.chat_et_input, "第${i}条")
            chat.click(R.id.chat_btn_send)
            // Waiting after each send keeps the 12 messages in order.
            settle { msgs.adapter!!.itemCount == i }
        }

        val again = launch(ChatActivity::class.java, chat.intent).get()
        val list = again.list(R.id.chat_rv_msg)
        // The first load brings only 10 of the 12, so the top row is the third message: 12 − 10 =
        // 2 older ones wait.
        settle { list.adapter!!.itemCount == 10 }
        assertEquals("第3条", list.row(0).textView(R.id.item_chat_msg_tv_content).text.toString())
        // autoRefresh starts pull-to-refresh in code. The two older messages then go on top,
        // making "第1条" row 0.
        again.findViewById<com.vallazo.common.view.cptr.PtrFrameLayout>(R.id.ptr_frame_layout).autoRefresh()
        settle { list.adapter!!.itemCount == 12 }
        assertEquals("第1条", list.row(0).textView(R.id.item_chat_msg_tv_content).text.toString())
    }
}
