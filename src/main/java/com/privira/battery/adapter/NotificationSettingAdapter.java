/*
 * Lists AppInfo entries, each with its label, its icon (the system default icon when it has none)
 * and a check mark. The check mark is drawn as an SVG background whose shape and color follow the
 * entry's enabled flag. Rows are reused, but their child views are looked up again on every bind.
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
import com.privira.battery.model.AppInfo;
import com.privira.battery.util.BatteryUtils;

import java.util.List;

public class NotificationSettingAdapter extends BaseAdapter{
    private List<AppInfo> items = null;
    
    private Context context = null;
    
	public NotificationSettingAdapter(Context context, List<AppInfo> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list is shown as empty rather than throwing.
		return items == null? 0:items.size();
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
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			convertView = inflater.inflate(R.layout.notification_setting_item, null);
		}
		
		// The position must be inside the list. A null list never reaches here, because getCount
		// then reports zero rows.
		AppInfo ai = items.get(position);
		ImageView iconView = (ImageView) convertView.findViewById(R.id.app_icon);
		TextView checkView = (TextView) convertView.findViewById(R.id.check_box);
		TextView nameView = (TextView) convertView.findViewById(R.id.app_name);
		
		nameView.setText(ai.label);
		
		if(ai.icon == null){
			iconView.setImageResource(android.R.drawable.sym_def_app_icon);
		}else{
			iconView.setImageDrawable(ai.icon);
		}
		
		// Enabled entries get the selected icon tinted battery_green, others the unselected icon
		// tinted gray. Both are set on every bind, so a recycled row never keeps the previous
		// entry's state.
		if(ai.enabled){
			BatteryUtils.setbgSvg(checkView, context, R.xml.selected1_icon, 24, context.getResources().getColor(R.color.battery_green));
		}else{
			BatteryUtils.setbgSvg(checkView, context, R.xml.unselected_icon, 24, context.getResources().getColor(R.color.gray));
		}
		
		return convertView;
	}

}
