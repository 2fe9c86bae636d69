/*
 * Robolectric tests that drive MainActivity and AppUtility and check what reaches the game as
 * printed messages. Deep links become WakeupEvent messages, and permission answers and image pick
 * or camera results become channel replies. Activity results are forwarded to the SDK
 * implementation, and package queries decide whether other apps are found and launched. Each test
 * starts from the activity Game launches before it and reads output through Game's helpers, which
 * first settle the main looper.
 */
package com.cynovex.hall;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.cynovex.hall.models.messages.WakeupEvent;
import com.cynovex.hall.sdk.SdkFacade;
import com.cynovex.hall.sdk.SdkImp;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the activity and AppUtility relay between Android and the game. */
public class ActivityTest extends Game {

    /**
     * Takes the newest message sent to the game, requires it to be a WakeupEvent, and returns its
     * data.uri, the link that woke the game.
     */
    private String wakeupUri() {
        List<JsonObject> messages = messages();
        JsonObject last = messages.get(messages.size() - 1);
        assertEquals(WakeupEvent.class.getSimpleName(), last.get("protocol").getAsString());
        return last.getAsJsonObject("data").get("uri").getAsString();
    }

    @Test
    public void deepLinksWakeTheGame() {
        // The first link arrives through creation, the second through newIntent on the same
        // running activity; each must produce its own WakeupEvent.
        ActivityController<com.cynovex.hall.official.MainActivity> game =
                start(new Intent(Intent.ACTION_VIEW, Uri.parse("guandan://room/1")));
        assertEquals("guandan://room/1", wakeupUri());
        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("guandan://room/2")));
        assertEquals("guandan://room/2", wakeupUri());
    }

    @Test
    public void relaunchFromTheLauncherKeepsTheRunningGame() {
        // A second activity that is not the task root, as when the launcher icon is tapped again,
        // finishes itself in create. The permission request below must then land on Game's
        // activity and not on the finishing one.
        ActivityController<com.cynovex.hall.official.MainActivity> second =
                org.robolectric.Robolectric.buildActivity(com.cynovex.hall.official.MainActivity.class, launcher());
        shadowOf(second.get()).setIsTaskRoot(false);
        second.create();
        assertTrue(second.get().isFinishing());

        // The JSON gives the permissions list and the request code, here 3, which the Android
        // request must carry.
        SdkFacade.requestPermission("{\"permissions\":[\"" + Manifest.permission.CAMERA + "\"],\"code\":3}");
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(shadowOf(second.get()).getLastRequestedPermission());
    }

    @Test
    public void permissionAnswersReachTheGame() {
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};
        // Request code 7 from the JSON is echoed back in the reply's raw data below.
        SdkFacade.requestPermission("{\"permissions\":[\"" + asked[0] + "\",\"" + asked[1] + "\"],\"code\":7}");
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(asked, request.requestedPermissions);

        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;
        // With both permissions granted the reply has code 0.
        activity.onRequestPermissionsResult(request.requestCode, asked, new int[] {granted, granted});
        assertEquals(0, reply("channel", "requestPermission_result").get("code").getAsInt());

        // With one denied, the reply has code 1. Its raw data names the denied permission
        // (READ_PHONE_STATE, index 1) with its grant result and the request code 7.
        activity.onRequestPermissionsResult(request.requestCode, asked, new int[] {granted, denied});
        JsonObject reply = reply("channel", "requestPermission_result");
        assertEquals(1, reply.get("code").getAsInt());
        JsonObject raw = reply.getAsJsonObject("raw");
        assertEquals(Manifest.permission.READ_PHONE_STATE, raw.get("permission").getAsString());
        assertEquals(7, raw.get("requestCode").getAsInt());
        assertEquals(denied, raw.get("grantResult").getAsInt());
    }

    @Test
    public void pickedImagesReachTheGame() {
        AppUtility.startPhoto();
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // A cancelled pick sends nothing, so the game has still received no message.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, messages().size());

        // A file URI's path is reported as is. The bare URI "file:" has no path and gives code 1
        // with "-" as the path.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/DCIM/a.png")));
        JsonObject picked = reply("channel", "pickImage_result");
        assertEquals(0, picked.get("code").getAsInt());
        assertEquals("/sdcard/DCIM/a.png", picked.getAsJsonObject("raw").get("path").getAsString());

        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:")));
        JsonObject none = reply("channel", "pickImage_result");
        assertEquals(1, none.get("code").getAsInt());
        assertEquals("-", none.getAsJsonObject("raw").get("path").getAsString());

        // A gallery whose query finds no row.
        ShadowContentResolver.registerProviderInternal("gallery", new ContentProvider() {
            public boolean onCreate() { return true; }
            // The cursor has the asked-for columns but no rows, so the image's path cannot be
            // looked up.
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return new MatrixCursor(columns); }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String where, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        });
        // This failed lookup is the second code-1 pick reply, after the one for "file:", hence the
        // count of 2.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/9")));
        assertEquals(2, replies("channel", "pickImage_result").stream().filter(reply -> reply.get("code").getAsInt() == 1).count());
    }

    @Test
    public void photosTakenReportTheirFilePath() {
        // The camera writes to a file in the app's files folder. Its output URI must come from the
        // TTFileProvider authority, while the reply gives back the plain path that was passed in.
        String path = new File(activity.getFilesDir(), "photo.jpg").getPath();
        AppUtility.startCamera(path);
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.cynovex.guandan.TTFileProvider", output.getAuthority());

        // RESULT_OK with null data still succeeds, because the output file was chosen before the
        // camera started.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        JsonObject taken = reply("channel", "photoGraph_result");
        assertEquals(0, taken.get("code").getAsInt());
        assertEquals(path, taken.getAsJsonObject("raw").get("path").getAsString());
    }

    @Test
    public void activityResultsReachTheSdk() {
        int[] received = new int[2];
        // Swaps in an SDK implementation that records what onActivityResult receives. The
        // cancelled photo pick must arrive with request code MainActivity.PHOTO_INTENT.
        SdkFacade.setup(activity, new SdkImp() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                received[0] = requestCode;
                received[1] = resultCode;
            }
        });
        AppUtility.startPhoto();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertArrayEquals(new int[] {MainActivity.PHOTO_INTENT, Activity.RESULT_CANCELED}, received);
    }

    @Test
    public void updateAlbumScansFilesThatExist() throws Exception {
        File photo = new File(activity.getCacheDir(), "shot.png");
        // A path with no file returns false. Once the file exists, exactly one media scanner
        // broadcast is sent, carrying the file's URI.
        assertFalse(AppUtility.UpdateAlbum(photo.getPath()));
        assertTrue(photo.createNewFile());
        assertTrue(AppUtility.UpdateAlbum(photo.getPath()));
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals(1, broadcasts.size());
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(0).getAction());
        assertEquals(Uri.fromFile(photo), broadcasts.get(0).getData());
    }

    @Test
    public void otherApps() {
        // WeChat is absent at first. After installing its package it is found, and isAppInstalled
        // also matches the name in different letter case.
        assertFalse(AppUtility.isWeChatInstalled());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        assertTrue(AppUtility.isWeChatInstalled());
        assertTrue(AppUtility.isAppInstalled("COM.Tencent.MM"));

        // A package with no launcher activity starts nothing.
        AppUtility.startActivity("com.tencent.mm");
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        Bundle extras = new Bundle();
        extras.putString("room", "8");
        // Once the package has a MAIN/LAUNCHER activity, startActivity targets that component with
        // only FLAG_ACTIVITY_NEW_TASK set and carries the given extras.
        AppUtility.startActivity("com.tencent.mm", extras);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(launcher, started.getComponent());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        assertEquals("8", started.getStringExtra("room"));
    }
}
