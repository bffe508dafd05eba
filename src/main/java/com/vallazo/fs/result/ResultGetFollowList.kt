/*
 * Extends Result with a Member list held directly as the payload, starting empty.
 */
package com.vallazo.fs.result

import com.vallazo.fs.model.Member

import java.util.ArrayList

class ResultGetFollowList: Result() {
    var data = ArrayList<Member> ()
}
