/*
 * Starts the system package installer for an APK given by path, wrapping the file in a
 * FileProvider content URI. Callers set the path and the confirm listener, then call install(). If
 * the platform needs permission to install unknown apps and the app lacks it, install() only shows
 * a dialog and returns. The listener decides what confirming does, and install() must be called
 * again once the permission is granted.
 */
package com.zenrero.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.elvetra.ljwx.R;

import java.io.File;

/**
 * Installs the APK at the local path through the system installer. On Android 8 and later, while
 * the app may not install packages, a dialog asks for that permission first and its confirm
 * button calls the listener.
 */
public class InstallApp {

    private final Activity activity;

    private String localPath;

    /**
     * Called with no null check when the dialog's confirm is tapped, so it must be set before
     * install() can show the dialog.
     */
    private ConfirmOnClickListener confirmOnClickListener;

    public InstallApp(Activity activity) {
        this.activity = activity;
    }

    public void setOnConfirmClickListener(ConfirmOnClickListener confirmOnClickListener) {
        this.confirmOnClickListener = confirmOnClickListener;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void install() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !activity.getPackageManager().canRequestPackageInstalls()) {
            //请求安装未知来源应用的权限
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.install_permission_tip)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            confirmOnClickListener.onConfirmClick();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            return;
        }
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(localPath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The installer reads the APK through the content URI, so it needs this read grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    public interface ConfirmOnClickListener {
        void onConfirmClick();
    }
}
