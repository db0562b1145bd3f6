/*
 * Wraps an activity to check, through NotificationManagerCompat, whether the app's notifications
 * are on. It can also show a confirm/cancel dialog whose confirm opens the system notification
 * settings page for this package.
 */
package com.zenrero.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.elvetra.ljwx.R;

/**
 * Tells whether this app may show notifications, and leads the user to its notification settings.
 */
public class NotificationHandler {

    private final Activity activity;

    public NotificationHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean areNotificationsEnabled() {
        // Reflects the app-level switch and returns false when notifications are blocked for the
        // whole app.
        return NotificationManagerCompat.from(activity).areNotificationsEnabled();
    }

    //前往设置开启推送的弹窗提示
    public void notificationOpenTip() {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.notification_tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_APP_NOTIFICATION_SETTINGS needs EXTRA_APP_PACKAGE to know which
                        // app's page to show; cancel only dismisses the dialog.
                        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
