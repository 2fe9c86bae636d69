/*
 * The start: a stand-in for the Unity game (the engine is not rebuilt here), run under Robolectric
 * as the Android host. It launches the app as the launcher does, then plays the game's part from
 * standard input: each line "Class.method argument" calls that public static method of SdkFacade,
 * AppUtility or AssetUtility on the main thread, with the rest of the line as its one string
 * argument (none when empty), and prints a non-void result as "= value". It then runs the main
 * looper until background work settles, so the replies that UnityPlayer.UnitySendMessage prints
 * come out. As the device's user, it allows the permissions that the app asks for.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.cynovex.hall.AppUtility;
import com.cynovex.hall.sdk.SdkFacade;
import com.ixsafen.unityplugin.AssetUtility;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnityConsole {
    private static final List<Class<?>> GAME_API = Arrays.asList(SdkFacade.class, AppUtility.class, AssetUtility.class);
    private static PermissionsRequest answered;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(UnityConsole.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        settle(activity);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) {
                call(line.trim());
                settle(activity);
            }
        }
    }

    private static void call(String line) {
        int space = line.indexOf(' ');
        String target = space < 0 ? line : line.substring(0, space);
        String argument = space < 0 ? "" : line.substring(space + 1).trim();
        try {
            Method method = find(target, argument.isEmpty() ? 0 : 1);
            Object result = argument.isEmpty() ? method.invoke(null) : method.invoke(null, argument);
            if (method.getReturnType() != void.class) {
                System.out.println("= " + (result instanceof byte[]
                        ? new String((byte[]) result, StandardCharsets.UTF_8) : result));
            }
        } catch (InvocationTargetException e) {
            System.out.println("! " + target + " failed: " + e.getCause());
        } catch (Exception e) {
            System.out.println("! " + e.getMessage());
        }
    }

    private static Method find(String target, int arguments) throws NoSuchMethodException {
        int dot = target.indexOf('.');
        for (Class<?> api : GAME_API) {
            if (dot > 0 && api.getSimpleName().equals(target.substring(0, dot))) {
                Class<?>[] types = arguments == 0 ? new Class<?>[0] : new Class<?>[] {String.class};
                return api.getMethod(target.substring(dot + 1), types);
            }
        }
        throw new NoSuchMethodException("no game call " + target + " taking " + arguments + " string(s)");
    }

    /** Runs the main looper until nothing is left for a while, answering permission requests. */
    private static void settle(Activity activity) throws InterruptedException {
        for (int quiet = 0; quiet < 6; quiet++) {
            PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quiet = 0;
            }
            Thread.sleep(50);
        }
    }
}
