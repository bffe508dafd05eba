/*
 * Describes a visiting user, with Gson mapping the snake_case head image keys, plus derived region
 * and date text.
 */
package com.vallazo.fs.model

import com.google.gson.annotations.SerializedName
import com.vallazo.fs.util.DateUtil

data class Visit(
    var userId: Long,
    var name: String,
    var sex: Int,
    @SerializedName("head_url")
    var headUrl: String,
    @SerializedName("head_url_thumbnail")
    var headUrlThumbnail: String,
    var lastVisitDate: String,
    var city: String,
    var province: String,
    var country: String,
) {

    val region: String
        get() {
            // Visitors in China (中国) show their province; all others show their country.
            return if (country == "中国") province else country
        }

    val lastVisitDateTxt: String
        get() {
            // Parses the full timestamp pattern, then renders only month and day.
            return DateUtil.dateToString(DateUtil.stringToDate(lastVisitDate, "yyyy-MM-dd HH:mm:ss"), "MM月dd日")
        }

}
