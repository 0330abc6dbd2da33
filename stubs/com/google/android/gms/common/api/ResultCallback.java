// Stand-in for Google Play Games services (no registry serves it): only what MainActivity calls.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
