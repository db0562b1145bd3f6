/*
 * Registers a platform view factory so Dart can embed a MyWebView. Each view gets its own method
 * channel, named from the view type and the view id. The web view's scroll listener sends its
 * three callbacks over that channel, with the four offsets packed in a map. The view loads the URL
 * from the creation arguments at once, and disposing the platform view destroys the web view.
 */
package com.elvetra.ljwx;

import android.content.Context;
import android.view.View;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives Dart the platform view "com.elvetra.ljwx/webview": a MyWebView that loads the creation
 * params' "url" and reports its scrolling on "com.elvetra.ljwx/webview_<view id>".
 */
public class FWebViewPlugin implements FlutterPlugin {
    private static final String VIEW_TYPE = "com.elvetra.ljwx/webview";

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        binding.getPlatformViewRegistry().registerViewFactory(VIEW_TYPE, new PlatformViewFactory() {
            @Override
            public PlatformView create(Context context, int viewId, Object args) {
                // One channel per view: view id 7 talks on "com.elvetra.ljwx/webview_7", so two
                // views never share a channel.
                final MethodChannel channel = new MethodChannel(binding.getBinaryMessenger(), VIEW_TYPE + "_" + viewId);
                final MyWebView webView = new MyWebView(context);
                webView.setOnScrollChangeListener(new MyWebView.OnScrollChangeListener() {
                    @Override
                    public void onPageEnd(int l, int t, int oldl, int oldt) {
                        channel.invokeMethod("onPageEnd", scroll(l, t, oldl, oldt));
                    }

                    @Override
                    public void onPageTop(int l, int t, int oldl, int oldt) {
                        channel.invokeMethod("onPageTop", scroll(l, t, oldl, oldt));
                    }

                    @Override
                    public void onScrollChanged(int l, int t, int oldl, int oldt) {
                        channel.invokeMethod("onScrollChanged", scroll(l, t, oldl, oldt));
                    }
                });
                // The creation arguments must be a Map whose "url" entry is a String, or this cast
                // fails.
                webView.loadUrl((String) ((Map) args).get("url"));
                return new PlatformView() {
                    @Override
                    public View getView() {
                        return webView;
                    }

                    @Override
                    public void dispose() {
                        webView.destroy();
                    }
                };
            }
        });
    }

    /**
     * Keys l, t, oldl and oldt carry the new and old horizontal and vertical scroll offsets, e.g.
     * {l=0, t=500, oldl=0, oldt=0}.
     */
    private static Map<String, Integer> scroll(int l, int t, int oldl, int oldt) {
        Map<String, Integer> map = new HashMap<>();
        map.put("l", l);
        map.put("t", t);
        map.put("oldl", oldl);
        map.put("oldt", oldt);
        return map;
    }
}
