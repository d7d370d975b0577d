/*
 * Bridges native code and the Java browser manager in both directions. Each browser command posts
 * a lambda to the activity's UI thread that forwards to the attached CefJavaManager, so native
 * callers on any thread reach the WebView on the UI thread. setJavaManager must have run before
 * any posted command executes, since every lambda dereferences mJavaManager. The native methods
 * carry web events, load status and log lines back out.
 */
package com.wellaren.sampmobilecef;

import android.app.Activity;
import android.util.Log;

@SuppressWarnings("unused")
public class CefClientManager {
    private final Activity mInstance;
    private CefJavaManager mJavaManager;

    public CefClientManager(Activity instance) {
        mInstance = instance;
        // initJava is native and runs during construction, before any Java manager can be
        // attached, so mJavaManager is still null at this point.
        initJava();
    }
    // Initialize browser
    public void initBrowser(String url) {
        // mJavaManager is read when the UI thread runs the lambda, not when it is posted.
        mInstance.runOnUiThread(() -> mJavaManager.initBrowser(url));
    }
    // Destroy browser
    public void destroyBrowser() {
        mInstance.runOnUiThread(() -> mJavaManager.destroyBrowser());
    }
    // Show browser
    public void showBrowser() {
        mInstance.runOnUiThread(() -> mJavaManager.showBrowserView());
    }
    // Hide browser
    public void hideBrowser() {
        mInstance.runOnUiThread(() -> mJavaManager.hideBrowserView());
    }
    // Set new browser URL
    public void setBrowserUrl(String url) {
        mInstance.runOnUiThread(() -> mJavaManager.setBrowserUrl(url));
    }
    // Change browser focus
    public void changeBrowserFocus(boolean isFocused) {
        mInstance.runOnUiThread(() -> mJavaManager.changeBrowserFocus(isFocused));
    }
    // Send server event to web view
    public void sendServerEventToJava(String event, String data) {
        // The event goes toward the page: CefJavaManager passes it to CefWebInterface, which calls
        // the JavaScript callback registered for this event name.
        mInstance.runOnUiThread(() -> mJavaManager.sendServerEventToWebView(event, data));
    }
    // Set(attach) CefJavaManager object to CefClientManager
    public void setJavaManager(CefJavaManager manager) {
        // A null manager is rejected and any previously attached manager stays in place.
        if (manager == null) {
            Log.e(getClass().getSimpleName(), "Failed to set up java manager");
            return;
        }
        this.mJavaManager = manager;
        this.printLog(this.mJavaManager.JAVA_LOG_PREFIX, "Java manager has been set up");
        this.printLog(this.mJavaManager.JAVA_LOG_PREFIX, String.format("Library version: %s", "1.0.0"));
    }

    // Declare native methods
    public native void initJava();
    /**
     * CefJavaManager calls these two to pass page events and load results outward; printLog is the
     * log sink every Java class here writes through.
     */
    public native void sendClientEventToClient(String event, String data);
    public native void sendBrowserInitStatusToClient(boolean status, int networkError);
    public native void printLog(String prefix, String text);
}
