/*
 * Shows one high-consumption app's details: its icon, title, sample time and four energy figures,
 * with buttons to open the app's system details page or to close. The constructor stores the
 * context and the app record, and onCreate later inflates the layout and fills every view from
 * that record, so both must be set before the dialog is shown. Each energy value goes through
 * formatEnergy and is then appended to its localized label.
 */
package com.privira.battery.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privira.battery.KgApplication;
import com.privira.battery.R;
import com.privira.battery.model.HighConsumptionApp;
import com.privira.battery.util.BatteryUtils;

public class ConsumptionDialog extends Dialog {
    public interface ConsumptionDialogMarker {
    }

    ConsumptionDialogMarker marker = null;
    private Button stopButton;
    private Button cancelButton;
    private ImageView titleImage;
    private TextView  titleText;
    private TextView timeText;
    private TextView nowText;
    private TextView tenMinText;
    private TextView hourText;
    private TextView totalText;

    public ConsumptionDialog(Context context, HighConsumptionApp consumption) {
        super(context, R.style.ProcessCleanDialog);
        // Clears the default window background to transparent, leaving only what the inflated
        // layout draws.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        this.consumption = consumption;
    }

    /**
     * Read in onCreate for every displayed value; a null record would fail there at the first
     * field access.
     */
    private HighConsumptionApp consumption = null;

    private Context context = null;

    /** 格式化耗电量*/
    private String formatEnergy(long energy) {
        // Picks a unit from the value, which the suffix treats as millijoules. Below 900 it stays
        // in mJ, below 900,000 it becomes J with one decimal, and anything larger becomes kJ with
        // digit grouping. For example, 850 gives "850mJ", 1,500 gives "1.5J", 2,500,000 gives
        // "2.5kJ" and 1,234,000,000 gives "1,234.0kJ". Negative values fall into the mJ branch.
        if (energy < 900L) {
            return (energy ) + "mJ";
        } else if (energy < 900000L) {
            // String.format uses the default locale, so the decimal mark can be a comma on some
            // devices.
            return String.format("%.1fJ", ((double) energy)/1000.0);
        } else {
            return String.format("%,.1fkJ", ((double) energy)/1000000.0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before the findViewById calls below, which otherwise find
        // no views.
        setContentView(R.layout.high_consumption_dialog);

        titleImage = (ImageView) findViewById(R.id.high_consumption_dialog_title_image);
        titleText = (TextView) findViewById(R.id.high_consumption_dialog_title_text);
        nowText = (TextView) findViewById(R.id.high_consumption_dialog_now_text);
        tenMinText = (TextView) findViewById(R.id.high_consumption_dialog_ten_text);
        hourText = (TextView) findViewById(R.id.high_consumption_dialog_hour_text);
        totalText = (TextView) findViewById(R.id.high_consumption_dialog_total_text);
        timeText = (TextView) findViewById(R.id.time_info);
        stopButton = (Button) findViewById(R.id.bt_high_consumpion_dialog_stop);
        cancelButton = (Button) findViewById(R.id.bt_high_consumpion_dialog_cancel);

        // Looks up the icon by package name. When none is found, the platform's default app icon
        // is shown instead.
        Drawable icon = BatteryUtils.getPackageIcon(context, consumption.name);
        if (icon != null) {
            titleImage.setImageDrawable(icon);
        } else {
            titleImage.setImageResource(android.R.drawable.sym_def_app_icon);
        }

        titleText.setText(consumption.title);
        // consumption.sampleTime is passed as the timestamp for getTimeString.
        timeText.setText(BatteryUtils.getTimeString(consumption.sampleTime, "yyyy/MM/dd HH:mm:ss"));
        // Each line is the localized label followed directly by the formatted value; no separator
        // is added here.
        nowText.setText(context.getString(R.string.consume_now)+formatEnergy(consumption.currentEnergy));
        tenMinText.setText(context.getString(R.string.consume_10min)+formatEnergy(consumption.tenMinuteEnergy));
        hourText.setText(context.getString(R.string.consume_hour)+formatEnergy(consumption.hourEnergy));
        totalText.setText(context.getString(R.string.consume_total)+formatEnergy(consumption.totalEnergy));

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before launching the details screen, so the dialog is closed whether
                // or not the launch succeeds.
                ConsumptionDialog.this.dismiss();
                // A false return means the details screen could not be opened, and the user gets a
                // long toast instead.
                if (KgApplication.showInstalledAppDetails(context, consumption.name, 0) == false) {
                    Toast.makeText(context, R.string.unable_open_details, Toast.LENGTH_LONG).show();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; nothing else is notified.
                ConsumptionDialog.this.dismiss();
            }
        });
    }
}
