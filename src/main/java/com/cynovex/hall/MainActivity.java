/*
 * Unity host activity that relays platform events to the game through SdkFacade.sendToGame. It
 * sends deep-link URIs, from creation and from later intents, as WakeupEvent objects. It also
 * sends permission results and the image picker and camera results started by AppUtility, each as
 * an SdkMessage named with a "_result" suffix. The static ImageUri and ImagePath are shared with
 * AppUtility.startCamera, which fills them before the camera result is handled here.
 */
package com.cynovex.hall;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.google.gson.JsonObject;
import com.cynovex.hall.models.messages.SdkMessage;
import com.cynovex.hall.models.messages.WakeupEvent;
import com.cynovex.hall.sdk.SdkFacade;

public class MainActivity extends UnityPlayerActivity {
    private static final String TAG = "HALL";
    /**
     * Every activity result is also passed to SdkFacade.onActivityResult, so these two codes reach
     * it as well as the switch below.
     */
    public static final int PHOTO_INTENT = 1;
    public static final int CAMERA_INTENT = 2;
    public static Uri ImageUri;
    public static String ImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // An activity that is not its task's root and was started by a launcher MAIN intent (for
        // example, tapping the icon while the app already runs) finishes before super.onCreate.
        // Returning early also skips URI handling, so no second game instance starts and no
        // wake-up event is sent.
        if (!this.isTaskRoot()) {
            Intent intent = this.getIntent();
            String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN) ) {
                this.finish();
                return;
            }
        }
        super.onCreate(savedInstanceState);
        // The URI is read after super.onCreate, once the activity is set up.
        handleUriScheme();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the stored one, so its wake-up URI is the one read.
        setIntent(intent);
        handleUriScheme();
    }

    private void handleUriScheme() {
        Intent intent = this.getIntent();
        Uri data = intent.getData();
        // Plain launches carry no data URI, so no wake-up event is sent for them.
        if (data == null) return;
        Log.d(TAG, "uri:" + data.toString());

        // The whole URI string is forwarded, and the game parses it.
        WakeupEvent event = new WakeupEvent();
        event.uri = data.toString();
        SdkFacade.sendToGame(event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("HALL", "发送回调给客户端" + requestCode);
        SdkMessage message = new SdkMessage("channel", "requestPermission_result");
        // CODE_BUSY never reaches the game: the loop sends FAILED on the first denial, or control
        // falls through to OK. For example, grantResults [GRANTED, DENIED] sends FAILED with the
        // permission at index 1, and an empty array sends OK.
        message.code = SdkMessage.CODE_BUSY;
        message.raw = new JsonObject();
        
        for (int i = 0; i < grantResults.length; i++) {
            int grantResult = grantResults[i];

            if(grantResult == PackageManager.PERMISSION_DENIED) {
               
                message.code = SdkMessage.CODE_FAILED;
                // Only the first denied permission is described, and in the OK case raw stays an
                // empty object.
                message.raw.addProperty("requestCode", requestCode);
                message.raw.addProperty("permission", permissions[i]);
                message.raw.addProperty("grantResult", grantResults[i]);

                SdkFacade.sendToGame(message);
                return;
            }
        }

        message.code = SdkMessage.CODE_OK;
        SdkFacade.sendToGame(message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SdkFacade sees every result, whatever its code, before the local handling below.
        SdkFacade.onActivityResult(requestCode, resultCode, data);
        SdkMessage message;
        // Cancelled or failed picks and captures send the game nothing, and request codes not
        // listed fall through the switch silently.
        if(resultCode==RESULT_OK)
        {
            switch (requestCode)
            {
                case PHOTO_INTENT:
                    message = new SdkMessage("channel", "pickImage_result");
                    message.raw = new JsonObject();
                    String picutrePath = getPicturePath(data);
                    // A null or empty resolved path is reported as CODE_FAILED with "-" as the
                    // path.
                    if(picutrePath != null && !picutrePath.isEmpty())
                    {
                        message.code = SdkMessage.CODE_OK;
                        message.raw.addProperty("path",picutrePath);
                    }
                    else
                    {
                        message.code = SdkMessage.CODE_FAILED;
                        message.raw.addProperty("path","-");
                    }

                    SdkFacade.sendToGame(message);
                    break;
                case CAMERA_INTENT:
                    message = new SdkMessage("channel", "photoGraph_result");
                    message.raw = new JsonObject();
                    // A capture is reported as OK whenever resultCode is RESULT_OK. The file at
                    // ImagePath is not read or checked here.
                    message.code = SdkMessage.CODE_OK;
                    message.raw.addProperty("result", 0);
                    // The file path passed to startCamera, not the path of its FileProvider URI.
                    message.raw.addProperty("path",  ImagePath);
                    SdkFacade.sendToGame(message);
                    break;
            }
        }

    }

    /**
     * Resolves the file path of a picked image through the MediaStore DATA column, and falls back
     * to the URI path when the query returns no cursor. An empty cursor or a missing column gives
     * null.
     */
    public String getPicturePath(Intent intent) {
        Uri selectedImage = intent.getData();
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn // Which columns to return
                , null // WHERE clause; which rows to return (all rows)
                , null // WHERE clause selection arguments (none)
                , null); // Order-by clause (none)
        String result = null;
        if ( cursor == null ) {
            result = selectedImage.getPath();
        } else {
            try {
                int idx = cursor.getColumnIndex(filePathColumn[0]);
                if (cursor.moveToFirst() && idx >= 0) {
                    result = cursor.getString(idx);
                }
            } finally {
                // The finally block closes the cursor even when getString throws.
                cursor.close();
            }
        }
        return result;
    }
}
