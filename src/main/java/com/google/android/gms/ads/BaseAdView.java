package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.internal.ads.apq;
import com.google.android.gms.internal.ads.ci;
import com.google.android.gms.internal.ads.mn;

/**
 * A view group that hosts a single ad view, centered within its bounds.
 */
@ci
public class BaseAdView extends ViewGroup {
	/**
	 * Backs every getter and setter below; each public accessor delegates to it.
	 */
	private apq a;
	
	/**
	 * Returns the current ad listener.
	 */
	public final AdListener getAdListener() {
		return a.b();
	}
	
	/**
	 * Returns the current ad size.
	 */
	public final AdSize getAdSize() {
		return a.c();
	}
	
	/**
	 * Returns the ad unit ID.
	 */
	public final String getAdUnitId() {
		return a.e();
	}
	
	@Override
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Only the first child is placed. Any further children are neither measured nor laid out.
		View child = getChildAt(0);
		if (child == null || child.getVisibility() == View.GONE) {
			return;
		}
		
		int width = right - left;
		int height = bottom - top;
		int childWidth = child.getMeasuredWidth();
		int childHeight = child.getMeasuredHeight();
		
		// This centers the child. For example, width 320 and child 300 give left 10. A child wider
		// than the view gets a negative offset and is clipped evenly on both sides.
		int childLeft = (width - childWidth) / 2;
		int childTop = (height - childHeight) / 2;
		
		child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
	}
	
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int childWidth = 0;
		int childHeight = 0;
		View child = getChildAt(0);
		if (child != null && child.getVisibility() != View.GONE) {
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			childWidth = child.getMeasuredWidth();
			childHeight = child.getMeasuredHeight();
		} else {
			// Without a visible child, size the view from the ad size
			AdSize adSize = null;
			// getAdSize can throw NullPointerException. It is logged here and the view falls back
			// to the suggested minimum size.
			try {
				adSize = getAdSize();
			} catch (NullPointerException e) {
				mn.b("Unable to retrieve ad size.", e);
			}
			
			if (adSize != null) {
				Context context = getContext();
				childWidth = adSize.getWidthInPixels(context);
				childHeight = adSize.getHeightInPixels(context);
			}
		}
		
		// Floors the size at the suggested minimum, so an empty view without an ad size still has
		// the background's minimum size.
		childWidth = Math.max(childWidth, getSuggestedMinimumWidth());
		childHeight = Math.max(childHeight, getSuggestedMinimumHeight());
		
		// resolveSize lets an EXACTLY or AT_MOST spec from the parent override or cap the wanted
		// size.
		setMeasuredDimension(resolveSize(childWidth, widthMeasureSpec), resolveSize(childHeight, heightMeasureSpec));
	}
	
	/**
	 * Sets the ad listener.
	 */
	public final void setAdListener(AdListener adListener) {
		a.a(adListener);
	}
	
	/**
	 * Sets the ad size.
	 */
	public final void setAdSize(AdSize adSize) {
		a.a(new AdSize[] { adSize });
	}
	
	/**
	 * Sets the ad unit ID.
	 */
	public final void setAdUnitId(String adUnitId) {
		a.a(adUnitId);
	}
	
	protected BaseAdView(Context context) {
		super(context);
		a = new apq();
	}
}
