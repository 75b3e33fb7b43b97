/*
 * Lets the user pick apps from a grid and saves the chosen package names as the notification
 * filter setting. The caller's allApps and selectedApps lists are shared with the dialog and
 * changed in place: each tap flips an app's enabled flag and adds it to or removes it from
 * selectedApps. OK writes selectedApps to preferences, closes, and then asks the SortAppListener
 * to re-sort. Cancel only closes, leaving earlier toggles in both lists.
 */
package com.privira.battery.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.privira.battery.KgApplication;
import com.privira.battery.R;
import com.privira.battery.adapter.NotificationSettingAdapter;
import com.privira.battery.model.AppInfo;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.PreferencesProvider;

import java.util.List;

public class NotificationSettingDialog extends Dialog {

	private List<AppInfo> allApps;
	private List<AppInfo> selectedApps;
	private GridView appGrid;
	private Context context;
	private KgApplication app;
	private SortAppListener sortListener;
	
	public NotificationSettingDialog(Context context, List<AppInfo> allApps, List<AppInfo> selectedApps, SortAppListener listener) {
		super(context, R.style.notification_setting_style);
		this.context = context;
		this.app = (KgApplication) context.getApplicationContext();
		this.allApps = allApps;
		this.selectedApps = selectedApps;
		this.sortListener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_notification_setting);
		
		appGrid = (GridView) findViewById(R.id.apps);
		NotificationSettingAdapter adapter = new NotificationSettingAdapter(context, allApps);
		appGrid.setAdapter(adapter);
		appGrid.setOnItemClickListener(new AppItemClickListener());
		
		TextView cancel = (TextView) findViewById(R.id.cancel_button);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NotificationSettingDialog.this.dismiss();
			}
		});
		
		TextView ok = (TextView) findViewById(R.id.ok_button);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StringBuilder builder = new StringBuilder("");
				// Puts a comma after each package name, so apps a then b give "a,b," and an empty
				// selection stores "".
				for (int i = 0; i < selectedApps.size(); i++) {
					builder.append(selectedApps.get(i).packageName).append(",");
				}
				// commit writes the preference synchronously, before the dialog closes and the
				// listener re-sorts.
				PreferencesProvider.getLocalSettingShared(context).edit().putString("notification_filter_app", builder.toString()).commit();
				NotificationSettingDialog.this.dismiss();
				sortListener.sortApp();
			}
		});
	}
	
	public class AppItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// The enabled flag on the shared AppInfo decides which way the tap toggles. The check
			// box background is redrawn gray when deselected and green when selected, so the cell
			// matches without reloading the adapter.
			if (allApps.get(position).enabled) {
				allApps.get(position).enabled = false;
				// remove drops the first element of selectedApps equal to this AppInfo.
				selectedApps.remove(allApps.get(position));
				BatteryUtils.setbgSvg(view.findViewById(R.id.check_box), NotificationSettingDialog.this.context, R.xml.unselected_icon, 24, NotificationSettingDialog.this.context.getResources().getColor(R.color.gray));
				TextView textView = (TextView) view.findViewById(R.id.check_box);
			} else {
				allApps.get(position).enabled = true;
				selectedApps.add(allApps.get(position));
				BatteryUtils.setbgSvg(view.findViewById(R.id.check_box), NotificationSettingDialog.this.context, R.xml.selected1_icon, 24, NotificationSettingDialog.this.context.getResources().getColor(R.color.battery_green));
				TextView textView = (TextView) view.findViewById(R.id.check_box);
			}
		}
		
	}
	
	public static interface SortAppListener {
		public void sortApp();
	}
}
