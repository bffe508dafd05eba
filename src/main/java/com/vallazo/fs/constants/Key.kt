/*
 * Gathers string key constants. Each is a const val that is inlined into the code that reads it,
 * so a changed value reaches every use site only after a rebuild. All 42 values are distinct, so
 * no two constants collide in one keyed store.
 */
package com.vallazo.fs.constants

object Key {
    const val DEVICE_ID: String = "device_id"
    const val USER_ID: String = "user_id"
    const val NAME: String = "name"
    /**
     * SEX and BIRTH_YEAR keep uppercase values while every other value is lowercase; string keys
     * match case-sensitively, so "sex" would not find this entry.
     */
    const val SEX: String = "SEX"
    const val BIRTH_YEAR: String = "BIRTH_YEAR"
    const val HEIGHT: String = "height"
    const val WEIGHT: String = "weight"
    const val COUNTRY: String = "country"
    const val PROVINCE: String = "province"
    const val CITY: String = "city"

    const val CHARACTERIZATION: String = "characterization"         //个性签名
    const val PROFESSIONAL: String = "professional"                 //职业
    const val CONSTELLATION: String = "constellation"               //星座
    const val WECHAT_ID: String = "wechat_id"                       //微信号
    const val GRADUATE_SCHOOL: String = "graduate_school"           //毕业院校
    const val EDUCATION: String = "education"                       //学历

    const val USER_AVATAR: String = "user_avatar"

    const val SEARCH_RESULT: String = "search_result"
    /**
     * Search bounds come in pairs, start/end year and min/max height, stored under separate keys;
     * nothing here ties one bound to its partner.
     */
    const val SEARCH_START_YEAR: String = "search_start_year"
    const val SEARCH_END_YEAR: String = "search_end_year"
    const val SEARCH_MIN_HEIGHT: String = "search_min_height"
    const val SEARCH_MAX_HEIGHT: String = "search_max_height"


    const val USER_PHOTOS = "user_photos"
    const val IMAGE_ADD_URL: String = "image_add_url"
    /**
     * These two omit the type, which Kotlin infers as String from the literal.
     */
    const val SELECT_PHOTO_CODE   = "select_photo_code"
    const val SELECT_PHOTO_PATH   = "select_photo_path"
    const val ID_NAME: String = "id_name"
    const val ID_NUM: String = "id_num"
    const val HAS_READ_AGREEMENT = "has_read_agreement"
    const val HAS_SHOW_GUIDE_VC58 = "has_show_guide_vc58"
    const val PERSONAL_REQUIRED = "personal_required"
    const val IDENTITY_NO: String = "identity_no"
    const val IDENTITY_PHOTO: String = "identity_photo"
    const val EDU_BG_PHOTO: String = "edu_bg_photo"
    const val FRIEND_NAME: String = "friend_name"
    const val FRIEND_AVATAR: String = "friend_avatar"
    const val FRIEND_USER_ID: String = "friend_user_id"

    const val LAST_LOGIN_ACCOUNT: String = "last_login_account"
    const val AUDIT_REMARK: String = "audit_remark"//审核备注

    const val WECHAT_PAY_ERR_CODE: String = "wechat_pay_err_code"

    const val SP_USER_INFO: String = "sp_user_info"

    /**
     * SNS 用到的
     */
    const val TOPIC_ID: String = "topic_id"

}
