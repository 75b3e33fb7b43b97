/*
 * A dialog listing items with optional subtitles, where each row toggles a checked icon. The
 * constructor copies the items and subtitles into lists and builds one boolean per item from the
 * given checked indexes. onCreate hands those same lists to MultipleChoiceAdapter, so toggles made
 * through the adapter are exactly what getCheckedIndexes later reads. A caller such as
 * SettingsDialogPreference collects the result in its dismiss listener.
 */
package com.privira.battery.view.preference;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privira.battery.R;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.ListViewHelper;

import java.util.ArrayList;
import java.util.List;

public class MultipleChoiceDialog extends Dialog {
    private ListViewHelper listHeightHelper;
    private Context context;
    private List<CharSequence> items;
    private List<CharSequence> subtitles;
    private List<Boolean> checkedStates;
    private String title;

    private MultipleChoiceAdapter adapter;

    /**
     * Flips the tapped row's flag in the shared list and redraws. Unlike the single-choice dialog,
     * the dialog stays open.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (adapter.getCheckedStatus(position)) {
                adapter.uncheck(position);
            } else {
                adapter.check(position);
            }
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * items must be non-null because it is iterated directly. A null subtitles array gives an
     * empty list, which makes every row hide its subtitle.
     */
    public MultipleChoiceDialog(Context context, CharSequence[] items, CharSequence[] subtitles, List<Integer> checkedIndexes, String title) {
        super(context, R.style.ProcessCleanDialog);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        this.items = new ArrayList<>();
        for (CharSequence i : items) {
            this.items.add(i);
        }
        this.subtitles = new ArrayList<>();
        if (subtitles != null) {
            for (CharSequence s : subtitles) {
                this.subtitles.add(s);
            }
        }
        // One flag per item, true when its index appears in checkedIndexes; for 3 items and
        // indexes [0, 2] this gives [true, false, true]. Indexes outside 0..size-1, such as -1 for
        // an unknown value, simply never match.
        checkedStates = new ArrayList<>();
        for (int i = 0; i < this.items.size(); i++) {
            checkedStates.add(checkedIndexes.contains(i) ? true : false);
        }
        this.title = title;
    }

    /**
     * Rebuilds the index list in ascending order from the flags. For example, [true, false, true]
     * gives [0, 2], and no checked flags give an empty list.
     */
    public List<Integer> getCheckedIndexes() {
        List<Integer> checkedIndexes = new ArrayList<Integer>();
        for (int i = 0; i < checkedStates.size(); i++) {
            if (checkedStates.get(i)) {
                checkedIndexes.add(i);
            }
        }

        return checkedIndexes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listHeightHelper = new ListViewHelper();
        setContentView(R.layout.dialog_layout);
        ListView listView = (ListView) findViewById(R.id.dialog_list);
        // The adapter keeps the same checkedStates list rather than a copy, which is what links
        // row taps to getCheckedIndexes.
        adapter = new MultipleChoiceAdapter(context, items, subtitles, checkedStates);
        listView.setAdapter(adapter);
        TextView titleView = (TextView) findViewById(R.id.dialog_title);
        titleView.setText(title);
        listView.setOnItemClickListener(itemClickListener);
        listHeightHelper.setListViewHeightBasedOnChildrenNumber(listView, 8);
    }

    /**
     * Adapter over the parallel item, subtitle and flag lists; check and uncheck write straight
     * into the flag list it shares with the dialog.
     */
    public static class MultipleChoiceAdapter extends BaseAdapter {
        private Context context;
        private List<CharSequence> items;
        private List<CharSequence> subtitles;
        private List<Boolean> checkedStates;

        public MultipleChoiceAdapter(Context context, List<CharSequence> items, List<CharSequence> subtitles, List<Boolean> checkedStates) {
            this.context = context;
            this.items = items;
            this.subtitles = subtitles;
            this.checkedStates = checkedStates;
        }

        public void check(int i) {
            checkedStates.set(i, true);
        }

        public void uncheck(int i) {
            checkedStates.set(i, false);
        }

        public boolean getCheckedStatus(int i) {
            return this.checkedStates.get(i);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each lookup is checked for null and bounds, so a position beyond a shorter list
            // yields null text or an unchecked flag instead of an exception.
            CharSequence item = items != null && items.size() > position ? items.get(position) : null;
            CharSequence subtitle = subtitles != null && subtitles.size() > position ? subtitles.get(position) : null;
            boolean isChecked = checkedStates != null && checkedStates.size() > position ? checkedStates.get(position) : false;
            // Reuses a recycled row when one is given; otherwise it inflates a new one without a
            // parent.
            if (convertView == null) {
                convertView = ((LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.multiple_choicce_layout, null);
            }
            TextView summary1View = (TextView) convertView.findViewById(R.id.summary1);
            // Missing text hides the view rather than showing an empty line.
            if (item == null) {
                summary1View.setVisibility(View.GONE);
            } else {
                summary1View.setText(item);
            }
            TextView summary2View = (TextView) convertView.findViewById(R.id.summary2);
            if (subtitle == null) {
                summary2View.setVisibility(View.GONE);
            } else {
                summary2View.setText(subtitle);
            }

            ImageView imageView = (ImageView) convertView.findViewById(R.id.image_flag);
            // The icon is drawn as a 24-unit SVG from the selected or unselected resource,
            // according to the row's flag.
            if (isChecked) {
                BatteryUtils.setSvg(imageView, context, R.xml.selected1_icon, 24.0F);
            } else {
                BatteryUtils.setSvg(imageView, context, R.xml.unselected_icon, 24.0F);
            }
            return convertView;
        }
    }
}
