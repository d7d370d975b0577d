/*
 * Owns one WebView inside a CefFrameLayout container that is laid over the given root FrameLayout.
 * initBrowser inflates the layout, wires the clients and the "Cef" JavaScript interface, and loads
 * a URL; show, hide, URL, focus and event commands check isBrowserCreated first and only log when
 * no browser exists. destroyBrowser tears the WebView and container down in a fixed order. Events
 * leave through the client manager's native methods. setClientManager must precede initBrowser and
 * the other commands, since nearly every method logs through mClientManager.
 */
package com.wellaren.sampmobilecef;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

@SuppressWarnings("unused")
public class CefJavaManager {
    /**
     * Instance field that the other classes also read as the prefix for their log lines.
     */
    public final String JAVA_LOG_PREFIX = "Java";

    private final Activity mInstance;
    private CefClientManager mClientManager;

    private final FrameLayout mRootView;
    private CefFrameLayout mView;
    private WebView mWebView;
    private CefWebInterface mWebViewInterface;

    public CefJavaManager(FrameLayout rootView, Activity activity) {
        mRootView = rootView;
        mInstance = activity;
    }

    /**
     * The container is filled from the layout, added to the root at full size and left GONE, so
     * nothing appears until showBrowserView; the WebView is then found by id inside it.
     */
    private void createView() {
        LayoutInflater inflater = (LayoutInflater) mInstance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = new CefFrameLayout(mInstance);

        inflater.inflate(R.layout.cef_layout, mView, true);
        mRootView.addView(mView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mView.setVisibility(View.GONE);

        mWebView = mView.findViewById(R.id.webview);
        mClientManager.printLog(JAVA_LOG_PREFIX, "The browser view has been created");
    }
    /**
     * Removes the container from whatever parent holds it and drops the reference; destroyBrowser
     * calls this only after the WebView itself is destroyed.
     */
    private void destroyView() {
        if (mView.getParent() != null)
            ((ViewManager)mView.getParent()).removeView(mView);

        mView = null;
    }
    public void showBrowserView() {
        if (!isBrowserCreated()) {
            mClientManager.printLog(JAVA_LOG_PREFIX, "Unable to show browser. The browser has not been initialized");
            return;
        }
        mView.setVisibility(View.VISIBLE);
        mClientManager.printLog(JAVA_LOG_PREFIX, "The browser has been shown");
    }
    public void hideBrowserView() {
        if (!isBrowserCreated()) {
            mClientManager.printLog(JAVA_LOG_PREFIX, "Unable to hide browser. The browser has not been initialized");
            return;
        }
        mView.setVisibility(View.GONE);
        mClientManager.printLog(JAVA_LOG_PREFIX, "The browser has been hidden");
    }
    /**
     * An existing browser is fully destroyed before a new container and WebView are created.
     */
    public void initBrowser(String url) {
        if (isBrowserCreated()) {
            destroyBrowser();
            mClientManager.printLog(JAVA_LOG_PREFIX, "Previous browser initialization was destroyed");
        }
        createView();
        if (!mView.isHardwareAccelerated())
            mClientManager.printLog(JAVA_LOG_PREFIX, "Hardware acceleration is not enabled in the application," +
                " be sure to enable it to speed up WebView." +
                " Docs: https://developer.android.com/topic/performance/hardware-accel");
        mWebView.setWebViewClient(new CefWebViewClient(this));
        mWebView.setWebChromeClient(new CefWebChromeClient(this));
        // JavaScript must be on for the page and the "Cef" interface to work, and isBrowserCreated
        // also checks this setting.
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebViewInterface = new CefWebInterface(this.mWebView, this);
        // Pages see the CefWebInterface methods under the global name "Cef".
        mWebView.addJavascriptInterface(mWebViewInterface, "Cef");

        // The WebView stays INVISIBLE inside the container while the page loads; this method never
        // makes it visible.
        mWebView.setVisibility(View.INVISIBLE);
        mWebView.loadUrl(url);
        mClientManager.printLog(JAVA_LOG_PREFIX, String.format("The browser was initialized (URL: %s)", url));
    }
    public void destroyBrowser() {
        if (!isBrowserCreated()) {
            mClientManager.printLog(JAVA_LOG_PREFIX, "Unable to destroy the browser. The browser has not been created");
            return;
        }
        // Hiding must come first, because hideBrowserView checks isBrowserCreated, which is false
        // once mWebView is cleared below.
        hideBrowserView();
        mWebView.clearHistory();
        mWebView.clearCache(true);

        // Replacing the page with about:blank and pausing stops the old page before the WebView is
        // detached and destroyed.
        mWebView.loadUrl("about:blank");
        mWebView.onPause();

        mWebView.destroyDrawingCache();
        if (mWebView.getParent() != null)
            ((ViewGroup)mWebView.getParent()).removeView(mWebView);

        mWebView.removeAllViews();
        mWebView.destroy();

        // With both fields null, isBrowserCreated returns false from here on, so later commands
        // only log.
        mWebView = null;
        mWebViewInterface = null;
        destroyView();
        mClientManager.printLog(JAVA_LOG_PREFIX, "The browser was destroyed");
    }
    public void setBrowserUrl(String url) {
        if (!isBrowserCreated()) {
            mClientManager.printLog(JAVA_LOG_PREFIX, "Unable to change the browser address. The browser has not been initialized");
            return;
        }
        // As in initBrowser, the WebView is made INVISIBLE before the new load starts.
        mWebView.setVisibility(View.INVISIBLE);
        mWebView.loadUrl(url);
        mClientManager.printLog(JAVA_LOG_PREFIX, String.format("The URL address of the browser has been changed (new URL: %s)", url));
    }
    public void changeBrowserFocus(boolean isFocused) {
        if (!isBrowserCreated()) {
            mClientManager.printLog(JAVA_LOG_PREFIX, "Unable to change the focus state. Browser has not been initialised");
            return;
        }
        // Focus is the inverse of the container's intercept flag: focused passes false, unfocused
        // passes true.
        mView.setInterceptTouches(!isFocused);
        mClientManager.printLog(JAVA_LOG_PREFIX, String.format("The new browser focus state: %s", isFocused ? "focused" : "unfocused"));
    }
    public void sendServerEventToWebView(String event, String data) {
        if (!isBrowserCreated()) {
            mClientManager.printLog(JAVA_LOG_PREFIX, "Unable to send event to WebView. Browser has not been initialised");
            return;
        }
        this.mWebViewInterface.sendServerEventToJavaScript(event, data);
    }

    /**
     * Both methods pass straight through to the client manager's native methods without any check.
     */
    public void sendClientEventToJava(String event, String data) {
        mClientManager.sendClientEventToClient(event, data);
    }
    public void sendBrowserInitStatusToJava(boolean isSuccess, int networkError) {
        mClientManager.sendBrowserInitStatusToClient(isSuccess, networkError);
    }

    /* Getters & Setters */
    public void setClientManager(CefClientManager cefClientManager) {
        // A null manager is rejected and the previous one, if any, is kept.
        if (cefClientManager == null) {
            Log.e(getClass().getSimpleName(), "Failed to set up client manager");
            return;
        }
        this.mClientManager = cefClientManager;
        mClientManager.printLog(JAVA_LOG_PREFIX, "Client manager has been set up");
    }

    public CefClientManager getClientManager() {
        return this.mClientManager;
    }
    /**
     * False when no container exists, otherwise true only while the container is VISIBLE.
     */
    public boolean isShow() {
        if (this.mView == null)
            return false;
        return this.mView.getVisibility() == View.VISIBLE;
    }

    /**
     * Created means all of these hold: a WebView exists, it reports a URL, the interface object is
     * set, and JavaScript is on. For example, a new manager with mWebView null gives false.
     */
    private boolean isBrowserCreated() {
        if (this.mWebView != null) {
            return this.mWebView.getUrl() != null &&
                this.mWebViewInterface != null &&
                this.mWebView.getSettings().getJavaScriptEnabled();
        }
        return false;
    }
}
