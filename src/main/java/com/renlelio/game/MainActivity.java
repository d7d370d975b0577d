/*
 * Builds the screen as a single FrameLayout. The PhoneHUD fills it as its first child. A
 * CefJavaManager is then given that root, a CefClientManager is created, and each manager is
 * handed the other so calls can cross between them in both directions.
 */
package com.renlelio.game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.renlelio.game.launcher.PhoneHUD;
import com.wellaren.sampmobilecef.CefClientManager;
import com.wellaren.sampmobilecef.CefJavaManager;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        setContentView(root);
        root.addView(new PhoneHUD(this), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        CefJavaManager javaManager = new CefJavaManager(root, this);
        CefClientManager clientManager = new CefClientManager(this);
        javaManager.setClientManager(clientManager);
        clientManager.setJavaManager(javaManager);
    }
}
