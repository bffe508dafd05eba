// Stand-in for the OkHttpUtils library (not served by Maven Central): result callback, called on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {
    /** IO failure or non-2xx status. */
    public abstract void onError(Call call, Exception e, int id);

    /** Body of a 2xx response. */
    public abstract void onResponse(String response, int id);
}
