// Stand-in for Google Play Games services (no registry serves it): only what MainActivity calls.
package com.google.android.gms.games.video;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * The device's screen recorder. Its public fields set what it answers; whoever plays the capture
 * overlay calls mOverlayListener.
 */
public class Videos {
    public static final String ACTION_CAPTURE_OVERLAY = "com.google.android.gms.games.video.CAPTURE_OVERLAY";

    public VideoCapabilities mCapabilities = new VideoCapabilities(false, new boolean[0], new boolean[0]);
    /** Capture modes available now, indexed as in VideoCapabilities. */
    public boolean[] mCaptureAvailable = new boolean[0];
    public boolean mCaptureSupported = false;
    public Status mCaptureState = new Status(0, null);
    public CaptureOverlayStateListener mOverlayListener = null;

    public PendingResult<CaptureCapabilitiesResult> getCaptureCapabilities(GoogleApiClient client) {
        // A request that fails, as on a client that is not connected, holds no capabilities.
        final VideoCapabilities capabilities = client.isConnected() ? mCapabilities : null;
        return new PendingResult<CaptureCapabilitiesResult>(() -> capabilities);
    }

    /**
     * The client is ignored here, so even a disconnected client gets an answer; Play services
     * queries through the client.
     */
    public PendingResult<CaptureAvailableResult> isCaptureAvailable(GoogleApiClient client, int captureMode) {
        final boolean available = VideoCapabilities.holds(mCaptureAvailable, captureMode);
        return new PendingResult<CaptureAvailableResult>(() -> available);
    }

    /**
     * Also ignores the client and answers from the field at once.
     */
    public boolean isCaptureSupported(GoogleApiClient client) {
        return mCaptureSupported;
    }

    public PendingResult<CaptureStateResult> getCaptureState(GoogleApiClient client) {
        final Status status = mCaptureState;
        return new PendingResult<CaptureStateResult>(() -> status);
    }

    public Intent getCaptureOverlayIntent(GoogleApiClient client) {
        return new Intent(ACTION_CAPTURE_OVERLAY);
    }

    public void registerCaptureOverlayStateChangedListener(GoogleApiClient client, CaptureOverlayStateListener listener) {
        mOverlayListener = listener;
    }

    public void unregisterCaptureOverlayStateChangedListener(GoogleApiClient client) {
        mOverlayListener = null;
    }

    public interface CaptureCapabilitiesResult {
        VideoCapabilities getCapabilities();
    }

    public interface CaptureAvailableResult {
        boolean isAvailable();
    }

    public interface CaptureStateResult {
        Status getStatus();
    }

    public interface CaptureOverlayStateListener {
        void onCaptureOverlayStateChanged(int overlayState);
    }
}
