/*
 * Extends Result with nullable Data wrapping a list of UploadNotify entries named files, starting
 * empty.
 */
package com.vallazo.fs.result

import com.vallazo.fs.model.UploadNotify

import java.util.ArrayList

class ResultUploadNotify: Result() {
    var data: Data? = null

    class Data{
        var files = ArrayList<UploadNotify>()
    }
}
