/*
 * Shows a battery detail screen with several parts: a wave gauge of the current level, a charge or
 * discharge time estimate, three charge counters, a six-week calendar that marks charged days, and
 * a chart of today's level at four-hour marks. onCreate binds to the battery service. Once
 * connected, the service supplies the counters, calendar and chart, and later resumes reload the
 * counters and calendar. A receiver active between onResume and onPause updates the level, wave
 * and time text from battery and countdown broadcasts. Touch, fling and scroll callbacks snap the
 * scroll view either to the top or to the header height, and fade the header as it scrolls.
 */
package com.privira.battery.activity;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.privira.battery.IBatteryService;
import com.privira.battery.KgApplication;
import com.privira.battery.R;
import com.privira.battery.adapter.AppItem;
import com.privira.battery.model.BatteryStatus;
import com.privira.battery.service.BatteryRemoteService;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.DeviceStateUtils;
import com.privira.battery.util.PreferencesProvider;
import com.privira.battery.view.CalendarView;
import com.privira.battery.view.CusScrollView;
import com.privira.battery.view.WaveHelper;
import com.privira.battery.view.WaveView;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as the click listener for the back view and as the fling listener for the custom scroll
 * view. remoteService stays null until the binding connects, so every method that reads from the
 * service runs from the connection callback or behind a null check.
 */
public class ChargeDetailActivity extends ThemedActivity implements View.OnClickListener, CusScrollView.FlingListener {

    private TextView boostTimesText;
    private TextView healthTimesText;
    private TextView totalTimesText;
    private CalendarView calendarView;
    private CusScrollView scrollView;
    private LinearLayout shadowLayout;
    private View alphaView;
    private View backView;
    private WaveView waveView;
    private WaveHelper waveHelper;
    private TextView timeLeftText;
    private TextView energyText;


    /**
     * Text view of the hours left.
     */
    private TextView hourText = null;
    private TextView hourUnitText = null;
    private TextView minuteText = null;


    /**
     * Declared pixel height of the top blank header. Scroll positions below it mean the header is
     * still partly visible, and 0 and this value are the only two targets the snap logic animates
     * to.
     */
    int blankHeight;
    /**
     * Set during a move to true when fewer than 300 px of content remain below the visible area.
     */
    private boolean nearBottom = false;
    /**
     * Set just before each animateScroll call so that animateScroll picks the matching duration.
     */
    private boolean expanded = true;
    /**
     * Animation lengths in milliseconds: the longer one snaps toward blankHeight in most cases,
     * the shorter one snaps back to 0.
     */
    int expandDuration = 200;
    int collapseDuration = 120;
    /**
     * Copied from the scroll view's recorded touch-down Y on ACTION_UP and compared with the raw Y
     * of the release.
     */
    int touchStartY;

    /**
     * Battery percentage, 0 to 100, computed in the receiver from level and scale.
     */
    private int batteryLevel = 0;
    private boolean charging = false;

    /**
     * Wall-clock time in milliseconds at which charging is estimated to end, written only in the
     * AC and USB charging branches.
     */
    private long finishTime = 0L;

    /**
     * Looks up every view, so it must run after setContentView. It also reads blankHeight, wires
     * the touch, fling and back-click listeners, and styles the wave. It creates waveHelper, which
     * onResume starts and onPause cancels, so it has to run before the first onResume; onCreate
     * calls it for that reason.
     */
    private void applyTheme() {
        boostTimesText = (TextView) findViewById(R.id.tv_boost_times);
        healthTimesText = (TextView) findViewById(R.id.tv_health_times);
        totalTimesText = (TextView) findViewById(R.id.tv_total_times);
        calendarView = (CalendarView) findViewById(R.id.calendar);

        timeLeftText = (TextView) findViewById(R.id.time_left_text);


        hourText = (TextView) findViewById(R.id.text_hour_activity_main);
        hourUnitText = (TextView) findViewById(R.id.text_hour_unit_activity_main);
        minuteText = (TextView) findViewById(R.id.text_minute_activity_main);

        energyText = (TextView) findViewById(R.id.tv_energy);

        backView = findViewById(R.id.ll_back);

        scrollView = (CusScrollView) findViewById(R.id.cus_scroll_view);
        shadowLayout = (LinearLayout) findViewById(R.id.linear_battery_height_shadow);
        alphaView = findViewById(R.id.alpha_view);
        waveView = (WaveView) findViewById(R.id.wv);

        View topBlankView = findViewById(R.id.top_blank_view);
        // Reads the height from the layout params rather than the measured height, so the value is
        // available here in onCreate, before any layout pass has run.
        blankHeight = topBlankView.getLayoutParams().height;

        scrollView.setFlingListener(this);
        scrollView.setOnTouchListener(scrollTouchListener);        backView.setOnClickListener(this);

        // A circular wave with a one-pixel border is drawn, and setWaterLevelRatio in the receiver
        // then moves its fill line.
        waveView.setShapeType(WaveView.ShapeType.CIRCLE);
        waveView.setBorder(1, 0);
        //参数一：波形颜色
        //参数二：波形背景颜色
        waveView.setWaveColor(
                Color.parseColor("#38ffffff"),
                Color.parseColor("#19ffffff"));

        // The helper drives the wave animation of waveView; onResume starts it and onPause cancels
        // it.
        waveHelper = new WaveHelper(waveView);

    }


    /**
     * Scrolls from start to end over expandDuration when expanded is true, otherwise over
     * collapseDuration. For example, with expanded true and a header of 400, a call from 150 to
     * 400 takes 200 ms. Each frame truncates the animated float to a whole pixel.
     */
    private void animateScroll(float start, float end) {

        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        int duration = expanded ? expandDuration : collapseDuration;
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // getAnimatedValue returns an Object; the cast unboxes it as a float before
                // truncating it to an int scroll offset.
                scrollView.scrollTo(0, (int) ((float) valueAnimator.getAnimatedValue()));
            }
        });
        animator.start();
    }


    /**
     * Fills the calendar with 42 cells, six weeks starting on the Sunday on or before the first of
     * the current month. Leading days of the previous month and trailing days of the next month
     * get kind 1. Days of this month get kind 2 and a rank drawn from the service. A remote
     * failure hides the calendar instead of showing partial data.
     */
    private void initCalendar() {
        // With this pattern the month sits at characters 0 to 2, the day at 3 to 5 and the year at
        // 6 to 10; the substring calls below rely on these positions.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH);
        String todayString = sdf.format(new Date());
        List<AppItem> data = new ArrayList<>();


        int monthStartDay = Integer.valueOf(todayString.substring(3, 5));

        Date today = null;
        try {
            // Formatting and then parsing today again yields a Date at midnight, which drops the
            // time of day before the calendar arithmetic.
            today = sdf.parse(todayString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar calendar;
        if (today != null) {
            calendar = Calendar.getInstance();
            calendar.setTime(today);
            // Worked example: on day 14 the offset is 1 - 14 = -13, which lands on day 1.
            calendar.add(Calendar.DAY_OF_MONTH, 1 - monthStartDay);//set date to the start of the month
            // DAY_OF_WEEK counts Sunday as 1, so subtracting 1 gives the number of leading cells
            // from the previous month, 0 to 6. If the first falls on a Wednesday (4), there are 3
            // leading cells.
            int weekDayOfTheStartDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            calendar.add(Calendar.DAY_OF_MONTH, -weekDayOfTheStartDay);//set date to the start of the first week.


            calendarView.setVisibility(View.VISIBLE);

            //last month
            for (int i = 0; i < weekDayOfTheStartDay; i++) {
                String label = sdf.format(calendar.getTime());
                data.add(new AppItem(label, 1));
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }

            boolean thisMonth = true;
            // After the leading loop, day1 is the first of this month; its month and year
            // substrings select which charge records the service returns.
            String day1 = sdf.format(calendar.getTime());
            String finishMaintain = "";
            List<String> chargedDays;
            try {
                // On a RemoteException the calendar is hidden and the method returns before
                // setView, so the leading cells built above are dropped.
                finishMaintain = remoteService.getFinishChargeMaintain();
                chargedDays = remoteService.checkChargeRecordByDate(day1.substring(0, 2), day1.substring(6, 10));
            } catch (RemoteException e) {
                e.printStackTrace();
                calendarView.setVisibility(View.GONE);
                return;
            }
            List<String> chargedMonthDays = new ArrayList<>();

            // Fills the rest of the 42 cells, starting at the first of the month.
            for (int i = 0; i < 42 - weekDayOfTheStartDay; i++) {
                String label = sdf.format(calendar.getTime());
                AppItem item = new AppItem();
                item.label = label;
                // The i > 10 guard keeps the cell at i = 0, which is this month's day 1, from
                // ending the month. Only the next month's day 1 flips thisMonth, and every cell
                // from there on gets kind 1.
                if (thisMonth && i > 10) {
                    int d = Integer.valueOf(label.substring(3, 5));
                    if (d == 1) {
                        thisMonth = false;
                    }
                }

                // Rank 1 marks a day found in chargedDays and rank 2 a day that is not. Rank 3
                // overrides both when the finish-maintain string contains the label, which is a
                // substring test on one string, not a list lookup.
                if (thisMonth) {
                    item.kind = 2;
                    //boost
                    if (chargedDays.contains(item.label)) {
                        item.rank = 1;
                    } else {
                        item.rank = 2;
                    }
                    //health
                    if (finishMaintain.contains(item.label)) {
                        item.rank = 3;
                    }

                    chargedMonthDays.add(item.label);
                } else {
                    item.kind = 1;
                }

                data.add(item);
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }

            calendarView.setView(data);
            // After the calendar is filled, focus is requested on this view, which is made
            // focusable in touch mode first so the request can take effect.
            View focus = findViewById(R.id.v_charge_first);
            focus.setFocusable(true);
            focus.setFocusableInTouchMode(true);
            focus.requestFocus();
        }
    }

    /**
     * For each mark at 0, 4, 8, 12, 16, 20 and 24 hours after today's midnight, picks the stored
     * status nearest in time, using only entries from today that are not in the future. It then
     * sets the matching progress bar to that status's percentage. Any exception, remote or
     * otherwise, ends the update silently, leaving the bars set so far.
     */
    private void updateChart() {
        try {
            if (remoteService != null) {
                ArrayList<BatteryStatus> bStatuses = (ArrayList) remoteService.getPower();

                SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                SimpleDateFormat sdfHH = new SimpleDateFormat("HH", Locale.ENGLISH);
                SimpleDateFormat sdfMM = new SimpleDateFormat("mm", Locale.ENGLISH);
                SimpleDateFormat sdfSS = new SimpleDateFormat("ss", Locale.ENGLISH);

                long currentTime = System.currentTimeMillis();
                String yearMonthDay = sdfDay.format(currentTime);
                String hHStr = sdfHH.format(currentTime);
                String mMStr = sdfMM.format(currentTime);
                String sSStr = sdfSS.format(currentTime);

                TextView tvDate = (TextView) findViewById(R.id.tv_today);
                tvDate.setText(yearMonthDay);
                long startTime;
                int hHUnit = 1000 * 60 * 60;
                int mMUnit = 1000 * 60;
                int sSUnit = 1000;
                // Subtracting the elapsed hours, minutes and seconds gives local midnight plus the
                // leftover milliseconds. At 13:05:20.500 this yields 00:00:00.500.
                startTime = currentTime - Integer.valueOf(hHStr) * hHUnit - Integer.valueOf(mMStr) * mMUnit - Integer.valueOf(sSStr) * sSUnit;
                long startTime0 = startTime;
                long startTime4 = startTime + 4 * hHUnit;
                long startTime8 = startTime + 8 * hHUnit;
                long startTime12 = startTime + 12 * hHUnit;
                long startTime16 = startTime + 16 * hHUnit;
                long startTime20 = startTime + 20 * hHUnit;
                long startTime24 = startTime + 24 * hHUnit;

                Map<String, BatteryStatus> batteryStatusesMap = new HashMap<>();
                // All seven keys start out sharing this one default status. A mark that never
                // finds a closer match keeps it, and its bar shows that object's percentage.
                BatteryStatus one = new BatteryStatus();
                batteryStatusesMap.put("0", one);
                batteryStatusesMap.put("4", one);
                batteryStatusesMap.put("8", one);
                batteryStatusesMap.put("12", one);
                batteryStatusesMap.put("16", one);
                batteryStatusesMap.put("20", one);
                batteryStatusesMap.put("24", one);


                if (bStatuses != null) {
                    // Walks the list from the end. Because the comparisons below are strict, a tie
                    // in distance keeps the entry with the higher index.
                    for (int i = bStatuses.size() - 1; i >= 0; i--) {

                        BatteryStatus batteryStatus = bStatuses.get(i);
                        long savedTime = bStatuses.get(i).timestamp;
                        String savedDay = sdfDay.format(savedTime);

                        //only check today's data
                        if (!savedDay.equals(yearMonthDay) || savedTime > currentTime) {
                            continue;
                        }
                        // The currentTime check means marks still ahead of now are never filled.
                        // At 09:30 only the 0, 4 and 8 marks can take a stored status; the rest
                        // keep the default.
                        if (Math.abs(startTime0 - savedTime) < Math.abs(startTime0 - batteryStatusesMap.get("0").timestamp) && currentTime >= startTime0) {
                            batteryStatusesMap.put("0", batteryStatus);
                        }
                        if (Math.abs(startTime4 - savedTime) < Math.abs(startTime4 - batteryStatusesMap.get("4").timestamp) && currentTime >= startTime4) {
                            batteryStatusesMap.put("4", batteryStatus);
                        }
                        if (Math.abs(startTime8 - savedTime) < Math.abs(startTime8 - batteryStatusesMap.get("8").timestamp) && currentTime >= startTime8) {
                            batteryStatusesMap.put("8", batteryStatus);
                        }
                        if (Math.abs(startTime12 - savedTime) < Math.abs(startTime12 - batteryStatusesMap.get("12").timestamp) && currentTime >= startTime12) {
                            batteryStatusesMap.put("12", batteryStatus);
                        }
                        if (Math.abs(startTime16 - savedTime) < Math.abs(startTime16 - batteryStatusesMap.get("16").timestamp) && currentTime >= startTime16) {
                            batteryStatusesMap.put("16", batteryStatus);
                        }
                        if (Math.abs(startTime20 - savedTime) < Math.abs(startTime20 - batteryStatusesMap.get("20").timestamp) && currentTime >= startTime20) {
                            batteryStatusesMap.put("20", batteryStatus);
                        }
                        if (Math.abs(startTime24 - savedTime) < Math.abs(startTime24 - batteryStatusesMap.get("24").timestamp) && currentTime >= startTime24) {
                            batteryStatusesMap.put("24", batteryStatus);
                        }
                    }

                }
                ProgressBar pb = (ProgressBar) findViewById(R.id.pb_0);
                pb.setProgress(batteryStatusesMap.get("0").percentage);

                pb = (ProgressBar) findViewById(R.id.pb_4);
                pb.setProgress(batteryStatusesMap.get("4").percentage);

                pb = (ProgressBar) findViewById(R.id.pb_8);
                pb.setProgress(batteryStatusesMap.get("8").percentage);

                pb = (ProgressBar) findViewById(R.id.pb_12);
                pb.setProgress(batteryStatusesMap.get("12").percentage);

                pb = (ProgressBar) findViewById(R.id.pb_16);
                pb.setProgress(batteryStatusesMap.get("16").percentage);

                pb = (ProgressBar) findViewById(R.id.pb_20);
                pb.setProgress(batteryStatusesMap.get("20").percentage);

                pb = (ProgressBar) findViewById(R.id.pb_24);
                pb.setProgress(batteryStatusesMap.get("24").percentage);
            }

        } catch (Exception e) {
        }


    }

    /**
     * Shows the quick, health and total charge counts from the service and makes the charge card
     * open ChargeIntroduceActivity with those counts as the "boost", "health" and "total" extras.
     * If a remote call fails partway, the texts set before it stay and no new click listener is
     * installed.
     */
    private void updateChargeCounts() {
        try {
            final int quickCount = remoteService.getQuickChargeCount();
            boostTimesText.setText("" + quickCount);
            final int healthCount = remoteService.getHealthChargeCount();
            healthTimesText.setText("" + healthCount);
            final int totalCount = remoteService.getTotalChargeCount();
            totalTimesText.setText("" + totalCount);

            LinearLayout chartLayout = (LinearLayout) findViewById(R.id.ll_charge_card);
            // The final locals are captured, so the click carries the counts fetched in this call.
            // Each later call, for example on resume, replaces the listener with fresh values.
            chartLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.setClass(ChargeDetailActivity.this, ChargeIntroduceActivity.class);
                    i.putExtra("boost", quickCount);
                    i.putExtra("health", healthCount);
                    i.putExtra("total", totalCount);
                    startActivity(i);
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }


    ////////////////////Battery info receiver////////////////////
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        // Handles three actions. ACTION_BATTERY_CHANGED refreshes the level, the wave and either a
        // charge estimate or a discharge estimate. "update_countdown_action" rewrites only the
        // minute field. "stop_trickle_action" is accepted with no effect. The charge estimate is
        // shown only while charging and while the "trickle_is_finish" preference is false;
        // otherwise the discharge estimate runs.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {     //Update battery level
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
                // Integer percentage with truncation: level 45 on scale 100 gives 45, and level 90
                // on scale 200 also gives 45.
                batteryLevel = level * 100 / scale;
                energyText.setText(batteryLevel + "");

                //water wave
                float value = batteryLevel * 1.0f / 100;
                waveView.setWaterLevelRatio(value);
                // hours and minutes left
                int v = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                double capacity = DeviceStateUtils.getBatteryCapacity((KgApplication) getApplication());
                int b = (int) capacity * batteryLevel / 100 / 10;
                int state = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                // A full battery counts as charging here, so at 100 percent while plugged in the
                // charge branch still runs and can show the trickle countdown.
                if (state == BatteryManager.BATTERY_STATUS_CHARGING || state == BatteryManager.BATTERY_STATUS_FULL) {
                    charging = true;
                } else {
                    charging = false;
                }
                KgApplication mApplication = (KgApplication) getApplication();
                // The return at the end of this block keeps the discharge estimate below from
                // overwriting the charge text.
                if (charging && !PreferencesProvider.getLocalStatShared(ChargeDetailActivity.this).getBoolean("trickle_is_finish", false)) {
                    timeLeftText.setText(R.string.fsdoijnbingrged_by);
                    // The plug type defaults to AC when the extra is absent. Plug types other than
                    // AC and USB match no case, so only the label changes and the hour and minute
                    // fields keep their earlier values.
                    int chargeRate = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
                    switch (chargeRate) {
                        case BatteryManager.BATTERY_PLUGGED_AC: {
                            // The remaining time is the time per percent for AC times the
                            // percentages still missing. At 80 percent, 20 times the per-percent
                            // time gives the total, and finishTime adds that total to the current
                            // clock.
                            long temp = DeviceStateUtils.getChargingTimeForOnePercent(true);
                            temp *= (100 - batteryLevel);
                            finishTime = System.currentTimeMillis() + temp;
                            // The two returned values are used as hours and minutes. A result of 1
                            // hour and 5 minutes shows "01" and "05"; 0 hours hides both the hour
                            // text and its unit.
                            long[] longs = BatteryUtils.getHMStringByTime(temp);
                            if (longs[0] == 0L) {
                                hourText.setVisibility(View.GONE);
                                hourUnitText.setVisibility(View.GONE);
                            } else if (longs[0] < 10L) {
                                hourText.setVisibility(View.VISIBLE);
                                hourUnitText.setVisibility(View.VISIBLE);
                                hourText.setText("0" + longs[0]);
                            } else {
                                hourText.setVisibility(View.VISIBLE);
                                hourUnitText.setVisibility(View.VISIBLE);
                                hourText.setText("" + longs[0]);
                            }
                            // When minutes fall under 10 at exactly 100 percent, the stored
                            // trickle countdown is shown instead, defaulting to 15. Values 1 to 9
                            // are zero-padded, negatives show "15", and 0 or 10 and above print as
                            // they are.
                            if (longs[1] < 10L) {
                                if (batteryLevel == 100) {
                                    if (!PreferencesProvider.getLocalStatShared(ChargeDetailActivity.this).getBoolean("trickle_is_finish", false)) {
                                        int countdown_time = PreferencesProvider.getLocalStatShared(context).getInt("trickle_TIME", 15);
                                        if (countdown_time < 10 && countdown_time > 0) {
                                            minuteText.setText("0" + countdown_time);
                                        } else if (countdown_time < 0) {
                                            minuteText.setText("15");
                                        } else {
                                            minuteText.setText(countdown_time + "");
                                        }
                                    }
                                } else {
                                    minuteText.setText("0" + longs[1]);
                                }
                            } else {
                                minuteText.setText("" + longs[1]);
                            }
                            break;
                        }
                        // Same as the AC case but with the per-percent time for USB. At 100
                        // percent with minutes under 10 it returns right after showing the
                        // countdown, so the padded minute is never written.
                        case BatteryManager.BATTERY_PLUGGED_USB: {
                            long timeNeedPerPercent1 = DeviceStateUtils.getChargingTimeForOnePercent(false);
                            long hourLeftTime = timeNeedPerPercent1 * (100 - batteryLevel);
                            finishTime = System.currentTimeMillis() + hourLeftTime;
                            long[] temp = BatteryUtils.getHMStringByTime(hourLeftTime);
                            if (temp[0] == 0L) {
                                hourText.setVisibility(View.GONE);
                                hourUnitText.setVisibility(View.GONE);
                            } else if (temp[0] < 10L) {
                                hourText.setVisibility(View.VISIBLE);
                                hourUnitText.setVisibility(View.VISIBLE);
                                hourText.setText("0" + temp[0]);
                            } else {
                                hourText.setVisibility(View.VISIBLE);
                                hourUnitText.setVisibility(View.VISIBLE);
                                hourText.setText("" + temp[0]);
                            }
                            if (temp[1] < 10L) {
                                if (batteryLevel == 100) {
                                    if (!PreferencesProvider.getLocalStatShared(ChargeDetailActivity.this).getBoolean("trickle_is_finish", false)) {
                                        int countdown_time_1 = PreferencesProvider.getLocalStatShared(context).getInt("trickle_TIME", 15);
                                        if (countdown_time_1 < 10 && countdown_time_1 > 0) {
                                            minuteText.setText("0" + countdown_time_1);
                                        } else if (countdown_time_1 < 0) {
                                            minuteText.setText("15");
                                        } else {
                                            minuteText.setText(countdown_time_1 + "");
                                        }
                                    }
                                    return;
                                }
                                minuteText.setText("0" + temp[1]);
                            } else {
                                minuteText.setText("" + temp[1]);
                            }
                            break;
                        }
                    }
                    return;
                }

                // Discharge estimate: it runs when not charging, or when charging with
                // trickle_is_finish set, and it shows the hour fields again before formatting.
                timeLeftText.setText(R.string.notificaconnottimntent_time);
                hourText.setVisibility(View.VISIBLE);
                hourUnitText.setVisibility(View.VISIBLE);

                long timeNeed = DeviceStateUtils.getDisChargingTimeForOnePercent((KgApplication) getApplication());
                // If the per-percent discharge time comes back 0, it is asked for once more. A
                // second 0 gives a zero estimate, which hides the hours and shows "00" minutes.
                if (timeNeed == 0L) {
                    timeNeed = DeviceStateUtils.getDisChargingTimeForOnePercent((KgApplication) getApplication());
                }
                // The remaining time is the current percentage times the time per percent. With 50
                // percent and 120000 ms per percent that is 6000000 ms, which would show "01"
                // hours and "40" minutes.
                long temp = batteryLevel * timeNeed;
                long[] result = BatteryUtils.getHMStringByTime(temp);
                if (result[0] == 0L) {
                    hourText.setVisibility(View.GONE);
                    hourUnitText.setVisibility(View.GONE);
                } else if (result[0] < 10L) {
                    hourText.setVisibility(View.VISIBLE);
                    hourUnitText.setVisibility(View.VISIBLE);
                    hourText.setText("0" + result[0]);
                } else {
                    hourText.setVisibility(View.VISIBLE);
                    hourUnitText.setVisibility(View.VISIBLE);
                    hourText.setText("" + result[0]);
                }
                if (result[1] < 10L) {
                    minuteText.setText("0" + result[1]);
                } else {
                    minuteText.setText("" + result[1]);
                }

            } else if ("update_countdown_action".equals(intent.getAction())) {
                // A missing extra reads as 0, and 0 is shown as "01", not "00". Values 1 to 9 are
                // zero-padded, negatives show "15", and 10 and above print as they are.
                int countdown_time = intent.getIntExtra("countdown_extra", 0);
                if (countdown_time == 0) {
                    minuteText.setText("01");
                } else if (countdown_time < 10 && countdown_time >= 0) {
                    minuteText.setText("0" + countdown_time);
                } else if (countdown_time < 0) {
                    minuteText.setText("15");
                } else {
                    minuteText.setText(countdown_time + "");
                }
            } else if ("stop_trickle_action".equals(intent.getAction())) {
            }
        }
    };

    /**
     * Proxy to the bound battery service; it is null until onServiceConnected sets it.
     */
    private IBatteryService remoteService;

    /**
     * On connection, the callback stores the proxy and then loads the counts, the calendar and the
     * chart, in that order, on the main thread. Only this first load draws the chart; resumes do
     * not redraw it.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            remoteService = IBatteryService.BatteryServiceStub.asInterface(iBinder);
            updateChargeCounts();
            initCalendar();
            updateChart();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    /**
     * Only the back view is handled; a click on it finishes the activity.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21, so the colouring is skipped on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStatusBarUpperAPI21(-14102356);
            View decorView = getWindow().getDecorView();
            // Clearing the system UI visibility flags resets any flags set earlier on the decor
            // view, such as fullscreen or light status bar.
            decorView.setSystemUiVisibility(0);
        }

        setContentView(R.layout.activity_charge_detail);

        Intent serviceIntent = new Intent(this, BatteryRemoteService.class);
        // BIND_AUTO_CREATE starts the service if it is not running. The connection callback
        // arrives later on the main thread, after applyTheme has found the views it fills.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        applyTheme();

    }

    /**
     * Unbinding errors, such as unbinding a connection that never bound, are swallowed so that
     * super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            if (serviceConnection != null) {
                unbindService(serviceConnection);
            }
        } catch (Exception e) {

        }

        super.onDestroy();
    }

    /**
     * Mirrors onResume: it unregisters the receiver, ignoring the error if it was never
     * registered, and stops the wave animation.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
        }
        waveHelper.cancel();
    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current battery
     * state to the receiver right away. The level and estimates therefore appear without waiting
     * for a change.
     */
    @Override
    protected void onResume() {
        super.onResume();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction("stop_trickle_action");
        filter.addAction("update_countdown_action");
        this.registerReceiver(batteryReceiver, filter);
        // On the first resume the service is usually not connected yet, so the connection callback
        // does the initial load. Later resumes reload the calendar and the counts here.
        if (remoteService != null) {
            initCalendar();
            updateChargeCounts();
        }
        waveHelper.start();
    }


    /**
     * Returning true for ACTION_DOWN keeps the rest of the gesture coming to this listener. Other
     * actions return false, so the scroll view's own handling still sees them.
     */
    private View.OnTouchListener scrollTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    return true;

                case MotionEvent.ACTION_MOVE:
                    int scrollY = v.getScrollY();          //滚动距离
                    int height = v.getHeight();
                    int scrollViewMeasuredHeight = scrollView.getChildAt(0).getMeasuredHeight();
                    // Example: with content 2000 px tall, a view 1200 px tall and scrollY 550, 250
                    // px remain below the visible area, which is under 300, so nearBottom becomes
                    // true.
                    if ((scrollViewMeasuredHeight - (scrollY + height)) < 300) {
                        nearBottom = true;
                    } else {
                        nearBottom = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    touchStartY = scrollView.touchDownY;
                    //手指离开屏幕即touch抬起事件

                    int scrollHeight = scrollView.getScrollY();

                    // Flinging is allowed only once the header has scrolled fully away. Below that
                    // point the snap animation below moves the view instead.
                    scrollView.setAbleOfFling(scrollHeight >= blankHeight);//如果未到底部禁用自动滑动

                    // A positive value means the finger moved up between touch-down and release.
                    int yLength = touchStartY - (int) event.getRawY();//移动的距离

                    // Moves over 10 px snap in the direction of the swipe, and only while the
                    // header is still partly visible. Smaller moves snap by sign alone, under the
                    // same header condition. A move of exactly zero leaves the position as it is.
                    if (Math.abs(yLength) > 10) {//滑动距离要大于 10
                        // Example with a header of 400: releasing at scrollY 150 after a 50 px
                        // upward move sets expanded and animates from 150 to 400 over 200 ms.
                        if (yLength > 0) {//向上滑动
                            if (scrollView.getScrollY() < blankHeight) {//尚未到底
                                expanded = true;
                                animateScroll(scrollView.getScrollY(), blankHeight);
                            }
                        } else if (yLength < 0) {//向下滑动
                            if (scrollView.getScrollY() < blankHeight) {//尚未到底
                                expanded = false;
                                animateScroll(scrollView.getScrollY(), 0);
                            }
                        }
                    } else if (scrollView.getScrollY() < blankHeight) {//滑动距离不大于 10
                        // For short moves the direction is reversed. A 5 px upward move at scrollY
                        // 150 animates back to 0 over 120 ms, while a short downward move snaps to
                        // blankHeight.
                        if (yLength > 0) {//向上滑动
                            expanded = false;
                            animateScroll(scrollView.getScrollY(), 0);
                        } else if (yLength < 0) {//向下滑动
                            expanded = true;
                            animateScroll(scrollView.getScrollY(), blankHeight);
                        }
                    }

                    break;
            }
            return false;
        }
    };


    /**
     * Called by the scroll view when a fling ends. It starts the polling thread that eventually
     * snaps the header.
     */
    @Override
    public boolean flingFinished() {
        isFlingFinished();
        return false;
    }

    /**
     * Created during activity construction, so it handles messages on the main thread. The snap
     * rule: below three quarters of the header it animates to 0, otherwise to blankHeight. With a
     * header of 400 the cut-off is 300, so scrollY 250 goes to 0 and 320 goes to 400.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && scrollView.getScrollY() < blankHeight) {
                // The division happens before the multiplication, so a header of 401 also gives a
                // cut-off of 100 times 3 = 300.
                if (scrollView.getScrollY() < (blankHeight / 4) * 3) {
                    expanded = false;
                    animateScroll(scrollView.getScrollY(), 0);
                } else {
                    expanded = true;
                    animateScroll(scrollView.getScrollY(), blankHeight);
                }
            }
        }

    };

    /**
     * Polls the ScrollView's private "mScroller" field by reflection every 100 ms on a new thread
     * until the scroller reports finished. It then posts message 1, carrying the current scroll in
     * arg1, to scrollHandler. If the reflective lookup throws, the trace is printed and no snap
     * happens.
     */
    public void isFlingFinished() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Class<?> clazz = Class.forName(ScrollView.class.getName());
                    Field mScroller = clazz.getDeclaredField("mScroller");
                    mScroller.setAccessible(true);
                    OverScroller overScroller = (OverScroller) mScroller.get(scrollView);
                    if (overScroller != null) {
                        // wait until the fling has stopped
                        while (!overScroller.isFinished()
                                && (overScroller.getFinalY() != scrollView.getScrollY() || !overScroller
                                .isFinished())) {
                            Thread.sleep(100);
                        }
                    }

                    Message message = new Message();
                    message.what = 1;
                    message.arg1 = scrollView.getScrollY();
                    scrollHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Header alpha is scroll divided by header height. Top 200 with a header of 400 gives 0.5. The
     * float cast prevents integer division, which would give 0 for every top below blankHeight.
     * The shadow shows only while alpha is under 0.1, that is, top under 40 in this example.
     */
    @Override
    public void onScrollChange(int left, int top, int oldLeft, int oldTop) {
        float alpha = (float) top / blankHeight;
        alphaView.setAlpha(alpha);
        shadowLayout.setVisibility(alpha < 0.1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Colours the status bar with the given ARGB int. Drawing system bar backgrounds must be
     * enabled and translucency cleared before the colour takes effect.
     */
    @TargetApi(21)
    public void setStatusBarUpperAPI21(int colorId) {
        Window window = getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        window.setStatusBarColor(colorId);

        // fitsSystemWindows is set on the first child of the content frame, so that child's
        // content is padded below the status bar; nothing is set when the frame has no child yet.
        ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
        View mChildView = mContentView.getChildAt(0);
        if (mChildView != null) {
            //注意不是设置 ContentView 的 FitsSystemWindows, 而是 ContentView 的第一个子 View . 预留出系统 View 的空间.
            ViewCompat.setFitsSystemWindows(mChildView, true);
        }
    }

}
