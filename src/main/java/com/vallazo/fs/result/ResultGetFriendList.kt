/*
 * Extends Result with nullable Data wrapping a Friend list that starts empty.
 */
package com.vallazo.fs.result

import com.vallazo.fs.model.Friend

import java.util.ArrayList

class ResultGetFriendList: Result() {
    var data: Data? = null

    class Data{
        var friends = ArrayList<Friend> ()
    }
}
