/*
 * A generic ArrayAdapter that shows DataStructure items through a view-holder class created by
 * reflection, and can mix ad slots in with them. Items come from lists, arrays or a JSONArray;
 * JSON objects become items through the data class's public JSONObject constructor. With ads on, a
 * null is inserted whenever the running count reaches a multiple of five. getView returns a cached
 * banner for a null slot; otherwise it inflates or reuses a row, finds or builds its holder, and
 * passes it to displayListItem, which subclasses override to fill the row. mDataSet is the same
 * list the ArrayAdapter was built on, so direct edits show up in getCount and getItem.
 */
package com.fenlario.mangabaseng.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.fenlario.mangabaseng.data.DataStructure;
import com.fenlario.mangabaseng.general.AdHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataAdapter<D extends DataStructure, V> extends ArrayAdapter<D> {
    /**
     * Holds banner views keyed by list position, so each ad slot builds its banner only once.
     */
    private SparseArray<View> mNativeAd = new SparseArray<>();
    protected Context mContext;
    ArrayList<D> mDataSet;
    private Class<V> mViewHolderClass;
    private Constructor<D> mDataConstructor;
    private int mLayoutRes;
    private boolean mIncludeAd;

    DataAdapter(Context context, ArrayList<D> dataSet, Class<D> dataClass, Class<V> viewHolderClass, int layoutRes, boolean includeAd) {
        super(context, layoutRes, dataSet);
        mContext = context;
        mDataSet = dataSet;
        mViewHolderClass = viewHolderClass;

        try {
            // If the data class has no public JSONObject constructor, this field stays null, and
            // only addAll(JSONArray) depends on it.
            mDataConstructor = dataClass.getConstructor(JSONObject.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        mLayoutRes = layoutRes;

        mIncludeAd = includeAd;
    }

    /**
     * replaceAll(ArrayList) uses this overload. Without ads it copies the list directly; with ads
     * it goes through the array version so placeholders get inserted.
     */
    private void addAll(ArrayList<D> dataSet) {
        if (!mIncludeAd)
            mDataSet.addAll(dataSet);
        else
            addAll((D[]) dataSet.toArray(new DataStructure[0]));
        notifyDataSetChanged();
    }

    @Override
    public void addAll(D[] dataSet) {
        // itemCount starts at the current row count, placeholders included, and grows only for
        // real items. Example: an empty list given ten items gets nulls after the 5th and 10th
        // items, 12 rows in all. A later call adding three more starts at 12 and puts a null after
        // its third item, at count 15.
        int itemCount = getCount();
        if (dataSet != null) {
            for (int i = 0; i < dataSet.length; i++) {
                mDataSet.add(dataSet[i]);

                itemCount += 1;

                // adsEnabled is read at insertion time, so a change later does not add or remove
                // placeholders already in the list.
                if (mIncludeAd && AdHelper.adsEnabled && (itemCount % 5 == 0))
                    mDataSet.add(null);
            }
        }

        notifyDataSetChanged();
    }

    public void addAll(JSONArray arrayData) {
        int itemCount = getCount();
        if (arrayData != null) {
            try {
                for (int i = 0; i < arrayData.length(); i++) {
                    // optJSONObject gives null for an entry that is not an object, and that null
                    // is passed to the constructor. A reflective failure ends the loop but keeps
                    // the items already added, and the notify below still runs.
                    mDataSet.add(mDataConstructor.newInstance(arrayData.optJSONObject(i)));

                    itemCount += 1;

                    if (mIncludeAd && AdHelper.adsEnabled && (itemCount % 5 == 0))
                        mDataSet.add(null);
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        notifyDataSetChanged();
    }

    protected void displayListItem(V viewHolder, D data, int position) {
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        D data = mDataSet.get(i);

        // null entries are placeholders for native ads
        if (mIncludeAd && AdHelper.adsEnabled && data == null) {
            // Once a position has a banner it is reused on later scrolls. The cache is keyed by
            // position and never cleared here.
            if (mNativeAd.get(i) == null) {
                mNativeAd.append(i, AdHelper.createLargeBanner(mContext));
            }

            return mNativeAd.get(i);
        } else {
            V holder;

            // A recycled view is reused only if it carries a holder tag. Rows inflated below
            // always get one.
            if (convertView != null && convertView.getTag() != null) {
                holder = mViewHolderClass.cast(convertView.getTag());
            } else {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(mLayoutRes, null);

                holder = null;
                try {
                    // getConstructor only finds public constructors. On any failure the holder
                    // stays null, and displayListItem still receives it.
                    holder = mViewHolderClass.getConstructor(View.class).newInstance(convertView);
                    convertView.setTag(holder);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }

            displayListItem(holder, data, i);
        }

        return convertView;
    }

    public boolean includesAd() {
        return mIncludeAd;
    }

    /**
     * Does not call notifyDataSetChanged; the caller has to.
     */
    public void remove(int i) {
        mDataSet.remove(i);
    }

    public void replace(int i, D item) {
        mDataSet.set(i, item);
        notifyDataSetChanged();
    }

    /**
     * Clearing first means the ad counting in addAll starts again from zero.
     */
    public void replaceAll(ArrayList<D> dataSet) {
        mDataSet.clear();
        addAll(dataSet);
    }

    public void replaceAll(D[] dataSet) {
        mDataSet.clear();
        addAll(dataSet);
    }

    public void replaceAll(JSONArray arrayData) {
        mDataSet.clear();

        addAll(arrayData);
    }
}
