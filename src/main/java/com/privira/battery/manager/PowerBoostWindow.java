/*
 * Shows a full-screen overlay that runs a battery-saving pass in two phases. First, each app in
 * the leading group is sent to the system app-details screen while a progress animation plays.
 * Then up to five setting-type groups are applied one at a time, each sliding off the list as it
 * finishes. init sorts the groups, builds the views and adds the overlay, and doBoost starts the
 * run. finish opens a result screen carrying the accumulated remainingTime and then removes the
 * overlay. Each app waits on two flags: one set when its animation ends, and one set by
 * callbackReceiver or a five-second PkgCheckTask fallback.
 */
package com.privira.battery.manager;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.privira.battery.KgApplication;
import com.privira.battery.IBatteryService;
import com.privira.battery.adapter.AppGridAdapter;
import com.privira.battery.cache.config.AppUsageRecord;
import com.privira.battery.junk.ContentHolder;
import com.privira.battery.model.AppGroup;
import com.privira.battery.model.AppStat;
import com.privira.battery.R;
import com.privira.battery.activity.ClamDownPhoneResultActivity;
import com.privira.battery.activity.SaveResultActivity;
import com.privira.battery.service.KgAccessibilityService;
import com.privira.battery.util.DeviceStateUtils;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.font.FontIconDrawable;
import com.privira.battery.view.MyGridView;
import com.privira.battery.view.PowerBoostProgressBar;

import java.util.ArrayList;
import java.util.List;

public class PowerBoostWindow {
    private Activity activity = null;
    private WindowManager windowManager = null;

    private View rootView = null;
    private MyGridView gridView = null;
    private View gridLayout = null;
    private View option1 = null;
    private View option2 = null;
    private View option3 = null;
    private View option4 = null;
    private View option5 = null;
    private View optimizingLayout = null;
    private TextView optimizingText = null;

    private TextView hourText = null, minuteText = null;
    private TextView hourUnitText = null, minuteUnitText = null;
    private TextView contentText = null;
    private ImageView appIcon = null;

    private PowerBoostProgressBar boostProgress = null;
    private AppGridAdapter gridAdapter = null;
    private AppGroup appGroup = null;
    /**
     * Groups with a positive count, taken in batteryGroups order and capped at five. They are
     * consumed from index 0 by slideOutFirstOption, together with optionViews, so index i in both
     * lists always refers to the same group.
     */
    private List<AppGroup> pendingGroups = null;
    /**
     * The five option rows in screen order. Removing the front row each time a group is applied
     * keeps get(0) pointing at the row of the group now being processed.
     */
    private List<View> optionViews = null;

    private int batteryLevel = 0;
    private int batteryScale = 0;
    private double capacity = 0;
    /**
     * Accumulated extra time, which starts at 0 and is only ever increased. It uses the same units
     * as getUsableTime; the existing thresholds treat 300000 as five minutes. finish passes it to
     * the result screen as save_time.
     */
    private long remainingTime = 0;

    //單一省電流程狀態
    private boolean boostDone = false;
    /**
     * Set by callbackReceiver, either directly or through PkgCheckTask. boostDone is set when the
     * progress animation ends. Whichever of the two arrives second sees the other already true and
     * advances the run. boostNextApp resets both flags for every app.
     */
    private boolean accessibilityDone = false;
    /**
     * Cleared when the callback fires, so a PkgCheckTask still scheduled for the same package does
     * nothing once the app has been handled.
     */
    private AppStat currentApp = null;

    private IBatteryService dataProvider = null;
    private List<ContentHolder<AppGroup>> batteryGroups;

    //app 回傳
    private BroadcastReceiver callbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent and context are ignored, which lets PkgCheckTask call this with nulls. If
            // the progress animation is still running, only the flags change here, and the
            // animation's end handler does the advancing.
            accessibilityDone = true;
            currentApp = null;
            if (boostDone) {
                if (appGroup.records.size() > 0) {
                    boostNextApp();
                } else {
                    //先關閉 setting 視窗 再結束動畫以及 loading
                    activity.finishActivity(1024);
                    activity.overridePendingTransition(0, 0);
                    // The service is switched off and the receiver unregistered before the setting
                    // phase, so no further app callbacks arrive while settings are being applied.
                    KgAccessibilityService.setCando(activity, false);
                    KgAccessibilityService.removeCallback(activity, callbackReceiver);
                    if (pendingGroups != null && pendingGroups.size() > 0) {
                        showNextGroup();
                    } else {
                        finish();
                    }
                }
            }
        }
    };

    /**
     * Created on the constructing thread, and PkgCheckTask runs on that thread's looper.
     */
    private Handler handler = new Handler();

    /**
     * Only stores the arguments; no views exist until init. batteryGroups must be non-empty,
     * because initGroups reads index 0 unconditionally.
     */
    public PowerBoostWindow(Activity activity, List<ContentHolder<AppGroup>> batteryGroups, int batteryLevel, int batteryScale, double capacity, IBatteryService dataProvider) {
        this.activity = activity;
        this.batteryGroups = batteryGroups;
        this.batteryLevel = batteryLevel;
        this.batteryScale = batteryScale;
        this.capacity = capacity;
        this.dataProvider = dataProvider;
    }

    /**
     * Maps a group count, used here as a type code, to an icon. Any value outside 1 to 6 falls
     * back to the platform default app icon. The same codes drive getTitleForType,
     * applyOptimization and the row labels in bindViews.
     */
    private int getIconRes(int type) {
        int res = 0;
        switch (type) {
            case 1: // Wi-Fi
                res = R.drawable.settings_app_wifi_off;
                break;
            case 2: // Bluetooth
                res = R.drawable.settings_app_bluetooth_on;
                break;
            case 3: // screen timeout
                res = R.drawable.settings_app_screentimeout_default;
                break;
            case 4: // auto brightness
                res = R.drawable.settings_app_screen_auto;
                break;
            case 5: // auto sync
                res = R.drawable.settings_app_sync_on;
                break;
            case 6: // mobile data
                res = R.drawable.settings_app_mobile_on;
                break;
            default:
                res = android.R.drawable.sym_def_app_icon;
                break;
        }
        return res;
    }

    //初始資料狀態
    private void initGroups() {
        // Only the first holder can be the app group, and only when its count is 0. For counts [0,
        // 4, 1], appGroup becomes the first group and pendingGroups becomes [4, 1]. For [4, 1],
        // appGroup is null and the run goes straight to settings.
        if (batteryGroups.get(0).getContent().count == 0) {
            appGroup = batteryGroups.get(0).getContent();
            gridAdapter = new AppGridAdapter(activity, appGroup.records, dataProvider);
        } else {
            appGroup = null;
        }

        pendingGroups = new ArrayList<>();
        for (ContentHolder<AppGroup> holder : batteryGroups) {
            // Groups with count 0 never enter this list. The cap of five matches the five option
            // rows, so any sixth or later positive group is dropped.
            if (holder.getContent().count > 0 && pendingGroups.size() < 5) {
                pendingGroups.add(holder.getContent());
            }
        }
    }

    //計算時間
    private void updateRemainingTime(AppStat stat) throws RemoteException {
        // percent is the app's share of total energy. When the app's own record exists, that
        // record's energy is subtracted from the total first. If the app or total record is
        // missing, percent stays 0 and only the minimum is added below.
        float percent = 0;
        AppUsageRecord appBean = dataProvider.findBatteryBeanByPkgName(stat.packageName);
        AppUsageRecord selfBean = dataProvider.findBatteryBeanByPkgName("com.privira.battery");
        AppUsageRecord totalBean = dataProvider.findBatteryBeanByUid(-1);
        if (totalBean != null && appBean != null) {
            if (selfBean == null) {
                // Example: app energy 20 and total 120 with no own record gives 20 / 120, about
                // 0.167. With an own record of 20, the same app gives 20 / (120 - 20) = 0.2.
                percent = (float) appBean.currentEnergy / (float) totalBean.currentEnergy;
            } else {
                if (totalBean.currentEnergy <= 0) {
                    percent = 0;
                } else {
                    percent = (float) appBean.currentEnergy / (float) (totalBean.currentEnergy - selfBean.currentEnergy);
                }
            }
        }

        // The usable time is scaled by the app's share. For example, 3,600,000 × 0.2 = 720,000,
        // which exceeds 300,000, so remainingTime grows by the fixed 450,000.
        float usable = DeviceStateUtils.getUsableTime(activity, batteryLevel, batteryScale, capacity);
        usable = usable * percent;

        long appRemain = 0;

        // above 5 minutes adds 7.5 minutes, below 1.5 minutes adds 1.5 minutes
        if (usable > 300000f) {
            appRemain = remainingTime + 450000L;
        } else if (usable < 90000f) {
            appRemain = remainingTime + 90000L;
        } else {
            // Between the two thresholds the gain is 1.5 times the share. For example, a share of
            // 200,000 adds 300,000.
            appRemain = (long) (remainingTime + usable * 1.5f);
        }

        remainingTime = appRemain;

        updateTimeDisplay();
    }

    private void applyOptimization(AppGroup group) {
        // Each case switches one setting off or changes it, then grows remainingTime. When
        // remainingTime is already non-zero it is multiplied. When it is still 0, a fraction of
        // the usable time is added instead, because multiplying 0 would change nothing. Unknown
        // counts change nothing, but the display is still refreshed.
        long usable = DeviceStateUtils.getUsableTime(activity, batteryLevel, batteryScale, capacity);
        switch (group.count) {
            case 4: // auto brightness
                DeviceStateUtils.startAutoBrightness(activity);
                if (remainingTime != 0) {
                    remainingTime = (long) (remainingTime * 1.15);
                } else {
                    remainingTime = (long) (remainingTime + usable * .03);
                }
                break;
            case 5: // auto sync
                DeviceStateUtils.setAutoSync(false);
                if (remainingTime != 0) {
                    remainingTime = (long) (remainingTime * 1.05);
                } else {
                    remainingTime = (long) (remainingTime + usable * .005);
                }
                break;
            case 3: // screen timeout
                DeviceStateUtils.setScreenOffTimeout(activity, 30000);
                if (remainingTime != 0) {
                    remainingTime = (long) (remainingTime * 1.05);
                } else {
                    remainingTime = (long) (remainingTime + usable * .005);
                }
                break;
            case 1: // Wi-Fi
                DeviceStateUtils.setWifiData(activity, false);
                if (remainingTime != 0) {
                    // Example: 600,000 becomes 672,000. From 0 with a usable time of 3,600,000,
                    // the gain is 72,000.
                    remainingTime = (long) (remainingTime * 1.12);
                } else {
                    remainingTime = (long) (remainingTime + usable * .02);
                }
                break;
            case 6: // mobile data
                DeviceStateUtils.setMobileData(activity, false);
                if (remainingTime != 0) {
                    remainingTime = (long) (remainingTime * 1.1);
                } else {
                    remainingTime = (long) (remainingTime + usable * .01);
                }
                break;
            case 2: // Bluetooth
                DeviceStateUtils.setBluetooth(false);
                if (remainingTime != 0) {
                    remainingTime = (long) (remainingTime * 1.1);
                } else {
                    remainingTime = (long) (remainingTime + usable * .01);
                }
                break;
        }
        updateTimeDisplay();
    }

    /**
     * Returns an empty string for any count outside 1 to 6, so the optimizing label is blank for
     * unknown types.
     */
    private String getTitleForType(int type) {
        String result = "";
        switch (type) {
            case 4:
                result = activity.getString(R.string.bssbac);
                break;
            case 5:
                result = activity.getString(R.string.assba);
                break;
            case 2:
                result = activity.getString(R.string.bswsabaa);
                break;
            case 3:
                result = activity.getString(R.string.tssba);
                break;
            case 6:
                result = activity.getString(R.string.mssba);
                break;
            case 1:
                result = activity.getString(R.string.wssbac);
                break;
        }
        return result;
    }

    //初始化 View
    private void bindViews() {
        // Needs initGroups to have run first, because the grid and header text below read
        // appGroup, gridAdapter and pendingGroups.
        ImageView iv = (ImageView) rootView.findViewById(R.id.imgReturn);
        BatteryUtils.setbackSvg(iv, activity, R.xml.back_icon, 24);

        View hollowCircle = rootView.findViewById(R.id.hollow_circle_boost);
        int color = activity.getResources().getColor(R.color.battery_green_light);
        // A main_color attribute in the activity theme overrides the green default. The TypedArray
        // is recycled as soon as the colour has been read.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{R.attr.main_color});
        color = a.getColor(0, color);
        a.recycle();
        FontIconDrawable fontDrawable = FontIconDrawable.inflate(activity, R.xml.hollow_circle_icon);
        fontDrawable.setTextColor(color);
        int dpSize = 128;
        fontDrawable.setTextSize(BatteryUtils.dpToPx(activity, dpSize));
        hollowCircle.setBackgroundDrawable(fontDrawable);

        gridView = (MyGridView) rootView.findViewById(R.id.grid_view);
        gridLayout = rootView.findViewById(R.id.grid_layout);

        boostProgress = (PowerBoostProgressBar) rootView.findViewById(R.id.boost_progress);
        boostProgress.setProgress(0);
        optimizingLayout = rootView.findViewById(R.id.optimizing_layout);
        optimizingLayout.setVisibility(View.INVISIBLE);
        optimizingText = (TextView) rootView.findViewById(R.id.optimizing_text);

        contentText = (TextView) rootView.findViewById(R.id.content_text);

        option1 = rootView.findViewById(R.id.option1);
        // All five rows start hidden, with their action area hidden too. Only rows that get a
        // pending group are shown, further down.
        option1.findViewById(R.id.action_layout).setVisibility(View.GONE);
        option1.setVisibility(View.GONE);
        option2 = rootView.findViewById(R.id.option2);
        option2.findViewById(R.id.action_layout).setVisibility(View.GONE);
        option2.setVisibility(View.GONE);
        option3 = rootView.findViewById(R.id.option3);
        option3.findViewById(R.id.action_layout).setVisibility(View.GONE);
        option3.setVisibility(View.GONE);
        option4 = rootView.findViewById(R.id.option4);
        option4.findViewById(R.id.action_layout).setVisibility(View.GONE);
        option4.setVisibility(View.GONE);
        option5 = rootView.findViewById(R.id.option5);
        option5.findViewById(R.id.action_layout).setVisibility(View.GONE);
        option5.setVisibility(View.GONE);

        optionViews = new ArrayList<>();
        optionViews.add(option1);
        optionViews.add(option2);
        optionViews.add(option3);
        optionViews.add(option4);
        optionViews.add(option5);

        hourText = (TextView) rootView.findViewById(R.id.text_hour_activity_main);
        minuteText = (TextView) rootView.findViewById(R.id.text_minute_activity_main);

        hourUnitText = (TextView) rootView
                .findViewById(R.id.text_hour_unit_activity_main);
        minuteUnitText = (TextView) rootView
                .findViewById(R.id.text_minute_unit_activity_main);

        appIcon = (ImageView) rootView.findViewById(R.id.app_icon);

        //grid 狀態
        if (appGroup != null) {
            gridLayout.setVisibility(View.VISIBLE);
            gridView.setAdapter(gridAdapter);
            if (pendingGroups != null && pendingGroups.size() > 0) {
                contentText.setText(Html.fromHtml(activity.getString(R.string.oc2, "" + appGroup.records.size(), "" + pendingGroups.size())));
            } else {
                contentText.setText(Html.fromHtml(activity.getString(R.string.oc11, "" + appGroup.records.size())));
            }
        } else {
            gridLayout.setVisibility(View.GONE);
            if (pendingGroups != null && pendingGroups.size() > 0) {
                contentText.setText(Html.fromHtml(activity.getString(R.string.co12, "" + pendingGroups.size())));
            }
        }

        // Row i is labelled for pending group i. pendingGroups never holds more than five entries,
        // so i always stays within optionViews.
        if (pendingGroups != null && pendingGroups.size() > 0) {
            for (int i = 0; i < pendingGroups.size(); i++) {
                AppGroup group = pendingGroups.get(i);
                View itemView = optionViews.get(i);
                itemView.setVisibility(View.VISIBLE);

                TextView itemName = (TextView) itemView.findViewById(R.id.item_name);
                TextView itemDesc = (TextView) itemView.findViewById(R.id.item_desc);
                itemView.findViewById(R.id.action_layout).setVisibility(View.GONE);

                switch (group.count) {
                    case 4:
                        itemName.setText(R.string.bssbac);
                        itemDesc.setText(R.string.ibssba);
                        break;
                    case 5:
                        itemName.setText(R.string.assba);
                        itemDesc.setText(R.string.iassba);
                        break;
                    case 2:
                        itemName.setText(R.string.bswsabaa);
                        itemDesc.setText(R.string.ibswsbaa);
                        break;
                    case 3:
                        itemName.setText(R.string.tssba);
                        itemDesc.setText(R.string.itssba);
                        break;
                    case 6:
                        itemName.setText(R.string.mssba);
                        itemDesc.setText(R.string.imssba);
                        break;
                    case 1:
                        itemName.setText(R.string.wssbac);
                        itemDesc.setText(R.string.activity_battery_saver_switch_wifi_info);
                        break;
                }
            }
        }
    }

    //開始對 APP 省點
    private void boostNextApp() {
        // Precondition: appGroup.records is non-empty. The flags are reset first so that a
        // callback or animation end belonging to the previous app cannot count for this one.
        boostDone = false;
        accessibilityDone = false;

        // Removing the record shrinks the grid by one each call. This is why doBoost copies the
        // package names before the first call.
        final AppStat stat = appGroup.records.remove(0);
        currentApp = stat;

        try {
            updateRemainingTime(stat);
        } catch (Exception e) {
            e.printStackTrace();
        }

        appIcon.setImageDrawable(stat.icon);
        // The listener is cleared before the instant scale to 0. Otherwise the previous icon
        // listener, which starts animateProgress on end, would fire again for this reset.
        appIcon.animate().setListener(null).scaleX(0).scaleY(0).setStartDelay(0).setDuration(0).start();
        boostProgress.setProgress(0);
        optimizingLayout.setVisibility(View.VISIBLE);
        optimizingText.setText(stat.title);

        gridAdapter.notifyDataSetChanged();
        // The grid is hidden once its last app is taken. The header text is hidden too when no
        // setting groups follow.
        if (appGroup.records.size() == 0) {
            gridLayout.setVisibility(View.GONE);
            if (pendingGroups == null || pendingGroups.size() == 0) {
                contentText.setVisibility(View.GONE);
            }
        }
        optimizingText.setText(stat.title);
        updateContentText();

        String pkgName = stat.packageName;
        forceStopApp(activity, pkgName);

        animateIconIn();

        // Fallback: after 5000 ms, if this package is still currentApp, the callback is invoked by
        // hand. This lets the run advance even if no broadcast arrives or the details screen
        // failed to open.
        PkgCheckTask checkTask = new PkgCheckTask(stat.packageName);
        handler.postDelayed(checkTask, 5000);
    }

    //修改上方訊息
    private void updateContentText() {
        // Reattaches the adapter and redraws the counts from the current list sizes. When appGroup
        // is null and no groups are pending, the text is left as it was.
        if (appGroup != null) {
            gridView.setAdapter(gridAdapter);
            if (pendingGroups != null && pendingGroups.size() > 0) {
                contentText.setText(Html.fromHtml(activity.getString(R.string.oc2, "" + appGroup.records.size(), "" + pendingGroups.size())));
            } else {
                contentText.setText(Html.fromHtml(activity.getString(R.string.oc11, "" + appGroup.records.size())));
            }
        } else if (pendingGroups != null && pendingGroups.size() > 0){
            contentText.setText(Html.fromHtml(activity.getString(R.string.co12, "" + pendingGroups.size())));
        }
    }

    //開始省點, icon 變大
    private void animateIconIn() {
        // Grows the icon from scale 0 over 400 ms after a 300 ms delay. Adding the 80 ms delay and
        // 1000 ms run in animateProgress, boostDone is set about 1780 ms after boostNextApp
        // starts.
        appIcon.animate().scaleX(1).scaleY(1).setDuration(400).setStartDelay(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                appIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animateProgress();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        }).start();
    }

    //執行動畫
    private void animateProgress() {
        // Drives the bar from 0 to 100 over one second. Only its end matters for the run's state.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                boostProgress.setProgress(v);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // This is the animation half of the handshake, and the branches below mirror
                // callbackReceiver. If the callback has not come yet, nothing advances until it
                // does.
                boostDone = true;
                if (accessibilityDone) {
                    if (appGroup.records.size() > 0) {
                        boostNextApp();
                    } else {
                        //先關閉 setting 視窗 再結束動畫以及 loading
                        activity.finishActivity(1024);
                        activity.overridePendingTransition(0, 0);
                        KgAccessibilityService.setCando(activity, false);
                        KgAccessibilityService.removeCallback(activity, callbackReceiver);
                        if (pendingGroups != null && pendingGroups.size() > 0) {
                            showNextGroup();
                        } else {
                            finish();
                        }
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.setStartDelay(80);
        animator.setDuration(1000);
        animator.start();
    }

    /**
     * 可省電選項 動畫
     */
    private void showNextGroup() {
        // Precondition: pendingGroups is non-empty. It always works on index 0 of both lists,
        // which hold the same group's data because they are shifted together.
        gridLayout.setVisibility(View.GONE);
        AppGroup group = pendingGroups.get(0);
        optimizingText.setText(getTitleForType(group.count));
        boostProgress.setProgress(0);

        appIcon.setImageResource(getIconRes(group.count));
        appIcon.animate().setListener(null).scaleX(0).scaleY(0).setStartDelay(0).setDuration(0).start();

        optionViews.get(0).findViewById(R.id.action_layout).setVisibility(View.VISIBLE);

        animateIconForOption();
    }

    private void animateIconForOption() {
        // Same reset-and-grow pattern as animateIconIn, but with a 400 ms delay and 500 ms
        // duration. It ends in animateProgressOption rather than the per-app progress.
        appIcon.animate().scaleX(1).scaleY(1).setDuration(500).setStartDelay(400).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                appIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animateProgressOption();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        }).start();
    }

    private void slideOutFirstOption() {
        View firstOptionView = optionViews.get(0);
        ViewPropertyAnimator animator = firstOptionView.animate();
        // Slides the row left by its own width. The setting itself is changed only in
        // onAnimationEnd, after the row has left. One group takes about 400 + 500 + 100 + 1500 +
        // 400 = 2900 ms.
        animator.translationX(-firstOptionView.getWidth());
        animator.setDuration(400);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The group is removed before updateContentText so the header counts the reduced
                // list. The matching row is removed from optionViews in the same step, keeping
                // both lists aligned.
                AppGroup group = pendingGroups.remove(0);
                applyOptimization(group);
                updateContentText();
                // The remaining rows stay visible, and the next showNextGroup reveals the action
                // area of the new front row.
                optionViews.remove(0).setVisibility(View.GONE);
                if (pendingGroups != null && pendingGroups.size() > 0) {
                    showNextGroup();
                } else {
                    finish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        }).start();
    }

    private void animateProgressOption() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                boostProgress.setProgress(v);
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                slideOutFirstOption();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // The setting progress runs longer than the per-app one: 1500 ms here against 1000 ms.
        animator.setDuration(1500);
        animator.setStartDelay(100);
        animator.start();
    }


    /**
     * getHMStringByTime returns hours at index 0 and minutes at index 1. Each value is zero-padded
     * to two digits, so {1, 5} shows as 01 and 05. Both branches make the hour views visible.
     */
    private void updateTimeDisplay() {
        long hms[];
        hms = BatteryUtils.getHMStringByTime(remainingTime);
        if (hms[0] < 10) {
            hourText.setVisibility(View.VISIBLE);
            hourUnitText.setVisibility(View.VISIBLE);
            hourText.setText(new StringBuilder().append(0).append(hms[0])
                    .toString());
        } else {
            hourText.setVisibility(View.VISIBLE);
            hourUnitText.setVisibility(View.VISIBLE);
            hourText.setText(new StringBuilder().append("").append(hms[0])
                    .toString());
        }
        if (hms[1] < 10) {
            minuteText.setText(new StringBuilder().append(0).append(hms[1])
                    .toString());
        } else {
            minuteText.setText(new StringBuilder().append("").append(hms[1])
                    .toString());
        }
    }

    /**
     * Must run before doBoost and setModeBatteryCooling, both of which use rootView. initGroups
     * must come before bindViews, which reads the groups.
     */
    public void init() {
        windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = activity.getLayoutInflater();
        rootView = inflater.inflate(R.layout.power_boost_window, null);

        initGroups();
        bindViews();
        WindowManager.LayoutParams params;
        // The window type depends on the API level. From 26 it is TYPE_APPLICATION_OVERLAY; from
        // 19 it is TYPE_PHONE, where FLAG_TRANSLUCENT_STATUS first exists; below 19 it is
        // TYPE_TOAST without that flag. FLAG_NOT_FOCUSABLE lets key input go to the windows
        // underneath.
        if (Build.VERSION.SDK_INT >= 26) {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        } else {
            if (Build.VERSION.SDK_INT >= 19) {
                params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
            } else {
                params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_TOAST,
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            }
        }

        windowManager.addView(rootView, params);
        // The receiver is registered only after the overlay is in place. doBoost, finish and the
        // end of the app phase all unregister it.
        KgAccessibilityService.addCallback(activity, callbackReceiver);
    }

    /**
     * Package names are copied and handed to the application before boostNextApp starts removing
     * records. With no apps to handle, the service is switched off at once and the run goes to
     * settings or to finish.
     */
    public void doBoost() {
        KgAccessibilityService.setCando(activity, true);
        if (appGroup != null && appGroup.records != null && appGroup.records.size() > 0) {
            List<String> pkgNameList = new ArrayList<>();
            for (AppStat stat : appGroup.records) {
                pkgNameList.add(stat.packageName);
            }
            ((KgApplication) activity.getApplication()).addSavePkgNameList(pkgNameList);
            boostNextApp();
        } else {
            KgAccessibilityService.setCando(activity, false);
            KgAccessibilityService.removeCallback(activity, callbackReceiver);
            if (pendingGroups != null && pendingGroups.size() > 0) {
                showNextGroup();
            } else {
                finish();
            }
        }
    }

    public void finish() {
        // Unregistering first is safe to repeat, since earlier paths may already have removed the
        // receiver. The from extra is forwarded only for the two listed values.
        KgAccessibilityService.removeCallback(activity, callbackReceiver);
        Intent intent = new Intent();
        if (clamDownMode) {
            intent.setClass(activity, ClamDownPhoneResultActivity.class);
        } else {
            intent.setClass(activity, SaveResultActivity.class);
        }
        intent.setFlags(0x00010000);

        String from = activity.getIntent().getStringExtra("from");
        if ("drifter".equals(from) || "toolbar".equals(from)) {
            intent.putExtra("from", from);
        }
        intent.putExtra("save_time", remainingTime);
        intent.putExtra("isAutostart", true);
        activity.startActivity(intent);
        // The overlay is removed 500 ms after the result screen is started. A failing removeView
        // is printed rather than thrown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    windowManager.removeView(rootView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
        activity.overridePendingTransition(0, 0);
        activity.finish();
    }

    /**
     * Set only by setModeBatteryCooling, and read in finish to choose which result screen to open.
     */
    boolean clamDownMode = false;

    /**
     * Captures the package name at scheduling time. Comparing it with currentApp when it runs
     * makes stale tasks, for apps whose callback already arrived, do nothing.
     */
    private class PkgCheckTask implements Runnable {

        String pkgName = null;

        public PkgCheckTask(String pkg) {
            this.pkgName = pkg;
        }

        @Override
        public void run() {
            if (currentApp != null && pkgName.equals(currentApp.packageName)) {
                callbackReceiver.onReceive(null, null);
            }
        }
    }

    /**
     * From API 9 it uses the app-details settings action with a package URI. Older versions use an
     * explicit component, whose extra name depends on whether the API level is 8. Request code
     * 1024 lets finishActivity close the screen later. Any start failure is printed and ignored,
     * and the scheduled PkgCheckTask still advances the run.
     */
    public void forceStopApp(Activity activity, String pkgName) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", pkgName, null);
            intent.setData(uri);
        } else {
            String appPkgName = (Build.VERSION.SDK_INT == 8 ? "pkg" : "com.android.settings.ApplicationPkgName");
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra(appPkgName, pkgName);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            activity.startActivityForResult(intent, 1024);
            activity.overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must follow init because it uses rootView. It hides the save-time area and the optimizing
     * layout, retitles the window, and makes finish open the cooling result screen.
     */
    public void setModeBatteryCooling() {
        clamDownMode = true;
        rootView.findViewById(R.id.rl_save_time).setVisibility(View.GONE);
        TextView txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
        txtTitle.setText(activity.getString(R.string.battery_cooling));
        rootView.findViewById(R.id.optimizing_layout).setVisibility(View.INVISIBLE);
    }
}
