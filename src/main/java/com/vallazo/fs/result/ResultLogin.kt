/*
 * Extends Result with nullable Data carrying userId, token, snsToken, and the wyyxAccId and
 * wyyxToken pair.
 */
package com.vallazo.fs.result

class ResultLogin: Result() {
    var data: Data? =  null

    class Data{
        var userId: Long = 0
        var token: String = ""
        var snsToken: String = ""
        var wyyxAccId: String = ""
        var wyyxToken: String = ""
    }
}
