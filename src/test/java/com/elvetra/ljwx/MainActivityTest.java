/*
 * Robolectric tests that start MainActivity and send method calls to it over the
 * "com.elvetra.ljwx/course" channel through the engine's messenger. They check the screens it
 * opens, its toasts, dialogs and replies, and the messages that reach the "com.elvetra.ljwx/study"
 * channel. Static singletons are reset before each test. call() launches MainActivity on first
 * use, so a test that needs a launch with a body or a notification state calls launch() itself.
 * Replies and study events are gathered in lists and compared whole, so their order and count
 * matter.
 */
package com.elvetra.ljwx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.VideoView;

import com.elvetra.ljwx.Utils.EventCallbackUtils;
import com.tencent.smtt.sdk.WebView;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.zenrero.ccdemand.play.SpeedPlayActivity;
import com.zenrero.common.utils.HttpUtils;
import com.zenrero.common.utils.SpUtils;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The jobs that Dart starts on the course channel, and what reaches Dart on the study channel. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every reply to call(), in order: the success value, the error code, or "notImplemented".
     */
    private final List<Object> replies = new ArrayList<>();
    /**
     * Every message that reaches the study channel, from any launch() in the test.
     */
    private final List<Object> events = new ArrayList<>();
    private MainActivity main;
    private BinaryMessenger messenger;

    /**
     * SpUtils and EventCallbackUtils keep static state; clearing it stops stored preferences and
     * the init flag of one test from leaking into the next.
     */
    @Before
    public void resetSingletons() {
        ReflectionHelpers.setStaticField(SpUtils.class, "sharedPreferences", null);
        ReflectionHelpers.setStaticField(EventCallbackUtils.class, "instance", null);
        EventCallbackUtils.isInit = false;
    }

    private void launch(Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so the engine exists before
        // its messenger is read.
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        messenger = main.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        // Events held until Dart listens are delivered once this listener is added, as
        // theLaunchBodyReachesDartOnceItListens checks.
        messenger.listen("com.elvetra.ljwx/study", events::add);
    }

    private void call(String method, String... keysAndValues) {
        if (main == null) {
            launch(new Intent(app, MainActivity.class));
        }
        Map<String, String> arguments = new HashMap<>();
        // Varargs are key, value pairs: ("userId", "u1", "roomId", "r1") gives {userId=u1,
        // roomId=r1}; an odd count throws.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        messenger.send("com.elvetra.ljwx/course", method, arguments, new MethodChannel.Result() {
            public void success(Object result) {
                replies.add(result);
            }

            public void error(String errorCode, String errorMessage, Object errorDetails) {
                replies.add(errorCode);
            }

            public void notImplemented() {
                replies.add("notImplemented");
            }
        });
        // Runs the main looper's queued work, so the reply and any opened screen exist before the
        // test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops the next screen started for a result and checks its class and request code; a plain
     * startActivity also shows up here, with request code -1.
     */
    private IntentForResult opened(Class<?> screen, int requestCode) {
        IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(screen.getName(), opened.intent.getComponent().getClassName());
        assertEquals(requestCode, opened.requestCode);
        return opened;
    }

    @Test
    public void liveOpensThePlayerAfterLogin() {
        call("live", "userId", "u1", "roomId", "r1", "courseId", "c1", "sectionId", "s1", "chat", "1");
        Intent intent = opened(com.bokecc.dwlivedemo.activity.LivePlayActivity.class, 100).intent;
        assertEquals("c1", intent.getStringExtra("courseId"));
        assertEquals("s1", intent.getStringExtra("sectionId"));
        assertEquals("1", intent.getStringExtra("chat"));
        assertEquals(List.of(1), replies);
    }

    @Test
    public void replayOpensThePlayerAtCurrent() {
        // current is sent as the string "30" but must arrive as a long extra.
        call("replay", "userId", "u1", "roomId", "r1", "recordId", "rec1", "current", "30", "courseId", "c1", "sectionId", "s2");
        Intent intent = opened(com.bokecc.dwlivedemo.activity.ReplayPlayActivity.class, 100).intent;
        assertEquals(30L, intent.getLongExtra("current", 0));
        assertEquals("s2", intent.getStringExtra("sectionId"));
        assertEquals(List.of(1), replies);
    }

    @Test
    public void failedLoginsReplyFailAndToastTheReason() {
        call("live", "userId", "u1", "roomId", "", "courseId", "c1");
        assertEquals("roomId is empty", ShadowToast.getTextOfLatestToast());
        call("replay", "userId", "u1", "roomId", "r1", "current", "0");
        assertEquals("recordId is empty", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("fail", "fail"), replies);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void lReplayOpensTheLocalPlayer() {
        call("lReplay", "FName", "replay1.ccr");
        assertEquals("replay1.ccr", opened(com.bokecc.dwlivedemo.activity.LocalReplayPlayActivity.class, 100).intent.getStringExtra("fileName"));
        assertEquals(List.of(1), replies);
    }

    @Test
    public void demandOpensThePlayerForTypesOtherThanZeroAndTwo() {
        // Type 0 opens nothing yet still replies 1, so the reply list ends with two 1s.
        call("demand", "demandId", "v0", "type", "0");
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        call("demand", "demandId", "v1", "type", "1", "title", "Lesson 1", "courseId", "c1", "sectionId", "s3");
        Intent intent = opened(SpeedPlayActivity.class, 100).intent;
        assertEquals("v1", intent.getStringExtra("videoId"));
        assertEquals("Lesson 1", intent.getStringExtra("videoTitle"));
        assertEquals("s3", intent.getStringExtra("sectionId"));
        assertEquals(List.of(1, 1), replies);
    }

    @Test
    public void lDemandPlaysTheDownloadedFileOfCourseTypeOne() {
        // courseType 2 opens nothing; courseType 1 starts SpeedPlayActivity with plain
        // startActivity (request -1), and that player reads <external files dir>/v2.mp4 built from
        // videoId and format.
        call("lDemand", "videoId", "v2", "courseType", "2", "format", "mp4");
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        call("lDemand", "videoId", "v2", "videoTitle", "Lesson 2", "courseType", "1", "format", "mp4");
        Activity player = Robolectric.buildActivity(SpeedPlayActivity.class, opened(SpeedPlayActivity.class, -1).intent).setup().get();
        VideoView video = player.findViewById(R.id.video_view);
        assertEquals(app.getExternalFilesDir(null) + "/v2.mp4", shadowOf(video).getVideoPath());
        assertEquals("Lesson 2", player.getTitle());
        assertEquals(List.of(1, 1), replies);
    }

    @Test
    public void aPlayerThatEndsSendsProgressAndStartsTheLearnRecord() {
        call("demand", "demandId", "v1", "type", "1", "courseId", "c1", "sectionId", "s3");
        IntentForResult opened = opened(SpeedPlayActivity.class, 100);
        ActivityController<SpeedPlayActivity> player = Robolectric.buildActivity(SpeedPlayActivity.class, opened.intent).setup();
        VideoView video = player.get().findViewById(R.id.video_view);
        assertEquals(app.getString(R.string.video_url) + "v1", shadowOf(video).getVideoURIString());
        // Duration 600_000 ms, position 90_000 ms and 60 s of idle time give Dart totaltime 600
        // and current 90, and give the learn record duration "60", progress "90" and totalTime
        // "600".
        shadowOf(video).setDuration(600_000);
        video.seekTo(90_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        player.get().finish();
        // Returns the player's result to MainActivity as request 100, the path that forwards it to
        // the study channel.
        shadowOf(main).callOnActivityResult(100, shadowOf(player.get()).getResultCode(), shadowOf(player.get()).getResultIntent());
        assertEquals(List.of(Map.of("current", 90L, "totaltime", 600L)), events);
        Intent record = shadowOf(app).getNextStartedService();
        assertEquals("c1", record.getStringExtra("courseId"));
        assertEquals("s3", record.getStringExtra("sectionId"));
        assertEquals("60", record.getStringExtra("duration"));
        assertEquals("90", record.getStringExtra("progress"));
        assertEquals("600", record.getStringExtra("totalTime"));
        // where LearnRecordService posts it: the settings that MainActivity gave HttpUtils at start-up
        assertEquals("http://localhost:8080/v1/", ReflectionHelpers.getField(HttpUtils.getInstance(), "_baseUrl"));
    }

    @Test
    public void installWithoutPermissionAsksForItThenInstallsOnReturn() {
        // Without install permission, install first shows a dialog; its confirm opens the
        // unknown-sources settings for request 102, and coming back, even cancelled, installs once
        // the permission is on.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        call("install", "path", "/sdcard/Download/app.apk");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals(102, settings.requestCode);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(main).callOnActivityResult(102, Activity.RESULT_CANCELED, null);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content://com.elvetra.ljwx.fileprovider/root/sdcard/Download/app.apk", intent.getDataString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(List.of(1), replies);
    }

    @Test
    public void theNotificationTipShowsOnlyWhileNotificationsAreOff() {
        // Notifications start enabled, so the first launch shows no dialog; the second, with them
        // off, shows the tip, whose confirm opens this app's notification settings.
        launch(new Intent(app, MainActivity.class));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        launch(new Intent(app, MainActivity.class));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals("com.elvetra.ljwx", intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void anUnknownMethodIsNotImplemented() {
        call("nothing");
        assertEquals(List.of("notImplemented"), replies);
    }

    @Test
    public void theWebViewLoadsTheUrlAndReportsScrolling() {
        // call("nothing") only serves to launch MainActivity; messenger.dart then records every
        // message sent toward Dart.
        call("nothing");
        List<List<Object>> dart = new ArrayList<>();
        messenger.dart = (channel, method, arguments) -> dart.add(List.of(channel, method, arguments));
        PlatformView view = messenger.createView(main, "com.elvetra.ljwx/webview", 7, Map.of("url", "http://localhost/page"));
        // The view is a WebView that has loaded the url from the creation arguments.
        assertEquals("http://localhost/page", ((WebView) view.getView()).getUrl());
        view.getView().scrollTo(0, 500);
        // A MyWebView built outside the factory has no listener, so its scroll adds nothing and
        // the list keeps only the one entry from view 7.
        new MyWebView(main).scrollTo(0, 500);
        assertEquals(List.of(List.of("com.elvetra.ljwx/webview_7", "onScrollChanged", Map.of("l", 0, "t", 500, "oldl", 0, "oldt", 0))), dart);
    }

    @Test
    public void registerPushAliaSetsTheAliasOnlyWhileATokenIsStored() {
        PushAgent.getInstance(app).aliases.clear();
        call("registerPushAlia");
        assertTrue(PushAgent.getInstance(app).aliases.isEmpty());
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit().putString("flutter.token", "t").putLong("flutter.uid", 42).commit();
        call("registerPushAlia");
        assertEquals(Map.of("ljwx", "ljwx42"), PushAgent.getInstance(app).aliases);
        call("unregisterPushAlia", "uId", "42");
        assertTrue(PushAgent.getInstance(app).aliases.isEmpty());
        assertEquals(List.of(1, 1, 1), replies);
    }

    @Test
    public void theLaunchBodyReachesDartOnceItListens() {
        // A JSON body's extra object reaches the study channel as a map; a body that is not JSON
        // adds no event.
        launch(new Intent(app, MainActivity.class).putExtra("body", "{\"extra\":{\"type\":\"t\",\"data\":\"d\"}}"));
        assertEquals(List.of(Map.of("type", "t", "data", "d")), events);
        launch(new Intent(app, MainActivity.class).putExtra("body", "{not json"));
        assertEquals(1, events.size());
    }

    @Test
    public void aPushTapReachesDart() throws Exception {
        call("nothing");
        PushAgent.getInstance(app).getNotificationClickHandler()
                .dealWithCustomAction(app, new UMessage(new JSONObject("{\"extra\":{\"type\":\"t\",\"data\":\"d\"}}")));
        assertEquals(List.of(Map.of("type", "t", "data", "d")), events);
    }

    @Test
    public void aVendorTapGoesToDartWhileItListensElseToANewMainActivity() {
        String body = "{\"extra\":{\"type\":\"t\",\"data\":\"d\"}}";
        Intent tap = new Intent(app, MiPushActivity.class).putExtra("body", body);
        Activity vendor = Robolectric.buildActivity(MiPushActivity.class, tap).setup().get();
        Intent started = shadowOf(vendor).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(body, started.getStringExtra("body"));
        assertTrue(vendor.isFinishing());
        call("nothing");
        assertTrue(Robolectric.buildActivity(MiPushActivity.class, tap).setup().get().isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Map.of("type", "t", "data", "d")), events);
    }
}
