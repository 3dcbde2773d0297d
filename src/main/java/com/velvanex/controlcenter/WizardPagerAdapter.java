/*
 * Lets a ViewPager page through views already laid out inside it, instead of creating pages.
 */
package com.velvanex.controlcenter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages through the views that a ViewPager already holds in its layout: page n is the pager's
 * n-th child. The panel's pager holds three pages: today, controls and music.
 */
public class WizardPagerAdapter extends PagerAdapter {

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // Returns the existing child as the page object, which isViewFromObject then matches by
        // identity.
        return collection.getChildAt(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The pages belong to the layout, so they stay in the pager.
    }

    @Override
    public int getCount() {
        // Fixed at 3, matching the three pages laid out in the pager.
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
