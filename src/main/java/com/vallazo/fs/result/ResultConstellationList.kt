/*
 * Extends Result with nullable Data wrapping a Constellation list that starts empty.
 */
package com.vallazo.fs.result

import com.vallazo.fs.model.Constellation

import java.util.ArrayList

class ResultConstellationList: Result(){
    var data: Data? = null

    class Data{
        var constellation = ArrayList<Constellation>()
    }
}
