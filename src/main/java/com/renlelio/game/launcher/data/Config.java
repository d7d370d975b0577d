package com.renlelio.game.launcher.data;

import android.graphics.Bitmap;

/** Notícias recebidas do servidor, preenchidas por PhoneHUD e lidas por NewsAdapter. */
public class Config {
    public static String[] mNewsTitle;
    public static String[] mNewsDescription;
    public static String[] mNewsImage;
    public static Bitmap[] mBitmap;
}
