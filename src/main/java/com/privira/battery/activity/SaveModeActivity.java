/*
 * Shows the battery saver modes stored by a bound remote service, lets the user add, edit and
 * apply them, and pushes the applied mode's settings onto the device. onCreate registers a
 * MODE_CHANGE receiver, seeds the "SaverModel" preferences and binds the service;
 * onServiceConnected stores the proxy and calls applyTheme, which loads the modes and wires the
 * adapter and the dialog listeners. Those listeners route into addNewMode, updateMode and
 * applyChosenMode, which all share saverModes, selectedMode and the adapter. Because of this, the
 * list, the adapter and every service call only work once the connection callback has run.
 */
package com.privira.battery.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.privira.battery.IBatteryService;
import com.privira.battery.R;
import com.privira.battery.adapter.SaveModeAdapter;
import com.privira.battery.model.UsageSettings;
import com.privira.battery.service.BatteryRemoteService;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.DeviceStateUtils;
import com.privira.battery.view.dialog.EditModeCallbacks;
import com.privira.battery.view.dialog.SaveModeAddDialog;
import com.privira.battery.view.dialog.SaveModeApplyDialog;
import com.privira.battery.view.dialog.SaveModeDialog;

import base.common.app.config.Config;

import java.util.ArrayList;
import java.util.List;

public class SaveModeActivity extends ThemedActivity {

    private ImageView addButton;
    private ListView listView = null;
    private SaveModeAdapter adapter = null;
    private List<UsageSettings> saverModes = null;
    /**
     * The mode whose locked flag is set, meaning the one currently applied to the device; it is
     * set by initModes, applyChosenMode and the MODE_CHANGE receiver.
     */
    private UsageSettings selectedMode = null;
    /**
     * Stays null until onServiceConnected runs, so code reached before binding finishes must not
     * call it.
     */
    public IBatteryService remoteService = null;
    private TextView backButton;

    public ServiceConnection serviceConnection = new ServiceConnection() {
        // Building the adapter here rather than in onCreate means the list stays empty until the
        // service is bound, since loading needs remoteService.
        public void onServiceConnected(ComponentName className, IBinder service) {
            // This is the bridge from the activity to remoteService.
            remoteService = IBatteryService.BatteryServiceStub.asInterface(service);
            // Once remoteService is set up, refresh the activity so the user can interact with it
            applyTheme();
        }

        // Only logs, so remoteService keeps its last proxy after a disconnect.
        public void onServiceDisconnected(ComponentName className) {
            Log.d("onServiceDisconnected", "onServiceDisconnected");
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        // Rows whose timestamp is -2 do nothing on click. Locked (applied) rows open
        // SaveModeDialog and other rows open SaveModeApplyDialog; both report back through
        // applyModeListener.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            UsageSettings mode = adapter.getItem(position);
            if ( mode.timestamp != -2 ) {
                if ( mode.locked ) {
                    SaveModeDialog saveModeDialog = new SaveModeDialog(SaveModeActivity.this, mode, position);
                    saveModeDialog.setListener(applyModeListener);
                    saveModeDialog.show();
                } else {
                    SaveModeApplyDialog saveModeApplyDialog = new SaveModeApplyDialog(SaveModeActivity.this, mode, position);
                    saveModeApplyDialog.setListener(applyModeListener);
                    saveModeApplyDialog.show();
                }
            }
        }
    };

    private EditModeCallbacks.EditModeListener editModeListener = new EditModeCallbacks.EditModeListener() {

        @Override
        public void editMode(UsageSettings mode) {
            updateMode(mode);
        }
    };

    private SaveModeAddDialog.ModeAddListener addModeListener = new SaveModeAddDialog.ModeAddListener() {

        @Override
        public void addMode(UsageSettings mode) {
            addNewMode(mode);
        }
    };

    private SaveModeApplyDialog.ApplyModeListener applyModeListener = new SaveModeApplyDialog.ApplyModeListener() {

        @Override
        public void applyMode(UsageSettings mode, int position) {
            applyChosenMode(mode, position);
        }
    };

    private SaveModeAdapter.SaveModeDeleteListener deleteModeListener = new SaveModeAdapter.SaveModeDeleteListener() {

    };

    /**
     * Rebuilds saverModes from the service and then makes a new adapter over that list, so the
     * adapter and the activity share one list and later in-place edits show after
     * notifyDataSetChanged.
     */
    private void applyTheme() {
        initModes();
        adapter = new SaveModeAdapter(this, saverModes, remoteService);
        adapter.setSaveModeDeleteListener(deleteModeListener);
        adapter.setSaveModeEditListener(editModeListener);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        adapter.notifyDataSetChanged();
        setupAddButton();
    }

    /**
     * The timestamp returned by the service becomes the mode's id. If the call throws, the mode is
     * still added locally, keeping whatever timestamp it had.
     */
    private void addNewMode(UsageSettings mode) {
        try {
            mode.timestamp = this.remoteService.addSaverMode(mode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        saverModes.add(mode);
        adapter.notifyDataSetChanged();
    }

    /**
     * Makes this mode the only locked one, saves the state change of both the old and the new
     * selection, and then writes every setting of the mode to the device.
     */
    private void applyChosenMode(UsageSettings mode, int position) {
        mode.locked = true;

        // Other modes are unlocked by comparing timestamps, so any entry that shares this mode's
        // timestamp stays locked.
        for (int i = 0; i < saverModes.size(); i++) {
            if (saverModes.get(i).timestamp != mode.timestamp) {
                saverModes.get(i).locked = false;
            }
        }

        // The old selection is saved only when it is a different object, so choosing the already
        // applied mode again does not unlock it.
        if (selectedMode != null && selectedMode != mode) {
            selectedMode.locked = false;
            updateMode(selectedMode);
        }
        selectedMode = mode;
        // updateMode also pushes the device settings for a locked mode, so the block below applies
        // them a second time.
        updateMode(selectedMode);
        adapter.notifyDataSetChanged();

        // 0% auto
        if (mode.mode == 0) {
            DeviceStateUtils.startAutoBrightness(this);
        } else {
            DeviceStateUtils.stopAutoBrightness(this);
            DeviceStateUtils.GetLightness(this);
            // mode.mode is a brightness percent mapped to 0..255 with integer division, e.g. 50
            // gives 50*255/100 = 127.
            DeviceStateUtils.SetLightness(this, mode.mode * 255 / 100);
        }

        // level holds seconds, e.g. 30 gives a 30000 ms screen-off timeout.
        DeviceStateUtils.setScreenOffTimeout(this, 1000 * mode.level);
        DeviceStateUtils.setVibrate(this, mode.autoStart, !DeviceStateUtils.getRingStatus(this));//setting vibrate Mode
        DeviceStateUtils.setWifiData(this, mode.notifyEnabled);//setting Wi-Fi
        // Mobile data is switched only on API level 19 and below.
        if (Build.VERSION.SDK_INT <= 19) {
            DeviceStateUtils.setMobileData(this, mode.wakeLock);//setting Mobile Data
        }
        DeviceStateUtils.setBluetooth(mode.vibrateEnabled);//setting Bluetooth
        DeviceStateUtils.setAutoSync(mode.silent); //setting autoSync
        DeviceStateUtils.setHapticFeedback(this);

    }

    private void setupAddButton() {
        findViewById(R.id.add_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "num" defaults to 1 and is appended to the localized title, so a new mode is
                // named that string followed by "1" unless the preference holds another value.
                SharedPreferences sharedPreferences = getSharedPreferences("SaverModel", Context.MODE_PRIVATE);
                int num = sharedPreferences.getInt("num", 1);
                UsageSettings mode = new UsageSettings();
                mode.title = getString(R.string.moc) + num;
                // Defaults for a new mode are auto brightness (0), a 30 second timeout and Wi-Fi
                // on (notifyEnabled), with every other switch off and the mode unlocked.
                mode.mode = 0;
                mode.priority = 2;
                mode.level = 30;
                mode.autoStart = false;
                mode.notifyEnabled = true;
                mode.wakeLock = false;
                mode.vibrateEnabled = false;
                mode.silent = false;
                mode.highlight = false;
                mode.locked = false;
                SaveModeAddDialog saveModeAddDialog = new SaveModeAddDialog(SaveModeActivity.this, mode);
                saveModeAddDialog.setListener(addModeListener);
                saveModeAddDialog.show();
            }
        });
    }

    /**
     * Saves the mode through the service and broadcasts MODE_CHANGE, which this activity's own
     * receiver also handles. A failure is only printed; the list refresh and the device changes
     * below still run.
     */
    private void updateMode(UsageSettings mode) {
        try {
            this.remoteService.updateSaverMode(mode);
            sendBroadcast(new Intent(Config.MODE_CHANGE));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        adapter.notifyDataSetChanged();
        // Device settings change only for the applied (locked) mode; editing any other mode just
        // saves it.
        if (mode.locked) {
            if (mode.mode == 0) {
                DeviceStateUtils.startAutoBrightness(this);
            } else {
                DeviceStateUtils.stopAutoBrightness(this);
                DeviceStateUtils.SetLightness(this, mode.mode * 255 / 100);
            }
            DeviceStateUtils.setScreenOffTimeout(this, 1000 * mode.level);
            DeviceStateUtils.setVibrate(this, mode.autoStart, !DeviceStateUtils.getRingStatus(this));//控制震动
            DeviceStateUtils.setWifiData(this, mode.notifyEnabled);
            if (Build.VERSION.SDK_INT <= 19) {
                DeviceStateUtils.setMobileData(this, mode.wakeLock);//控制移动数据
            }
            DeviceStateUtils.setBluetooth(mode.vibrateEnabled);//控制蓝牙
            DeviceStateUtils.setAutoSync(mode.silent); //控制自动同步
            DeviceStateUtils.setHapticFeedback(this);
        }
    }

    /**
     * Returns null when the remote call throws RemoteException, so callers must handle null.
     */
    private List<UsageSettings> loadModesFromService() {
        List<UsageSettings> modes = null;
        try {
            modes = this.remoteService.findAllSaverMode();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return modes;
    }

    /**
     * Resets saverModes and selectedMode picks the first locked mode. If the service returns null,
     * the list stays empty and no default mode is created.
     */
    private void initModes() {
        saverModes = new ArrayList<UsageSettings>();
        List<UsageSettings> modes = loadModesFromService();
        if (modes == null) {
            return;
        }
        saverModes.addAll(modes);
        for (UsageSettings model : modes) {
            if (model.locked) {
                selectedMode = model;
                break;
            }
        }
        // With fewer than four stored modes, a "Default Mode" is built from the current device
        // state, locked, saved and selected. This happens on each load that finds fewer than four
        // modes.
        if (modes.size() < 4) {
            UsageSettings model = new UsageSettings();
            model.timestamp = -1;
            model.priority = 1;
            model.title = "Default Mode";
            model.summary = "";
            // The current timeout in milliseconds is stored back as seconds.
            model.level = DeviceStateUtils.getScreenOffTimeout(this) / 1000;
            if (!DeviceStateUtils.isAutoBrightness(this)) {//判断是否是自动调整亮度
                // Manual brightness is turned into a percent, e.g. 128 gives 128*100/255 = 50; 255
                // or more gives 100 and 0 or less gives 0. Auto brightness is stored as 0.
                if (DeviceStateUtils.GetLightness(this) >= 255) {
                    model.mode = 100;
                } else if (DeviceStateUtils.GetLightness(this) > 0) {
                    model.mode = DeviceStateUtils.GetLightness(this) * 100 / 255;
                } else {
                    model.mode = 0;
                }
            } else {
                model.mode = 0;
            }
            model.vibrateEnabled = DeviceStateUtils.getBluetoothStatus();
            if (DeviceStateUtils.getWifiState(this) == WifiManager.WIFI_STATE_ENABLED) {
                model.notifyEnabled = true;
            } else {
                model.notifyEnabled = false;
            }
            model.wakeLock = DeviceStateUtils.getMobileDataState(this, null);
            if (DeviceStateUtils.getHapticFeedback(this) == 1) {
                model.highlight = true;
            } else {
                model.highlight = false;
            }
            model.silent = DeviceStateUtils.getAutoSync();
            model.autoStart = DeviceStateUtils.getVibrate(this);
            model.locked = true;
            try {
                // The id from the service replaces the -1 placeholder; if the call throws, the
                // timestamp stays -1.
                model.timestamp = this.remoteService.addSaverMode(model);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            selectedMode = model;
            saverModes.add(model);
        }

        // Clears only the list returned by the service; saverModes already holds its own
        // references to the same mode objects.
        modes.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saver_mode);

        findViewById(R.id.saver_mode_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addButton = (ImageView) findViewById(R.id.saver_mode_add_img);
        BatteryUtils.setSvg(addButton, this, R.xml.add_icon, 24f);

        listView = (ListView) findViewById(R.id.list);
        backButton = (TextView) findViewById(R.id.saver_mode_img_back);
        BatteryUtils.setbackSvg(backButton, this, R.xml.back_icon, 24f);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Config.MODE_CHANGE);
        // The receiver is registered before binding, so early MODE_CHANGE broadcasts are ignored
        // by its null checks until the adapter exists.
        registerReceiver(statusReceiver, filter);


        SharedPreferences sharedPreferences = getSharedPreferences("SaverModel", Context.MODE_PRIVATE);
        boolean mod = sharedPreferences.getBoolean("boolean", false);

        // On first launch, the "num" counter is set to 1 and the "boolean" flag marks the setup as
        // done; commit writes both at once before returning.
        if (!mod) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putInt("num", 1);
            edit.putBoolean("boolean", true);
            edit.commit();
        }

        // BIND_AUTO_CREATE starts the service if needed; the mode list is filled only when
        // onServiceConnected fires.
        bindService(new Intent(this, BatteryRemoteService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        // Releases the views and the list, then undoes the bindService and registerReceiver calls
        // made in onCreate.
        super.onDestroy();
        listView = null;
        adapter = null;
        if (saverModes != null) {
            this.saverModes.clear();
        }
        unbindService(serviceConnection);
        unregisterReceiver(statusReceiver);
    }

    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs only after the service is bound and applyTheme has built the adapter.
            if (intent.getAction().equals(Config.MODE_CHANGE) && remoteService != null && adapter != null) {
                List<UsageSettings> list = loadModesFromService();
                if (list == null) {
                    return;
                }
                // Copies only the locked flags, matching entries by index, so it relies on the
                // service returning modes in the same order as saverModes. When several entries
                // are locked, the last one becomes selectedMode.
                for (int i = 0; i < list.size(); i++) {
                    saverModes.get(i).locked = list.get(i).locked;
                    if (saverModes.get(i).locked) {
                        selectedMode = saverModes.get(i);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Records a Flurry event each time the page comes to the foreground.
        FlurryAgent.logEvent("save_mode_page");
    }
}
