/*
 * Relays web view events to a Unity game object. Each callback becomes one UnitySendMessage call
 * with a fixed method name and a single string argument. The page can also reach fromJs directly
 * through the JavaScript-exposed call method.
 */
package com.ixsafen.unityplugin;

import android.webkit.JavascriptInterface;

import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;

/**
 * The web browser's event handler and its JavaScript object "Unity": every event goes to the
 * browser's game object.
 */
public class WebViewEventHandler implements IWebViewEventHandler {
    /**
     * Receives every message this handler sends; it is set once in the constructor.
     */
    private final String mGameObjectName;

    public WebViewEventHandler(UnityWebBrowser browser, String gameObjectName) {
        mGameObjectName = gameObjectName;
    }

    /** Unity.call(message) from the page does what a "unity:" link does. */
    @JavascriptInterface
    public void call(String message) {
        fromJs(message);
    }

    @Override
    public void fromJs(String message) {
        send("FromJs", message);
    }

    @Override
    public void onError(int errorCode, String description, String failingUrl) {
        JsonObject error = new JsonObject();
        error.addProperty("code", errorCode);
        error.addProperty("description", description);
        error.addProperty("url", failingUrl);
        // UnitySendMessage takes one string, so the three error fields travel as one JSON text,
        // e.g. {"code":-2,"description":"…","url":"…"}.
        send("OnError", error.toString());
    }

    @Override
    public void onExit() {
        // OnExit has no payload, so an empty string stands in for the argument.
        send("OnExit", "");
    }

    @Override
    public void onLoaded(String url) {
        send("OnLoaded", url);
    }

    @Override
    public void onShare(String currentUrl) {
        send("OnShare", currentUrl);
    }

    @Override
    public void onStarted(String url) {
        send("OnStarted", url);
    }

    private void send(String method, String message) {
        UnityPlayer.UnitySendMessage(mGameObjectName, method, message);
    }
}
