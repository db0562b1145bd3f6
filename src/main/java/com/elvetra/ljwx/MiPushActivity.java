/*
 * Receives push notification clicks routed by the push SDK and hands the payload to the Flutter
 * side. When the event helper reports it is initialised, the body is parsed on the UI thread. It
 * is then either sent straight to the existing event sink or, if Dart is not listening yet, passed
 * to MainActivity as a body extra for its onListen to deliver. Otherwise MainActivity is simply
 * launched with the body. The activity finishes after each message.
 */
package com.elvetra.ljwx;

import android.content.Intent;
import android.os.Bundle;

import com.elvetra.ljwx.Utils.EventCallbackUtils;
import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//小米推送自定义接收器
public class MiPushActivity extends UmengNotifyClickActivity {
    private static String TAG = MiPushActivity.class.getName();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_mipush);
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        final String body = intent.getStringExtra("body");
        //对自定义消息的处理方式，点击或者忽略
        if (EventCallbackUtils.isInit) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject json;
                    try {
                        json = new JSONObject(body);
                        UMessage msg = new UMessage(json);
                        // A null sink means Dart has not subscribed yet, so MainActivity holds the
                        // body until it does.
                        if (EventCallbackUtils.getInstance().eventSink == null) {
                            Intent intent = new Intent(MiPushActivity.this, MainActivity.class);
                            intent.putExtra("body", body);
                            startActivity(intent);
                        } else {
                            Map<String, String> map0 = new HashMap<>();
                            map0.put("type", msg.extra.get("type"));
                            map0.put("data", msg.extra.get("data"));
                            EventCallbackUtils.getInstance().eventSink.success(map0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            //启动APP
            Intent launchIntent = new Intent(MiPushActivity.this, MainActivity.class);
            launchIntent.putExtra("body", body);
            startActivity(launchIntent);
        }

        finish();
    }
}
