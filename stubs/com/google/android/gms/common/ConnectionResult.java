// Stand-in for Google Play Games services (no registry serves it): only what MainActivity calls.
package com.google.android.gms.common;

import android.app.PendingIntent;

/** Why a connection failed, and the PendingIntent that may resolve it (null for none). */
public class ConnectionResult {
    private final int mErrorCode;
    private final PendingIntent mResolution;

    public ConnectionResult(int errorCode, PendingIntent resolution) {
        mErrorCode = errorCode;
        mResolution = resolution;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Checks only the intent; Play services also needs a nonzero code.
     */
    public boolean hasResolution() {
        return mResolution != null;
    }

    public PendingIntent getResolution() {
        return mResolution;
    }
}
