/*
 * Serves pages from a caller-supplied list of Fragment instances, one per position, so the page
 * count and order follow that list.
 */
package com.privira.battery.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.List;

public class PagerTabAdapter extends android.support.v4.app.FragmentPagerAdapter {

    private List<Fragment> items = null;

    public PagerTabAdapter(android.support.v4.app.FragmentManager fm, List<Fragment> items, Context context) {
        super(fm);
        this.items = items;
    }

    @Override
    public int getCount() {
        // The list must not be null, since size() is called on it directly.
        return items.size();
    }

    @Override
    public Fragment getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // position none: pages are recreated on every data change
        return POSITION_NONE;
    }

}
