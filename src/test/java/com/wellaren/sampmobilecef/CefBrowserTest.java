/*
 * Checks the browser bridge end to end inside MainActivity. Calls go in through the
 * CefClientManager that ran initJava. Results are read from the root FrameLayout, from the WebView
 * found by R.id.webview, and from the lists the client manager's shadow fills in printLog,
 * sendClientEventToClient and sendBrowserInitStatusToClient. After initBrowser, the root holds the
 * HUD at index 0 and a CefFrameLayout at index 1. Page loads are played out by loadPage, which
 * calls the WebViewClient callbacks itself.
 */
package com.wellaren.sampmobilecef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renlelio.game.MainActivity;

import java.util.Arrays;
import java.util.List;

import nativeclient.ShadowCefClientManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class CefBrowserTest {
    private static final String URL = "https://ui.example/index.html";

    private MainActivity activity;
    private ViewGroup root;
    private CefClientManager manager;
    private ShadowCefClientManager client;

    @Before
    public void startActivity() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Set by the shadow's initJava during activity setup, so it is the manager that
        // MainActivity wired up.
        manager = ShadowCefClientManager.manager;
        client = Shadow.extract(manager);
    }

    @Test
    public void initShowsLoadedPageAndTellsClient() {
        manager.initBrowser(URL);
        View layer = root.getChildAt(1);
        WebView webView = webView();
        assertTrue(layer instanceof CefFrameLayout);
        // Until a load finishes, the layer stays GONE and the WebView INVISIBLE; the page reaches
        // native code through the "Cef" JavaScript interface.
        assertEquals(View.GONE, layer.getVisibility());
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(webView).getJavascriptInterface("Cef") instanceof CefWebInterface);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());

        loadPage(webView);
        assertEquals(View.VISIBLE, webView.getVisibility());
        // One finished load reports exactly one status: true, with error code 0.
        assertEquals(List.of("true,0"), client.initStatuses);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void failedLoadTellsClientTheErrorCode() {
        manager.initBrowser(URL);
        WebView webView = webView();
        WebViewClient pageClient = shadowOf(webView).getWebViewClient();
        pageClient.onPageStarted(webView, URL, null);
        // The error comes between start and finish, so finish sees the failure flag and neither
        // reports success nor shows the page.
        pageClient.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", URL);
        pageClient.onPageFinished(webView, URL);
        assertEquals(List.of("false," + WebViewClient.ERROR_HOST_LOOKUP), client.initStatuses);
        assertEquals(View.INVISIBLE, webView.getVisibility());
    }

    @Test
    public void secondInitReplacesTheFirst() {
        manager.initBrowser(URL);
        WebView first = webView();
        manager.initBrowser("https://ui.example/other.html");
        // Still two children, because the old layer is replaced rather than stacked, and the old
        // WebView is destroyed.
        assertEquals(2, root.getChildCount());
        assertTrue(shadowOf(first).wasDestroyCalled());
        assertEquals("https://ui.example/other.html", shadowOf(webView()).getLastLoadedUrl());
        assertTrue(client.logs.contains("Previous browser initialization was destroyed"));
    }

    @Test
    public void callsBeforeInitLogThatBrowserIsNotInitialized() {
        manager.showBrowser();
        manager.hideBrowser();
        manager.setBrowserUrl(URL);
        manager.changeBrowserFocus(true);
        manager.sendServerEventToJava("ev", "data");
        manager.destroyBrowser();
        assertTrue(client.logs.containsAll(Arrays.asList(
            "Unable to show browser. The browser has not been initialized",
            "Unable to hide browser. The browser has not been initialized",
            "Unable to change the browser address. The browser has not been initialized",
            "Unable to change the focus state. Browser has not been initialised",
            "Unable to send event to WebView. Browser has not been initialised",
            "Unable to destroy the browser. The browser has not been created")));
        // Every call made before init only logs; nothing is added to the root, which keeps just
        // the HUD.
        assertEquals(1, root.getChildCount());
    }

    @Test
    public void showAndHideBrowser() {
        manager.initBrowser(URL);
        manager.showBrowser();
        assertEquals(View.VISIBLE, root.getChildAt(1).getVisibility());
        manager.hideBrowser();
        assertEquals(View.GONE, root.getChildAt(1).getVisibility());
    }

    @Test
    public void setBrowserUrlLoadsNewAddress() {
        manager.initBrowser(URL);
        WebView webView = webView();
        loadPage(webView);
        manager.setBrowserUrl("https://ui.example/shop.html");
        assertEquals("https://ui.example/shop.html", shadowOf(webView).getLastLoadedUrl());
        // Loading a new address hides the page again until that load finishes.
        assertEquals(View.INVISIBLE, webView.getVisibility());
        loadPage(webView);
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void unfocusedBrowserLetsTouchesThroughToTheGame() {
        manager.initBrowser(URL);
        manager.showBrowser();
        WebView webView = webView();
        loadPage(webView);
        // Lets the root be laid out, so it has a size for the WebView to copy.
        shadowOf(Looper.getMainLooper()).idle();
        webView.setRight(root.getWidth()); // Robolectric's WebView doesn't size itself
        webView.setBottom(root.getHeight());
        int[] pageTouches = {0};
        // The listener counts each touch the page receives and consumes it, since the count is
        // always above 0 after incrementing.
        webView.setOnTouchListener((v, event) -> ++pageTouches[0] > 0);

        manager.changeBrowserFocus(false);
        // Unfocused, CefFrameLayout drops the event before its children see it, so the root
        // reports it unhandled and the page count stays 0.
        assertFalse(root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        assertEquals(0, pageTouches[0]);

        manager.changeBrowserFocus(true);
        // Focused, the same touch at (10, 10) lands inside the page and is consumed by the
        // listener.
        assertTrue(root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        assertEquals(1, pageTouches[0]);
    }

    @Test
    public void serverEventReachesRegisteredJavaScriptCallback() {
        manager.initBrowser(URL);
        WebView webView = webView();
        ((CefWebInterface) shadowOf(webView).getJavascriptInterface("Cef")).registerEventCallback("balance", "onBalance");
        manager.sendServerEventToJava("balance", "1500");
        // Server data is passed as one quoted string argument to the registered function.
        assertEquals("onBalance(\"1500\")", shadowOf(webView).getLastEvaluatedJavascript());

        manager.sendServerEventToJava("unknown", "x");
        // An event with no registered callback evaluates nothing, so the last script is unchanged,
        // and it is logged instead.
        assertEquals("onBalance(\"1500\")", shadowOf(webView).getLastEvaluatedJavascript());
        assertTrue(client.logs.contains("Event (unknown) was sent from server, but no callbacks were found in JavaScript"));
    }

    @Test
    public void pageEventReachesClientAndNamelessOneIsLogged() {
        manager.initBrowser(URL);
        CefWebInterface cef = (CefWebInterface) shadowOf(webView()).getJavascriptInterface("Cef");
        cef.sendEvent("buy", "{\"item\":7}");
        cef.sendEvent(null, "lost");
        // Named page events reach the client as "name:data"; the nameless one is dropped and
        // logged.
        assertEquals(List.of("buy:{\"item\":7}"), client.clientEvents);
        assertTrue(client.logs.contains("Can't send an event to a server with no name"));
    }

    @Test
    public void destroyRemovesLayerAndWebView() {
        manager.initBrowser(URL);
        WebView webView = webView();
        manager.destroyBrowser();
        assertEquals(1, root.getChildCount());
        // Destroying detaches the WebView, calls destroy on it and removes the layer, leaving only
        // the HUD.
        assertNull(webView.getParent());
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertTrue(client.logs.contains("The browser was destroyed"));
    }

    @Test
    public void consoleMessagesReachClientLog() {
        manager.initBrowser(URL);
        shadowOf(webView()).getWebChromeClient().onConsoleMessage(
            new ConsoleMessage("ready", "https://ui.example/app.js", 12, ConsoleMessage.MessageLevel.LOG));
        // The console line is built from the message's source and line number.
        assertTrue(client.logs.contains("Console (https://ui.example/app.js:12): ready"));
    }

    private static void loadPage(WebView webView) {
        // Starts and finishes a load of the last requested URL; onPageStarted comes first so any
        // earlier failure flag is cleared.
        String url = shadowOf(webView).getLastLoadedUrl();
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    private WebView webView() {
        // Looked up on each call, so after a second init it returns the new WebView.
        return activity.findViewById(R.id.webview);
    }
}
