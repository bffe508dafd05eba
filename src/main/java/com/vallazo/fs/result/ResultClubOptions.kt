/*
 * Extends Result with nullable Data holding a Club list that starts empty and a nullable takenId.
 */
package com.vallazo.fs.result

import com.vallazo.fs.model.Club

import java.util.ArrayList

class ResultClubOptions: Result() {
    var data: Data? = null

    class Data{
        var clubs = ArrayList<Club>()
        var takenId: String? = null
    }
}
