/*
 * A confirmation dialog for deleting saved entries. The constructor keeps a delete listener and a
 * list of UsageSettings, and onCreate inflates the layout and routes both buttons to onClick. OK
 * hands that list to the listener and then closes; Cancel only closes.
 */
package com.privira.battery.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.privira.battery.adapter.SaveModeAdapter;
import com.privira.battery.R;
import com.privira.battery.model.UsageSettings;

import java.util.List;

public class SaveModeDeleteDialog extends Dialog implements View.OnClickListener {
	private Context context = null;
	private SaveModeAdapter.SaveModeDeleteListener saveModeListener = null;
	private SaveModeAdapter.FragmentDeleteListener deleteModeListener = null;
	private UsageSettings guideDialog = null;
	private List<UsageSettings> items;

	public SaveModeDeleteDialog(Context context,
			SaveModeAdapter.FragmentDeleteListener deleteModeListener,
			List<UsageSettings> items) {
		super(context, R.style.ProcessCleanDialog);
		this.context = context;
		this.deleteModeListener = deleteModeListener;
		this.items = items;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_button:
			dismiss();
			break;
		case R.id.ok_button:
			if (deleteModeListener != null) {
				// The list given to the constructor is passed on unchanged; with a null listener,
				// OK just closes the dialog like Cancel.
				deleteModeListener.fragmentDeleteMode(items);
			}
			dismiss();
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_save_mode_delete);
		// Both buttons share one handler, and onClick tells them apart by view id, so a new button
		// needs its own case there.
		findViewById(R.id.ok_button).setOnClickListener(this);
		findViewById(R.id.cancel_button).setOnClickListener(this);
	}

}
