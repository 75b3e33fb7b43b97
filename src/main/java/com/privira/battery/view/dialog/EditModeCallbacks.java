/*
 * Shows a dialog that edits a UsageSettings object through a copy: the constructor clones the
 * given settings into draft, and onCreate fills each row of the layout from draft and gives every
 * row a tap listener that changes draft and redraws that row. The brightness and screen timeout
 * rows cycle through fixed value lists, while the other rows each flip one boolean. Nothing
 * reaches the caller's object until OK, where onClick copies draft's fields and the typed title
 * onto it and passes it to the listener set through setListener. Cancel only dismisses, so the
 * caller's object keeps its values.
 */
package com.privira.battery.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privira.battery.R;
import com.privira.battery.model.UsageSettings;
import com.privira.battery.util.BatteryUtils;

public class EditModeCallbacks extends Dialog implements View.OnClickListener {
    /**
     * The caller's settings object, written only in onClick on OK; the listener receives this same
     * reference.
     */
    private UsageSettings original = null;
    private Context context = null;
    /**
     * Working copy made by clone in the constructor; every row listener changes this object, so
     * closing the dialog any other way than OK discards the edits.
     */
    private UsageSettings draft = null;

    /**
     * Package-private and null until setListener is called; while it is null, OK dismisses without
     * copying anything back.
     */
    EditModeListener  listener = null;

    /**
     * Receives the caller's settings object after OK has copied the edits onto it, just before the
     * dialog dismisses.
     */
    public interface EditModeListener {
        void editMode(UsageSettings usageSettings);
    }

    public EditModeCallbacks(Context context, UsageSettings settings) {
        // The dialog theme comes from R.style.ProcessCleanDialog, and the window background is
        // then made transparent so only the layout's own backgrounds show.
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        this.original = settings;
        // Cloning here, before onCreate runs, guarantees draft exists when the rows are filled; a
        // null settings throws at this call.
        this.draft = settings.clone();
    }

    /**
     * Maps a timeout value to its label: 15 and 30 print their own number before R.string.ssa, and
     * larger values print the value divided by 60 before R.string.msa, so 300 gives "5" plus msa.
     * Any value outside the seven listed cases returns an empty string, so the row shows no label.
     */
    private String formatTimeout(int timeout) {
        String hint = "";
        switch (timeout) {
            case 15:
                hint = "15" + this.context.getString(R.string.ssa);
                break;
            case 30:
                hint = "30" + this.context.getString(R.string.ssa);
                break;
            case 60:
                hint = "1" + this.context.getString(R.string.msa);
                break;
            case 120:
                hint = "2" + this.context.getString(R.string.msa);
                break;
            case 300:
                hint = "5" + this.context.getString(R.string.msa);
                break;
            case 600:
                hint = "10" + this.context.getString(R.string.msa);
                break;
            case 1800:
                hint = "30" + this.context.getString(R.string.msa);
                break;
        }
        return hint;
    }

    /**
     * Handles only the OK and cancel buttons, which are registered at the end of onCreate. Cancel
     * falls through to dismiss; OK copies and notifies only when a listener is set, and is
     * dismissed either way. Any other id returns early without dismissing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                break;
            case R.id.ok_button:
                if (this.listener != null) {
                    // The title is read from the text field at OK time rather than from draft,
                    // because no listener writes typed text into draft.title.
                    EditText titleEdit = (EditText) findViewById(R.id.header_edit);
                    // Fields are copied onto the existing original object instead of replacing it,
                    // so whoever holds that object sees the new values. Any field of draft not
                    // listed here is never written back, and no row in this dialog edits extra or
                    // locked.
                    this.original.silent = this.draft.silent;
                    this.original.enabledFlag = this.draft.enabledFlag;
                    this.original.mode = this.draft.mode;
                    this.original.summary = this.draft.summary;
                    this.original.highlight = this.draft.highlight;
                    this.original.wakeLock = this.draft.wakeLock;
                    this.original.locked = this.draft.locked;
                    this.original.level = this.draft.level;
                    this.original.autoStart = this.draft.autoStart;
                    this.original.vibrateEnabled = this.draft.vibrateEnabled;
                    this.original.notifyEnabled = this.draft.notifyEnabled;
                    this.original.priority = this.draft.priority;
                    this.original.title = titleEdit.getText().toString();
                    // The listener gets the caller's original object, now updated, not the draft
                    // copy.
                    this.listener.editMode(this.original);
                    break;
                }
                break;
            default:
                return;
        }
        // Reached by both cancel and OK; the default branch returns before this point.
        dismiss();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every lookup below depends on this layout: each row is a block with item_name, item_info
        // and info_layout children that are looked up inside that block.
        setContentView(R.layout.dialog_save_mode_add);
        EditText titleEdit = (EditText) findViewById(R.id.header_edit);
        titleEdit.setText(this.draft.title);
        View brightView = findViewById(R.id.brightness_layout);
        // Only the two cycling rows, brightness and timeout, have their down arrow made visible
        // here; the toggle rows leave it as the layout sets it.
        brightView.findViewById(R.id.arrow_down_image).setVisibility(View.VISIBLE);
        TextView brightnessInfo = (TextView) brightView.findViewById(R.id.item_info);
        // A mode of 0 shows the R.string.asac label; any other value is formatted into
        // R.string.percent_s, so 50 gives that string with 50 substituted.
        brightnessInfo.setText(this.draft.mode == 0 ? this.context.getString(R.string.asac) : this.context.getString(R.string.percent_s, this.draft.mode));
        // Each tap steps brightness 0 -> 10 -> 20 -> 50 -> 100 -> 0
        brightView.findViewById(R.id.info_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // v is the tapped info_layout, so item_info must sit inside it for this lookup to
                // find the label.
                TextView brightnessInfo = v.findViewById(R.id.item_info);
                switch (EditModeCallbacks.this.draft.mode) {
                    case 0:
                        EditModeCallbacks.this.draft.mode = 10;
                        brightnessInfo.setText(EditModeCallbacks.this.context.getString(R.string.percent_s, EditModeCallbacks.this.draft.mode));
                        return;
                    case 10:
                        EditModeCallbacks.this.draft.mode = 20;
                        brightnessInfo.setText(EditModeCallbacks.this.context.getString(R.string.percent_s, EditModeCallbacks.this.draft.mode));
                        return;
                    case 20:
                        EditModeCallbacks.this.draft.mode = 50;
                        brightnessInfo.setText(EditModeCallbacks.this.context.getString(R.string.percent_s, EditModeCallbacks.this.draft.mode));
                        return;
                    case 50:
                        EditModeCallbacks.this.draft.mode = 100;
                        brightnessInfo.setText(EditModeCallbacks.this.context.getString(R.string.percent_s, EditModeCallbacks.this.draft.mode));
                        return;
                    case 100:
                        EditModeCallbacks.this.draft.mode = 0;
                        // Wrapping back to 0 sets the label straight from the resource, matching
                        // the text onCreate shows when mode starts at 0.
                        brightnessInfo.setText(R.string.asac);
                        return;
                    // A mode outside 0, 10, 20, 50 and 100 lands here, so the row ignores taps
                    // until draft.mode holds one of the listed values.
                    default:
                        return;
                }
            }
        });
        TextView brightnessTitle = (TextView) brightView.findViewById(R.id.item_name);
        brightnessTitle.setText(R.string.bribrighebrigsshtne);
        View screenTimeoutView = findViewById(R.id.screen_timeout_layout);
        screenTimeoutView.findViewById(R.id.arrow_down_image).setVisibility(View.VISIBLE);
        TextView screenTimeoutHint = (TextView) screenTimeoutView.findViewById(R.id.item_info);
        // The label comes from formatTimeout, so it matches the text the tap handler below writes
        // for the same value.
        screenTimeoutHint.setText(formatTimeout(this.draft.level));
        // Each tap steps the timeout (in seconds) to the next value, wrapping from 1800 back to 15
        screenTimeoutView.findViewById(R.id.info_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String hint;
                TextView screenTimeoutHint2 = v.findViewById(R.id.item_info);
                // A level outside the seven listed values returns without any change, which leaves
                // an empty label and a row that ignores taps.
                switch (EditModeCallbacks.this.draft.level) {
                    case 15:
                        EditModeCallbacks.this.draft.level = 30;
                        hint = "30" + EditModeCallbacks.this.context.getString(R.string.ssa);
                        break;
                    case 30:
                        EditModeCallbacks.this.draft.level = 60;
                        hint = "1" + EditModeCallbacks.this.context.getString(R.string.msa);
                        break;
                    case 60:
                        EditModeCallbacks.this.draft.level = 120;
                        hint = "2" + EditModeCallbacks.this.context.getString(R.string.msa);
                        break;
                    case 120:
                        EditModeCallbacks.this.draft.level = 300;
                        hint = "5" + EditModeCallbacks.this.context.getString(R.string.msa);
                        break;
                    case 300:
                        EditModeCallbacks.this.draft.level = 600;
                        hint = "10" + EditModeCallbacks.this.context.getString(R.string.msa);
                        break;
                    case 600:
                        EditModeCallbacks.this.draft.level = 1800;
                        hint = "30" + EditModeCallbacks.this.context.getString(R.string.msa);
                        break;
                    case 1800:
                        EditModeCallbacks.this.draft.level = 15;
                        hint = "15" + EditModeCallbacks.this.context.getString(R.string.ssa);
                        break;
                    default:
                        return;
                }
                // Setting the text once after the switch lets every case share one update; the
                // default branch returns before reaching it.
                screenTimeoutHint2.setText(hint);
            }
        });
        TextView screenTimeoutTitle = (TextView) screenTimeoutView.findViewById(R.id.item_name);
        screenTimeoutTitle.setText(R.string.scbzqoeout);
        View vibrateView = findViewById(R.id.vibrate_layout);
        TextView vibrateHint = (TextView) vibrateView.findViewById(R.id.item_info);
        // The row titled with R.string.vvibrvrbaate reads and toggles draft.autoStart.
        if (this.draft.autoStart) {
            BatteryUtils.setSvg(vibrateHint, this.context, R.xml.selected1_icon, 24.0f);
        } else {
            BatteryUtils.setSvg(vibrateHint, this.context, R.xml.unselected_icon, 24.0f);
        }
        // The text is cleared so the row shows its state only through the icon chosen above.
        vibrateHint.setText("");
        vibrateView.findViewById(R.id.info_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The value is flipped first and the icon is then redrawn from the new value, so
                // icon and draft stay in step after each tap.
                EditModeCallbacks.this.draft.autoStart = !EditModeCallbacks.this.draft.autoStart;
                TextView vibrateInfo = (TextView) v.findViewById(R.id.item_info);
                if (EditModeCallbacks.this.draft.autoStart) {
                    BatteryUtils.setSvg(vibrateInfo, EditModeCallbacks.this.context, R.xml.selected1_icon, 24.0f);
                } else {
                    BatteryUtils.setSvg(vibrateInfo, EditModeCallbacks.this.context, R.xml.unselected_icon, 24.0f);
                }
            }
        });
        TextView vibrateTitle = (TextView) vibrateView.findViewById(R.id.item_name);
        vibrateTitle.setText(R.string.vvibrvrbaate);
        View wifiView = findViewById(R.id.wifi_layout);
        TextView wifiInfo = (TextView) wifiView.findViewById(R.id.item_info);
        // The row titled R.string.wifi reads and toggles draft.notifyEnabled.
        if (this.draft.notifyEnabled) {
            BatteryUtils.setSvg(wifiInfo, this.context, R.xml.selected1_icon, 24.0f);
        } else {
            BatteryUtils.setSvg(wifiInfo, this.context, R.xml.unselected_icon, 24.0f);
        }
        wifiInfo.setText("");
        wifiView.findViewById(R.id.info_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EditModeCallbacks.this.draft.notifyEnabled = !EditModeCallbacks.this.draft.notifyEnabled;
                TextView wifiInfo = (TextView) v.findViewById(R.id.item_info);
                if (EditModeCallbacks.this.draft.notifyEnabled) {
                    BatteryUtils.setSvg(wifiInfo, EditModeCallbacks.this.context, R.xml.selected1_icon, 24.0f);
                } else {
                    BatteryUtils.setSvg(wifiInfo, EditModeCallbacks.this.context, R.xml.unselected_icon, 24.0f);
                }
            }
        });
        ((TextView) wifiView.findViewById(R.id.item_name)).setText(R.string.wifi);
        // On API levels above 19 the mobile data row is hidden and never gets a listener, so
        // wakeLock keeps its cloned value and is copied back unchanged on OK.
        if (Build.VERSION.SDK_INT > 19) {
            findViewById(R.id.mobile_data_layout).setVisibility(View.GONE);
        } else {
            View mobileDataLayout = findViewById(R.id.mobile_data_layout);
            TextView mobileDataInfo = (TextView) mobileDataLayout.findViewById(R.id.item_info);
            // At API level 19 and below this row reads and toggles draft.wakeLock.
            if (this.draft.wakeLock) {
                BatteryUtils.setSvg(mobileDataInfo, this.context, R.xml.selected1_icon, 24.0f);
            } else {
                BatteryUtils.setSvg(mobileDataInfo, this.context, R.xml.unselected_icon, 24.0f);
            }
            mobileDataInfo.setText("");
            mobileDataLayout.findViewById(R.id.info_layout).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    EditModeCallbacks.this.draft.wakeLock = !EditModeCallbacks.this.draft.wakeLock;
                    TextView wakeLockHint2 = (TextView) v.findViewById(R.id.item_info);
                    if (EditModeCallbacks.this.draft.wakeLock) {
                        BatteryUtils.setSvg(wakeLockHint2, EditModeCallbacks.this.context, R.xml.selected1_icon, 24.0f);
                    } else {
                        BatteryUtils.setSvg(wakeLockHint2, EditModeCallbacks.this.context, R.xml.unselected_icon, 24.0f);
                    }
                }
            });
            TextView mobileDataTitle = (TextView) mobileDataLayout.findViewById(R.id.item_name);
            mobileDataTitle.setText(R.string.mobile_data);
        }
        // The bluetooth row toggles the bluetooth setting, which the apply dialogs read as
        // vibrateEnabled.
        View bluetoothView = findViewById(R.id.bluetooth_layout);
        TextView brHint = (TextView) bluetoothView.findViewById(R.id.item_info);
        if (this.draft.vibrateEnabled) {
            BatteryUtils.setSvg(brHint, this.context, R.xml.selected1_icon, 24.0f);
        } else {
            BatteryUtils.setSvg(brHint, this.context, R.xml.unselected_icon, 24.0f);
        }
        // As with the other toggle rows, the text is cleared and the icon alone shows the state.
        brHint.setText("");
        bluetoothView.findViewById(R.id.info_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EditModeCallbacks.this.draft.vibrateEnabled = !EditModeCallbacks.this.draft.vibrateEnabled;
                TextView brHint2 = (TextView) v.findViewById(R.id.item_info);
                if (EditModeCallbacks.this.draft.vibrateEnabled) {
                    BatteryUtils.setSvg(brHint2, EditModeCallbacks.this.context, R.xml.selected1_icon, 24.0f);
                } else {
                    BatteryUtils.setSvg(brHint2, EditModeCallbacks.this.context, R.xml.unselected_icon, 24.0f);
                }
            }
        });
        ((TextView) bluetoothView.findViewById(R.id.item_name)).setText(R.string.bluetooth);
        // The auto sync row reads and toggles draft.silent.
        View asView = findViewById(R.id.auto_sync_layout);
        TextView asHint = (TextView) asView.findViewById(R.id.item_info);
        if (this.draft.silent) {
            BatteryUtils.setSvg(asHint, this.context, R.xml.selected1_icon, 24.0f);
        } else {
            BatteryUtils.setSvg(asHint, this.context, R.xml.unselected_icon, 24.0f);
        }
        asHint.setText("");
        asView.findViewById(R.id.info_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EditModeCallbacks.this.draft.silent = !EditModeCallbacks.this.draft.silent;
                TextView autoSyncHint = (TextView) v.findViewById(R.id.item_info);
                if (EditModeCallbacks.this.draft.silent) {
                    BatteryUtils.setSvg(autoSyncHint, EditModeCallbacks.this.context, R.xml.selected1_icon, 24.0f);
                } else {
                    BatteryUtils.setSvg(autoSyncHint, EditModeCallbacks.this.context, R.xml.unselected_icon, 24.0f);
                }
            }
        });
        ((TextView) asView.findViewById(R.id.item_name)).setText(R.string.auto_sync);
        // The haptic row reads and toggles draft.highlight.
        View hapticView = findViewById(R.id.haptic_layout);
        TextView hapticHint = (TextView) hapticView.findViewById(R.id.item_info);
        if (this.draft.highlight) {
            BatteryUtils.setSvg(hapticHint, this.context, R.xml.selected1_icon, 24.0f);
        } else {
            BatteryUtils.setSvg(hapticHint, this.context, R.xml.unselected_icon, 24.0f);
        }
        hapticHint.setText("");
        hapticView.findViewById(R.id.info_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EditModeCallbacks.this.draft.highlight = !EditModeCallbacks.this.draft.highlight;
                TextView hapticHint2 = (TextView) v.findViewById(R.id.item_info);
                if (EditModeCallbacks.this.draft.highlight) {
                    BatteryUtils.setSvg(hapticHint2, EditModeCallbacks.this.context, R.xml.selected1_icon, 24.0f);
                } else {
                    BatteryUtils.setSvg(hapticHint2, EditModeCallbacks.this.context, R.xml.unselected_icon, 24.0f);
                }
            }
        });
        ((TextView) hapticView.findViewById(R.id.item_name)).setText(R.string.haptic);
        // The ring row toggles the ringer setting, which the apply dialogs read as enabledFlag.
        View ringView = findViewById(R.id.ring_layout);
        TextView ringH = (TextView) ringView.findViewById(R.id.item_info);
        if (this.draft.enabledFlag) {
            BatteryUtils.setSvg(ringH, this.context, R.xml.selected1_icon, 24.0f);
        } else {
            BatteryUtils.setSvg(ringH, this.context, R.xml.unselected_icon, 24.0f);
        }
        // The icon set above carries the state; the text stays empty.
        ringH.setText("");
        ringView.findViewById(R.id.info_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EditModeCallbacks.this.draft.enabledFlag = !EditModeCallbacks.this.draft.enabledFlag;
                TextView ringH2 = (TextView) v.findViewById(R.id.item_info);
                if (EditModeCallbacks.this.draft.enabledFlag) {
                    BatteryUtils.setSvg(ringH2, EditModeCallbacks.this.context, R.xml.selected1_icon, 24.0f);
                } else {
                    BatteryUtils.setSvg(ringH2, EditModeCallbacks.this.context, R.xml.unselected_icon, 24.0f);
                }
            }
        });
        TextView ringTitle = (TextView) ringView.findViewById(R.id.item_name);
        ringTitle.setText(R.string.toggningyong);
        // Both buttons go to this class's onClick, which tells them apart by view id.
        findViewById(R.id.ok_button).setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);
    }

    /**
     * Must be set before the user taps OK for the edits to be copied back; a later call replaces
     * the earlier listener, and null makes OK only dismiss.
     */
    public void setListener(EditModeListener listener) {
        this.listener = listener;
    }
}
