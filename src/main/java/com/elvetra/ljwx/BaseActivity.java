package com.elvetra.ljwx;

import android.os.Looper;

import io.flutter.embedding.android.FlutterActivity;

/**
 * Base of the Flutter host activities.
 */
public class BaseActivity extends FlutterActivity {

    // True when called on the main (UI) thread.
    protected boolean checkOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
