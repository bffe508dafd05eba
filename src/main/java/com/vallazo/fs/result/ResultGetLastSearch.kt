/*
 * Extends Result with nullable Data holding a Member list named friends and a non-null takenId
 * string.
 */
package com.vallazo.fs.result

import com.vallazo.fs.model.Member

import java.util.ArrayList

class ResultGetLastSearch: Result(){
    var data: Data? = null

    class Data{
        var friends: ArrayList<Member> = ArrayList()
        var takenId: String = ""
    }
}
