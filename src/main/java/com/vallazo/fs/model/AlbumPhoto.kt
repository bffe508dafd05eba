/*
 * Holds a photo's id, original URL and 320x240 URL, and can travel through a Parcel and be sorted.
 * The Parcel constructor reads the fields in the order writeToParcel writes them and uses empty
 * strings in place of null.
 */
package com.vallazo.fs.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 相册详情信息
 */

data class AlbumPhoto(var originalUrl: String,
        //媒体ID
                      var photoId: Long,
        //320x240 小图
                      var url_320_240: String) : Parcelable, Comparable<AlbumPhoto> {
    constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.readLong(), parcel.readString() ?: "")

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(originalUrl)
        parcel.writeLong(photoId)
        parcel.writeString(url_320_240)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AlbumPhoto> {
        override fun createFromParcel(parcel: Parcel): AlbumPhoto {
            return AlbumPhoto(parcel)
        }

        override fun newArray(size: Int): Array<AlbumPhoto?> {
            return arrayOfNulls(size)
        }
    }

    override fun compareTo(other: AlbumPhoto) : Int {
        // Arguments are reversed, so sorting puts the larger id first: ids 5 and 9 sort as 9, then
        // 5.
        return other.photoId.compareTo(photoId)
    }
}
