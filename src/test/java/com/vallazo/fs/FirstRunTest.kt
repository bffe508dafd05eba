/*
 * Covers the first-run flow. It tests the guide pager with its three dots and start button, and
 * the terms dialog shown by ConditionHintActivity with its agreement link, tick box, confirm and
 * disagree buttons. It also checks the bundled agreement page. Each test launches one activity and
 * acts on its views or its latest dialog. It then checks the intent that was started, read back
 * with opened(), together with the flags read through F.getBoolean.
 */
package com.vallazo.fs

import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.vallazo.fs.activity.AgreementActivity
import com.vallazo.fs.activity.ConditionHintActivity
import com.vallazo.fs.activity.GuideActivity
import com.vallazo.fs.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class FirstRunTest : AppTest() {

    @Test
    fun guideDotsFollowThePageAndStartOpensTheTerms() {
        val guide = launch(GuideActivity::class.java).get()
        val pager = guide.findViewById<ViewPager>(R.id.guide_view_pager)
        val dots = guide.findViewById<LinearLayout>(R.id.guide_dots)
        // A dot counts as on when its ImageView is enabled. The assertions expect only the current
        // page's dot to be on.
        fun dot(i: Int) = dots.getChildAt(i).findViewById<ImageView>(R.id.dot).isEnabled
        assertEquals(3, pager.adapter!!.count)
        assertEquals(3, dots.childCount)
        assertTrue(dot(0) && !dot(1) && !dot(2))
        // The start button stays hidden while the first page shows.
        assertEquals(View.GONE, guide.findViewById<View>(R.id.guide_btn_start).visibility)

        // Jumping straight to the last page (index 2 of 3) must move the dot and reveal the start
        // button. The middle dot is not checked here.
        pager.currentItem = 2
        assertTrue(!dot(0) && dot(2))
        assertEquals(View.VISIBLE, guide.findViewById<View>(R.id.guide_btn_start).visibility)
        guide.click(R.id.guide_btn_start)
        assertEquals(ConditionHintActivity::class.java.name, guide.opened().component!!.className)
        // The start click must also have stored this flag as true.
        assertTrue(F.getBoolean("has_show_guide_vc58", false))
    }

    @Test
    fun termsOpenTheAgreementAndNeedTheTickBeforeLogin() {
        val terms = launch(ConditionHintActivity::class.java).get()
        // The terms appear as a dialog over the activity, so its views are reached through the
        // latest dialog, not the activity.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.condition_hint_tv_agreement).performClick()
        assertEquals(AgreementActivity::class.java.name, terms.opened().component!!.className)

        // Confirming without the tick is refused: a toast appears, the dialog stays up and the
        // agreement flag stays unset.
        dialog.findViewById<View>(R.id.condition_hint_btn_confirm).performClick()
        assertEquals("请阅读并同意《用户协议与隐私声明》", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing && !F.getBoolean("has_read_agreement", false))

        // The tick is set in code. Confirm then opens login, stores the flag and finishes the
        // terms screen.
        dialog.findViewById<CheckBox>(R.id.condition_hint_cb_agree).isChecked = true
        dialog.findViewById<View>(R.id.condition_hint_btn_confirm).performClick()
        assertEquals(LoginActivity::class.java.name, terms.opened().component!!.className)
        assertTrue(F.getBoolean("has_read_agreement", false) && terms.isFinishing)
    }

    @Test
    fun disagreeLeavesTheApp() {
        val terms = launch(ConditionHintActivity::class.java).get()
        // Disagree finishes the terms screen without writing the agreement flag.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.condition_hint_btn_disagree).performClick()
        assertTrue(terms.isFinishing)
        assertFalse(F.getBoolean("has_read_agreement", false))
    }

    @Test
    fun agreementShowsTheBundledTerms() {
        val page = launch(AgreementActivity::class.java).get()
        // Robolectric does not render the page, so the WebView is checked by its shadow's last
        // loaded url. The asset is read directly to check that it holds the terms text.
        val url = shadowOf(page.findViewById<WebView>(R.id.agreement_web_view)).lastLoadedUrl
        assertEquals("file:///android_asset/agreement.html", url)
        assertTrue(app.assets.open("agreement.html").reader().readText().contains("用户协议"))
        page.click(R.id.btn_back)
        assertTrue(page.isFinishing)
    }
}
