// Stand-in for the OkHttpUtils library (not served by Maven Central): runs a built request on a shared OkHttpClient.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;
import com.zhy.http.okhttp.callback.StringCallback;
import java.io.IOException;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Runs the request asynchronously on one shared client and posts success or failure to the main
 * thread.
 */
public class RequestCall {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static Handler mainHandler;

    private final Request request;

    public RequestCall(Request request) { this.request = request; }

    /** Enqueues the request; cb (may be null) is called on the main thread with id 0. */
    public void execute(final StringCallback cb) {
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) { deliver(cb, call, e, null); }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    ResponseBody body = r.body();
                    String text = body == null ? "" : body.string();
                    if (r.isSuccessful()) deliver(cb, call, null, text);
                    else deliver(cb, call, new IOException("HTTP " + r.code() + " " + r.message()
                            + " for " + call.request().url()), null);
                } catch (IOException e) {
                    deliver(cb, call, e, null);
                }
            }
        });
    }

    private static void deliver(final StringCallback cb, final Call call, final Exception e, final String text) {
        if (cb == null) return;
        main().post(new Runnable() {
            @Override
            public void run() {
                // The id is always 0 here, whereas the library passes the id set on the builder.
                if (e != null) cb.onError(call, e, 0);
                else cb.onResponse(text, 0);
            }
        });
    }

    private static synchronized Handler main() {
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        return mainHandler;
    }
}
