/*
 * Builds a draggable, phone-shaped overlay entirely in code: a rounded frame with a top bar (back,
 * mode, clock, close) above a screen area. The screen area stacks a boot logo, a WebView, an app
 * grid and settings or news panels that are built on demand, and a lock screen is added after the
 * screen area inside the frame. open() slides and fades the frame in and plays the boot animation,
 * which ends by showing the lock screen; its unlock button then reveals the app grid and the
 * top-bar clock. App icons either load a URL in the shared WebView or build a panel held in
 * configLayout, and goBack() unwinds WebView history, then that panel, then closes the HUD.
 * Position, alpha, volume and move mode are read from one SharedPreferences file at construction
 * and written back as the user drags or changes settings, while close() slides the frame down and
 * resets the screen area to the app grid.
 */
package com.renlelio.game.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.renlelio.game.R;
import com.renlelio.game.launcher.adapters.NewsAdapter;
import com.renlelio.game.launcher.data.Config;
import com.renlelio.game.launcher.util.Util;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Telefone HUD completo com apps, configurações e tela de bloqueio.
 * - Usa SharedPreferences para salvar posição, transparência, volume e modo mover.
 */
public class PhoneHUD extends FrameLayout {

    // Keys para SharedPreferences
    private static final String PREFS_NAME = "phonehud_prefs";
    /**
     * Translation offsets of the phone frame from its centered position, in pixels; written when a
     * drag ends and removed by resetPosition, so later reads fall back to 0.
     */
    private static final String PREF_X = "phonehud_x";
    private static final String PREF_Y = "phonehud_y";
    /**
     * Alpha of the phone frame, kept between 0.3 and 1.0 when the settings slider sets it; open()
     * fades in to this value.
     */
    private static final String PREF_TRANSPARENCY = "phonehud_transparency";
    /**
     * Media-stream volume index last chosen on the settings slider; applySavedPrefs applies it to
     * the device again at construction.
     */
    private static final String PREF_VOLUME = "phonehud_volume";
    /**
     * Whether dragging the frame is enabled; loaded into moveMode at construction and changed only
     * through saveMoveMode.
     */
    private static final String PREF_MOVE = "phonehud_move_mode";
    /**
     * Set true when the settings panel is built; cleared when the close animation ends and again
     * at construction by applySavedPrefs.
     */
    private static final String PREF_CONFIG_OPEN = "phonehud_config_open";

    // Layout principal
    private LinearLayout phoneLayout;
    /**
     * App grid that acts as the phone's home screen; it is hidden whenever the WebView or a panel
     * takes over the screen area and shown again by goBack, close or unlock.
     */
    private LinearLayout appsLayout;
    private FrameLayout screenContainer;
    private ImageButton closeButton;
    private ImageButton backButton;
    private TextView clockText;
    /**
     * Switches between full opacity with touches enabled and the 0.45-alpha, touch-blocked state;
     * see the listener set in init.
     */
    private ImageButton modeButton; // Botão para alternar modo

    /**
     * A single WebView reused by every web app icon; goBack and close blank it with about:blank
     * instead of destroying it.
     */
    private WebView webView;
    /**
     * Guards open() and close(); it becomes true at the end of open() and false only when the
     * slide-down animation of close() finishes.
     */
    private boolean isOpen = false;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that builds the
     * HUD; it drives the 30-second clock refresh.
     */
    private Handler clockHandler = new Handler();
    private Runnable clockRunnable;
    /**
     * Created on the first news open from the application context and reused by later opens.
     */
    private RequestQueue newsQueue;

    private ImageButton unlockButton;
    private TextView lockScreenDate;
    private TextView lockScreenTime;
    private TextView lockScreenDay;

    /**
     * Logo shown only during the boot animation, tinted by a pulsing color filter while it is
     * visible.
     */
    private ImageView bootScreen;

    private SharedPreferences prefs;
    private AudioManager audioManager;

    /**
     * The mode button flips this only after applying the opposite state; true means normal opacity
     * with touches enabled.
     */
    private boolean isInteractive = true; // Estado atual do modo

    // Variáveis para drag/touch
    private float lastTouchX = 0f;
    private float lastTouchY = 0f;
    /**
     * When false, the drag listeners return false and touches are not handled as drags.
     */
    private boolean moveMode = false; // controlado por config
    /**
     * Holds the panel built last, settings or news; both builders remove the previous panel from
     * the screen area before creating a new one.
     */
    private LinearLayout configLayout;
    /**
     * Lock screen shown after the boot animation; hidden again by the unlock button.
     */
    private LinearLayout lockScreenLayout;

    /**
     * prefs and audioManager must be assigned before init reads the saved translation and before
     * applySavedPrefs restores alpha, volume and move mode.
     */
    public PhoneHUD(Context context) {
        super(context);
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        init(context);
        // Runs after init, so it replaces the alpha of 0 that init gave the frame with the stored
        // transparency; the HUD itself stays GONE until open().
        applySavedPrefs();
    }

    /** Inicializa o layout e os listeners */
    private void init(Context context) {
        // Starts hidden and not clickable, so touches reach whatever is beneath it until open()
        // shows it.
        setVisibility(View.GONE);
        setClickable(false);

        // ============================
        // Layout principal (celular)
        // ============================
        phoneLayout = new LinearLayout(context);
        phoneLayout.setOrientation(LinearLayout.VERTICAL);
        phoneLayout.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));
        phoneLayout.setElevation(60f);
        // Invisible until a fade-in; open() sets alpha to 0 again before animating it.
        phoneLayout.setAlpha(0f);

        GradientDrawable phoneBackground = new GradientDrawable();
        phoneBackground.setCornerRadius(dpToPx(24));
        phoneBackground.setColor(Color.parseColor("#0A0A0A"));
        phoneBackground.setStroke(dpToPx(3), Color.parseColor("#00BFFF"));
        phoneLayout.setBackground(phoneBackground);

        // Pulses the border stroke alpha between 60 and 200 over 2 s, reversing forever; it is
        // started once at construction.
        ValueAnimator glowAnim = ValueAnimator.ofInt(60, 200);
        glowAnim.setDuration(2000);
        glowAnim.setRepeatCount(ValueAnimator.INFINITE);
        glowAnim.setRepeatMode(ValueAnimator.REVERSE);
        glowAnim.addUpdateListener(animation -> {
            int alpha = (int) animation.getAnimatedValue();
            // The RGB stays fixed and only alpha moves, so the border seems to breathe around the
            // frame.
            int glowColor = Color.argb(alpha, 0, 191, 255);
            phoneBackground.setStroke(dpToPx(3), glowColor);
        });
        glowAnim.start();

        // Clipping to the 24dp rounded outline stops children such as the WebView from drawing
        // past the frame corners.
        phoneLayout.setClipToOutline(true);
        phoneLayout.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), dpToPx(24));
            }
        });

        // A fixed 230x330 dp frame centered in the HUD; every later move is a translation from
        // that center, which is why the drag limits below are symmetric around 0.
        FrameLayout.LayoutParams phoneParams = new FrameLayout.LayoutParams(dpToPx(230), dpToPx(330));
        phoneParams.gravity = Gravity.CENTER;

        // Applies the stored offset right away; applySavedPrefs sets the same values again after
        // init.
        float savedX = prefs.getFloat(PREF_X, 0f);
        float savedY = prefs.getFloat(PREF_Y, 0f);
        phoneLayout.setTranslationX(savedX);
        phoneLayout.setTranslationY(savedY);

        addView(phoneLayout, phoneParams);

        // ============================
        // Barra superior com botão "modo"
        // ============================
        LinearLayout topBar = new LinearLayout(context);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setPadding(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4));
        // The top bar has a fixed height of 40dp; the screen area below takes the rest of the
        // frame.
        phoneLayout.addView(topBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(40)));

        // Botão voltar
        backButton = new ImageButton(context);
        // Hidden on the home grid; it appears when the WebView or a panel opens.
        backButton.setImageResource(android.R.drawable.ic_media_previous);
        backButton.setBackgroundColor(Color.TRANSPARENT);
        backButton.setVisibility(GONE);
        topBar.addView(backButton, new LinearLayout.LayoutParams(dpToPx(36), dpToPx(36)));

        // Botão "Modo" (alternar entre interativo e transparente)
        modeButton = new ImageButton(context);
        modeButton.setImageResource(android.R.drawable.ic_menu_view); // ícone de "olho"
        modeButton.setBackgroundColor(Color.TRANSPARENT);
        topBar.addView(modeButton, new LinearLayout.LayoutParams(dpToPx(36), dpToPx(36)));

        // Espaço flexível
        View spacer = new View(context);
        // A zero-size view with weight 1 takes all the spare width, pushing the clock and close
        // button to the right edge.
        topBar.addView(spacer, new LinearLayout.LayoutParams(0, 0, 1f));

        // Relógio
        clockText = new TextView(context);
        clockText.setTextColor(Color.parseColor("#00BFFF"));
        clockText.setTextSize(14);
        clockText.setTypeface(Typeface.MONOSPACE);
        clockText.setPadding(0, 0, dpToPx(4), 0);
        topBar.addView(clockText);

        // Fechar
        closeButton = new ImageButton(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        topBar.addView(closeButton, new LinearLayout.LayoutParams(dpToPx(36), dpToPx(36)));

        // ============================
        // Tela do aparelho (área visual)
        // ============================
        screenContainer = new FrameLayout(context);

        GradientDrawable screenBg = new GradientDrawable();
        screenBg.setCornerRadius(dpToPx(20));
        screenBg.setColor(Color.BLACK);
        screenContainer.setBackground(screenBg);

        screenContainer.setClipToOutline(true);
        screenContainer.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), dpToPx(20));
            }
        });

        // Height 0 with weight 1 lets the screen area fill whatever height the 40dp top bar leaves
        // inside the frame.
        phoneLayout.addView(screenContainer, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        // Added first, so it is drawn under the WebView and app grid; the boot animation hides
        // those layers while the logo plays.
        bootScreen = new ImageView(context);
        bootScreen.setImageResource(R.drawable.logo);
        bootScreen.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        bootScreen.setVisibility(GONE);
        screenContainer.addView(bootScreen, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // ============================
        // Controle Nativo / WebView
        // ============================

        Context activityContext = context;
        // Walks the ContextWrapper chain to find an Activity, so the WebView gets an Activity
        // context when one can be reached; otherwise the given context is used as is.
        if (!(context instanceof Activity)) {
            // tenta pegar a Activity real por trás do contexto (o HUD ainda não tem root view)
            for (Context c = context; c instanceof ContextWrapper; c = ((ContextWrapper) c).getBaseContext()) {
                if (c instanceof Activity) { activityContext = c; break; }
            }
        }
        webView = new WebView(activityContext);
        webView.setVisibility(GONE);

        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are on for the web apps and media may autoplay without a
        // gesture, while mixed content, file access and content access stay off.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);

        // WebChromeClient com suporte a fullscreen (ex: alguns players host tentarão entrar em fullscreen)
        webView.setWebChromeClient(new WebChromeClient() {
            // Non-null while a fullscreen view is attached to the decor; a second request during
            // that time is refused by calling its callback at once.
            private View customView;
            private CustomViewCallback customViewCallback;

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                try {
                    if (customView != null) {
                        // já existe view custom -> fecha
                        callback.onCustomViewHidden();
                        return;
                    }
                    // Looks for an Activity in the HUD's context, then the root view's context,
                    // then the WebView's context; if none is an Activity, the request is dropped
                    // and the callback is not called.
                    Context ctx = getContext();
                    Activity act = null;
                    if (ctx instanceof Activity) act = (Activity) ctx;
                    else if (getRootView().getContext() instanceof Activity) act = (Activity) getRootView().getContext();
                    else if (webView.getContext() instanceof Activity) act = (Activity) webView.getContext();
                    if (act == null) return;

                    customView = view;
                    customViewCallback = callback;
                    // The decor view is cast to FrameLayout so the fullscreen view can be added
                    // with MATCH_PARENT on top of the whole window.
                    FrameLayout decor = (FrameLayout) act.getWindow().getDecorView();
                    decor.addView(customView, new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT
                    ));

                    // Esconde a screenContainer do seu HUD (mantém o resto do HUD visível)
                    screenContainer.setVisibility(GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onHideCustomView() {
                try {
                    // Mirrors onShowCustomView: detaches the view from the decor, shows the screen
                    // area again, then notifies the stored callback.
                    if (customView != null) {
                        Context ctx = getContext();
                        Activity act = null;
                        if (ctx instanceof Activity) act = (Activity) ctx;
                        else if (getRootView().getContext() instanceof Activity) act = (Activity) getRootView().getContext();
                        else if (webView.getContext() instanceof Activity) act = (Activity) webView.getContext();
                        if (act != null) {
                            FrameLayout decor = (FrameLayout) act.getWindow().getDecorView();
                            decor.removeView(customView);
                        }
                        customView = null;
                        screenContainer.setVisibility(View.VISIBLE);
                    }
                    if (customViewCallback != null) {
                        customViewCallback.onCustomViewHidden();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            // Load errors get no UI response; the WebView keeps whatever it rendered.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Ignora erros de carregamento
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs containing this video-watch path go to an external ACTION_VIEW intent and
                // the WebView skips them; if starting the activity throws, the exception is
                // swallowed and returning false lets the WebView load the link itself.
                if (url.contains("youtube.com/watch")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getContext().startActivity(intent);
                        return true;
                    } catch (Exception ignored) {
                    }
                }
                return false;
            }
        });

        screenContainer.addView(webView);

        // Layout dos Apps
        appsLayout = new LinearLayout(context);
        appsLayout.setOrientation(LinearLayout.VERTICAL);
        appsLayout.setGravity(Gravity.CENTER);
        appsLayout.setPadding(0, dpToPx(4), 0, dpToPx(4));

        FrameLayout.LayoutParams appsParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // An 8dp top margin keeps the grid off the screen area's top edge.
        appsParams.topMargin = dpToPx(8);
        screenContainer.addView(appsLayout, appsParams);

        // Linha 1
        LinearLayout row1 = new LinearLayout(context);
        row1.setGravity(Gravity.CENTER);
        row1.addView(createAppIcon(context, R.drawable.ic_shop_off, "Loja", "https://www.store.example"));
        row1.addView(createAppIcon(context, R.drawable.ic_youtube, "YouTube", "https://m.youtube.com"));
        appsLayout.addView(row1);

        // Linha 2
        LinearLayout row2 = new LinearLayout(context);
        row2.setGravity(Gravity.CENTER);
        row2.addView(createAppIcon(context, R.drawable.ic_faq_off, "ChatGPT", "https://www.chatgpt.com"));
        row2.addView(createAppIcon(context, R.drawable.ic_newspaper_off, "Noticias", "app://noticias"));
        appsLayout.addView(row2);

// Linha 3
        LinearLayout row3 = new LinearLayout(context);
        row3.setGravity(Gravity.CENTER);
        // The settings panel, built from scratch each time by openConfig.
        row3.addView(createAppIcon(context, R.drawable.ic_settings_on, "Config", "app://config"));
        appsLayout.addView(row3);

        // Tela de bloqueio
        initLockScreen(context);

        // ============================
        // Listeners principais
        // ============================

        // Fechar HUD
        closeButton.setOnClickListener(v -> close());

        // Voltar interno
        backButton.setOnClickListener(v -> goBack());

        // ============================
// Botão "Modo" (alternar transparência e interatividade)
// ============================
        modeButton.setOnClickListener(v -> {
            // Applies the opposite of the current state first and flips the flag afterwards; for
            // example, starting from true, a tap fades the frame to 0.45 alpha, blocks touches and
            // leaves isInteractive false.
            if (isInteractive) {
                // Ativa modo transparente
                setTransparentMode(true);
                // setInteractive(false) replaces the drag listener set below with one that
                // consumes the frame's own touches when move mode is off and leaves them unhandled
                // when it is on, so the frame cannot be dragged in this state.
                setInteractive(false);
            } else {
                // Desativa modo transparente
                setTransparentMode(false);
                setInteractive(true);
            }

            // Alterna o estado interno
            isInteractive = !isInteractive;
        });


        // Inicia relógio
        startClock();

        // Touch listener para modo mover
        phoneLayout.setOnTouchListener((v, event) -> {
            // This listener is installed once here; setInteractive(true) later installs an
            // identical copy, so drag behavior lives in both places.
            if (!moveMode) return false; // desativado

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates are used because the frame moves under the finger;
                    // coordinates relative to the view would change with every translation.
                    lastTouchX = event.getRawX();
                    lastTouchY = event.getRawY();
                    return true;

                case MotionEvent.ACTION_MOVE:
                    // Calcula deslocamento
                    float dx = event.getRawX() - lastTouchX;
                    float dy = event.getRawY() - lastTouchY;

                    float newX = phoneLayout.getTranslationX() + dx;
                    float newY = phoneLayout.getTranslationY() + dy;

                    // Display bounds
                    int screenWidth = getResources().getDisplayMetrics().widthPixels;
                    int screenHeight = getResources().getDisplayMetrics().heightPixels;

                    // Tamanho do HUD
                    int hudWidth = phoneLayout.getWidth();
                    int hudHeight = phoneLayout.getHeight();

                    // Limites: 0 no centro, meio pra esquerda/direita
                    float minX = -screenWidth / 2f + hudWidth / 2f;
                    float maxX = screenWidth / 2f - hudWidth / 2f;

                    float minY = -screenHeight / 2f + hudHeight / 2f;
                    float maxY = screenHeight / 2f - hudHeight / 2f;

                    // Clamp
                    newX = Math.max(minX, Math.min(newX, maxX));
                    newY = Math.max(minY, Math.min(newY, maxY));

                    // Aplica
                    phoneLayout.setTranslationX(newX);
                    phoneLayout.setTranslationY(newY);

                    // Salva última posição
                    lastTouchX = event.getRawX();
                    lastTouchY = event.getRawY();
                    return true;


                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The position is saved only when the finger lifts or the gesture is
                    // cancelled, not on every move.
                    savePosition(phoneLayout.getTranslationX(), phoneLayout.getTranslationY());
                    return true;
                // Other actions, such as extra pointers, are not consumed.
                default:
                    return false;
            }
        });


    }

    /** Inicia atualização do relógio */
    private void startClock() {
        // Each tick formats HH:mm and posts itself again 30 s later, so the minute shown can lag
        // the real time by up to 30 s; only labels that are visible at that moment are updated.
        clockRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    String currentTime = new SimpleDateFormat("HH:mm").format(new Date());
                    if (clockText != null && clockText.getVisibility() == VISIBLE) {
                        clockText.setText(currentTime);
                    }
                    if (lockScreenTime != null && lockScreenLayout.getVisibility() == VISIBLE) {
                        lockScreenTime.setText(currentTime);
                    }
                } catch (Exception ignored) {}
                // Posting again outside the try keeps the loop running even if an update throws.
                clockHandler.postDelayed(this, 30000);
            }
        };
        // Posted at once, so the first update happens on the next pass of the looper and does not
        // wait 30 s.
        clockHandler.post(clockRunnable);
    }


    /** Para atualização do relógio */
    private void stopClock() {
        // Removing the current runnable ends the loop; open() calls this before startClock, so
        // only one chain of ticks is left running afterwards.
        if (clockHandler != null && clockRunnable != null) {
            clockHandler.removeCallbacks(clockRunnable);
        }
    }

    /**
     * Ativa ou desativa o modo interativo (toques funcionam).
     */
    public void setInteractive(boolean interactive) {
        // Sets clickable and focusable on the HUD, the frame, the screen area, the grid and the
        // WebView; the icons and top-bar buttons keep their own listeners.
        setClickable(interactive);
        setFocusable(interactive);

        // Libera ou bloqueia toques nos componentes
        phoneLayout.setClickable(interactive);
        phoneLayout.setFocusable(interactive);

        screenContainer.setClickable(interactive);
        screenContainer.setFocusable(interactive);

        appsLayout.setClickable(interactive);
        appsLayout.setFocusable(interactive);

        webView.setClickable(interactive);
        webView.setFocusable(interactive);

        // Bloqueio de toque no modo transparente
        if (!interactive) {
            webView.setOnTouchListener((v, event) -> true);
            phoneLayout.setOnTouchListener((v, event) -> !moveMode);
        } else {
            // Restoring interactivity removes the WebView blocker and installs a drag listener
            // identical to the one set up in init.
            webView.setOnTouchListener(null);
            phoneLayout.setOnTouchListener((v, event) -> {
                if (!moveMode) return false;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchX = event.getRawX();
                        lastTouchY = event.getRawY();
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - lastTouchX;
                        float dy = event.getRawY() - lastTouchY;

                        float newX = phoneLayout.getTranslationX() + dx;
                        float newY = phoneLayout.getTranslationY() + dy;

                        int screenWidth = getResources().getDisplayMetrics().widthPixels;
                        int screenHeight = getResources().getDisplayMetrics().heightPixels;
                        int hudWidth = phoneLayout.getWidth();
                        int hudHeight = phoneLayout.getHeight();

                        float minX = -screenWidth / 2f + hudWidth / 2f;
                        float maxX = screenWidth / 2f - hudWidth / 2f;
                        float minY = -screenHeight / 2f + hudHeight / 2f;
                        float maxY = screenHeight / 2f - hudHeight / 2f;

                        newX = Math.max(minX, Math.min(newX, maxX));
                        newY = Math.max(minY, Math.min(newY, maxY));

                        phoneLayout.setTranslationX(newX);
                        phoneLayout.setTranslationY(newY);

                        lastTouchX = event.getRawX();
                        lastTouchY = event.getRawY();
                        return true;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        savePosition(phoneLayout.getTranslationX(), phoneLayout.getTranslationY());
                        return true;

                    default:
                        return false;
                }
            });
        }
    }


    /** Cria ícone de app */
    private View createAppIcon(Context context, int iconResId, String appName, String url) {
        // Returns a column 92dp wide with 6dp side margins, holding a 56dp icon above a one-line
        // label that is cut with an ellipsis at the end.
        LinearLayout appIconLayout = new LinearLayout(context);
        appIconLayout.setOrientation(LinearLayout.VERTICAL);
        appIconLayout.setGravity(Gravity.CENTER);
        appIconLayout.setPadding(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4));

        LinearLayout.LayoutParams wrapperParams = new LinearLayout.LayoutParams(
                dpToPx(92),
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        wrapperParams.leftMargin = dpToPx(6);
        wrapperParams.rightMargin = dpToPx(6);
        appIconLayout.setLayoutParams(wrapperParams);

        ImageView appIcon = new ImageView(context);
        appIcon.setImageResource(iconResId);
        appIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        appIconLayout.addView(appIcon, new LinearLayout.LayoutParams(dpToPx(56), dpToPx(56)));

        TextView appNameText = new TextView(context);
        appNameText.setText(appName);
        appNameText.setTextColor(Color.WHITE);
        appNameText.setTextSize(11);
        appNameText.setMaxLines(1);
        appNameText.setGravity(Gravity.CENTER);
        appNameText.setEllipsize(TextUtils.TruncateAt.END);
        appIconLayout.addView(appNameText);

        appIconLayout.setOnClickListener(v -> {
            if (url != null && url.startsWith("app://")) {
                if (url.equals("app://config")) {
                    openConfig();
                } else if (url.equals("app://noticias")) {
                    openNoticias();
                }

            } else {
                openAppInWebView(url);
            }
        });

        // Shrinks the icon to 96% while it is pressed; returning false leaves the event to the
        // click listener, so taps still open the app.
        appIconLayout.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setScaleX(0.96f);
                v.setScaleY(0.96f);
            } else if (event.getAction() == MotionEvent.ACTION_UP ||
                    event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setScaleX(1f);
                v.setScaleY(1f);
            }
            return false;
        });

        return appIconLayout;
    }

    /** Abre app na WebView */
    private void openAppInWebView(String url) {
        // The WebView replaces the grid and the back button appears, so goBack can move through
        // page history and then return to the grid.
        if (webView == null) return;

        appsLayout.setVisibility(GONE);
        webView.setVisibility(VISIBLE);

        // Carrega página diretamente sem Activity
        webView.loadUrl(url);

        backButton.setVisibility(VISIBLE);
    }

    /** Tela de bloqueio */
    private void initLockScreen(Context context) {
        // The lock screen is a child of the frame added after the screen area, not part of it, and
        // stays GONE until the boot animation finishes.
        lockScreenLayout = new LinearLayout(context);
        lockScreenLayout.setOrientation(LinearLayout.VERTICAL);
        lockScreenLayout.setGravity(Gravity.CENTER);
        lockScreenLayout.setPadding(dpToPx(20), dpToPx(20), dpToPx(20), dpToPx(20));
        lockScreenLayout.setVisibility(GONE);

        GradientDrawable lockScreenBg = new GradientDrawable();
        lockScreenBg.setColor(Color.parseColor("#1C1C1C"));
        lockScreenBg.setCornerRadius(dpToPx(24));
        lockScreenLayout.setBackground(lockScreenBg);

        lockScreenDate = new TextView(context);
        lockScreenDate.setTextColor(Color.WHITE);
        lockScreenDate.setTextSize(18);
        lockScreenDate.setGravity(Gravity.CENTER);

        lockScreenTime = new TextView(context);
        lockScreenTime.setTextColor(Color.WHITE);
        lockScreenTime.setTextSize(28);
        lockScreenTime.setGravity(Gravity.CENTER);

        lockScreenDay = new TextView(context);
        lockScreenDay.setTextColor(Color.WHITE);
        lockScreenDay.setTextSize(16);
        lockScreenDay.setGravity(Gravity.CENTER);

        unlockButton = new ImageButton(context);
        unlockButton.setImageResource(R.drawable.ic_password_off);
        unlockButton.setBackgroundColor(Color.TRANSPARENT);
        // The press animation runs first; only when it ends does the lock screen hide and the app
        // grid and top-bar clock appear.
        unlockButton.setOnClickListener(v -> {
            unlockButton.animate().scaleX(0.9f).scaleY(0.9f).setDuration(120).withEndAction(() -> {
                unlockButton.animate().scaleX(1f).scaleY(1f).setDuration(120).start();
                lockScreenLayout.setVisibility(GONE);
                appsLayout.setVisibility(VISIBLE);
                if (clockText != null) clockText.setVisibility(VISIBLE);
            }).start();
        });

        lockScreenLayout.addView(lockScreenDate);
        lockScreenLayout.addView(lockScreenTime);
        lockScreenLayout.addView(lockScreenDay);
        lockScreenLayout.addView(unlockButton);

        phoneLayout.addView(lockScreenLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // Fills the labels once now and hides the top-bar clock, which stays hidden until the user
        // unlocks.
        updateLockScreenTime();
        if (clockText != null) clockText.setVisibility(GONE);

        // A separate refresh loop for the date, time and weekday labels; it first runs after 60 s,
        // then every 60 s, apart from the 30 s clock loop.
        Handler lockHandler = new Handler();
        lockHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateLockScreenTime();
                lockHandler.postDelayed(this, 60000);
            }
        }, 60000);
    }

    private void toggleTransparencyMode() {
        // An alpha of 0.9 or above counts as opaque, and the method switches to the other state;
        // the target alpha goes to its own preferences file and key, not to PREF_TRANSPARENCY.
        boolean transparent = phoneLayout.getAlpha() >= 0.9f;
        float targetAlpha = transparent ? 0.45f : 1.0f;
        setTransparentMode(!transparent);
        getContext().getSharedPreferences("PhoneHUDPrefs", Context.MODE_PRIVATE).edit().putFloat("HUD_ALPHA", targetAlpha).apply();
    }


    /** Alterna entre modo normal e modo transparente */
    public void setTransparentMode(boolean transparent) {
        // Animates from the current alpha to 0.45 or 1 over 500 ms; the result is not saved, so
        // the next open() fades back to the stored transparency.
        float targetAlpha = transparent ? 0.45f : 1f;

        ObjectAnimator fade = ObjectAnimator.ofFloat(phoneLayout, "alpha", phoneLayout.getAlpha(), targetAlpha);
        fade.setDuration(500);
        fade.setInterpolator(new DecelerateInterpolator());
        fade.start();
    }


    private void updateLockScreenTime() {
        // Date and time use the device locale, while the weekday name always uses a fixed pt-BR
        // locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", new Locale("pt", "BR"));

        lockScreenDate.setText(dateFormat.format(new Date()));
        lockScreenTime.setText(timeFormat.format(new Date()));
        lockScreenDay.setText(dayFormat.format(new Date()));
    }

    /**
     * Hides every screen layer, then fades the logo in and scales it to 105% over 900 ms while a
     * cyan tint pulses; after 1.6 s it stops the pulse, fades the logo out over 600 ms and then
     * shows the lock screen, about 3.1 s in all.
     */
    private void playBootAnimation() {
        appsLayout.setVisibility(GONE);
        webView.setVisibility(GONE);
        if (configLayout != null) configLayout.setVisibility(GONE);

        bootScreen.setVisibility(VISIBLE);
        bootScreen.setAlpha(0f);
        bootScreen.setScaleX(0.9f);
        bootScreen.setScaleY(0.9f);

        // The factor runs from 0.4 to 1, so through adjustAlpha the tint alpha swings between 102
        // and 255, reversing each second.
        ValueAnimator glow = ValueAnimator.ofFloat(0.4f, 1f);
        glow.setDuration(1000);
        glow.setRepeatCount(ValueAnimator.INFINITE);
        glow.setRepeatMode(ValueAnimator.REVERSE);
        glow.addUpdateListener(anim -> {
            float alpha = (float) anim.getAnimatedValue();
            bootScreen.setColorFilter(adjustAlpha(Color.CYAN, alpha), PorterDuff.Mode.SRC_ATOP);
        });
        glow.start();

        bootScreen.animate()
                .alpha(1f)
                .scaleX(1.05f)
                .scaleY(1.05f)
                .setDuration(900)
                .withEndAction(() -> {
                    // The 1.6 s hold starts only when the fade-in ends.
                    new Handler().postDelayed(() -> {
                        glow.cancel();
                        bootScreen.animate()
                                .alpha(0f)
                                .setDuration(600)
                                .withEndAction(() -> {
                                    bootScreen.setVisibility(GONE);
                                    // The lock screen appears only at the very end, which is why
                                    // open() leaves it to this animation.
                                    lockScreenLayout.setVisibility(VISIBLE); // agora mostra a tela de bloqueio
                                })
                                .start();
                    }, 1600);
                })
                .start();
    }


/** Config */
private void openConfig() {
    // Builds a new settings panel on each call, with a transparency slider, a media volume slider,
    // a reset button and a move toggle, and shows it over the screen area; any exception is shown
    // as a toast.
    try {
        // Remove configLayout antiga se existir (evita acúmulo de views)
        if (configLayout != null) {
            // Drops the previous panel, settings or news, so only one is attached at a time.
            screenContainer.removeView(configLayout);
            configLayout = null;
        }

        Context ctx = getContext();

        // Layout principal da tela de configuração
        configLayout = new LinearLayout(ctx);
        configLayout.setOrientation(LinearLayout.VERTICAL);
        configLayout.setPadding(dpToPx(12), dpToPx(12), dpToPx(12), dpToPx(12));
        configLayout.setBackgroundColor(Color.parseColor("#080808"));

        // Título
        TextView title = new TextView(ctx);
        title.setText("Configurações");
        title.setTextColor(Color.WHITE);
        title.setTextSize(16);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        configLayout.addView(title);

        // Transparência
        TextView tLabel = new TextView(ctx);
        tLabel.setText("Transparência");
        tLabel.setTextColor(Color.WHITE);
        configLayout.addView(tLabel);

        SeekBar transparencySeek = new SeekBar(ctx);
        // The slider range 0 to 70 maps linearly onto alpha 0.3 to 1.0, and this line reverses
        // that mapping; a stored alpha of 0.65 gives (0.35 / 0.7) * 70 = 35, and the default 1.0
        // gives 70.
        transparencySeek.setMax(70);
        int initial = Math.round(((prefs.getFloat(PREF_TRANSPARENCY, 1f) - 0.3f) / 0.7f) * 70);
        // Clamped so that a stored alpha outside 0.3 to 1.0 still puts the thumb inside the range.
        transparencySeek.setProgress(Math.max(0, Math.min(70, initial)));
        styleSeekBarNeon(transparencySeek);
        configLayout.addView(transparencySeek, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // Volume
        TextView vLabel = new TextView(ctx);
        vLabel.setText("Volume da Mídia");
        vLabel.setTextColor(Color.WHITE);
        configLayout.addView(vLabel);

        SeekBar volumeSeek = new SeekBar(ctx);
        // The slider range matches the device's media stream, so the progress value is the volume
        // index itself.
        int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int curVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeSeek.setMax(maxVol);
        volumeSeek.setProgress(curVol);
        styleSeekBarNeon(volumeSeek);
        configLayout.addView(volumeSeek, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // Linha de botões
        LinearLayout btnRow = new LinearLayout(ctx);
        btnRow.setOrientation(LinearLayout.HORIZONTAL);
        btnRow.setPadding(0, dpToPx(8), 0, 0);

        // Botão Reset
        Button resetBtn = new Button(ctx);
        resetBtn.setText("Resetar HUD");
        styleNeonButton(resetBtn);
        btnRow.addView(resetBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        // Botão Toggle Move
        Button moveBtn = new Button(ctx);
        // The label reflects moveMode at build time and is updated by the click listener below.
        moveBtn.setText(moveMode ? "Mover: ON" : "Mover: OFF");
        styleNeonButton(moveBtn);
        btnRow.addView(moveBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        configLayout.addView(btnRow);

        // Texto informativo
        TextView info = new TextView(ctx);
        info.setText("Alterações salvas automaticamente.");
        info.setTextColor(Color.parseColor("#88FFFFFF"));
        info.setTextSize(12);
        info.setPadding(0, dpToPx(8), 0, 0);
        configLayout.addView(info);

        // --- Listeners seguros ---
        transparencySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 35 gives 0.3 + 0.5 * 0.7 = 0.65, which is applied at once
                // and saved on every change.
                float alpha = 0.3f + (progress / 70f) * 0.7f;
                phoneLayout.setAlpha(alpha);
                saveTransparency(alpha);
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        volumeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Sets the volume without UI flags; a SecurityException is ignored, but the value
                // is still saved and applied again at the next construction.
                try { audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0); } catch (SecurityException ignored) {}
                saveVolume(progress);
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // Re-centers the frame and clears the stored offset; see resetPosition.
        resetBtn.setOnClickListener(v -> resetPosition());

        moveBtn.setOnClickListener(v -> {
            // saveMoveMode both stores the value and updates the field, so the drag listeners see
            // the change on the next touch.
            boolean enabled = !moveMode;
            saveMoveMode(enabled);
            moveBtn.setText(enabled ? "Mover: ON" : "Mover: OFF");
            Toast.makeText(getContext(), enabled ? "Mover ativado" : "Mover desativado", Toast.LENGTH_SHORT).show();
        });

        // Adiciona a tela de config e alterna visibilidade
        screenContainer.addView(configLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // The panel covers the screen area, and the back button lets goBack remove it.
        appsLayout.setVisibility(GONE);
        webView.setVisibility(GONE);
        configLayout.setVisibility(VISIBLE);
        backButton.setVisibility(VISIBLE);

        // Records that settings are open; close() and applySavedPrefs clear it.
        prefs.edit().putBoolean(PREF_CONFIG_OPEN, true).apply();

    } catch (Exception e) {
        e.printStackTrace();
        Toast.makeText(getContext(), "Erro ao abrir Config: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }
}

    private void openNoticias() {
        // Uses the configLayout slot for a news panel: a titled RecyclerView with a NewsAdapter
        // shown at once, later filled from a JSON response stored in the shared Config arrays.
        try {
            // Remove configLayout anterior se já existir
            if (configLayout != null) {
                // Removes any previous panel first, as openConfig does, so that goBack and close
                // handle only this one.
                screenContainer.removeView(configLayout);
                configLayout = null;
            }

            Context ctx = getContext();
            // A null context is reported through the root view's context before anything is built.
            if (ctx == null) {
                Toast.makeText(getRootView().getContext(), "Erro: contexto nulo!", Toast.LENGTH_SHORT).show();
                return;
            }

            // ======================
            // Layout principal
            // ======================
            configLayout = new LinearLayout(ctx);
            configLayout.setOrientation(LinearLayout.VERTICAL);
            configLayout.setPadding(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
            configLayout.setBackgroundColor(Color.parseColor("#050505"));

            // Título
            TextView titulo = new TextView(ctx);
            titulo.setText("📰 Notícias do Servidor");
            titulo.setTextColor(Color.WHITE);
            titulo.setTextSize(14);
            titulo.setTypeface(Typeface.DEFAULT_BOLD);
            titulo.setGravity(Gravity.CENTER_HORIZONTAL);
            titulo.setPadding(0, 0, 0, dpToPx(6));
            configLayout.addView(titulo);

            // ======================
            // RecyclerView
            // ======================
            RecyclerView recyclerView = new RecyclerView(ctx);
            recyclerView.setLayoutManager(new LinearLayoutManager(ctx));
            recyclerView.setVerticalScrollBarEnabled(false);
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            // Borda arredondada + azul brilhante
            GradientDrawable border = new GradientDrawable();
            border.setCornerRadius(dpToPx(14));
            border.setStroke(dpToPx(2), Color.parseColor("#00BFFF"));
            border.setColor(Color.parseColor("#0A0A0A"));
            recyclerView.setBackground(border);

            // Height 0 with weight 1 lets the list fill the space under the title and scroll
            // inside it.
            configLayout.addView(recyclerView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0,
                    1f
            ));

            // Adiciona à tela
            screenContainer.addView(configLayout, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            ));

            appsLayout.setVisibility(GONE);
            webView.setVisibility(GONE);
            configLayout.setVisibility(VISIBLE);
            backButton.setVisibility(VISIBLE);

            // The adapter is attached before any data arrives and shows content once the response
            // updates Config and notifies it.
            NewsAdapter adapter = new NewsAdapter(ctx, true);
            recyclerView.setAdapter(adapter);

            // ======================
            // Requisição Volley
            // ======================
            Toast.makeText(ctx, "Carregando notícias...", Toast.LENGTH_SHORT).show();
            // Built from the application context so the queue is not tied to the HUD's context.
            if (newsQueue == null) newsQueue = Volley.newRequestQueue(ctx.getApplicationContext());

            // The endpoint can be replaced through the news.url system property; otherwise the
            // built-in address is used.
            String url = System.getProperty("news.url", "http://203.0.113.10/api/news_config.json");

            // The two-argument Volley constructor sends a GET, and Volley delivers both callbacks
            // on the main thread, so toasts and adapter updates are allowed here.
            StringRequest request = new StringRequest(
                    url,
                    response -> {
                        try {
                            // Corrige UTF-8
                            String responseUtf8;
                            try {
                                // Volley decodes as ISO-8859-1 when the response names no charset;
                                // encoding back to ISO-8859-1 restores the original bytes, which
                                // are then decoded as UTF-8.
                                byte[] bytes = response.getBytes("ISO-8859-1");
                                responseUtf8 = new String(bytes, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                responseUtf8 = response;
                            }

                            JSONObject baseJson = new JSONObject(responseUtf8);
                            // Expects an object with a news array; if that key is missing or is
                            // not an array, a toast is shown and Config is left as it was, while
                            // JSON that cannot be parsed reaches the catch below.
                            JSONArray jsonArray = baseJson.optJSONArray("news");
                            if (jsonArray == null) {
                                Toast.makeText(ctx, "Nenhuma notícia encontrada", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            int len = jsonArray.length();
                            // Replaces the static Config arrays with new ones sized to the item
                            // count; the bitmap slots start null.
                            Config.mNewsDescription = new String[len];
                            Config.mNewsTitle = new String[len];
                            Config.mNewsImage = new String[len];
                            Config.mBitmap = new Bitmap[len];

                            // For each item the text fields get placeholder defaults, and one
                            // image task is started with that index and the adapter.
                            for (int i = 0; i < len; i++) {
                                JSONObject news = jsonArray.getJSONObject(i);

                                Config.mNewsDescription[i] = news.optString("description", "(sem descrição)");
                                Config.mNewsImage[i] = news.optString("image", "");
                                Config.mNewsTitle[i] = news.optString("title", "(sem título)");

                                // Carrega imagens se houver
                                new Util.LoadNewsImage(i, adapter).execute(Config.mNewsImage[i]);
                            }

                            // Called after every slot is filled, so the list redraws once with all
                            // titles and descriptions.
                            adapter.notifyDataSetChanged();
                            Toast.makeText(ctx, "Notícias carregadas!", Toast.LENGTH_SHORT).show();

                        } catch (Exception e) {
                            Toast.makeText(ctx, "Erro ao processar JSON: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    },
                    error -> Toast.makeText(ctx, "Erro ao conectar: " + error.toString(), Toast.LENGTH_LONG).show()
            );

            // The request runs in the background; this method returns before the response arrives.
            newsQueue.add(request);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Falha ao abrir Notícias: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }




    // Helpers




    private void styleSeekBarNeon(SeekBar bar) {
        // Tints the track and thumb; any exception leaves the default styling.
        int track = Color.parseColor("#2040FFFF");
        int thumb = Color.parseColor("#00FFFF");
        try {
            bar.getProgressDrawable().setColorFilter(track, PorterDuff.Mode.SRC_ATOP);
            bar.getThumb().setColorFilter(thumb, PorterDuff.Mode.SRC_ATOP);
        } catch (Exception ignored) {}
    }

    /**
     * A rounded dark background with a 2dp colored stroke, plain-case white text.
     */
    private void styleNeonButton(Button btn) {
        btn.setTextColor(Color.WHITE);
        btn.setAllCaps(false);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dpToPx(10));
        bg.setColor(Color.parseColor("#0E0E0E"));
        bg.setStroke(dpToPx(2), Color.parseColor("#00BFFF"));
        btn.setBackground(bg);
    }

    private void goBack() {
        // Back moves through levels in order: WebView history, then leaving the WebView, then
        // removing the open panel, and only then closing the HUD.
        try {
            // Se a WebView estiver visível -> navegar ou fechar
            if (webView != null && webView.getVisibility() == VISIBLE) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    // Força fechamento e parada de áudio/vídeo
                    webView.stopLoading();
                    webView.loadUrl("about:blank");
                    webView.clearHistory();
                    // Remove a camada visualmente
                    webView.setVisibility(GONE);
                    if (appsLayout != null) appsLayout.setVisibility(VISIBLE);
                    if (backButton != null) backButton.setVisibility(GONE);
                }
                return;
            }

            // Se configLayout visível -> remover e voltar para apps
            if (configLayout != null && configLayout.getVisibility() == VISIBLE) {
                // The parent check removes the panel only when it is still a child of the screen
                // area.
                if (screenContainer != null && configLayout.getParent() == screenContainer) {
                    screenContainer.removeView(configLayout);
                }
                // Clearing the field lets the next panel builder start without a removal step.
                configLayout = null;
                if (appsLayout != null) appsLayout.setVisibility(VISIBLE);
                if (backButton != null) backButton.setVisibility(GONE);
                return;
            }

            // Caso contrário -> fecha o HUD
            close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Toast.makeText(getContext(), "Erro ao voltar: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            } catch (Exception ignored) {}
        }
    }


    // Controle HUD

    public void toggle() { if (isOpen) close(); else open(); }

    public void open() {
        // Calls made while the HUD is already open are ignored.
        if (isOpen) return;
        setVisibility(VISIBLE);
        setClickable(true);

        // Places the frame 400dp below its saved Y and hidden, then slides it up to the saved Y
        // over 400 ms while fading it to the stored transparency over 300 ms.
        float savedY = prefs.getFloat(PREF_Y, 0f);
        phoneLayout.setTranslationY(savedY + dpToPx(400));
        phoneLayout.setAlpha(0f);

        // The boot animation runs inside the frame at the same time as the slide.
        playBootAnimation();
        // Stopping before starting ensures the clock chain from construction or an earlier open is
        // not duplicated.
        stopClock();
        startClock();

        ObjectAnimator moveUp = ObjectAnimator.ofFloat(phoneLayout, "translationY", savedY + dpToPx(400), savedY);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(phoneLayout, "alpha", 0f, prefs.getFloat(PREF_TRANSPARENCY, 1f));
        moveUp.setInterpolator(new DecelerateInterpolator());
        moveUp.setDuration(400);
        fadeIn.setDuration(300);
        moveUp.start();
        fadeIn.start();

        isOpen = true;
    }

    public void close() {
        // Ignored when the HUD is not open.
        if (!isOpen || phoneLayout == null) return;

        try {
            setClickable(false);

            // Slides 400dp down from the current position; the translation is left there, and
            // open() sets it again from the saved Y.
            ObjectAnimator moveDown = ObjectAnimator.ofFloat(phoneLayout, "translationY", phoneLayout.getTranslationY(), phoneLayout.getTranslationY() + dpToPx(400));
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(phoneLayout, "alpha", phoneLayout.getAlpha(), 0f);
            moveDown.setInterpolator(new DecelerateInterpolator());
            moveDown.setDuration(350);
            fadeOut.setDuration(300);

            // The clock stops at once, while the cleanup waits for the animation.
            stopClock();

            moveDown.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Cleanup runs only when the slide ends: it hides the HUD, blanks the WebView,
                    // hides any panel and returns to the app grid.
                    try {
                        setVisibility(GONE);

                        // Reset WebView
                        if (webView != null) {
                            webView.stopLoading();
                            webView.loadUrl("about:blank");
                            webView.clearHistory();
                            webView.setVisibility(GONE);
                        }

                        // Esconde configLayout
                        if (configLayout != null) configLayout.setVisibility(GONE);

                        if (appsLayout != null) appsLayout.setVisibility(VISIBLE);
                        if (backButton != null) backButton.setVisibility(GONE);

                        if (prefs != null) prefs.edit().putBoolean(PREF_CONFIG_OPEN, false).apply();

                        // isOpen stays true for the whole animation, so open() during it returns
                        // early.
                        isOpen = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            moveDown.start();
            fadeOut.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Preferências e utilitários de posição/transparência
    private void applySavedPrefs() {
        // Called once from the constructor after init; it sets the frame's translation, alpha, the
        // device media volume and moveMode from stored values.
        float x = prefs.getFloat(PREF_X, 0f);
        float y = prefs.getFloat(PREF_Y, 0f);
        phoneLayout.setTranslationX(x);
        phoneLayout.setTranslationY(y);
        float alpha = prefs.getFloat(PREF_TRANSPARENCY, 1f);
        phoneLayout.setAlpha(alpha);
        // With no stored volume, the current device volume is used, so the set call keeps the same
        // level.
        int vol = prefs.getInt(PREF_VOLUME, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        try { audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0); } catch (SecurityException ignored) {}
        moveMode = prefs.getBoolean(PREF_MOVE, false);
        // A leftover flag saying settings were open is only cleared; the settings panel is not
        // rebuilt.
        boolean wasConfigOpen = prefs.getBoolean(PREF_CONFIG_OPEN, false);
        if (wasConfigOpen) prefs.edit().putBoolean(PREF_CONFIG_OPEN, false).apply();
    }

    private void savePosition(float x, float y) { prefs.edit().putFloat(PREF_X, x).apply(); prefs.edit().putFloat(PREF_Y, y).apply(); }
    private void saveTransparency(float alpha) { prefs.edit().putFloat(PREF_TRANSPARENCY, alpha).apply(); }
    private void saveVolume(int vol) { prefs.edit().putInt(PREF_VOLUME, vol).apply(); }
    /**
     * The stored value and the field are updated together, so the saved and live move mode stay
     * the same.
     */
    private void saveMoveMode(boolean enabled) { prefs.edit().putBoolean(PREF_MOVE, enabled).apply(); moveMode = enabled; }

    /**
     * Moves the frame back to the center and removes both keys, so later reads return 0.
     */
    private void resetPosition() {
        phoneLayout.setTranslationX(0f);
        phoneLayout.setTranslationY(0f);
        prefs.edit().remove(PREF_X).remove(PREF_Y).apply();
        Toast.makeText(getContext(), "Posição do HUD resetada", Toast.LENGTH_SHORT).show();
    }

    // Utilities

    private int dpToPx(int dp) {
        // For example, 24dp at density 2.75 gives round(66.0) = 66 px.
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    private int adjustAlpha(int color, float alphaFactor) {
        // Only the alpha channel is scaled; an opaque color with factor 0.4 gets alpha round(255 *
        // 0.4) = 102, and the RGB values stay the same.
        int alpha = Math.round(Color.alpha(color) * alphaFactor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }
}
