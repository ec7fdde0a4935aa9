// Replaces okhttp-utils' OkHttpRequest.Builder; written from the app's callers (utils.OkHttpUtils), handing on
// to OkHttp 2 with one shared client. The body becomes the callback's type argument T with Gson (a String T
// gets the raw body). HTTP errors reach onError as a RuntimeException carrying the body. download saves to
// destFileDir/destFileName and gives the path.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.zhy.http.okhttp.callback.ResultCallback;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLConnection;
import java.util.Map;

import okio.BufferedSink;
import okio.Okio;

/**
 * Builder only stores what it is given; post, upload and download each build one Request from url
 * and headers and pass it to send, which enqueues it on the shared client and hands the decoded
 * body, saved path or exception to deliver. T is read only from the callback class's direct
 * superclass, so a raw ResultCallback, or a callback that subclasses another callback class, gets
 * the raw String body.
 */
public class OkHttpRequest {
    private static final OkHttpClient client = new OkHttpClient();

    private static final Gson gson = new Gson();

    public static class Builder {
        private String url;
        private final Headers.Builder headers = new Headers.Builder();
        private MediaType mediaType;
        private String content;
        private Map<String, String> params;
        private Pair<String, File>[] files;
        private String destFileDir;
        private String destFileName;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.add(name, value);
            return this;
        }

        public Builder mediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public Builder files(Pair<String, File>... files) {
            this.files = files;
            return this;
        }

        public Builder destFileDir(String destFileDir) {
            this.destFileDir = destFileDir;
            return this;
        }

        public Builder destFileName(String destFileName) {
            this.destFileName = destFileName;
            return this;
        }

        public <T> void post(ResultCallback<T> callback) {
            send(request().post(RequestBody.create(mediaType, content)).build(), callback, null);
        }

        /** multipart/form-data: a part per param, then a part per file named by the pair's first. */
        public <T> void upload(ResultCallback<T> callback) {
            MultipartBuilder body = new MultipartBuilder().type(MultipartBuilder.FORM);
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    body.addFormDataPart(e.getKey(), e.getValue());
                }
            }
            if (files != null) {
                for (Pair<String, File> p : files) {
                    String type = URLConnection.getFileNameMap().getContentTypeFor(p.second.getName());
                    body.addFormDataPart(p.first, p.second.getName(),
                            RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), p.second));
                }
            }
            send(request().post(body.build()).build(), callback, null);
        }

        public <T> void download(ResultCallback<T> callback) {
            send(request().build(), callback, new File(destFileDir, destFileName));
        }

        private Request.Builder request() {
            return new Request.Builder().url(url).headers(headers.build());
        }
    }

    private static <T> void send(final Request request, final ResultCallback<T> callback, final File dest) {
        callback.onBefore(request);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request r, IOException e) {
                deliver(callback, request, null, e);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new RuntimeException(response.body().string());
                    }
                    Object result;
                    if (dest != null) {
                        BufferedSink sink = Okio.buffer(Okio.sink(dest));
                        sink.writeAll(response.body().source());
                        sink.close();
                        result = dest.getAbsolutePath();
                    } else {
                        String body = response.body().string();
                        Type s = callback.getClass().getGenericSuperclass();
                        Type t = s instanceof ParameterizedType ? ((ParameterizedType) s).getActualTypeArguments()[0] : String.class;
                        result = t == String.class ? body : gson.fromJson(body, t);
                    }
                    deliver(callback, request, result, null);
                } catch (Exception e) {
                    deliver(callback, request, null, e);
                }
            }
        });
    }

    private static <T> void deliver(final ResultCallback<T> callback, final Request request, final Object result, final Exception e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                if (e == null) {
                    callback.onResponse((T) result);
                } else {
                    callback.onError(request, e);
                }
                callback.onAfter();
            }
        });
    }
}
