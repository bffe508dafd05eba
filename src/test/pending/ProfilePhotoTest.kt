// The photo steps of ProfileTest (FillInfo2's avatar and album, the face check's selfie, FillInfo3's ID photos),
// kept aside until the OSS upload step reaches the backend (issue 5b); they go back into ProfileTest then, with
// the imports they name.

    /** A picture as the front camera would give it. */
    private fun selfie(): ByteArray {
        val img = BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().apply { color = java.awt.Color(230, 190, 160); fillOval(160, 80, 320, 320); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(img, "jpg", it) }.toByteArray()
    }

    /** Opens the face check with these extras, lets the camera open and takes a picture; the check then runs. */
    private fun takeSelfie(extras: Intent): AuthFaceActivity {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT; orientation = 270 })
        val screen = launch(AuthFaceActivity::class.java, extras).get()
        val preview = screen.findViewById<View>(R.id.auth_face_texture_preview)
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
        devicePhotos(3)
        val fill2 = launch(FillInfo2Activity::class.java, basicsDone(phone)).get()
        ShadowToast.reset()
        fill2.click(R.id.fill_info_btn_next)
        assertEquals("请上传头像", toast())
        fill2.click(R.id.fill_info_ll_add_avatar)
        pickFromGallery(fill2, 1)
        waitUntil { fill2.findViewById<View>(R.id.fill_info_ll_add_avatar).visibility == View.GONE }
        fill2.click(R.id.fill_info_btn_next)
        assertEquals("请上传至少一张照片", toast())
        fill2.click(R.id.fill_info_ll_add_photo)
        pickFromGallery(fill2, 2)
        val album = fill2.findViewById<RecyclerView>(R.id.fill_info_rv_album_photo)
        waitUntil { album.adapter!!.itemCount == 2 }
        fill2.click(R.id.fill_info_btn_next)
        val toAuth = fill2.opened()
        assertEquals(AuthActivity::class.java.name, toAuth.component!!.className)
        var p = profile(phone)
        assertEquals(2, p["photos"].asJsonArray.size())
        assertTrue(Backend.files.containsKey(p["head_url"].asString.substringAfter("/files/")))

        val auth = launch(AuthActivity::class.java, toAuth).get()
        auth.click(R.id.auth_btn_auth)
        val authId = launch(AuthIdActivity::class.java, auth.opened()).get()
        authId.type(R.id.auth_id_et_name, "张三")
        authId.type(R.id.auth_id_et_id_no, "110105199003071239")
        authId.click(R.id.auth_id_btn_next)
        val face = takeSelfie(authId.opened())
        dialogWith(R.id.face_success_btn_ok).findViewById<View>(R.id.face_success_btn_ok).performClick()
        val toFill3 = face.opened()
        assertEquals(FillInfo3Activity::class.java.name, toFill3.component!!.className)
        assertTrue(auth.isFinishing && authId.isFinishing && face.isFinishing)
        p = profile(phone)
        assertEquals(1, p["pass_face_id_check"].asInt)
        assertEquals("110105199003071239", p["identity_no"].asString)

        val fill3 = launch(FillInfo3Activity::class.java, toFill3).get()
        assertFalse(fill3.findViewById<View>(R.id.fill_info_et_id_no).isEnabled)
        val idPhotos = fill3.findViewById<RecyclerView>(R.id.fill_info_rv_photo_id)
        waitUntil { idPhotos.childCount == 2 }
        idPhotos.getChildAt(1).findViewById<View>(R.id.item_select_photo_ll_add).performClick()
        pickFromGallery(fill3, 1)
        waitUntil { idPhotos.adapter!!.itemCount == 2 && idPhotos.getChildAt(1)?.findViewById<View>(R.id.item_select_photo_ll_add)?.visibility == View.GONE }
        fill3.click(R.id.fill_info_ll_add_edu_bg)
        pickFromGallery(fill3, 1)
        waitUntil { fill3.findViewById<View>(R.id.fill_info_ll_add_edu_bg).visibility == View.GONE }
        fill3.click(R.id.fill_info_btn_next)
        val submit = launch(AuditSubmitActivity::class.java, fill3.opened()).get()
        p = profile(phone)
        assertEquals(2, p["identity_photo"].asJsonArray.size())
        assertTrue(p["edu_bg_photo"].asString.isNotEmpty())

        waitUntil { submit.findViewById<View>(R.id.audit_submit_sv_content).visibility == View.VISIBLE }
        assertTrue(submit.text(R.id.audit_submit_tv_reward_intro).isNotEmpty())
        submit.type(R.id.audit_submit_et_phone, "1380000")
        ShadowToast.reset()
        submit.click(R.id.audit_submit_btn_submit)
        assertEquals("请输入正确的推荐人手机号", toast())
        submit.type(R.id.audit_submit_et_phone, "13800000000")
        submit.click(R.id.audit_submit_cb_like_to_recommend)
        submit.click(R.id.audit_submit_btn_submit)
        val toAuditing = submit.opened()
        assertEquals(AuditingActivity::class.java.name, toAuditing.component!!.className)
        assertTrue(fill2.isFinishing && fill3.isFinishing)
        p = profile(phone)
        assertEquals(listOf("1", "13800000000", "不愿意", "1"), listOf("user_status", "referrerPhone", "like_to_recommend",
            "recommendationRewardType").map { p[it].asString })
        assertTrue(F.mUser.isUserAuditing())

        val auditing = launch(AuditingActivity::class.java, toAuditing).get()
        auditing.click(R.id.auditing_btn_modify_info)
        assertEquals(FillInfo1Activity::class.java.name, auditing.opened().component!!.className)
    }

    @Test
    fun failedFaceChecksOverTheLimitSkipToIdPhotos() {
        val phone = newPhone()
        basicsDone(phone)
        val extras = Intent().putExtras(Bundle().apply { putString("id_name", "张三"); putString("id_num", "110105199003071230") })
        for (attempt in 1..Profile.FACE_CHECK_LIMIT) {
            val face = takeSelfie(extras)
            val dialog = dialogWith(R.id.face_error_btn_try_again)
            val again = dialog.findViewById<TextView>(R.id.face_error_btn_try_again)
            assertTrue(dialog.findViewById<TextView>(R.id.face_error_tv_hint).text.contains("身份证号有误"))
            if (attempt < Profile.FACE_CHECK_LIMIT) {
                assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.face_error_ll_upload_id).visibility)
                again.performClick()
                assertTrue(face.isFinishing)
                continue
            }
            assertEquals("上传证件照片审核", again.text.toString())
            assertEquals(View.GONE, dialog.findViewById<View>(R.id.face_error_ll_upload_id).visibility)
            again.performClick()
            assertEquals(FillInfo3Activity::class.java.name, face.opened().component!!.className)
        }
        assertEquals(1, F.mUser.overFaceIdCheckCount)
        assertEquals(1, profile(phone)["over_face_id_check_count"].asInt)
        assertEquals(0, F.mUser.passFaceIdCheck)
    }

