/*
 * Shows the charge records for the date in the "ChargeRecordDate" extra. The records are fetched
 * from BatteryRemoteService over a bound IBatteryService connection. Binding starts in onCreate,
 * and the list is filled only once onServiceConnected provides the service proxy, because
 * applyTheme needs it. If that day has no records, the current month's records are shown grouped
 * by section. If the month is empty as well, a no-records view is shown instead. onDestroy unbinds
 * the service.
 */
package com.privira.battery.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privira.battery.IBatteryService;
import com.privira.battery.adapter.ChargeRecordAdapter;
import com.privira.battery.adapter.ChargeRecordSectionAdapter;
import com.privira.battery.cache.config.RecordItem;
import com.privira.battery.junk.RecordGroup;
import com.privira.battery.R;
import com.privira.battery.service.BatteryRemoteService;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

public class ChargeRecordActivity extends ThemedActivity implements View.OnClickListener {

    /**
     * Null until onServiceConnected. applyTheme is called only from there, so it always has a
     * connected proxy.
     */
    private IBatteryService batteryService;
    private String chargeDate;

    private void applyTheme() {
        ((TextView) findViewById(R.id.tv_charge_date)).setText(chargeDate);

        View llTodayChargeTitle = findViewById(R.id.ll_today_charge_title);
        ListView recordListView = (ListView) findViewById(R.id.lv_charge_record);
        View cardsLayout = findViewById(R.id.ll_charge_record_list);
        View llNoChargeRecord = findViewById(R.id.ll_no_charge_record);

        try {
            List<RecordItem> recordList = batteryService.getChargeRecordListByDate(chargeDate);
            cardsLayout.setVisibility(View.VISIBLE);

            if (recordList.size() > 0) {
                llTodayChargeTitle.setVisibility(View.VISIBLE);
                recordListView.setVisibility(View.VISIBLE);
                recordListView.setAdapter(new ChargeRecordAdapter(this, recordList));
            } else {
                llTodayChargeTitle.setVisibility(View.GONE);
                llNoChargeRecord.setVisibility(View.GONE);
                // Characters 0-1 are taken as the month and 6-9 as the year, so the string from
                // getDateStringFromLong2 must use that layout (for example a month-day-year form
                // with separators).
                String currentDate = BatteryUtils.getDateStringFromLong2(System.currentTimeMillis());
                String month = currentDate.substring(0, 2);
                String year = currentDate.substring(6, 10);
                List<RecordItem> monthRecordList = batteryService.getThisMonthChargeRecordList(month, year);
                if (monthRecordList.size() > 0) {
                    recordListView.setVisibility(View.GONE);
                    showGroupedRecords(monthRecordList);
                } else {
                    recordListView.setVisibility(View.GONE);
                    cardsLayout.setVisibility(View.GONE);
                    llNoChargeRecord.setVisibility(View.VISIBLE);

                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds sections by grouping consecutive records with the same name. Names A, A, B give
     * sections A (2 records) and B (1 record), but A, B, A would give three sections, so the list
     * must already be ordered by name. It is only called with a non-empty list, so the last group
     * is non-null when it is appended after the loop.
     */
    private void showGroupedRecords(List<RecordItem> latestChargeList) {
        PinnedHeaderListView plvChargeRecord = findViewById(R.id.plv_charge_record);
        plvChargeRecord.setVisibility(View.VISIBLE);
        List<RecordGroup> recordGroupList = new ArrayList<>();
        String sectionDate = "";
        RecordGroup recordGroup = null;
        for (int i = 0; i < latestChargeList.size(); i++) {
            RecordItem unit = latestChargeList.get(i);
            if (!unit.name.equals(sectionDate)) {
                if (recordGroup != null) {
                    recordGroupList.add(recordGroup);
                }
                sectionDate = latestChargeList.get(i).name;
                recordGroup = new RecordGroup();
                recordGroup.name = sectionDate;
            }
            recordGroup.records.add(unit);
        }
        recordGroupList.add(recordGroup);


        plvChargeRecord.setAdapter(new ChargeRecordSectionAdapter(this, recordGroupList));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back_icon){
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_record);
        chargeDate = getIntent().getStringExtra("ChargeRecordDate");
        // BIND_AUTO_CREATE starts the service if needed. The list appears asynchronously once
        // serviceConnection receives the binder.
        bindService(new Intent(ChargeRecordActivity.this, BatteryRemoteService.class), serviceConnection, Context.BIND_AUTO_CREATE);

        findViewById(R.id.img_back_icon).setOnClickListener(this);
        BatteryUtils.setbackSvg((TextView) findViewById(R.id.charge_record_back),this,R.xml.back_icon,24.0F);

    }

    @Override
    protected void onDestroy() {
        // Unbinding is wrapped so a failure there is only printed, and the finally block still
        // runs super.onDestroy().
        try {
            if (serviceConnection != null) {
                unbindService(serviceConnection);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            super.onDestroy();
        }
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Converts the raw binder into the IBatteryService proxy before applyTheme runs its
            // queries through it.
            batteryService = IBatteryService.BatteryServiceStub.asInterface(iBinder);
            applyTheme();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

}
