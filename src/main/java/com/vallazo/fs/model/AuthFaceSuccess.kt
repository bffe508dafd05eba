/*
 * Declares an empty class that holds no fields or behaviour.
 */
package com.vallazo.fs.model

class AuthFaceSuccess
