/*
 * Shows AppStat entries as grid cells with icon and title, turning header and footer spacer views
 * on for the first and last cells. After each data change it resizes the given GridView's height
 * to fit every item, 48 dp per item plus 32 dp, so the grid is laid out at full height.
 */
package com.privira.battery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privira.battery.IBatteryService;
import com.privira.battery.R;
import com.privira.battery.model.AppStat;
import com.privira.battery.util.BatteryUtils;

import java.util.List;

public class PowerSaverGridAdapter extends BaseAdapter {
	private Context context = null;

	private IBatteryService callback = null;

	private List<AppStat> items = null;
	private GridView gridView;

	public interface OnCircleClickListener {
	}
	
	public PowerSaverGridAdapter(Context context, List<AppStat> items,
			IBatteryService callback, GridView gridView) {
		this.context = context;
		this.items = items;
		this.callback = callback;
		this.gridView = gridView;
	}

	@Override
	public int getCount() {
        // A null list counts as no cells, and getItem returns null for it.
        if (items == null)
            return 0;
		return items.size();
	}

	@Override
	public Object getItem(int position) {
        if (items == null)
            return null;
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private OnCircleClickListener circleClickListener = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = (View) convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(
					R.layout.buttery_saver_gridview_item2, null);
		}

		final AppStat item = (AppStat) getItem(position);
		ImageView img = (ImageView) view.findViewById(R.id.grid_icon);
		// With a single item, position 0 is also the last one, so the next block overrides this
		// one and the cell ends up with only the footer shown.
		if (position == 0) {
			view.findViewById(R.id.v_header).setVisibility(View.VISIBLE);
			view.findViewById(R.id.v_footer).setVisibility(View.GONE);
		}

		if (position == getCount() - 1) {
			view.findViewById(R.id.v_header).setVisibility(View.GONE);
			view.findViewById(R.id.v_footer).setVisibility(View.VISIBLE);
		}

		// Middle cells hide both spacers; this reset matters because recycled cells may have been
		// a first or last cell before.
		if (position > 0 && position < getCount() - 1) {
			view.findViewById(R.id.v_header).setVisibility(View.GONE);
			view.findViewById(R.id.v_footer).setVisibility(View.GONE);
		}

		if (item.icon == null) {
			// The icon is looked up once and cached on the model; if none is found, the system
			// default icon is shown and the lookup is retried on the next bind.
			item.icon = BatteryUtils
					.getPackageIcon(context, item.packageName);
		}

		if (item.icon != null) {
			img.setImageDrawable(item.icon);
		} else {
			img.setImageResource(android.R.drawable.sym_def_app_icon);
		}

		// The tag is set again on each bind, so a recycled cell always carries the AppStat it
		// currently shows.
		view.findViewById(R.id.rl_state).setTag(item);
		TextView mTxt = (TextView) view.findViewById(R.id.tv_app_name);
		mTxt.setText(item.title);
		return view;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (gridView != null) {
			ViewGroup.LayoutParams params = gridView.getLayoutParams();
			// For example 5 items give 5 × 48 + 32 = 272 dp, converted to pixels before being set
			// as the grid's height.
			params.height = BatteryUtils.dpToPx(context, getCount() * 48 + 32);
			gridView.setLayoutParams(params);
		}
	}

	public void setOnCircleClickListener(OnCircleClickListener l) {
		this.circleClickListener = l;
	}
}
