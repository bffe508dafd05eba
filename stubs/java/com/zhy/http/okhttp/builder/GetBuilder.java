// Stand-in for the OkHttpUtils library (not served by Maven Central): GET with params as a UTF-8 query.
package com.zhy.http.okhttp.builder;

import java.util.Map;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {
    @Override
    protected Request finish(Request.Builder b) {
        HttpUrl base = HttpUrl.parse(url);
        if (base == null) throw new IllegalArgumentException("Invalid URL: " + url);
        HttpUrl.Builder u = base.newBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) u.addQueryParameter(p.getKey(), p.getValue());
        return b.url(u.build()).get().build();
    }
}
