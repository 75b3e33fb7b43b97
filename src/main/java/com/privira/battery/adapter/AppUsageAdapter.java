/*
 * Shows one row per HighConsumptionApp, with its icon, its title or name, a selected marker and a
 * usage line. A row's views are inflated once and kept in a ViewHolder stored as the row's tag, so
 * a reused row skips the findViewById calls. When an item has no icon, one is fetched through
 * BatteryUtils.getPackageIcon on first display and written back to the item.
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
import com.privira.battery.model.HighConsumptionApp;
import com.privira.battery.util.BatteryUtils;

import java.util.List;

/**
 * Holds the caller's list by reference, so later changes to that list appear after
 * notifyDataSetChanged.
 */
public class AppUsageAdapter extends BaseAdapter{
	
	private List<HighConsumptionApp> items = null;
	private Context context = null;
	
	public AppUsageAdapter(Context context,List<HighConsumptionApp> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// The list must be non-null, since no null check is made here.
		return items.size();
	}

	@Override
	public HighConsumptionApp getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HighConsumptionApp item = getItem(position);
		
       	ViewHolder viewHolder = null;  
    	if (convertView == null) {
    		viewHolder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			convertView = inflater.inflate(R.layout.over_heating_grid_item,null);  
			
			viewHolder.blankView = convertView.findViewById(R.id.blank_view);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.overheat_grid_item_name);  
		    viewHolder.iconView = (ImageView) convertView.findViewById(R.id.overheat_grid_item_icon);  
		    viewHolder.selectView = (ImageView) convertView.findViewById(R.id.overheat_grid_item_select);
		    viewHolder.descView = (TextView) convertView.findViewById(R.id.overheat_grid_item_desc);
    		
    		// Storing the holder in the tag lets the else branch recover the same child views from
    		// a recycled row.
    		convertView.setTag(viewHolder);
    	}else { 
            viewHolder = (ViewHolder) convertView.getTag();  
        }  
    	
    	// A fetched icon is kept on the item, so later binds skip the lookup. If the lookup
    	// returns null, it is tried again on every bind and the system default icon is shown.
    	if(item.appIcon == null){
    		item.appIcon = BatteryUtils.getPackageIcon(context,item.name);
    	}
    	
    	if(item.appIcon != null){
    		viewHolder.iconView.setImageDrawable(item.appIcon);
    	}else{
    		viewHolder.iconView.setImageResource(android.R.drawable.sym_def_app_icon);
    	}
    	// A null title falls back to the item's name.
    	if(item.title == null){
    		viewHolder.nameView.setText(item.name);
    	}else{
    		viewHolder.nameView.setText(item.title);
    	}
    	
    	if(item.selected){
    		viewHolder.selectView.setImageResource(R.drawable.item_select_true);
    	}else{
    		viewHolder.selectView.setImageResource(R.drawable.item_select_false);
    	}
    	
    	String descTag = context.getResources().getString(R.string.usage_tag);
    	
    	// Produces the localized usage label, a colon and the string form of todayPower, for
    	// example "<usage_tag>: 35".
    	viewHolder.descView.setText(descTag + ": " + item.todayPower);
    	
		return convertView;
	}
	
	class ViewHolder {  
		View blankView;
		TextView nameView;
	    ImageView iconView;  
	    ImageView selectView;
	    TextView descView;
    } 
}
