/*
 * Routes the page's JavaScript console output to the client log through the manager's client
 * manager, formatted as "Console (source:line): message"; returning true marks each message as
 * handled.
 */
package com.wellaren.sampmobilecef;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

public class CefWebChromeClient extends WebChromeClient {
    private final CefJavaManager mJavaManager;

    public CefWebChromeClient(CefJavaManager javaManager) {
        mJavaManager = javaManager;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        mJavaManager.getClientManager().printLog(mJavaManager.JAVA_LOG_PREFIX, String.format("Console (%s:%d): %s",
            consoleMessage.sourceId(), consoleMessage.lineNumber(), consoleMessage.message()));
        return true;
    }
}
