package com.vallazo.fs.model

/** A community club a topic is posted to (CLUB_OPTIONS). */
data class Club(var snsClubId: Long)
