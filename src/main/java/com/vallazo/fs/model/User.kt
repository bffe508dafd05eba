/*
 * Holds one user's profile and account state, filled from JSON using the Gson key names and passed
 * between Android components as a Parcelable. writeToParcel writes a parcel and the Parcel
 * constructor reads it back in the same fixed sequence, so the two must always be edited together.
 * update and setUserInfo copy another User into this instance in place, so any code holding a
 * reference to it sees the new values. The remaining methods turn coded integers and strings into
 * display text. equals, hashCode and toString are written out by hand over the 49 constructor
 * properties.
 */
package com.vallazo.fs.model

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import com.vallazo.fs.activity.MyStatusActivity

data class User(
    var userId: Long,
    var snsToken: String,
    var hxUserName: String?,
    var hxPassWord: String?,
    var phoneNum: String,
    var name: String?,

    @SerializedName("weixin_id")
    var weChatId: String?,

    @SerializedName("birthday_year")
    var birthdayYear: Int?,
    var sex: Int?,
    var constellation: Int?,
    @SerializedName("hight")
    var height: Int?,
    var weight: Int?,
    var country: String?,
    var province: String?,

    @SerializedName("graduate_school")
    var graduateSchool: String?,

    @SerializedName("education_background")
    var educationBackground: Int?,
    var role: Int,

    var characterization: String?,

    //择偶要求
    @SerializedName("personal_required")
    var personalRequired: String?,

    @SerializedName("user_status")
    var userStatus: Int,//"用户状态的说明：状态 0=新用户 1=用户审核 2=审核通过 3=审核未通过"

    //个人积分
    @SerializedName("individual_points")
    var individualPoints: Int?,

    var nickname: String?,

    var city: String?,

    //工作
    var professional: String?,

    @SerializedName("head_url")
    var headUrl: String?,

    //身份证号
    @SerializedName("identity_no")
    var identityNo: String?,

    //身份证组图
    @SerializedName("identity_photo")
    var identityPhoto: ArrayList<String>,

    //学历认证图片
    @SerializedName("edu_bg_photo")
    var eduBgPhoto: String?,

    var photos: ArrayList<AlbumPhoto>,

    var remark: String?,

    @SerializedName("member_no")
    var memberNo: Long,

    @SerializedName("dating_status")
    var datingStatus: Int, //1未婚 2恋爱中 3已婚

    var online: Int, //在线状态

    var isCollect: Boolean, //是否收藏
    var isFriend: Boolean, //是否朋友

    @SerializedName("head_url_thumbnail")
    var headUrlThumbnail: String?, //头像缩略图

    @SerializedName("can_browse_topic")
    var canBrowseTopic: Boolean, //是否允许浏览他人话题

    var wyyxAccId: String?,
    var balance: Int,

    var approveState: String,
    var distance: Int,
    var distanceTxt: String,

    var referrerPhone: String?,
    var isBlackList: Boolean, //是否黑名单
    var isVip: Boolean, //是否是vip
    var vipValidTime: String, //vip 有效时间

    @SerializedName("face_id_check_count")
    var faceIdCheckCount: Int,
    @SerializedName("pass_face_id_check")
    var passFaceIdCheck: Int, //本次检测是否通过
    @SerializedName("over_face_id_check_count")
    var overFaceIdCheckCount: Int //是否超过检测次数
) : Parcelable {

    // isLogin and token are declared outside the primary constructor. They are therefore left out
    // of equals, hashCode, toString, copy and the parcel, and after unparceling they are false and
    // empty. Of the methods here, only update copies them.
    var isLogin: Boolean = false
    var token: String = ""

    // Passes defaults positionally, in primary-constructor order: most strings become empty rather
    // than null, numbers become 0, flags false, lists empty and referrerPhone null. Because
    // userStatus is 0, the result reports isNewUser() as true. Any new constructor property needs
    // a value inserted here at the matching position.
    constructor() : this(
        0, "", "", "", "", "", "", 0,
        0, 0, 0, 0, "",
        "", "", 0, 0, "", "",
        0, 0, "", "", "", "", "",
        arrayListOf<String>(), "", arrayListOf<AlbumPhoto>(),
        "", 0, 0, 0, false, false,
        "", false, "",
        0, "", 0, "",
        null, false, false, "",
        0, 0, 0
    )

    // Reads fields in exactly the order writeToParcel writes them; one field out of step shifts
    // every later read. hxUserName and hxPassWord keep a null, but every other string that reads
    // as null becomes "", so a null name or referrerPhone comes back as "". Each Boolean is read
    // from one byte, and any nonzero byte means true.
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readString(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readArrayList(String.javaClass.classLoader) as ArrayList<String>,
        parcel.readString() ?: "",
        parcel.readArrayList(AlbumPhoto.CREATOR::class.java.classLoader) as ArrayList<AlbumPhoto>,
        parcel.readString() ?: "",
        parcel.readLong(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readString() ?: "",
        parcel.readByte() != 0.toByte(),
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    )

    // Writes the constructor properties in declaration order. Nullable Ints are flattened to 0 and
    // Booleans to a single byte of 1 or 0.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(userId)
        parcel.writeString(snsToken)
        parcel.writeString(hxUserName)
        parcel.writeString(hxPassWord)
        parcel.writeString(phoneNum)
        parcel.writeString(name)
        parcel.writeString(weChatId)
        parcel.writeInt(birthdayYear ?: 0)
        parcel.writeInt(sex ?: 0)
        parcel.writeInt(constellation ?: 0)
        parcel.writeInt(height ?: 0)
        parcel.writeInt(weight ?: 0)
        parcel.writeString(country)
        parcel.writeString(province)
        parcel.writeString(graduateSchool)
        parcel.writeInt(educationBackground ?: 0)
        parcel.writeInt(role)
        parcel.writeString(characterization)
        parcel.writeString(personalRequired)
        parcel.writeInt(userStatus)
        parcel.writeInt(individualPoints ?: 0)
        parcel.writeString(nickname)
        parcel.writeString(city)
        parcel.writeString(professional)
        parcel.writeString(headUrl)
        parcel.writeString(identityNo)
        // Both lists go through writeList and are read back with readArrayList, so their elements
        // must be types that Parcel.writeValue can write.
        parcel.writeList(identityPhoto)
        parcel.writeString(eduBgPhoto)
        parcel.writeList(photos)
        parcel.writeString(remark)
        parcel.writeLong(memberNo)
        parcel.writeInt(datingStatus)
        parcel.writeInt(online)
        parcel.writeByte(if (isCollect) 1 else 0)
        parcel.writeByte(if (isFriend) 1 else 0)
        parcel.writeString(headUrlThumbnail)
        parcel.writeByte(if (canBrowseTopic) 1 else 0)
        parcel.writeString(wyyxAccId)
        parcel.writeInt(balance)
        parcel.writeString(approveState)
        parcel.writeInt(distance)
        parcel.writeString(distanceTxt)
        parcel.writeString(referrerPhone)
        parcel.writeByte(if (isBlackList) 1 else 0)
        parcel.writeByte(if (isVip) 1 else 0)
        parcel.writeString(vipValidTime)
        parcel.writeInt(faceIdCheckCount)
        parcel.writeInt(passFaceIdCheck)
        parcel.writeInt(overFaceIdCheckCount)
    }

    // Returns 0 because no file descriptors are written into the parcel.
    override fun describeContents(): Int = 0

    // Copies isLogin and token, which setUserInfo leaves alone, and then every profile field.
    // snsToken is assigned here and again, to the same value, inside setUserInfo.
    fun update(user: User) {
        isLogin = user.isLogin
        token = user.token
        snsToken = user.snsToken
        setUserInfo(user)
    }

    // Overwrites all 49 constructor properties from user but not isLogin or token. Both lists are
    // assigned by reference, so afterwards this object and user share the same ArrayList instances
    // and a change to either list shows in both. hashCode reads these mutable fields, so a User
    // already held in a hash set or used as a map key would hash differently afterwards and might
    // no longer be found.
    fun setUserInfo(user: User) {
        userId = user.userId
        snsToken = user.snsToken
        hxUserName = user.hxUserName
        hxPassWord = user.hxPassWord
        phoneNum = user.phoneNum
        name = user.name
        weChatId = user.weChatId
        birthdayYear = user.birthdayYear
        sex = user.sex
        constellation = user.constellation
        height = user.height
        weight = user.weight
        country = user.country
        province = user.province
        graduateSchool = user.graduateSchool
        educationBackground = user.educationBackground
        role = user.role
        characterization = user.characterization
        personalRequired = user.personalRequired
        userStatus = user.userStatus
        individualPoints = user.individualPoints
        nickname = user.nickname
        city = user.city
        professional = user.professional
        headUrl = user.headUrl
        identityNo = user.identityNo
        identityPhoto = user.identityPhoto
        eduBgPhoto = user.eduBgPhoto
        photos = user.photos
        remark = user.remark
        memberNo = user.memberNo
        datingStatus = user.datingStatus
        online = user.online
        isCollect = user.isCollect
        isFriend = user.isFriend
        headUrlThumbnail = user.headUrlThumbnail
        canBrowseTopic = user.canBrowseTopic
        wyyxAccId = user.wyyxAccId
        balance = user.balance
        approveState = user.approveState
        distance = user.distance
        distanceTxt = user.distanceTxt
        referrerPhone = user.referrerPhone
        isBlackList = user.isBlackList
        isVip = user.isVip
        vipValidTime = user.vipValidTime
        faceIdCheckCount = user.faceIdCheckCount
        passFaceIdCheck = user.passFaceIdCheck
        overFaceIdCheckCount = user.overFaceIdCheckCount
    }

    // Chooses the place label to show. Any country other than 中国, null included, is returned as it
    // is. For 中国, an empty or null province yields city, or "" when city is null. A province
    // containing one of the six listed names yields the province itself; otherwise city is
    // returned, which may be null. Example: province 广东省 with city 深圳 reaches the last branch and
    // returns 深圳.
    fun getRegion(): String? {
        return when {
            country != "中国" -> country
            TextUtils.isEmpty(province) -> city ?: ""
            // province!! cannot throw here, because the previous branch already handled null and
            // empty provinces.
            province!!.contains("北京") || province!!.contains("天津") ||
                    province!!.contains("上海") || province!!.contains("重庆") ||
                    province!!.contains("香港") || province!!.contains("澳门") -> province
            else -> city
        }
    }

    // Each of these four checks tests userStatus against one code. A value outside 0 to 3 makes
    // all four return false.
    fun isNewUser(): Boolean = userStatus == 0

    fun isUserAuditing(): Boolean = userStatus == 1

    fun isUserAuditSuccess(): Boolean = userStatus == 2

    fun isUserAuditFailed(): Boolean = userStatus == 3

    // Maps codes 0, 1 and 2 to their labels. Null or any other code, such as 5, falls back to the
    // label for 0.
    fun getEducationBackgroundTxt(): String {
        return when (educationBackground) {
            0 -> "本科"
            1 -> "硕士"
            2 -> "博士"
            else -> "本科"
        }
    }

    // Compares datingStatus with the status constants on MyStatusActivity. A value that matches
    // none of them shows the same label as SINGLE.
    fun getStatusTxt(): String {
        return when (datingStatus) {
            MyStatusActivity.SINGLE -> "单身"
            MyStatusActivity.IN_LOVE -> "恋爱中"
            MyStatusActivity.MARRIED -> "已婚"
            else -> "单身"
        }
    }

    // Treats constellation as an index from 0 to 11 into the twelve labels below. Null, a negative
    // value, or 12 and above all return the label for 0.
    fun getConstellationTxt(): String {
        return when (constellation) {
            0 -> "水瓶座"
            1 -> "双鱼座"
            2 -> "白羊座"
            3 -> "金牛座"
            4 -> "双子座"
            5 -> "巨蟹座"
            6 -> "狮子座"
            7 -> "处女座"
            8 -> "天秤座"
            9 -> "天蝎座"
            10 -> "射手座"
            11 -> "摩羯座"
            else -> "水瓶座"
        }
    }

    // Keeps at most the first 10 characters, so a 19-character value is cut to characters 0
    // through 9. A value of 10 or fewer characters, including an empty one, comes back unchanged.
    fun getVipValidTimeTxt(): CharSequence {
        return if (vipValidTime.length > 10) {
            vipValidTime.subSequence(0, 10)
        } else {
            vipValidTime
        }
    }

    // Compares the 49 constructor properties one by one but not isLogin or token, so two users
    // that differ only in those two fields are equal. Lists compare by content through
    // ArrayList.equals, which uses each element's own equals.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is User) return false

        if (userId != other.userId) return false
        if (snsToken != other.snsToken) return false
        if (hxUserName != other.hxUserName) return false
        if (hxPassWord != other.hxPassWord) return false
        if (phoneNum != other.phoneNum) return false
        if (name != other.name) return false
        if (weChatId != other.weChatId) return false
        if (birthdayYear != other.birthdayYear) return false
        if (sex != other.sex) return false
        if (constellation != other.constellation) return false
        if (height != other.height) return false
        if (weight != other.weight) return false
        if (country != other.country) return false
        if (province != other.province) return false
        if (graduateSchool != other.graduateSchool) return false
        if (educationBackground != other.educationBackground) return false
        if (role != other.role) return false
        if (characterization != other.characterization) return false
        if (personalRequired != other.personalRequired) return false
        if (userStatus != other.userStatus) return false
        if (individualPoints != other.individualPoints) return false
        if (nickname != other.nickname) return false
        if (city != other.city) return false
        if (professional != other.professional) return false
        if (headUrl != other.headUrl) return false
        if (identityNo != other.identityNo) return false
        if (identityPhoto != other.identityPhoto) return false
        if (eduBgPhoto != other.eduBgPhoto) return false
        if (photos != other.photos) return false
        if (remark != other.remark) return false
        if (memberNo != other.memberNo) return false
        if (datingStatus != other.datingStatus) return false
        if (online != other.online) return false
        if (isCollect != other.isCollect) return false
        if (isFriend != other.isFriend) return false
        if (headUrlThumbnail != other.headUrlThumbnail) return false
        if (canBrowseTopic != other.canBrowseTopic) return false
        if (wyyxAccId != other.wyyxAccId) return false
        if (balance != other.balance) return false
        if (approveState != other.approveState) return false
        if (distance != other.distance) return false
        if (distanceTxt != other.distanceTxt) return false
        if (referrerPhone != other.referrerPhone) return false
        if (isBlackList != other.isBlackList) return false
        if (isVip != other.isVip) return false
        if (vipValidTime != other.vipValidTime) return false
        if (faceIdCheckCount != other.faceIdCheckCount) return false
        if (passFaceIdCheck != other.passFaceIdCheck) return false
        if (overFaceIdCheckCount != other.overFaceIdCheckCount) return false

        return true
    }

    // Combines the same fields as equals using the multiply-by-31 scheme, so equal users always
    // get equal hashes. Int properties are added directly, Booleans as 1 or 0, and null nullables
    // as 0. Overflow wraps silently, as Int arithmetic does in Kotlin.
    override fun hashCode(): Int {
        var result = userId.hashCode()
        result = 31 * result + snsToken.hashCode()
        result = 31 * result + (hxUserName?.hashCode() ?: 0)
        result = 31 * result + (hxPassWord?.hashCode() ?: 0)
        result = 31 * result + phoneNum.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (weChatId?.hashCode() ?: 0)
        result = 31 * result + (birthdayYear?.hashCode() ?: 0)
        result = 31 * result + (sex?.hashCode() ?: 0)
        result = 31 * result + (constellation?.hashCode() ?: 0)
        result = 31 * result + (height?.hashCode() ?: 0)
        result = 31 * result + (weight?.hashCode() ?: 0)
        result = 31 * result + (country?.hashCode() ?: 0)
        result = 31 * result + (province?.hashCode() ?: 0)
        result = 31 * result + (graduateSchool?.hashCode() ?: 0)
        result = 31 * result + (educationBackground?.hashCode() ?: 0)
        result = 31 * result + role
        result = 31 * result + (characterization?.hashCode() ?: 0)
        result = 31 * result + (personalRequired?.hashCode() ?: 0)
        result = 31 * result + userStatus
        result = 31 * result + (individualPoints?.hashCode() ?: 0)
        result = 31 * result + (nickname?.hashCode() ?: 0)
        result = 31 * result + (city?.hashCode() ?: 0)
        result = 31 * result + (professional?.hashCode() ?: 0)
        result = 31 * result + (headUrl?.hashCode() ?: 0)
        result = 31 * result + (identityNo?.hashCode() ?: 0)
        result = 31 * result + identityPhoto.hashCode()
        result = 31 * result + (eduBgPhoto?.hashCode() ?: 0)
        result = 31 * result + photos.hashCode()
        result = 31 * result + (remark?.hashCode() ?: 0)
        result = 31 * result + memberNo.hashCode()
        result = 31 * result + datingStatus
        result = 31 * result + online
        result = 31 * result + (if (isCollect) 1 else 0)
        result = 31 * result + (if (isFriend) 1 else 0)
        result = 31 * result + (headUrlThumbnail?.hashCode() ?: 0)
        result = 31 * result + (if (canBrowseTopic) 1 else 0)
        result = 31 * result + (wyyxAccId?.hashCode() ?: 0)
        result = 31 * result + balance
        result = 31 * result + approveState.hashCode()
        result = 31 * result + distance
        result = 31 * result + distanceTxt.hashCode()
        result = 31 * result + (referrerPhone?.hashCode() ?: 0)
        result = 31 * result + (if (isBlackList) 1 else 0)
        result = 31 * result + (if (isVip) 1 else 0)
        result = 31 * result + vipValidTime.hashCode()
        result = 31 * result + faceIdCheckCount
        result = 31 * result + passFaceIdCheck
        result = 31 * result + overFaceIdCheckCount
        return result
    }

    // A companion object named CREATOR compiles to the static CREATOR field that Android looks up
    // when unparceling a User. createFromParcel delegates to the Parcel constructor.
    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User {
            return User(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }

    // Prints the 49 constructor properties in declaration order and leaves out isLogin and token.
    override fun toString(): String {
        return "User(userId=$userId, snsToken=$snsToken, hxUserName=$hxUserName, hxPassWord=$hxPassWord, phoneNum=$phoneNum, name=$name, weChatId=$weChatId, birthdayYear=$birthdayYear, sex=$sex, constellation=$constellation, height=$height, weight=$weight, country=$country, province=$province, graduateSchool=$graduateSchool, educationBackground=$educationBackground, role=$role, characterization=$characterization, personalRequired=$personalRequired, userStatus=$userStatus, individualPoints=$individualPoints, nickname=$nickname, city=$city, professional=$professional, headUrl=$headUrl, identityNo=$identityNo, identityPhoto=$identityPhoto, eduBgPhoto=$eduBgPhoto, photos=$photos, remark=$remark, memberNo=$memberNo, datingStatus=$datingStatus, online=$online, isCollect=$isCollect, isFriend=$isFriend, headUrlThumbnail=$headUrlThumbnail, canBrowseTopic=$canBrowseTopic, wyyxAccId=$wyyxAccId, balance=$balance, approveState=$approveState, distance=$distance, distanceTxt=$distanceTxt, referrerPhone=$referrerPhone, isBlackList=$isBlackList, isVip=$isVip, vipValidTime=$vipValidTime, faceIdCheckCount=$faceIdCheckCount, passFaceIdCheck=$passFaceIdCheck, overFaceIdCheckCount=$overFaceIdCheckCount)"
    }

}
