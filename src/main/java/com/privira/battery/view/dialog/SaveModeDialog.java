/*
 * Shows the same per-setting rows as SaveModeApplyDialog for a saved usage mode, and also reveals
 * a shared changeStateView whenever a compared setting differs from the device. The constructor
 * only stores the context, the settings and the index. onCreate wires the recovery and cancel
 * texts, then reads each device state from DeviceStateUtils and fills that setting's
 * item_name/item_info row. Recovery forwards the stored settings and index to the
 * SaveModeApplyDialog.ApplyModeListener given through setListener and then dismisses; cancel only
 * dismisses. Brightness tolerates a one-point difference here, and timeouts without a fixed label
 * get a computed one instead of an empty one.
 */
package com.privira.battery.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privira.battery.R;
import com.privira.battery.model.UsageSettings;
import com.privira.battery.util.DeviceStateUtils;

public class SaveModeDialog extends Dialog{

    /**
     * These views are looked up in onCreate and stay null until it runs.
     */
    TextView recoveryText;
    TextView cancelText;
    /**
     * Keeps the visibility set in the layout until a mismatch makes it VISIBLE. Nothing here hides
     * it again, so a single mismatching row is enough to keep it shown.
     */
    View changeStateView;
    /**
     * Must be non-null, because onCreate reads its fields without checks.
     */
    private UsageSettings modeSettings=null;
    private Context context=null;
    private int modeIndex=-1;
    /**
     * Uses the other dialog's listener type, so one implementation can serve both dialogs.
     */
    SaveModeApplyDialog.ApplyModeListener listener=null;
    public SaveModeDialog(Context context,UsageSettings usageSettings,int index) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        modeSettings=usageSettings;
        modeIndex=index;
    }

    /**
     * Uses the same fixed labels as SaveModeApplyDialog for 15 through 1800. Any other value falls
     * back to whole minutes, truncated, or to seconds when under a minute. For example, 90 gives
     * 1min and 45 gives 45s, and a negative value gives its number followed by s.
     */
    private String formatTimeout(int value) {
        switch (value) {
            case 15:
                return "" + "15" +context.getString(R.string.ssa);
            case 30:
                return "" + "30" + context.getString(R.string.ssa);
            case 60:
                return "" + "1" +context.getString(R.string.msa);
            case 120:
                return "" + "2" + context.getString(R.string.msa);
            case 300:
                return "" + "5" + context.getString(R.string.msa);
            case 600:
                return "" + "10" + context.getString(R.string.msa);
            case 1800:
                return "" + "30" + context.getString(R.string.msa);
        }

        int mins = value / 60;
        // The fallback units are fixed literals, not the string resources used for the fixed
        // labels.
        String unit = "min";
        if (mins > 0) {
            return mins + unit;
        }
        return value + "s";
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_save_mode);
        recoveryText = (TextView)findViewById(R.id.save_mode_id_recovery);
        cancelText = (TextView)findViewById(R.id.save_mode_id_cancel);
        changeStateView=findViewById(R.id.save_mode_change_state);
        // The callback runs before dismiss; with no listener, a tap on recovery only dismisses the
        // dialog.
        recoveryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null)
                {
                    listener.applyMode(modeSettings,modeIndex);
                }
                dismiss();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        View brightnessLayout=findViewById(R.id.brightness_layout);
        TextView brightnessInfo=(TextView)brightnessLayout.findViewById(R.id.item_info);

        boolean isAuto=DeviceStateUtils.isAutoBrightness(context);
        int level=DeviceStateUtils.GetLightness(context);
        //Lightness
        if(isAuto)
        {
            // With auto brightness on, mode 0 counts as matching and does not reveal
            // changeStateView.
            if(modeSettings.mode==0) {
                brightnessInfo.setText(R.string.asac);
            }else
            {
                changeStateView.setVisibility(View.VISIBLE);
                brightnessInfo.setText(context.getString(R.string.percent_s,(modeSettings.mode)));
                brightnessInfo.setTextColor(context.getResources().getColor(R.color.save_mode_settext_color));
            }
        }else
        {
            if(modeSettings.mode==0)
            {
                // With manual brightness and mode 0, changeStateView is revealed here even if the
                // check below then finds a match, because nothing hides it again.
                changeStateView.setVisibility(View.VISIBLE);
                brightnessInfo.setText(R.string.asac);
                brightnessInfo.setTextColor(context.getResources().getColor(R.color.save_mode_settext_color));
            }
            // Accepts a mode within one point of the scaled level. Level 128 gives 12800/255 = 50,
            // so modes 49, 50 and 51 all match, and the row keeps its color unless the block above
            // already set one.
            if(modeSettings.mode==((level*100)/255)+1||modeSettings.mode==((level*100)/255)-1||modeSettings.mode==((level*100)/255))
            {
                brightnessInfo.setText(context.getString(R.string.percent_s,modeSettings.mode));
            }else
            {
                changeStateView.setVisibility(View.VISIBLE);
                brightnessInfo.setText(modeSettings.mode==0?context.getString(R.string.asac):context.getString(R.string.percent_s,modeSettings.mode));
                brightnessInfo.setTextColor(context.getResources().getColor(R.color.save_mode_settext_color));
            }
        }
        TextView brightesstitle=(TextView)brightnessLayout.findViewById(R.id.item_name);
        brightesstitle.setText(R.string.bribrighebrigsshtne);

        //ScreenTimeOut
        View screenTimeoutLayout=findViewById(R.id.screen_timeout_layout);
        TextView screenTimeoutInfo=(TextView)screenTimeoutLayout.findViewById(R.id.item_info);
        int timeout=DeviceStateUtils.getScreenOffTimeout(context);
        // The timeout is divided by 1000 with truncation before the comparison; the label always
        // shows the mode's value.
        if(timeout/1000!=modeSettings.level)
        {
            changeStateView.setVisibility(View.VISIBLE);
            screenTimeoutInfo.setTextColor(context.getResources().getColor(R.color.save_mode_settext_color));
        }
        screenTimeoutInfo.setText(formatTimeout(modeSettings.level));
        TextView screenTimeouttitle=(TextView)screenTimeoutLayout.findViewById(R.id.item_name);
        screenTimeouttitle.setText(R.string.scbzqoeout);

        //Vibrate
        View vibrateLayout=findViewById(R.id.vibrate_layout);
        TextView vibrateInfo=(TextView)vibrateLayout.findViewById(R.id.item_info);
        boolean isVibrate=DeviceStateUtils.getVibrate(context);
        // The toggle rows repeat SaveModeApplyDialog's pattern: wisac when the device is on and
        // the mode off, wsact for the reverse, osact or osac when both agree. Each mismatch here
        // also reveals changeStateView. This row compares the vibrate state with autoStart.
        if(modeSettings.autoStart!=isVibrate)
        {
            changeStateView.setVisibility(View.VISIBLE);
            vibrateInfo.setTextColor(context.getResources().getColor(R.color.save_mode_settext_color));
            if(isVibrate)
            {
                vibrateInfo.setText(R.string.wisac);
            }
            if(!isVibrate)
            {
                vibrateInfo.setText(R.string.wsact);
            }
        }else
        {
            if(modeSettings.autoStart)
            {
                vibrateInfo.setText(R.string.osact);
            }else
            {
                vibrateInfo.setText(R.string.osac);
            }
        }
        TextView vibratetitle=(TextView)vibrateLayout.findViewById(R.id.item_name);
        vibratetitle.setText(R.string.vvibrvrbaate);

        //WiFi
        View wifiLayout=findViewById(R.id.wifi_layout);
        TextView wifiInfo=(TextView)wifiLayout.findViewById(R.id.item_info);
        int wifiStatus=DeviceStateUtils.getWifiData(context);
        // Transitional Wi-Fi states never equal the target constant, so they count as a mismatch
        // and reveal changeStateView.
        if(modeSettings.notifyEnabled)
        {
            if(wifiStatus!=WifiManager.WIFI_STATE_ENABLED)
            {
                wifiInfo.setText(R.string.wsact);
                changeStateView.setVisibility(View.VISIBLE);
                wifiInfo.setTextColor(context.getResources().getColor(R.color.save_mode_settext_color));
            }else
            {
                wifiInfo.setText(R.string.osact);
            }
        }else
        {
            if(wifiStatus!=WifiManager.WIFI_STATE_DISABLED)
            {
                changeStateView.setVisibility(View.VISIBLE);
                wifiInfo.setText(R.string.wisac);
                wifiInfo.setTextColor(context.getResources().getColor(R.color.save_mode_settext_color));
            }else
            {
                wifiInfo.setText(R.string.osac);
            }
        }
        TextView wifititle=(TextView)wifiLayout.findViewById(R.id.item_name);
        wifititle.setText(R.string.wifi);

        //Mobile data
        if (Build.VERSION.SDK_INT>19) {
            View mobleDataLayout=findViewById(R.id.mobile_data_layout);
            mobleDataLayout.setVisibility(View.GONE);
        }else
        {
            View mobleDataLayout = findViewById(R.id.mobile_data_layout);
            TextView mobleDataInfo = (TextView) mobleDataLayout.findViewById(R.id.item_info);
            boolean isEnabled = DeviceStateUtils.getMobileDataState(context, null);
            if (modeSettings.wakeLock != isEnabled) {
                changeStateView.setVisibility(View.VISIBLE);
                mobleDataInfo.setTextColor(context.getResources().getColor(R.color.save_mode_settext_color));
                if (isEnabled) {
                    mobleDataInfo.setText(R.string.wisac);
                }
                if (!isEnabled) {
                    mobleDataInfo.setText(R.string.wsact);
                }
            } else {
                if (modeSettings.wakeLock) {
                    mobleDataInfo.setText(R.string.osact);
                } else {
                    mobleDataInfo.setText(R.string.osac);
                }
            }
            TextView mobileDatatitle = (TextView) mobleDataLayout.findViewById(R.id.item_name);
            mobileDatatitle.setText(R.string.mobile_data);
        }
        //Bluetooth
        View bluetoothLayout=findViewById(R.id.bluetooth_layout);
        TextView bluetoothInfo=(TextView)bluetoothLayout.findViewById(R.id.item_info);
        boolean bluetoothStatus=DeviceStateUtils.getBluetoothStatus();
        // Bluetooth is compared with vibrateEnabled.
        if(bluetoothStatus!=modeSettings.vibrateEnabled)
        {
            changeStateView.setVisibility(View.VISIBLE);
            bluetoothInfo.setTextColor(context.getResources().getColor(R.color.save_mode_settext_color));
            if(bluetoothStatus)
            {
                bluetoothInfo.setText(R.string.wisac);
            }else
            {
                bluetoothInfo.setText(R.string.wsact);
            }
        }else
        {
            if(modeSettings.vibrateEnabled)
            {
                bluetoothInfo.setText(R.string.osact);
            }else
            {
                bluetoothInfo.setText(R.string.osac);
            }
        }
        TextView bluetoothtitle=(TextView)bluetoothLayout.findViewById(R.id.item_name);
        bluetoothtitle.setText(R.string.bluetooth);

        //AutoSync
        View autoSyncLayout=findViewById(R.id.auto_sync_layout);
        TextView autoSyncInfo=(TextView)autoSyncLayout.findViewById(R.id.item_info);
        boolean isAutoSync= DeviceStateUtils.getAutoSync();
        // Auto sync is compared with silent.
        if(isAutoSync!=modeSettings.silent)
        {
            changeStateView.setVisibility(View.VISIBLE);
            autoSyncInfo.setTextColor(context.getResources().getColor(R.color.save_mode_settext_color));
            if(isAutoSync)
            {
                autoSyncInfo.setText(R.string.wisac);
            }else
            {
                autoSyncInfo.setText(R.string.wsact);
            }
        }else
        {
            if(modeSettings.silent)
            {
                autoSyncInfo.setText(R.string.osact);
            }else
            {
                autoSyncInfo.setText(R.string.osac);
            }
        }
        TextView autoSynctitle=(TextView)autoSyncLayout.findViewById(R.id.item_name);
        autoSynctitle.setText(R.string.auto_sync);

        View hapticLayout=findViewById(R.id.haptic_layout);
        TextView hapticInfo=(TextView)hapticLayout.findViewById(R.id.item_info);
        // The haptic row only reflects highlight and never reveals changeStateView.
        hapticInfo.setText(modeSettings.highlight ? R.string.osact : R.string.osac);
        TextView hapticTitle=(TextView)hapticLayout.findViewById(R.id.item_name);
        hapticTitle.setText(R.string.haptic);

        // The header rules match SaveModeApplyDialog, but the header view is a local variable here
        // rather than a field.
        TextView headerText=(TextView)findViewById(R.id.header_text);
        if(modeSettings.priority==1)
        {
            headerText.setText(R.string.default_mode);
        }else if(modeSettings.priority==0)
        {
            switch (modeIndex)
            {
                case 0:
                    headerText.setText(R.string.prolong);
                    break;
                case 1:
                    headerText.setText(R.string.general);
                    break;
                case 2:
                    headerText.setText(R.string.sleep);
                    break;
                default:
                    headerText.setText(modeSettings.title);
                    break;
            }

        }else
        {
            headerText.setText(modeSettings.title);
        }
        View ringLayout=findViewById(R.id.ring_layout);
        TextView ringInfo=(TextView)ringLayout.findViewById(R.id.item_info);
        boolean ringStatus=DeviceStateUtils.getRingStatus(context);
        // The ring row is checked last, so changeStateView's final visibility is settled only
        // after this block.
        if(ringStatus!=modeSettings.enabledFlag)
        {
            changeStateView.setVisibility(View.VISIBLE);
            ringInfo.setTextColor(context.getResources().getColor(R.color.save_mode_settext_color));
            if(ringStatus)
            {
                ringInfo.setText(R.string.wisac);
            }else
            {
                ringInfo.setText(R.string.wsact);
            }
        }else
        {
            if(modeSettings.enabledFlag)
            {
                ringInfo.setText(R.string.osact);
            }else
            {
                ringInfo.setText(R.string.osac);
            }
        }
        TextView ringtitle=(TextView)ringLayout.findViewById(R.id.item_name);
        ringtitle.setText(R.string.toggningyong);
    }


    /**
     * The listener is read when recovery is tapped, so setting it after show still works.
     */
    public void setListener(SaveModeApplyDialog.ApplyModeListener listener) {
        this.listener = listener;
    }
}
