/*
 * Extends Result with nullable Data wrapping a VipPlan list that starts empty.
 */
package com.vallazo.fs.result

import com.vallazo.fs.model.VipPlan

import java.util.ArrayList

class ResultVipPlan: Result() {
    var data: Data? =  null

    class Data{
        var plans = ArrayList<VipPlan>()
    }
}
