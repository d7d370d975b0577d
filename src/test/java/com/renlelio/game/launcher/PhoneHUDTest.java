/*
 * Exercises PhoneHUD inside a real MainActivity under Robolectric: opening and closing, the lock
 * screen, the app grid, web apps, settings, dragging, the see-through mode and the news app. Views
 * are reached by child index from the HUD (phone, then its top bar, screen and lock screen) or by
 * their visible text, so reordering PhoneHUD's children breaks these tests. Animations and timers
 * advance on the paused main looper's clock. The news tests also wait in real time for loads from
 * a local HTTP server started once for the class.
 */
package com.renlelio.game.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlelio.game.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneHUDTest {
    /**
     * Shared by every test and stopped in stopNewsServer, so the port is bound only once per class
     * run.
     */
    private static HttpServer newsServer;

    private MainActivity activity;
    private PhoneHUD hud;
    private ViewGroup phone;
    private ViewGroup topBar;
    private ViewGroup screen;
    private ViewGroup lockScreen;
    private WebView webView;

    /** The game's news server stand-in (stubs/newsserver), plus a reply without "news". */
    @BeforeClass
    public static void startNewsServer() throws Exception {
        newsServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
        newsServer.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // "/empty.json" answers an empty JSON object so the app sees a reply with no news; any
            // other path is read from stubs/newsserver, relative to the working directory.
            byte[] body = path.equals("/empty.json") ? "{}".getBytes() : Files.readAllBytes(Paths.get("stubs/newsserver" + path));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        newsServer.start();
    }

    @AfterClass
    public static void stopNewsServer() {
        newsServer.stop(0);
    }

    @Before
    public void startActivity() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The HUD is the first child of the activity's root FrameLayout, which is itself the first
        // child of the content view.
        hud = (PhoneHUD) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        phone = (ViewGroup) hud.getChildAt(0);
        topBar = (ViewGroup) phone.getChildAt(0);
        screen = (ViewGroup) phone.getChildAt(1);
        lockScreen = (ViewGroup) phone.getChildAt(2);
        // Screen children used here: 0 is the boot logo, 1 the WebView, 2 the app grid and 3 the
        // container that Config and Noticias fill.
        webView = (WebView) screen.getChildAt(1);
    }

    @Test
    public void opensThroughBootLogoToLockScreenAndCloseResets() {
        hud.open();
        assertEquals(View.VISIBLE, hud.getVisibility());
        // Right after open, the phone sits 400 px below its place and is fully transparent; the
        // 4000 ms idle below lets the slide-in and the boot logo finish.
        assertEquals(400f, phone.getTranslationY(), 0.01f);
        assertEquals(0f, phone.getAlpha(), 0.01f);
        idle(300);
        assertEquals(View.VISIBLE, screen.getChildAt(0).getVisibility());

        idle(4000);
        assertEquals(0f, phone.getTranslationY(), 0.01f);
        assertEquals(1f, phone.getAlpha(), 0.01f);
        assertEquals(View.GONE, screen.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, lockScreen.getVisibility());
        Date now = new Date();
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(now), text(lockScreen.getChildAt(0)));
        assertEquals(new SimpleDateFormat("EEEE", new Locale("pt", "BR")).format(now), text(lockScreen.getChildAt(2)));
        assertTrue(text(lockScreen.getChildAt(1)).matches("\\d\\d:\\d\\d"));

        // Lock screen child 3 unlocks and top bar child 4 closes. Closing must also drop the open
        // web app, which assertAppsShownAndWebViewBlank checks.
        lockScreen.getChildAt(3).performClick();
        idle(500);
        click("Loja");
        topBar.getChildAt(4).performClick();
        idle(1000);
        assertEquals(View.GONE, hud.getVisibility());
        assertAppsShownAndWebViewBlank();
    }

    @Test
    public void unlockShowsAppsAndClockKeepsTickingAfterReopen() {
        openUnlocked();
        assertEquals(View.GONE, lockScreen.getVisibility());
        assertEquals(View.VISIBLE, screen.getChildAt(2).getVisibility());
        TextView clock = (TextView) topBar.getChildAt(3);
        // Thirty seconds of looper time lets the clock's timer fire and write two-digit hours and
        // minutes.
        idle(30000);
        assertTrue(clock.getText().toString().matches("\\d\\d:\\d\\d"));

        hud.close();
        idle(1000);
        hud.toggle();
        // The clock is overwritten after close and reopen, so the match below passes only if the
        // timer runs again after reopening.
        clock.setText("--");
        idle(30000);
        assertTrue(clock.getText().toString().matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void webAppsOpenTheirAddressAndBackReturnsToApps() {
        openUnlocked();
        String[][] apps = {{"Loja", "https://www.store.example"}, {"YouTube", "https://m.youtube.com"}, {"ChatGPT", "https://www.chatgpt.com"}};
        for (String[] app : apps) {
            click(app[0]);
            assertEquals(View.VISIBLE, webView.getVisibility());
            assertEquals(app[1], shadowOf(webView).getLastLoadedUrl());
            assertEquals(View.VISIBLE, topBar.getChildAt(0).getVisibility());

            int goBacks = shadowOf(webView).getGoBackInvocations();
            // With history, the back button (top bar child 0) must call goBack and stay in the web
            // view; without history, back returns to the grid and blanks the page.
            shadowOf(webView).setCanGoBack(true);
            topBar.getChildAt(0).performClick();
            assertEquals(goBacks + 1, shadowOf(webView).getGoBackInvocations());
            assertEquals(View.VISIBLE, webView.getVisibility());

            shadowOf(webView).setCanGoBack(false);
            topBar.getChildAt(0).performClick();
            assertAppsShownAndWebViewBlank();
        }
    }

    @Test
    public void youtubeWatchLinkOpensOutsideAndFullscreenViewCoversScreen() {
        openUnlocked();
        click("YouTube");
        // Watch links are claimed (true) and sent out as an ACTION_VIEW intent; other YouTube
        // pages return false and load in the WebView.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://m.youtube.com/watch?v=abc"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://m.youtube.com/watch?v=abc", intent.getDataString());
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://m.youtube.com/results"));

        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        View video = new View(activity);
        boolean[] hidden = {false};
        // A fullscreen view is put on the window's decor view and the phone screen is hidden.
        // onHideCustomView must detach the view, show the screen again and call the callback given
        // here.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(activity.getWindow().getDecorView(), video.getParent());
        assertEquals(View.GONE, screen.getVisibility());
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, screen.getVisibility());
        assertTrue(hidden[0]);
    }

    @Test
    public void configSlidersAndButtonsSaveWhatTheyShow() {
        openUnlocked();
        click("Config");
        ViewGroup config = (ViewGroup) screen.getChildAt(3);
        SeekBar transparency = (SeekBar) config.getChildAt(2);
        SeekBar volume = (SeekBar) config.getChildAt(4);
        // Two points of the transparency mapping are pinned, progress 0 to alpha 0.3 and progress
        // 70 to 1.0, and each change is saved at once to phonehud_prefs.
        transparency.setProgress(0);
        assertEquals(0.3f, phone.getAlpha(), 0.001f);
        assertEquals(0.3f, prefs().getFloat("phonehud_transparency", 0f), 0.001f);
        transparency.setProgress(70);
        assertEquals(1f, phone.getAlpha(), 0.001f);

        // Volume progress goes straight to the music stream level and is saved under
        // phonehud_volume.
        volume.setProgress(3);
        assertEquals(3, ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(3, prefs().getInt("phonehud_volume", 0));

        // Moved by hand so the reset has something to undo: it must set translationX back to 0 and
        // remove the saved phonehud_x.
        phone.setTranslationX(-40);
        click("Resetar HUD");
        assertEquals("Posição do HUD resetada", ShadowToast.getTextOfLatestToast());
        assertEquals(0f, phone.getTranslationX(), 0.01f);
        assertFalse(prefs().contains("phonehud_x"));

        Button move = (Button) find(config, "Mover: OFF");
        move.performClick();
        assertEquals("Mover: ON", move.getText().toString());
        assertEquals("Mover ativado", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean("phonehud_move_mode", false));
        move.performClick();
        assertEquals("Mover: OFF", move.getText().toString());
        assertEquals("Mover desativado", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("phonehud_move_mode", true));
    }

    @Test
    public void moveModeDragsPhoneInsideScreenAndNewPhoneStartsThere() {
        openUnlocked();
        touch(MotionEvent.ACTION_DOWN, 100, 20);
        touch(MotionEvent.ACTION_MOVE, 130, 40);
        assertEquals(0f, phone.getTranslationX(), 0.01f);

        click("Config");
        click("Mover: OFF");
        touch(MotionEvent.ACTION_DOWN, 100, 20);
        touch(MotionEvent.ACTION_MOVE, 130, 40);
        // With move mode on, the phone follows the finger by the delta: (130, 40) minus (100, 20)
        // gives a shift of (30, 20).
        assertEquals(30f, phone.getTranslationX(), 0.01f);
        assertEquals(20f, phone.getTranslationY(), 0.01f);

        touch(MotionEvent.ACTION_MOVE, 5000, -5000);
        // A far drag is clamped so the phone stays on screen, at half the spare width and half the
        // spare height; e.g. a 480 px display and a 200 px phone give 140.
        float maxX = (activity.getResources().getDisplayMetrics().widthPixels - phone.getWidth()) / 2f;
        float minY = -(activity.getResources().getDisplayMetrics().heightPixels - phone.getHeight()) / 2f;
        assertEquals(maxX, phone.getTranslationX(), 0.01f);
        assertEquals(minY, phone.getTranslationY(), 0.01f);
        touch(MotionEvent.ACTION_UP, 5000, -5000);

        // A fresh PhoneHUD starts from the saved position, so the drag must be stored by the time
        // ACTION_UP is handled.
        View next = new PhoneHUD(activity).getChildAt(0);
        assertEquals(maxX, next.getTranslationX(), 0.01f);
        assertEquals(minY, next.getTranslationY(), 0.01f);
    }

    @Test
    public void modeButtonSwitchesToTransparentTouchThroughAndBack() {
        openUnlocked();
        View modeButton = topBar.getChildAt(1);
        modeButton.performClick();
        idle(600);
        // After the 600 ms transition the phone is dimmed to 0.45, and neither the HUD nor the
        // phone is clickable, so touches reach what lies beneath.
        assertEquals(0.45f, phone.getAlpha(), 0.01f);
        assertFalse(hud.isClickable());
        assertFalse(phone.isClickable());

        modeButton.performClick();
        idle(600);
        assertEquals(1f, phone.getAlpha(), 0.01f);
        assertTrue(hud.isClickable());
    }

    @Test
    public void newsAppListsEachItemAndItsImageArrives() {
        // Set before the click because the news address comes from this system property; the other
        // news test changes it between clicks and the new value is used.
        System.setProperty("news.url", "http://127.0.0.1:8000/api/news_config.json");
        openUnlocked();
        click("Noticias");
        waitForToast("Notícias carregadas!");
        ViewGroup list = (ViewGroup) ((ViewGroup) screen.getChildAt(3)).getChildAt(1);
        assertTrue(list instanceof RecyclerView);
        // Two rows are expected, and the second shows "(sem descrição)" in place of a description.
        assertEquals(2, list.getChildCount());
        assertNotNull(find(list.getChildAt(0), "Evento de fim de semana"));
        assertNotNull(find(list.getChildAt(0), "Corrida na praia às 20h, prêmios em dinheiro."));
        assertNotNull(find(list.getChildAt(1), "Manutenção do servidor"));
        assertNotNull(find(list.getChildAt(1), "(sem descrição)"));

        // Polls up to 200 rounds of about 50 ms each for the first row's image from the background
        // download; the second row must still have none.
        for (int i = 0; i < 200 && image(list, 0) == null; i++)
            idleBriefly();
        assertNotNull(image(list, 0));
        assertNull(image(list, 1));
    }

    @Test
    public void newsAppReportsReplyWithoutNewsAndUnreachableServer() {
        System.setProperty("news.url", "http://127.0.0.1:8000/empty.json");
        openUnlocked();
        click("Noticias");
        // An empty JSON reply counts as having no news rather than as an error.
        waitForToast("Nenhuma notícia encontrada");

        // The server is not on port 1, so the second load fails to connect; back first returns to
        // the grid so Noticias can be clicked again.
        System.setProperty("news.url", "http://127.0.0.1:1/api/news_config.json");
        topBar.getChildAt(0).performClick();
        click("Noticias");
        waitForToast("Erro ao conectar");
    }

    private void assertAppsShownAndWebViewBlank() {
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, screen.getChildAt(2).getVisibility());
        assertEquals(View.GONE, topBar.getChildAt(0).getVisibility());
    }

    /**
     * toggle opens the closed HUD; 4000 ms covers the slide-in and the boot logo, then comes the
     * unlock and 500 ms for its transition.
     */
    private void openUnlocked() {
        hud.toggle();
        idle(4000);
        lockScreen.getChildAt(3).performClick();
        idle(500);
    }

    private void idle(long millis) {
        // Moves the paused main looper's clock forward, running every task and animation frame due
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs what is queued now, then sleeps 50 ms of real time so background threads doing network
     * work can post their results.
     */
    private void idleBriefly() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private void waitForToast(String prefix) {
        for (int i = 0; i < 200; i++) {
            idleBriefly();
            String toast = ShadowToast.getTextOfLatestToast();
            // Matched by prefix so a toast with text after the message still counts; after 200
            // rounds, the failure message shows the latest toast.
            if (toast != null && toast.startsWith(prefix))
                return;
        }
        throw new AssertionError("no toast " + prefix + ", last: " + ShadowToast.getTextOfLatestToast());
    }

    private void touch(int action, float x, float y) {
        // Dispatched straight to the phone view rather than through the window, with down time,
        // event time and meta state all 0.
        phone.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void click(String text) {
        View view = find(hud, text);
        ((View) (view instanceof Button ? view : view.getParent())).performClick();
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("phonehud_prefs", Context.MODE_PRIVATE);
    }

    private static Bitmap image(ViewGroup list, int row) {
        // Relies on the news row layout, where the ImageView is the row's first child; a row with
        // no drawable gives null.
        Drawable drawable = ((ImageView) ((ViewGroup) list.getChildAt(row)).getChildAt(0)).getDrawable();
        return drawable == null ? null : ((BitmapDrawable) drawable).getBitmap();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Depth-first search that returns the first TextView, Buttons included, whose text equals the
     * given string exactly, or null if none does.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(text(view)))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
