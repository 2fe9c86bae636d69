package com.cynovex.sdk.cmlib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;

import java.io.File;

/**
 * Android helpers for the facade: installing a downloaded APK and opening a URL in a browser.
 */
public final class AndroidLib {
    private static final String TAG = "AndroidLib";

    /**
     * Opens Android's installer for the APK at the packet's "path"; false when there is no such
     * file or nothing could be started.
     */
    public static boolean install(Activity activity, JsonObject packet) {
        // A packet with no "path" string fails here, before the file check.
        File apk = new File(packet.get("path").getAsString());
        if (!apk.isFile()) {
            Log.e(TAG, "install: no file at " + apk);
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity.getApplicationContext(),
                    activity.getApplicationContext().getPackageName() + ".TTFileProvider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "install: " + e.getMessage());
            return false;
        }
    }

    /** Opens the URL in a browser. */
    public static void openBrowser(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
