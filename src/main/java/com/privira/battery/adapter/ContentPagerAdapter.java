package com.privira.battery.adapter;

import android.support.v4.O000000o.O0000o00;

import java.util.List;

public class ContentPagerAdapter extends android.support.v4.O000000o.O000OO0o {

    /**
     * Null until setContents is called, so getCount and getItem throw before then.
     */
    private List<O0000o00> contents = null;


    public ContentPagerAdapter(android.support.v4.O000000o.O000O0OO supportFM) {
        super(supportFM);
    }

    public int getCount() {
        return this.contents.size();
    }

    public O0000o00 getItem(int position) {
        return this.contents.get(position);
    }

    public void setContents(List<O0000o00> contents) {
        this.contents = contents;
    }
}
