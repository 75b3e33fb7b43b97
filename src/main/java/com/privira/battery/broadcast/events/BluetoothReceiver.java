package com.privira.battery.broadcast.events;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.privira.battery.manager.AppContextManager;
import com.privira.battery.setting.state.StringFlagSetting;

public class BluetoothReceiver extends BroadcastReceiver {
    private static final BluetoothReceiver sharedInstance = new BluetoothReceiver();

    public static void register(Context ctx) {
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        mIntentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        ctx.registerReceiver(sharedInstance, mIntentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // The name stays null when the intent carries no device, and that null is still forwarded.
        String deviceName = null;
        if(bluetoothDevice != null)
        {
            deviceName = bluetoothDevice.getName();
        }
        if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
            AppContextManager.get().settingChange(new StringFlagSetting(AppContextManager.SettingFlag.BLUETOOTH,deviceName,false));
        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction()) && intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,-1) == BluetoothDevice.BOND_BONDED) {
            AppContextManager.get().settingChange(new StringFlagSetting(AppContextManager.SettingFlag.BLUETOOTH,deviceName,true));
        }

    }
}
