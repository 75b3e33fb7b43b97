/*
 * Shows estimated remaining battery time for several usage scenarios, one list row each, using the
 * device's PowerProfile values and redoing the estimates as cellular signal and Bluetooth state
 * change. onViewCreated sets up the list, builds powerMap by reflecting over PowerProfile's POWER
 * constants, then registers a signal listener and a Bluetooth receiver. Those callbacks, and
 * EmptyHolder events from EventBus, rebuild the rows through loadItems. Each row's time comes from
 * fillTimeLeft, which picks a ProfileConfig by the row's day code and passes PowerCalculator the
 * latest signal strength, Bluetooth state and the host DetailsActivity's lastOffset. onDestroy
 * undoes each registration.
 */
package com.privira.battery.activity.center;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.internal.os.PowerProfile;
import com.privira.battery.R;
import com.privira.battery.activity.DetailsActivity;
import com.privira.battery.event.EmptyHolder;
import com.privira.battery.model.PowerCalculator;
import com.privira.battery.model.ProfileConfig;
import com.privira.battery.model.UsageRecord;
import com.privira.battery.adapter.DeviceListAdapter2;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CenterFragment extends Fragment {
    private PowerProfile powerProfile = null;
    /**
     * Average power values keyed by PowerProfile item name, with each CPU speed step stored as its
     * own entry. loadPowerValues fills it once, and every PowerCalculator receives it.
     */
    private HashMap<String, Double> powerMap;
    /**
     * Both stay -1 until their first callback arrives. The callbacks only rebuild the rows once
     * both have been set.
     */
    private int signalStrength = -1;
    private int bluetoothState = -1;
    /**
     * registerListeners clears this when the SIM is absent or its state is unknown. The two call
     * rows are then hidden and no signal listener is registered.
     */
    private boolean hasSim = true;
    private TelephonyManager telephonyManager;
    private DeviceListAdapter2 adapter = null;
    private List<UsageRecord> items = null;
    private ListView listView = null;

    PhoneStateListener phoneListener = new PhoneStateListener() {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // Stores the GSM signal reading, then rebuilds the rows only if a Bluetooth state has
            // already been received.
            CenterFragment.this.signalStrength = signalStrength.getGsmSignalStrength();
            if (bluetoothState != -1)
                refresh();
        }
    };

    BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Both actions write the same field, so bluetoothState holds whichever reading came
            // last: an adapter state for ACTION_STATE_CHANGED or a connection state for
            // ACTION_CONNECTION_STATE_CHANGED. Each defaults to 0 when its extra is missing.
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                // Nothing is recalculated until the first signal reading arrives. Without a SIM
                // that listener is never registered, so signalStrength stays -1 and these events
                // only record the state.
                if (signalStrength == -1)
                    return;
                refresh();
            }
            else if (action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
                bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, 0);
                if (signalStrength == -1)
                    return;
                refresh();
            }
        }
    };

    /**
     * Fills a row from its day code. On success summary is left empty and the two numbers from
     * PowerCalculator go into month and year. The summary is set to the "na" string when the code
     * has no configuration or the calculator returns a single element. Returns early when the
     * fragment is detached, since getString and the calculator need the activity.
     */
    private void fillTimeLeft(UsageRecord record) {
        if (getActivity() == null)
            return;

        PowerCalculator calculator = null;
        // day carries a scenario code set by loadItems. Codes 10–14 and 16–18 each get their own
        // fixed ProfileConfig, and any other code leaves calculator null; a day of 15, for
        // example, ends with the "na" summary below.
        switch (record.day) {
            // wifi
            case 18:
                calculator =
                        new PowerCalculator(getActivity(), powerMap, powerProfile,
                                new ProfileConfig(9, 0,
                                        2,
                                        1, 1, 4, 3));
                break;

            // standby
            case 10:
                calculator =
                        new PowerCalculator(getActivity(), powerMap, powerProfile,
                                new ProfileConfig(1, 1,
                                        2,
                                        1, 1, 4, 1));
                break;

            case 11:
                calculator =
                        new PowerCalculator(getActivity(), powerMap, powerProfile,
                                new ProfileConfig(2, 2,
                                        2,
                                        0, 1, 4, 1));
                break;

            // gps
            case 12:
                calculator =
                        new PowerCalculator(getActivity(), powerMap, powerProfile,
                                new ProfileConfig(3, 0,
                                        2,
                                        1, 0, 4, 1));
                break;

            // audio
            case 13:
                calculator =
                        new PowerCalculator(getActivity(), powerMap, powerProfile,
                                new ProfileConfig(4, 1,
                                        2,
                                        1, 1, 4, 1));
                break;

            // video
            case 14:
                calculator =
                        new PowerCalculator(getActivity(), powerMap, powerProfile,
                                new ProfileConfig(5, 0,
                                        2,
                                        1, 1, 4, 1));
                break;

            // voicecall
            case 16:
                calculator =
                        new PowerCalculator(getActivity(), powerMap, powerProfile,
                                new ProfileConfig(7, 1,
                                        2,
                                        1, 1, 0, 1));
                break;

            // videocall
            case 17:
                calculator =
                        new PowerCalculator(getActivity(), powerMap, powerProfile,
                                new ProfileConfig(8, 0,
                                        2,
                                        1, 1, 2, 1));
                break;
                
        }

        if (calculator == null) {
            record.summary = getString(R.string.na);
            return;
        }

        // Casts the host to DetailsActivity to read lastOffset, so this fragment must be hosted by
        // that activity or a ClassCastException follows.
        String[] ret = calculator.getAvaiableTimeInHH(((DetailsActivity)getActivity()).lastOffset,
                signalStrength, bluetoothState);
        // A one-element result means no estimate is available.
        if (ret.length == 1) {
            record.summary = getString(R.string.na);
            return;
        }

        record.summary = "";
        // Integer.valueOf throws NumberFormatException for a non-integer string, so any result
        // with two or more elements must start with two numeric strings.
        record.month = Integer.valueOf(ret[0]);
        record.year = Integer.valueOf(ret[1]);
    }

    /**
     * Must run before loadItems, which fills the list handed to the adapter here and then notifies
     * it.
     */
    private void initList() {
        listView = (ListView)getView().findViewById(R.id.info_center_list);
        items = new ArrayList<UsageRecord>();

        adapter = new DeviceListAdapter2(getActivity(), items);

        listView.setAdapter(adapter);
    }

    /**
     * Guards callbacks that may fire before initList has created the adapter.
     */
    private void refresh() {
        if (adapter != null)
            loadItems();
    }

    private void loadItems() {
        if (null == getActivity())
            return;

        // Rows are rebuilt from scratch on every call, so each one reflects the current signal and
        // Bluetooth values.
        items.clear();

        // standby
        UsageRecord item = new UsageRecord();
        item.title = getString(R.string.rfsdnbv);
        item.day = 10;
        // count holds the drawable resource id for the row icon, and day holds the scenario code
        // read by fillTimeLeft.
        item.count = R.drawable.standby;
        fillTimeLeft(item);
        items.add(item);

        // wifi
        item = new UsageRecord();
        item.title = getString(R.string.wifbcvbyhnrfv);
        item.day = 18;
        item.count = R.drawable.wifi_icon;
        fillTimeLeft(item);
        items.add(item);

        // / GPS
        item = new UsageRecord();
        item.title = getString(R.string.activity_detail_item_time_gps);
        item.day = 12;
        item.count = R.drawable.settings_app_gps_on;
        fillTimeLeft(item);
        items.add(item);

        // / AUDIO
        item = new UsageRecord();
        item.title = getString(R.string.activity_detail_item_time_audio);
        item.day = 13;
        item.count = R.drawable.audio_icon;
        fillTimeLeft(item);
        items.add(item);

        // / VIDEO
        item = new UsageRecord();
        item.title = getString(R.string.activity_detail_item_time_video);
        item.day = 14;
        item.count = R.drawable.video_icon;
        fillTimeLeft(item);
        items.add(item);

        // / VOICE CALL
        if (hasSim) {
            // The voice call and video call rows are added only when a SIM was detected, giving
            // seven rows with a SIM and five without.
            item = new UsageRecord();
            item.title = getString(R.string.activity_detail_item_time_voicecall);
            item.day = 16;
            item.count = R.drawable.voice_call;
            fillTimeLeft(item);
            items.add(item);

            item = new UsageRecord();
            item.title = getString(R.string.vtidac);
            item.day = 17;
            item.count = R.drawable.video_call;
            fillTimeLeft(item);
            items.add(item);
        }

        adapter.notifyDataSetChanged();
    }

    private void registerListeners() {
        telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // Both SIM_STATE_ABSENT and SIM_STATE_UNKNOWN count as no SIM. Only in those cases is the
        // signal listener skipped.
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT
                || telephonyManager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) {
            hasSim = false;
        }
        if (hasSim) {
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        // The receiver is registered on the activity, so onDestroy unregisters it from the
        // activity as well.
        getActivity().registerReceiver(bluetoothReceiver, intentFilter);
    }

    /**
     * Reads every public static field of PowerProfile whose name starts with "POWER" and takes its
     * String value as a profile key. It then stores that key's average power. A field that fails
     * to read or look up is logged and skipped, so the map may be partial, and it stays empty when
     * powerProfile is null.
     */
    private void loadPowerValues() {
        powerMap = new HashMap<String, Double>();
        final Field[] profileFields = PowerProfile.class.getDeclaredFields();
        for (Field field : profileFields) {
            // public static constants only (final too, except where an instrumented copy drops it)
            if ((field.getModifiers() & (Modifier.PUBLIC | Modifier.STATIC)) == (Modifier.PUBLIC | Modifier.STATIC)) {
                String setting = field.getName();
                if (setting.startsWith("POWER")) {
                    if (powerProfile == null)
                        continue;

                    try {
                        // The field is static, so the object passed to get is ignored.
                        String name = (String)field.get(setting);
                        // CPU speeds are stored one entry per step. With 3 steps in cluster 0 the
                        // map gets "cpu.speeds0", "cpu.speeds1" and "cpu.speeds2". If the step
                        // count cannot be read, one step is assumed.
                        if ("cpu.speeds".equals(name)) {
                            int n = 1;
                            try {
                                n = powerProfile.getNumSpeedStepsInCpuCluster(0);
                            } catch (Throwable t) {}
                            for (int i = 0; i < n; i++) {
                                powerMap.put(name + i,
                                        powerProfile.getAveragePower(name, i));
                            }
                        }
                        else {
                            powerMap.put(name,
                                    powerProfile.getAveragePower(name));
                        }
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Stores index in the arguments bundle under "index", which the framework keeps when it
     * re-creates the fragment.
     */
    public static CenterFragment newInstance(int index) {
        CenterFragment fragment = new CenterFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check avoids EventBus throwing when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // With a null root, the layout root's layout_ attributes are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_center_layout, null);
        return view;
    }

    @Override
    public void onDestroy() {
        // Passing LISTEN_NONE stops signal callbacks, so the listener no longer reaches this
        // destroyed fragment.
        try {
            if (telephonyManager != null) {
                telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
                telephonyManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        // unregisterReceiver throws IllegalArgumentException if the receiver was never registered,
        // for example when the view was never created. The catch lets destruction continue.
        try {
            getActivity().unregisterReceiver(bluetoothReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * EventBus calls this on the main thread for each posted EmptyHolder. It rebuilds the rows
     * directly, without going through refresh.
     */
    public void onEventMainThread(EmptyHolder msg) {
        loadItems();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters. The list must exist before any row is built, and powerMap must be filled
        // before the listeners are registered, since their callbacks can reach fillTimeLeft.
        initList();

        // / calculate the power profile
        powerProfile = new PowerProfile(getActivity());
        loadPowerValues();

        registerListeners();

        // Builds the first rows right away. Unless a callback has already arrived, signalStrength
        // and bluetoothState are still -1 here, and later callbacks redo the estimates.
        loadItems();
    }

}
