/*
 * Holds one friend request as read from JSON by Gson, with SerializedName mapping four snake_case
 * keys onto these camelCase properties.
 */
package com.vallazo.fs.model

import com.google.gson.annotations.SerializedName

data class FriendReq(
    @SerializedName("user_id") var userId: Long,
    var name: String,
    @SerializedName("head_url") var headUrl: String,
    var constellation: Int,
    var city: String,
    var province: String,
    var country: String,
    var memberNo: Long,
    @SerializedName("process_result") var processResult: Int,
    var wyyxAccId: String,
    @SerializedName("head_url_thumbnail")var headUrlThumbnail:String
){
    /**
     * Gives the province when country is 中国 (China), otherwise the country name.
     */
    val region get() = if(country=="中国") province else country
}
