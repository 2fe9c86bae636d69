package com.ixsafen.unityplugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;

import com.unity3d.player.UnityPlayer;

/**
 * Unity-facing wrapper. Calls that touch views are posted to the UI thread. The getters and clear
 * methods call mWebBrowser on the caller's thread, so they need isInitialized to be true first.
 */
public class UnityWebBrowser {

    private Activity mActivity = null;
    private boolean mIsInitialized;
    private WebBrowser mWebBrowser;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    @SuppressLint("AddJavascriptInterface")
    public UnityWebBrowser(final String gameObjectName) {
        // UnityPlayer.currentActivity must be set before this constructor runs.
        mActivity = UnityPlayer.currentActivity;
        final UnityWebBrowser self = this;

        // *** WebView *** //
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebViewEventHandler jsInterface = new WebViewEventHandler(self, gameObjectName);
                mWebBrowser = new WebBrowser(mActivity, jsInterface);
                // One handler object receives WebBrowser events and is exposed to page JavaScript
                // as the global "Unity".
                mWebBrowser.getWebView().addJavascriptInterface(jsInterface, "Unity");
                mIsInitialized = true;
            }
        });

        // *** Keyboard Visibility Event *** //
        final View rootView = mActivity.getWindow().getDecorView().getRootView();
        // Added at once on the calling thread, without waiting for the browser. It is kept so
        // destroy can remove it.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // check display visible rect
                    final Rect displayVisibleRect = new Rect();
                    // The visible frame excludes the area covered by the soft keyboard.
                    rootView.getWindowVisibleDisplayFrame(displayVisibleRect);

                    // check display size
                    final Display display = mActivity.getWindowManager().getDefaultDisplay();

                    int displayHeight;

                    try {
                        Point displaySize = new Point();
                        display.getSize(displaySize);
                        displayHeight = displaySize.y;
                    } catch(NoSuchMethodError _e) {
                        displayHeight = display.getHeight();
                    }

                    // calculate keyboard height.
                    int keyboardHeight = (rootView.getRootView().getHeight()) - (displayVisibleRect.bottom - displayVisibleRect.top);

                    // send message to unity
                    UnityPlayer.UnitySendMessage(
                        gameObjectName,
                        "SetKeyboardVisible", keyboardHeight > (displayHeight / 3) ? "true" : "false");
                }
            });
    }

    /**
     * Set margins of webview.
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public void SetMargins(final int left, final int top, final int right, final int bottom) {
        // Margins are in pixels and apply to the WebView only.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebBrowser.setMargins(left, top, right, bottom);
            }
        });
    }

    /**
     * Set custom header key-value pair.
     * @param key The header key.
     * @param value The header value.
     */
    public void addCustomHeader(final String key, final String value) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebBrowser.addCustomHeader(key, value);
            }
        });
    }

    /**
     * Check if WebView can go back.
     * @return True if WebView is able to go back to before; otherwise false.
     */
    public boolean canGoBack() {
        // Returns the flag cached by WebBrowser's client callbacks, not a live WebView query.
        return mWebBrowser.canGoBack();
    }

    /**
     * Check if WebView can go forward.
     * @return True if WebView is able to go forward to after; otherwise false.
     */
    public boolean canGoForward() {
        return mWebBrowser.canGoForward();
    }

    /**
     * Clear cookies.
     */
    public void clearCookies() {
        // Runs on the calling thread, not posted like the other calls.
        mWebBrowser.clearCookies();
    }

    /**
     * Clear custom headers.
     */
    public void clearCustomHeaders() {
        // Runs at once on the caller's thread, while addCustomHeader is queued. A clear issued
        // right after an add can run before that add.
        mWebBrowser.clearCustomHeaders();
    }

    /**
     * Stop loading in WebBrowser, and stop reporting the keyboard's visibility.
     */
    public void destroy() {
        // Removes the same listener instance that the constructor added. The view stays in the
        // layout.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebBrowser.stop();
                mActivity.getWindow().getDecorView().getRootView().getViewTreeObserver()
                        .removeOnGlobalLayoutListener(mLayoutListener);
            }
        });
    }

    /**
     * Evaluate JavaScript.
     * This function takes JS code on arguments and evaluates them
     * on current loaded URL page.
     * @param code The JavaScript code to be evaluated.
     */
    public void evaluateJs(final String code) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebBrowser.evaluateJs(code);
            }
        });
    }

    /**
     * Get a custom header key-value pair by key string.
     * @param key The header key.
     * @return The header value if found; otherwise null.
     */
    public String getCustomHeaderValue(final String key) {
        // Reads the table on the caller's thread, so adds still queued are not yet visible.
        return mWebBrowser.getCustomHeaderValue(key);
    }


    /**
     * Go back in page history.
     */
    public void goBack() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebBrowser.goBack();
            }
        });
    }

    /**
     * Go forward to page history.
     */
    public void goForward() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebBrowser.goForward();
            }
        });
    }

    /**
     * Check if WebBrowser is initialized.
     * @return True if WebBrowser is initialized; otherwise false.
     */
    public boolean isInitialized() {
        // Becomes true only after the queued constructor task has run.
        return mIsInitialized;
    }

    /**
     * Load HTML content.
     * If base url given, the HTML resources can be loaded by relative path
     * like a browser behavior. This function will not block the calling thread.
     * @param html The HTML content.
     * @param base The base URL for the HTML content.
     */
    public void loadHTML(final String html, final String base) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebBrowser.loadHTML(html, base);
            }
        });
    }

    /**
     * Load remote url.
     * If custom headers given, this function will try to use
     * them loading corresponding URL.
     * @param url The URL to be loaded.
     */
    public void loadURL(final String url) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebBrowser.loadURL(url);
            }
        });
    }

    /**
     * Remove custom header.
     * @param key The header key.
     */
    public void removeCustomHeader(final String key) {
        // Queued like addCustomHeader, so the two run in the order the game calls them.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebBrowser.removeCustomHeader(key);
            }
        });
    }

    /**
     * Set background for WebBrowser.
     * @param color The color of background.
     */
    public void setBackground(final int color) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // color is an ARGB int as used by android.graphics.Color.
                mWebBrowser.getWebView().setBackgroundColor(color);
            }
        });
    }

    /**
     * Set an integer to switch between different branding and styles
     * for the WebBrowser. Currently available options are 0 (default) and 1,
     * hiding the toolbar.
     * @param style The brand integer.
     */
    public void setStyle(final int style) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Values other than WebBrowserStyle constants are stored but change no view.
                mWebBrowser.setStyle(style);
            }
        });
    }

    /**
     * Set browser user agent.
     * @param UA The user agent.
     */
    public void setUserAgent(final String UA) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The agent is also sent on requests that WebBrowser fetches itself with custom
                // headers.
                mWebBrowser.setUserAgent(UA);
            }
        });
    }

    /**
     * Set WebView visibility.
     * @param show True if WebView is shown; otherwise false.
     */
    public void setVisibility(final boolean show) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebBrowser.setVisibility(show);
            }
        });
    }
}
