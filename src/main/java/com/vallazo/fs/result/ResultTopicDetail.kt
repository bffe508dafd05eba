/*
 * Extends Result with a nullable Topic payload that starts as null.
 */
package com.vallazo.fs.result

import com.vallazo.fs.model.Topic

class ResultTopicDetail:Result() {
    var data: Topic? = null
}
