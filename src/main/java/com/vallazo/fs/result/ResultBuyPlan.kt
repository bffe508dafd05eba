/*
 * Extends Result with a nullable Data holder that carries a single orderNum string.
 */
package com.vallazo.fs.result

class ResultBuyPlan: Result() {
    var data: Data? = null

    class Data{
        var orderNum: String = ""
    }
}
