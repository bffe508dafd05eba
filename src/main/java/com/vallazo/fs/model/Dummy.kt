package com.vallazo.fs.model

/** An item of the sample list (DummyAdapter, item_dummy); the sample binds no fields. */
class Dummy
