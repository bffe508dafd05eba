/*
 * Extends Result with nullable Data holding a Topic list that starts empty and a takenId string.
 */
package com.vallazo.fs.result

import com.vallazo.fs.model.Topic

import java.util.ArrayList

class ResultGetTopics:Result(){
    var data: Data? = null

    class Data{
        var topics = ArrayList<Topic>()
        var takenId: String = ""
    }
}
