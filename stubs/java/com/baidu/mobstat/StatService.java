// Stand-in for the Baidu analytics SDK (not served by Maven Central; service out of reach): records only that it was started.
package com.baidu.mobstat;

import android.content.Context;

public final class StatService {
    private static volatile boolean started;

    private StatService() {}

    public static void autoTrace(Context context, boolean autoTraceActivity, boolean autoTraceFragment) {
        started = true;
    }
}
