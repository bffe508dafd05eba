/*
 * Extends Result with nullable Data wrapping a FriendReq list that starts empty.
 */
package com.vallazo.fs.result

import com.vallazo.fs.model.FriendReq

import java.util.ArrayList

class ResultGetFriendReqList: Result() {
    var data: Data? = null

    class Data{
        var friendReqs = ArrayList<FriendReq>()
    }
}
