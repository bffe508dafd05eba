/*
 * Empty class with no state, so an instance conveys meaning only through its type.
 */
package com.vallazo.fs.model

class LocationEvent
