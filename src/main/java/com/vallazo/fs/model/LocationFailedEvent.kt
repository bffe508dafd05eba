package com.vallazo.fs.model

/**
 * <p>location failed event </p>
 */
class LocationFailedEvent
