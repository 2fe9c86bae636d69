/*
 * Tests drive a UnityWebBrowser registered as the game object "Browser" against the Robolectric
 * WebView that the activity holds under R.id.webview. Each check reads either the shadow's record
 * of calls made on that view or the reply lines inherited from Game, which take the form
 * "Browser.Method argument". makeBrowser runs before every test, so no test sees another's
 * browser. One test runs a real local HttpServer to show which page requests the browser fetches
 * itself, and the last test covers AssetUtility rather than the browser.
 */
package com.ixsafen.unityplugin;

import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.cynovex.hall.Game;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-game web browser the game makes for one of its objects, and the apk's assets. */
public class WebBrowserTest extends Game {
    /**
     * The shadow is Robolectric's record of what was done to webView, such as URLs loaded,
     * headers, history moves and background.
     */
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
        // The failure message lists every line sent so far, to show what arrived instead.
        assertTrue(line + " not in " + lines(), lines().contains(line));
    }

    @Test
    public void loadsUrlsAndReportsThem() {
        assertTrue(browser.isInitialized());
        // Makes each later load fire the client's page-started and page-finished callbacks, so it
        // must come before loadURL for OnStarted and OnLoaded to be sent.
        shadow.performSuccessfulPageLoadClientCallbacks();
        browser.loadURL("https://example.com/");
        assertEquals("https://example.com/", shadow.getLastLoadedUrl());
        assertSent("Browser.OnStarted https://example.com/");
        assertSent("Browser.OnLoaded https://example.com/");

        browser.addCustomHeader("X-Room", "8");
        assertEquals("8", browser.getCustomHeaderValue("X-Room"));
        browser.loadURL("https://example.com/room");
        // The custom headers go to the WebView as the additional headers of the load.
        assertEquals(Collections.singletonMap("X-Room", "8"), shadow.getLastAdditionalHttpHeaders());
        browser.removeCustomHeader("X-Room");
        // Removing one header and clearing all of them both leave its value as null.
        assertNull(browser.getCustomHeaderValue("X-Room"));
        browser.addCustomHeader("X-Room", "9");
        browser.clearCustomHeaders();
        assertNull(browser.getCustomHeaderValue("X-Room"));
    }

    @Test
    public void pageMessagesReachTheGame() {
        WebViewClient client = shadow.getWebViewClient();
        // A "unity:" URL is consumed (true) and the text after the colon is forwarded, so
        // "unity:hello" gives "Browser.FromJs hello".
        assertTrue(client.shouldOverrideUrlLoading(webView, "unity:hello"));
        assertSent("Browser.FromJs hello");
        ((WebViewEventHandler) shadow.getJavascriptInterface("Unity")).call("hi");
        assertSent("Browser.FromJs hi");
        // Any other URL returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/next"));

        // On an error the view is switched to about:blank, and code, description and URL are sent
        // as one JSON object.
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
        // The exit reply has an empty argument, so the expected line ends in a space.
        assertSent("Browser.OnExit ");
        assertEquals(View.GONE, webView.getVisibility());
        // Exit hides the toolbar's parent as well as the WebView.
        assertEquals(View.GONE, ((View) activity.findViewById(R.id.top_toolbar).getParent()).getVisibility());

        activity.findViewById(R.id.exit_text).performClick();
        // exit_text is a second exit control, so there are two OnExit lines after both clicks.
        assertEquals(2, Collections.frequency(lines(), "Browser.OnExit "));
    }

    @Test
    public void actsOnTheWebView() {
        browser.setStyle(WebBrowserStyle.Fullscreen);
        assertEquals(View.GONE, activity.findViewById(R.id.top_toolbar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressRoot).getVisibility());
        // Making the browser visible in the Fullscreen style leaves the toolbar hidden.
        browser.setVisibility(true);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.top_toolbar).getVisibility());

        browser.SetMargins(1, 2, 3, 4);
        FrameLayout.LayoutParams margins = (FrameLayout.LayoutParams) webView.getLayoutParams();
        // The margins are taken in left, top, right, bottom order.
        assertArrayEquals(new int[] {1, 2, 3, 4}, new int[] {margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin});
        browser.setBackground(Color.RED);
        assertEquals(Color.RED, shadow.getBackgroundColor());
        browser.setUserAgent("HallBrowser");
        assertEquals("HallBrowser", webView.getSettings().getUserAgentString());

        browser.loadHTML("<p>room</p>", "https://example.com/");
        assertEquals("<p>room</p>", shadow.getLastLoadDataWithBaseURL().data);
        browser.evaluateJs("start()");
        // JavaScript is run as a "javascript:" URL load, so "start()" becomes
        // "javascript:start()".
        assertEquals("javascript:start()", shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory("https://example.com/1");
        // Two history entries give goBack a page to return to; each call is counted once.
        shadow.pushEntryToHistory("https://example.com/2");
        browser.goBack();
        browser.goForward();
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals(1, shadow.getGoForwardInvocations());

        CookieManager.getInstance().setCookie("https://example.com/", "room=8");
        browser.clearCookies();
        // hasCookies is false afterwards, so the cookie set just before is removed.
        assertFalse(CookieManager.getInstance().hasCookies());
        browser.destroy();
    }

    /** A page's own GETs carry the custom headers and cookies, to the host that loadURL loaded alone. */
    @Test
    public void customHeadersStayWithTheLoadedSite() throws Exception {
        // Synchronized because the server's handler adds to this list on its own thread while the
        // test reads it.
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the system pick a free port, which is read back to build the site URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Headers headers = exchange.getRequestHeaders();
            // Each request is recorded as "path X-Room Cookie", with "null" for a header that is
            // absent.
            seen.add(exchange.getRequestURI().getPath() + " " + headers.getFirst("X-Room") + " " + headers.getFirst("Cookie"));
            // The GBK charset shows that the response's encoding is taken from its Content-Type.
            exchange.getResponseHeaders().add("Content-Type", "text/javascript; charset=GBK");
            exchange.getResponseHeaders().add("Set-Cookie", "seat=3");
            // The body length 2 matches the two bytes of "ok".
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        String site = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            browser.addCustomHeader("X-Room", "8");
            browser.loadURL(site + "/room");
            // The cookie is set after loadURL and still reaches the server, so cookies are read
            // when each request is made.
            CookieManager.getInstance().setCookie(site, "sid=1");
            WebViewClient client = shadow.getWebViewClient();

            WebResourceResponse script = client.shouldInterceptRequest(webView, request("GET", site + "/app.js"));
            assertEquals("ok", new String(script.getData().readAllBytes(), StandardCharsets.UTF_8));
            assertEquals("GBK", script.getEncoding());
            // Expected record: path /app.js, header value 8, cookie sid=1.
            assertEquals("/app.js 8 sid=1", seen.get(0));
            assertTrue(CookieManager.getInstance().getCookie(site).contains("seat=3"));

            assertNull(client.shouldInterceptRequest(webView, request("POST", site + "/form")));
            assertNull(client.shouldInterceptRequest(webView, request("GET", "http://localhost:" + server.getAddress().getPort() + "/ad.js")));
            // Only the first GET reached the server; the POST and the other host returned null and
            // were left to the WebView.
            assertEquals(1, seen.size());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    /**
     * Only the method and URL vary; the request sends no headers of its own and is never for the
     * main frame.
     */
    private static WebResourceRequest request(String method, String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void keyboardVisibilityFollowsLayout() {
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        // A layout pass with no keyboard shown reports it as not visible.
        assertSent("Browser.SetKeyboardVisible false");
    }

    @Test
    public void assetsOfTheApk() throws Exception {
        assertTrue(AssetUtility.exists("hello.txt"));
        assertEquals("hello\n", new String(AssetUtility.load("hello.txt"), StandardCharsets.UTF_8));
        assertFalse(AssetUtility.exists("missing.txt"));
        // A missing asset gives false and null rather than an exception.
        assertNull(AssetUtility.load("missing.txt"));
    }
}
