/*
 * Renders a sectioned list with pinned headers for battery-saver groups. Each section is a
 * JunkItemGroup whose CountInfo.count picks its kind. Count 0 is an app section: its item wraps an
 * AppGroup whose records are drawn as a grid through one shared AppGridAdapter. Count 1 is an
 * options section: each item is a toggleable AppGroup row, and the row's own count picks its title
 * and description. Header and item views read the same sections list, and getItem with position -1
 * returns the group itself.
 */
package com.privira.battery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privira.battery.IBatteryService;
import com.privira.battery.R;
import com.privira.battery.junk.ContentHolder;
import com.privira.battery.junk.JunkItemGroup;
import com.privira.battery.model.AppGroup;
import com.privira.battery.model.CountInfo;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.view.MyGridView;
import com.privira.battery.view.PinnedHeaderListView;

import java.util.List;

public class BatterySaverSectionAdapter extends SectionedListAdapter {
    private Context context;
    private List<JunkItemGroup> sections;
    private IBatteryService actionListener;
    private AppGridAdapter.WhiteListListener whiteListListener;

    /**
     * Created on the first bind of an app-section item and reused after that. It stays bound to
     * the records list captured at that moment.
     */
    private AppGridAdapter gridAdapter;

    public BatterySaverSectionAdapter(Context context, List<JunkItemGroup> sections,
            IBatteryService actionListener, AppGridAdapter.WhiteListListener whiteListListener) {
        this.context = context;
        this.sections = sections;
        this.actionListener = actionListener;
        this.whiteListListener = whiteListListener;
    }

    @Override
    public int getSectionCount() {
        return sections.size();
    }

    @Override
    public int getCountForSection(int section) {
        // For an app section this is the number of holder items, not the number of apps; the
        // header counts the apps separately.
        return ((JunkItemGroup) sections.get(section)).getItems().size();
    }

    @Override
    public Object getItem(int section, int position) {
        // Position -1 means the section itself, which the header and item views use to read the
        // group's CountInfo.
        if (position == -1) {
            return sections.get(section);
        } else {
            return ((JunkItemGroup) sections.get(section)).getItems().get(position);
        }
    }

    @Override
    public long getItemId(int section, int position) {
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getSectionHeaderViewType(int section) {
        // A single header type means any recycled header can be rebound to any section.
        return 0;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        JunkItemGroup group = (JunkItemGroup) getItem(section, -1);
        CountInfo countInfo = group.getContent();
        if (convertView == null) {
            convertView = ((LayoutInflater) parent.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.battery_saver_section, null);
        }
        // The count decides what the header says. A group whose count is neither 0 nor 1 gets the
        // view back unchanged, so a recycled header keeps its earlier text and icon.
        if (countInfo.count == 0) {

            TextView title = (TextView) convertView.findViewById(R.id.tv_runningProcessTxt);
            title.setText(R.string.consaopvbnps);

            TextView tvGroupCount = (TextView) convertView.findViewById(R.id.power_consuming_number);
            tvGroupCount.setVisibility(View.VISIBLE);
            // The number shown is the app count in the first item's records; with 7 records the
            // header shows "7". The section must have at least one item.
            int size = ((AppGroup) ((ContentHolder) group.getItems().get(0)).getContent()).records.size();
            tvGroupCount.setText("" + size);

            ImageView img = (ImageView) convertView.findViewById(R.id.image);
            BatteryUtils.setSvg(img, context, R.xml.apk_icon, 24);
        }

        // The number shown is the number of option rows; a group with 6 items shows "6".
        if (countInfo.count == 1) {
            TextView title = (TextView) convertView.findViewById(R.id.tv_runningProcessTxt);
            title.setText(R.string.consikmions);

            TextView tvGroupCount = (TextView) convertView.findViewById(R.id.power_consuming_number);
            tvGroupCount.setVisibility(View.VISIBLE);
            int size = group.getItems().size();
            tvGroupCount.setText("" + size);

            ImageView img = (ImageView) convertView.findViewById(R.id.image);
            BatteryUtils.setSvg(img, context, R.xml.optimizable_icon, 24);
        }
        return convertView;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        View view;
        JunkItemGroup group = (JunkItemGroup) getItem(section, -1);
        ContentHolder dataHolder = (ContentHolder) getItem(section, position);
        AppGroup appGroupInfo = (AppGroup) dataHolder.getContent();
        if (convertView == null) {
            view = ((LayoutInflater) parent.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.battery_saver_item, null);
        } else {
            view = convertView;
        }

        // Reset first, because a recycled row may still show this margin from its earlier
        // position.
        view.findViewById(R.id.item_margin_view).setVisibility(View.GONE);

        if (((CountInfo) group.getContent()).count == 0) {
            view.findViewById(R.id.grid_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.content_layout).setVisibility(View.GONE);
            // The grid adapter is built only once, so every app-section row binds the same adapter
            // and its records list.
            if (gridAdapter == null) {
                gridAdapter = new AppGridAdapter(context, appGroupInfo.records, actionListener);
                gridAdapter.setWhiteListener(whiteListListener);
            }
            MyGridView myGridView = view.findViewById(R.id.grid_view);
            myGridView.setAdapter(gridAdapter);
            // A grid row shows only the bottom margins and never the top one.
            view.findViewById(R.id.first_item_margin_view).setVisibility(View.GONE);
            view.findViewById(R.id.last_item_margin_view).setVisibility(View.VISIBLE);
            view.findViewById(R.id.item_margin_view).setVisibility(View.VISIBLE);
        }

        if (((CountInfo) group.getContent()).count == 1) {
            // Both edge margins are hidden first, because recycled rows may carry them; they are
            // shown again below for the first and last positions.
            view.findViewById(R.id.first_item_margin_view).setVisibility(View.GONE);
            view.findViewById(R.id.last_item_margin_view).setVisibility(View.GONE);
            view.findViewById(R.id.grid_layout).setVisibility(View.GONE);
            view.findViewById(R.id.content_layout).setVisibility(View.VISIBLE);

            TextView nameTxt = view.findViewById(R.id.item_name);
            TextView descTxt = view.findViewById(R.id.item_desc);

            View actionView = view.findViewById(R.id.action_layout);
            // The tag holds this row's AppGroup, so a click toggles the model that is bound now,
            // even after the view has been recycled.
            actionView.setTag(appGroupInfo);

            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppGroup group1 = (AppGroup) view.getTag();
                    group1.enabled = !group1.enabled;
                    if (group1.enabled) {
                        // Here view is the action layout, so the check mark is looked up inside
                        // it. Only the icon changes on a click; the list is not redrawn.
                        TextView tv_checkBox = view.findViewById(R.id.check);
                        BatteryUtils.setSvg(tv_checkBox, context, R.xml.selected1_icon, 24);
                    } else {
                        TextView tv_checkBox = view.findViewById(R.id.check);
                        BatteryUtils.setSvg(tv_checkBox, context, R.xml.unselected_icon, 24);
                    }
                }
            });
            TextView tv_checkBox = view.findViewById(R.id.check);
            tv_checkBox.setVisibility(View.VISIBLE);
            // The check icon is set from the model on every bind, so recycled rows show the right
            // state.
            if (appGroupInfo.enabled) {
                BatteryUtils.setSvg(tv_checkBox, context, R.xml.selected1_icon, 24);
            } else {
                BatteryUtils.setSvg(tv_checkBox, context, R.xml.unselected_icon, 24);
            }
            // Counts 1 to 6 each pick a title and description pair. Any other value leaves the
            // text a recycled row already held.
            switch (appGroupInfo.count) {
                case 1:
                    nameTxt.setText(R.string.wssbac);
                    descTxt.setText(R.string.activity_battery_saver_switch_wifi_info);
                    break;
                case 2:
                    nameTxt.setText(R.string.bswsabaa);
                    descTxt.setText(R.string.ibswsbaa);
                    break;
                case 3:
                    nameTxt.setText(R.string.tssba);
                    descTxt.setText(R.string.itssba);
                    break;
                case 4:
                    nameTxt.setText(R.string.bssbac);
                    descTxt.setText(R.string.ibssba);
                    break;
                case 5:
                    nameTxt.setText(R.string.assba);
                    descTxt.setText(R.string.iassba);
                    break;
                case 6:
                    nameTxt.setText(R.string.mssba);
                    descTxt.setText(R.string.imssba);
                    break;
            }
            // In a section of 3 rows, position 0 gets the top margin, position 2 gets both bottom
            // margins, and position 1 gets neither.
            if (position == 0) {
                view.findViewById(R.id.first_item_margin_view).setVisibility(View.VISIBLE);
            }
            if (position == getCountForSection(section) - 1) {
                view.findViewById(R.id.last_item_margin_view).setVisibility(View.VISIBLE);
                view.findViewById(R.id.item_margin_view).setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    /**
     * Method from {@link SectionedListAdapter}.
     **/
    @Override
    public int getClickSubViewResId() {
        // Returning 0 here and null below means no sub-view click handling is set up for this
        // list.
        return 0;
    }

    @Override
    public PinnedHeaderListView.OnSubViewClickListener getOnSubViewClickListener() {
        return null;
    }


}
