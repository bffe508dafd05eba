package com.vallazo.fs.model

/**
 * <p>location success event</p>
 */
class LocationSuccessEvent
