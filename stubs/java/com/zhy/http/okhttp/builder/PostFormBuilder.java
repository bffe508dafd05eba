// Stand-in for the OkHttpUtils library (not served by Maven Central): POST with params as a form body.
package com.zhy.http.okhttp.builder;

import java.util.Map;
import okhttp3.FormBody;
import okhttp3.Request;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
    @Override
    protected Request finish(Request.Builder b) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> p : params.entrySet()) form.add(p.getKey(), p.getValue());
        return b.url(url).post(form.build()).build();
    }
}
