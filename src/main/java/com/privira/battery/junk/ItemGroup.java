/*
 * Extends a content holder with child holders: add puts each child in items and, while expandable
 * is true, also in displayItems; later changes to expandable never resync the two lists.
 */
package com.privira.battery.junk;

import java.util.ArrayList;
import java.util.List;

public class ItemGroup<T, E> extends ContentHolder<T> {
    public boolean expandable = true;
    public List<ContentHolder<E>> items = new ArrayList<>();
    protected List<ContentHolder<E>> displayItems = new ArrayList<>();

    public void add(ContentHolder<E> appGroup) {
        items.add(appGroup);
        if (expandable) {
            displayItems.add(appGroup);
        }
    }

    public List<ContentHolder<E>> getItems() {
        return items;
    }
}
