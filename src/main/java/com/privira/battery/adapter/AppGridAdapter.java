/*
 * Shows a list of AppStat entries as icon cells in a grid, loading each icon on first display and
 * caching it on the entry. Tapping a cell opens a BatterySaverDialog for that entry with the
 * shared IBatteryService. When the dialog reports a deletion through deleteListener, the entry is
 * removed from the backing list, the optional WhiteListListener gets its package name, and the
 * grid is redrawn.
 */
package com.privira.battery.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privira.battery.IBatteryService;
import com.privira.battery.R;
import com.privira.battery.model.AppStat;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.view.dialog.BatterySaverDialog;

import java.util.List;

public class AppGridAdapter extends BaseAdapter {
    private List<AppStat> items;
    private Context context;
    private IBatteryService actionListener;
    private WhiteListListener whiteListListener;

    /**
     * One instance is shared by every dialog this adapter opens. It removes from the very list
     * passed to the constructor, so the caller's list (AppGroup.records in the section adapter)
     * shrinks as well.
     */
    private BatterySaverDialog.DeleteItemListener deleteListener = new BatterySaverDialog.DeleteItemListener() {

        @Override
        public void delItem(AppStat appInfo) {
            items.remove(appInfo);
            // The listener is optional; removal and the redraw happen even when none is set.
            if (whiteListListener != null) {
                whiteListListener.onWhiteListAdd(appInfo.packageName);
            }
            AppGridAdapter.this.notifyDataSetChanged();
        }
    };

    public interface WhiteListListener {
        void onWhiteListAdd(String packageName);
    }

    public AppGridAdapter(Context context, List<AppStat> items, IBatteryService actionListener) {
        this.context = context;
        this.items = items;
        this.actionListener = actionListener;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if (items == null) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        if (convertView == null) {
            view = ((LayoutInflater) parent.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.buttery_saver_gridview_item, null);
        } else {
            view = convertView;
        }

        // The bound entry is read fresh on every bind, so a recycled cell always shows the entry
        // at its current position.
        final AppStat info = (AppStat) getItem(position);
        ImageView icon =  view.findViewById(R.id.grid_icon);
        // A looked-up icon is stored on the entry, so later binds reuse it. If the lookup gives
        // null, the system default icon is shown and the lookup runs again on the next bind.
        if (info.icon == null) {
            info.icon =  BatteryUtils.getPackageIcon(context, info.packageName);
        }
        if (info.icon != null) {
            icon.setImageDrawable(info.icon);
        } else {
            icon.setImageResource(android.R.drawable.sym_def_app_icon);
        }
        // The click handler reads the entry from this tag rather than from the enclosing variable.
        view.setTag(info);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    // The context is cast to Activity here, and no dialog is opened while that
                    // activity is finishing. Any exception from this block is printed and the
                    // click is dropped.
                    if (context == null || ((Activity) context).isFinishing()) {
                        return;
                    }
                    AppStat info = (AppStat) view.getTag();
                    BatterySaverDialog dialog = new BatterySaverDialog(context, info,
                            AppGridAdapter.this.actionListener);
                    dialog.show();
                    // The delete callback is attached after show(); it is the same shared
                    // deleteListener for every dialog.
                    dialog.setListener(deleteListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        return view;
    }

    public void setWhiteListener(WhiteListListener whiteListListener) {
        this.whiteListListener = whiteListListener;
    }

}
