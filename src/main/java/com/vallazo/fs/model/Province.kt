/*
 * Mutable value pairing a Long province id with the province string; equality compares both.
 */
package com.vallazo.fs.model

data class Province(var provinceId: Long, var province: String)
