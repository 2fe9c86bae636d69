/*
 * Stand-in for Unity's UnityPlayer (the engine is not rebuilt here): the view a Unity activity
 * shows, the activity it was made for, and UnitySendMessage printed as one line on standard output.
 */
package com.unity3d.player;

import android.app.Activity;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    /** Prints "gameObject.method message", one line a message. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println(gameObject + "." + method + " " + message);
    }
}
