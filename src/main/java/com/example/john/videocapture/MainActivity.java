/*
 * Bridges a host activity to the Google Play Games video capture API through static methods and
 * one shared GoogleApiClient. Init stores the host activity and, on first use, starts
 * MainActivity, whose onCreate builds the client against the host, connects and finishes at once;
 * later Init calls only reconnect or report the current state. Connection outcomes flow back
 * through the static ConnectedStatusCallback, and the capture helpers hand their asynchronous
 * results to the small callback interfaces declared at the end. The static helpers depend on Init
 * having run and on onCreate having created the client.
 */
package com.example.john.videocapture;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.video.VideoCapabilities;
import com.google.android.gms.games.video.Videos;

/**
 * Registered as both the connection and the failure listener on the client in onCreate, so the
 * connection events below arrive on this instance.
 */
public class MainActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Bundle key under which the resolution flag survives recreation; written in
     * onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_IN_RESOLUTION = "is_in_resolution";

    /**
     * Single client shared by all static helpers; null until onCreate runs, and replaced each time
     * a new MainActivity instance is created.
     */
    public static GoogleApiClient mClient = null;

    /**
     * Request codes that onActivityResult uses to tell a sign-in resolution apart from a capture
     * overlay result.
     */
    protected static final int REQUEST_CODE_RESOLUTION = 1;
    protected static final int REQUEST_VIDEO_RESOLUTION = 2;

    /**
     * True while a resolution flow is in progress, so repeated connection failures do not launch a
     * second one; cleared by retryConnecting or when the resolution send finishes with
     * RESULT_CANCELED.
     */
    private boolean mIsInResolution;

    /**
     * Host activity supplied on the first Init; a non-null value is what marks the bridge as
     * initialized. It is the context for the client, the overlay and every outgoing intent.
     */
    public static Activity mUnityActivity = null;
    /**
     * Replaced on every Init call, so only the most recent caller receives connection events.
     */
    public static ConnectedStatusCallback mStatusCallback;

    /**
     * Example: the first call, with mUnityActivity null, starts MainActivity. A later call after a
     * successful connect reports onConnected at once. A call made before onCreate has built the
     * client takes the null branch and reports failure with a text message rather than a numeric
     * code.
     */
    public static void Init(Activity unityActivity, ConnectedStatusCallback statusCallBack) {
        Log.i("VideoExample", "Init start");
        mStatusCallback = statusCallBack;
        if (mUnityActivity == null) {
            //first time trying to init
            Log.i("VideoExample", "Initint activities and connectioncallback");

            mUnityActivity = unityActivity;
            Intent i = new Intent(mUnityActivity, MainActivity.class);
            // Restricting the intent to this package keeps the launch from resolving to another
            // app's activity.
            i.setPackage("com.example.john.videocapture");
            mUnityActivity.startActivity(i);
        }
        else {
            //already initialized so we just try connect again if we have a valid google client
            if (mClient != null) {
                if (mClient.isConnected())
                    mStatusCallback.onConnected();
                else
                    mClient.connect();
            } else {
                Log.i("VideoExample", "Error checking for plugin google client connect status : Init");
                statusCallBack.onConnectionFailed("custom logic error google client destroyed!");
            }
        }
        Log.i("VideoExample", "Init end");
    }

    /**
     * Asks the service for capture capabilities and answers true only when writing to storage is
     * supported, capture mode 0 is supported, and at least one of quality levels 0 or 1 is
     * supported. A missing capabilities object counts as false. The answer arrives asynchronously
     * on the callback.
     */
    public static void isAnyCaptureFileModeSupported (final AnyFileModeCaptureSupportedCallback callback) {
        Games.Videos.getCaptureCapabilities(mClient).setResultCallback(
                new ResultCallback<Videos.CaptureCapabilitiesResult>() {
                    @Override
                    public void onResult(@NonNull Videos.CaptureCapabilitiesResult captureCapabilitiesResult) {
                        VideoCapabilities capabilities = captureCapabilitiesResult.getCapabilities();
                        Log.i ("VideoExample","startCapture capabilities result");
                        if (capabilities == null) {
                            callback.onResult(false);
                            return;
                        }
                        Log.i("VideoExample", "CCisWriteStorageSupported " + capabilities.isWriteStorageSupported());
                        Log.i("VideoExample", "supportsCaptureMode-CAPTURE_MODE_FILE " + capabilities.supportsCaptureMode(0));
                        Log.i("VideoExample", "supportsQualityLevel SD" + capabilities.supportsQualityLevel(0));
                        Log.i("VideoExample", "supportsQualityLevel HD" + capabilities.supportsQualityLevel(1));

                        if (capabilities.isWriteStorageSupported() && capabilities.supportsCaptureMode(0)
                                && (capabilities.supportsQualityLevel(0) || capabilities.supportsQualityLevel(1)))
                            callback.onResult(true);
                        else
                            callback.onResult(false);
                    }

                });

    }


    /**
     * Queries availability for capture mode 0, the same mode checked in
     * isAnyCaptureFileModeSupported, and forwards the flag to the callback when the result
     * arrives.
     */
    public static void isCaptureAvailable (final AvailabilityCallback cb) {
        Log.i ("VideoExample","isCaptureAvailable start");
        Games.Videos.isCaptureAvailable(mClient, 0).setResultCallback(
                new ResultCallback<Videos.CaptureAvailableResult>() {
                    @Override
                    public void onResult(@NonNull Videos.CaptureAvailableResult isCaptureAvailableResult) {
                        Log.i ("VideoExample","isCaptureAvailable setResultCallback start");
                        cb.onAvailabilityChanged(isCaptureAvailableResult.isAvailable());
                    }

                });

    }

    /**
     * Unlike the two queries above, this is synchronous and returns the client's answer directly.
     */
    public static boolean isCaptureSupported() {
        Log.i ("VideoExample","isCaptureSupported start");
         return Games.Videos.isCaptureSupported(mClient);
    }

    /**
     * Reports whether an installed activity in the named package can handle the view intent, by
     * asking the host's package manager. It reads mUnityActivity, so Init must have run.
     */
    public static boolean isInstagramAvailable()
    {
        Uri uri = Uri.parse("http://instagram.com/_u/xxx");
        Intent instIntent = new Intent(Intent.ACTION_VIEW, uri);
        instIntent.setPackage("com.instagram.android");

        return mUnityActivity.getBaseContext().getPackageManager().queryIntentActivities(instIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * Opens the same link inside that package. Without a prior isInstagramAvailable check,
     * startActivity throws ActivityNotFoundException when no matching app is installed.
     */
    public static void openInstagram()
    {
        Uri uri = Uri.parse("http://instagram.com/_u/xxx");
        Intent instIntent = new Intent(Intent.ACTION_VIEW, uri);
        instIntent.setPackage("com.instagram.android");
        mUnityActivity.startActivity(instIntent);

    }
    /**
     * No package is set here, so any app able to view the web link may handle it.
     */
    public static void openInstagramView() {
        mUnityActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/xxx")));
    }


    /**
     * Clears the resolution flag so a later failure can start a new resolution, and skips connect
     * when the client is already connecting.
     */
    private void retryConnecting () {
        Log.i("VideoExample", "retryConnecting");
        mIsInResolution = false;
        if (!mClient.isConnecting()) {
            mClient.connect();
        }
    }

    /**
     * Opens the capture overlay from the host activity and registers a listener that relays each
     * overlay state to the callback. Only states 1 to 4 reach the callback; any other value is
     * logged and ignored.
     */
    public static void startCapture (final StateCallback cb) {
        final Videos.CaptureOverlayStateListener overlayListener = new Videos.CaptureOverlayStateListener() {
            @Override
            public void onCaptureOverlayStateChanged(int overlayState) {
                Log.i ("VideoExample","CaptureOverlayStateListener"+ overlayState);

                switch (overlayState) {
                    case 1:
                        cb.onStateChanged(overlayState);
                        break;
                    case 2:
                        cb.onStateChanged(overlayState);

                        break;
                    case 3:
                        cb.onStateChanged(overlayState);

                        break;
                    case 4:
                        // overlay dismissed: also log the final capture state
                        cb.onStateChanged(overlayState);

                        // This capture state result is only logged and never reaches the callback.
                        Games.Videos.getCaptureState (mClient).setResultCallback(new ResultCallback<Videos.CaptureStateResult>() {
                            @Override
                            public void onResult(@NonNull Videos.CaptureStateResult captureStateResult) {
                                Log.i ("VideoExample"," captureStateResult.getStatus().getStatusCode() "+captureStateResult.getStatus().getStatusCode());
                                Log.i ("VideoExample", "captureStateResult.getStatus().getStatusMessage()"+captureStateResult.getStatus().getStatusMessage());
                            }
                        });
                        break;
                }
            }
        };

        Intent captureOverlayIntent = Games.Videos.getCaptureOverlayIntent(mClient);
        // FLAG_ACTIVITY_SINGLE_TOP stops a second copy being created when the overlay is already
        // at the top of the task.
        captureOverlayIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mUnityActivity.startActivityForResult(captureOverlayIntent, REQUEST_VIDEO_RESOLUTION);
        // Clears any listener left from an earlier startCapture call before the new one is added.
        Games.Videos.unregisterCaptureOverlayStateChangedListener(mClient);
        Games.Videos.registerCaptureOverlayStateChangedListener(mClient,overlayListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        Log.i("VideoExample", "onActivityResult"+responseCode);
        super.onActivityResult(requestCode, responseCode, intent);

        if (requestCode == REQUEST_VIDEO_RESOLUTION) {
            Log.i ("VideoExample", "onActivityResult requestCode == REQUEST_VIDEO_RESOLUTION");
            switch (responseCode) {
                case Activity.RESULT_OK:
                    Log.i ("VideoExample", "onActivityResult RESULT_OK");
                    Log.i("VideoExample", "onActivityResult RESULT_OK path "+intent.getData().getPath());

                    break;
                case Activity.RESULT_CANCELED:
                    Log.i ("VideoExample", "onActivityResult RESULT_CANCELED");
                    break;
            }
            return;
        }
        if (requestCode == REQUEST_CODE_RESOLUTION) {
            Log.i ("VideoExample", "onActivityResult requestCode == REQUEST_CODE_RESOLUTION");
            switch (responseCode) {
                case Activity.RESULT_OK:
                    retryConnecting();
                    break;
            }
            return;
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i("VideoExample", "onConnected");
        mStatusCallback.onConnected();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i("VideoExample", "onConnectionSuspended"+cause);
        mStatusCallback.onConnectionSuspended(cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        Log.i("VideoExample", "GoogleApiClient connection failed: " + connectionResult.getErrorCode());
        if (!connectionResult.hasResolution()) {
            Log.i("VideoExample", "doesnt have  resolution...");
            mStatusCallback.onConnectionFailed(Integer.toString(connectionResult.getErrorCode()));

            return;
        }

        // Guards against repeated failure callbacks while a resolution is already showing.
        if (mIsInResolution) {
            Log.i ("VideoExample", "already resolutioning problem");
            return;
        }
        mIsInResolution = true;

        try {
            Log.i ("VideoExample", "try resolution ");
            connectionResult.getResolution().send(REQUEST_CODE_RESOLUTION,
                    new PendingIntent.OnFinished() {
                        @Override
                        public void onSendFinished(PendingIntent pendingIntent, Intent intent,
                                                   int resultCode, String data, Bundle extras) {
                            Log.i ("VideoExample", "on send finished result copde "+resultCode + "rsult data"+ data);
                            // Code 0 comes as soon as the resolution activity starts, with sign-in
                            // still open, so this only ends the flow; a later Init connects again.
                            if (resultCode == Activity.RESULT_CANCELED) {
                                Log.i ("VideoExample", "on send finished result copde == 0");

                                mIsInResolution = false;
                            }
                            else {
                                Log.i ("VideoExample", "on send finished result copde != 0");
                            }
                        }
                    }, null);
        } catch (Exception e) {
            Log.e("VideoExample", "Exception while starting resolution activity", e);
            mStatusCallback.onConnectionFailed(Integer.toString(connectionResult.getErrorCode()));

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i ("VideoExample", "onCreate start initialize mCLient");
        // The client is built with the host activity as its context, not this activity, so it
        // stays tied to the host after this activity finishes. Popups attach to the host's
        // decor view for the same reason.
        mClient = new GoogleApiClient.Builder(mUnityActivity)
                            .addOnConnectionFailedListener(this)
                            .addConnectionCallbacks(this)
                            .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                    .setViewForPopups(mUnityActivity.getWindow().getDecorView())
                            .build();

        // Connecting before finishing lets the callbacks above report the outcome through
        // mStatusCallback.
        mClient.connect();

        // Restores the flag saved by onSaveInstanceState, so a recreated instance does not start a
        // duplicate resolution.
        if (savedInstanceState != null) {
            mIsInResolution = savedInstanceState.getBoolean(KEY_IN_RESOLUTION, false);
        }
        Log.i("VideoExample", "onCreate end IsInResolution "+mIsInResolution);
        Log.i ("VideoExample", "onCreate end");
        // Finishing right away leaves this activity with no visible screen; it serves only to
        // create the client and receive its callbacks.
        finish();
    }

    @Override
    protected void onDestroy() {
        Log.i ("VideoExample","onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        Log.i ("VideoExample","onPause");
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("VideoExample","onRestart");
    }

    @Override
    protected void onResume() {
        Log.i("VideoExample","onResume");
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i("VideoExample","onSaveInstanceState");

        super.onSaveInstanceState(outState);
        // Pairs with the read in onCreate under KEY_IN_RESOLUTION.
        outState.putBoolean(KEY_IN_RESOLUTION, mIsInResolution);
    }

    @Override
    protected void onStart() {

        Log.i("VideoExample","onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.i("VideoExample","onStop");
        if (mClient!=null)
            mClient.disconnect();
        super.onStop();
    }

    /**
     * onConnectionFailed receives either the numeric error code as text or a plain message when
     * Init finds no client.
     */
    public interface ConnectedStatusCallback {
        void onConnected();
        void onConnectionFailed(String errorCode);
        void onConnectionSuspended(int cause);
    }

    /**
     * Receives the flag from isCaptureAvailable.
     */
    public interface AvailabilityCallback {
        void onAvailabilityChanged(boolean available);
    }

    /**
     * Receives the capability verdict from isAnyCaptureFileModeSupported.
     */
    public interface AnyFileModeCaptureSupportedCallback {
        void onResult(boolean result);
    }

    /**
     * Receives the raw overlay state number, 1 to 4, from the listener in startCapture.
     */
    public interface StateCallback {
        void onStateChanged(int status);

    }

}
