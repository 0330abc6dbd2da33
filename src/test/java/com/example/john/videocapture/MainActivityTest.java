/*
 * Drives MainActivity's static bridge under Robolectric the way a Unity game would. Each test
 * calls Init with a plain Activity in Unity's place, lets Robolectric create the MainActivity that
 * Init starts, then idles the main looper so the stub client's posted connect outcome arrives.
 * Every callback writes into one mCalls list, so one assertion checks both the content and the
 * order of what reached Unity. The stubs' static fields set each scenario: the connect outcome and
 * Games.Videos' answers.
 */
package com.example.john.videocapture;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.video.VideoCapabilities;
import com.google.android.gms.games.video.Videos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Connection events land here as strings prefixed by the recorder's name, capture answers as
     * Boolean or Integer values, so the list keeps their relative order.
     */
    private final List<Object> mCalls = new ArrayList<>();
    /**
     * The callback that connect() hands to Init; its empty prefix makes its entries read plainly,
     * as "connected".
     */
    private final MainActivity.ConnectedStatusCallback mStatus = recorder("");
    /**
     * A bare resumed Activity taking Unity's place; intents the bridge starts are read back from
     * its shadow.
     */
    private Activity mUnity;
    /**
     * Kept so a later connect() can build a recreated MainActivity from the same intent without
     * calling Init again.
     */
    private Intent mStartIntent;

    @Before
    public void setUp() {
        // MainActivity's statics and the stubs' statics outlive a test, so they are reset here;
        // left set, connect() would skip Init and the next test would begin from the previous
        // client.
        MainActivity.mUnityActivity = null;
        MainActivity.mClient = null;
        // Null makes the next connect() succeed; tests set a ConnectionResult before connecting to
        // make it fail.
        GoogleApiClient.mConnectionResult = null;
        // A fresh Videos, so recorder answers and a registered overlay listener don't carry into
        // the next test.
        Games.Videos = new Videos();
        mUnity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Builds a status callback that logs each event into mCalls with the given prefix, so tests
     * can tell which of several Init callbacks received it: recorder("2 ") logs "2 connected".
     */
    private MainActivity.ConnectedStatusCallback recorder(final String who) {
        return new MainActivity.ConnectedStatusCallback() {
            @Override
            public void onConnected() {
                mCalls.add(who + "connected");
            }

            @Override
            public void onConnectionFailed(String errorCode) {
                mCalls.add(who + "failed " + errorCode);
            }

            @Override
            public void onConnectionSuspended(int cause) {
                mCalls.add(who + "suspended " + cause);
            }
        };
    }

    /** Init as Unity calls it, then Android creates the activity it asked for. */
    private ActivityController<MainActivity> connect(Bundle savedState) {
        // Init runs once per test; a second call, as for a recreated activity, reuses
        // mStartIntent.
        if (MainActivity.mUnityActivity == null) {
            MainActivity.Init(mUnity, mStatus);
            // Init starts MainActivity from Unity's activity, so the next started intent on its
            // shadow is that request.
            mStartIntent = shadowOf(mUnity).getNextStartedActivity();
        }
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, mStartIntent).create(savedState);
        // The stub client posts its outcome to the main looper, so idling delivers onConnected or
        // onConnectionFailed before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Its "resolve" action lets sentResolutions tell a sent resolution from other intents started
     * on Unity's activity.
     */
    private PendingIntent resolution() {
        return PendingIntent.getActivity(mUnity, 0, new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Consumes every intent started on Unity's activity so far and counts those with the resolve
     * action; a second call therefore counts only intents started after the first.
     */
    private int sentResolutions() {
        int sent = 0;
        for (Intent started; (started = shadowOf(mUnity).getNextStartedActivity()) != null; )
            sent += "resolve".equals(started.getAction()) ? 1 : 0;
        return sent;
    }

    /**
     * On success the start intent targets MainActivity in this package, the activity finishes
     * itself, the client is connected with Unity's decor view as popup host, and exactly one
     * connected event arrives.
     */
    @Test
    public void initStartsTheActivityWhichConnectsAndFinishes() {
        MainActivity activity = connect(null).get();
        assertEquals("com.example.john.videocapture", mStartIntent.getPackage());
        assertEquals(MainActivity.class.getName(), mStartIntent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(MainActivity.mClient.isConnected());
        assertSame(mUnity.getWindow().getDecorView(), MainActivity.mClient.mViewForPopups);
        assertEquals(asList("connected"), mCalls);
    }

    /**
     * Init repeated before the activity exists reports a failure to the new callback, which then
     * receives the connect; Init on a connected client reports connected to its callback at once;
     * Init on a disconnected client starts connecting again.
     */
    @Test
    public void initAgainReportsReconnectsOrFailsWithNewCallback() {
        MainActivity.Init(mUnity, mStatus);
        mStartIntent = shadowOf(mUnity).getNextStartedActivity();
        MainActivity.Init(mUnity, recorder("2 "));
        assertEquals(asList("2 failed custom logic error google client destroyed!"), mCalls);
        connect(null);
        // "3 connected" is recorded without idling, and the stub's connect() returns early when
        // already connected, so this report comes from Init itself.
        MainActivity.Init(mUnity, recorder("3 "));
        MainActivity.mClient.disconnect();
        MainActivity.Init(mUnity, recorder("4 "));
        assertTrue(MainActivity.mClient.isConnecting());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("2 failed custom logic error google client destroyed!", "2 connected",
                "3 connected", "4 connected"), mCalls);
    }

    @Test
    public void failureWithoutResolutionReportsTheCode() {
        // Error 7 with no resolution: the code reaches Unity as text after "failed ".
        GoogleApiClient.mConnectionResult = new ConnectionResult(7, null);
        connect(null);
        assertEquals(asList("failed 7"), mCalls);
    }

    /**
     * A failure with a resolution sends it once per flow and reports no failure to Unity; a second
     * connect, an Init during sign-in and a cancelled result all leave it at one send, and only
     * RESULT_OK reconnects.
     */
    @Test
    public void resolutionIsSentOnceAFlowAndRetriedWhenResolved() {
        PendingIntent resolution = resolution();
        GoogleApiClient.mConnectionResult = new ConnectionResult(4, resolution);
        MainActivity activity = connect(null).get();
        // Reposts the same failure; the bridge must not send the resolution again.
        MainActivity.mClient.connect();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sentResolutions());

        // Android ends an activity's send with code 0 as soon as sign-in opens.
        shadowOf(resolution).callLastOnFinished(null, Activity.RESULT_CANCELED, null, null);
        // Finishing the send is not a result: the client is not reconnected.
        assertFalse(MainActivity.mClient.isConnecting());
        MainActivity.Init(mUnity, mStatus);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sentResolutions());

        // From here connects succeed, so any reconnect ends in "connected".
        GoogleApiClient.mConnectionResult = null;
        // A cancelled sign-in leaves the client idle; mCalls ending with only "connected" shows
        // neither it nor the earlier failure was reported.
        activity.onActivityResult(MainActivity.REQUEST_CODE_RESOLUTION, Activity.RESULT_CANCELED, null);
        assertFalse(MainActivity.mClient.isConnecting());
        activity.onActivityResult(MainActivity.REQUEST_CODE_RESOLUTION, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("connected"), mCalls);
    }

    /**
     * A cancelled PendingIntent can't be sent, so the bridge falls back to reporting the code, 4.
     */
    @Test
    public void resolutionThatCannotBeSentReportsTheCode() {
        PendingIntent resolution = resolution();
        resolution.cancel();
        GoogleApiClient.mConnectionResult = new ConnectionResult(4, resolution);
        connect(null);
        assertEquals(asList("failed 4"), mCalls);
    }

    /**
     * The saved state tells the recreated instance a resolution is already out, so both instances
     * together send one.
     */
    @Test
    public void recreatedActivityStartsNoSecondResolution() {
        GoogleApiClient.mConnectionResult = new ConnectionResult(4, resolution());
        Bundle state = new Bundle();
        connect(null).saveInstanceState(state);
        connect(state);
        assertEquals(1, sentResolutions());
    }

    @Test
    public void suspensionReachesTheCallback() {
        // The cause passes straight through to Unity's callback.
        connect(null).get().onConnectionSuspended(3);
        assertEquals(asList("connected", "suspended 3"), mCalls);
    }

    /**
     * Capture mode 0 is queried: {true, false} answers true and {false, true} false; the stub
     * hands results at once, so no idling is needed between calls.
     */
    @Test
    public void captureAnswersFollowTheDevice() {
        connect(null);
        Games.Videos.mCaptureSupported = true;
        Games.Videos.mCaptureAvailable = new boolean[] {true, false};
        MainActivity.isCaptureAvailable(available -> mCalls.add(available));
        Games.Videos.mCaptureAvailable = new boolean[] {false, true};
        MainActivity.isCaptureAvailable(available -> mCalls.add(available));
        assertEquals(asList("connected", true, false), mCalls);
        assertTrue(MainActivity.isCaptureSupported());
        Games.Videos.mCaptureSupported = false;
        assertFalse(MainActivity.isCaptureSupported());
    }

    @Test
    public void fileModeNeedsStorageWritesModeZeroAndQualityZeroOrOne() {
        connect(null);
        boolean[] yes = {true};
        // File mode needs write storage, capture mode 0 and quality 0 or 1. In order: all true
        // gives true; quality 1 only gives true; no storage, no mode 0, and quality 2 only each
        // give false.
        for (VideoCapabilities capabilities : asList(
                new VideoCapabilities(true, yes, yes),
                new VideoCapabilities(true, yes, new boolean[] {false, true}),
                new VideoCapabilities(false, yes, yes),
                new VideoCapabilities(true, new boolean[] {false, true}, yes),
                new VideoCapabilities(true, yes, new boolean[] {false, false, true}))) {
            Games.Videos.mCapabilities = capabilities;
            MainActivity.isAnyCaptureFileModeSupported(result -> mCalls.add(result));
        }
        // A disconnected client gets null capabilities from the stub, and the bridge answers false
        // rather than failing.
        MainActivity.mClient.disconnect();
        MainActivity.isAnyCaptureFileModeSupported(result -> mCalls.add(result));
        assertEquals(asList("connected", true, true, false, false, false, false), mCalls);
    }

    /**
     * startCapture starts the overlay for result from Unity's activity, logs the current capture
     * state's message, registers a new overlay listener on every call, and forwards states 1 to 4
     * but not 5.
     */
    @Test
    public void startCaptureStartsOverlayAndForwardsStatesOneToFour() {
        connect(null);
        Games.Videos.mCaptureState = new Status(2, "capture stopped");
        MainActivity.startCapture(state -> mCalls.add(state));
        ShadowActivity.IntentForResult overlay = shadowOf(mUnity).getNextStartedActivityForResult();
        assertEquals(Videos.ACTION_CAPTURE_OVERLAY, overlay.intent.getAction());
        // Equality means SINGLE_TOP is the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, overlay.intent.getFlags());
        assertEquals(MainActivity.REQUEST_VIDEO_RESOLUTION, overlay.requestCode);
        Videos.CaptureOverlayStateListener listener = Games.Videos.mOverlayListener;
        for (int state = 1; state <= 5; state++)
            listener.onCaptureOverlayStateChanged(state);
        assertEquals(asList("connected", 1, 2, 3, 4), mCalls);
        // Tag "VideoExample"; the label and the message are joined with no separator.
        assertTrue(logged("captureStateResult.getStatus().getStatusMessage()capture stopped"));

        MainActivity.startCapture(state -> mCalls.add(state));
        assertNotSame(listener, Games.Videos.mOverlayListener);
    }

    @Test
    public void captureResultLogsThePathOrTheCancel() {
        MainActivity activity = connect(null).get();
        activity.onActivityResult(MainActivity.REQUEST_VIDEO_RESOLUTION, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/capture.mp4")));
        assertTrue(logged("onActivityResult RESULT_OK path /sdcard/capture.mp4"));
        activity.onActivityResult(MainActivity.REQUEST_VIDEO_RESOLUTION, Activity.RESULT_CANCELED, null);
        assertTrue(logged("onActivityResult RESULT_CANCELED"));
    }

    /**
     * Exact match against every entry Robolectric kept under the tag VideoExample.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VideoExample"))
            if (item.msg.equals(message))
                return true;
        return false;
    }

    /**
     * Availability is false until a ResolveInfo is registered for the app intent; openInstagram
     * then starts that intent and openInstagramView the web URL without "_u" and without a
     * package.
     */
    @Test
    public void instagramIsFoundAndOpened() {
        connect(null);
        Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/xxx"))
                .setPackage("com.instagram.android");
        assertFalse(MainActivity.isInstagramAvailable());
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.instagram.android";
        shadowOf(mUnity.getPackageManager()).addResolveInfoForIntent(app, info);
        assertTrue(MainActivity.isInstagramAvailable());

        MainActivity.openInstagram();
        // filterEquals compares action, data, type, package, component and categories, not extras.
        assertTrue(app.filterEquals(shadowOf(mUnity).getNextStartedActivity()));
        MainActivity.openInstagramView();
        assertTrue(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/xxx"))
                .filterEquals(shadowOf(mUnity).getNextStartedActivity()));
    }

    @Test
    public void stopDisconnects() {
        // Stopping MainActivity disconnects the shared client.
        connect(null).stop();
        assertFalse(MainActivity.mClient.isConnected());
    }
}
