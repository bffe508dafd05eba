package com.vallazo.fs

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import backend.Backend
import com.vallazo.fs.activity.AuditResultActivity
import com.vallazo.fs.activity.AuditSubmitActivity
import com.vallazo.fs.activity.AuditingActivity
import com.vallazo.fs.activity.FillInfo1Activity
import com.vallazo.fs.activity.FillInfo2Activity
import com.vallazo.fs.activity.FillInfo3Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ProfileTest : AppTest() {

    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun profile(phone: String) = synchronized(Backend.lock) { Backend.accounts[phone]!!.profile.deepCopy() }

    /** The dialog on screen that holds view id, waiting for it (a list may be loading first). */
    private fun dialogWith(id: Int): Dialog {
        var found: Dialog? = null
        waitUntil { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(id) != null }?.also { found = it } != null }
        return found!!
    }

    /** Drags the wheel picker up by rows, then taps the dialog's select button. */
    private fun choose(picker: Int, rows: Int, select: Int) {
        val dialog = dialogWith(picker)
        val pv = dialog.findViewById<View>(picker)
        val t = SystemClock.uptimeMillis()
        val dy = -rows * 40f * pv.resources.displayMetrics.density
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 100f + dy, MotionEvent.ACTION_UP to 100f + dy))
            pv.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10f, y, 0))
        dialog.findViewById<View>(select).performClick()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** A new account that went through FillInfo1 and is on FillInfo2, with the extras FillInfo1 passed on. */
    private fun basicsDone(phone: String): Intent {
        register(phone, "secret1")
        val screen = launch(FillInfo1Activity::class.java).get()
        screen.type(R.id.fill_info_et_name, "张三")
        screen.click(R.id.fill_info_ll_birth_year)
        choose(R.id.select_year_pv, 2, R.id.select_birth_year_tv_select)
        screen.click(R.id.fill_info_ll_sex)
        choose(R.id.select_sex_pv, 1, R.id.select_sex_tv_select)
        screen.click(R.id.fill_info_ll_constellation)
        choose(R.id.select_constellation_pv, 3, R.id.select_constellation_tv_select)
        screen.type(R.id.fill_info_et_height, "165")
        screen.type(R.id.fill_info_et_weight, "50")
        screen.click(R.id.fill_info_ll_country)
        choose(R.id.select_country_pv, 0, R.id.select_country_tv_select)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.fill_info_ll_region).visibility)
        screen.click(R.id.fill_info_ll_province)
        choose(R.id.select_province_pv, 4, R.id.select_province_tv_select)
        waitUntil { screen.text(R.id.fill_info_tv_city) == "石家庄" }
        screen.click(R.id.fill_info_ll_city)
        choose(R.id.select_city_pv, 1, R.id.select_city_tv_select)
        screen.type(R.id.fill_info_et_graduate_school, "北京大学")
        screen.click(R.id.fill_info_ll_education_bg)
        choose(R.id.select_education_pv, 1, R.id.select_education_tv_select)
        screen.type(R.id.fill_info_et_professional, "工程师")
        screen.type(R.id.fill_info_et_wechat_id, "zhangsan")
        screen.type(R.id.fill_info_et_characterization, "开朗热情，喜欢旅行")
        screen.type(R.id.fill_info_et_personal_required, "真诚善良，有责任心")
        assertEquals(listOf("1992年", "女", "金牛座", "中国", "河北省", "唐山", "硕士"), listOf(R.id.fill_info_tv_birth_year,
            R.id.fill_info_tv_sex, R.id.fill_info_tv_constellation, R.id.fill_info_tv_country, R.id.fill_info_tv_province,
            R.id.fill_info_tv_city, R.id.fill_info_tv_education).map { screen.text(it) })
        screen.click(R.id.fill_info_btn_next)
        return screen.opened()
    }

    @Test
    fun fillInfo1SavesTheBasicsAndGoesOnToPhotos() {
        val phone = newPhone()
        val next = basicsDone(phone)
        assertEquals(FillInfo2Activity::class.java.name, next.component!!.className)
        assertEquals("1992", next.getStringExtra("BIRTH_YEAR"))
        assertEquals(2, next.getIntExtra("SEX", 0))
        val p = profile(phone)
        assertEquals(listOf("张三", "1992", "2", "3", "165", "50", "中国", "河北省", "唐山", "北京大学", "1", "zhangsan"),
            listOf("name", "birthday_year", "sex", "constellation", "hight", "weight", "country", "province", "city",
                "graduate_school", "education_background", "weixin_id").map { p[it].asString })
        assertEquals("张三", F.mUser.name)
        assertEquals(0, F.mUser.userStatus)
    }

    @Test
    fun fillInfo1ChecksItsFieldsInOrder() {
        register(newPhone(), "secret1")
        val screen = launch(FillInfo1Activity::class.java).get()
        fun next(): String {
            ShadowToast.reset()
            screen.click(R.id.fill_info_btn_next)
            return toast()
        }
        assertEquals("请输入姓名", next())
        screen.type(R.id.fill_info_et_name, "李四")
        assertEquals("请选择性别", next())
        screen.click(R.id.fill_info_ll_sex)
        choose(R.id.select_sex_pv, 0, R.id.select_sex_tv_select)
        assertEquals("请输入身高", next())
        screen.type(R.id.fill_info_et_height, "180")
        assertEquals("请输入体重", next())
        screen.type(R.id.fill_info_et_weight, "70")
        assertEquals("请选择地区", next())
        screen.click(R.id.fill_info_ll_city)
        assertEquals("请选择省份", toast())
        screen.click(R.id.fill_info_ll_country)
        choose(R.id.select_country_pv, 0, R.id.select_country_tv_select)
        assertEquals("请选择省份", next())
        screen.click(R.id.fill_info_ll_province)
        choose(R.id.select_province_pv, 0, R.id.select_province_tv_select)
        waitUntil { screen.text(R.id.fill_info_tv_city) == "北京" }
        assertEquals("请输入毕业院校", next())
        screen.type(R.id.fill_info_et_graduate_school, "清华大学")
        screen.type(R.id.fill_info_et_professional, "教师")
        assertEquals("请输入微信号", next())
        screen.type(R.id.fill_info_et_wechat_id, "lisi")
        assertEquals("请输入自我描述", next())
        screen.type(R.id.fill_info_et_characterization, "很好")
        assertEquals("自我描述不少于6个字", next())
        screen.type(R.id.fill_info_et_characterization, "温和安静，爱读书")
        assertEquals("请输入征友要求", next())
        screen.type(R.id.fill_info_et_personal_required, "善良")
        assertEquals("征友要求不少于6个字", next())
        // A country other than 中国 hides the region and needs no province or city.
        screen.click(R.id.fill_info_ll_country)
        choose(R.id.select_country_pv, 1, R.id.select_country_tv_select)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.fill_info_ll_region).visibility)
        screen.type(R.id.fill_info_et_personal_required, "善良真诚的人")
        screen.click(R.id.fill_info_btn_next)
        assertEquals(FillInfo2Activity::class.java.name, screen.opened().component!!.className)
        assertEquals("美国", F.mUser.country)
    }

    @Test
    fun aFailedAuditLeadsBackToTheFormAndTheWholeProfileIsResubmitted() {
        val phone = newPhone()
        register(phone, "secret1")
        // A profile that was submitted and failed; failing an audit is the server's own business, here the test decides it.
        val photo = "${Backend.baseUrl}/files/p1.jpg"
        synchronized(Backend.lock) {
            val p = Backend.accounts[phone]!!.profile
            p.addProperty("name", "王五"); p.addProperty("birthday_year", 1988); p.addProperty("sex", 1)
            p.addProperty("constellation", 5); p.addProperty("hight", 175); p.addProperty("weight", 68)
            p.addProperty("country", "中国"); p.addProperty("province", "广东省"); p.addProperty("city", "深圳")
            p.addProperty("graduate_school", "中山大学"); p.addProperty("education_background", 2)
            p.addProperty("professional", "医生"); p.addProperty("weixin_id", "wangwu")
            p.addProperty("characterization", "喜欢运动和音乐"); p.addProperty("personal_required", "温柔体贴的人")
            p.addProperty("head_url", photo); p.add("photos", com.google.gson.JsonParser.parseString(
                """[{"originalUrl":"$photo","url_320_240":"$photo","photoId":7}]"""))
            p.addProperty("identity_no", "440304198511204567"); p.add("identity_photo", com.google.gson.JsonParser.parseString("[\"$photo\"]"))
            p.addProperty("pass_face_id_check", 1); p.addProperty("user_status", 3); p.addProperty("remark", "照片不清晰")
        }
        F.mUser.setUserInfo(com.google.gson.Gson().fromJson(synchronized(Backend.lock) {
            Backend.profileOf(Backend.accounts[phone]!!, null) }, com.vallazo.fs.model.User::class.java))
        val result = launch(AuditResultActivity::class.java).get()
        assertTrue(result.text(R.id.audit_result_tv_hint).contains("原因是：照片不清晰！"))
        result.click(R.id.audit_result_btn_modify_info)
        assertTrue(result.isFinishing)

        // Not a new user: the steps save nothing and hand the whole profile on to the submission.
        val fill1 = launch(FillInfo1Activity::class.java, result.opened()).get()
        assertEquals(listOf("1988年", "男", "巨蟹座", "广东省", "深圳", "博士"), listOf(R.id.fill_info_tv_birth_year, R.id.fill_info_tv_sex,
            R.id.fill_info_tv_constellation, R.id.fill_info_tv_province, R.id.fill_info_tv_city, R.id.fill_info_tv_education).map { fill1.text(it) })
        fill1.type(R.id.fill_info_et_professional, "外科医生")
        fill1.click(R.id.fill_info_btn_next)
        val fill2 = launch(FillInfo2Activity::class.java, fill1.opened()).get()
        fill2.click(R.id.fill_info_btn_next)
        val fill3 = launch(FillInfo3Activity::class.java, fill2.opened()).get()
        fill3.click(R.id.fill_info_btn_next)
        val submit = launch(AuditSubmitActivity::class.java, fill3.opened()).get()
        assertEquals("医生", profile(phone)["professional"].asString)
        waitUntil { submit.findViewById<View>(R.id.audit_submit_sv_content).visibility == View.VISIBLE }
        submit.click(R.id.audit_submit_btn_submit)
        assertEquals(AuditingActivity::class.java.name, submit.opened().component!!.className)
        val p = profile(phone)
        assertEquals(listOf("1", "外科医生", "1988", "深圳", "440304198511204567", ""), listOf("user_status", "professional",
            "birthday_year", "city", "identity_no", "referrerPhone").map { p[it].asString })
        assertEquals(7L, p["photos"].asJsonArray[0].asJsonObject["photoId"].asLong)
    }
}
