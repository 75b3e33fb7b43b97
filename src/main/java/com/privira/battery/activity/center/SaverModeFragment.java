/*
 * Lists the battery saver modes held by the host activity's remoteService and lets the user apply,
 * add, edit and delete them. Applying a mode writes its values into device settings through
 * DeviceStateUtils. On start, onActivityCreated registers a Config.MODE_CHANGE receiver and starts
 * a thread that waits for remoteService; message 1 then runs initList on the main thread to load
 * the list and build the adapter. The modes list, selectedMode and the hidden and ignored flags
 * are shared by the click handlers, the dialogs' callbacks and the adapter. The first four
 * positions are treated as fixed and are never marked or deleted.
 */
package com.privira.battery.activity.center;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import base.common.app.config.Config;
import com.privira.battery.model.UsageSettings;
import com.privira.battery.adapter.SaveModeAdapter;
import com.privira.battery.R;
import com.privira.battery.activity.SaverActivity;
import com.privira.battery.util.DeviceStateUtils;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.view.dialog.SaveModeAddDialog;
import com.privira.battery.view.dialog.SaveModeDialog;
import com.privira.battery.view.dialog.SaveModeApplyDialog;
import com.privira.battery.view.dialog.EditModeCallbacks;
import com.privira.battery.view.dialog.SaveModeDeleteDialog;

import java.util.ArrayList;
import java.util.List;

public class SaverModeFragment extends Fragment {

    ListView listView = null;
    SaveModeAdapter adapter = null;
    /**
     * Same list object the adapter is built around in initList, so any change here only shows once
     * notifyDataSetChanged is called; stays null until initList runs.
     */
    List<UsageSettings> modes = null;
    private boolean deleteMode = false;
    /**
     * Entry whose locked flag marks it as the applied mode; applyChosenMode clears its lock when
     * another entry is applied.
     */
    private UsageSettings selectedMode = null;
    private TextView contentText;
    private ImageView addImage;
    public SaverActivity saverActivity;
    /**
     * In delete mode the deletable entries have hidden set. A click on one of them past position 3
     * flips its ignored flag, which marks it for deletion, unless it is the locked entry. Outside
     * delete mode, a locked entry opens SaveModeDialog and any other entry opens
     * SaveModeApplyDialog. Both report back through applyListener. Entries whose timestamp is -2
     * do nothing on click.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            UsageSettings defaultmode = adapter.getItem(position);
            if (defaultmode.hidden) {
                if (position > 3) {
                    UsageSettings mode = modes.get(position);
                    if (mode.locked) {
                        Toast.makeText(getActivity(),getResources().getString(R.string.sacoiuytgbxt), Toast.LENGTH_LONG).show();
                    } else {
                        if (!defaultmode.ignored) {
                            mode.ignored = true;
                        } else {
                            mode.ignored = false;
                        }
                        modes.set(position, mode);
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                if(getActivity() != null){
                    if(defaultmode.timestamp != -2) {
                        if (defaultmode.locked) {
                            SaveModeDialog dialog = new SaveModeDialog(getActivity(), defaultmode, position);
                            dialog.setListener(applyListener);
                            dialog.show();
                        } else {
                            SaveModeApplyDialog dialog = new SaveModeApplyDialog(getActivity(), defaultmode, position);
                            dialog.setListener(applyListener);
                            dialog.show();
                        }
                    }
                }
            }
        }
    };
    private View addModeView;
    /**
     * Set when showAddView runs before bindAddButton has found the add view; bindAddButton replays
     * the click once the view exists.
     */
    private boolean addViewPending;
    private SaverActivity.BackModeListener backModeListener = new SaverActivity.BackModeListener() {
        @Override
        public void backMode() {
            exitDeleteMode();
        }
    };
    /**
     * A long press on an entry past position 3 that is not locked switches the screen into delete
     * mode. A long press on any of the first four positions is consumed and does nothing.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (position > 3) {//判断是否是默认模式
                UsageSettings defaultmode = modes.get(position);
                if (defaultmode.locked) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.ents), Toast.LENGTH_LONG).show();
                } else {
                    // Every unlocked entry from index 4 gets hidden set, so the applied mode can
                    // never be marked for deletion.
                    for (int i = 4; i < modes.size(); i++) {//从第五个开始
                        UsageSettings mode = modes.get(i);
                        if (!mode.locked) {
                            mode.hidden = true;
                        }
                        modes.set(i, mode);

                    }
                    adapter.notifyDataSetChanged();
                    addImage.setVisibility(View.VISIBLE);
                    // The add button doubles as the delete button while deleteMode is true, so its
                    // icon is swapped to match.
                    BatteryUtils.setbgSvg(addImage, getActivity(), R.xml.delete_icon, 24f, getResources().getColor(R.color.battery_red));

                    contentText.setText(getResources().getString(R.string.smodesave_delete_mode));
                    deleteMode = true;
                    // Routes the activity's back handling to exitDeleteMode, so back leaves delete
                    // mode first.
                    saverActivity.setListener(backModeListener);
                    saverActivity.setIsBack(true);
                }
            }
            // Returning true consumes the long press, so the ordinary click listener does not also
            // fire for it.
            return true;
        }
    };

    private EditModeCallbacks.EditModeListener editListener = new EditModeCallbacks.EditModeListener() {
        @Override
        public void editMode(UsageSettings mode) {
            updateMode(mode);
        }
    };
    private SaveModeAddDialog.ModeAddListener addListener = new SaveModeAddDialog.ModeAddListener() {
        @Override
        public void addMode(UsageSettings mode) {
            addNewMode(mode);
        }
    };
    private SaveModeApplyDialog.ApplyModeListener applyListener = new SaveModeApplyDialog.ApplyModeListener() {
        @Override
        public void applyMode(UsageSettings mode, int position) {//前台设置模式值
            applyChosenMode(mode, position);
        }
    };

    private SaveModeAdapter.SaveModeDeleteListener deleteListener = new SaveModeAdapter.SaveModeDeleteListener() {
    };
    private SaveModeAdapter.FragmentDeleteListener fragmentDeleteListener = new SaveModeAdapter.FragmentDeleteListener() {
        @Override
        public void fragmentDeleteMode(List<UsageSettings> modes) {
            deleteModes(modes);
        }
    };
    /**
     * Runs on its own thread and polls every 20 ms until the activity's remoteService is set. It
     * then posts message 1, so initList touches views on the handler's thread rather than this
     * one.
     */
    private Runnable waitRunnable = new Runnable() {
        @Override
        public void run() {
            while (saverActivity.remoteService == null) {
                SystemClock.sleep(20L);
            }
            handler.sendEmptyMessage(1);
        }
    };

    /**
     * Built without an explicit Looper, so it binds to the thread that constructs the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    initList();
                    break;
            }
        }
    };
    /**
     * Fires for this fragment's own updateMode broadcasts as well as others. It re-reads the
     * stored list and copies only the locked flags, index by index, onto the in-memory entries.
     * The last locked entry found becomes selectedMode.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Config.MODE_CHANGE)) {
                List<UsageSettings> usageSettings = fetchModes();
                // Before initList has run, modes and adapter are still null, so early broadcasts
                // are dropped.
                if (usageSettings == null || modes == null || adapter == null) {
                    return;
                }
                for (int i = 0; i < usageSettings.size(); i++) {
                    modes.get(i).locked = usageSettings.get(i).locked;
                    if (modes.get(i).locked) {
                        selectedMode =modes.get(i);
                    }
                }
                adapter.notifyDataSetChanged();
            }

        }
    };

    /**
     * The service returns the timestamp that later matching relies on. If the call throws, the
     * mode is still appended locally, keeping whatever timestamp it had.
     */
    private void addNewMode(UsageSettings mode) {
        try {
            mode.timestamp = saverActivity.remoteService.addSaverMode(mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        modes.add(mode);
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps a single applied mode. Every entry whose timestamp differs from the chosen one is
     * unlocked. The previous selection is unlocked and stored before the new one is stored. Then
     * the chosen values are pushed to the device, including ring status, which updateMode leaves
     * alone.
     */
    private void applyChosenMode(UsageSettings mode, int position) {//前台设置模式值
        if(getActivity() != null){
        mode.locked = true;

        for (int i = 0; i < modes.size(); i++) {
            if (modes.get(i).timestamp != mode.timestamp) {
                modes.get(i).locked = false;
            }
        }
        if (selectedMode != null) {
            if (selectedMode != mode) {
                selectedMode.locked = false;
                updateMode(selectedMode);
            }
        }
        selectedMode = mode;
        updateMode(selectedMode);
        adapter.notifyDataSetChanged();
        // A mode value of 0 means automatic brightness. Any other value is scaled from percent to
        // 0..255, for example 40 * 255 / 100 = 102.
        if (mode.mode == 0) {
            DeviceStateUtils.startAutoBrightness(getActivity());
        } else {
            DeviceStateUtils.stopAutoBrightness(getActivity());
            DeviceStateUtils.GetLightness(getActivity());
            DeviceStateUtils.SetLightness(getActivity(), mode.mode * 255 / 100);
        }
        // level is held in seconds and converted to milliseconds, so 30 becomes 30000.
        DeviceStateUtils.setScreenOffTimeout(getActivity(), mode.level * 1000);
        DeviceStateUtils.setVibrate(getActivity(), mode.autoStart, !DeviceStateUtils.getRingStatus(getActivity()));
        DeviceStateUtils.setWifiData(getActivity(), mode.notifyEnabled);
        // Mobile data is only switched on API level 19 and below.
        if(Build.VERSION.SDK_INT <= 19) {
            DeviceStateUtils.setMobileData(getActivity(),mode.wakeLock);
        }
        DeviceStateUtils.setBluetooth(mode.vibrateEnabled);
        DeviceStateUtils.setAutoSync(mode.silent);
        DeviceStateUtils.setHapticFeedback(getActivity());
        DeviceStateUtils.setRingStatus(getActivity(), mode.enabledFlag, DeviceStateUtils.getVibrate(getActivity()));
        }
    }

    /**
     * Collects the entries flagged ignored and asks the service to delete each one. Only entries
     * whose call did not throw are removed locally. The screen then leaves delete mode.
     */
    private void deleteModes(List<UsageSettings> modes) {
        List<UsageSettings> delmodes = new ArrayList<UsageSettings>();
        for (int i = 0; i < this.modes.size(); i++) {
            if (this.modes.get(i).ignored) {
                try {
                    saverActivity.remoteService.deleteSaverMode(modes.get(i));
                    delmodes.add(this.modes.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        // Removal happens after the indexed loop so the loop's indices stay valid while it runs.
        this.modes.removeAll(delmodes);
        delmodes.clear();

        adapter.notifyDataSetChanged();
        exitDeleteMode();
        // When only the four fixed positions remain, the "num" counter used for new mode titles
        // restarts at 1.
        if (this.modes.size() == 4) {
            saverActivity.setIsBack(false);
            int num = getActivity().getSharedPreferences("SaverModel", Context.MODE_PRIVATE).getInt("num", 1);
            SharedPreferences.Editor edit = getActivity().getSharedPreferences("SaverModel", Context.MODE_PRIVATE).edit();
            num = 1;
            edit.putInt("num", num);
            edit.commit();
        }
        // under_position and exceed_position are cleared after every delete, even when nothing was
        // removed.
        SharedPreferences.Editor edit = getActivity().getSharedPreferences(Config.LEFTTIMES, Context.MODE_PRIVATE).edit();
        edit.remove("under_position");
        edit.remove("exceed_position");
        edit.commit();
    }

    /**
     * One click handler serves two roles. In delete mode it opens the delete dialog, or shows a
     * toast if nothing is marked. Otherwise it opens the add dialog with a prefilled new mode.
     */
    private  void bindAddButton(View view){
        addModeView = view.findViewById(R.id.add_mode);
        addModeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(getActivity() != null) {
                    if (deleteMode) {
                        boolean deletable = false;
                        // Only positions from 4 count, matching the range that long press and
                        // click can mark.
                        for (int i = 4; i < modes.size(); i++) {
                            if (modes.get(i).ignored) {
                                deletable = true;
                                break;
                            }
                        }
                        if (deletable) {
                            new SaveModeDeleteDialog(getActivity(), fragmentDeleteListener, modes).show();
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.dts), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        int num = getActivity().getSharedPreferences("SaverModel", Context.MODE_PRIVATE).getInt("num", 1);
                        UsageSettings mode = new UsageSettings();
                        // The title is the string resource followed by the stored counter; with
                        // num 3 the suffix is "3".
                        mode.title = getString(R.string.moc) + num;
                        // Starting values: mode 0 means automatic brightness and level 30 means a
                        // 30 second screen timeout once applied.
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
                        SaveModeAddDialog dialog = new SaveModeAddDialog(getActivity(), mode);
                        dialog.setListener(addListener);
                        dialog.show();
                    }
                }
            }
        });
        // Replays a showAddView call that arrived before this view existed.
        if(addViewPending){
            showAddView();
        }
    }
    /**
     * Stores the mode through the service, then broadcasts Config.MODE_CHANGE. The broadcast
     * shares the try block, so it is skipped if the store throws. If the mode is the locked one,
     * its values are pushed to the device again.
     */
    private void updateMode(UsageSettings mode) {
        try {
            saverActivity.remoteService.updateSaverMode(mode);
            getActivity().sendBroadcast(new Intent(Config.MODE_CHANGE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();

        if (mode.locked) {
            if (mode.mode == 0) {
                DeviceStateUtils.startAutoBrightness(getActivity());
            } else {
                DeviceStateUtils.stopAutoBrightness(getActivity());
                DeviceStateUtils.SetLightness(getActivity(), mode.mode * 255 / 100);
            }
            DeviceStateUtils.setScreenOffTimeout(getActivity(), mode.level * 1000);
            DeviceStateUtils.setVibrate(getActivity(), mode.autoStart, !DeviceStateUtils.getRingStatus(getActivity()));
            DeviceStateUtils.setWifiData(getActivity(), mode.notifyEnabled);
            if(Build.VERSION.SDK_INT <= 19) {
                DeviceStateUtils.setMobileData(getActivity(),mode.wakeLock);
            }
            DeviceStateUtils.setBluetooth(mode.vibrateEnabled);
            DeviceStateUtils.setAutoSync(mode.silent);
            DeviceStateUtils.setHapticFeedback(getActivity());
        }
    }

    /**
     * Runs only once remoteService is available, via the handler. It reloads modes and builds a
     * new adapter around that list with the edit and delete listeners. The click listeners are
     * attached only here.
     */
    private void initList() {
        if(getActivity() != null) {
            loadModes();
            adapter = new SaveModeAdapter(getActivity(), modes, saverActivity.remoteService);
            adapter.setSaveModeDeleteListener(deleteListener);
            adapter.setSaveModeEditListener(editListener);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);
            listView.setOnItemLongClickListener(itemLongClickListener);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears hidden and ignored on every entry from index 4. Restores the add icon and the header
     * text. Tells the activity back no longer needs interception.
     */
    private void exitDeleteMode() {

        for (int i = 4; i < modes.size(); i++) {
            UsageSettings mode = modes.get(i);
            mode.hidden = false;
            mode.ignored = false;
            modes.set(i, mode);
        }
        addImage.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        BatteryUtils.setbgSvg(addImage, getActivity(), R.xml.add_icon, 24f, BatteryUtils.getIntColor(getActivity(),R.attr.icon_color));

        contentText.setText(getResources().getString(R.string.rtyplqaz));
        deleteMode = false;
        saverActivity.setIsBack(false);
    }


    /**
     * Always starts from a fresh list, so a failed fetch leaves modes empty rather than null. The
     * first locked entry becomes selectedMode.
     */
    private void loadModes() {
        if(getActivity() != null){
        modes = new ArrayList<UsageSettings>();
        List<UsageSettings> usageSettings = fetchModes();
        if (usageSettings == null) {
            return;
        }
        modes.addAll(usageSettings);
        for (UsageSettings ut : usageSettings) {
            if (ut.locked) {
                selectedMode = ut;
                break;
            }
        }
        // With fewer than four stored entries, one "Default Mode" is added that snapshots the
        // current device state. It is marked locked, stored through the service and becomes
        // selectedMode. An empty store therefore ends with a single entry.
        if (usageSettings.size() < 4) {
            UsageSettings defaultMode = new UsageSettings();
            defaultMode.timestamp = -1;
            defaultMode.priority = 1;
            defaultMode.title = "Default Mode";
            defaultMode.summary = "";
            // The system timeout is in milliseconds and the mode stores seconds, so 60000 becomes
            // 60.
            defaultMode.level = DeviceStateUtils.getScreenOffTimeout(getActivity()) / 1000;
            boolean isAutoBrightness = DeviceStateUtils.isAutoBrightness(getActivity());
            if (!isAutoBrightness) {
                // Maps the 0..255 system brightness to a percentage, e.g. 128 * 100 / 255 = 50.
                // Automatic brightness maps to 0, the value that applyChosenMode reads as automatic.
                if (DeviceStateUtils.GetLightness(getActivity()) >= 255) {
                    defaultMode.mode = 100;
                } else if (DeviceStateUtils.GetLightness(getActivity()) > 0) {
                    defaultMode.mode = DeviceStateUtils.GetLightness(getActivity()) * 100 / 255;
                } else {
                    defaultMode.mode = 0;
                }
            } else {
                defaultMode.mode = 0;
            }
            defaultMode.vibrateEnabled = DeviceStateUtils.getBluetoothStatus();
            defaultMode.notifyEnabled = DeviceStateUtils.getWifiState(getActivity()) == WifiManager.WIFI_STATE_ENABLED;
            defaultMode.wakeLock = DeviceStateUtils.getMobileDataState(getActivity(),null);
            // A haptic feedback setting of 1 maps to true; any other value maps to false.
            defaultMode.highlight = DeviceStateUtils.getHapticFeedback(getActivity()) == 1 ? true : false;
            defaultMode.silent = DeviceStateUtils.getAutoSync();
            defaultMode.autoStart = DeviceStateUtils.getVibrate(getActivity());
            defaultMode.enabledFlag = DeviceStateUtils.getRingStatus(getActivity());
            defaultMode.locked = true;
            try {
                defaultMode.timestamp = saverActivity.remoteService.addSaverMode(defaultMode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            selectedMode = defaultMode;
            if (modes != null) {
                modes.add(defaultMode);
            }
        }
        // modes already holds its own references from addAll, so clearing the fetched list leaves
        // modes intact.
        usageSettings.clear();
        }
    }

    /**
     * Returns null when the service call throws, which callers treat as nothing to load.
     */
    private List<UsageSettings> fetchModes() {
        List<UsageSettings> usageSettings = null;
        try {
            usageSettings = saverActivity.remoteService.findAllSaverMode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return usageSettings;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(getActivity() != null) {
            IntentFilter intentfilter = new IntentFilter();
            intentfilter.addAction(Config.MODE_CHANGE);
            // The cast requires the host activity to be a SaverActivity.
            saverActivity = (SaverActivity) getActivity();

            // Registered here and unregistered in onDestroy while an activity is still attached.
            getActivity().registerReceiver(receiver, intentfilter);
            SharedPreferences saverModePrefs = getActivity().getSharedPreferences("SaverModel", Context.MODE_PRIVATE);
            boolean hasSaveMode = saverModePrefs.getBoolean("boolean", false);
            // The first run seeds the title counter "num" to 1 and sets the "boolean" marker, so
            // later runs leave the counter alone.
            if (!hasSaveMode) {
                SharedPreferences.Editor edit = saverModePrefs.edit();
                edit.putInt("num", 1);
                edit.putBoolean("boolean", true);
                edit.commit();
            }
            // The wait happens off the main thread, because the loop sleeps until remoteService
            // appears.
            new Thread(waitRunnable).start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_saver_mode, null);

        // Binds the add button first so a deferred showAddView can fire as soon as the view
        // exists.
        bindAddButton(view);

        contentText = (TextView) view.findViewById(R.id.text_content);
        contentText.setText(getResources().getString(R.string.rtyplqaz));
        addImage = (ImageView) view.findViewById(R.id.add_img);
        listView = (ListView) view.findViewById(R.id.list);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listView = null;
        adapter = null;
        if (modes != null) {
            modes.clear();
        }
        if(getActivity() != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Opens the add dialog for callers outside the fragment by simulating a click. If the view is
     * not bound yet, the request is remembered and replayed by bindAddButton. While in delete mode
     * the same click opens the delete dialog instead.
     */
    public void showAddView(){
        if(addModeView != null){
            addModeView.callOnClick();
            addViewPending = false;
        }else {
            addViewPending = true;
        }
    }
}
