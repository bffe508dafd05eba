/*
 * Carries one client id string and, not being a data class, compares by reference.
 */
package com.vallazo.fs.model

class GTClientEvent(
    var clientId: String
)
