/*
 * Extends Result with nullable Data holding a Member list named friends and a non-null takeId
 * string.
 */
package com.vallazo.fs.result

import com.vallazo.fs.model.Member

import java.util.ArrayList

class ResultGetMemberList: Result() {
    var data: Data? = null

    class Data{
        var friends = ArrayList<Member>()
        var takeId: String =""
    }
}
