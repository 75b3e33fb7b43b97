/*
 * Builds one row per AppSettings item, showing the package icon, the app name and a selection
 * image, and binds a tap handler for each row. Every bind looks up its views and loads the icon
 * anew, with no cached view holder.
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
import com.privira.battery.model.AppSettings;
import com.privira.battery.util.BatteryUtils;

import java.util.List;

/**
 * Lists AppSettings rows with a toggle. Taps flip each item's selected field in place, so the
 * caller's list holds the selections.
 */
public class CpuBoostAdapter extends BaseAdapter {
    private List<AppSettings> items;
    private Context context;


    /**
     * The list must be non-null, since getCount reads its size directly.
     */
    public CpuBoostAdapter(Context context, List<AppSettings> items) {
        this.items = items;
        this.context = context;
    }

    public int getCount() {
        return items.size();
    }

    public AppSettings getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public View getView(int position1, View convertView, ViewGroup parent) {
        final AppSettings temp = getItem(position1);
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cpu_boost_item, null);
        }

        ImageView item_icon = (ImageView) convertView.findViewById(R.id.img_app_ic);
        item_icon.setImageDrawable(BatteryUtils.getPackageIcon(context, temp.packageName));

        TextView appName = (TextView)convertView.findViewById(R.id.txt_app_name);
        appName.setText(temp.appName);

        final ImageView selectView = (ImageView)convertView.findViewById(R.id.item_select);
        // The image is set from the stored selection on every bind, so recycled rows show the
        // current item's state.
        selectView.setImageResource(temp.selected ? R.drawable.cooler_selected : R.drawable.cooler_unselected);
        // The listener captures this bind's item and image view, and rebinding a recycled view
        // replaces it, so a tap toggles the item currently shown.
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(temp.selected){
                    selectView.setImageResource(R.drawable.cooler_unselected);
                    temp.selected = false;
                }else{
                    selectView.setImageResource(R.drawable.cooler_selected);
                    temp.selected = true;
                }
            }
        });

        return convertView;
    }
}
