/*
 * Shows each UsageRecord as a row with an image, a title and a summary, inflating a row only when
 * no recycled view is passed in.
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
import com.privira.battery.model.UsageRecord;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

    private Context context;
    private List<UsageRecord> devices;

    public DeviceListAdapter(Context context, List<UsageRecord> temps) {
        this.context = context;
        this.devices = temps;
    }

    @Override
    public int getCount() {
        // A null list yields no rows.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int i) {
        // Rows expose no item object, and every row shares id 0.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = ((LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.device_item, null);
        }
        ImageView icon = (ImageView) view.findViewById(R.id.item_image);
        // The record's count field is used as a drawable resource id, so it must name a valid
        // resource.
        icon.setImageResource(devices.get(i).count);

        TextView item_name = (TextView) view.findViewById(R.id.device_item_name);
        item_name.setText(devices.get(i).title);

        TextView desc = (TextView) view.findViewById(R.id.device_item_desc);
        desc.setText(devices.get(i).summary);

        return view;
    }
}
