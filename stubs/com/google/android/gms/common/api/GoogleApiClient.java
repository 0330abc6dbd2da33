// Stand-in for Google Play Games services (no registry serves it): only what MainActivity calls.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A client of the services. As with Play services, a connection's outcome is posted to the main
 * looper rather than delivered inside connect().
 */
public class GoogleApiClient {

    /** The outcome of the next connect(): null connects, a ConnectionResult fails with it. */
    public static ConnectionResult mConnectionResult = null;

    private final List<ConnectionCallbacks> mCallbacks;
    private final List<OnConnectionFailedListener> mFailedListeners;
    /** The view whose window the services' popups show on. */
    public final View mViewForPopups;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mPendingOutcome;
    private boolean mConnected;

    private GoogleApiClient(Builder builder) {
        mCallbacks = builder.mCallbacks;
        mFailedListeners = builder.mFailedListeners;
        mViewForPopups = builder.mViewForPopups;
    }

    /**
     * The outcome comes from the static mConnectionResult, not from Google Play services.
     */
    public void connect() {
        if (mConnected || isConnecting())
            return;
        final ConnectionResult result = mConnectionResult;
        mPendingOutcome = new Runnable() {
            @Override
            public void run() {
                mPendingOutcome = null;
                mConnected = result == null;
                if (mConnected) {
                    for (ConnectionCallbacks callbacks : mCallbacks)
                        callbacks.onConnected(null);
                } else {
                    for (OnConnectionFailedListener listener : mFailedListeners)
                        listener.onConnectionFailed(result);
                }
            }
        };
        mHandler.post(mPendingOutcome);
    }

    public void disconnect() {
        mHandler.removeCallbacks(mPendingOutcome);
        mPendingOutcome = null;
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mPendingOutcome != null;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<>();
        private View mViewForPopups;

        /**
         * The context is ignored here.
         */
        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        /**
         * Ignored here, so build() never checks for an API; the Play services builder throws when
         * none was added.
         */
        public Builder addApi(Object api) {
            return this;
        }

        /**
         * Ignored here as well.
         */
        public Builder addScope(Object scope) {
            return this;
        }

        public Builder setViewForPopups(View view) {
            mViewForPopups = view;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
