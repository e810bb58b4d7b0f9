package com.fenlario.mangabaseng.adapters;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.fenlario.mangabaseng.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The billing screen's products: keys name the row's values for its title and its price.
 */
public class SkuListAdapter extends SimpleAdapter {
    public SkuListAdapter(Context context, ArrayList<HashMap<String, String>> rows, String[] keys) {
        super(context, rows, R.layout.list_item_sku, keys, new int[]{R.id.title, R.id.price});
    }
}
