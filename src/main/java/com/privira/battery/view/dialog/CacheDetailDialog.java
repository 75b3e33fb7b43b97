/*
 * Shows one cache detail entry of a junk item: the package icon, the detail's title and size, and
 * up to maxPaths of its keys as a path list. OK hands the item, the detail, the group and item
 * indexes and the kind back to the CleanCacheListener unchanged, then closes the dialog. Cancel
 * only closes it, and without a listener OK also only closes.
 */
package com.privira.battery.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privira.battery.R;
import com.privira.battery.junk.JunkItemNode;
import com.privira.battery.model.cache.CacheDetail;
import com.privira.battery.model.cache.JunkContent;
import com.privira.battery.util.BatteryUtils;

public class CacheDetailDialog extends Dialog implements View.OnClickListener {
	private JunkItemNode junkItem;
	private CacheDetail junkDetail ;
	CleanCacheListener listener;
	private int groupIndex = 0;
	private int itemIndex = 0;
	private int kind=0;
	private Context ownerContext;

	public CacheDetailDialog(Context context, JunkItemNode junkItemNode,CacheDetail junkDetail,int groupIndex,int itemIndex,int kind) {
		super(context, R.style.ProcessCleanDialog);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.junkItem = junkItemNode;
		this.junkDetail = junkDetail;
		this.groupIndex = groupIndex;
		this.itemIndex = itemIndex;
		this.kind = kind;
		ownerContext = context;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// No break: after notifying the listener, control falls through to the cancel case, so
		// both buttons dismiss the dialog.
		case R.id.ok_button:
			if (listener != null) {
				listener.onCleanCacheDetail(junkItem,junkDetail,groupIndex,itemIndex,kind);
			}
		case R.id.cancel_button:
			dismiss();
			break;
		}
	}

	/** limit the length of content display in detail */
	int maxPaths = 50;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_junk_cache_regex_detail);
		JunkContent content = this.junkItem.getContent();

		ImageView appIcon = (ImageView) findViewById(R.id.junk_app_icon);
		// Falls back to the platform default app icon when no icon is found for the package.
		Drawable draw1 = BatteryUtils.getPackageIcon(getContext(), content.packageName);
		if (draw1 != null) {
			appIcon.setImageDrawable(draw1);
		} else {
			appIcon.setImageResource(android.R.drawable.sym_def_app_icon);
		}

		TextView header = (TextView) findViewById(R.id.header_text);
		header.setText(this.junkDetail.title);

		TextView sizeText = (TextView) findViewById(R.id.size_text);
		sizeText.setText(getContext().getString(R.string.size_content,
				BatteryUtils.valueToDiskSize(this.junkDetail.size)));

		TextView path = (TextView) findViewById(R.id.path_text);
		path.setVisibility(View.VISIBLE);
		StringBuilder pathText = new StringBuilder();

		// Caps the list at maxPaths keys, so 120 keys show only the first 50. Null keys are
		// skipped, which can leave fewer lines than the cap.
		int length = this.junkDetail.keys.size();
		if (length > maxPaths) {
			length = maxPaths;
		}

		for(int i =0; i< length;i++) {
			String p = this.junkDetail.keys.get(i);
			if (p != null) {
				pathText.append(p + "\n");
			}
		}
		path.setText(getContext().getString(R.string.apk_detail_path,
				pathText));

		findViewById(R.id.cancel_button).setOnClickListener(this);
		findViewById(R.id.ok_button).setOnClickListener(this);
	}

	public void setListener(CleanCacheListener listener) {
		this.listener = listener;
	}

	public static interface CleanCacheListener {
		public void onCleanCacheDetail(JunkItemNode junkItem,CacheDetail junkDetail,int groupIndex,int itemIndex,int kind);
	}
}
