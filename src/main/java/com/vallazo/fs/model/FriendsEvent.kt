/*
 * A class with no fields, so an instance carries nothing but its type.
 */
package com.vallazo.fs.model

class FriendsEvent
