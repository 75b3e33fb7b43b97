/*
 * Adapts a list of WhiteListItem entries into ListView rows, in one of two layouts chosen by mode
 * at construction. Each row shows the app icon, a type label and a display name. Its action area
 * hands the row's item to the hosting AppIgnoreListActivity through setAPP and then calls the
 * registered listener's delet or add callback. Icons are kept in a list indexed by position that
 * grows one entry at a time as rows bind. A tap removes that position's icon entry and asks the
 * list to rebind.
 */
package com.privira.battery.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privira.battery.R;
import com.privira.battery.activity.AppIgnoreListActivity;
import com.privira.battery.cache.config.WhiteListItem;
import com.privira.battery.util.BatteryUtils;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseAdapter {
    private Context context;
    /**
     * May be null, in which case the adapter reports zero rows and getItem returns null.
     */
    private List<WhiteListItem> apps;
    private int mode;
    /**
     * Icons indexed by row position; it grows only by appending at its end, and initDrawable or
     * clearnDraw shrink it.
     */
    private ArrayList<Drawable> iconCache;
    private ListActionListener listener;

    /**
     * Must be registered through setListener before any row is tapped, because the click handlers
     * call it without a null check.
     */
    public static interface ListActionListener {
        public void delet();
        public void add();
    }

    /**
     * View lookups cached in each inflated row's tag; deleteButton is filled only in mode 0 and
     * addButton only in mode 1.
     */
    static class ListItemHolder {
        ImageView icon;
        View okLayout;
        TextView deleteButton;
        TextView addButton;
        TextView name, diff;
    }

    public AppListAdapter(Context context, List<WhiteListItem> data, int mode) {
        this.context = context;
        this.apps = data;
        this.mode = mode;
        this.iconCache = new ArrayList();
    }

    @Override
    public int getCount() {
        if (apps == null)
            return 0;
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        if (apps == null)
            return null;
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it shifts when entries before it are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WhiteListItem it;
        ListItemHolder holder;
        View.OnClickListener lis;
        String name;
        // mode 0: list with delete button, mode 1: list with add button
        if (this.mode == 0) {
            // Inflates and caches lookups only for a new row; recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null) {
                convertView = ((LayoutInflater)
                        parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.white_list_item, null);

                holder = new ListItemHolder();

                holder.icon = (ImageView) convertView.findViewById(R.id.white_list_item_icon);
                holder.name = (TextView) convertView.findViewById(R.id.white_list_item_text_name);
                holder.diff = (TextView) convertView.findViewById(R.id.white_list_item_text_diff);
                holder.okLayout = convertView.findViewById(R.id.white_list_item_ok_layout);
                holder.deleteButton = (TextView) convertView.findViewById(R.id.delete_img_white_list);
                convertView.setTag(holder);

            } else {
                holder = (ListItemHolder) convertView.getTag();
            }
            BatteryUtils.setbgSvg(holder.deleteButton,context,R.xml.delete_icon,24.0f, context.getResources().getColor(R.color.battery_red));
            it = (WhiteListItem) getItem(position);
            // Outside the cache (null, or a position more than one past its end), the icon is
            // loaded on every bind and not stored, falling back to the platform default icon when
            // none is found. Example: with three cached icons, position 5 takes this branch,
            // position 3 loads and appends to make four, and position 1 reads the cache.
            if (iconCache == null || position > iconCache.size()) {
                Drawable d = BatteryUtils.getPackageIcon(context, it.getPackageinfo());
                if (d == null)
                    holder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
                else {
                    holder.icon.setImageDrawable(d);
                }
            } else {
                // Only the position at the cache end loads an icon; earlier ones reuse the
                // cached entry.
                if (position >= iconCache.size()) {
                    Drawable d = BatteryUtils.getPackageIcon(context, it.getPackageinfo());
                    // Position equals the size here, so add appends at the end and keeps indices
                    // aligned with positions; the cached drawable is then set without the
                    // default-icon fallback.
                    iconCache.add(position, d);
                }
                holder.icon.setImageDrawable(iconCache.get(position));
            }

            // Type 1 is labelled system, 2 user, and -1 gets literal text; any other type leaves
            // the label text as it was.
            if(it.getType() == 1){
                holder.diff.setText(R.string.system_task);
            }
            if(it.getType() == 2){
                holder.diff.setText(R.string.user_task);
            }
            if(it.getType() == -1){
                holder.diff.setText("Unknow");
            }

            // Falls back to the raw package string when no name is found or the name is empty.
            name = BatteryUtils.getNameByPackage(context, it.getPackageinfo());
            if (name == null || name.isEmpty()) {
                holder.name.setText(it.getPackageinfo());
            } else {
                holder.name.setText(name);
            }
            // The item goes on the action area and the position on the name view, so the click
            // handler can read both back from the tapped view.
            holder.okLayout.setTag(it);
            holder.name.setTag(position);
            lis = new View.OnClickListener() {
                public void onClick(View v) {
                    View parent = (View) v.getParent();
                    // The name view is found by searching from the tapped view's parent, so it
                    // must sit under the same parent as the action area.
                    int pos = (int) parent.findViewById(R.id.white_list_item_text_name).getTag();
                    // Dropping this position's cached icon shifts later entries down by one before
                    // the rebind.
                    initDrawable(pos);
                    AppListAdapter.this.notifyDataSetChanged();
                    // The context must be an AppIgnoreListActivity, or the cast below throws.
                    WhiteListItem item = (WhiteListItem) v.getTag();
                    ((AppIgnoreListActivity) context).setAPP(item);
                    listener.delet();
                }
            };
            holder.okLayout.setOnClickListener(lis);
        } else if (this.mode == 1) {
            // Mirrors mode 0 with the nowhite layout and ids, the add icon, and listener.add() on
            // tap.
            if (convertView == null) {
                convertView = ((LayoutInflater)
                        parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.nowhite_list_item, null);

                holder = new ListItemHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.nowhite_list_item_icon);
                holder.name = (TextView) convertView.findViewById(R.id.nowhite_list_item_text_name);
                holder.diff = (TextView) convertView.findViewById(R.id.nowhite_list_item_text_diff);
                holder.okLayout = convertView.findViewById(R.id.nowhite_list_item_ok_layout);
                holder.addButton = (TextView) convertView.findViewById(R.id.img_add_nowwhite);
                convertView.setTag(holder);
            } else {
                holder = (ListItemHolder) convertView.getTag();
            }
            BatteryUtils.setSvg(holder.addButton, context, R.xml.add_icon, 24.0f);

            it = (WhiteListItem) getItem(position);
            if (iconCache == null || position > iconCache.size()) {
                Drawable d = BatteryUtils.getPackageIcon(context, it.getPackageinfo());
                if (d == null) {
                    holder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
                } else {
                    holder.icon.setImageDrawable(d);
                }
            } else {
                if (position >= iconCache.size()) {
                    Drawable d = BatteryUtils.getPackageIcon(context, it.getPackageinfo());
                    iconCache.add(position, d);
                }
                holder.icon.setImageDrawable(iconCache.get(position));
            }

            if(it.getType() == 1){
                holder.diff.setText(R.string.system_task);
            }
            if(it.getType() == 2){
                holder.diff.setText(R.string.user_task);
            }
            if(it.getType() == -1){
                holder.diff.setText("Unknow");
            }

            name = BatteryUtils.getNameByPackage(context, it.getPackageinfo());
            if (name == null || name.isEmpty()) {
                holder.name.setText(it.getPackageinfo());
            } else {
                holder.name.setText(name);
            }
            holder.okLayout.setTag(it);
            holder.name.setTag(position);
            lis = new View.OnClickListener() {
                public void onClick(View v) {
                    View parent = (View) v.getParent();
                    int pos = (int) parent.findViewById(R.id.nowhite_list_item_text_name).getTag();
                    initDrawable(pos);
                    AppListAdapter.this.notifyDataSetChanged();
                    WhiteListItem item = (WhiteListItem) v.getTag();
                    ((AppIgnoreListActivity) context).setAPP(item);
                    listener.add();
                }
            };
            holder.okLayout.setOnClickListener(lis);
        } else {
            // Any mode other than 0 or 1 produces no row view.
            return null;
        }
        return convertView;
    }

    /**
     * Empties the cache so that the next binds rebuild it from position 0 onward.
     */
    public void clearnDraw() {
        if (this.iconCache != null) {
            this.iconCache.clear();
        }
    }

    public void initDrawable(int pos) {
        // An empty cache is left alone. Removing an index outside the cache throws; the catch
        // swallows it and leaves the cache unchanged.
        try {
            if (this.iconCache.size() != 0) {
                this.iconCache.remove(pos);
            }
        } catch (Exception e) {
        }
    }
    public void setListener(ListActionListener lis){
        this.listener=lis;
    }
}
