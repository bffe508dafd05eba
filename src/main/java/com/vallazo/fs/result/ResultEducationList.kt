/*
 * Extends Result with nullable Data wrapping an Education list that starts empty.
 */
package com.vallazo.fs.result

import com.vallazo.fs.model.Education

import java.util.ArrayList

class ResultEducationList: Result(){
    var data: Data? = null

    class Data{
        var education = ArrayList<Education>()
    }
}
