/*
 * Builds an in-app browser overlay: it inflates a layout with a toolbar, a progress bar and a
 * WebView on top of the activity's content, wires the toolbar buttons, and passes page events to
 * an IWebViewEventHandler. Loading, navigation, margin and visibility calls post their work to the
 * UI thread, while header, style, user-agent and cookie calls act on the caller's thread. Custom
 * headers kept in a shared Hashtable go with loadURL and are added again to later GET requests to
 * that URL's host, which the intercept callback fetches itself with HttpURLConnection. The
 * constructor adds views to the activity, so it must run on the UI thread.
 */
package com.ixsafen.unityplugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class WebBrowser {
    /**
     * Copied from the WebView in each client callback; the public getters return these copies
     * rather than asking the WebView.
     */
    private boolean canGoBack;
    private boolean canGoForward;
    private Activity mActivity;
    private ImageButton mBackwardButton;
    private ImageButton mExitButton;
    private TextView mExitTextView;
    private ImageButton mForwardButton;
    /**
     * Receives every page, share, error and exit event.
     */
    private IWebViewEventHandler mHandler;
    /**
     * Used by the public header methods and by the intercept callback, which the WebView runs on a
     * thread other than the UI thread.
     */
    private Hashtable<String, String> mCustomHeaders;
    /**
     * Host of the URL last passed to loadURL; null until loadURL runs. It is written on the UI
     * thread and read on the intercept thread.
     */
    private volatile String mHeaderHost;
    private ProgressBar mProgressBar;
    private FrameLayout mProgressRoot;
    private ImageButton mRefreshButton;
    private View mRootView;
    private ImageButton mShareButton;
    private TextView mTitleTextView;
    private View mTopToolbar;
    private WebView mWebView;
    /**
     * User agent sent on requests the intercept callback fetches itself; it starts as the
     * WebView's default and setUserAgent replaces it.
     */
    private String mWebViewUA;

    private int mStyle = WebBrowserStyle.Default;
    public int getStyle() { return mStyle; }

    @SuppressLint("SetJavaScriptEnabled")
    public WebBrowser(final @NonNull Activity activity, final @NonNull IWebViewEventHandler target) {
        mActivity = activity;
        mHandler = target;

        mCustomHeaders = new Hashtable<String, String>();

        initializeComponents();
    }

    private void initializeComponents() {
        // The root view must exist first: initializeWebView finds the WebView inside it, and
        // setStyle changes the toolbar views it holds.
        initializeRootView();
        initializeWebView();
        setStyle(WebBrowserStyle.Default);
    }

    private void initializeRootView() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
            Gravity.NO_GRAVITY
        );

        // Inflated with no parent; the full-size params above then lay it over the activity's
        // existing content.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.activity_webview, null);
        mActivity.addContentView(view, params);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        mRootView = view;

        mProgressBar = mRootView.findViewById(R.id.progressBar);

        mTopToolbar = mRootView.findViewById(R.id.top_toolbar);
        mBackwardButton = mRootView.findViewById(R.id.backward_button);
        mForwardButton = mRootView.findViewById(R.id.forward_button);
        mRefreshButton = mRootView.findViewById(R.id.refresh_button);
        mShareButton = mRootView.findViewById(R.id.share_button);
        mExitButton = mRootView.findViewById(R.id.exit_button);
        mExitTextView = mRootView.findViewById(R.id.exit_text);
        mProgressRoot = mRootView.findViewById(R.id.progressRoot);
        mTitleTextView = mRootView.findViewById(R.id.title_text);

        // back
        mBackwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the live WebView rather than the cached flags.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }
        });

        // forward
        mForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                }
            }
        });

        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the URL shown now, which can be null before any page loads.
                mHandler.onShare(mWebView.getUrl());
            }
        });

        // reload
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
            }
        });

        // exit
        mExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });

        // exit
        mExitTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initializeWebView() {
        // web view
        mWebView = mRootView.findViewById(R.id.webview);
        mWebView.setVisibility(View.GONE);
        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);

        // chrome client
        WebChromeClient client = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView _view, int progress) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Animated progress needs API 24; older versions jump straight to the value.
                    mProgressBar.setProgress(progress, true);
                } else {
                    mProgressBar.setProgress(progress);
                }

                // Hidden at 100, and shown again for any lower value when the next load starts.
                mProgressBar.setVisibility(progress == 100 ? View.INVISIBLE : View.VISIBLE);

                // title
                String title = mWebView.getTitle();
                // The title is null until the page provides one, so the label is cleared instead.
                if (title == null) { title = ""; }
                mTitleTextView.setText(title);
            }
        };
        mWebView.setWebChromeClient(client);

        // client
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                // Each client callback refreshes the cached history flags.
                canGoBack = mWebView.canGoBack();
                canGoForward = mWebView.canGoForward();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(View.INVISIBLE);

                canGoBack = mWebView.canGoBack();
                canGoForward = mWebView.canGoForward();
                // The progress bar is hidden here too, in case the chrome client never reported
                // 100.
                mHandler.onLoaded(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                canGoBack = mWebView.canGoBack();
                canGoForward = mWebView.canGoForward();
                mHandler.onStarted(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                // Replaces the failed page with a blank one before reporting, then reads the
                // history flags again.
                mWebView.loadUrl("about:blank");

                canGoBack = mWebView.canGoBack();
                canGoForward = mWebView.canGoForward();

                mHandler.onError(errorCode, description, failingUrl);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView webView, final WebResourceRequest request) {
                // Only a GET is fetched again below; the WebView sends any other request with its body.
                if (!"GET".equals(request.getMethod())) {
                    // Returning null lets the WebView load the request itself, body included.
                    return null;
                }
                // The default implementation passes the request on to the URL-only overload below,
                // so only GET requests reach it.
                return super.shouldInterceptRequest(webView, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView webView, final String url) {
                // Custom headers go only to the host of the page that loadURL loaded.
                if (mCustomHeaders == null || mCustomHeaders.isEmpty()
                        || !TextUtils.equals(Uri.parse(url).getHost(), mHeaderHost)) {
                    // With no headers, or another host, the WebView loads the request normally.
                    return super.shouldInterceptRequest(webView, url);
                }
                HttpURLConnection con = null;
                try {
                    con = (HttpURLConnection) new URL(url).openConnection();
                    // Uses the WebView's user agent, or the one from setUserAgent, so these
                    // requests carry the same agent as the WebView's own.
                    con.setRequestProperty("User-Agent", mWebViewUA);
                    for (Map.Entry<String, String> entry : mCustomHeaders.entrySet()) {
                        con.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                    // The WebView's cookies go with the request, and those it sets are kept.
                    CookieManager cookies = CookieManager.getInstance();
                    String cookie = cookies.getCookie(url);
                    if (cookie != null) {
                        con.setRequestProperty("Cookie", cookie);
                    }
                    con.connect();
                    // The status line's entry has a null key, which equalsIgnoreCase rejects.
                    for (Map.Entry<String, List<String>> header : con.getHeaderFields().entrySet()) {
                        if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                            for (String setCookie : header.getValue()) {
                                cookies.setCookie(url, setCookie);
                            }
                        }
                    }
                    // For "text/html; charset=UTF-8" this gives the MIME type "text/html" and the
                    // charset "UTF-8"; a null content type throws and falls back below.
                    String[] contentType = con.getContentType().split(";", 2);
                    // The charset parameter of the content type, if any.
                    String charset = contentType.length > 1 && contentType[1].contains("charset=")
                            ? contentType[1].split("charset=", 2)[1].trim() : null;
                    // HttpURLConnection throws IOException here for error statuses, so those
                    // requests also fall back to a normal load.
                    InputStream stream = con.getInputStream();
                    // The WebView reads the response from this stream; the connection is not
                    // disconnected on this path.
                    return new WebResourceResponse(contentType[0], charset, stream);
                } catch (Exception ex) {
                    if (con != null) {
                        con.disconnect();
                    }
                    // On any failure the WebView loads the URL itself, without the custom headers.
                    return super.shouldInterceptRequest(webView, url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                canGoBack = mWebView.canGoBack();
                canGoForward = mWebView.canGoForward();
                // Returning false lets the WebView load these schemes itself.
                if (url.startsWith("http://")
                        || url.startsWith("https://")
                        || url.startsWith("file://")) {
                    return false;
                }

                if (url.startsWith("javascript:")) {
                    return false;
                }

                // for Unity side message
                if (url.startsWith("unity:")) {
                    // Drops the six-character "unity:" prefix: "unity:jump?x=1" passes "jump?x=1"
                    // to the handler.
                    String message = url.substring(6);
                    mHandler.fromJs(message);
                    return true;
                }

                // Any other scheme goes to an app that can handle it, or is dropped if none
                // resolves; returning true in both cases keeps the WebView from loading it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
                    view.getContext().startActivity(intent);
                }
                return true;
            }

        };
        mWebView.setWebViewClient(webViewClient);

        // settings
        WebSettings settings = mWebView.getSettings();
        // Captures the default agent before any setUserAgent call.
        mWebViewUA = settings.getUserAgentString();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        // These file-URL settings are applied only on API 16 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccessFromFileURLs(false);
        }
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        File dbPath = mWebView.getContext().getDir("databases", Context.MODE_PRIVATE);
        // Database storage uses the app's private "databases" directory.
        settings.setDatabasePath(dbPath.getPath());
    }


    /**
     * Hashtable throws NullPointerException for a null key or value.
     */
    public void addCustomHeader(final String key, final String value) {
       if (mCustomHeaders == null) { return; }
        mCustomHeaders.put(key, value);
    }

    /**
     * Returns the value from the last client callback, so it can lag behind the WebView.
     */
    public boolean canGoBack() { return canGoBack; }

    public boolean canGoForward() { return canGoForward; }

    /**
     * API 21+ removes and flushes through CookieManager; older versions use CookieSyncManager to
     * write the removal to storage.
     */
    public void clearCookies() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(mActivity);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    public void clearCustomHeaders() {
        if (mCustomHeaders == null) { return; }
        mCustomHeaders.clear();
    }

    /**
     * Runs the code as a javascript: URL on the UI thread; any result is discarded.
     */
    public void evaluateJs(final String code) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView == null) { return; }
                mWebView.loadUrl("javascript:" + code);
            }
        });
    }

    /**
     * When called from a button click, which runs on the UI thread, runOnUiThread hides the views
     * at once, before onExit is called.
     */
    public void exit() {
        setVisibility(false);
        mWebView.stopLoading();
        mHandler.onExit();
    }

    public String getCustomHeaderValue(final String key) {
        if (mCustomHeaders == null) { return null; }
        // Both a missing key and an empty table give null.
        if (!mCustomHeaders.containsKey(key)) { return null; }
        return mCustomHeaders.get(key);
    }

    public WebView getWebView() { return mWebView; }

    public void goBack() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView == null) { return; }
                    mWebView.goBack();
            }
        });
    }

    public void goForward() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView == null) { return; }
                    mWebView.goForward();
            }
        });
    }

    public void loadHTML(final String html, final String base) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView == null) { return; }
                // The HTML is given as "text/html" with the "UTF8" encoding; relative links
                // resolve against base.
                mWebView.loadDataWithBaseURL(base, html, "text/html", "UTF8", null);
            }
        });
    }

    public void loadURL(final String url) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView == null) { return; }

                // Records the host before loading, so later GET requests to that host get the
                // headers from the intercept callback; the main request gets them from loadUrl.
                mHeaderHost = Uri.parse(url).getHost();
                if (mCustomHeaders == null || mCustomHeaders.isEmpty()) {
                    mWebView.loadUrl(url);
                } else {
                    mWebView.loadUrl(url, mCustomHeaders);
                }
            }
        });
    }

    public void removeCustomHeader(final String key) {
        if (mCustomHeaders == null) { return; }
        if (mCustomHeaders.containsKey(key)) {
            // Removing a key that is absent has no effect.
            mCustomHeaders.remove(key);
        }
    }

    public void setMargins(final int left, final int top, final int right, final int bottom) {
        // Replaces the WebView's layout params with new full-size ones, so only the margins, in
        // pixels, shrink it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
            Gravity.NO_GRAVITY
        );
        params.setMargins(left, top, right, bottom);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView == null) { return; }
                mWebView.setLayoutParams(params);
            }
        });
    }

    public void setStyle(final int style) {
       // Stored even for unknown codes, which leave the toolbar and progress views as they were.
       mStyle = style;
        switch (style) {
            case WebBrowserStyle.Default:
                mProgressRoot.setVisibility(View.VISIBLE);
                mTopToolbar.setVisibility(View.VISIBLE);
                break;
            case WebBrowserStyle.Fullscreen:
                mProgressRoot.setVisibility(View.GONE);
                mTopToolbar.setVisibility(View.GONE);
                break;
        }
    }

    public void setUserAgent(final String userAgent) {
        mWebViewUA = userAgent;
        // Updates both the agent used for intercepted requests and the WebView's own.
        mWebView.getSettings().setUserAgentString(mWebViewUA);
    }

    public void setVisibility(final boolean visible) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView == null) { return; }

                if (visible) {
                    mWebView.setVisibility(View.VISIBLE);
                    // The fullscreen style keeps the toolbar hidden.
                    mTopToolbar.setVisibility(mStyle == WebBrowserStyle.Fullscreen ? View.GONE : View.VISIBLE);
                    // Shown on every reveal; the chrome client hides it again when progress
                    // reaches 100.
                    mProgressBar.setVisibility(View.VISIBLE);
                    mWebView.requestFocus();
                } else {
                    mWebView.setVisibility(View.GONE);
                    mTopToolbar.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                }

                // The root is hidden too, so no part of the overlay stays on screen.
                mRootView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void stop() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView == null) { return; }
                // Stops only the current load; the views stay attached.
                mWebView.stopLoading();
            }
        });
    }
}
