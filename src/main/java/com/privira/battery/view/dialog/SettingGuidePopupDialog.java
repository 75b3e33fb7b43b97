/*
 * A two-button prompt. onCreate inflates the layout, routes both buttons to onClick and draws an
 * SVG settings icon into package_icon. Cancel and OK each close the dialog first and then tell the
 * optional PopupListener through onPopupWindowCancel or openPopupWindow.
 */
package com.privira.battery.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privira.battery.R;
import com.privira.battery.util.BatteryUtils;

public class SettingGuidePopupDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private ImageView packageIcon;
	/**
	 * Optional and set through setListener; while it is null both buttons only close the dialog.
	 */
	private PopupListener listener;

	public SettingGuidePopupDialog(Context context) {
		super(context, R.style.ProcessCleanDialog);
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_button:
			dismiss();
			if (listener != null) {
				listener.onPopupWindowCancel();
			}
			break;
		case R.id.ok_button:
			dismiss();
			if (listener != null) {
				listener.openPopupWindow();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_setting_guild_popup);
		findViewById(R.id.cancel_button).setOnClickListener(this);
		((TextView) findViewById(R.id.ok_button)).setOnClickListener(this);
		packageIcon = (ImageView) findViewById(R.id.package_icon);
		BatteryUtils.setSvg(packageIcon, context,
				R.xml.settings_icon, 24);
	}

	/**
	 * Both callbacks run after dismiss has been called, so a handler can open another window
	 * without this dialog still in front.
	 */
	public interface PopupListener {
		void openPopupWindow();

		void onPopupWindowCancel();
	}

	/**
	 * Can be called before or after show, because onClick reads the field only when a button is
	 * clicked.
	 */
	public void setListener(PopupListener listener) {
		this.listener = listener;
	}
}
