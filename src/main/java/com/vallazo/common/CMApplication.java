package com.vallazo.common;

import android.app.Application;

/**
 * Base of the app's Application class; subclasses initialise their services in onCreate.
 */
public class CMApplication extends Application {
}
