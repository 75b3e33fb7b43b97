/*
 * Binds a list of RecordItem charge records to list rows, each showing a start-to-end time span, a
 * duration in hours and minutes, two record values formatted through a string resource, and two
 * SVG icons. The static helpers getTimeSlot, getMinAndHourFrom and getTimeHMString are also called
 * by ChargeRecordSectionAdapter, so changing their output changes both lists.
 */
package com.privira.battery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privira.battery.R;
import com.privira.battery.cache.config.RecordItem;
import com.privira.battery.util.BatteryUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChargeRecordAdapter extends BaseAdapter {

    private Context context = null;

    private List<RecordItem> items = null;

    private View itemView = null;

    public ChargeRecordAdapter(Context context, List<RecordItem> sections) {
        this.context = context;
        items = sections;
    }

    @Override
    public int getCount() {

        // A null list counts as zero rows, so getView is never asked for a row of a missing list.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int arg0, View convertView, ViewGroup arg2) {
        // The field is overwritten on every call, so it holds only the row view returned most
        // recently; a recycled convertView is reused as is and only its contents are rebound.
        itemView = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.charge_record_item, null);

        }
        RecordItem itemBean = items.get(arg0);
        ((TextView) itemView.findViewById(R.id.tv_charge_time)).setText(getTimeSlot(itemBean));
        ((TextView) itemView.findViewById(R.id.tv_charge_continue)).setText(getMinAndHourFrom(context, itemBean.endTime - itemBean.startTime));
        ((TextView) itemView.findViewById(R.id.tv_charge_power_change)).setText(context.getString(R.string.tfb, itemBean.status, itemBean.flags));

        BatteryUtils.setSvg((ImageView) itemView.findViewById(R.id.change_record_power_img), context, R.xml.usage_icon, 24.0F);
        BatteryUtils.setSvg((ImageView) itemView.findViewById(R.id.record_power_change), context, R.xml.today_usage_icon, 24.0F);
        return itemView;
    }

    public static String getTimeSlot(RecordItem itemBean) {
        // The shown end time is truncated to whole minutes of duration, for example a duration of
        // 125,500 ms becomes 125 s, then 2 min, then 120,000 ms, so a 10:00 start shows "10:00 ~
        // 10:02".
        long end = itemBean.startTime + (itemBean.endTime - itemBean.startTime) / 1000 / 60 * 60 * 1000;
        return getTimeHMString(itemBean.startTime) + " ~ " + getTimeHMString(end);
    }

    public static String getMinAndHourFrom(Context context, long ms) {
        // For example 5,430,000 ms gives hour 1, and the remaining 1,830,000 ms gives min 30; the
        // hour part is left out when zero, so anything under a minute reads as "0" plus the minute
        // unit.
        long hour = ms / 1000 / 60 / 60;
        long min = (ms - hour * 1000 * 60 * 60) / 60 / 1000;
        return (hour > 0 ? hour + context.getString(R.string.ming_hour_unit) : "") + min + context.getString(R.string.maoilknute_unit);
    }

    public static String getTimeHMString(long ms) {
        // A new formatter is made per call; it prints a 24-hour clock in the device's default time
        // zone.
        SimpleDateFormat sdr = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        return sdr.format(new Date(ms));
    }
}
