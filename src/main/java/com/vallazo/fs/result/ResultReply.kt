/*
 * Extends Result with a nullable Reply payload that starts as null.
 */
package com.vallazo.fs.result

import com.vallazo.fs.model.Reply

class ResultReply: Result() {
    var data: Reply? = null
}
