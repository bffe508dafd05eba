/*
 * Mutable data class holding id, cityid, city name and fatherid.
 */
package com.vallazo.fs.model

data class City(
        var id:Long,
        var cityid:Long,
        var city:String,
        var fatherid:Long
)
