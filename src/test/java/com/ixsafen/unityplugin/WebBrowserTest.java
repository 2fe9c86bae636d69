package com.ixsafen.unityplugin;

import android.graphics.Color;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.cynovex.hall.Game;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-game web browser the game makes for one of its objects, and the apk's assets. */
public class WebBrowserTest extends Game {
    private UnityWebBrowser browser;
    private WebView webView;
    private ShadowWebView shadow;

    @Before
    public void makeBrowser() {
        browser = new UnityWebBrowser("Browser");
        webView = activity.findViewById(R.id.webview);
        shadow = shadowOf(webView);
    }

    private void assertSent(String line) {
        assertTrue(line + " not in " + lines(), lines().contains(line));
    }

    @Test
    public void loadsUrlsAndReportsThem() {
        assertTrue(browser.isInitialized());
        shadow.performSuccessfulPageLoadClientCallbacks();
        browser.loadURL("https://example.com/");
        assertEquals("https://example.com/", shadow.getLastLoadedUrl());
        assertSent("Browser.OnStarted https://example.com/");
        assertSent("Browser.OnLoaded https://example.com/");

        browser.addCustomHeader("X-Room", "8");
        assertEquals("8", browser.getCustomHeaderValue("X-Room"));
        browser.loadURL("https://example.com/room");
        assertEquals(Collections.singletonMap("X-Room", "8"), shadow.getLastAdditionalHttpHeaders());
        browser.removeCustomHeader("X-Room");
        assertNull(browser.getCustomHeaderValue("X-Room"));
        browser.addCustomHeader("X-Room", "9");
        browser.clearCustomHeaders();
        assertNull(browser.getCustomHeaderValue("X-Room"));
    }

    @Test
    public void pageMessagesReachTheGame() {
        WebViewClient client = shadow.getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "unity:hello"));
        assertSent("Browser.FromJs hello");
        ((a) shadow.getJavascriptInterface("Unity")).call("hi");
        assertSent("Browser.FromJs hi");
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/next"));

        client.onReceivedError(webView, -2, "host lookup", "https://down.example/");
        assertEquals("about:blank", shadow.getLastLoadedUrl());
        assertSent("Browser.OnError {\"code\":-2,\"description\":\"host lookup\",\"url\":\"https://down.example/\"}");
    }

    @Test
    public void toolbarButtons() {
        browser.setVisibility(true);
        activity.findViewById(R.id.share_button).performClick();
        assertSent("Browser.OnShare null");

        activity.findViewById(R.id.exit_button).performClick();
        assertSent("Browser.OnExit ");
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(View.GONE, ((View) activity.findViewById(R.id.top_toolbar).getParent()).getVisibility());

        activity.findViewById(R.id.exit_text).performClick();
        assertEquals(2, Collections.frequency(lines(), "Browser.OnExit "));
    }

    @Test
    public void actsOnTheWebView() {
        browser.setStyle(WebBrowserStyle.Fullscreen);
        assertEquals(View.GONE, activity.findViewById(R.id.top_toolbar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressRoot).getVisibility());
        browser.setVisibility(true);
        assertEquals(View.VISIBLE, webView.getVisibility());

        browser.SetMargins(1, 2, 3, 4);
        FrameLayout.LayoutParams margins = (FrameLayout.LayoutParams) webView.getLayoutParams();
        assertArrayEquals(new int[] {1, 2, 3, 4}, new int[] {margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin});
        browser.setBackground(Color.RED);
        assertEquals(Color.RED, shadow.getBackgroundColor());
        browser.setUserAgent("HallBrowser");
        assertEquals("HallBrowser", webView.getSettings().getUserAgentString());

        browser.loadHTML("<p>room</p>", "https://example.com/");
        assertEquals("<p>room</p>", shadow.getLastLoadDataWithBaseURL().data);
        browser.evaluateJs("start()");
        assertEquals("javascript:start()", shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory("https://example.com/1");
        shadow.pushEntryToHistory("https://example.com/2");
        browser.goBack();
        browser.goForward();
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals(1, shadow.getGoForwardInvocations());

        CookieManager.getInstance().setCookie("https://example.com/", "room=8");
        browser.clearCookies();
        assertFalse(CookieManager.getInstance().hasCookies());
        browser.destroy();
    }

    @Test
    public void keyboardVisibilityFollowsLayout() {
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        assertSent("Browser.SetKeyboardVisible false");
    }

    @Test
    public void assetsOfTheApk() throws Exception {
        assertTrue(AssetUtility.exists("hello.txt"));
        assertEquals("hello\n", new String(AssetUtility.load("hello.txt"), StandardCharsets.UTF_8));
        assertFalse(AssetUtility.exists("missing.txt"));
        assertNull(AssetUtility.load("missing.txt"));
    }
}
