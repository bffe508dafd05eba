package com.vallazo.fs.model

/** A country of GET_COUNTRY; 中国 has the id 0. */
data class Country(var countryId: Long, var country: String)
