/*
 * Launches MainActivity under Robolectric and checks the start state: the content view's first
 * child is the root FrameLayout, and its first child must be a PhoneHUD that begins hidden.
 */
package com.renlelio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.renlelio.game.launcher.PhoneHUD;

import nativeclient.ShadowCefClientManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsWithHiddenPhoneAndJoinedBrowserManagers() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ViewGroup root = activity.findViewById(android.R.id.content);
        View phone = ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        assertTrue(phone instanceof PhoneHUD);
        assertEquals(View.GONE, phone.getVisibility());

        // ShadowCefClientManager.manager is the instance whose initJava ran during setup; its
        // shadow keeps every printLog text, which must include both managers' setup messages.
        ShadowCefClientManager client = Shadow.extract(ShadowCefClientManager.manager);
        assertTrue(client.logs.contains("Client manager has been set up"));
        assertTrue(client.logs.contains("Java manager has been set up"));
    }
}
