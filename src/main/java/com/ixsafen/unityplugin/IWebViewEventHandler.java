/*
 * Callbacks the browser raises toward the game: page-script messages, load start and finish,
 * errors, share and exit.
 */
package com.ixsafen.unityplugin;

public interface IWebViewEventHandler {
    void fromJs(String message);
    void onError(int errorCode, String description, String failingUrl);
    void onExit();
    void onLoaded(String url);
    void onShare(String currentUrl);
    void onStarted(String url);
}
