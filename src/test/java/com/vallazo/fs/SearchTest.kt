/*
 * Robolectric tests of member search, covering the condition form, the result list, the once-a-day
 * limit, paging for VIPs and lookup by member number. Before each test the Backend is restarted,
 * so only the members the test creates with member() can match. member() registers an account and
 * posts its profile fields straight to UPDATE_INFO. The tests then fill the form through wheel
 * dialogs with pick(), search, and open SearchResultActivity or MemberProfileActivity with the
 * Intent the form started. SearchResultActivity counts its footer or load-more row as an adapter
 * item, which is why the expected counts are one above the number of members.
 */
package com.vallazo.fs

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.google.gson.Gson
import com.vallazo.fs.activity.MemberProfileActivity
import com.vallazo.fs.activity.SearchActivity
import com.vallazo.fs.activity.SearchResultActivity
import com.vallazo.fs.activity.VIPActivity
import com.vallazo.fs.constants.API
import com.vallazo.fs.model.MParam
import com.vallazo.fs.view.ItemPickerView
import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class SearchTest : AppTest() {

    /** Each test searches among the members it makes alone. */
    @Before
    fun forgetOtherMembers() {
        // Stopping and then starting clears the accounts left by earlier tests.
        Backend.stop()
        startBackend()
    }

    /** Signs up a member and saves its profile with UPDATE_INFO, as the profile form does; returns its member number. */
    private fun member(name: String, province: String, year: Int, height: Int, country: String = "中国"): Long {
        register(newPhone(), "secret1")
        // Every member gets sex 2 and an empty city, so the province, country, birth year and
        // height alone decide whether they match.
        val fields = mapOf("name" to name, "sex" to 2, "country" to country, "province" to province,
            "city" to "", "birthday_year" to year, "hight" to height)
        // Sends the same request the profile form would send, signed with the headers in
        // F.mHeaders that are current after register.
        val request = Request.Builder().url(MParam(API.UPDATE_INFO, false).requestUrl).headers(F.mHeaders.toHeaders())
            .post(Gson().toJson(fields).toRequestBody("application/json".toMediaType())).build()
        // check throws if the reply lacks status 0, failing the test at the member that could not
        // be saved, and use closes the response.
        OkHttpClient().newCall(request).execute().use { check(it.body!!.string().contains("\"status\":0")) }
        // The member number is the user id plus 100000, e.g. user id 12 gives 100012. The tests
        // subtract 100000 again to compare it with the user_id extra.
        return F.mUser.userId + 100000
    }

    /** Turns a wheel by rows (positive: towards its later rows) as a finger would. */
    private fun ItemPickerView<*>.turn(rows: Int) {
        // A row is taken as 40dp. For example rows = 2 at density 1.0 gives y = 80, so the finger
        // moves from 300 up to 220.
        val y = rows * 40 * resources.displayMetrics.density
        for ((action, at) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to -y, MotionEvent.ACTION_UP to -y))
            // The events go to the wheel's onTouchEvent directly, with time 0 and x 0.
            onTouchEvent(MotionEvent.obtain(0, 0, action, 0f, 300f + at, 0))
    }

    /** Picks in the bottom dialog that is showing: turns its wheels by rows, then confirms with select. */
    private fun pick(select: Int, vararg wheels: Pair<Int, Int>) {
        // Waits for a showing dialog that holds the select button, since the dialog opens after
        // the row tap.
        waitUntil { ShadowDialog.getLatestDialog()?.run { isShowing && findViewById<View>(select) != null } == true }
        val dialog = ShadowDialog.getLatestDialog()
        // With no wheels given, the select button takes the wheels' current rows as they are.
        for ((id, rows) in wheels) dialog.findViewById<ItemPickerView<*>>(id).turn(rows)
        dialog.findViewById<View>(select).performClick()
    }

    /** The search form with China chosen, which preselects its first province. */
    private fun chinaChosen(): SearchActivity {
        val screen = launch(SearchActivity::class.java).get()
        screen.click(R.id.search_ll_country)
        // No turns: the first country row, which the assertions show is 中国.
        pick(R.id.select_country_tv_select)
        // Choosing China preselects its first province, and the form must show it before the
        // province wheel is opened.
        waitUntil { screen.text(R.id.search_tv_province) == "北京市" }
        return screen
    }

    /** The search form with China, Shanghai, born 1985 to 1995 and 165 to 176 cm chosen. */
    private fun searchForm(): SearchActivity {
        val screen = chinaChosen()
        screen.click(R.id.search_ll_province)
        // Two rows down from 北京市 gives 上海市.
        pick(R.id.select_province_tv_select, R.id.select_province_pv to 2)
        screen.click(R.id.search_ll_birth_year)
        // Turning the start wheel 5 rows and the end wheel 9 rows gives the range shown as 1985 -
        // 1995 年.
        pick(R.id.select_year_section_tv_select, R.id.select_year_section_pv_start to 5, R.id.select_year_section_pv_end to 9)
        screen.click(R.id.search_ll_height)
        // Only the upper height wheel is turned, 10 rows, giving 165 - 176 CM.
        pick(R.id.select_height_section_tv_select, R.id.select_height_section_pv_max to 10)
        return screen
    }

    private fun SearchActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The message of the hint or alert dialog that is showing. */
    private fun dialogText(id: Int): String {
        waitUntil { ShadowDialog.getLatestDialog()?.run { isShowing && findViewById<View>(id) != null } == true }
        return ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()
    }

    /** The result screen the search opened, once its list has loaded. */
    private fun results(intent: Intent): SearchResultActivity {
        val screen = launch(SearchResultActivity::class.java, intent).get()
        val list = screen.findViewById<RecyclerView>(R.id.search_result_rv_members)
        advance(1)
        // The list loads after the screen opens, so the wait lasts until at least one adapter item
        // exists.
        waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        advance(1)
        return screen
    }

    private fun SearchResultActivity.names(): List<String> {
        val list = findViewById<RecyclerView>(R.id.search_result_rv_members)
        // Only rows that are laid out are read. mapNotNull drops rows with no name view, such as
        // the footer.
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.item_member_tv_name)?.text?.toString() }
    }

    @Test
    fun searchByConditionsShowsTheMatchingMembers() {
        // Of these members only 小红 and 小兰 fall inside Shanghai, 1985–1995 and 165–176 cm. 小兰 sits
        // on both edges, so both bounds are inclusive. The others fail on province, year, height
        // or country.
        member("小红", "上海市", 1990, 168)
        member("小兰", "上海市", 1985, 176)
        member("小青", "北京市", 1990, 168)
        member("小紫", "上海市", 1984, 168)
        member("小白", "上海市", 1990, 177)
        member("小黑", "", 1990, 168, country = "美国")
        // The searching account is registered last, so it is the one signed in.
        register(newPhone(), "secret1")

        val form = searchForm()
        assertEquals("中国", form.text(R.id.search_tv_country))
        assertEquals("上海市", form.text(R.id.search_tv_province))
        assertEquals("1985 - 1995 年", form.text(R.id.search_tv_birth_year))
        assertEquals("165 - 176 CM", form.text(R.id.search_tv_height))
        form.click(R.id.search_btn_search)
        val next = form.opened()
        assertEquals(SearchResultActivity::class.java.name, next.component!!.className)

        // Not VIP: the day's search shown again (LAST_SEARCH), with the footer that leads to VIP.
        val screen = results(next)
        assertEquals(listOf("小兰", "小红"), screen.names())
        val list = screen.findViewById<RecyclerView>(R.id.search_result_rv_members)
        // Two members plus the footer row; tapping the footer opens VIPActivity.
        assertEquals(3, list.adapter!!.itemCount)
        list.getChildAt(2).performClick()
        assertEquals(VIPActivity::class.java.name, screen.opened().component!!.className)
    }

    @Test
    fun aVipSeesEveryMatchSixteenAtATime() {
        // Seventeen members that all match a search with default conditions, one more than the
        // page size.
        val numbers = (1..17).map { member("会员$it", "上海市", 1990, 170) }
        val phone = newPhone()
        register(phone, "secret1")
        becomeVip(phone)

        val form = launch(SearchActivity::class.java).get()
        form.click(R.id.search_btn_search)
        val screen = results(form.opened())
        val list = screen.findViewById<RecyclerView>(R.id.search_result_rv_members)
        // First page of 16 members plus the load-more row.
        assertEquals(16 + 1, list.adapter!!.itemCount)   // and the load-more row
        list.scrollBy(0, 100000)
        // Scrolling past the end loads the rest; the count is 17 again afterwards.
        waitUntil { list.adapter!!.itemCount == 17 }
        list.scrollToPosition(0)
        advance(1)
        list.getChildAt(0).performClick()
        val profile = screen.opened()
        assertEquals(MemberProfileActivity::class.java.name, profile.component!!.className)
        // The top row is the member created last.
        assertEquals(numbers.last() - 100000, profile.getLongExtra("user_id", 0))

        // No daily limit for a VIP.
        form.click(R.id.search_btn_search)
        assertEquals(SearchResultActivity::class.java.name, form.opened().component!!.className)
    }

    @Test
    fun anotherCountryDropsTheProvinceAndChinaListsEachProvinceOnce() {
        // The only member outside China.
        member("小黑", "", 1990, 168, country = "美国")
        register(newPhone(), "secret1")
        val form = chinaChosen()
        form.click(R.id.search_ll_country)
        // Row 1 of the country wheel is 美国. No province is chosen for it.
        pick(R.id.select_country_tv_select, R.id.select_country_pv to 1)
        assertEquals("美国", form.text(R.id.search_tv_country))
        form.click(R.id.search_btn_search)
        assertEquals(listOf("小黑"), results(form.opened()).names())

        // China again: its 34 provinces, each once; a turn past the last row stops there.
        form.click(R.id.search_ll_country)
        pick(R.id.select_country_tv_select)
        waitUntil { form.text(R.id.search_tv_country) == "中国" }
        waitForRequests()
        form.click(R.id.search_ll_province)
        // Row 0 turned 34 rows passes the last of the 34 provinces (index 33), and the wheel stops
        // on that last row, 澳门特别行政区.
        pick(R.id.select_province_tv_select, R.id.select_province_pv to 34)
        assertEquals("澳门特别行政区", form.text(R.id.search_tv_province))
    }

    @Test
    fun nobodyMatches() {
        // 177 cm is above the 176 cm upper bound of the form, so there is no match.
        member("小白", "上海市", 1990, 177)
        register(newPhone(), "secret1")
        val form = searchForm()
        form.click(R.id.search_btn_search)
        assertEquals("暂无满足您的条件会员，\n请重新设置搜索条件！", dialogText(R.id.hint_message))
    }

    @Test
    fun aSecondSearchOnOneDayOffersTheLastOne() {
        member("小红", "上海市", 1990, 168)
        register(newPhone(), "secret1")
        val form = launch(SearchActivity::class.java).get()
        // The first search of the day, with the default conditions.
        form.click(R.id.search_btn_search)
        assertEquals(SearchResultActivity::class.java.name, form.opened().component!!.className)

        val again = searchForm()
        again.click(R.id.search_btn_search)
        assertEquals("本着严肃慢交友的原则，\n每日限搜一次！\n是否显示上次搜索结果？", dialogText(R.id.new_alert_message))
        // Accepting the alert opens the earlier search's results, not a search with the new
        // conditions.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.new_alert_ok).performClick()
        val screen = results(again.opened())
        assertEquals(listOf("小红"), screen.names())
    }

    @Test
    fun aMemberNumberFindsItsMember() {
        val number = member("小红", "上海市", 1990, 168)
        member("小兰", "上海市", 1990, 168)
        register(newPhone(), "secret1")
        val form = launch(SearchActivity::class.java).get()
        // Typing a member number searches for that member alone and opens the profile directly.
        form.type(R.id.search_et_member_no, number.toString())
        form.click(R.id.search_btn_search)
        val profile = form.opened()
        assertEquals(MemberProfileActivity::class.java.name, profile.component!!.className)
        assertEquals(number - 100000, profile.getLongExtra("user_id", 0))
        val shown = launch(MemberProfileActivity::class.java, profile).get()
        waitUntil { shown.findViewById<TextView>(R.id.member_profile_tv_name).text.toString() == "小红" }

        // No member with this number exists after the restart, so the same hint as an empty search
        // appears.
        form.type(R.id.search_et_member_no, (number + 10).toString())
        form.click(R.id.search_btn_search)
        assertEquals("暂无满足您的条件会员，\n请重新设置搜索条件！", dialogText(R.id.hint_message))
    }
}
