// Stand-in for Google Play Games services (no registry serves it): only what MainActivity calls.
package com.google.android.gms.common.api;

/** A result that is already there: setResultCallback hands it on at once. */
public class PendingResult<R> {
    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    /**
     * Play services posts the callback to a looper even when ready.
     */
    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(mResult);
    }
}
