/*
 * Drives the app from a script. It launches MainActivity from the package's launch intent, with
 * notifications off and an optional body, then acts out each line of the calls file as Dart or the
 * user would. After each step report() drains the main looper and prints new screens, toasts and
 * dialogs. It keeps the last screen opened so a later "back" line can play and finish it.
 */
package com.elvetra.ljwx;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.VideoView;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.zenrero.ccdemand.play.SpeedPlayActivity;
import com.zenrero.common.LearnRecordService;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app under Robolectric as a fresh install (notifications off) and plays Dart
 * and the user from the calls file: mvn -q test -Dtest=Start -Dcalls=FILE [-Dbody=JSON]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    /**
     * The last screen reported as started, set in report(); back() leaves this one.
     */
    private IntentForResult opened;
    private PlatformView view;
    private AlertDialog dialog;
    /**
     * Toasts already printed; only a rise in the count prints the latest text.
     */
    private int toasts;
    /**
     * Set by the reply callback, so a method that never answers prints "none".
     */
    private boolean replied;

    @Test
    public void start() throws Exception {
        // With notifications off, MainActivity shows its notification tip at launch, which the
        // first report() prints and an "ok" line can confirm.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        main = Robolectric.buildActivity(MainActivity.class, launch.putExtra("body", System.getProperty("body"))).setup().get();
        BinaryMessenger messenger = main.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        messenger.dart = (channel, method, arguments) -> System.out.println("dart <- " + channel + " " + method + " " + arguments);
        messenger.listen("com.elvetra.ljwx/study", event -> System.out.println("event: " + event));
        report();
        int viewId = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // A line splits at its first space into command and argument: live {"roomId":"r1"}
            // gives command live with a JSON argument.
            String[] words = line.trim().split(" ", 2);
            String arg = words.length > 1 ? words[1] : "";
            switch (words[0]) {
                case "":
                    break;
                case "prefs":
                    // JSON numbers are stored as longs and all else as strings, e.g.
                    // {"flutter.token":"t","flutter.uid":42}; keys are written as given, prefix
                    // included.
                    SharedPreferences.Editor editor = app.getSharedPreferences("FlutterSharedPreferences", 0).edit();
                    JSONObject prefs = new JSONObject(arg);
                    for (Iterator<String> keys = prefs.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        Object value = prefs.get(key);
                        if (value instanceof Number) {
                            editor.putLong(key, ((Number) value).longValue());
                        } else {
                            editor.putString(key, value.toString());
                        }
                    }
                    editor.commit();
                    break;
                case "view":
                    // View ids count up from 0, so the first view talks on webview_0; a later view
                    // replaces the one that scroll uses.
                    view = messenger.createView(main, "com.elvetra.ljwx/webview", viewId++, strings(arg));
                    break;
                case "scroll":
                    view.getView().scrollTo(0, Integer.parseInt(arg));
                    break;
                case "push":
                    PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app, new UMessage(new JSONObject(arg)));
                    break;
                case "vendor":
                    Robolectric.buildActivity(MiPushActivity.class, new Intent(app, MiPushActivity.class).putExtra("body", arg)).setup();
                    break;
                case "ok":
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    break;
                case "back":
                    // An argument "90 600" means 90 seconds played out of 600; no argument
                    // finishes without playing.
                    back(arg.isEmpty() ? null : arg.split(" "));
                    break;
                default:
                    // Any other command is a course-channel method, with the argument as a string
                    // map.
                    replied = false;
                    messenger.send("com.elvetra.ljwx/course", words[0], strings(arg), reply(words[0]));
                    shadowOf(Looper.getMainLooper()).idle();
                    if (!replied) {
                        System.out.println("reply " + words[0] + ": none");
                    }
            }
            report();
        }
    }

    /**
     * Leaves the screen in opened: builds it from its intent, optionally plays the video, finishes
     * it, returns the result to MainActivity if it was started for one, then runs each service
     * started meanwhile.
     */
    private void back(String[] played) throws Exception {
        Intent result = null;
        int resultCode = 0;
        // An intent with no component, such as a settings action, has no screen class to build;
        // leaving it only turns unknown-app installs on.
        if (opened.intent.getComponent() == null) {
            // the unknown-sources settings screen, left with installs switched on
            shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        } else {
            ActivityController<?> screen = Robolectric.buildActivity(
                    Class.forName(opened.intent.getComponent().getClassName()).asSubclass(android.app.Activity.class),
                    opened.intent).setup();
            if (played != null && screen.get() instanceof SpeedPlayActivity) {
                VideoView video = screen.get().findViewById(R.id.video_view);
                // For "90 600": duration 600_000 ms, position 90_000 ms and 90 s of idle time, so
                // the player reports current 90, totaltime 600 and 90 s watched.
                shadowOf(video).setDuration(Integer.parseInt(played[1]) * 1000);
                video.seekTo(Integer.parseInt(played[0]) * 1000);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Integer.parseInt(played[0])));
            }
            // finish() runs first so the result is set; the rest of the lifecycle then runs before
            // the result code and intent are read.
            screen.get().finish();
            screen.pause().stop().destroy();
            resultCode = shadowOf(screen.get()).getResultCode();
            result = shadowOf(screen.get()).getResultIntent();
        }
        // Screens opened with plain startActivity have request code -1 and get no
        // onActivityResult.
        if (opened.requestCode >= 0) {
            shadowOf(main).callOnActivityResult(opened.requestCode, resultCode, result);
        }
        // Every queued service is run as a LearnRecordService and given up to 700 × 100 ms, 70 s,
        // to stop itself before it is destroyed.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            ServiceController<LearnRecordService> controller = Robolectric.buildService(LearnRecordService.class, service).create().startCommand(0, 1);
            for (int i = 0; i < 700 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
                Thread.sleep(100);
            }
            controller.destroy();
        }
    }

    /**
     * Drains the main looper, then prints each screen started since the last report with its
     * extras, an implicit intent as action, data and type. Only the latest toast is printed,
     * however many appeared, and a dialog is printed once when it changes.
     */
    private void report() {
        shadowOf(Looper.getMainLooper()).idle();
        // The loop update stores each printed screen in opened, so the last one wins.
        for (IntentForResult next; (next = shadowOf(main).getNextStartedActivityForResult()) != null; opened = next) {
            Intent intent = next.intent;
            Map<String, Object> extras = new HashMap<>();
            if (intent.getExtras() != null) {
                for (String key : intent.getExtras().keySet()) {
                    extras.put(key, intent.getExtras().get(key));
                }
            }
            System.out.println("open: " + (intent.getComponent() != null ? intent.getComponent().getShortClassName()
                    : intent.getAction() + " " + intent.getDataString() + " " + intent.getType()) + " " + extras);
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (ShadowAlertDialog.getLatestAlertDialog() != dialog) {
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("dialog: " + shadowOf(dialog).getMessage());
        }
    }

    private MethodChannel.Result reply(String method) {
        return new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                print(String.valueOf(result));
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                print("error " + errorCode + " " + errorMessage);
            }

            @Override
            public void notImplemented() {
                print("notImplemented");
            }

            private void print(String text) {
                replied = true;
                System.out.println("reply " + method + ": " + text);
            }
        };
    }

    /**
     * Turns a JSON object argument into a string map for the channel; an empty argument gives an
     * empty map, and each value is read with getString.
     */
    private static Map<String, String> strings(String json) throws Exception {
        Map<String, String> map = new HashMap<>();
        JSONObject object = new JSONObject(json.isEmpty() ? "{}" : json);
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, object.getString(key));
        }
        return map;
    }
}
