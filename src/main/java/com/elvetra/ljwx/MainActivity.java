/*
 * Hosts the Flutter UI and serves its native requests. Calls on the course method channel start
 * live or replay room logins, online or local video players, app installs and push alias changes,
 * while the study event channel carries results back to Dart. For live and replay, the pending
 * Flutter result is kept in a field and answered from the login callback, which then opens the
 * player with request code 100. Players return a playback position and total time, which
 * onActivityResult forwards through the event sink set in onListen. A push body passed in the
 * launch intent is held until Dart starts listening, then sent once and cleared.
 */
package com.elvetra.ljwx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bokecc.dwlivedemo.activity.LivePlayActivity;
import com.bokecc.dwlivedemo.activity.LocalReplayPlayActivity;
import com.bokecc.dwlivedemo.activity.ReplayPlayActivity;
import com.bokecc.sdk.mobile.live.DWLive;
import com.bokecc.sdk.mobile.live.DWLiveLoginListener;
import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.pojo.LoginInfo;
import com.bokecc.sdk.mobile.live.pojo.PublishInfo;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.pojo.Viewer;
import com.bokecc.sdk.mobile.live.replay.DWLiveReplay;
import com.bokecc.sdk.mobile.live.replay.DWLiveReplayLoginListener;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLoginInfo;
import com.elvetra.ljwx.Utils.EventCallbackUtils;
import com.zenrero.ccdemand.play.SpeedPlayActivity;
import com.zenrero.common.utils.HttpUtils;
import com.zenrero.common.utils.InstallApp;
import com.zenrero.common.utils.NotificationHandler;
import com.zenrero.common.utils.SpUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    private static final String CHANNEL = "com.elvetra.ljwx/course";
    /**
     * Pending answer for the latest live or replay call. The login listeners read this field
     * rather than the handler's own argument, so a second such call made before a login finishes
     * replaces the one that will be answered.
     */
    MethodChannel.Result result;
    private static final String CHANNEL_STUDY = "com.elvetra.ljwx/study";
    /**
     * Set in onListen and never cleared in this class. While it is null, player progress from
     * onActivityResult is dropped.
     */
    EventChannel.EventSink eventSink;
    EventCallbackUtils  eventCallbackHandler;
    InstallApp install;
    NotificationHandler mNotifyHandler;
    /**
     * Raw push payload JSON from the launch intent. It is emptied after delivery so that a later
     * onListen does not send it again.
     */
    String body;

    //Flutter 方法调用处理
    MethodChannel.MethodCallHandler methodCallHandler = (call, result) -> {
        String id;
        switch (call.method) {
            case "live":
                Map jva = (Map) call.arguments;
                id = (String) jva.get("userId");
                String userRoom = (String)  jva.get("roomId");
                String courseId = (String) jva.get("courseId");
                String sectionId = (String) jva.get("sectionId");
                String userName = (String) jva.get("userName");
                Log.e("live","userId: "+ id + ", roomId: " + userRoom + ", courseId: " + courseId + ", sectionId: " + sectionId + ", userName: " + userName);
                // Stored before live() starts the login, because the login callback answers
                // through this field and not through the local result.
                this.result = result;
                live((Map<String, String>) call.arguments);
                break;
            case "replay":
                //回放
                Map jv = (Map) call.arguments;
                id = (String) jv.get("userId");
                String roomId = (String)  jv.get("roomId");
                String liveId  = (String) jv.get("liveId");
                String recordId = (String) jv.get("recordId");
                String name = (String) jv.get("userName");
                Log.e("login","userId: "+ id + ", roomId: " + roomId + ", liveId: " + liveId + ", recordId: " + recordId + ", userName: " + name);
                this.result = result;
                replay(jv);
                break;
            case "demand":
                //在线点播 demandId: (String) dv["demandId"]
                Map dv = (Map) call.arguments;
                id = (String) dv.get("demandId");
                Log.e("demand","demandId: "+ id );
                demand(dv);
                // Answered whatever the type is, including types 0 and 2, for which demand() opens
                // nothing.
                result.success(1);
                break;
            case "lReplay":
                //本地回放 fileName: (String) jv["FName"]
                lReplay((Map<String, String>) call.arguments);
                result.success(1);
                break;
            case "lDemand":
                //本地视频 videoId videoTitle courseType
                lDemand((Map<String, String>) call.arguments);
                result.success(1);
                break;
            case "install":
                //安装 path: (String) jv["path"]
                String path = ((Map<String, String>) call.arguments).get("path");
                install(path);
                result.success(1);
                break;
            case "unregisterPushAlia":
                String uId = ((Map<String, String>) call.arguments).get("uId");
                PushAgent pushAgent = PushAgent.getInstance(MainActivity.this);
                // The alias is the uId prefixed with ljwx, under alias type ljwx, which matches
                // what registerPushAlia sets. The outcome callback ignores its arguments.
                pushAgent.deleteAlias("ljwx" + uId, "ljwx", new UTrack.ICallBack() {
                    @Override
                    public void onMessage(boolean b, String s) {
                    }
                });
                result.success(1);
                break;
            case "registerPushAlia":
                PushAgent mPushAgent = PushAgent.getInstance(MainActivity.this);
                // The alias is only bound when a login token is stored. A stored uid of 0 gives
                // the bare alias ljwx, while uid 42 gives ljwx42.
                if (!TextUtils.isEmpty(SpUtils.getInstance(MainActivity.this).readToken())) {
                    long newUId = SpUtils.getInstance(MainActivity.this).readUID();
                    mPushAgent.setAlias("ljwx" + (newUId == 0 ? "" : String.valueOf(newUId)),
                            "ljwx", new UTrack.ICallBack() {
                                public void onMessage(boolean b, String s) {
                                }
                            });
                }
                result.success(1);
                break;
            default:
                //没有找到
                result.notImplemented();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventCallbackUtils.init(this);
        HttpUtils.getInstance().init(getString(R.string.api_scheme), getString(R.string.api_domain));
        install = new InstallApp(this);
        // When the installer asks the user to allow unknown sources, the system settings screen is
        // opened with request code 102. onActivityResult then retries the install when the user
        // comes back.
        install.setOnConfirmClickListener(new InstallApp.ConfirmOnClickListener() {
            @Override
            public void onConfirmClick() {
                //跳到设置界面
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                startActivityForResult(intent, 102);
            }
        });
        mNotifyHandler = new NotificationHandler(this);
        //检测通知权限是否开启
        Log.e("@@@@@@", "areNotificationsEnabled: " + mNotifyHandler.areNotificationsEnabled());
        // If notifications are off, the user is shown a prompt to turn them on in settings.
        if (!mNotifyHandler.areNotificationsEnabled()) {
            mNotifyHandler.notificationOpenTip(); //前往设置开启推送的弹窗提示
        }

        // Present when a push click launched this activity. It is delivered in onListen once Dart
        // subscribes, because the sink does not exist yet at this point.
        body = getIntent().getStringExtra("body");
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // Both channels use the same Dart executor messenger. The channel names must match the
        // ones the Dart side opens.
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL).setMethodCallHandler(
                methodCallHandler
        );
        new EventChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL_STUDY).setStreamHandler(
                streamHandler
        );
        flutterEngine.getPlugins().add(new FWebViewPlugin());
    }

    //消息管理
    EventChannel.StreamHandler streamHandler = new EventChannel.StreamHandler() {
        // Runs when Dart subscribes to the study channel. The sink is kept both in this activity
        // and in the EventCallbackUtils instance, so push clicks and player results reach the same
        // listener.
        @Override
        public void onListen(Object arguments, EventChannel.EventSink events) {
            //设置通知监听事件
            eventSink = events;
            //获取到持久化回调值
            eventCallbackHandler = EventCallbackUtils.getInstance();
            eventCallbackHandler.initEventSink(eventSink);
            eventCallbackHandler.notificationClickHandler();
            // A pending body is parsed as a push message, and its extra type and data values are
            // sent as a two-key map. The body is cleared only after a successful send, so invalid
            // JSON leaves it in place for the next listen.
            if (!TextUtils.isEmpty(body)) {
                Map<String, String> map0 = new HashMap<>();
                try {
                    JSONObject json = new JSONObject(body);
                    UMessage msg = new UMessage(json);
                    map0.put("type", msg.extra.get("type"));
                    map0.put("data", msg.extra.get("data"));
                    EventCallbackUtils.getInstance().eventSink.success(map0);
                    body = "";
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }
        }

        @Override
        public void onCancel(Object arguments) {

        }
    };

    /**
     * Builds the live room login from the call arguments, with userToken as the viewer token, and
     * starts the login. On success the listener answers success(1) and opens the live player with
     * courseId, sectionId and chat extras. On failure it answers the fail error and shows the
     * exception text in a toast. When checkOnMainThread() reports false, both paths are posted to
     * the main looper first, because Flutter results and activity launches belong on the main
     * thread.
     */
    private void live(Map<String, String> jva) {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setRoomId(jva.get("roomId"));
        loginInfo.setUserId(jva.get("userId"));
        loginInfo.setViewerName(jva.get("userName"));
        loginInfo.setViewerToken(jva.get("userToken"));
        DWLive.getInstance().setDWLiveLoginParams(new DWLiveLoginListener() {
            @Override
            public void onLogin(final TemplateInfo templateInfo, Viewer viewer, RoomInfo roomInfo, PublishInfo publishInfo) {
                if (!checkOnMainThread()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            result.success(1);
                            Intent intent = new Intent(MainActivity.this, LivePlayActivity.class);
                            intent.putExtra("courseId", jva.get("courseId"));
                            intent.putExtra("sectionId", jva.get("sectionId"));
                            intent.putExtra("chat", jva.get("chat"));
                            startActivityForResult(intent, 100);
                        }
                    });
                } else {
                    result.success(1);
                    Intent intent = new Intent(MainActivity.this, LivePlayActivity.class);
                    intent.putExtra("courseId", jva.get("courseId"));
                    intent.putExtra("sectionId", jva.get("sectionId"));
                    intent.putExtra("chat", jva.get("chat"));
                    startActivityForResult(intent, 100);
                }
            }

            @Override
            public void onException(final DWLiveException e) {
                e.printStackTrace();
                if (!checkOnMainThread()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            result.error("fail", "登录失败!", "登录失败!");
                            Toast.makeText(MainActivity.this,e.getLocalizedMessage(),Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    result.error("fail", "登录失败!", "登录失败!");
                    Toast.makeText(MainActivity.this,e.getLocalizedMessage(),Toast.LENGTH_LONG).show();
                }
            }
        }, loginInfo);
        // 开始登录
        DWLive.getInstance().startLogin();
    }

    // 登录录播房间
    private void replay(Map<String, String> jv) {
        ReplayLoginInfo replayLoginInfo = new ReplayLoginInfo();
        replayLoginInfo.setUserId(jv.get("userId"));
        replayLoginInfo.setRoomId(jv.get("roomId"));
        replayLoginInfo.setLiveId(jv.get("liveId"));
        replayLoginInfo.setRecordId(jv.get("recordId"));
        replayLoginInfo.setViewerName(jv.get("userName"));
        replayLoginInfo.setViewerToken(jv.get("userToken"));
        Log.e("@@@@@@", "current: "+ jv.get("current"));
        // The start position arrives as a decimal string and is parsed as an int, so a missing or
        // non-numeric value throws NumberFormatException before the login starts. The value is
        // widened to long for the intent extra.
        final long current = Integer.parseInt(jv.get("current"));
        // Unlike live, the success path launches ReplayPlayActivity before answering the result.
        // It also passes recordId and the start position so the player can resume. Errors are
        // reported the same way as for live.
        DWLiveReplay.getInstance().setLoginParams(new DWLiveReplayLoginListener() {

            @Override
            public void onException(final DWLiveException e) {
                e.printStackTrace();
                if (!checkOnMainThread()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            result.error("fail", "登录失败!", "登录失败!");
                            Toast.makeText(MainActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    result.error("fail", "登录失败!", "登录失败!");
                    Toast.makeText(MainActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onLogin(final TemplateInfo templateInfo) {
                if (!checkOnMainThread()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            Intent intent = new Intent(MainActivity.this, ReplayPlayActivity.class);
                            intent.putExtra("current", current);
                            intent.putExtra("courseId", jv.get("courseId"));
                            intent.putExtra("sectionId", jv.get("sectionId"));
                            intent.putExtra("recordId", jv.get("recordId"));
                            startActivityForResult(intent,100);
                            result.success(1);
                        }
                    });
                } else {
                    Intent intent = new Intent(MainActivity.this, ReplayPlayActivity.class);
                    intent.putExtra("courseId", jv.get("courseId"));
                    intent.putExtra("sectionId", jv.get("sectionId"));
                    intent.putExtra("recordId", jv.get("recordId"));
                    intent.putExtra("current", current);
                    startActivityForResult(intent,100);
                    result.success(1);
                }

            }
        }, replayLoginInfo);
        //开始登录
        DWLiveReplay.getInstance().startLogin();
    }

//    在线点播
    private void demand(Map<String, String> dv) {
        Log.e("@@@@@@", "startActivityForResult");
        Log.e("@@@@@@", "type: " + dv.get("type"));
        //类型 0 和 2 不在此播放
        if (Integer.parseInt(dv.get("type")) != 2 && Integer.parseInt(dv.get("type")) != 0) {
            Intent intent = new Intent(MainActivity.this, SpeedPlayActivity.class);
            intent.putExtra("videoId",dv.get("demandId"));
            intent.putExtra("videoTitle", dv.get("title")); //视频名称
            intent.putExtra("courseId", dv.get("courseId")); //课程id
            intent.putExtra("sectionId", dv.get("sectionId")); //章节id
            intent.putExtra("videoCover", ""); //封面
            startActivityForResult(intent,100);
        }
    }

    //    本地回放 fileName: (String) jv["FName"]
    private void lReplay(Map<String, String> jv) {
        // Uses request code 100 like the online players, so a position returned by the local
        // replay player is also forwarded to Dart.
        Intent intent = new Intent(MainActivity.this, LocalReplayPlayActivity.class);
        intent.putExtra("fileName", jv.get("FName"));
        startActivityForResult(intent, 100);
    }

    /**
     * Only courseType "1" opens the local file in the speed player, flagged with isLocalPlay; any
     * other value is ignored. The player is started without a request code, so no position comes
     * back through onActivityResult.
     */
    private void lDemand(Map<String, String> jv) {
            if ("1".equals(jv.get("courseType"))) {
                Intent intent = new Intent(MainActivity.this, SpeedPlayActivity.class);
                intent.putExtra("videoId",jv.get("videoId"));
                intent.putExtra("isLocalPlay", true); //本地播放，传值为true
                intent.putExtra("videoTitle", jv.get("videoTitle")); //视频名称
                intent.putExtra("format", jv.get("format"));
                startActivity(intent);
            }
    }

    // 安装
    private void install(String path) {
        // The path is set on the shared installer before install(). The same installer, still
        // holding this path, is reused when the user returns from the settings screen with code
        // 102.
        install.setLocalPath(path);
        install.install();
    }

    /**
     * Request code 100 covers every player launched for a result. The current and totaltime longs
     * default to 0 when absent and are sent to Dart as a map, but only once Dart has subscribed.
     * Code 102 means the user came back from the unknown-sources settings, so the pending install
     * is tried again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("@@@@@@","onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode);
        // 页面返回
        switch (requestCode) {
            case 100:
                if (data != null) {
                    long current = data.getLongExtra("current", 0);
                    long totalTime = data.getLongExtra("totaltime", 0);
                    Map<String, Object> map = new HashMap<>();
                    map.put("current",current);
                    map.put("totaltime", totalTime);
                    if (eventSink != null) {
                        Log.e("@@@@@@","current: " + current + ", duration: "+ totalTime);
                        eventSink.success(map);
                    }
                }
                break;
            case 102:
                // 安装App
                install.install();
                break;
        }
    }
}
