/*
 * Holds the text of one report reason as a mutable data class.
 */
package com.vallazo.fs.model

data class ReportReason(
    var content: String
)
