/*
 * Extends Result with nullable Data wrapping a City list that starts empty.
 */
package com.vallazo.fs.result

import com.vallazo.fs.model.City

import java.util.ArrayList

class ResultGetCity: Result() {
    var data: Data? = null

    class Data{
        var citys = ArrayList<City>()
    }
}
