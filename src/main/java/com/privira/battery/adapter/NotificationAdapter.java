/*
 * Turns NotificationInfo entries into one of three row kinds: an empty view for entries carrying a
 * NativeAd, a settings row that opens the system notification-listener settings and shows a guide
 * toast, and a notification row with icon, title, text, an open action and an optional delete
 * button. Opening a notification first sends its PendingIntent and, if that throws, launches the
 * package's launcher activity instead. Deleting does not touch the list: it sends a broadcast
 * carrying a NamedItem that identifies the notification. iconView keeps the icon of the most
 * recently built settings row, which iconAnimation later spins after a delay.
 */
package com.privira.battery.adapter;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.NativeAd;
import com.privira.battery.R;
import com.privira.battery.model.NamedItem;
import com.privira.battery.model.NotificationInfo;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.view.SwitchView;

import java.util.List;

/**
 * Lists captured notifications plus a settings entry. Entries carrying an ad return an empty view.
 */
@SuppressLint("NewApi")
public class NotificationAdapter extends BaseAdapter {

    private List<NotificationInfo> items = null;
    private Context context = null;
    /**
     * Set only while building a settings row, so it stays null, and iconAnimation does nothing,
     * until such a row has been shown.
     */
    private ImageView iconView = null;

    public NotificationAdapter(Context context, List<NotificationInfo> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // convertView is never reused, so each bind inflates a fresh layout and no state carries
        // over between row kinds.
        View view = null;
        NotificationInfo info = items.get(i);
        NativeAd ad = items.get(i).getFacebookAd();
        // The ad check runs before the settings check, so an entry with an ad yields an empty view
        // even when it is also a settings entry.
        if (ad != null) {
            // ad entries get an empty placeholder view
            return new View(context);
        }

        if (info.isSettings()) {
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_notification_settings_item, null);
            ((SwitchView) view.findViewById(R.id.img_settings_btn)).setOpened(false);
            View layoutView = view.findViewById(R.id.layout_notification_settings);
            iconView = (ImageView) view.findViewById(R.id.notification_icon);
            layoutView.setOnClickListener(new View.OnClickListener() {

                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    // This action string opens the system screen where notification access is
                    // granted.
                    Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    context.startActivity(intent);
                    // The guide toast is shown right after the settings screen is started, so it
                    // appears over that screen.
                    settingGuildmakeToast(context).show();
                }
            });
            ((TextView) view.findViewById(R.id.notification_text)).setText(Html.fromHtml(context.getString(R.string.gnad)));
        } else {
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_notification_item, null);
            ImageView iconImg = (ImageView) view.findViewById(R.id.notification_icon);
            TextView title = (TextView) view.findViewById(R.id.notification_title);
            TextView text = (TextView) view.findViewById(R.id.notification_text);
            View v = view.findViewById(R.id.notification_item);
            View deleteBtn = view.findViewById(R.id.delete_btn);
            Bitmap bm = info.getNotificationIcon();
            if (bm != null) {
                iconImg.setImageBitmap(bm);
            } else {
                // When the notification carries no bitmap, the app's package icon is used instead.
                iconImg.setImageDrawable(BatteryUtils.getPackageIcon(context, info
                        .getPackageName()));
            }
            title.setText(info.getNotificationTitle());
            // Content that is null or reads "null" in any letter case is skipped, leaving the text
            // view at its layout default.
            if (info.getNotificationContent() != null
                    && !"null".equals(info.getNotificationContent().toLowerCase())) {
                text.setText(info.getNotificationContent());
            }
            v.setTag(info);
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Object o = v.getTag();
                    if (o instanceof NotificationInfo) {
                        startApp((NotificationInfo) o);
                    }
                }
            });
            // Only clearable notifications show the delete button.
            if (info.isClearable()) {
                deleteBtn.setVisibility(View.VISIBLE);
            } else {
                deleteBtn.setVisibility(View.GONE);
            }
            // The tag holds the StatusBarNotification, and the click checks its type, so a null
            // tag makes the click do nothing.
            deleteBtn.setTag(info.getNotification());
            deleteBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Object o = v.getTag();
                    if (o instanceof StatusBarNotification) {
                        try {
                            Intent intent = new Intent("com.privira.battery.ACTION_DELETE_NOTIFICATION");
                            StatusBarNotification sbn = (StatusBarNotification) o;
                            // The NamedItem carries package, tag and id; from API 21 its label
                            // also gets the notification key, which exists only from that level.
                            NamedItem item = new NamedItem(sbn.getPackageName(), sbn.getTag(), sbn.getId());
                            if (Build.VERSION.SDK_INT >= 21) {
                                item.label = sbn.getKey();
                            }
                            intent.putExtra("delete_notification", item);
                            context.sendBroadcast(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        return view;
    }

    public void iconAnimation() {
        if (iconView != null) {
            // A Handler built with no arguments uses the calling thread's Looper, so this must be
            // called on a thread that has one, such as the main thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    // rotationY animates to the absolute angle 360, so once the icon has reached
                    // it, later calls show no further turn.
                    iconView.animate().rotationY(360F).setDuration(1700L).start();
                }
            }, 2000L);
        }
    }

    public Toast settingGuildmakeToast(Context context) {
        // Builds a long, full-width toast at the bottom of the screen, showing a layout whose
        // switch is drawn turned on.
        Toast toast = new Toast(context);
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.setting_package_uasestate_authorize, null);
        ((SwitchView) view.findViewById(R.id.switch_total)).setOpened(true);
        toast.setView(view);
        toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        return toast;
    }

    public void startApp(NotificationInfo info) {
        try {
            // If there is no PendingIntent, or sending it fails, the exception is caught and the
            // app is launched by package name instead.
            PendingIntent intent = info.getPendingIntent();
            intent.send();
        } catch (Exception e) {
            startAppWithPackageName(context, info.getPackageName());
        }
    }

    public void startAppWithPackageName(Context context, String packagename) {
        try {
            PackageManager mPackageManager = context.getPackageManager();
            String className = null;
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> appList = mPackageManager.queryIntentActivities(mainIntent, 0);
            // Each matching launcher activity overwrites className, so with several matches the
            // last one in the query result is started.
            for (int i = 0; i < appList.size(); i++) {
                ResolveInfo info = appList.get(i);
                String tempName = info.activityInfo.packageName;
                if (tempName.equals(packagename)) {
                    className = info.activityInfo.name;
                }
            }
            // If no launcher activity matched, className is still null here and the resulting
            // failure is caught and printed below.
            ComponentName cn = new ComponentName(packagename, className);
            Intent intent = new Intent();
            intent.setComponent(cn);
            // NEW_TASK is needed because the context used here may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
