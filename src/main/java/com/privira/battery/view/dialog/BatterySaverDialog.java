/*
 * Shows a detail dialog for one app: its icon and title, the memory used by its running process,
 * and its share of recorded battery consumption, read through the IBatteryService passed to the
 * constructor. The constructor must supply the context, app and service, because onCreate reads
 * all three when the dialog is first shown. Three buttons close it. One adds the app to the
 * service's white list, posts a StringHolder event with its package name and tells the
 * DeleteItemListener to drop the item. One only posts that event, and one just dismisses.
 */
package com.privira.battery.view.dialog;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.privira.battery.IBatteryService;
import com.privira.battery.R;
import com.privira.battery.cache.config.AppUsageRecord;
import com.privira.battery.cache.config.WhiteListItem;
import com.privira.battery.event.StringHolder;
import com.privira.battery.model.AppStat;
import com.privira.battery.util.BatteryUtils;

import java.util.List;

public class BatterySaverDialog extends Dialog {

    private AppStat appInfo = null;
    private Context context = null;
    private ImageView appIcon;
    private TextView titleText;
    private TextView rateText;
    /**
     * Optional and set through setListener; it is only called after a white-list add.
     */
    DeleteItemListener listener = null;
    IBatteryService service = null;
    private View addLayout;
    private View ignoreLayout;
    private ImageView addIcon, addIconAlt;

    /**
     * Scans the running processes and returns the pid of the one whose process name equals the
     * package name, or -1 when none matches. If several match, the last one in the list wins.
     */
    private int findPidByName(String pkgName) {
        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessList =
                activityManager.getRunningAppProcesses();
        int pid = -1;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
            if (pkgName.equals(appProcess.processName)) {
                pid = appProcess.pid;
            }
        }
        return pid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.battery_saver_dialog);
        appIcon = (ImageView) findViewById(R.id.battery_saver_dialog_title_image);
        titleText = (TextView) findViewById(R.id.battery_saver_dialog_title_text);
        rateText = (TextView) findViewById(R.id.battery_saver_dialog_scale_text);
        addLayout = findViewById(R.id.battery_saver_dialog_add_layout);
        ignoreLayout = findViewById(R.id.battery_saver_dialog_ignore_for_this_layout);
        addIcon = (ImageView) findViewById(R.id.img_add);
        BatteryUtils.setSvg(addIcon, context, R.xml.add_icon, 16);
        addIconAlt = (ImageView) findViewById(R.id.img_add_);
        BatteryUtils.setSvg(addIconAlt, context, R.xml.add_icon, 16);
        TextView memoryInfo = (TextView) findViewById(R.id.memory_info);

        /* insert memory usage info */
        int pid = findPidByName(appInfo.packageName);
        if (pid == -1) {
            memoryInfo.setText(getContext().getString(R.string.memory) + ": " + "N/A");
        } else {
            long memoryInfoLong = BatteryUtils.getMemorySizebyPid(context, pid);
            memoryInfo.setText(getContext().getString(R.string.memory) + ": " + Formatter.formatFileSize(context, memoryInfoLong));
        }

        Drawable draw1 = BatteryUtils.getPackageIcon(context, appInfo.packageName);
        if (draw1 != null) {
            appIcon.setImageDrawable(draw1);
        } else {
            appIcon.setImageResource(android.R.drawable.sym_def_app_icon);
        }
        titleText.setText(appInfo.title);

        /* insert spend rate */
        AppUsageRecord bean = null;
        AppUsageRecord selfBean = null;
        AppUsageRecord sumBean = null;
        // A RemoteException skips the remaining lookups, so every record not yet fetched stays
        // null. The rate then falls back to N/A when the app or total record is missing.
        try {
            bean = service.findBatteryBeanByPkgName(appInfo.packageName);
            selfBean = service.findBatteryBeanByPkgName("com.privira.battery");
            // The record fetched for uid -1 is used below as the total that the app's energy is
            // divided by.
            sumBean = service.findBatteryBeanByUid(-1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (sumBean != null && bean != null) {
            float percent = 0;

            // With no record for this battery app itself, the share is taken of the whole total.
            // Otherwise this app's own energy is subtracted first: app 30, total 200 and self 50
            // give 30 / 150 = 0.2, shown as " 20.0". When the total is not positive and a self
            // record exists, percent stays 0.
            if (selfBean == null) {
                percent = bean.currentEnergy / (float) sumBean.currentEnergy;
            } else if (sumBean.currentEnergy > 0) {
                percent = bean.currentEnergy / (float) (sumBean.currentEnergy - selfBean.currentEnergy);
            }
            rateText.setText(getContext().getString(R.string.consumption_rate) + context.getString(R.string.percent_s, String.format(" %.1f", percent * 100)));
        } else {
            rateText.setText(getContext().getString(R.string.consumption_rate) + " " + "N/A");
        }

        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then stores the package in the service's white list with the
                // current time. A failure in addWhiteList is only printed, and the event post and
                // listener call still run.
                dismiss();
                WhiteListItem item = new WhiteListItem();
                item.setDescription("扫描添加");
                item.setPackageinfo(appInfo.packageName);
                item.setTimestamp(System.currentTimeMillis());
                item.setType(203);
                try {
                    service.addWhiteList(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(new StringHolder(appInfo.packageName));
                if (listener != null) {
                    listener.delItem(appInfo);
                }
            }
        });
        // Posts the same package event as the add button but writes nothing to the white list.
        ignoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new StringHolder(appInfo.packageName));
                dismiss();
            }
        });
        findViewById(R.id.ok_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public BatterySaverDialog(Context context, AppStat appInfo, IBatteryService service) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        this.appInfo = appInfo;
        this.service = service;
    }

    public void setListener(DeleteItemListener listener) {
        this.listener = listener;
    }

    public static interface DeleteItemListener {
        public void delItem(AppStat appInfo);
    }

}
