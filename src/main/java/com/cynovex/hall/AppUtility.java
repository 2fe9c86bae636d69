/*
 * Static helpers that act through UnityPlayer.currentActivity: they launch another installed app
 * with string extras, check whether a package is installed, open the image picker or the camera,
 * and ask the media scanner to index a file. The picker and the camera are started for a result
 * with MainActivity's request codes, so their answers arrive in MainActivity.onActivityResult.
 * startCamera also writes MainActivity's static ImagePath and ImageUri. The camera result handler
 * reads that path, so startCamera must run before the camera result comes back.
 */
package com.cynovex.hall;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.util.List;

public final class AppUtility {
    public static void startActivity(String packageName) {
        startActivity(packageName, null);
    }

    public static void startActivity(String packageName, Bundle extras) {
        PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);

        // getLaunchIntentForPackage gives null when the package has no launchable activity or is
        // not installed, and the method then returns without any signal to the caller.
        if (intent == null) {
            return;
        }

        if (extras != null) {
            // Each value is read with getString, so a non-String value in the Bundle arrives in
            // the launched app as a null extra under its key.
            for (String key: extras.keySet()) {
                intent.putExtra(key, extras.getString(key));
            }
        }

        // setFlags replaces the launch intent's flags, leaving only NEW_TASK, so the other app
        // opens in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    public static boolean isAppInstalled(String packageName) {
        PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();

        // Flag 0 asks for no extra package details, because only packageName is compared below.
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);

        if(packageInfoList == null) {
            Log.w("AppUtility", "installedPackages == null");
            return false;
        }

        boolean isAppInstalled = false;

        for(int i=0; i < packageInfoList.size(); i++) {
            PackageInfo packInfo = packageInfoList.get(i);

            // The comparison ignores case, so "COM.EXAMPLE" matches "com.example", and the first
            // match ends the scan.
            if(packInfo.packageName.equalsIgnoreCase(packageName)) {
                isAppInstalled =true;
                break;
            }
        }

        return isAppInstalled;
    }

    public static boolean isWeChatInstalled() {
        return isAppInstalled("com.tencent.mm");
    }


    //跳转到本地相册
    public static void startPhoto() {
        Intent picIntent = new Intent(Intent.ACTION_PICK);
        picIntent.setType("image/*");
        UnityPlayer.currentActivity.startActivityForResult(picIntent, MainActivity.PHOTO_INTENT);
    }
    //跳转到本地相机
    public static void startCamera(String path) {
        Intent picIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File imageFile = new File(path);
        // The path is stored before the camera starts, so the CAMERA_INTENT handler can report it.
        MainActivity.ImagePath = imageFile.getPath();
        try {
            // Deleting and then recreating the file leaves an empty file at the path. If
            // createNewFile throws, the stack trace is printed and the camera is still launched.
            if (imageFile.exists()) {
                imageFile.delete();
            }
            imageFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.d("MainActivity",  imageFile.toString() + "手机系统版本高于Android7.0");
            // Stored statically beside ImagePath, which onActivityResult reports as the photo path.
            MainActivity.ImageUri =
                    FileProvider.getUriForFile(UnityPlayer.currentActivity.getApplicationContext(),
                    UnityPlayer.currentActivity.getApplicationContext().getPackageName()
                            + ".TTFileProvider", imageFile);
        }
        else{
            Log.d("MainActivity", imageFile.toString() + "手机系统版本低于Android7.0");
            MainActivity.ImageUri = Uri.fromFile(imageFile);
        }
        // EXTRA_OUTPUT makes the camera write the full image to this URI instead of returning a
        // thumbnail.
        picIntent.putExtra(MediaStore.EXTRA_OUTPUT,MainActivity.ImageUri);

        UnityPlayer.currentActivity.startActivityForResult(picIntent, MainActivity.CAMERA_INTENT);
    }

    /**
     * Returns true once the scan broadcast is sent. A missing file sends nothing and returns
     * false.
     */
    public static boolean UpdateAlbum(String path) {
        //通知媒体扫描器更新相册
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = null;
        File file = new File(path);

        if (file.exists()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Log.d("MainActivity",  file.toString() + "手机系统版本高于Android7.0");
            }
            else{
                Log.d("MainActivity", file.toString() + "手机系统版本低于Android7.0");
            }
            // The media scanner reads only file URIs, which Android lets this broadcast carry, on
            // every version.
            uri = Uri.fromFile(file);
            intent.setData(uri);
            UnityPlayer.currentActivity.getApplicationContext().sendBroadcast(intent);
            return true;
        }
        return false;
    }
}
