/*
 * Declares an empty class with no fields or methods.
 */
package com.vallazo.fs.model

class TopicEvent {

}
