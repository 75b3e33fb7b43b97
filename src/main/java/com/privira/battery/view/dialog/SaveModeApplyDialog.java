/*
 * Shows a confirmation dialog that lays out what a saved usage mode would set for each device
 * setting, compares it with the device's current state, and reports the user's choice. The
 * constructor only stores the context, the UsageSettings and its index. onCreate inflates the
 * layout, reads each state from DeviceStateUtils, and fills that setting's item_name/item_info
 * row, coloring item_info with save_mode_settext_color when the mode and the device differ. The ok
 * button passes the stored settings and index to the ApplyModeListener given through setListener
 * and then dismisses; cancel only dismisses.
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

public class SaveModeApplyDialog extends Dialog implements View.OnClickListener{

    private TextView headerText;
    /**
     * Read throughout onCreate without a null check, so the constructor must receive non-null
     * settings or the dialog fails when it is shown.
     */
    private UsageSettings modeSettings=null;
    private Context context=null;
    /**
     * Handed back unchanged to the listener; when priority is 0 it also picks the header text in
     * onCreate.
     */
    private int modeIndex=-1;
    /**
     * Null until setListener is called; with no listener, the ok button just dismisses the dialog.
     */
    ApplyModeListener listener=null;
    public SaveModeApplyDialog(Context context,UsageSettings usageSettings,int index) {
        super(context, R.style.ProcessCleanDialog);
        // Gives the window a transparent background before the dialog is first shown.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        modeSettings=usageSettings;
        modeIndex=index;
    }


    /**
     * Turns a modeSettings.level value into a label: 15 and 30 keep the ssa suffix, while 60
     * through 1800 are shown in minutes with msa, so 300 becomes "5" plus msa. Any other value
     * matches no case and keeps its initial empty value, so the row shows no text.
     */
    private String formatTimeout(int value) {
        String result="";
        switch (value) {
            case 15:
                result = "" + "15" +context.getString(R.string.ssa);
                break;
            case 30:
                result = "" + "30" + context.getString(R.string.ssa);
                break;
            case 60:
                result = "" + "1" +context.getString(R.string.msa);
                break;
            case 120:
                result = "" + "2" + context.getString(R.string.msa);
                break;
            case 300:
                result = "" + "5" + context.getString(R.string.msa);
                break;
            case 600:
                result = "" + "10" + context.getString(R.string.msa);
                break;
            case 1800:
                result = "" + "30" + context.getString(R.string.msa);
                break;
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        // Only the two button ids registered at the end of onCreate arrive here; any other id
        // matches no case and does nothing.
        switch (view.getId())
        {
            case R.id.ok_button:
                if(listener!=null)
                {
                    // Runs before dismiss, and passes the field references that were stored by the
                    // constructor.
                    listener.applyMode(modeSettings,modeIndex);
                }
                // falls through to dismiss
            case R.id.cancel_button:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every row id used below, and each row must hold item_info and
        // item_name children; if a row is missing, findViewById returns null and the next lookup
        // on it throws.
        setContentView(R.layout.dialog_save_mode_apply);
        View brightnessLayout=findViewById(R.id.brightness_layout);
        TextView brightnessInfo=(TextView)brightnessLayout.findViewById(R.id.item_info);

        // Both brightness readings are taken once, before any branching, and only the brightness
        // row uses them.
        boolean isAuto=DeviceStateUtils.isAutoBrightness(context);
        int level=DeviceStateUtils.GetLightness(context);
        //Lightness
        if(isAuto)
        {
            // With auto brightness on, a mode of 0 counts as matching and shows asac in the
            // default color; any other mode is shown as a percentage and highlighted.
            if(modeSettings.mode==0) {
                brightnessInfo.setText(R.string.asac);
            }else
            {
                brightnessInfo.setText(context.getString(R.string.percent_s,(modeSettings.mode)));
                brightnessInfo.setTextColor(context.getResources().getColor(R.color.save_mode_settext_color));
            }
        }else
        {
            // With manual brightness, the text set here is always replaced by the if/else below;
            // only the highlight color can remain, which happens when mode is 0 and the scaled
            // level is also 0.
            if(modeSettings.mode==0)
            {
                brightnessInfo.setText(R.string.asac);
                brightnessInfo.setTextColor(context.getResources().getColor(R.color.save_mode_settext_color));
            }
            // Scales the level to a percentage with integer math: level 128 gives 12800/255 = 50,
            // so only mode 50 matches. A match sets the percent text but leaves any color set
            // above in place.
            if(modeSettings.mode==((level*100)/255))
            {
                brightnessInfo.setText(context.getString(R.string.percent_s,modeSettings.mode));
            }else
            {
                // On a mismatch, mode 0 still shows asac rather than a percentage, and the row is
                // highlighted either way.
                brightnessInfo.setText(modeSettings.mode==0?context.getString(R.string.asac):context.getString(R.string.percent_s,modeSettings.mode));
                brightnessInfo.setTextColor(context.getResources().getColor(R.color.save_mode_settext_color));
            }
        }
        TextView brightesstitle=(TextView)brightnessLayout.findViewById(R.id.item_name);
        brightesstitle.setText(R.string.bribrighebrigsshtne);

        //ScreenTimeOut
        View screenTimeoutLayout=findViewById(R.id.screen_timeout_layout);
        TextView screenTimeoutInfo=(TextView)screenTimeoutLayout.findViewById(R.id.item_info);
        // The device timeout is divided by 1000 before it is compared with modeSettings.level, and
        // the division truncates, so both 30000 and 30500 match level 30.
        int timeout=DeviceStateUtils.getScreenOffTimeout(context);
        if(timeout/1000!=modeSettings.level)
        {
            screenTimeoutInfo.setTextColor(context.getResources().getColor(R.color.save_mode_settext_color));
        }
        // The text always shows the mode's value, never the device's; only the color shows that
        // they differ.
        screenTimeoutInfo.setText(formatTimeout(modeSettings.level));
        TextView screenTimeouttitle=(TextView)screenTimeoutLayout.findViewById(R.id.item_name);
        screenTimeouttitle.setText(R.string.scbzqoeout);

        //Vibrate
        View vibrateLayout=findViewById(R.id.vibrate_layout);
        TextView vibrateInfo=(TextView)vibrateLayout.findViewById(R.id.item_info);
        boolean isVibrate=DeviceStateUtils.getVibrate(context);
        // Each toggle row follows one pattern. On a mismatch it is highlighted and shows wisac
        // when the device is on or wsact when it is off. On a match it shows osact when both are
        // on and osac when both are off. Here the device's vibrate state is compared with
        // autoStart.
        if(modeSettings.autoStart!=isVibrate)
        {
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
        // Wi-Fi is compared as an int state. With notifyEnabled set, anything other than
        // WIFI_STATE_ENABLED is a mismatch; without it, anything other than WIFI_STATE_DISABLED
        // is. Transitional states such as enabling are therefore always highlighted.
        int wifiStatus=DeviceStateUtils.getWifiData(context);
        if(modeSettings.notifyEnabled)
        {
            if(wifiStatus!=WifiManager.WIFI_STATE_ENABLED)
            {
                wifiInfo.setText(R.string.wsact);
                wifiInfo.setTextColor(context.getResources().getColor(R.color.save_mode_settext_color));
            }else
            {
                wifiInfo.setText(R.string.osact);
            }
        }else
        {
            if(wifiStatus!=WifiManager.WIFI_STATE_DISABLED)
            {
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
        // Bluetooth is compared with vibrateEnabled, using the same toggle pattern.
        if(bluetoothStatus!=modeSettings.vibrateEnabled)
        {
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
        // Auto sync is compared with silent, using the same toggle pattern.
        if(isAutoSync!=modeSettings.silent)
        {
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
        // The haptic row has no device reading: it only shows whether highlight is set, and it is
        // never highlighted.
        hapticInfo.setText(modeSettings.highlight ? R.string.osact : R.string.osac);
        TextView hapticTitle=(TextView)hapticLayout.findViewById(R.id.item_name);
        hapticTitle.setText(R.string.haptic);

        headerText=(TextView)findViewById(R.id.header_text);
        // Priority 1 shows default_mode. Priority 0 gives indexes 0, 1 and 2 fixed strings and
        // falls back to the title for any other index. Any other priority shows the title.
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
        // The ring row uses the same toggle pattern, comparing the ring status with enabledFlag.
        if(ringStatus!=modeSettings.enabledFlag)
        {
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

        // Both buttons route to this dialog's onClick, which tells them apart by view id.
        findViewById(R.id.ok_button).setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);
    }


    /**
     * onClick reads this field at click time, so a listener set after show still receives the
     * choice, and the last one set wins.
     */
    public void setListener(ApplyModeListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for the ok button, also used by SaveModeDialog for its recovery action. It receives
     * the settings and the index exactly as they were given to the constructor.
     */
    public interface ApplyModeListener
    {
        void applyMode(UsageSettings usageSettings, int index);
    }
}
