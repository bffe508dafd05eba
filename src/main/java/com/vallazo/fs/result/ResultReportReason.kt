/*
 * Extends Result with a ReportReason list held directly as the payload, starting empty.
 */
package com.vallazo.fs.result

import com.vallazo.fs.model.ReportReason

import java.util.ArrayList

class ResultReportReason: Result() {
    var data = ArrayList<ReportReason>()
}
