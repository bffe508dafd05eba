package com.vallazo.fs.model

/** A degree of EDUCATION_LIST: its value (0 本科, 1 硕士, 2 博士) and its name. */
data class Education(var educationValue: Int, var name: String?)
