/*
 * A dialog listing items with optional subtitles, where one row at most shows a checked radio
 * icon. The constructor copies the arrays into lists and keeps the starting index, and onCreate
 * builds SingleChoiceAdapter with that index. A row tap records the new index in both the dialog
 * and the adapter, redraws, and dismisses at once. A dismiss listener, such as
 * SettingsDialogPreference.onDismiss, then reads getCheckedIndex.
 */
package com.privira.battery.view.preference;

import android.app.Activity;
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

import com.privira.battery.KgApplication;
import com.privira.battery.R;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.ListViewHelper;

import java.util.ArrayList;
import java.util.List;

public class SingleChoiceDialog extends Dialog {
    private ListViewHelper listHeightHelper;
    public static boolean enabled;
    private Context context;
    private List<CharSequence> items;
    private List<CharSequence> subtitles;
    private int checkedIndex;
    private String title;
    private KgApplication app;

    private SingleChoiceAdapter adapter;

    /**
     * Tapping closes the dialog immediately, so each tap is a final choice. The dialog and the
     * adapter each hold their own copy of the index, and both must be updated.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            checkedIndex = position;
            adapter.setCheckedIndex(checkedIndex);

            adapter.notifyDataSetChanged();
            String currentLanguage = context.getResources().getConfiguration().locale.getLanguage();
            String language = items.get(position).toString();
            dismiss();
        }
    };

    /**
     * items must be non-null, and a null subtitles array yields an empty list so subtitles are
     * hidden. checkedIndex may be -1, in which case no row is marked.
     */
    public SingleChoiceDialog(Context context, CharSequence[] items, CharSequence[] subtitles, int checkedIndex, String title) {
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

        this.title = title;
        this.checkedIndex = checkedIndex;
        // Expects the context to be an Activity whose application is a KgApplication. If it is
        // not, the error is printed and app stays null.
        try {
            app = (KgApplication) ((Activity) context).getApplication();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the dialog is closed without a tap, for example with back, this still returns the
     * starting index, so the caller receives the previous choice or -1.
     */
    public int getCheckedIndex() {
        return checkedIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listHeightHelper = new ListViewHelper();
        setContentView(R.layout.dialog_layout);
        ListView listView = (ListView) findViewById(R.id.dialog_list);
        adapter = new SingleChoiceAdapter(context, items, subtitles, checkedIndex);
        listView.setAdapter(adapter);
        TextView titleView = (TextView) findViewById(R.id.dialog_title);
        titleView.setText(title);
        listView.setOnItemClickListener(itemClickListener);
        listHeightHelper.setListViewHeightBasedOnChildrenNumber(listView, 8);
    }

    /**
     * The adapter's selectedIndex is a copy of the dialog's index and changes only through
     * setCheckedIndex.
     */
    public static class SingleChoiceAdapter extends BaseAdapter {
        private Context context;
        private List<CharSequence> items;
        private List<CharSequence> subtitles;

        private int selectedIndex = 0;

        public SingleChoiceAdapter(Context context, List<CharSequence> items, List<CharSequence> subtitles, int selectedIndex) {
            this.context = context;
            this.items = items;
            this.subtitles = subtitles;
            this.selectedIndex = selectedIndex;
        }

        public void setCheckedIndex(int i) {
            selectedIndex = i;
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
            // The null and bounds checks make a position past a shorter list give null text, which
            // hides that line.
            CharSequence item = items != null && items.size() > position ? items.get(position) : null;
            CharSequence subtitle = subtitles != null && subtitles.size() > position ? subtitles.get(position) : null;
            if (convertView == null) {
                convertView = ((LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.single_choice_layout, null);
            }
            TextView summary1View = (TextView) convertView.findViewById(R.id.summary1);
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
            // Only the row equal to selectedIndex gets the checked icon; with -1, every row shows
            // unchecked.
            if (position == selectedIndex) {
                BatteryUtils.setSvg(imageView, context, R.xml.radio_check_icon, 24.0F);
            } else {
                BatteryUtils.setSvg(imageView, context, R.xml.radio_uncheck_icon, 24.0F);
            }
            return convertView;
        }
    }
}
