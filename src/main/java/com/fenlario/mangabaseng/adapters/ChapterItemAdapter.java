/*
 * Shows Chapter items in a two-line row through DataAdapter, with ad slots turned on. For each
 * row, only the small text is filled, with the chapter's created value.
 */
package com.fenlario.mangabaseng.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenlario.mangabaseng.R;
import com.fenlario.mangabaseng.data.Chapter;

import java.util.ArrayList;

public class ChapterItemAdapter extends DataAdapter<Chapter, ChapterItemAdapter.ViewHolder> {
    protected ChapterItemAdapter(Context context, ArrayList<Chapter> chapters) {
        // The final true turns on ad slots. While AdHelper.adsEnabled is set, DataAdapter inserts
        // null placeholders among the chapters, and getView draws a banner in those slots.
        super(context, chapters, Chapter.class, ViewHolder.class, R.layout.list_item_double, true);
    }

    @Override
    protected void displayListItem(ViewHolder viewHolder, Chapter chapter, int position) {
        viewHolder.smallText.setText(chapter.created);
    }

    /**
     * DataAdapter builds this holder by reflection, so it needs its public constructor that takes
     * the row View.
     */
    public static class ViewHolder {
        public TextView bigText;
        public TextView smallText;
        public View bg;

        public ViewHolder(View view) {
            bigText = view.findViewById(R.id.bigText);
            smallText = view.findViewById(R.id.smallText);
            bg = view.findViewById(R.id.info);
        }
    }
}
