/*
 * Carries events between page JavaScript and the host. Pages register one callback function name
 * per event and send their own events out; server events are delivered by evaluating the
 * registered function. The events map from event name to function name is shared. Its two users
 * are synchronized because JavaScript interface methods run on a WebView background thread while
 * server events arrive on the UI thread.
 */
package com.wellaren.sampmobilecef;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;

import java.util.HashMap;

@SuppressWarnings("unused")
public class CefWebInterface {
    private final Gson gson;
    private WebView mWebView;
    private CefJavaManager mJavaManager;
    private HashMap<String, String> events;

    CefWebInterface(WebView view, CefJavaManager javaManager) {
        gson = new Gson();
        events = new HashMap<>();

        this.mWebView = view;
        this.mJavaManager = javaManager;
    }

    /**
     * Builds a call such as cb("hi") from callback cb and data hi, because Gson writes the data as
     * a quoted, escaped JSON string; null data becomes cb(null). The evaluation result is ignored.
     */
    public synchronized void sendServerEventToJavaScript(String event, String data) {
        String eventCallback = events.get(event);
        if (eventCallback == null) {
            mJavaManager.getClientManager().printLog(
                mJavaManager.JAVA_LOG_PREFIX,
                String.format("Event (%s) was sent from server, but no callbacks were found in JavaScript", event)
            );
            return;
        }
        mWebView.evaluateJavascript(String.format("%s(%s)", eventCallback, gson.toJson(gson.toJsonTree(data))), null);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void sendEvent(String event, String data) {
        // Only a null name is rejected; data is forwarded as given, including null.
        if (event == null) {
            mJavaManager.getClientManager().printLog(mJavaManager.JAVA_LOG_PREFIX, "Can't send an event to a server with no name");
            return;
        }
        mJavaManager.sendClientEventToJava(event, data);
        mJavaManager.getClientManager().printLog(
            mJavaManager.JAVA_LOG_PREFIX,
            String.format("Event (%s) was sent to a server", event)
        );
    }
    @SuppressWarnings("unused")
    @JavascriptInterface
    public synchronized void registerEventCallback(String event, String eventCallback) {
        // Each event name keeps one callback, so a later registration replaces the earlier one.
        if (events.get(event) != null)
            events.remove(event);
        events.put(event, eventCallback);

        mJavaManager.getClientManager().printLog(
            mJavaManager.JAVA_LOG_PREFIX,
            String.format("Event (%s) was registered in JavaScript, callback function: %s", event, eventCallback)
        );
    }
}
