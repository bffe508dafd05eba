/*
 * Robolectric tests of the VIP purchase screen: the three plans with the middle one preselected,
 * and both pay methods ending unpaid when nothing completes them. They also cover a paid order
 * making the user VIP with a validity date one year ahead, and WeChat cancel or failure answers
 * arriving through WXPayEntryActivity. openVip waits for the content to appear, and pay returns
 * the first toast that one pay tap raises.
 */
package com.vallazo.fs

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.vallazo.fs.activity.VIPActivity
import com.vallazo.fs.wxapi.WXPayEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

class VipTest : AppTest() {

    private fun openVip(): VIPActivity {
        val screen = launch(VIPActivity::class.java).get()
        // The content view stays hidden until the screen has its data.
        waitUntil { screen.findViewById<View>(R.id.vip_esv_content).visibility == View.VISIBLE }
        return screen
    }

    private fun pay(screen: VIPActivity): String {
        // Reset so the wait and the returned text belong to this tap only.
        ShadowToast.reset()
        screen.click(R.id.vip_btn_pay)
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun plansShowAndBothPaymentsEndUnpaid() {
        val phone = newPhone()
        register(phone, "secret1")
        val screen = openVip()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.vip_ll_valid_time).visibility)
        val plans = screen.findViewById<RecyclerView>(R.id.vip_rv_plan)
        // Rows are read as the list's direct children, so all three plans are expected to be laid
        // out at once.
        val rows = (0 until plans.childCount).map { plans.getChildAt(it) }
        assertEquals(listOf("1个月会员 ¥30", "3个月会员 ¥78", "12个月会员 ¥268"), rows.map {
            it.findViewById<TextView>(R.id.item_vip_plan_tv_name).text.toString() + " " +
                it.findViewById<TextView>(R.id.item_vip_plan_tv_price).text
        })
        fun checked() = rows.map {
            // A row counts as selected when its select icon was created from the checked mipmap;
            // Robolectric's drawable shadow keeps that resource id.
            shadowOf(it.findViewById<ImageView>(R.id.item_vip_plan_img_select).drawable).createdFromResId == R.mipmap.ic_cb_agree_checked_
        }
        assertEquals(listOf(false, true, false), checked())

        // Without choosing a method, paying fails because WeChat is not installed. After switching
        // to Alipay, it fails with 支付失败.
        assertEquals("请先安装微信客户端", pay(screen))
        screen.click(R.id.vip_rb_alipay)
        assertEquals("支付失败", pay(screen))
        assertFalse(F.mUser.isVip)
        // Neither the local user nor the backend profile gains VIP, and the profile has no isVip
        // key at all.
        assertNull(synchronized(Backend.lock) { Backend.accounts[phone]!!.profile.get("isVip") })
    }

    @Test
    fun aPaidOrderMakesTheUserVip() {
        val phone = newPhone()
        register(phone, "secret1")
        // plan = 2 picks the third plan in the list above, 12个月会员. That is why the validity date
        // checked below is today plus one year, shown in LocalDate's yyyy-MM-dd form.
        val screen = becomeVip(phone, plan = 2)
        val hint = ShadowDialog.getLatestDialog()
        waitUntil { hint.isShowing }
        assertEquals("支付成功", hint.findViewById<TextView>(R.id.hint_message).text.toString())
        hint.findViewById<View>(R.id.hint_btn_confirm).performClick()
        assertTrue(screen.isFinishing)

        val again = openVip()
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.vip_ll_valid_time).visibility)
        assertEquals(LocalDate.now().plusYears(1).toString(), again.findViewById<TextView>(R.id.vip_tv_valid_time).text.toString())
    }

    @Test
    fun weChatCancelOrFailureLeavesTheUserUnpaid() {
        register(newPhone(), "secret1")
        val screen = openVip()
        pay(screen)
        ShadowToast.reset()
        // -2 is WeChat's user-cancel code, and a cancelled payment shows no toast.
        launch(WXPayEntryActivity::class.java, wechatPayResp(-2))
        advance(1)
        assertNull(ShadowToast.getTextOfLatestToast())
        // Left and resumed twice before the answer: the failure is still told once.
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        repeat(2) { instrumentation.callActivityOnPause(screen); instrumentation.callActivityOnResume(screen) }
        // -1 is WeChat's general error code. Advancing once more after the first toast gives any
        // duplicate toast time to appear before the count of exactly one is checked.
        launch(WXPayEntryActivity::class.java, wechatPayResp(-1))
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        advance(1)
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast())
        assertEquals(1, ShadowToast.shownToastCount())
        // After the failure the screen stays open and the user is not VIP.
        assertFalse(screen.isFinishing || F.mUser.isVip)
    }
}
