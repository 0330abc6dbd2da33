/*
 * Runs one scripted session against MainActivity and prints each step, so the bridge's calls and
 * answers read in order: Init with a printing callback, the started MainActivity created and
 * destroyed, the capture and Instagram queries, then a capture whose overlay states are fed to the
 * registered listener. Robolectric's log output goes to standard output too, so the bridge's own
 * log lines interleave with the "Unity:" lines.
 */
package com.example.john.videocapture;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.video.VideoCapabilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity's part: calls the bridge's public statics as the game would, while Robolectric
 * plays Android's. Run with: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() {
        // Sends Robolectric's log entries to standard output as well, so the bridge's log lines
        // appear between the printed ones.
        ShadowLog.stream = System.out;
        // setup() brings the activity to resumed, so the bridge can start activities from it.
        Activity unityActivity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity unity = shadowOf(unityActivity);

        MainActivity.Init(unityActivity, new MainActivity.ConnectedStatusCallback() {
            @Override
            public void onConnected() {
                System.out.println("Unity: onConnected");
            }

            @Override
            public void onConnectionFailed(String errorCode) {
                System.out.println("Unity: onConnectionFailed " + errorCode);
            }

            @Override
            public void onConnectionSuspended(int cause) {
                System.out.println("Unity: onConnectionSuspended " + cause);
            }
        });
        // Android starts what Init asked for; onCreate finishes it, so only onDestroy follows.
        Robolectric.buildActivity(MainActivity.class, printStarted(unity)).create().destroy();
        // Runs what was posted to the main looper, such as the stub client's connect outcome.
        shadowOf(Looper.getMainLooper()).idle();

        // The recorder answers yes throughout: storage writable, capture mode 0 and quality levels
        // 0 and 1 supported, mode 0 available now.
        Games.Videos.mCapabilities = new VideoCapabilities(true, new boolean[] {true}, new boolean[] {true, true});
        Games.Videos.mCaptureAvailable = new boolean[] {true};
        Games.Videos.mCaptureSupported = true;
        System.out.println("Unity: isCaptureSupported " + MainActivity.isCaptureSupported());
        // The stub hands results at once, so each answer prints before the next call.
        MainActivity.isCaptureAvailable(new MainActivity.AvailabilityCallback() {
            @Override
            public void onAvailabilityChanged(boolean available) {
                System.out.println("Unity: isCaptureAvailable " + available);
            }
        });
        MainActivity.isAnyCaptureFileModeSupported(new MainActivity.AnyFileModeCaptureSupportedCallback() {
            @Override
            public void onResult(boolean result) {
                System.out.println("Unity: isAnyCaptureFileModeSupported " + result);
            }
        });

        System.out.println("Unity: isInstagramAvailable " + MainActivity.isInstagramAvailable());
        MainActivity.openInstagram();
        // Each printStarted after a call reads back the intent that call started on Unity's
        // activity.
        printStarted(unity);
        MainActivity.openInstagramView();
        printStarted(unity);

        MainActivity.startCapture(new MainActivity.StateCallback() {
            @Override
            public void onStateChanged(int status) {
                System.out.println("Unity: overlay state " + status);
            }
        });
        printStarted(unity);
        // The overlay's states, as the recorder reports them to the registered listener.
        for (int state = 1; state <= 4; state++)
            Games.Videos.mOverlayListener.onCaptureOverlayStateChanged(state);
    }

    /**
     * Takes the oldest unread started intent off Unity's shadow, prints it as a URI string and
     * returns it; each call must follow a start, since toUri is called on what it gets.
     */
    private static Intent printStarted(ShadowActivity unity) {
        Intent started = unity.getNextStartedActivity();
        System.out.println("Unity activity started: " + started.toUri(0));
        return started;
    }
}
