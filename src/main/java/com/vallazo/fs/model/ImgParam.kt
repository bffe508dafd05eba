/*
 * Holds four image URL strings and implements Parcelable so an instance can be passed between
 * Android components. writeToParcel and the Parcel constructor must keep the same field order, or
 * the values come back in the wrong properties.
 */
package com.vallazo.fs.model

import android.os.Parcel
import android.os.Parcelable

data class ImgParam(
    var originalUrl: String,
    var thumbnail: String,
    var url: String,
    var thumbnailUrl: String
): Parcelable {
    /**
     * A null string read from the parcel becomes "", so a null written out comes back as an empty
     * string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    final override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(originalUrl)
        parcel.writeString(thumbnail)
        parcel.writeString(url)
        parcel.writeString(thumbnailUrl)
    }

    final override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ImgParam> {
        final override fun createFromParcel(parcel: Parcel): ImgParam {
            return ImgParam(parcel)
        }

        final override fun newArray(size: Int): Array<ImgParam?> {
            return arrayOfNulls(size)
        }
    }
}
