/*
 * Extends Result with a plain Int payload that stays zero unless it is set.
 */
package com.vallazo.fs.result

class ResultUnreadChatCnt: Result() {
    var data: Int = 0
}
