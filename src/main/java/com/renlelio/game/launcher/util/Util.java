/*
 * Fetches one news image off the main thread and stores it in the shared Config arrays.
 * doInBackground opens the first URL passed to execute and decodes it. onPostExecute then runs on
 * the main thread, writes the bitmap into its slot and makes the adapter rebind every row.
 */
package com.renlelio.game.launcher.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import androidx.recyclerview.widget.RecyclerView;

import com.renlelio.game.launcher.data.Config;

import java.io.InputStream;
import java.net.URL;

public class Util {

    /** Baixa a imagem de uma notícia para Config.mBitmap[index] e atualiza a lista. */
    public static class LoadNewsImage extends AsyncTask<String, Void, Bitmap> {
        private final int index;
        private final RecyclerView.Adapter<?> adapter;

        public LoadNewsImage(int index, RecyclerView.Adapter<?> adapter) {
            this.index = index;
            this.adapter = adapter;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            try (InputStream in = new URL(urls[0]).openStream()) {
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                // Any exception, such as a bad URL or a dropped connection, gives null, as
                // decodeStream also does for data it cannot decode.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap == null) return;
            // Config.mBitmap must already exist with room for index; a null result never reaches
            // this line and leaves the slot as it was.
            Config.mBitmap[index] = bitmap;
            adapter.notifyDataSetChanged();
        }
    }
}
