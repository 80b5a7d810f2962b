// Stand-in for the mediation host's load callback.
package com.ms.sdk.adapter.callback;

public interface LoadCallback<T> {
    void onLoaded(T result);

    void onError(String primaryKey, String message);
}
