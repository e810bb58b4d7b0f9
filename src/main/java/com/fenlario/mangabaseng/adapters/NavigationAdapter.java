/*
 * Feeds a fixed bar of navigation icons, one row per entry in mIcons. getView inflates or reuses a
 * row and shows the selected drawable only for the row whose index equals
 * BackStackManager.currentTab. The adapter keeps no selection of its own and reads that shared
 * value on every bind.
 */
package com.fenlario.mangabaseng.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenlario.mangabaseng.general.BackStackManager;
import com.fenlario.mangabaseng.R;

public class NavigationAdapter extends BaseAdapter {
    /**
     * mIcons and mIconsSelected are parallel arrays indexed by tab position. getCount uses mIcons'
     * length, so mIconsSelected needs an entry for every index.
     */
    public static int[] mIcons = {R.drawable.ic_action_homes,
            R.drawable.ic_action_directory,
            R.drawable.ic_action_search,
            R.drawable.ic_action_queue,
            R.drawable.ic_action_profiles};
    public static int[] mIconsSelected = {R.drawable.ic_action_homes_selected,
            R.drawable.ic_action_directory_selected,
            R.drawable.ic_action_search_selected,
            R.drawable.ic_action_queue_selected,
            R.drawable.ic_action_profiles_selected};
    protected Context mContext;

    public NavigationAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mIcons.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the plain drawable resource id, not a view or a tab object.
        return mIcons[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, which also serves as the tab index.
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        // Only a freshly inflated row gets a holder, so every recycled view coming back here is
        // expected to carry one in its tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.list_item_navigation_bar, null);

            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.nav_icon);

            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();

        // The icon is set on every bind, so a recycled row never keeps an earlier selected state.
        // Only BackStackManager.currentTab gets the selected drawable.
        if (i == BackStackManager.currentTab)
            holder.icon.setImageResource(mIconsSelected[i]);
        else holder.icon.setImageResource(mIcons[i]);

        return convertView;
    }

    /**
     * Caches the icon view so a bind does not call findViewById again.
     */
    private class ViewHolder {
        ImageView icon;
    }
}
