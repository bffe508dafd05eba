/*
 * Declares an empty class, so its instances carry only their type.
 */
package com.vallazo.fs.model

class FollowEvent {
}
