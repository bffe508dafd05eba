/*
 * Extends Result with a nullable AppVersion payload that starts as null.
 */
package com.vallazo.fs.result

import com.vallazo.fs.model.AppVersion

class ResultAppVersion: Result() {
    var data:AppVersion?=null
}
