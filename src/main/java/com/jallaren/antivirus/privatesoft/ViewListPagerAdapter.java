/*
 * Serves a fixed list of prebuilt views as pages. Each page's key object is the view itself, added
 * to the container when the page is created and removed when it is destroyed. After release() the
 * adapter reports zero pages.
 */
package com.jallaren.antivirus.privatesoft;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages a fixed list of views, one view per page, in list order.
 */
public class ViewListPagerAdapter extends PagerAdapter {
	private List views;

	public ViewListPagerAdapter(List views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view can have only one parent, so a list entry must not already be attached to another
		// container when its page is created.
		View view = (View) views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * Drops the page list; the owner calls this when its screen is destroyed.
	 */
	public void release() {
		views = null;
	}
}
