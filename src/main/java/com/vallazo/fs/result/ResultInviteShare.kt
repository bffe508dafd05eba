/*
 * Extends Result with a nullable InviteShare payload that starts as null.
 */
package com.vallazo.fs.result

import com.vallazo.fs.model.InviteShare

class ResultInviteShare: Result(){
    var data: InviteShare? = null
}
