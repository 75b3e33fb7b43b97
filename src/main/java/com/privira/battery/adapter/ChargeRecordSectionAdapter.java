/*
 * Supplies the section counts, row counts, row views and header views that SectionedListAdapter
 * asks for, reading everything from the RecordGroup list given at construction. Rows use the same
 * charge_record_item layout and ChargeRecordAdapter's static formatting helpers, so a sectioned
 * row looks exactly like a row in the flat list. getItem, getItemId, getClickSubViewResId and
 * getOnSubViewClickListener return null or zero, so this adapter exposes no item objects, ids or
 * sub-view click handling to the pinned-header list.
 */
package com.privira.battery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privira.battery.R;
import com.privira.battery.cache.config.RecordItem;
import com.privira.battery.junk.RecordGroup;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.view.PinnedHeaderListView;

import java.util.List;

/**
 * Sectioned list of charge records. Each RecordGroup is one section: its date fills the pinned
 * header and its records fill the rows.
 */
public class ChargeRecordSectionAdapter extends SectionedListAdapter {

    private Context context = null;
    private List<RecordGroup> sections = null;

    public ChargeRecordSectionAdapter(Context context, List<RecordGroup> sections) {
        this.context = context;
        this.sections = sections;
    }

    @Override
    public int getSectionCount() {
        // A null group list means no sections at all.
        if (sections == null)
            return 0;
        return sections.size();
    }

    @Override
    public int getCountForSection(int section) {
        if (sections == null)
            return 0;

        // A group whose records list is null is treated as an empty section rather than throwing.
        if (sections.get(section).records == null)
            return 0;
        return sections.get(section).records.size();
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            // The inflater comes from the parent's context, while the text and icons below use the
            // context passed to the constructor.
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.charge_record_item, null);

        }

        // section and position are expected to lie within the counts returned above, so the
        // lookups stay in range.
        RecordItem itemBean = sections.get(section).records.get(position);
        ((TextView) view.findViewById(R.id.tv_charge_time)).setText(ChargeRecordAdapter.getTimeSlot(itemBean));
        ((TextView) view.findViewById(R.id.tv_charge_continue)).setText(ChargeRecordAdapter.getMinAndHourFrom(context, itemBean.endTime - itemBean.startTime));
        ((TextView) view.findViewById(R.id.tv_charge_power_change)).setText(context.getString(R.string.tfb, itemBean.status, itemBean.flags));

        BatteryUtils.setSvg((ImageView) view.findViewById(R.id.change_record_power_img), context, R.xml.usage_icon, 24.0F);
        BatteryUtils.setSvg((ImageView)
                view.findViewById(R.id.record_power_change), context, R.xml.today_usage_icon, 24.0F);

        return view;

    }

    @Override
    public Object getItem(int section, int position) {
        return null;
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public int getClickSubViewResId() {
        return 0;
    }

    @Override
    public PinnedHeaderListView.OnSubViewClickListener getOnSubViewClickListener() {
        return null;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // Header rows use their own layout, separate from the record row layout above.
            view = inflater.inflate(R.layout.charge_record_date_title, null);
        }
        ((TextView) view.findViewById(R.id.tv_charge_date)).setText(sections.get(section).name);
        return view;
    }

}
