/*
 * Maps each server endpoint to a relative path (cmd) and an HttpMethod, and builds absolute
 * addresses from those paths. Each constant carries what a request needs: httpMethod says how to
 * send it, and url or snsUrl give the address. Both getters join a base from F, a slash and cmd on
 * every read instead of storing the result, so they reflect whatever F holds at that moment.
 */
package com.vallazo.fs.constants

import com.vallazo.fs.F

/**
 * cmd and httpMethod are var on enum singletons, so assigning either one changes that endpoint for
 * every user of the constant in the process.
 */
enum class API constructor(var cmd: String, var httpMethod: HttpMethod) {
    APP_VERSION_LATEST("appVersion/get", HttpMethod.GET),
    UPDATE_CLIENT_ID("user/updateClientId", HttpMethod.POST_JSON),
    REGISTER("user/register", HttpMethod.POST_JSON),
    LOGIN("user/login", HttpMethod.POST_JSON),
    GET_PROFILE_BY_ID("user/getProfileById", HttpMethod.GET),
    GET_PROFILE("user/getProfile", HttpMethod.GET),
    UPDATE_INFO("user/updateInfo", HttpMethod.POST_JSON),
    FORGET_PWD("user/forgetPassword", HttpMethod.POST_JSON),
    MODIFY_PWD("user/changePassword", HttpMethod.POST_JSON),
    SEND_SMS_CODE("user/shortMsg", HttpMethod.GET),
    GET_NEW_RECOMMEND("user/latestRecommend", HttpMethod.GET),
    GET_NEARBY_PEOPLE("user/listByGeography", HttpMethod.POST),
    SEARCH("user/search", HttpMethod.GET),
    LAST_SEARCH("user/getLastSearch", HttpMethod.GET),
    CONSTELLATION_LIST("constellation/getList", HttpMethod.GET),
    EDUCATION_LIST("education/getList", HttpMethod.GET),
    GET_COUNTRY("area/getCountry", HttpMethod.GET),
    GET_PROVINCE("area/getProvince", HttpMethod.GET),
    /**
     * GET_PROVINCE_ repeats GET_PROVINCE's path and method, and GET_CITY_ does the same for
     * GET_CITY; they are still separate constants that compare unequal, though url gives the same
     * string.
     */
    GET_PROVINCE_("area/getProvince", HttpMethod.GET),
    GET_CITY("area/getCityByProvinceName", HttpMethod.GET),
    GET_CITY_("area/getCityByProvinceName", HttpMethod.GET),
    USER_COLLECT("user/collect", HttpMethod.POST_JSON),
    CANCEL_COLLECT("user/cancelCollect", HttpMethod.GET),
    ADD_FRIEND("friend/applyFriend", HttpMethod.GET),
    REMOVE_FRIEND("friend/removeFriend", HttpMethod.POST_JSON),
    REPORT_REASON("report/reason", HttpMethod.GET),
    REPORT_USER("report/post", HttpMethod.POST_JSON),
    AGREE_FRIEND("friend/processFriendRequest", HttpMethod.GET),
    GET_FRIEND_LIST("friend/getFriends", HttpMethod.GET),
    GET_FRIEND_UNREAD_REQ_CNT("friend/getUnReadCount", HttpMethod.GET),
    GET_FRIEND_REQ_LIST("friend/getFriendRequest", HttpMethod.GET),
    GET_CHAT_UNREAD_REQ_COUNT("chat/msg/getUnReadCnt", HttpMethod.GET),
    CLEAR_REQ_CNT("friend/clearUnRead", HttpMethod.POST_JSON),
    GET_VISIT("user/visit", HttpMethod.GET),
    GET_INTERVIEW("user/interviewee", HttpMethod.GET),
    GET_FOLLOWS("user/getCollects", HttpMethod.GET),

    UPDATE_USER_STATUS("user/updateDatingStatus", HttpMethod.POST_JSON),
    GET_ALL_VIP_PLAN("user/getAllVipPlan", HttpMethod.GET),
    BUY_PLAN("user/buyPlan", HttpMethod.POST_JSON),
    GET_INVITATION_SHARE("invitationSharingSetting/get", HttpMethod.GET),
    GET_RECOMMENDATION_REWARD("RecommendationRewardSetting/get", HttpMethod.GET),

    SEND_CHAT_MSG("chat/msg/send", HttpMethod.POST_JSON),
    CHAT_SET_READ("chat/msg/setRead", HttpMethod.POST_JSON),
    CHAT_MSG_HISTORY("chat/msg/getHistory", HttpMethod.GET),
    CHAT_MSG_LATEST("chat/msg/getLatest", HttpMethod.GET),
    UPDATE_LOCATION("user/updateGeography", HttpMethod.POST_JSON),
    GET_WX_PAY_INFO("pay/getWXPayInfo", HttpMethod.GET),
    GET_ALIPAY_INFO("pay/getAlipayInfo", HttpMethod.GET),
    ADD_USER_PHOTO("user/addPhotos", HttpMethod.POST_JSON),
    DELETE_USER_PHOTO("file/deletePhoto", HttpMethod.POST_JSON),
    FEEDBACK("feedback/post", HttpMethod.POST_JSON),
    LOGOUT("user/logout", HttpMethod.POST),

    UPLOAD_NOTIFY("File/UploadNotify", HttpMethod.POST_JSON),
    ALI_OSS_SIGN("File/AliOssSign", HttpMethod.POST_JSON),
    GET_PRIVATE("File/GetPrivate", HttpMethod.GET),
    BANNER_LIST("banner/List", HttpMethod.GET),
    /**
     * SHIELD_USER and CANCEL_SHIELD_USER are the only entries using POST_; the code that reads
     * httpMethod decides how POST_ differs from POST and POST_JSON.
     */
    SHIELD_USER("user/addBlacklist", HttpMethod.POST_),
    CANCEL_SHIELD_USER("user/removeBlacklist", HttpMethod.POST_),

    /*SNS相关*/
    GET_TOPICS("api/v1/SNS/GetTopics", HttpMethod.SNS_GET),
    GET_USER_TOPICS("api/v1/SNS/GetUserTopics", HttpMethod.SNS_GET),
    TOPIC_DETAIL("api/v1/SNS/GetTopic", HttpMethod.SNS_GET),
    GET_REPLIES("api/v1/SNS/GetReplies", HttpMethod.SNS_GET),
    REMOVE_TOPIC("api/v1/SNS/RemoveTopic", HttpMethod.SNS_POST_),
    ADD_TOPIC("api/v1/SNS/AddTopic", HttpMethod.SNS_POST_JSON),
    CLUB_OPTIONS("api/v1/SNS/ClubOptions", HttpMethod.SNS_GET),
    VOTE_TOPIC("api/v1/SNS/VoteTopic", HttpMethod.SNS_POST_JSON),
    REPLY("api/v1/SNS/Reply", HttpMethod.SNS_POST_JSON),
    GET_INTERACTION_MSGS("api/v1/SNS/GetInteractionMsgs", HttpMethod.SNS_GET),
    GET_UNREAD_MSG_CNT("api/v1/SNS/GetUnreadMsgCnt", HttpMethod.SNS_GET),
    SHIELD_SNS_USER("api/v1/SNS/PostShieldingConfigByMemberNum", HttpMethod.SNS_POST_JSON),
    /**
     * USER_DESTROY lives under api/v1/User rather than api/v1/SNS, yet it carries an SNS_ method,
     * so the method and not the path groups it with the SNS calls.
     */
    USER_DESTROY("api/v1/User/Destroy", HttpMethod.SNS_POST),

    /**
     * FACE_AI_CHECK_ID has no api/v1 prefix but still uses SNS_POST_JSON; Kotlin accepts the comma
     * before the semicolon that ends the list.
     */
    FACE_AI_CHECK_ID("Fs/FaceAi/CheckId", HttpMethod.SNS_POST_JSON),;
    /**
     * Example: LOGIN.url is F.domain followed by "/user/login", and if F.domain already ends in a
     * slash the result has two.
     */
    val url: String
        get() {
            return F.domain + "/" + this.cmd
        }

    /**
     * Nothing here ties snsUrl to SNS_ entries or url to the others, so the code that builds the
     * request must pick the getter that fits httpMethod.
     */
    val snsUrl: String
        get() {
            return F.snsDomain + "/" + this.cmd
        }
}
