/*
 * Extends Result with nullable Data holding a Visit list named items, which starts empty, and a
 * takeId string.
 */
package com.vallazo.fs.result

import com.vallazo.fs.model.Visit

import java.util.ArrayList

class ResultVisitList: Result() {
    var data: Data? = null

    class Data{
        var takeId: String = ""
        var items = ArrayList<Visit>()
    }
}
