/*
 * Extends Result with nullable Data wrapping a Country list that starts empty.
 */
package com.vallazo.fs.result

import com.vallazo.fs.model.Country

import java.util.ArrayList

class ResultGetCountry: Result() {
    var data: Data? = null

    class Data{
        var countrys = ArrayList<Country>()
    }
}
