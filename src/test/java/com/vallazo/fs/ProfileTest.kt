/*
 * Robolectric tests that drive the profile-completion screens the way a user would and then check
 * both the screen that opens next and the account as the in-process Backend stores it. The flow
 * runs FillInfo1 → FillInfo2 → Auth → AuthId → AuthFace → FillInfo3 → AuditSubmit → Auditing, with
 * AuditResult leading back into FillInfo1 after a failed audit. Each step is the same cycle:
 * launch an activity with the Intent the previous one started, fill fields by view id, pick wheel
 * values with simulated drags, tap next, and read the new Intent with opened(). Accounts live in
 * Backend.accounts keyed by phone number, so each test starts from a fresh number from newPhone().
 */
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
import com.vallazo.fs.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import android.Manifest
import android.hardware.Camera
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import backend.Profile
import com.vallazo.fs.activity.AuthActivity
import com.vallazo.fs.activity.AuthFaceActivity
import com.vallazo.fs.activity.AuthIdActivity
import com.vallazo.fs.view.CameraHelper
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import org.junit.Assert.assertFalse
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera

class ProfileTest : AppTest() {

    /**
     * Latest toast text; callers reset ShadowToast first when an older toast would otherwise
     * match.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * Reads the stored profile while holding Backend.lock, and deep-copies it so the assertions
     * that follow look at a snapshot rather than the live JsonObject.
     */
    private fun profile(phone: String) = synchronized(Backend.lock) { Backend.accounts[phone]!!.profile.deepCopy() }

    /** The dialog on screen that holds view id, waiting for it (a list may be loading first). */
    private fun dialogWith(id: Int): Dialog {
        var found: Dialog? = null
        // takeIf yields the latest dialog only if it is showing and contains the view; also stores
        // it in found, so the condition is true exactly when a match was captured.
        waitUntil { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(id) != null }?.also { found = it } != null }
        // found is non-null once the wait above ends on a match.
        return found!!
    }

    /** Drags the wheel picker up by rows, then taps the dialog's select button. */
    private fun choose(picker: Int, rows: Int, select: Int) {
        val dialog = dialogWith(picker)
        val pv = dialog.findViewById<View>(picker)
        // One timestamp is used for down, move and up, so the three events form a single gesture
        // with zero elapsed time.
        val t = SystemClock.uptimeMillis()
        // A row is taken as 40dp, and the drag is upwards. For example rows = 2 at density 1.0
        // gives dy = -80, so the finger goes from y = 100 down to y = 20 on screen.
        val dy = -rows * 40f * pv.resources.displayMetrics.density
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 100f + dy, MotionEvent.ACTION_UP to 100f + dy))
            pv.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10f, y, 0))
        // The choice is committed only by the select button, after the drag has settled the wheel.
        dialog.findViewById<View>(select).performClick()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** A new account that went through FillInfo1 and is on FillInfo2, with the extras FillInfo1 passed on. */
    private fun basicsDone(phone: String): Intent {
        // Registering creates the account under this phone, which profile(phone) later reads.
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
        // Zero rows keeps the first country, which the assertion below expects to be 中国.
        choose(R.id.select_country_pv, 0, R.id.select_country_tv_select)
        // The province and city rows appear only for this country.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.fill_info_ll_region).visibility)
        screen.click(R.id.fill_info_ll_province)
        choose(R.id.select_province_pv, 4, R.id.select_province_tv_select)
        // Choosing a province fills in its first city before the city wheel is opened. The form
        // must show that city before the wheel can be used.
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
        // The displayed values that the wheel turns above lead to, e.g. two rows on the year wheel
        // gives 1992 and one row on the education wheel gives 硕士.
        assertEquals(listOf("1992年", "女", "金牛座", "中国", "河北省", "唐山", "硕士"), listOf(R.id.fill_info_tv_birth_year,
            R.id.fill_info_tv_sex, R.id.fill_info_tv_constellation, R.id.fill_info_tv_country, R.id.fill_info_tv_province,
            R.id.fill_info_tv_city, R.id.fill_info_tv_education).map { screen.text(it) })
        screen.click(R.id.fill_info_btn_next)
        // The Intent FillInfo1 started. Callers launch FillInfo2 with it, so the extras carry
        // over.
        return screen.opened()
    }

    @Test
    fun fillInfo1SavesTheBasicsAndGoesOnToPhotos() {
        val phone = newPhone()
        val next = basicsDone(phone)
        assertEquals(FillInfo2Activity::class.java.name, next.component!!.className)
        // The birth year is passed on as a string extra and the sex as an int, where 2 is the row
        // shown as 女.
        assertEquals("1992", next.getStringExtra("BIRTH_YEAR"))
        assertEquals(2, next.getIntExtra("SEX", 0))
        val p = profile(phone)
        // Picker choices are stored as their codes, not as the displayed text. Sex 女 is stored as
        // 2, 金牛座 as 3 and 硕士 as 1. The height key really is spelt "hight".
        assertEquals(listOf("张三", "1992", "2", "3", "165", "50", "中国", "河北省", "唐山", "北京大学", "1", "zhangsan"),
            listOf("name", "birthday_year", "sex", "constellation", "hight", "weight", "country", "province", "city",
                "graduate_school", "education_background", "weixin_id").map { p[it].asString })
        assertEquals("张三", F.mUser.name)
        assertEquals(0, F.mUser.userStatus)
    }

    @Test
    fun fillInfo1ChecksItsFieldsInOrder() {
        register(newPhone(), "secret1")
        launch(MainActivity::class.java)   // loads the new account's profile: nothing filled in yet
        waitForRequests()
        val screen = launch(FillInfo1Activity::class.java).get()
        // Resets the toast before tapping so that a stale message from the previous check cannot
        // pass the assertion.
        fun next(): String {
            ShadowToast.reset()
            screen.click(R.id.fill_info_btn_next)
            return toast()
        }
        assertEquals("请输入姓名", next())
        screen.type(R.id.fill_info_et_name, "李四")
        assertEquals("请选择出生年月", next())
        screen.click(R.id.fill_info_ll_birth_year)
        choose(R.id.select_year_pv, 0, R.id.select_birth_year_tv_select)
        assertEquals("请选择性别", next())
        screen.click(R.id.fill_info_ll_sex)
        choose(R.id.select_sex_pv, 0, R.id.select_sex_tv_select)
        assertEquals("请选择星座", next())
        screen.click(R.id.fill_info_ll_constellation)
        choose(R.id.select_constellation_pv, 0, R.id.select_constellation_tv_select)
        assertEquals("请输入身高", next())
        screen.type(R.id.fill_info_et_height, "180")
        assertEquals("请输入体重", next())
        screen.type(R.id.fill_info_et_weight, "70")
        assertEquals("请选择地区", next())
        // Tapping the city row before any province toasts at once, without needing next().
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
        assertEquals("请选择学历", next())
        screen.click(R.id.fill_info_ll_education_bg)
        choose(R.id.select_education_pv, 0, R.id.select_education_tv_select)
        screen.type(R.id.fill_info_et_professional, "教师")
        assertEquals("请输入微信号", next())
        screen.type(R.id.fill_info_et_wechat_id, "lisi")
        assertEquals("请输入自我描述", next())
        screen.type(R.id.fill_info_et_characterization, "很好")
        // The self description needs at least 6 characters. "很好" has 2, so it is refused.
        assertEquals("自我描述不少于6个字", next())
        screen.type(R.id.fill_info_et_characterization, "温和安静，爱读书")
        assertEquals("请输入征友要求", next())
        screen.type(R.id.fill_info_et_personal_required, "善良")
        assertEquals("征友要求不少于6个字", next())
        // A country other than 中国 hides the region and needs no province or city.
        screen.click(R.id.fill_info_ll_country)
        // Row 1 of the country wheel is 美国, as the last assertion confirms. It hides the region,
        // so the empty province and city stop mattering.
        choose(R.id.select_country_pv, 1, R.id.select_country_tv_select)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.fill_info_ll_region).visibility)
        // Exactly 6 characters, the smallest length the form accepts.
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
        // Writes the stored profile directly under the same lock that profile() reads with.
        // user_status 3 together with a remark is the state the audit-result screen reports.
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
        // Signing in comes after the seeding, and MainActivity then loads this profile.
        signIn(phone, "secret1")
        launch(MainActivity::class.java)
        waitForRequests()
        val result = launch(AuditResultActivity::class.java).get()
        // The remark stored in the profile is quoted in the result screen's hint.
        assertTrue(result.text(R.id.audit_result_tv_hint).contains("原因是：照片不清晰！"))
        result.click(R.id.audit_result_btn_modify_info)
        // Leaving for the form closes the result screen.
        assertTrue(result.isFinishing)

        // Not a new user: the steps save nothing and hand the whole profile on to the submission.
        val fill1 = launch(FillInfo1Activity::class.java, result.opened()).get()
        // Stored codes are shown as text again: sex 1 as 男, constellation 5 as 巨蟹座, education 2 as
        // 博士.
        assertEquals(listOf("1988年", "男", "巨蟹座", "广东省", "深圳", "博士"), listOf(R.id.fill_info_tv_birth_year, R.id.fill_info_tv_sex,
            R.id.fill_info_tv_constellation, R.id.fill_info_tv_province, R.id.fill_info_tv_city, R.id.fill_info_tv_education).map { fill1.text(it) })
        fill1.type(R.id.fill_info_et_professional, "外科医生")
        fill1.click(R.id.fill_info_btn_next)
        val fill2 = launch(FillInfo2Activity::class.java, fill1.opened()).get()
        fill2.click(R.id.fill_info_btn_next)
        val fill3 = launch(FillInfo3Activity::class.java, fill2.opened()).get()
        fill3.click(R.id.fill_info_btn_next)
        val submit = launch(AuditSubmitActivity::class.java, fill3.opened()).get()
        // After all three steps the server still holds the old profession, so the edit exists only
        // in the extras carried from screen to screen.
        assertEquals("医生", profile(phone)["professional"].asString)
        // The submit form can only be used once its content is visible.
        waitUntil { submit.findViewById<View>(R.id.audit_submit_sv_content).visibility == View.VISIBLE }
        submit.click(R.id.audit_submit_btn_submit)
        assertEquals(AuditingActivity::class.java.name, submit.opened().component!!.className)
        val p = profile(phone)
        // Submitting writes the whole carried profile at once. The status becomes 1, the edited
        // profession and the seeded fields are kept, and the referrer stays empty because none was
        // typed.
        assertEquals(listOf("1", "外科医生", "1988", "深圳", "440304198511204567", ""), listOf("user_status", "professional",
            "birthday_year", "city", "identity_no", "referrerPhone").map { p[it].asString })
        // The album photo keeps its original photoId through the resubmission.
        assertEquals(7L, p["photos"].asJsonArray[0].asJsonObject["photoId"].asLong)
    }


    /** A picture as the front camera would give it. */
    private fun selfie(): ByteArray {
        // A 640×480 RGB frame with a filled oval in skin tone near the centre, encoded as JPEG
        // bytes below.
        val img = BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().apply { color = java.awt.Color(230, 190, 160); fillOval(160, 80, 320, 320); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(img, "jpg", it) }.toByteArray()
    }

    /** Opens the face check with these extras, lets the camera open and takes a picture; the check then runs. */
    private fun takeSelfie(extras: Intent): AuthFaceActivity {
        // Without the camera permission the face screen cannot open the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Registers camera 0 as front-facing with orientation 270, so the screen has a front
        // camera to choose.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT; orientation = 270 })
        val screen = launch(AuthFaceActivity::class.java, extras).get()
        val preview = screen.findViewById<View>(R.id.auth_face_texture_preview)
        // The preview gets its clipped outline only after the screen has finished setting it up,
        // so the test waits for that before capturing.
        waitUntil { preview.clipToOutline }
        screen.click(R.id.auth_face_btn_capture)
        // The camera stand-in gives an empty picture, which the helper reports as none; the device's
        // picture arrives as the camera hands it over.
        screen.onTakePicture(640, 480, CameraHelper.TakePictureType.JPG, 0, selfie())
        return screen
    }

    @Test
    fun aNewAccountGoesThroughPhotosFaceCheckAndIdIntoAudit() {
        val phone = newPhone()
        // devicePhotos(3) runs before any screen opens; the gallery picks below draw on it.
        devicePhotos(3)
        val fill2 = launch(FillInfo2Activity::class.java, basicsDone(phone)).get()
        ShadowToast.reset()
        fill2.click(R.id.fill_info_btn_next)
        // The avatar is checked before the album photos.
        assertEquals("请上传头像", toast())
        fill2.click(R.id.fill_info_ll_add_avatar)
        pickFromGallery(fill2, 1)
        // The add-avatar row hides once the avatar has been set.
        waitUntil { fill2.findViewById<View>(R.id.fill_info_ll_add_avatar).visibility == View.GONE }
        fill2.click(R.id.fill_info_btn_next)
        assertEquals("请上传至少一张照片", toast())
        fill2.click(R.id.fill_info_ll_add_photo)
        pickFromGallery(fill2, 2)
        val album = fill2.findViewById<RecyclerView>(R.id.fill_info_rv_album_photo)
        // Two picked photos become two album items, which is enough to pass the check.
        waitUntil { album.adapter!!.itemCount == 2 }
        fill2.click(R.id.fill_info_btn_next)
        val toAuth = fill2.opened()
        assertEquals(AuthActivity::class.java.name, toAuth.component!!.className)
        var p = profile(phone)
        assertEquals(2, p["photos"].asJsonArray.size())
        // head_url points at a file the Backend received: the part after /files/ is a key in
        // Backend.files.
        assertTrue(Backend.files.containsKey(p["head_url"].asString.substringAfter("/files/")))

        val auth = launch(AuthActivity::class.java, toAuth).get()
        auth.click(R.id.auth_btn_auth)
        val authId = launch(AuthIdActivity::class.java, auth.opened()).get()
        authId.type(R.id.auth_id_et_name, "张三")
        authId.type(R.id.auth_id_et_id_no, "110105199003071239")
        authId.click(R.id.auth_id_btn_next)
        val face = takeSelfie(authId.opened())
        // Confirming the success dialog moves on to FillInfo3 and closes all three auth screens.
        dialogWith(R.id.face_success_btn_ok).findViewById<View>(R.id.face_success_btn_ok).performClick()
        val toFill3 = face.opened()
        assertEquals(FillInfo3Activity::class.java.name, toFill3.component!!.className)
        assertTrue(auth.isFinishing && authId.isFinishing && face.isFinishing)
        p = profile(phone)
        // The face check records the pass and the ID number entered on AuthId.
        assertEquals(1, p["pass_face_id_check"].asInt)
        assertEquals("110105199003071239", p["identity_no"].asString)

        val fill3 = launch(FillInfo3Activity::class.java, toFill3).get()
        // The ID number cannot be edited after it has passed the face check.
        assertFalse(fill3.findViewById<View>(R.id.fill_info_et_id_no).isEnabled)
        val idPhotos = fill3.findViewById<RecyclerView>(R.id.fill_info_rv_photo_id)
        // The second child is the add cell. The first is taken to be the ID photo already held.
        waitUntil { idPhotos.childCount == 2 }
        idPhotos.getChildAt(1).findViewById<View>(R.id.item_select_photo_ll_add).performClick()
        pickFromGallery(fill3, 1)
        // The add cell hides once the list reaches two items.
        waitUntil { idPhotos.adapter!!.itemCount == 2 && idPhotos.getChildAt(1)?.findViewById<View>(R.id.item_select_photo_ll_add)?.visibility == View.GONE }
        fill3.click(R.id.fill_info_ll_add_edu_bg)
        pickFromGallery(fill3, 1)
        waitUntil { fill3.findViewById<View>(R.id.fill_info_ll_add_edu_bg).visibility == View.GONE }
        fill3.click(R.id.fill_info_btn_next)
        val submit = launch(AuditSubmitActivity::class.java, fill3.opened()).get()
        p = profile(phone)
        // Both ID photos and the education photo are saved on the way to the submit screen.
        assertEquals(2, p["identity_photo"].asJsonArray.size())
        assertTrue(p["edu_bg_photo"].asString.isNotEmpty())

        waitUntil { submit.findViewById<View>(R.id.audit_submit_sv_content).visibility == View.VISIBLE }
        assertTrue(submit.text(R.id.audit_submit_tv_reward_intro).isNotEmpty())
        // Seven digits are rejected as a referrer number; the eleven-digit one below is accepted.
        submit.type(R.id.audit_submit_et_phone, "1380000")
        ShadowToast.reset()
        submit.click(R.id.audit_submit_btn_submit)
        assertEquals("请输入正确的推荐人手机号", toast())
        submit.type(R.id.audit_submit_et_phone, "13800000000")
        // Ticking the box stores like_to_recommend as the "不愿意" text shown in the assertion, not
        // as a boolean.
        submit.click(R.id.audit_submit_cb_like_to_recommend)
        submit.click(R.id.audit_submit_btn_submit)
        val toAuditing = submit.opened()
        assertEquals(AuditingActivity::class.java.name, toAuditing.component!!.className)
        // Submitting also closes the FillInfo screens still open behind it.
        assertTrue(fill2.isFinishing && fill3.isFinishing)
        p = profile(phone)
        assertEquals(listOf("1", "13800000000", "不愿意", "1"), listOf("user_status", "referrerPhone", "like_to_recommend",
            "recommendationRewardType").map { p[it].asString })
        assertTrue(F.mUser.isUserAuditing())

        val auditing = launch(AuditingActivity::class.java, toAuditing).get()
        // While the profile is being audited, the modify button goes back to the start of the
        // form.
        auditing.click(R.id.auditing_btn_modify_info)
        assertEquals(FillInfo1Activity::class.java.name, auditing.opened().component!!.className)
    }

    @Test
    fun failedFaceChecksOverTheLimitSkipToIdPhotos() {
        val phone = newPhone()
        basicsDone(phone)
        // The face check rejects this name and number pair, as the error hint below shows.
        val extras = Intent().putExtras(Bundle().apply { putString("id_name", "张三"); putString("id_num", "110105199003071230") })
        // Each attempt opens a new face screen. Only the attempt that reaches
        // Profile.FACE_CHECK_LIMIT gets the final dialog.
        for (attempt in 1..Profile.FACE_CHECK_LIMIT) {
            val face = takeSelfie(extras)
            val dialog = dialogWith(R.id.face_error_btn_try_again)
            val again = dialog.findViewById<TextView>(R.id.face_error_btn_try_again)
            assertTrue(dialog.findViewById<TextView>(R.id.face_error_tv_hint).text.contains("身份证号有误"))
            if (attempt < Profile.FACE_CHECK_LIMIT) {
                // Before the limit, the dialog still offers the upload-ID link, and trying again
                // closes this face screen.
                assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.face_error_ll_upload_id).visibility)
                again.performClick()
                assertTrue(face.isFinishing)
                continue
            }
            // At the limit, the retry button is relabelled to move on to ID photo upload, and the
            // separate link is hidden.
            assertEquals("上传证件照片审核", again.text.toString())
            assertEquals(View.GONE, dialog.findViewById<View>(R.id.face_error_ll_upload_id).visibility)
            again.performClick()
            assertEquals(FillInfo3Activity::class.java.name, face.opened().component!!.className)
        }
        // Going past the limit is recorded once on the user and in the stored profile, and the
        // face check stays not passed.
        assertEquals(1, F.mUser.overFaceIdCheckCount)
        assertEquals(1, profile(phone)["over_face_id_check_count"].asInt)
        assertEquals(0, F.mUser.passFaceIdCheck)
    }
}
