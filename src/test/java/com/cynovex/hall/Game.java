/*
 * Base for the Robolectric tests. Before each test it resets one-shot static state by reflection,
 * captures System.out, and launches MainActivity with the launcher intent. What the app sends to
 * the game is read back from that output: lines() settles the main looper and splits the text,
 * messages() parses the lines with the TO_GAME prefix as JSON, and replies() and reply() select
 * the data with a given provider and name. restore puts System.out back after each test.
 */
package com.cynovex.hall;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.cynovex.hall.sdk.SdkFacade;
import com.cynovex.sdk.ali_auth_number.AliAuthSdk;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game's side of a test: a fresh process's one-shot state, the app launched as the launcher
 * does, and what it sends to the game read back from standard output.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Game {
    /**
     * Marks an output line as a message to the game; the rest of the line is the message's JSON.
     */
    protected static final String TO_GAME = "NativeMessageListener.FromNative ";
    protected com.cynovex.hall.official.MainActivity activity;
    /**
     * Each test runs on a new instance, so this buffer holds only the current test's output.
     */
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void launch() throws Exception {
        // Static fields outlive a test within the process. They go back to their starting values
        // here so that a flag set by one test does not carry into the next.
        fresh(SdkFacade.class, "mIsInited", false);
        fresh(SdkFacade.class, "mIsPostInited", false);
        fresh(AliAuthSdk.class, "sdkAvailable", true);
        fresh(AliAuthSdk.class, "mPhoneNumberAuthHelper", null);
        fresh(AliAuthSdk.class, "mProgressDialog", null);
        // FileProvider keeps each authority's roots, which are this test's own folders.
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
        stdout = System.out;
        // Autoflush puts each println into the buffer at once. The redirect comes before the
        // launch so the activity's own first messages are captured too.
        System.setOut(new PrintStream(sent, true, StandardCharsets.UTF_8));
        activity = start(launcher()).get();
    }

    @After
    public void restore() {
        System.setOut(stdout);
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * The null target works because only static fields are set this way.
     */
    private static void fresh(Class<?> owner, String name, Object value) throws Exception {
        field(owner, name).set(null, value);
    }

    protected static Intent launcher() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    protected static ActivityController<com.cynovex.hall.official.MainActivity> start(Intent intent) {
        return Robolectric.buildActivity(com.cynovex.hall.official.MainActivity.class, intent).setup();
    }

    /** Runs the main looper until the work that other threads hand it is done. */
    protected static void settle() {
        // Counts quiet passes: any queued work is run and the count restarts. The loop ends only
        // after five passes in a row find the looper idle, at least about 100 ms at 20 ms each,
        // which gives other threads time to post.
        for (int quiet = 0; quiet < 5; quiet++) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quiet = 0;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Every line printed for the game so far. */
    protected List<String> lines() {
        settle();
        List<String> lines = new ArrayList<>();
        // Empty pieces, such as the one after the final newline, are dropped.
        for (String line : sent.toString(StandardCharsets.UTF_8).split("\n")) {
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        return lines;
    }

    /** The NativeMessages sent to the game so far. */
    protected List<JsonObject> messages() {
        List<JsonObject> messages = new ArrayList<>();
        for (String line : lines()) {
            if (line.startsWith(TO_GAME)) {
                messages.add(JsonParser.parseString(line.substring(TO_GAME.length())).getAsJsonObject());
            }
        }
        return messages;
    }

    /** The data of the SdkMessages sent as provider/name. */
    protected List<JsonObject> replies(String provider, String name) {
        List<JsonObject> replies = new ArrayList<>();
        for (JsonObject message : messages()) {
            JsonObject data = message.getAsJsonObject("data");
            // Messages without a provider are skipped before their provider and name are compared.
            if (data.has("provider") && data.get("provider").getAsString().equals(provider)
                    && data.get("name").getAsString().equals(name)) {
                replies.add(data);
            }
        }
        return replies;
    }

    /** The data of the last SdkMessage sent as provider/name. */
    protected JsonObject reply(String provider, String name) {
        List<JsonObject> replies = replies(provider, name);
        // Passing null for an empty list makes assertNotNull fail with a message that includes all
        // output so far.
        assertNotNull("no " + provider + "/" + name + " in " + lines(), replies.isEmpty() ? null : replies);
        return replies.get(replies.size() - 1);
    }
}
