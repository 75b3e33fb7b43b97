/*
 * Fixes a ListView's height so that it shows up to a given number of rows, assuming every row is
 * as tall as the first.
 */
package com.privira.battery.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewHelper {

    /**
     * Sizes the list to show at most number rows, measured from the first row.
     */
    public void setListViewHeightBasedOnChildrenNumber(ListView listView, int number) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        View item = adapter.getView(0, null, listView);
        item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The row count is capped by the adapter; for example, 3 rows of 40 px with 1 px dividers
        // give 40*3 + 1*2 = 122 px.
        int rows = Math.min(number, adapter.getCount());
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = item.getMeasuredHeight() * rows + listView.getDividerHeight() * (rows - 1);
        listView.setLayoutParams(params);
    }
}
