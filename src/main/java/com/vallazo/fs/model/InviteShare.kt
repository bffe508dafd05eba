/*
 * Mutable holder of five sharing strings; Gson fills sharingCoverImg from the JSON key
 * sharingConverImg.
 */
package com.vallazo.fs.model

import com.google.gson.annotations.SerializedName

data class InviteShare(var backgroundImg: String, var sharingTitle: String, var sharingLink: String, @SerializedName("sharingConverImg") var sharingCoverImg: String, var sharingContent: String)
