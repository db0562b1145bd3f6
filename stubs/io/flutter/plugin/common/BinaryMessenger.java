// Stand-in for the Flutter engine: the messenger, where the Dart side is played. send, listen and
// createView do what Dart does; each invokeMethod from Java reaches dart.
package io.flutter.plugin.common;

import android.content.Context;

import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistry;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger implements PlatformViewRegistry {

    public interface Dart {
        void onMethodCall(String channel, String method, Object arguments);
    }

    public Dart dart = (channel, method, arguments) -> { };
    final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();
    private final Map<String, PlatformViewFactory> viewFactories = new HashMap<>();

    /** A call from Dart; as in Flutter, a handler that throws answers with an error. */
    public void send(String channel, String method, Object arguments, MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        } catch (RuntimeException e) {
            reply.error("error", e.toString(), null);
        }
    }

    /** Dart listens on an event channel. */
    public void listen(String channel, EventChannel.EventSink events) {
        streamHandlers.get(channel).onListen(null, events);
    }

    /** Dart shows a platform view of a registered type. */
    public PlatformView createView(Context context, String viewType, int viewId, Object creationParams) {
        return viewFactories.get(viewType).create(context, viewId, creationParams);
    }

    @Override
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        return viewFactories.put(viewTypeId, factory) == null;
    }
}
