/*
 * List view with pinned section headers whose rows resolve to three levels: section header, item,
 * or sub-item within an item. setAdapter keeps the adapter as a SectionedAdapter so that
 * ItemClickListener can ask it, for each clicked row, for the section, item and sub-item indexes
 * and send the click to the matching callback. The sub-view click listener narrows the parent's
 * SectionAdapter callback to a SectionedAdapter by casting, so it needs the same kind of adapter.
 */
package com.privira.battery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * PinnedHeaderListView whose sections hold items, and items hold sub-items.
 */
public class SubPinnedHeaderListView extends PinnedHeaderListView {

    /**
     * The same object as the list's adapter, kept under the narrower type; null until setAdapter
     * runs.
     */
    private SectionedAdapter sectionedAdapter;

    public SubPinnedHeaderListView(final Context context) {
        super(context);
    }

    public SubPinnedHeaderListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SubPinnedHeaderListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        // The adapter must implement SectionedAdapter or this cast throws.
        sectionedAdapter = (SectionedAdapter) adapter;
        super.setAdapter(adapter);
    }

    /**
     * Adapter interface. The list adapter must implement this interface.
     */
    public interface SectionedAdapter extends SectionAdapter {
        /**
         * Item index in its section, -1 for a section header.
         */
        int getPositionInSectionForPosition(int position);

        /**
         * Sub-item index in its item, -1 for a header or an item.
         */
        int getSubitemPositionInSectionAndItemForPosition(int position);

        OnSubViewClickListener getOnSubViewClickListener();
    }

    public interface SubSectionAdapter extends SectionedAdapter {
    }

    public interface OnSubViewClickListener extends PinnedHeaderListView.OnSubViewClickListener {
        void onSubViewClicked(View view, SectionedAdapter adapter, int section);

        /**
         * Lets the parent's generic callback reach the typed overload; the adapter passed in must
         * be a SectionedAdapter for the cast to hold.
         */
        @Override
        default void onSubViewClicked(View view, SectionAdapter adapter, int section) {
            onSubViewClicked(view, (SectionedAdapter) adapter, section);
        }
    }

    public interface SubItemClickListener extends OnSubViewClickListener {
    }

    /**
     * Turns a list row click into a section, item or sub-item click.
     */
    public abstract static class ItemClickListener extends SectionClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
            SubPinnedHeaderListView listView = (SubPinnedHeaderListView) adapterView;
            // Positions from AdapterView include header views added to the list, so those are
            // subtracted; with one header view, raw position 3 is adapter row 2, and a click on
            // the header view itself gives -1 and is ignored.
            int position = rawPosition - listView.getHeaderViewsCount();
            if (position < 0) {
                return;
            }
            SectionedAdapter adapter = listView.sectionedAdapter;
            int section = adapter.getSectionForPosition(position);
            int item = adapter.getPositionInSectionForPosition(position);
            int subItem = adapter.getSubitemPositionInSectionAndItemForPosition(position);
            // An item index of -1 marks a section header whatever the sub-item index is; the
            // sub-item index is checked only for item rows.
            if (item == -1) {
                onSectionClick(adapterView, view, section, id);
            } else if (subItem == -1) {
                onItemClick(adapterView, view, section, item, id);
            } else {
                onSubItemClick(adapterView, view, section, item, subItem, id);
            }
        }

        /**
         * Receives the section index and the item's index within that section.
         */
        public abstract void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

        public abstract void onSubItemClick(AdapterView<?> adapterView, View view, int section, int position,
                                            int subPosition, long id);
    }
}
