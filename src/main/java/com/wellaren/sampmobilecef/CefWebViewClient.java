/*
 * Turns page-load callbacks into one init status for the manager. mFailed is cleared when a load
 * starts and set on an error. A load that errored therefore reports only false with its error
 * code, while a clean load makes the WebView visible and reports true with code 0.
 */
package com.wellaren.sampmobilecef;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CefWebViewClient extends WebViewClient {
    private final CefJavaManager mJavaManager;
    private boolean mFailed;

    public CefWebViewClient(CefJavaManager javaManager) {
        mJavaManager = javaManager;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        mFailed = false;
    }

    // Called for errors of the main page only
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        mFailed = true;
        mJavaManager.sendBrowserInitStatusToJava(false, errorCode);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (mFailed)
            return;
        view.setVisibility(View.VISIBLE);
        mJavaManager.sendBrowserInitStatusToJava(true, 0);
    }
}
