/*
 * Shows a calendar as a seven-column grid. setView puts seven weekday header items in front of the
 * caller's list and hands the result to CalendarAdapter. The adapter styles each cell by the
 * item's kind and rank, and makes date cells open ChargeRecordActivity with the cell's label as
 * the "ChargeRecordDate" extra. Because the headers fill the first row, the first caller item
 * lands in the Sunday column, so the caller's list must already line up with the weekdays.
 */
package com.privira.battery.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.privira.battery.R;
import com.privira.battery.activity.ChargeRecordActivity;
import com.privira.battery.adapter.AppItem;
import com.privira.battery.util.BatteryUtils;

import java.util.ArrayList;
import java.util.List;

public class CalendarView extends GridView {

    private List<AppItem> days;
    private CalendarAdapter adapter;
    private Context context;

    public CalendarView(Context context) {
        super(context);
        this.context = context;
        initGrid();
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initGrid();
    }

    private void initGrid() {
        // Seven columns match the seven weekday headers added in setView.
        setNumColumns(7);
    }

    public void setView(List<AppItem> calendarList) {
        // Each call rebuilds the list and creates a new adapter, so the grid shows only the latest
        // calendarList.
        days = new ArrayList<AppItem>();
        // Headers use kind 0 and rank 0, which getView renders as plain labels with no background
        // and no click action.
        days.add(new AppItem(context.getString(R.string.Sun), 0,0));
        days.add(new AppItem(context.getString(R.string.Mon),0, 0));
        days.add(new AppItem(context.getString(R.string.Tue),0, 0));
        days.add(new AppItem(context.getString(R.string.Wed), 0,0));
        days.add(new AppItem(context.getString(R.string.Thu), 0,0));
        days.add(new AppItem(context.getString(R.string.Fri), 0,0));
        days.add(new AppItem(context.getString(R.string.Sat), 0,0));
        days.addAll(calendarList);
        adapter = new CalendarAdapter(context, days);

        CalendarView.this.setAdapter(adapter);
    }

    private class CalendarAdapter extends BaseAdapter {
        private List<AppItem> days = null;
        private int defaultColor;
        private int dimColor;
        private int headerColor;
        private Context context;
        private View currentView;

        /**
         * headerColor and defaultColor both come from text_level0; dimColor comes from
         * text_level50 and marks kind 1 cells.
         */
        public CalendarAdapter(Context context, List<AppItem> days) {
            this.context = context;
            this.days = days;
            defaultColor = context.getResources().getColor(R.color.text_level0);
            dimColor = context.getResources().getColor(R.color.text_level50);
            headerColor = context.getResources().getColor(R.color.text_level0);
        }

        @Override
        public int getCount() {
            return days == null ? 0 : days.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppItem item = days.get(position);
            // Reuses convertView when the grid offers one. Any property not set below keeps the
            // value it had for the cell this view last showed.
            currentView = null == convertView ? ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.calendar_item_layout, null)
                    : convertView;
            TextView tvData = (TextView) currentView.findViewById(R.id.tv_calendar_data);
            int textColor;

            // Kind 0 shows the label as is. Other kinds pass the label through
            // BatteryUtils.getDayFromDate, kind 1 in the dim color and any other kind in the
            // default color.
            if (item.kind == 0) {
                tvData.setText(item.label);
                textColor = headerColor;
            } else if (item.kind == 1) {
                tvData.setText(BatteryUtils.getDayFromDate(item.label));
                textColor = dimColor;
            } else {
                tvData.setText(BatteryUtils.getDayFromDate(item.label));
                textColor = defaultColor;
            }
            tvData.setTextColor(textColor);
            tvData.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
            View vBg = currentView.findViewById(R.id.v_calendar_data_bg);
            View vSpot = currentView.findViewById(R.id.v_calendar_data_spot);
            // Rank 0 hides both the background and the spot. Ranks 1 and 3 show the background,
            // hide the spot and replace the text color chosen above with a teal.
            if (item.rank == 0) {
                vBg.setVisibility(GONE);
                vSpot.setVisibility(GONE);
            } else if (item.rank == 1 || item.rank == 3) {
                vBg.setVisibility(VISIBLE);
                tvData.setTextColor(Color.parseColor("#28D4C4"));
                vSpot.setVisibility(GONE);
            }

            // The label is stored on the tag so the click listener reads the date from the clicked
            // view instead of capturing the item.
            currentView.setTag(item.label);
            // Rank 3 cells open the record screen whatever their kind. All other cells open it
            // only when they are not headers.
            if (item.rank == 3) {
                currentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        String date = (String) v.getTag();
                        intent.setClass(context, ChargeRecordActivity.class);
                        intent.putExtra("ChargeRecordDate", date);
                        context.startActivity(intent);
                    }
                });
            } else if (item.kind != 0) {
                currentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        String date = (String) v.getTag();
                        intent.setClass(context, ChargeRecordActivity.class);
                        intent.putExtra("ChargeRecordDate", date);
                        context.startActivity(intent);
                    }
                });
            } else {
                // Weekday headers open nothing, also when the view is recycled from a date cell.
                currentView.setOnClickListener(null);
            }
            return currentView;
        }
    }
}
