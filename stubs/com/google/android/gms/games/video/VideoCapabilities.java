// Stand-in for Google Play Games services (no registry serves it): only what MainActivity calls.
package com.google.android.gms.games.video;

/** A capture mode or quality level is supported when its index lies in the array and holds true. */
public class VideoCapabilities {
    private final boolean mWriteStorageSupported;
    private final boolean[] mCaptureModes;
    private final boolean[] mQualityLevels;

    public VideoCapabilities(boolean writeStorageSupported, boolean[] captureModes, boolean[] qualityLevels) {
        mWriteStorageSupported = writeStorageSupported;
        mCaptureModes = captureModes;
        mQualityLevels = qualityLevels;
    }

    public boolean isWriteStorageSupported() {
        return mWriteStorageSupported;
    }

    public boolean supportsCaptureMode(int captureMode) {
        return holds(mCaptureModes, captureMode);
    }

    public boolean supportsQualityLevel(int qualityLevel) {
        return holds(mQualityLevels, qualityLevel);
    }

    static boolean holds(boolean[] flags, int index) {
        return index >= 0 && index < flags.length && flags[index];
    }
}
