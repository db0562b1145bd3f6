/*
 * Keeps one process-wide bridge that forwards Umeng notification clicks to a Flutter event stream.
 * Call init before getInstance, which throws otherwise; initEventSink stores the sink that the
 * click callback reads when a click happens.
 */
package com.elvetra.ljwx.Utils;

import android.content.Context;
import android.util.Log;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import io.flutter.plugin.common.EventChannel;

import java.util.HashMap;
import java.util.Objects;

public class EventCallbackUtils {
    private static EventCallbackUtils instance;
    private Context context;
    /**
     * init sets this to true even when an instance already exists.
     */
    public static boolean isInit;
    public EventChannel.EventSink eventSink;

    private EventCallbackUtils(Context context) {
        this.context = context;
    }

    public static EventCallbackUtils getInstance() {
        // Throws NullPointerException with this message if init has not run yet.
        Objects.requireNonNull(instance, "The EventCallback instance is null.");
        return instance;
    }

    public static void init(Context context) {
        Log.e("@@@@@@", "init");
        // Later init calls keep the first context and ignore their own.
        if (instance == null) {
            instance = new EventCallbackUtils(context);
        }
        isInit = true;
    }


    public void initEventSink(final EventChannel.EventSink eventSink) {
        Log.e("@@@@@@", "initEventSink");
        this.eventSink = eventSink;
    }


    public void notificationClickHandler() {
        UmengNotificationClickHandler handler = new UmengNotificationClickHandler() {
            // Forwards the push message's "type" and "data" extras to the Flutter side.
            @Override
            public void dealWithCustomAction(Context context, UMessage uMessage) {
                // Clicks that arrive before initEventSink are dropped, not queued.
                if (eventSink != null) {
                    HashMap<String, String> data = new HashMap<>();


                    // If a key is absent from extra, its value in the map is null.
                    data.put("type", uMessage.extra.get("type"));
                    data.put("data", uMessage.extra.get("data"));
                    eventSink.success(data);
                }
            }

        };
        PushAgent.getInstance(context.getApplicationContext()).setNotificationClickHandler(handler);
    }

}
