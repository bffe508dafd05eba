/*
 * Holds one user's profile, location, a message with its time and an unread count, filled in by
 * Gson from JSON.
 */
package com.vallazo.fs.model

import com.google.gson.annotations.SerializedName

/**
 * Gson reads the snake_case keys user_id, head_url, head_url_thumbnail and msg_time through
 * SerializedName, and every other property uses its Kotlin name as its JSON key.
 */
data class Friend(var id: Long,
                  var msg: String,
                  var isPrompt: Int,
                  @SerializedName("user_id") var userId: Long,
                  var name: String,
                  @SerializedName("head_url") var headUrl: String,
                  var constellation: Int,
                  var city: String,
                  var province: String,
                  var country: String,
                  var memberNo: Long,
                  var unReadCount: Int,
                  @SerializedName("head_url_thumbnail") var headUrlThumbnail: String,
                  var wyyxAccId: String,
                  @SerializedName("msg_time") var msgTime: String
)
