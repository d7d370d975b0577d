/*
 * Stand-in for the game's native client (the .so behind CefClientManager's native methods): a Robolectric
 * shadow that keeps and prints what it is handed. Like the real client, it holds the manager that called
 * initJava, so a run can call the manager's public methods as the client would.
 */
package nativeclient;

import com.wellaren.sampmobilecef.CefClientManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(CefClientManager.class)
public class ShadowCefClientManager {
    public static CefClientManager manager;

    public final List<String> logs = new ArrayList<>();
    public final List<String> clientEvents = new ArrayList<>();
    public final List<String> initStatuses = new ArrayList<>();

    @RealObject
    private CefClientManager realObject;

    @Implementation
    protected void initJava() {
        manager = realObject;
        System.out.println("[client] initJava");
    }

    @Implementation
    protected void printLog(String prefix, String text) {
        logs.add(text);
        System.out.printf("[client] [%s] %s%n", prefix, text);
    }

    @Implementation
    protected void sendClientEventToClient(String event, String data) {
        clientEvents.add(event + ":" + data);
        System.out.printf("[client] event %s: %s%n", event, data);
    }

    @Implementation
    protected void sendBrowserInitStatusToClient(boolean status, int networkError) {
        initStatuses.add(status + "," + networkError);
        System.out.printf("[client] browser init status %s, %d%n", status, networkError);
    }
}
