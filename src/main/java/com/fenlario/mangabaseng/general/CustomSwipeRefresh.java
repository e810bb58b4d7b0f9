/*
 * A SwipeRefreshLayout whose progress spinner cycles through three secondary color resources,
 * applied in both the code and the XML constructor.
 */
package com.fenlario.mangabaseng.general;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.fenlario.mangabaseng.R;

public class CustomSwipeRefresh extends SwipeRefreshLayout {

    public CustomSwipeRefresh(Context context) {
        super(context);
        initColors();
    }

    public CustomSwipeRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors();
    }

    private void initColors() {
        setColorSchemeResources(R.color.secondaryLightColor, R.color.secondaryColor,
                R.color.secondaryDarkColor);
    }

}
