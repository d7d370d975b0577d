/*
 * Shows the news held in Config's static arrays as a RecyclerView list, one row per title.
 * onCreateViewHolder builds each row in code: an image on the left, with a bold title above a
 * dimmer description. onBindViewHolder fills the row from the arrays at its index, so Config must
 * be filled before the list is shown or refreshed.
 */
package com.renlelio.game.launcher.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlelio.game.launcher.data.Config;

/** Lista das notícias de Config: uma linha com imagem, título e descrição por notícia. */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {
    private final Context context;

    public NewsAdapter(Context context, boolean unused) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dpToPx(6), dpToPx(6), dpToPx(6), dpToPx(6));

        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        row.addView(image, new LinearLayout.LayoutParams(dpToPx(64), dpToPx(40)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(dpToPx(6), 0, 0, 0);
        row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        TextView title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setTextSize(13);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        texts.addView(title);

        TextView description = new TextView(context);
        description.setTextColor(Color.parseColor("#AAFFFFFF"));
        description.setTextSize(11);
        texts.addView(description);

        return new ViewHolder(row, image, title, description);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Title, description and bitmap are read at the same index, so mNewsDescription and
        // mBitmap must be at least as long as mNewsTitle. A null bitmap entry leaves the row with
        // no image, which also clears any image left over from a recycled row.
        holder.title.setText(Config.mNewsTitle[position]);
        holder.description.setText(Config.mNewsDescription[position]);
        holder.image.setImageBitmap(Config.mBitmap[position]);
    }

    @Override
    public int getItemCount() {
        // The row count follows mNewsTitle alone; null means nothing has been loaded and gives an
        // empty list.
        return Config.mNewsTitle == null ? 0 : Config.mNewsTitle.length;
    }

    private int dpToPx(int dp) {
        // Scales by the screen density and rounds, e.g. 6 dp at density 1.5 gives 9 px, and 64 dp
        // at density 2.0 gives 128 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView description;

        ViewHolder(LinearLayout row, ImageView image, TextView title, TextView description) {
            super(row);
            this.image = image;
            this.title = title;
            this.description = description;
        }
    }
}
