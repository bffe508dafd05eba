/*
 * Extends Result with a Banner list payload that starts as an empty list rather than null.
 */
package com.vallazo.fs.result

import com.vallazo.fs.model.Banner

import java.util.ArrayList

class ResultBanner: Result() {
    var data = ArrayList<Banner>()
}
