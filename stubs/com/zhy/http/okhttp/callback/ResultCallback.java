// Replaces okhttp-utils' ResultCallback; written from the app's callers. OkHttpRequest reads T from the
// subclass's type argument and calls onBefore on the calling thread, then onResponse or onError and then
// onAfter on the main thread.
package com.zhy.http.okhttp.callback;

import com.squareup.okhttp.Request;

public abstract class ResultCallback<T> {
    public void onBefore(Request request) {
    }

    public void onAfter() {
    }

    public abstract void onError(Request request, Exception e);

    public abstract void onResponse(T response);
}
