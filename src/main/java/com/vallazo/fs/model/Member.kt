/*
 * Holds one user's profile data, with Gson mapping snake-case JSON keys onto the camel-case
 * properties through SerializedName (the "hight" key fills height). The class is Parcelable:
 * writeToParcel flattens every property into a Parcel and the Parcel constructor rebuilds them in
 * the same order, with CREATOR linking the two for Android. Two helpers turn stored fields into
 * display text: a region string and an education label.
 */
package com.vallazo.fs.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * @Description: 成员模型类
 */
data class Member(
    var userId: Long,//用户ID
    var snsToken: String,//用户SnsToken
    var hxUserName: String,//环信用户名
    var hxPassWord: String,//环信密码
    var phoneNum: String,//手机号码
    var name: String,//姓名
    @SerializedName("weixin_id")var weChatId: String,//微信号
    @SerializedName("birthday_year")var birthdayYear: Int,//出生年
    var sex: Int,//性别
    var constellation: Int,//星座
    @SerializedName("hight") var height: Int,//身高
    var weight: Int,//体重
    var country: String,//国家
    var province: String,//省份
    @SerializedName("graduate_school") var graduateSchool: String,//毕业学校
    @SerializedName("education_background") var educationBackground: Int,//学历
    var role: Int,//角色
    var characterization: String,//特征
    @SerializedName("personal_required") var personalRequired: String,//个人宣言
    @SerializedName("user_status") var userStatus: Int,//用户状态
    @SerializedName("individual_points") var individualPoints: Int,//个人积分
    var nickname: String,//昵称
    var city: String,//所在市
    var professional: String,//专业
    @SerializedName("head_url") var headUrl: String,//头像
    @SerializedName("identity_no") var identityNo: String,//身份证号
    @SerializedName("identity_photo") var identityPhoto: ArrayList<String>,//身份证照片
    @SerializedName("edu_bg_photo") var eduBgPhoto: String,//学历证明
    var remark: String,//备注
    @SerializedName("member_no") var memberNo: Long,//member号
    @SerializedName("dating_status") var datingStatus: Int,//约会状态
    var online: Int,//是否在线
    var isCollect: Boolean,//是否收藏
    var isFriend: Boolean,//是否好友
    @SerializedName("head_url_thumbnail") var headUrlThumbnail: String,//缩略头像
    var photos: ArrayList<AlbumPhoto> //相册照片
) : Parcelable {

    // Reads values in exactly the order writeToParcel writes them, since a Parcel has no field
    // names. A null string becomes "" so the non-null properties stay valid. Each list comes back
    // through readArrayList and is cast without checking.
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()?:"",
        parcel.readString()?:"",
        parcel.readString()?:"",
        parcel.readString()?:"",
        parcel.readString()?:"",
        parcel.readString()?:"",
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()?:"",
        parcel.readString()?:"",
        parcel.readString()?:"",
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()?:"",
        parcel.readString()?:"",
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()?:"",
        parcel.readString()?:"",
        parcel.readString()?:"",
        parcel.readString()?:"",
        parcel.readString()?:"",
        parcel.readArrayList(String.javaClass.classLoader) as ArrayList<String>,
        parcel.readString()?:"",
        parcel.readString()?:"",
        parcel.readLong(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readString()?:"",
        parcel.readArrayList(AlbumPhoto.CREATOR::class.java.classLoader) as ArrayList<AlbumPhoto>
    ) {
    }

    /**
     * 获取地区
     */
    fun getRegion():String{
        // Compares the whole country string, so any other spelling or an empty country goes to the
        // else branch.
        if(country == "中国"){
            // Within the matching country, a province containing any of the six listed names is
            // returned as it is; otherwise the city is returned. For example, "上海市" contains "上海",
            // so the province is returned, while any other province yields the city.
            return if(province.contains("北京") || province.contains("天津") || province.contains("上海")
                || province.contains("重庆") || province.contains("香港") || province.contains("澳门")) province else city
        }else{
            // For every other country, the country string itself is the region, even when it is
            // empty.
            return country
        }
    }

    /**
     * 获取学历文本
     */
    fun getEducationBackgroundTxt():String{
        // Maps 1 to master's and 2 to doctorate. Every other value, including 0 and negatives,
        // falls to the bachelor's label.
        return when(educationBackground){
            1->{
                "硕士"
            }
            2->{
                "博士"
            }
            else->{
                "本科"
            }
        }
    }

    // The write order and value types must match the Parcel constructor one for one. Adding,
    // removing or reordering a property means changing both places, or every later value is read
    // into the wrong field.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(userId)
        parcel.writeString(snsToken)
        parcel.writeString(hxUserName)
        parcel.writeString(hxPassWord)
        parcel.writeString(phoneNum)
        parcel.writeString(name)
        parcel.writeString(weChatId)
        parcel.writeInt(birthdayYear)
        parcel.writeInt(sex)
        parcel.writeInt(constellation)
        parcel.writeInt(height)
        parcel.writeInt(weight)
        parcel.writeString(country)
        parcel.writeString(province)
        parcel.writeString(graduateSchool)
        parcel.writeInt(educationBackground)
        parcel.writeInt(role)
        parcel.writeString(characterization)
        parcel.writeString(personalRequired)
        parcel.writeInt(userStatus)
        parcel.writeInt(individualPoints)
        parcel.writeString(nickname)
        parcel.writeString(city)
        parcel.writeString(professional)
        parcel.writeString(headUrl)
        parcel.writeString(identityNo)
        // writeList pairs with readArrayList in the constructor; swapping either one for a
        // typed-list call breaks that pairing.
        parcel.writeList(identityPhoto)
        parcel.writeString(eduBgPhoto)
        parcel.writeString(remark)
        parcel.writeLong(memberNo)
        parcel.writeInt(datingStatus)
        parcel.writeInt(online)
        // Booleans travel as one byte, 1 or 0. The reader treats any nonzero byte as true.
        parcel.writeByte(if (isCollect) 1 else 0)
        parcel.writeByte(if (isFriend) 1 else 0)
        parcel.writeString(headUrlThumbnail)
        // For the photos list, AlbumPhoto must itself be writable to a Parcel for writeList to
        // accept its elements.
        parcel.writeList(photos)
    }

    // Returns 0, declaring no special contents such as file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Android finds this CREATOR by name to rebuild Members from a Parcel, so it must stay in the
    // companion object.
    companion object CREATOR : Parcelable.Creator<Member> {
        override fun createFromParcel(parcel: Parcel): Member {
            return Member(parcel)
        }

        override fun newArray(size: Int): Array<Member?> {
            // Returns an all-null array of the requested size for the framework to fill.
            return arrayOfNulls(size)
        }
    }


}
