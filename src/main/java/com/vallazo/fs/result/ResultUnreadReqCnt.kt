/*
 * Extends Result with nullable Data holding an Int count and a list of Int ids.
 */
package com.vallazo.fs.result

import java.util.ArrayList

class ResultUnreadReqCnt: Result() {
    var data: Data? = null

    class Data{
        var count: Int = 0
        var ids = ArrayList<Int>()
    }
}
