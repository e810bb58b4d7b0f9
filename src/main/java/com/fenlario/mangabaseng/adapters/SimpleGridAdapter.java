package com.fenlario.mangabaseng.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Plain text cells, such as a manga's genre names. The layout's root must be a TextView.
 */
public class SimpleGridAdapter extends ArrayAdapter<String> {
    public SimpleGridAdapter(Context context, String[] items, int layout) {
        super(context, layout, items);
    }
}
