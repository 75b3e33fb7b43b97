/*
 * Serves a list of fragments to a view pager by index; setContents must be called before the pager
 * asks for a count, since contents starts null.
 */
package com.privira.battery.adapter;

import android.support.v4.app.Fragment;

import java.util.List;

public class ContentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    private List<Fragment> contents = null;


    public ContentPagerAdapter(android.support.v4.app.FragmentManager supportFM) {
        super(supportFM);
    }

    public int getCount() {
        return this.contents.size();
    }

    public Fragment getItem(int position) {
        return this.contents.get(position);
    }

    public void setContents(List<Fragment> contents) {
        this.contents = contents;
    }
}
