/*
 * Plain holder pairing a label with an integer kind and rank; kind starts at 2 and rank at 0 until
 * a constructor sets them.
 */
package com.privira.battery.adapter;

public class AppItem {
    public int kind = 2;
    public String label;
    public int rank = 0;


    public AppItem() {

    }

    public AppItem(String key, int k) {
        this.label = key;
        this.kind = k;
    }


    public AppItem(String key, int k, int badge) {
        this.label = key;
        this.kind = k;
        this.rank = badge;
    }
}
