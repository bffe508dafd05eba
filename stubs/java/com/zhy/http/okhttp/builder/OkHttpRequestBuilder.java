// Stand-in for the OkHttpUtils library (not served by Maven Central): common builder state (url, params, headers).
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;
import java.util.LinkedHashMap;
import java.util.Map;
import okhttp3.Request;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {
    protected String url;
    protected final Map<String, String> params = new LinkedHashMap<>();
    protected final Map<String, String> headers = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    private T self() { return (T) this; }

    public T url(String url) { this.url = url; return self(); }

    /** Null keys/values are skipped. */
    public T params(Map<String, String> params) { copy(params, this.params); return self(); }

    public T headers(Map<String, String> headers) { copy(headers, this.headers); return self(); }

    /** Throws IllegalArgumentException for a missing or malformed url (as OkHttp does). */
    public RequestCall build() {
        if (url == null) throw new IllegalArgumentException("url == null");
        Request.Builder b = new Request.Builder();
        for (Map.Entry<String, String> h : headers.entrySet()) b.addHeader(h.getKey(), h.getValue());
        return new RequestCall(finish(b));
    }

    /** Sets url and method/body on b and returns the request. */
    protected abstract Request finish(Request.Builder b);

    private static void copy(Map<String, String> from, Map<String, String> to) {
        if (from == null) return;
        for (Map.Entry<String, String> e : from.entrySet())
            if (e.getKey() != null && e.getValue() != null) to.put(e.getKey(), e.getValue());
    }
}
