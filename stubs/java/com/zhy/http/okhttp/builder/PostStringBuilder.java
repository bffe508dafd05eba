// Stand-in for the OkHttpUtils library (not served by Maven Central): POST with a string body.
package com.zhy.http.okhttp.builder;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {
    private String content = "";
    private MediaType mediaType;

    public PostStringBuilder content(String content) { this.content = content == null ? "" : content; return this; }

    /** Null means the body is sent without a Content-Type. */
    public PostStringBuilder mediaType(MediaType mediaType) { this.mediaType = mediaType; return this; }

    @Override
    protected Request finish(Request.Builder b) {
        return b.url(url).post(RequestBody.create(content, mediaType)).build();
    }
}
