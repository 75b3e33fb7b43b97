/*
 * Renders UsageRecord entries as rows with an icon, a title, and one of three detail displays: the
 * summary text, a "detecting" message, or two zero-padded numbers in the linear_time block. The
 * icon comes from passing item.count to setImageResource, and month and year fill the text_hour
 * and text_minute views respectively.
 */
package com.privira.battery.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privira.battery.R;
import com.privira.battery.model.UsageRecord;

import java.util.List;

/**
 * 设备简要信息adapter
 * 
 */
public class DeviceListAdapter2 extends BaseAdapter {

	private Context context = null;
	
	private List<UsageRecord> items = null;
	
	public DeviceListAdapter2(Context context, List<UsageRecord> items) {
		this.items = items;
		this.context = context;
		
	}
	
	@Override
	public int getCount() {
		// The list must not be null, since size() is called on it directly.
		return items.size();
	}

	@Override
	public UsageRecord getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if(view == null) {
			view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.device_item, null);
		}
		UsageRecord item = getItem(position);
		((TextView) view.findViewById(R.id.device_item_name)).setText(item.title);
		TextView mTextView = (TextView) view.findViewById(R.id.device_item_desc);
		// Every visibility is set again on each bind because rows are recycled and may still carry
		// the state of a previous record.
		view.findViewById(R.id.margin_view).setVisibility(View.GONE);
		ImageView img = (ImageView) view.findViewById(R.id.item_image);
		img.setImageResource(item.count);
		img.setVisibility(View.VISIBLE);
		mTextView.setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.device_item_name)).setVisibility(View.VISIBLE);

		// A non-empty summary wins; otherwise month and year both zero show the detecting text,
		// and any other pair shows the two numbers, for example month 7 and year 5 display as "07"
		// and "05".
		if(TextUtils.isEmpty(item.summary)){
			if(item.month == 0 && item.year == 0){
				mTextView.setVisibility(View.VISIBLE);
				view.findViewById(R.id.linear_time).setVisibility(View.GONE);
				mTextView.setText(R.string.detecting);
			}else{
				mTextView.setVisibility(View.GONE);
				view.findViewById(R.id.linear_time).setVisibility(View.VISIBLE);
				TextView textHour = (TextView) view.findViewById(R.id.text_hour);
				TextView textMinute = (TextView) view.findViewById(R.id.text_minute);
				// Values below 10 get a leading "0"; larger values are shown unchanged, with no
				// upper limit on digits.
				textHour.setText(((item.month < 10) ? "0" : "") + item.month);
				textMinute.setText(((item.year < 10) ? "0" : "") + item.year);
			}
		}else{
			mTextView.setVisibility(View.VISIBLE);
			mTextView.setText(item.summary);
			view.findViewById(R.id.linear_time).setVisibility(View.GONE);
		}
		
		return view;
	}
}
