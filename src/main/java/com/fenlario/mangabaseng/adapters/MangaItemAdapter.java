/*
 * Shows Manga items with a cover image and a title, without ad slots. The second constructor lets
 * callers pick a different row layout. Rows may then use the holder's other views, which this
 * class leaves empty.
 */
package com.fenlario.mangabaseng.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlario.mangabaseng.R;
import com.fenlario.mangabaseng.data.Manga;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MangaItemAdapter extends DataAdapter<Manga, MangaItemAdapter.ViewHolder> {
    public MangaItemAdapter(Context context, ArrayList<Manga> mangas) {
        super(context, mangas, Manga.class, ViewHolder.class, R.layout.list_item_latest, false);
    }

    /**
     * The layout must contain the ids that ViewHolder looks up. Any it lacks leave that field
     * null.
     */
    public MangaItemAdapter(Context context, ArrayList<Manga> mangas, int layout) {
        super(context, mangas, Manga.class, ViewHolder.class, layout, false);
    }

    @Override
    protected void displayListItem(ViewHolder viewHolder, Manga manga, int position) {
        // Picasso shows the placeholder until the cover loads. fit and centerCrop scale the image
        // to the ImageView's measured size.
        Picasso.with(getContext())
                .load(manga.cover)
                .placeholder(R.drawable.cover_default)
                .fit()
                .centerCrop()
                .into(viewHolder.cover);
        viewHolder.bigText.setText(manga.title);
    }

    /**
     * smallText, position, summary and bg are not filled here. Subclasses use them, and
     * findViewById leaves them null when the layout has no such id.
     */
    public static class ViewHolder {
        public ImageView cover;
        public TextView bigText, smallText, position, summary;
        public View bg;

        public ViewHolder(View view) {
            cover = view.findViewById(R.id.cover);
            bigText = view.findViewById(R.id.title);
            smallText = view.findViewById(R.id.chapter);
            position = view.findViewById(R.id.position);
            summary = view.findViewById(R.id.summary);
            bg = view.findViewById(R.id.info);
        }
    }
}
