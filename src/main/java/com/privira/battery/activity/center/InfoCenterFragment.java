/*
 * Shows battery health, temperature, capacities, voltage and technology as a six-row list that
 * refreshes on each battery broadcast. onCreate reads the design capacity and builds the receiver.
 * onViewCreated finds the ListView, and onActivityCreated binds a DeviceListAdapter to the shared
 * infoItems list and registers the receiver, so it needs both earlier steps. Each broadcast parses
 * the extras into fields, hands capacity and voltage to the host DetailsActivity, posts an
 * EmptyHolder event and rebuilds the rows. onDestroy unregisters the receiver.
 */
package com.privira.battery.activity.center;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.privira.battery.KgApplication;
import com.privira.battery.event.EmptyHolder;
import com.privira.battery.adapter.DeviceListAdapter;
import com.privira.battery.R;
import com.privira.battery.activity.DetailsActivity;
import com.privira.battery.model.UsageRecord;
import com.privira.battery.util.DeviceStateUtils;

import java.util.ArrayList;
import java.util.List;

public class InfoCenterFragment extends Fragment {

    private ListView infoList;
    private DeviceListAdapter adapter;
    private List<UsageRecord> infoItems = new ArrayList<>();
    private BroadcastReceiver batteryReceiver;
    private KgApplication app;

    private double voltage = 0d;
    private String voltageText = "";
    private String temperatureText = "";
    private double currentCapacity = 0d;
    private int health = 0;
    private String technologyText = "";

    // bt
    private int btState = -1;
    private int btConnectionState = -1;

    private double designCapacity = 0d;

    /**
     * Maps a BatteryManager health constant to a string; BATTERY_HEALTH_UNKNOWN and any unlisted
     * value, including the field's starting 0, give status_unknown.
     */
    private String getHealthStatus(int healthType) {
        int strId = 0;


        switch (healthType) {
            case BatteryManager.BATTERY_HEALTH_COLD:
                strId = R.string.status_cold;
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                strId = R.string.status_dead;
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                strId = R.string.status_good;
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                strId = R.string.status_over_heat;
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                strId = R.string.status_over_voltage;
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                strId = R.string.status_unspecified;
                break;
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
            default:
                return getString(R.string.status_unknown);
        }
        return getString(strId);
    }

    private void refreshInfoItems() {
        // The adapter holds this same list, so it is cleared and refilled in place rather than
        // replaced; before onActivityCreated the adapter is null and only the list changes.
        infoItems.clear();
        UsageRecord item = new UsageRecord();
        item.title = getString(R.string.ikmedctgb);
        item.summary = getHealthStatus(health);
        item.day = 0;
        item.count = R.drawable.health;
        infoItems.add(item);

        item = new UsageRecord();
        item.title = getString(R.string.rfertyuikmnb);
        item.day = 3;
        item.summary = temperatureText;
        item.count = R.drawable.temperture;
        infoItems.add(item);

        item = new UsageRecord();
        item.title = getString(R.string.acyhnqaiuyt);
        item.day = 1;
        // This row queries DeviceStateUtils on every refresh instead of reading designCapacity;
        // the long cast drops the fractional mAh.
        item.summary = (long) DeviceStateUtils.getBatteryCapacity(app) + "mAh";
        item.count = R.drawable.max_capacity;
        infoItems.add(item);

        item = new UsageRecord();
        item.title = getString(R.string.acrtnfgh);
        item.day = 2;
        item.summary = ((long) currentCapacity + "mAh");
        item.count = R.drawable.current_capacity;
        infoItems.add(item);

        item = new UsageRecord();
        item.title = getString(R.string.rfvwertyunbvcx);
        item.day = 4;
        item.summary = voltageText;
        item.count = R.drawable.voltage;
        infoItems.add(item);

        item = new UsageRecord();
        item.title = getString(R.string.wsxwertyukhgf);
        item.day = 5;
        item.summary = technologyText;
        item.count = R.drawable.technology;
        infoItems.add(item);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The index goes into the argument Bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static InfoCenterFragment newInstance(int index) {
        InfoCenterFragment f = new InfoCenterFragment();

        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state at once and
        // the list fills without waiting for a change.
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

        // Returning here when the host is gone also skips registration, which onDestroy tolerates
        // through its catch.
        if (getActivity() == null || getActivity().isFinishing()) return;
        adapter = new DeviceListAdapter(getActivity(), infoItems);
        infoList.setAdapter(adapter);


        getActivity().registerReceiver(batteryReceiver, intentFilter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private IntentFilter intentFilter = new IntentFilter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a live host, app and batteryReceiver stay null.
        if (getActivity() == null || getActivity().isFinishing()) return;
        app = (KgApplication) getActivity().getApplication();

        designCapacity = DeviceStateUtils.getBatteryCapacity(app);


        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                final String ACTION = intent.getAction();
                if (ACTION.equals(Intent.ACTION_BATTERY_CHANGED)) {
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);

                    int tmpVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                    // Readings under 10 are taken as volts, 10 to 999 are labelled mV, and 1000 or
                    // more are treated as millivolts: 4 gives "4.0V", 420 gives "420.0mV" and 4200
                    // gives "4.2V". String.format uses the default locale, so the decimal
                    // separator may vary.
                    voltageText = tmpVoltage < 1000 ?
                            (tmpVoltage < 10 ?
                                    String.format("%.1fV", (double) tmpVoltage / 1d)
                                    : String.format("%.1fmV", (double) tmpVoltage / 1d))
                            :
                            String.format("%.1fV", (double) tmpVoltage / 1000d);
                    // The numeric value divides the middle band by 100 instead, so 420 becomes
                    // 4.2, the same as 4200 divided by 1000.
                    voltage = tmpVoltage < 1000 ?
                            (tmpVoltage < 10 ? ((double) tmpVoltage / 1d) : ((double) tmpVoltage / 100d))
                            :
                            ((double) tmpVoltage / 1000d);


                    int tmpTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                    // The extra is in tenths of a degree Celsius. Dividing by 10 until the value
                    // is at most 100 turns 315 into 31, and 1234 into 12 via 123. Zero or below
                    // shows the N/A string.
                    if (tmpTemperature > 0) {
                        while (tmpTemperature > 100) {
                            tmpTemperature = (int) ((double) tmpTemperature / 10d);
                        }

                        if (app.isCelsiusLocal()) {
                            temperatureText = tmpTemperature + "°C";
                        } else {
                            temperatureText = (int) DeviceStateUtils.temperatureConvert2Fahrenheit(tmpTemperature) + "°F";
                        }
                    } else {
                        temperatureText = getString(R.string.na);
                    }

                    // calculate capacity
                    int tmpCapacity = level * 100 / scale;
                    // Level as a percentage of scale, then that share of designCapacity, rounded
                    // down to a multiple of 10: level 57 of 100 with 3111 mAh gives 1773.27, cut
                    // to 1773, then to 1770.
                    currentCapacity = ((int) ((double) designCapacity * tmpCapacity / 100d)) / 10 * 10;


                    // The host is cast to DetailsActivity, so this fragment must be attached to
                    // one. Its fields get the new capacity and voltage before the EmptyHolder
                    // event is posted, so subscribers can read current values.
                    if (getActivity() != null) {
                        ((DetailsActivity) getActivity()).lastOffset = currentCapacity;
                        ((DetailsActivity) getActivity()).initialOffset = voltage;
                    }
                    de.greenrobot.event.EventBus.getDefault().post(new EmptyHolder());

                    // Health is stored before the refresh below maps it through getHealthStatus.
                    health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
                    technologyText = getString(R.string.ving_capacity_value);
                } else if (ACTION.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    btConnectionState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                            BluetoothAdapter.STATE_DISCONNECTED);
                    int tmpState = btState;
                } else if (ACTION.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
                    btConnectionState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE,
                            BluetoothAdapter.STATE_DISCONNECTED);
                    int tmpState = btState;
                }
                refreshInfoItems();
            }
        };

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_center_layout, null);

        return view;
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws when the receiver was never registered, and getActivity fails
        // once the host is gone; either error is printed and super.onDestroy still runs.
        try {
            getActivity().unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up here so infoList is set before onActivityCreated hands it the adapter.
        infoList = (ListView) view.findViewById(R.id.info_center_list);
    }
}
