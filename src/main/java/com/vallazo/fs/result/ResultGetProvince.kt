/*
 * Extends Result with nullable Data wrapping a Province list that starts empty.
 */
package com.vallazo.fs.result

import com.vallazo.fs.model.Province

import java.util.ArrayList

class ResultGetProvince: Result() {
    var data: Data? = null

    class Data{
        var provinces = ArrayList<Province>()
    }
}
