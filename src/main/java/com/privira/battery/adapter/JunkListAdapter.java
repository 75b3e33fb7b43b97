/*
 * Adapts a list of junk sections to a pinned-header list with three row levels: section headers,
 * display rows within each section, and expandable sub-item rows under rows whose displayMode is
 * 1. getItem resolves a (section, position, item) triple against the groups list. Each view method
 * reuses a recycled view only if its item_type tag matches that level (0 header, 1 row, 2
 * sub-item), and otherwise inflates a fresh layout. Selection state lives in checkType on the
 * nodes; check and uncheck set it on a row or a whole section and recompute the section's
 * aggregate state. Taps on check icons change nothing themselves: they only report to the
 * OnCheckChangedListener.
 */
package com.privira.battery.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.privira.battery.R;
import com.privira.battery.junk.JunkItemNode;
import com.privira.battery.junk.JunkSectionItemNode;
import com.privira.battery.model.cache.CacheDetail;
import com.privira.battery.model.cache.JunkContent;
import com.privira.battery.util.AppIconLoader;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.StorageCacheUtil;
import com.privira.battery.view.SubPinnedHeaderListView;

import java.util.List;

public class JunkListAdapter extends SubSectionedAdapter {

	/**
	 * onCheckChanged receives the requested new state, true unless the row is fully selected;
	 * onCheckTitleChanged is fired from the section check-all icon with position -1.
	 */
	public interface OnCheckChangedListener {
		void onCheckChanged(View view, JunkListAdapter adapter, int section,
				int position, boolean checked);

		void onCheckTitleChanged(View itemView, JunkListAdapter adapter,
				int section, int position);
	}

	/**
	 * Click handlers on check icons call this directly, so it must be set through
	 * setOnCheckChangedListener before any check icon is tapped.
	 */
	private OnCheckChangedListener checkChangedListener;
	/**
	 * Section index is the index in this list; rendering counts rows from getDisplayItems, while
	 * check and uncheck index into getItems and the items field.
	 */
	private List<JunkSectionItemNode> groups;
	private Context context;

	public JunkListAdapter(Context context, List<JunkSectionItemNode> groups) {
		super();
		this.groups = groups;
		this.context = context;
	}

	// checkType: 0 = none selected, 1 = partly selected, 2 = all selected
	public void check(int groupPosition, int position) {
		JunkSectionItemNode groupItem = (JunkSectionItemNode) getItem(
				groupPosition, -1, -1);
		// Position -1 selects the whole section: the section and every one of its rows get
		// checkType 2.
		if (position == -1) {
			groupItem.setCheckStatus(true);
			groupItem.checkType = 2;
			for (JunkItemNode item : groupItem.items) {
				item.checkType = 2;
			}
		} else {
			List<JunkItemNode> items = groupItem.getItems();
			// An out-of-range position changes no row, but the section's aggregate state is still
			// recomputed below.
			if (items != null && items.size() > position) {
				items.get(position).checkType = 2;
			}
			// count tallies rows not fully selected, checkAllCount rows at 2; e.g. three rows with
			// two already at 2, checking the third gives checkAllCount 3, so the section becomes
			// 2.
			int count = 0;
			int checkAllCount = 0;
			boolean check = true;
			for (JunkItemNode item : groupItem.items) {
				if (item.checkType != 2) {
					count++;
					check = false;
				} else {
					checkAllCount++;
				}
			}
			// With an empty items list both counts equal 0, so the first branch sets checkType 0
			// while check stays true.
			if (count == items.size()) {
				groupItem.checkType = 0;
			} else if (checkAllCount == items.size()) {
				groupItem.checkType = 2;
			} else {
				groupItem.checkType = 1;
			}
			// check is true only when no row has a checkType other than 2.
			groupItem.setCheckStatus(check);
		}
	}

	/**
	 * Reads the icon from an archive file rather than an installed package, and falls back to the
	 * default app icon, so the result is null only for an empty path.
	 */
	protected Drawable getApkIcon(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		Drawable apkIcon = null;
		try {
			PackageInfo pkgInfo = context.getPackageManager()
					.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
			if (pkgInfo != null) {
				ApplicationInfo appInfo = pkgInfo.applicationInfo;
				// Pointing sourceDir and publicSourceDir at the archive lets loadIcon resolve
				// resources from that file instead of an install location.
				if (android.os.Build.VERSION.SDK_INT >= 8) {
					appInfo.sourceDir = path;
					appInfo.publicSourceDir = path;
				}
				apkIcon = appInfo.loadIcon(context.getPackageManager());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached both when the archive could not be parsed and when any exception was thrown
		// above.
		if (apkIcon == null) {
			apkIcon = context.getResources().getDrawable(
					android.R.drawable.sym_def_app_icon);
		}
		return apkIcon;
	}

	@Override
	public int getClickSubViewResId() {
		return R.id.check_layout;
	}

	@Override
	public int getCountForSection(int section) {
		// Number of display rows, which is what the list renders for this section.
		return groups.get(section).getDisplayItems().size();
	}

	/**
	 * position -1 returns the section node, item -1 returns a display row, and anything else
	 * returns a sub-item. A sub-item is returned only when the row's displayMode is 1, otherwise
	 * null.
	 */
	@Override
	public Object getItem(int section, int position, int item) {
		if (position == -1) {
			return groups.get(section);
		} else {
			if (item == -1) {
				return groups.get(section).getDisplayItems().get(position);
			} else {
				// Assumes every display row is a JunkItemNode; sub-items exist only for
				// displayMode 1 rows.
				JunkItemNode subItem = (JunkItemNode) groups.get(section)
						.getDisplayItems().get(position);
				if (subItem.content.displayMode == 1) {
					return subItem.getExpandableDiaplayContent().get(item);
				} else {
					return null;
				}
			}
		}
	}

	@Override
	public long getItemId(int section, int position, int item) {
		// Every id is 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {
		final JunkItemNode item = (JunkItemNode) getItem(section, position, -1);
		if (item == null) {
			return new View(context);
		}
		// Reuse only a view tagged as a level-1 row, so a header or sub-item layout is never
		// rebound as a row.
		if (convertView == null
				|| (Integer) convertView.getTag(R.id.item_type) != 1) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.junk_list_item_view, null);
		}
		// The first row shows the header strip and the last row the footer; a one-row section
		// takes the first branch, so it shows the header and hides the footer.
		if (position == 0) {
			convertView.findViewById(R.id.detail_header).setVisibility(
					View.VISIBLE);
			convertView.findViewById(R.id.detail_footer).setVisibility(
					View.GONE);
		} else if (position == getCountForSection(section) - 1) {
			convertView.findViewById(R.id.detail_header).setVisibility(
					View.GONE);
			convertView.findViewById(R.id.detail_footer).setVisibility(
					View.VISIBLE);
		} else {
			convertView.findViewById(R.id.detail_header).setVisibility(
					View.GONE);
			convertView.findViewById(R.id.detail_footer).setVisibility(
					View.GONE);
		}
		JunkContent content = item.getContent();

		View packgeLayout = convertView.findViewById(R.id.content_item);
		// Coordinates are stored on the view so the click handler reads the row this view
		// currently shows, not the one it was first bound to.
		packgeLayout.setTag(new int[] { section, position });
		packgeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position[] = (int[]) v.getTag();
				SubPinnedHeaderListView listView = getListView();
				SubPinnedHeaderListView.ItemClickListener l = (SubPinnedHeaderListView.ItemClickListener) listView
						.getOnItemClickListener();
				if (l != null) {
					// Row taps are reported through the list's ItemClickListener with a null view
					// and id 0.
					l.onItemClick(listView, null, position[0], position[1], 0);
				}
			}
		});
		TextView summaryText = (TextView) packgeLayout.findViewById(R.id.package_name);
		summaryText.setText(content.summary);

		ImageView iconView = (ImageView) packgeLayout.findViewById(R.id.package_icon);
		// The icon is chosen by content type first; only types other than 41 and 2–6 fall through
		// to the category checks.
		if (content.type == 41) {
			iconView.setImageResource(R.drawable.userjunk);
		} else if (content.type == 2 || content.type == 3
				|| content.type == 4
				|| content.type == 5
				|| content.type == 6) {
			iconView.setImageResource(R.drawable.folder);
		} else {
			if (content.category == 23) {
				// AQuery loads the image from content.path with memory and file caching, a target
				// width of 100 and the default app icon as fallback.
				new AQuery(convertView).id(R.id.package_icon).image(
						content.path, true, true, 100,
						android.R.drawable.sym_def_app_icon);
			} else if (content.category == 5) {
				// The decoded icon is cached on the content object, so the archive is parsed only
				// once per content.
				if (content.icon == null) {
					content.icon = getApkIcon(content.path);
				}
				if (content.icon == null) {
					iconView.setImageResource(android.R.drawable.sym_def_app_icon);
				} else {
					iconView.setImageDrawable(content.icon);
				}
			}
			else if(content.category==22){
				// A 60 by 60 micro video thumbnail; when none can be made the trash icon is shown.
				Bitmap bitmap=StorageCacheUtil.getVideoThumbnail(content.path,60,60,MediaStore.Video.Thumbnails.MICRO_KIND);
				if(bitmap==null){
					iconView.setImageResource(R.drawable.trashcan_icon_1);
				}
				else{
					iconView.setImageBitmap(bitmap);
				}
				
			}
			else if(content.category==3) {
				iconView.setImageResource(R.drawable.residual_icon);
			}
			else if(content.category==1){
				if (content.icon == null) {
					// Caches the installed package's icon on the content, as done for archives
					// above.
					content.icon = getPackageIcon(content.packageName);
				}
				if (content.icon == null) {
					iconView.setImageResource(android.R.drawable.sym_def_app_icon);
				} else {
					iconView.setImageDrawable(content.icon);
				}
			}
			else {
				String packgeName = item.getContent().packageName;
				// The view is tagged with the package name so the asynchronous callback can check
				// it still shows this package.
				iconView.setTag(packgeName);
				PackageManager mPackageManager = context.getPackageManager();
				try {
					int width = BatteryUtils.dpToPx(context, 40);
					int height = BatteryUtils.dpToPx(context, 40);
					Bitmap bitmap = AppIconLoader.getInstance().loadImage(
							packgeName, width, height, mPackageManager,
							null, new AppIconLoader.ImageLoadListener() {
								@Override
								public void onImageLoader(Bitmap bitmap,
										String tag) {
									if (bitmap == null || iconView == null) {
										return;
									}
									// only apply if the view still shows the same package
									String str = String.valueOf(iconView.getTag());
									if (str == packgeName) {
										iconView.setImageBitmap(bitmap);
									}
								}
							});
					if (iconView != null) {
						// The bitmap returned right away is applied only on API 16 and above; on
						// older versions the icon comes only from the loader callback.
						if (android.os.Build.VERSION.SDK_INT >= 16) {
							iconView.setImageBitmap(bitmap);
						}
					}
				} catch (Exception e) {
				}
			}
		}

		TextView handleTx = (TextView) packgeLayout.findViewById(R.id.package_handle_advice);
		handleTx.setVisibility(View.VISIBLE);
		handleTx.setText(content.getAdvice(context, content.adviceType));

		TextView sizeTx = (TextView) packgeLayout.findViewById(R.id.package_data_size);
		sizeTx.setText(BatteryUtils.valueToDiskSize(content.size));
		ImageView checkIcon = (ImageView) packgeLayout
				.findViewById(R.id.package_selected);
		checkIcon.setVisibility(View.VISIBLE);
		checkIcon.setTag(new int[] { section, position });
		// Only checkType 2 shows as selected; a partly selected row shows as unselected.
		checkIcon.setImageResource(item.checkType == 2 ? R.drawable.selected1_icon
				: R.drawable.unselected_icon);
		checkIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position[] = (int[]) v.getTag();
				// item is the node captured for this binding; the listener is asked for the
				// opposite of its current fully-selected state.
				checkChangedListener
						.onCheckChanged(
								checkIcon,
								JunkListAdapter.this,
								position[0],
								position[1],
								item.checkType == 2 ? false
										: true);
			}
		});

		// The expand label is reset first because the view may be recycled; it is shown only for
		// displayMode 1 rows that are collapsed.
		convertView.findViewById(R.id.expandable_label).setVisibility(
				View.INVISIBLE);
		if (item.content.displayMode == 1) {
			if (item.isExpandableStatus()) {
				convertView.findViewById(R.id.expandable_label).setVisibility(
						View.INVISIBLE);
			} else {
				convertView.findViewById(R.id.expandable_label).setVisibility(
						View.VISIBLE);
			}
		}
		// Marks the view as a level-1 row for the reuse check above.
		convertView.setTag(R.id.item_type, 1);
		return convertView;
	}

	@Override
	public SubPinnedHeaderListView.OnSubViewClickListener getOnSubViewClickListener() {
		return subViewClickListener;
	}

	/**
	 * The argument is a package name looked up among installed packages; GET_UNINSTALLED_PACKAGES
	 * also finds packages uninstalled with their data kept, and any failure yields null.
	 */
	protected Drawable getPackageIcon(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(path,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			if (info == null) {
				return null;
			}
			Drawable icon = info.loadIcon(pm);
			return icon;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public int getSectionCount() {
		return groups.size();
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		final JunkSectionItemNode item = (JunkSectionItemNode) getItem(
				section, -1, -1);
		if (item == null) {
			return new View(context);
		}
		// Reuse only a view tagged as a section header (type 0).
		if (convertView == null
				|| (Integer) convertView.getTag(R.id.item_type) != 0) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.junk_list_item, null);
		}
		View groupBar = convertView.findViewById(R.id.group_bar);
		// The section index is read back from the tag on click so recycled headers report their
		// current section.
		groupBar.setTag(section);
		groupBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SubPinnedHeaderListView listView = getListView();
				SubPinnedHeaderListView.ItemClickListener l = (SubPinnedHeaderListView.ItemClickListener) listView
						.getOnItemClickListener();
				if (l != null) {
					l.onSectionClick(listView, null, (Integer) v.getTag(), 0);
				}
			}
		});
		ImageView type = (ImageView) convertView.findViewById(R.id.category_img);
		type.setImageResource(item.getContent().imgResID);
		TextView groupName = (TextView) convertView.findViewById(R.id.junk_group_name);
		groupName.setText(item.getContent().nameResID);
		TextView groupSize = (TextView) convertView.findViewById(R.id.junk_group_size);
		groupSize.setVisibility(View.VISIBLE);
		groupSize.setText(BatteryUtils.valueToDiskSize(item.getContent().size));
		ImageView expandArrow = (ImageView) convertView.findViewById(R.id.junk_group_collaspe);
		// The arrow points up when the section is open and down when closed.
		expandArrow.setImageResource(item.openStatus ? R.drawable.jiantou_shang
				: R.drawable.jiantou_xia);
		ImageView checkAll = (ImageView) convertView
				.findViewById(R.id.junk_group_check_all);
		checkAll.setVisibility(View.VISIBLE);
		// Position -1 in the tag marks a whole-section check, matching check and uncheck.
		checkAll.setTag(new int[] { section, -1 });
		final ImageView multiCheck = checkAll;
		// A partly selected section (1) shows the same unselected icon as an unselected one (0).
		if (item.checkType == 0
				|| item.checkType == 1) {
			checkAll.setImageResource(R.drawable.unselected_icon);
		} else {
			checkAll.setImageResource(R.drawable.selected1_icon);
		}
		checkAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position[] = (int[]) v.getTag();
				checkChangedListener.onCheckTitleChanged(multiCheck,
						JunkListAdapter.this, position[0], position[1]);
			}
		});
		// Marks the view as a section header for the reuse check above.
		convertView.setTag(R.id.item_type, 0);
		return convertView;
	}

	@Override
	public int getSubItemCountForSectionAndItem(int section, int position) {
		JunkSectionItemNode sectionItem = groups.get(section);
		JunkItemNode item = (JunkItemNode) sectionItem.getDisplayItems().get(
				position);
		// Only displayMode 1 rows expand; all others report no sub-items.
		if (item.content.displayMode == 1) {
			return item.getExpandableDiaplayContent().size();
		} else {
			return 0;
		}
	}

	@Override
	public View getSubitemView(int section, int position, int item,
			View convertView, ViewGroup parent) {
		// Rows whose displayMode is not 1 have no sub-items, so reaching here with null is an
		// error.
		CacheDetail detail = (CacheDetail) getItem(section, position, item);
		if (detail == null)
			throw new NullPointerException();

		// Reuse only a view tagged as a sub-item (type 2).
		if (convertView == null
				|| (Integer) convertView.getTag(R.id.item_type) != 2) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.junk_detail, null);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.junk_detail_icon);
		if (!TextUtils.isEmpty(detail.packageName)) {
			// getPackageIcon can return null, which leaves the icon view empty.
			img.setImageDrawable(getPackageIcon(detail.packageName));
		} else {
			img.setImageResource(R.drawable.trashcan_icon);
		}
		ImageView adviceImg = (ImageView) convertView.findViewById(R.id.lock_img);
		TextView descTx = (TextView) convertView.findViewById(R.id.junk_detail_desc);
		descTx.setText(detail.title);
		TextView sizeTx = (TextView) convertView.findViewById(R.id.junk_detail_size);
		sizeTx.setText(BatteryUtils.valueToDiskSize(detail.size));
		convertView.setTag(R.id.item_type, 2);
		return convertView;
	}

	@Override
	public boolean isEmpty() {
		// Counts display rows across all sections, so a list whose sections have no rows counts as
		// empty.
		int count = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			count += getCountForSection(i);
		}
		if (count == 0) {
			return true;
		} else {
			return false;
		}
	}

	public void setOnCheckChangedListener(
			OnCheckChangedListener checkChangedListener) {
		this.checkChangedListener = checkChangedListener;
	}

	/**
	 * Mirror of check: position -1 clears the whole section, otherwise one row is set to 0 and the
	 * section state recomputed.
	 */
	public void uncheck(int groupPosition, int position) {
		JunkSectionItemNode groupItem = (JunkSectionItemNode) getItem(
				groupPosition, -1, -1);
		if (position == -1) {
			groupItem.setCheckStatus(false);
			groupItem.checkType = 0;
			for (JunkItemNode item : groupItem.items) {
				item.checkType = 0;
			}
		} else {
			List<JunkItemNode> items = groupItem.getItems();
			if (items != null && items.size() > position) {
				items.get(position).checkType = 0;
				((JunkItemNode) ((JunkSectionItemNode) getItem(groupPosition,
						-1, -1)).getItems().get(position)).checkType = 0;
			}
			int count = 0;
			int checkAllCount = 0;
			for (JunkItemNode item : groupItem.items) {
				if (item.checkType != 2)
					count++;
				else {
					checkAllCount++;
				}
			}
			// E.g. three rows all at 2, unchecking one leaves count 1 and checkAllCount 2, so the
			// section becomes partly selected (1).
			if (count == items.size()) {
				groupItem.checkType = 0;
			} else if (checkAllCount == items.size()) {
				groupItem.checkType = 2;
			} else {
				groupItem.checkType = 1;
			}
			// Unlike check, the section's check status is always cleared here, whatever the
			// remaining rows hold.
			groupItem.setCheckStatus(false);
		}
	}

}
