/*
 * Shows Genre items in a three-text row: name, description and a formatted manga count. Ad slots
 * are turned on.
 */
package com.fenlario.mangabaseng.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenlario.mangabaseng.R;
import com.fenlario.mangabaseng.data.Genre;

import java.util.ArrayList;

public class GenreItemAdapter extends DataAdapter<Genre, GenreItemAdapter.ViewHolder> {

    public GenreItemAdapter(Context context, ArrayList<Genre> genres) {
        // The true flag lets DataAdapter put banner placeholders between genres while ads are
        // enabled.
        super(context, genres, Genre.class, ViewHolder.class, R.layout.triple_list_item, true);
    }

    @Override
    protected void displayListItem(ViewHolder viewHolder, Genre genre, int position) {
        viewHolder.genre.setText(genre.genre);
        viewHolder.description.setText(genre.description);
        // manga_found is a format string; mangaCount fills its argument through getString.
        viewHolder.count.setText(mContext.getString(R.string.manga_found, genre.mangaCount));
    }

    /**
     * The fields are package-private, but the constructor must stay public for DataAdapter's
     * reflective lookup.
     */
    public static class ViewHolder {
        TextView genre, description, count;

        public ViewHolder(View view) {
            genre = view.findViewById(R.id.bigText);
            description = view.findViewById(R.id.smallText);
            count = view.findViewById(R.id.rightText);
        }
    }
}
