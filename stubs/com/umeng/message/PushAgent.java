// Stand-in for the push SDK (a service that commands devices): keeps the alias per type on this
// device, prints what it did, and holds the handler that a notification tap is given to.
package com.umeng.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PushAgent {
    private static PushAgent instance;
    public final Map<String, String> aliases = new HashMap<>();
    private UmengNotificationClickHandler notificationClickHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void setAlias(String alias, String type, UTrack.ICallBack callBack) {
        aliases.put(type, alias);
        System.out.println("push: alias " + alias + " set for type " + type);
        callBack.onMessage(true, alias);
    }

    public void deleteAlias(String alias, String type, UTrack.ICallBack callBack) {
        boolean deleted = aliases.remove(type, alias);
        System.out.println("push: alias " + alias + (deleted ? " deleted" : " not set") + " for type " + type);
        callBack.onMessage(deleted, alias);
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }
}
