package com.vallazo.common.dialog.effects

/** The show animation a dialog asks for; every dialog of the app asks for none. */
enum class EffectsType
