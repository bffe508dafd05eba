/*
 * Extends Result with a nullable User payload that starts as null.
 */
package com.vallazo.fs.result

import com.vallazo.fs.model.User

class ResultGetProfile: Result() {
    var data: User? = null
}
