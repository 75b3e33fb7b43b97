/*
 * Lists HighConsumptionApp entries with a CPU percentage, a memory size, a name and an icon, and
 * gives each row two click targets. The detail area opens a ConsumptionDialog for that row's app,
 * while the stop-check area flips the app's selected flag and swaps its checked or unchecked icon.
 * Because the flag is stored on the model objects of the list passed in, whoever holds that list
 * can read which apps were checked after the user taps, and rebinding a recycled row restores the
 * same icon from that flag.
 */
package com.privira.battery.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privira.battery.R;
import com.privira.battery.model.HighConsumptionApp;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.view.dialog.ConsumptionDialog;

import java.util.List;

/**
 * 代表着耗电过快的结果adapter
 * 
 */
public class HighConsumptionAdapter extends BaseAdapter {
	private Context context = null;

	private List<HighConsumptionApp> items = null;

	public HighConsumptionAdapter(Context context, List<HighConsumptionApp> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// The list must not be null, since size() is called on it directly.
		return items.size();
	}

	@Override
	public HighConsumptionApp getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply the positions, so they change if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = (View) convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.high_consumption_item, null);
		}
		final HighConsumptionApp item = getItem(position);
		TextView cpu_info = (TextView) view.findViewById(R.id.cpu_info);
		TextView mem_info = (TextView) view.findViewById(R.id.mem_info);
		cpu_info.setText(context.getString(R.string.percent_s, item.percent));
		// pssBytes is formatted as a byte count, so it shows with size units such as KB or MB.
		mem_info.setText(Formatter.formatFileSize(context, item.pssBytes));
		
		((TextView) view.findViewById(R.id.appname_text)).setText("" + item.title);
		ImageView iconImg = (ImageView) view.findViewById(R.id.icon);
		if (item.appIcon == null) {
			// The icon is looked up once and cached on the model, so later binds skip the package
			// lookup; if the lookup yields null it is tried again on the next bind and the system
			// default icon is shown meanwhile.
			item.appIcon = BatteryUtils.getPackageIcon(context, item.name);
		}
		if (item.appIcon == null) {
			iconImg.setImageResource(android.R.drawable.sym_def_app_icon);
		} else {
			iconImg.setImageDrawable(item.appIcon);
		}
		View mDetailView = view.findViewById(R.id.high_consumption_item_detail_layout);
		// The listener reads the app from the view's tag, so a recycled row always opens the
		// dialog for the app it currently shows.
		mDetailView.setTag(item);
		mDetailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HighConsumptionApp app = (HighConsumptionApp) v.getTag();
				ConsumptionDialog dialog = new ConsumptionDialog(context, app);
				dialog.show();
			}
		});
		final View mDisEnableView = view.findViewById(R.id.stop_check_layout);
		// The selected flag picks the checked or unchecked icon.
		if (item.selected) {
			BatteryUtils.setSvg((TextView) mDisEnableView.findViewById(R.id.stop_check), context, R.xml.selected1_icon, 24f);
		} else {
			BatteryUtils.setSvg((TextView) mDisEnableView.findViewById(R.id.stop_check), context, R.xml.unselected_icon, 24f);
		}
		mDisEnableView.setTag(item);
		mDisEnableView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HighConsumptionApp app = (HighConsumptionApp) v.getTag();
				// Toggling changes the model directly and redraws only the clicked row's icon; the
				// adapter is not notified, because nothing else in the row depends on the flag.
				app.selected = !app.selected;
				if (app.selected) {
					// v is the stop_check_layout itself, so the icon view is found inside it.
					BatteryUtils.setSvg((TextView) v.findViewById(R.id.stop_check), context, R.xml.selected1_icon, 24f);
				} else {
					BatteryUtils.setSvg((TextView) v.findViewById(R.id.stop_check), context, R.xml.unselected_icon, 24f);
				}
			}
		});
		return view;
	}

}
