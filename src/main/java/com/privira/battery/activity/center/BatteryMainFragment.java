/*
 * Drives the main battery screen: one broadcast receiver turns battery, bluetooth, countdown and
 * minute-tick intents into the percentage, temperature, voltage, capacity and charge or discharge
 * time texts, while a phone signal listener and the bluetooth state feed per-scenario time
 * estimates built with PowerCalculator. onCreateView inflates the layout once and initViews binds
 * views, click handlers and scroll snapping. onResume reads the capacity, registers the receiver,
 * restarts the ad waterfall and starts a worker thread that counts running apps; a second later it
 * loads power profile values and builds the estimates. onPause removes the receiver and the signal
 * listener. Ads follow a priority list and move to the next entry whenever a Facebook or AdMob
 * load fails.
 */
package com.privira.battery.activity.center;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.internal.os.PowerProfile;
import com.androidquery.AQuery;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.flurry.android.FlurryAgent;
import com.privira.battery.IBatteryService;
import com.privira.battery.KgApplication;
import com.privira.battery.R;
import com.privira.battery.activity.BatteryRepairActivity;
import com.privira.battery.activity.ChargeDetailActivity;
import com.privira.battery.activity.DetailsActivity;
import com.privira.battery.activity.OptimizeActivity;
import com.privira.battery.activity.SaverActivity;
import com.privira.battery.cache.config.RecordItem;
import com.privira.battery.cache.config.WhiteListItem;
import com.privira.battery.model.AppStat;
import com.privira.battery.model.PowerCalculator;
import com.privira.battery.model.ProfileConfig;
import com.privira.battery.model.UsageRecord;
import com.privira.battery.util.AdRequestFactory;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.DeviceStateUtils;
import com.privira.battery.util.PreferencesProvider;
import com.privira.battery.util.RunningAppUtil;
import com.privira.battery.util.config.FeatureFlags;
import com.privira.battery.util.config.ServerConfigHelper;
import com.privira.battery.util.refresh.RefreshLayout;
import com.privira.battery.view.ArcView;
import com.privira.battery.view.CircleProgressBar;
import com.privira.battery.view.CusScrollView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import android.support.af.ia.core.AdPriorityManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * flingFinished and onScrollChange are the CusScrollView.FlingListener callbacks, as Fragment and
 * View.OnClickListener declare neither; onClick is empty because clicks are bound through AQuery
 * in initViews.
 */
public class BatteryMainFragment extends Fragment implements View.OnClickListener, CusScrollView.FlingListener {
    /**
     * Copied from scrollView.touchDownY on each ACTION_UP and compared with the raw Y of the
     * release to get the drag distance.
     */
    int touchStartY;
    /**
     * Height in pixels of the top blank view, read once from its layout params in initViews.
     * Scroll offsets below it mean the header is still partly on screen; it is also the snap
     * target and the divisor for the header fade.
     */
    int topBlankHeight;
    private IBatteryService batteryService;
    private View rootView;
    private Handler countHandler;
    private Runnable countRunnable;
    private KgApplication app;
    private DrawerLayout drawerLayout;
    private List<String> runningAppList;
    private TextView optimizeText;
    private TextView chargeStateText;
    private TextView optimizeCountText;
    private View optimizeButton;
    private LinearLayout timeLayout;
    private TextView completeText;
    private TextView boostDescText;
    private TextView videoDescText;
    private TextView voiceCallDescText;
    private TextView chargeHourText;
    private TextView chargeMinuteText;
    private TextView chargeInfoText;
    private TextView quickChargeCountText;
    private TextView healthChargeCountText;
    private TextView totalChargeCountText;
    private View adLayout;
    private CusScrollView scrollView;
    private View alphaView;
    private LinearLayout batteryShadowLayout;
    /**
     * Set by the minute-tick branch once today's charge record is shown on the charge card. While
     * it is true, battery updates leave chargeHourText, chargeMinuteText and chargeInfoText alone;
     * the discharging branch clears it.
     */
    private boolean isRecordTimeShown;
    /**
     * Power profile values keyed by profile name, filled by loadPowerProfile and handed to every
     * PowerCalculator; null until onResume's delayed task first runs.
     */
    private HashMap<String, Double> powerValues;
    private NativeAdLayout nativeAdContainer;
    private RelativeLayout fbAdLayout;
    private List<String> adPriorityList;
    private AdView admobView;
    private NativeAd fbNativeAd;
    private FrameLayout admobContainer;
    private ArcView batteryProgressView;
    /**
     * Capacity from DeviceStateUtils, refreshed on each onResume before the receiver is
     * registered, and multiplied by the percentage to get the remaining mAh.
     */
    private double batteryCapacity = 0;
    TextView capacityText = null;
    TextView temperatureText = null;
    TextView voltageText = null;
    TextView percentageText = null;
    CircleProgressBar circleProgressBar = null;
    private TextView hourText = null;
    private TextView hourUnitText = null;
    private TextView minuteText = null;
    private int temperature = 0;
    private AQuery viewQuery = null;
    /**
     * Wall-clock time of the last Facebook load request; loadAdAt sends no other within 10
     * minutes.
     */
    private long lastFbAdLoadTime = 0;
    private boolean isNearBottom = false;
    /**
     * Set just before each animateScroll call: true goes with a scroll to topBlankHeight and
     * expandDuration, false goes with a scroll to 0 and collapseDuration.
     */
    private boolean isExpanded = true;
    int expandDuration = 200;
    int collapseDuration = 120;
    /**
     * Lets animateBatteryLevel run only on the first battery broadcast in this fragment's life;
     * later broadcasts set the values directly.
     */
    private boolean batteryAnimated = false;
    private int batteryLevel = 0;
    private PowerProfile powerProfile = null;
    /**
     * Rebuilt from scratch by buildDrainItems and read by updateDrainTexts, which finds items by
     * their day code rather than by position.
     */
    private List<UsageRecord> drainItems = new ArrayList<>();
    /**
     * Starts true, and only checkSimState sets it to false; it decides whether the call scenarios
     * are built and whether the signal listener is registered.
     */
    private boolean hasSimCard = true;
    /**
     * -1 until the first signal report. Together with bluetoothState, whose -1 also means nothing
     * reported yet, it gates the event-driven refresh: each source rebuilds drain items only after
     * the other has reported.
     */
    private int gsmSignalStrength = -1;
    private int bluetoothState = -1;
    /**
     * Remaining charge in mAh, rounded down to tens and set on every battery broadcast;
     * fillDrainItem passes it to PowerCalculator.
     */
    public double batteryMah = 0;
    /**
     * Animates the vertical scroll offset from start to end, scrolling on every frame. The
     * duration is read from isExpanded at call time, so callers set that flag first.
     */
    private void animateScroll(float start, float end) {
        ValueAnimator animator = ValueAnimator.ofFloat(start, end).setDuration(isExpanded ? expandDuration : collapseDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollView.scrollTo(0, (int) ((float) animation.getAnimatedValue()));
            }
        });
        animator.start();


    }
    /**
     * Receives message 1 from the fling-watching thread so that the snap runs on this handler's
     * thread; onResume also posts its delayed setup task here.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is sent by isFlingFinished once scrolling has settled; arg1 is not read,
            // and the current offset is read again instead.
            if (msg.what == 1) {
                if (scrollView.getScrollY() < topBlankHeight) {
                    // The snap point is three quarters of the header, found with integer division:
                    // with topBlankHeight 400 the bound is 400/4*3 = 300, so a rest at 250 scrolls
                    // back to 0 and a rest at 320 goes on to 400. Offsets at or beyond
                    // topBlankHeight are left alone.
                    if (scrollView.getScrollY() < topBlankHeight / 4 * 3) {
                        isExpanded = false;
                        animateScroll(scrollView.getScrollY(), 0f);
                    } else {
                        isExpanded = true;
                        animateScroll(scrollView.getScrollY(), topBlankHeight);
                    }
                }
            }

        }
    };
    /**
     * Builds the time estimate for one scenario from its day code, the current batteryMah, the GSM
     * signal and the bluetooth state. A two-element result is stored as hours in month and minutes
     * in year, the way updateDrainTexts prints them, and summary is cleared. An unknown code or
     * a one-element result sets summary to the N/A string. If an exception is thrown, the item
     * keeps whatever it held so far.
     */
    private void fillDrainItem(UsageRecord item) {
        PowerCalculator pc = null;
        try {
            // item.day holds the scenario code set by buildDrainItems; each case builds a
            // calculator with its own fixed ProfileConfig, and a code with no case leaves pc null.
            switch (item.day) {
                case 18:
                    pc = new PowerCalculator(getContext(), powerValues, powerProfile, new ProfileConfig(9, 0, 2, 1, 1, 4, 3));
                    break;
                case 16:
                    pc = new PowerCalculator(getContext(), powerValues, powerProfile, new ProfileConfig(7, 1, 2, 1, 1, 0, 1));
                    break;
                case 17:
                    pc = new PowerCalculator(getContext(), powerValues, powerProfile, new ProfileConfig(8, 0, 2, 1, 1, 2, 1));
                    break;
                case 10:
                    pc = new PowerCalculator(getContext(), powerValues, powerProfile, new ProfileConfig(1, 1, 2, 1, 1, 4, 1));
                    break;
                case 11:
                    pc = new PowerCalculator(getContext(), powerValues, powerProfile, new ProfileConfig(2, 2, 2, 0, 1, 4, 1));
                    break;
                case 12:
                    pc = new PowerCalculator(getContext(), powerValues, powerProfile, new ProfileConfig(3, 0, 2, 1, 0, 4, 1));
                    break;
                case 13:
                    pc = new PowerCalculator(getContext(), powerValues, powerProfile, new ProfileConfig(4, 1, 2, 1, 1, 4, 1));
                    break;
                case 14:
                    pc = new PowerCalculator(getContext(), powerValues, powerProfile, new ProfileConfig(5, 0, 2, 1, 1, 4, 1));
                    break;
            }
            if (null != pc) {
                // The result is read as hour and minute strings: a result such as {"5", "20"}
                // stores month 5 and year 20, which updateDrainTexts shows as 5 hours and 20
                // minutes. A non-numeric entry makes Integer.valueOf throw, and the empty catch
                // below takes it.
                String[] times = pc.getAvaiableTimeInHH(batteryMah, gsmSignalStrength, bluetoothState);
                if (times.length != 1) {
                    item.summary = "";
                    item.month = Integer.valueOf(times[0]);
                    item.year = Integer.valueOf(times[1]);
                    return;
                }
            }
            item.summary = getString(R.string.na);

        } catch (Exception e) {

        }

    }
    /**
     * Set from EXTRA_STATUS on every battery broadcast, with full counted as charging; the
     * minute-tick branch looks up charge records only while it is true.
     */
    private boolean isCharging = false;
    /**
     * Registered in onResume and unregistered in onPause. This one receiver handles every action
     * in onResume's filter and branches on the action string.
     */
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Adapter on or off state, 0 when the extra is missing. The connection-state
                // branch below writes the same field, so the calculator sees whichever of the two
                // events came last.
                bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                // No rebuild until a signal strength has arrived; the signal listener holds back
                // in the same way until bluetoothState is set.
                if (gsmSignalStrength == -1) {
                    return;
                }
                // Only drainItems is rebuilt; the description texts change the next time
                // updateDrainTexts runs, from onResume's delayed task.
                refreshDrainItems();
            } else if (intent.getAction().equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
                bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_DISCONNECTED);
                if (gsmSignalStrength == -1) {
                    return;
                }
                refreshDrainItems();
            } else if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                if (temp > 0) {
                    // reduce raw readings (tenths of a degree and finer) to whole degrees
                    while (temp > 100) {
                        temp = temp / 10;
                    }
                    temperature = temp;
                    // isCelsiusLocal picks the unit; the Fahrenheit value is cut to a whole number
                    // before it is printed.
                    if (app.isCelsiusLocal()) {
                        temperatureText.setText(temp + "\u00B0C");
                    } else {
                        temperatureText.setText((int) DeviceStateUtils.temperatureConvert2Fahrenheit(temp) + "\u00B0F");
                    }
                } else {
                    temperatureText.setText("N/A");
                }

                // Full counts as charging, so a full battery still on the charger takes the
                // charging branch below.
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                if (status == BatteryManager.BATTERY_STATUS_CHARGING
                        || status == BatteryManager.BATTERY_STATUS_FULL) {
                    isCharging = true;
                } else {
                    isCharging = false;
                }
                int total = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                int energy = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
                int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                // Percentage from level and scale in integer math: level 57 of scale 100 gives 57,
                // and level 114 of scale 200 gives 57 as well.
                int power = (energy) * 100 / total;
                batteryLevel = power;
                // Remaining mAh, truncated and then rounded down to a multiple of ten: capacity
                // 3127 at 43% gives 1344.61, then 1344, then 1340. This field feeds the drain
                // estimates; the local copy below only fills capacityText.
                batteryMah = (int) (batteryCapacity * power / 100) / 10 * 10;
                // Readings are sorted by size. Below 10 they are taken as volts, so 3 gives
                // "3.0V". From 10 to 999 they are printed with an mV suffix. From 1000 up they are
                // millivolts turned into volts, so 4123 gives "4.1V".
                if (voltage < 1000) {
                    if (voltage < 10) {
                        voltageText.setText(String.format("%.1fV", voltage / 1.0));
                    } else {
                        voltageText.setText(String.format("%.1fmV", voltage / 1.0));
                    }
                } else {
                    voltageText.setText(String.format("%.1fV", voltage / 1000.0));
                }
                int batteryMah = (int) (batteryCapacity * power / 100) / 10 * 10;
                capacityText.setText(batteryMah + "mAh");
                percentageText.setText(power + "");
                // The values are set before the first-time check, so the arc and the text hold the
                // real level even before the intro animation starts.
                batteryProgressView.setValues(power);
                // First broadcast only: animateBatteryLevel counts up from 0 to the batteryLevel
                // stored above.
                if (!batteryAnimated) {
                    batteryAnimated = true;
                    animateBatteryLevel();
                } else {
                    percentageText.setText(power + "");
                    batteryProgressView.setValues(power);
                }
                // The charging branch fills the estimate texts. Every write to the charge card is
                // guarded by isRecordTimeShown, so today's recorded charge time, once shown, is
                // not overwritten.
                if (isCharging) {
                    if (!isRecordTimeShown) {
                        chargeInfoText.setText(R.string.ing_time_left);
                    }
                    // At 100% the stored trickle_is_finish flag separates a finished charge, which
                    // hides the time row and shows the complete text, from the trickle phase,
                    // which still shows a countdown.
                    if (power == 100) {
                        if (PreferencesProvider.getLocalStatShared(context).getBoolean("trickle_is_finish", false)) {
                            timeLayout.setVisibility(View.GONE);
                            completeText.setVisibility(View.VISIBLE);
                            chargeStateText.setText(":");
                        } else {
                            timeLayout.setVisibility(View.VISIBLE);
                            completeText.setVisibility(View.GONE);
                            chargeStateText.setText(R.string.masdibjtext_ischarge);
                        }
                    } else {
                        timeLayout.setVisibility(View.VISIBLE);
                        completeText.setVisibility(View.GONE);
                        chargeStateText.setText(R.string.masdibjtext_ischarge);
                    }
                    // The plug type picks the per-percent charging rate. AC, which is also the
                    // default when the extra is missing, uses getChargingTimeForOnePercent(true);
                    // USB and wireless use false. Any other value skips the time update.
                    int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
                    long[] timeToReachFull;

                    switch (chargePlug) {
                        case BatteryManager.BATTERY_PLUGGED_AC:
                            // Time to full is the missing percentage times the time per percent;
                            // getHMStringByTime splits it into hours at index 0 and minutes at
                            // index 1.
                            timeToReachFull = BatteryUtils.getHMStringByTime((100 - power) * DeviceStateUtils.getChargingTimeForOnePercent(true));

                            // Zero hours hides the hour views. One to nine hours are zero-padded,
                            // so 3 shows as "03", and ten or more print as they are.
                            if (timeToReachFull[0] == 0) {
                                hourText.setVisibility(View.GONE);
                                hourUnitText.setVisibility(View.GONE);
                                if (!isRecordTimeShown) {
                                    chargeHourText.setText("0" + "");
                                }
                            } else {
                                if (timeToReachFull[0] < 10) {
                                    hourText.setVisibility(View.VISIBLE);
                                    hourUnitText.setVisibility(View.VISIBLE);
                                    hourText.setText("0" + timeToReachFull[0]);
                                    if (!isRecordTimeShown) {
                                        chargeHourText.setText("0" + timeToReachFull[0] + "");
                                    }
                                } else {
                                    hourText.setVisibility(View.VISIBLE);
                                    hourUnitText.setVisibility(View.VISIBLE);
                                    hourText.setText(timeToReachFull[0] + "");
                                    if (!isRecordTimeShown) {
                                        chargeHourText.setText(timeToReachFull[0] + "" + "");
                                    }
                                }
                            }

                            // Minutes below 10 are zero-padded, except at 100%, where the minute
                            // texts show the stored trickle_TIME minutes (default 15) instead: 1
                            // to 9 padded, a negative value shown as 15, and 0 or 10 and more as
                            // they are. At 100% with the trickle finished, the minute texts stay
                            // unchanged.
                            if (timeToReachFull[1] < 10) {
                                if (power == 100) {
                                    if (!PreferencesProvider.getLocalStatShared(context).getBoolean("trickle_is_finish", false)) {
                                        int trickleMinute = PreferencesProvider.getLocalStatShared(context).getInt("trickle_TIME", 15);
                                        if (trickleMinute < 10 && trickleMinute > 0) {
                                            minuteText.setText("0" + trickleMinute);
                                            if (!isRecordTimeShown) {
                                                chargeMinuteText.setText("0" + trickleMinute + "");
                                            }
                                        } else {
                                            if (trickleMinute < 0) {
                                                minuteText.setText("15");
                                                if (!isRecordTimeShown) {
                                                    chargeMinuteText.setText("15");
                                                }
                                            } else {
                                                minuteText.setText(trickleMinute + "");
                                                if (!isRecordTimeShown) {
                                                    chargeMinuteText.setText(trickleMinute + "" + "");
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    minuteText.setText("0" + timeToReachFull[1]);
                                    if (!isRecordTimeShown) {
                                        chargeMinuteText.setText("0" + timeToReachFull[1] + "");
                                    }
                                }
                            } else {
                                minuteText.setText(timeToReachFull[1] + "");
                                if (!isRecordTimeShown) {
                                    chargeMinuteText.setText(timeToReachFull[1] + "" + "");
                                }
                            }
                            break;
                        // Same text handling as the AC case, with the non-AC charging rate.
                        case BatteryManager.BATTERY_PLUGGED_USB:
                        case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                            timeToReachFull = BatteryUtils.getHMStringByTime((100 - power) * DeviceStateUtils.getChargingTimeForOnePercent(false));
                            if (timeToReachFull[0] == 0) {
                                hourText.setVisibility(View.GONE);
                                hourUnitText.setVisibility(View.GONE);
                                if (!isRecordTimeShown) {
                                    chargeHourText.setText(timeToReachFull[0] + "");
                                }
                            } else {
                                if (timeToReachFull[0] < 10) {
                                    hourText.setVisibility(View.VISIBLE);
                                    hourUnitText.setVisibility(View.VISIBLE);
                                    hourText.setText("0" + timeToReachFull[0]);
                                    if (!isRecordTimeShown) {
                                        chargeHourText.setText("0" + timeToReachFull[0] + "");
                                    }
                                } else {
                                    hourText.setVisibility(View.VISIBLE);
                                    hourUnitText.setVisibility(View.VISIBLE);
                                    hourText.setText(timeToReachFull[0] + "");
                                    if (!isRecordTimeShown) {
                                        chargeHourText.setText(timeToReachFull[0] + "" + "");
                                    }
                                }
                            }

                            if (timeToReachFull[1] < 10) {
                                if (power == 100) {
                                    if (!PreferencesProvider.getLocalStatShared(context).getBoolean("trickle_is_finish", false)) {
                                        int trickleMinute = PreferencesProvider.getLocalStatShared(context).getInt("trickle_TIME", 15);
                                        if (trickleMinute < 10 && trickleMinute > 0) {
                                            minuteText.setText("0" + trickleMinute);
                                            if (!isRecordTimeShown) {
                                                chargeMinuteText.setText("0" + trickleMinute + "");
                                            }
                                        } else {
                                            if (trickleMinute < 0) {
                                                minuteText.setText("15");
                                                if (!isRecordTimeShown) {
                                                    chargeMinuteText.setText("15");
                                                }
                                            } else {
                                                minuteText.setText(trickleMinute + "");
                                                if (!isRecordTimeShown) {
                                                    chargeMinuteText.setText(trickleMinute + "" + "");
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    minuteText.setText("0" + timeToReachFull[1]);
                                    if (!isRecordTimeShown) {
                                        chargeMinuteText.setText("0" + timeToReachFull[1] + "");
                                    }
                                }
                            } else {
                                minuteText.setText(timeToReachFull[1] + "");
                                if (!isRecordTimeShown) {
                                    chargeMinuteText.setText(timeToReachFull[1] + "" + "");
                                }
                            }
                            break;
                    }
                    // completeText is visible only after a finished trickle at 100%; in that case
                    // the charge card shows dashes for hours and minutes.
                    if (!isRecordTimeShown) {
                        if (completeText.getVisibility() == View.VISIBLE) {
                            chargeHourText.setText("--");
                            chargeMinuteText.setText("--");
                        }
                    }
                } else {
                    // Discharging clears isRecordTimeShown, so the next charge again shows the
                    // estimate until the minute tick finds a record.
                    isRecordTimeShown = false;
                    timeLayout.setVisibility(View.VISIBLE);
                    completeText.setVisibility(View.GONE);
                    chargeStateText.setText(":");
                    chargeInfoText.setText(R.string.ing_time_left);
                    hourText.setVisibility(View.VISIBLE);
                    hourUnitText.setVisibility(View.VISIBLE);
                    // Time left is the current percentage times the discharge time per percent
                    // from DeviceStateUtils. It is split and padded like the charging times but
                    // always written to the charge card.
                    long[] longTimeLeft = BatteryUtils.getHMStringByTime(power * DeviceStateUtils.getDisChargingTimeForOnePercent(((KgApplication) getActivity().getApplication())));
                    if (longTimeLeft[0] == 0) {
                        hourText.setVisibility(View.GONE);
                        hourUnitText.setVisibility(View.GONE);
                        chargeHourText.setText(longTimeLeft[0] + "");
                    } else {
                        if (longTimeLeft[0] < 10) {
                            hourText.setVisibility(View.VISIBLE);
                            hourUnitText.setVisibility(View.VISIBLE);
                            hourText.setText("0" + longTimeLeft[0]);
                            chargeHourText.setText("0" + longTimeLeft[0] + "");
                        } else {
                            hourText.setVisibility(View.VISIBLE);
                            hourUnitText.setVisibility(View.VISIBLE);
                            hourText.setText(longTimeLeft[0] + "");
                            chargeHourText.setText(longTimeLeft[0] + "" + "");
                        }
                    }
                    if (longTimeLeft[1] < 10) {
                        minuteText.setText("0" + longTimeLeft[1]);
                        chargeMinuteText.setText("0" + longTimeLeft[1] + "");
                    } else {
                        minuteText.setText(longTimeLeft[1] + "");
                        chargeMinuteText.setText(longTimeLeft[1] + "" + "");
                    }
                }
            } else if ("update_countdown_action".equals(intent.getAction())) {
                // Countdown minutes from the sender: 0 shows "01", a negative value shows "15", 1
                // to 9 are zero-padded, and 10 or more print as they are. Only the main minute
                // text changes.
                int intExtra = intent.getIntExtra("countdown_extra", 0);
                if (intExtra == 0) {
                    minuteText.setText("01");
                } else if (intExtra >= 10 || intExtra < 0) {
                    if (intExtra < 0) {
                        minuteText.setText("15");
                    } else {
                        minuteText.setText(intExtra + "");
                    }
                } else {
                    minuteText.setText("0" + intExtra);
                }
            } else if ("stop_trickle_action".equals(intent.getAction())) {
                // The trickle has ended: the time row is hidden and the complete text shown,
                // matching the 100%-and-finished state of the battery branch.
                timeLayout.setVisibility(View.GONE);
                completeText.setVisibility(View.VISIBLE);
                chargeStateText.setText(":");
                if (!isRecordTimeShown) {
                    chargeInfoText.setText(R.string.ing_time_left);
                }
            } else if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                // ACTION_TIME_TICK arrives once a minute. While charging, the first charge record
                // for today's date, formatted as MM-dd-yyyy with an English locale, replaces the
                // estimate on the charge card. A missing service or a failing lookup ends in the
                // empty catch and leaves the texts as they were.
                try {
                    if (isCharging) {
                        SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH);
                        String date = df.format(Calendar.getInstance().getTime());
                        List<RecordItem> itemList = batteryService.getChargeRecordListByDate(date);
                        if (itemList != null && itemList.size() > 0) {
                            // The duration in milliseconds is split into whole hours and minutes:
                            // 5,400,000 ms gives 1 hour, then (5,400,000 - 3,600,000) / 60 / 1000
                            // = 30 minutes. Minutes are not zero-padded here.
                            long totalTime = itemList.get(0).endTime - itemList.get(0).startTime;
                            if (totalTime > 0) {
                                isRecordTimeShown = true;
                                chargeInfoText.setText(R.string.dc);
                                long hours = totalTime / 1000 / 60 / 60;
                                long minutes = (totalTime - hours * 1000 * 60 * 60) / 60 / 1000;
                                chargeHourText.setText(hours + "");
                                chargeMinuteText.setText(minutes + "");
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    };
    /**
     * Index into adPriorityList of the entry being tried; reset to 0 on each resume and moved
     * forward by both ad listeners on failure.
     */
    private int adFailCount = 0;
    /**
     * Time of the last AdMob request; loadAdAt sends another only after 2 minutes, and onAdOpened
     * sets it back to 0.
     */
    private long lastAdRequestTime = 0;
    private RefreshLayout.OnRefreshListener<ScrollView> refreshListener = new RefreshLayout.OnRefreshListener<ScrollView>() {
        @Override
        public void onRefresh(RefreshLayout<ScrollView> refreshLayout) {

        }
    };
    /**
     * Tries the ad source at position adFailCount of the priority list; any type it does not
     * recognise is treated as an AdMob banner. The failure listeners call it again with the next
     * index, which gives a waterfall that stops once the index reaches the list size. With
     * ["facebook", "admob_banner"], a Facebook error moves on to index 1, and an AdMob failure
     * moves to index 2, where the method returns.
     */
    private void loadAdAt(int adFailCount) {
        try {
            if (adFailCount >= adPriorityList.size()) {
                return;
            }
            String adType = "admob_banner";
            try {
                adType = adPriorityList.get(adFailCount);
            } catch (Exception e) {

            }
            // Facebook loads are throttled to one per 10 minutes; the time is stamped when the
            // request is sent, whatever its outcome.
            if ("facebook".equalsIgnoreCase(adType)) {
                // load facebook ad
                if (System.currentTimeMillis() - lastFbAdLoadTime > 10 * 60 * 1000) {
                    loadFacebookAd();
                    lastFbAdLoadTime = System.currentTimeMillis();
                }
            } else if ("admob_banner".equalsIgnoreCase(adType)) {
                // Inside the 2-minute window the method returns without trying a later entry, so
                // the chain stops there. The stamp below is written only when a request is
                // actually sent.
                if (System.currentTimeMillis() - lastAdRequestTime > 2 * 60 * 1000) {
                    initAdmobBanner();
                    requestAdmobAd();
                } else {
                    return;
                }
                lastAdRequestTime = System.currentTimeMillis();
            } else if ("none".equalsIgnoreCase(adType)) {
                hideNativeAd();
            } else {
                // load admob banner
                if (System.currentTimeMillis() - lastAdRequestTime > 2 * 60 * 1000) {
                    initAdmobBanner();
                    requestAdmobAd();
                } else {
                    return;
                }
                lastAdRequestTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
        }
    }
    /**
     * Called once from onCreateView after rootView is inflated, which initAds and every
     * findViewById here depend on. It sets up the handler that shows the optimize count, binds
     * views and click handlers, wires the scroll snapping and creates the PowerProfile used later
     * by loadPowerProfile.
     */
    private void initViews() {
        initAds();
        app = (KgApplication) getActivity().getApplication();
        // Built on the thread that runs initViews; it receives the running-app count from the
        // worker thread started in onResume and drops any message that arrives while the activity
        // is finishing.
        countHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // Message 18 carries the running-app count in obj. The badge counts up from the
                // settings count to the sum over 800 ms; for example 2 settings items and 3 apps
                // animate from 2 to 5. A sum of 0 or less hides the badge.
                if (msg.what == 18) {
                    int count1 = (int) msg.obj;
                    int count2 = getOptimizeCount();
                    if (optimizeCountText != null) {
                        final int count = count1 + count2;
                        if (count <= 0) {
                            optimizeCountText.setVisibility(View.GONE);
                        } else {
                            optimizeCountText.setVisibility(View.VISIBLE);
                            ValueAnimator va = ValueAnimator.ofInt(count2, count);
                            va.setDuration(800);
                            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    if (optimizeCountText != null) {
                                        int currentValue = (int) animation.getAnimatedValue();
                                        optimizeCountText.setText(currentValue + "");
                                    }
                                }
                            });
                            va.start();
                        }
                    }
                }
                super.handleMessage(msg);
            }
        };
        isRecordTimeShown = false;
        // AQuery over rootView. Its clicked calls below bind handlers by method name, so
        // onDrainAction, onChargeAction, onSaveModeAction, onDetailsAction and onBP must stay
        // public and take a single View.
        viewQuery = new AQuery(getActivity(), rootView);
        adLayout = rootView.findViewById(R.id.ll_ad);
        timeLayout = (LinearLayout) rootView.findViewById(R.id.linear_time);
        completeText = (TextView) rootView.findViewById(R.id.text_complete);
        hourText = (TextView) rootView.findViewById(R.id.text_hour_activity_main);
        hourUnitText = (TextView) rootView.findViewById(R.id.text_hour_unit_activity_main);
        minuteText = (TextView) rootView.findViewById(R.id.text_minute_activity_main);
        capacityText = (TextView) rootView.findViewById(R.id.capacity_value);
        temperatureText = (TextView) rootView.findViewById(R.id.temperature_value);
        voltageText = (TextView) rootView.findViewById(R.id.voltage_value);
        percentageText = (TextView) rootView.findViewById(R.id.volume_persentage);
        batteryProgressView = (ArcView) rootView.findViewById(R.id.mainBatteryProgressBar);
        chargeStateText = (TextView) rootView.findViewById(R.id.text_ischarge);
        optimizeButton = rootView.findViewById(R.id.optimize_button);
        optimizeCountText = (TextView) rootView.findViewById(R.id.optimize_image);
        optimizeText = (TextView) rootView.findViewById(R.id.optimize_text);
        boostDescText = (TextView) rootView.findViewById(R.id.tv_device_item_desc_1);
        voiceCallDescText = (TextView) rootView.findViewById(R.id.tv_device_item_desc_2);
        videoDescText = (TextView) rootView.findViewById(R.id.tv_device_item_desc_3);
        chargeHourText = (TextView) rootView.findViewById(R.id.tv_charge_card_hour);
        chargeMinuteText = (TextView) rootView.findViewById(R.id.tv_charge_card_minute);
        quickChargeCountText = (TextView) rootView.findViewById(R.id.tv_boost_times);
        healthChargeCountText = (TextView) rootView.findViewById(R.id.tv_health_times);
        totalChargeCountText = (TextView) rootView.findViewById(R.id.tv_total_times);
        chargeInfoText = (TextView) rootView.findViewById(R.id.tv_charge_info);
        // Runs before the layout pass, so the button has no width yet when optimizeAnima computes
        // where its slide ends.
        optimizeAnima();
        // Run on a new thread from onResume, because countRunningApps may sleep while it waits for
        // the service; the result comes back through countHandler.
        countRunnable = new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 18;
                msg.obj = countRunningApps();
                countHandler.sendMessage(msg);
            }
        };
        // Starting texts, kept until the first battery broadcast fills them.
        chargeStateText.setText(":");
        chargeInfoText.setText(R.string.ing_time_left);
        // The battery circle and the save text both open optimization; the two detail views share
        // one handler, which logs which of them was tapped.
        viewQuery.id(R.id.circle_rl_shadow).clicked(this, "onDrainAction");
        viewQuery.id(R.id.tv_save).clicked(this, "onDrainAction");
        viewQuery.id(R.id.ll_charge_card).clicked(this, "onChargeAction");
        viewQuery.id(R.id.ll_save_mode).clicked(this, "onSaveModeAction");
        viewQuery.id(R.id.ll_battery_center).clicked(this, "onDetailsAction");
        viewQuery.id(R.id.details_layout).clicked(this, "onDetailsAction");
        viewQuery.id(R.id.ll_battery_repair).clicked(this, "onBP");
        batteryShadowLayout = (LinearLayout) rootView.findViewById(R.id.linear_battery_height_shadow);
        alphaView = rootView.findViewById(R.id.alpha_view);
        scrollView = (CusScrollView) rootView.findViewById(R.id.cus_scroll_view);
        // Read from the layout params rather than the measured size, so the value is there before
        // layout.
        topBlankHeight = rootView.findViewById(R.id.top_blank_view).getLayoutParams().height;
        scrollView.setFlingListener(this);
        // Snaps the header after a touch is released. ACTION_DOWN returns true; ACTION_UP and
        // ACTION_MOVE return false, so the scroll view handles them as well.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        return true;
                    case MotionEvent.ACTION_UP:
                        touchStartY = scrollView.touchDownY;
                        boolean needScroll = scrollView.getScrollY() >= topBlankHeight;
                        // Flinging is allowed only once the header has scrolled fully away; below
                        // that, the release is handled by the snap logic here.
                        scrollView.setAbleOfFling(needScroll);
                        // A positive dy means the finger moved up. With topBlankHeight 300 and
                        // offset 100, a 40-pixel upward drag scrolls on to 300, while a 5-pixel
                        // upward move counts as a tap and scrolls back to 0.
                        int dy = touchStartY - (int) event.getRawY();
                        // long drags and short taps snap the header in opposite directions, both only
                        // while the header still shows
                        if (Math.abs(dy) > 10) {
                            if (dy > 0) {
                                if (scrollView.getScrollY() < topBlankHeight) {
                                    isExpanded = true;
                                    animateScroll(scrollView.getScrollY(), topBlankHeight);
                                }
                            } else if (dy < 0) {
                                if (scrollView.getScrollY() < topBlankHeight) {
                                    isExpanded = false;
                                    animateScroll(scrollView.getScrollY(), 0);
                                }
                            }
                        } else if (scrollView.getScrollY() < topBlankHeight) {
                            if (dy > 0) {
                                isExpanded = false;
                                animateScroll(scrollView.getScrollY(), 0);
                            } else if (dy < 0) {
                                isExpanded = true;
                                animateScroll(scrollView.getScrollY(), topBlankHeight);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int scrollViewY = v.getScrollY();
                        int height = v.getHeight();
                        // Marks the last 300 pixels of content: child height 2000, offset 1500 and
                        // view height 300 leave 200 pixels below the viewport, so isNearBottom
                        // becomes true.
                        if (scrollView.getChildAt(0).getMeasuredHeight() - (scrollViewY + height) < 300) {
                            isNearBottom = true;
                        } else {
                            isNearBottom = false;
                        }
                        return false;
                }
                return false;
            }
        });
        // Created once here; loadPowerProfile reads its values through the keys that its static
        // fields hold.
        powerProfile = new PowerProfile(getContext());
        DeviceStateUtils.getBatteryCapacity(getContext());
    }
    /**
     * Shared rebuild entry for the bluetooth and signal callbacks.
     */
    private void refreshDrainItems() {
        buildDrainItems();
    }
    /**
     * Builds powerValues from the public static fields of PowerProfile whose names start with
     * POWER. Each such field holds a profile key, and the key's average power is stored under it.
     * It must run before buildDrainItems, as every PowerCalculator takes this map; onResume's
     * delayed task keeps that order.
     */
    private void loadPowerProfile() {
        powerValues = new HashMap<>();
        for (Field f : PowerProfile.class.getDeclaredFields()) {
            // public static (and final, except where an instrumented copy of the class drops it)
            if ((f.getModifiers() & (Modifier.PUBLIC | Modifier.STATIC)) == (Modifier.PUBLIC | Modifier.STATIC)) {
                String type = f.getName();
                if (type.startsWith("POWER") && powerProfile != null) {
                    try {
                        // The field is static, so the argument to get is ignored and the key
                        // string is returned.
                        String e = (String) f.get(type);
                        // cpu.speeds has one value per speed step, stored under the key with the
                        // step index appended, e.g. cpu.speeds0 and cpu.speeds1 for two steps in
                        // cluster 0. If getNumSpeedStepsInCpuCluster is missing or throws, one
                        // step is assumed.
                        if ("cpu.speeds".equals(e)) {
                            int numSpeedSteps;
                            try {
                                numSpeedSteps = powerProfile.getNumSpeedStepsInCpuCluster(0);
                            } catch (Throwable t) {
                                numSpeedSteps = 1;
                            }
                            for (int j = 0; j < numSpeedSteps; ++j) {
                                powerValues.put(e + j, powerProfile.getAveragePower(e, j));
                            }
                        } else {
                            powerValues.put(e, powerProfile.getAveragePower(e));
                        }
                    } catch (Throwable t) {
                        // A key that fails is printed and skipped; the remaining fields are still
                        // read.
                        t.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * An absent or unknown SIM clears hasSimCard, which then stays false for this fragment: no
     * call scenarios are built and no signal listener is registered, so gsmSignalStrength stays -1
     * and bluetooth events never trigger a rebuild.
     */
    private void checkSimState() {
        TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT || telephonyManager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) {
            hasSimCard = false;
        }
        if (hasSimCard) {
            telephonyManager.listen(signalStrengthListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
    }
    /**
     * Registered by checkSimState and removed in onPause with LISTEN_NONE. It stores the GSM
     * signal value and rebuilds drainItems once bluetoothState is known.
     */
    PhoneStateListener signalStrengthListener = new PhoneStateListener() {
        @Override
        public void onSignalStrengthsChanged(SignalStrength ss) {
            super.onSignalStrengthsChanged(ss);
            gsmSignalStrength = ss.getGsmSignalStrength();
            if (bluetoothState == -1) {
                return;
            }
            refreshDrainItems();
        }
    };
    /**
     * Recreates the list in a fixed order: standby, Wi-Fi, GPS, music and video always, then voice
     * and video calls only when there is a SIM. Each item gets a title, its scenario code in day
     * and an icon drawable id in count, and fillDrainItem then adds its time.
     */
    private void buildDrainItems() {
        drainItems.clear();
        UsageRecord standBy = new UsageRecord();
        standBy.title = getString(R.string.rfsdnbv);
        standBy.day = 10;
        standBy.count = R.drawable.standby;
        fillDrainItem(standBy);
        drainItems.add(standBy);
        UsageRecord wifi = new UsageRecord();
        wifi.title = getString(R.string.wifbcvbyhnrfv);
        wifi.day = 18;
        wifi.count = R.drawable.wifi_icon;
        fillDrainItem(wifi);
        drainItems.add(wifi);
        UsageRecord gps = new UsageRecord();
        gps.title = getString(R.string.activity_detail_item_time_gps);
        gps.day = 12;
        gps.count = R.drawable.settings_app_gps_on;
        fillDrainItem(gps);
        drainItems.add(gps);
        UsageRecord music = new UsageRecord();
        music.title = getString(R.string.activity_detail_item_time_audio);
        music.day = 13;
        music.count = R.drawable.audio_icon;
        fillDrainItem(music);
        drainItems.add(music);
        UsageRecord video = new UsageRecord();
        video.title = getString(R.string.activity_detail_item_time_video);
        video.day = 14;
        video.count = R.drawable.video_icon;
        fillDrainItem(video);
        drainItems.add(video);
        if (hasSimCard) {
            UsageRecord voiceCall = new UsageRecord();
            voiceCall.title = getString(R.string.activity_detail_item_time_voicecall);
            voiceCall.day = 16;
            voiceCall.count = R.drawable.voice_call;
            fillDrainItem(voiceCall);
            drainItems.add(voiceCall);

            UsageRecord videoCall = new UsageRecord();
            videoCall.title = getString(R.string.vtidac);
            videoCall.day = 17;
            videoCall.count = R.drawable.video_call;
            fillDrainItem(videoCall);
            drainItems.add(videoCall);
        }
    }
    /**
     * Writes three descriptions from drainItems, matched on day: 10 goes to boostDescText, 16 to
     * voiceCallDescText and 14 to videoDescText. Other items are skipped.
     */
    private void updateDrainTexts() {
        try {
            boolean hasValue = false;
            boolean hasVideoCall = false;
            boolean hasVoiceCall = false;
            for (UsageRecord item : drainItems) {
                if (item.day == 10) {
                    // The text is written only if hours or minutes are nonzero; when both are zero
                    // the previous text stays.
                    if (item.year != 0 || item.month != 0) {
                        boostDescText.setText(item.month + getString(R.string.ming_hour_unit) + item.year + getString(R.string.maoilknute_unit));
                    }
                } else if (item.day == 16) {
                    if (item.year != 0 || item.month != 0) {
                        voiceCallDescText.setText(item.month + getString(R.string.ming_hour_unit) + item.year + getString(R.string.maoilknute_unit));
                    }
                    hasVoiceCall = true;
                } else if (item.day == 14) {
                    if (item.year != 0 || item.month != 0) {
                        videoDescText.setText(item.month + getString(R.string.ming_hour_unit) + item.year + getString(R.string.maoilknute_unit));
                    }
                    hasVideoCall = true;
                }
                // Any item at all sets hasValue, so the standby text turns to N/A only for an
                // empty list.
                hasValue = true;
            }
            if (!hasValue) {
                boostDescText.setText(getString(R.string.na));
            }
            // Without a SIM there is no code-16 item, so the voice call text shows N/A.
            if (!hasVoiceCall) {
                voiceCallDescText.setText(getString(R.string.na));
            }
            if (!hasVideoCall) {
                videoDescText.setText(getString(R.string.na));
            }
        } catch (Exception e) {
        }
    }
    /**
     * Needs rootView. It loads the priority list and prepares the Facebook layout; the actual
     * requests start from resetAndLoadAd in onResume.
     */
    private void initAds() {
        admobContainer = (FrameLayout) rootView.findViewById(R.id.layout_admob);
        loadAdPriorityList();
        initNativeAdView();
    }
    /**
     * Runs on the worker thread. It waits up to 20 x 100 ms = 2 seconds for batteryService, which
     * onServiceConnection sets, then collects the whitelisted package names and passes them to
     * RunningAppUtil. Without the service the whitelist is empty. Returns null once the activity
     * is gone.
     */
    private List<AppStat> queryRunningApps() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return null;
        }
        List<String> whiteList = new ArrayList<>();
        try {
            int i = 0;
            while (null == batteryService && i < 20) {
                SystemClock.sleep(100);
                i++;
            }
            if (null != batteryService) {
                List<WhiteListItem> items = batteryService.findAllWhiteList();
                for (WhiteListItem item : items) {
                    whiteList.add(item.getPackageinfo());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<AppStat> result = RunningAppUtil.getRunningAppData(getContext(), whiteList);
        return result;
    }
    /**
     * Number of running apps for the optimize badge; 0 when the query returns null or throws.
     */
    private int countRunningApps() {
        int runningAppCount = 0;
        try {
            List<AppStat> runningApps = queryRunningApps();
            if (runningApps != null) {
                runningAppCount = runningApps.size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return runningAppCount;
    }
    /**
     * Inflated against nativeAdContainer for its layout params but not attached; inflateAd adds it
     * when a Facebook ad loads.
     */
    private void initNativeAdView() {
        nativeAdContainer = (NativeAdLayout) rootView.findViewById(R.id.nativeAdContainer);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fbAdLayout = (RelativeLayout) inflater.inflate(R.layout.facebook_native_ads, nativeAdContainer, false);
    }
    /**
     * Creates the AdView only once; later calls keep the existing view, size, unit id and
     * listener.
     */
    private void initAdmobBanner() {
        if (null == admobView) {
            admobView = new AdView(getContext());
            admobView.setAdSize(AdSize.O00000oO);
            admobView.setAdUnitId(BatteryUtils.getAdmobBannerRandomAdId("O_A"));
            admobView.setAdListener(new AdMobListener());
        }
    }
    /**
     * Priority names for MAIN_PAGE. An exception, a null list or an empty list falls back to a
     * single admob_banner entry, so the list is never empty after this.
     */
    private void loadAdPriorityList() {
        try {
            adPriorityList = AdPriorityManager.getInstance().getPriorityList("MAIN_PAGE", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adPriorityList == null || adPriorityList.size() == 0) {
            adPriorityList = new ArrayList<String>();
            adPriorityList.add("admob_banner");
        }
    }
    /**
     * Each call builds a new NativeAd, with the placement id taken from ServerConfigHelper and the
     * second argument as the fallback; the result arrives in FacebookAdListener.
     */
    private void loadFacebookAd() {
        fbNativeAd = new NativeAd(getContext(), ServerConfigHelper.getFbAdId("MAIN_PAGE", "YOUR_FB_PLACEMENT_ID"));
        fbNativeAd.setAdListener(new FacebookAdListener());
        fbNativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
    }
    /**
     * Does nothing until initAdmobBanner has created the view; loadAdAt calls the two in that
     * order.
     */
    private void requestAdmobAd() {
        if (null != admobView) {
            AdRequest request = AdRequestFactory.getAdRequestBuilder().build();
            admobView.loadAd(request);
        }
    }
    /**
     * Each resume starts the waterfall again at the first priority entry.
     */
    private void resetAndLoadAd() {
        adFailCount = 0;
        loadAdAt(adFailCount);
    }
    /**
     * Receives the service binding; after this the charge counters, the whitelist lookup and the
     * minute-tick record lookup can use it.
     */
    public void onServiceConnection(IBatteryService batteryService) {
        this.batteryService = batteryService;
        initCountChargeTitle();
    }
    /**
     * Fills the quick, health and total charge counts from the service. Any exception, including
     * one from a service not yet set, leaves the three texts unchanged.
     */
    public void initCountChargeTitle() {
        try {
            int quickTimes = batteryService.getQuickChargeCount();
            quickChargeCountText.setText(quickTimes + "");
            int healthTimes = batteryService.getHealthChargeCount();
            healthChargeCountText.setText(healthTimes + "");

            int totalTimes = batteryService.getTotalChargeCount();
            totalChargeCountText.setText(totalTimes + "");
        } catch (Exception e) {
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view and everything initViews sets up are created once per fragment instance
        // and returned again on later calls.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main, null);
            initViews();
        }
        return rootView;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    /**
     * Clears view references, so the null checks in animator callbacks skip any work that finishes
     * after destruction.
     */
    @Override
    public void onDestroy() {
        capacityText = null;
        temperatureText = null;
        voltageText = null;
        percentageText = null;
        circleProgressBar = null;
        drawerLayout = null;
        hourText = null;
        hourUnitText = null;
        minuteText = null;
        chargeStateText = null;
        optimizeCountText = null;
        optimizeButton = null;
        optimizeText = null;
        timeLayout = null;
        completeText = null;
        viewQuery.clear();
        super.onDestroy();
    }
    /**
     * Undoes onResume's registrations; unregistering a receiver that was never registered throws,
     * and the exception is printed and ignored.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            getContext().unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(signalStrengthListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The capacity is read before the receiver is registered, because the sticky battery
        // broadcast is delivered on registration and needs it to compute mAh.
        batteryCapacity = DeviceStateUtils.getBatteryCapacity(app);
        resetAndLoadAd();
        drawerLayout = (DrawerLayout) rootView.findViewById(R.id.drawer_layout);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction("stop_trickle_action");
        filter.addAction("update_countdown_action");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        try {
            getActivity().registerReceiver(batteryReceiver, filter);
        } catch (Exception e) {
        }
        // runningAppList is only ever set to null in this class, so each resume starts a new
        // counting thread and shows the settings-only count until countHandler animates to the
        // total.
        if (runningAppList == null) {
            Thread countThread = new Thread(countRunnable);
            countThread.start();
            int optimizeCount = getOptimizeCount();
            if (optimizeCount <= 0) {
                optimizeCountText.setVisibility(View.GONE);
            } else {
                optimizeCountText.setVisibility(View.VISIBLE);
                optimizeCountText.setText(optimizeCount + "");
            }
        }
        // Shows the last stored temperature at once; 0 means no reading yet and shows N/A.
        String temperatureTxt = temperature != 0 ? (app.isCelsiusLocal() ? temperature + "\u00B0C" : DeviceStateUtils.temperatureConvert2Fahrenheit(temperature) + "\u00B0F") : "N/A";
        temperatureText.setText(temperatureTxt);
        // One second later, on scrollHandler's thread: load the power values, check the SIM, build
        // the scenarios, then write their texts. The order matters, since each step reads what the
        // one before it set.
        scrollHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                loadPowerProfile();
                checkSimState();
                buildDrainItems();
                updateDrainTexts();
            }
        }, 1000);
    }
    @Override
    public boolean flingFinished() {
        isFlingFinished();
        return false;
    }
    public void onDrainAction(View view) {
        FlurryAgent.logEvent("MainPage-Optimize");
        // Clears runningAppList before opening the optimize screen.
        runningAppList = null;
        startActivity(new Intent(getContext(), OptimizeActivity.class));
    }
    public void onDetailsAction(View view) {
        // Logs which of the two bound views was tapped, opens the details screen and closes the
        // drawer found in onResume.
        FlurryAgent.logEvent(view.getId() == R.id.details_layout ? "MainPage-InfoDetail" : "MainPage-SideSliderDetail");
        startActivity(new Intent(getContext(), DetailsActivity.class));
        drawerLayout.closeDrawers();
    }
    public void onChargeAction(View view) {
        FlurryAgent.logEvent("MainPage-Charge");
        startActivity(new Intent(getContext(), ChargeDetailActivity.class));
    }
    public void onBP(View view) {
        // Opens the repair screen and closes the drawer, like onDetailsAction.
        FlurryAgent.logEvent("MainPage-BatteryRepair");
        startActivity(new Intent(getContext(), BatteryRepairActivity.class));
        drawerLayout.closeDrawers();
    }
    /**
     * Puts adView into nativeAdContainer, fills its call-to-action, advertiser name, body and
     * sponsored label, adds an AdChoicesView and registers views for clicks. Server flags for the
     * placement decide which views are clickable; the body is hidden when it has no text.
     */
    public void inflateAd(NativeAd nativeAd, View adView) {
        nativeAd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && v.getId() != R.id.nativeAdCallToAction) {

                }
                return false;
            }
        });
        // Removing first keeps a single ad view in the container across reloads.
        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(adView);
        ImageView nativeAdIcon = adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = adView.findViewById(R.id.nativeAdBody);
        MediaView nativeAdMedia = adView.findViewById(R.id.nativeAdMedia);
        Button nativeAdCallToAction = adView.findViewById(R.id.nativeAdCallToAction);
        FrameLayout fl = (FrameLayout) adView.findViewById(R.id.layout_fb_image);
        TextView sponsored = adView.findViewById(R.id.native_ad_sponsored_label);

        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        if (TextUtils.isEmpty(nativeAd.getAdBodyText())) {
            nativeAdBody.setVisibility(View.GONE);
        } else {
            nativeAdBody.setVisibility(View.VISIBLE);
        }
        sponsored.setText(nativeAd.getSponsoredTranslation());
        LinearLayout adChoicesContainer = (LinearLayout) rootView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(getContext(), nativeAd, nativeAdContainer);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adChoicesView, 0);
        // Only views allowed by the MAIN_PAGE flags go into the clickable list; media and icon are
        // passed to registerViewForInteraction separately in any case.
        List<View> views = new ArrayList<>();
        FeatureFlags flags = ServerConfigHelper.getFbClickSetting("MAIN_PAGE");
        if (flags.mediaClickable) {
            views.add(nativeAdMedia);
        }
        if (flags.iconClickable) {
            views.add(nativeAdIcon);

        }
        if (flags.callToActionClickable) {
            views.add(nativeAdCallToAction);

        }
        if (flags.titleClickable) {
            views.add(nativeAdTitle);

        }
        if (flags.bodyClickable) {
            views.add(nativeAdBody);
        }

        nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, views);
    }
    /**
     * Counts the arc and the percentage text up from 0 to batteryLevel over 1500 ms each. The arc
     * keeps ValueAnimator's default accelerate-decelerate interpolator while the text runs linear,
     * so they move at different rates but end together. The end value is fixed when the animators
     * are created.
     */
    private void animateBatteryLevel() {
        ValueAnimator va1 = ValueAnimator.ofInt(0, batteryLevel);
        va1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (int) animation.getAnimatedValue();
                if (batteryProgressView != null) {
                    batteryProgressView.setValues(currentValue);
                }
            }
        });
        va1.setDuration(1500);
        ValueAnimator va2 = ValueAnimator.ofInt(0, batteryLevel);
        va2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (int) animation.getAnimatedValue();
                if (percentageText != null) {
                    percentageText.setText(currentValue + "");
                }
            }
        });
        va2.setDuration(1500);
        va2.setInterpolator(new LinearInterpolator());
        va2.start();
        va1.start();
    }
    /**
     * Hides the optimize text and badge, slides the button from -500 to its width over 800 ms
     * after a 300 ms delay, then fades the text and badge back in over 500 ms. The button is made
     * visible when the slide starts.
     */
    public void optimizeAnima() {
        optimizeText.animate().alpha(0);
        optimizeCountText.animate().alpha(0);
        float btnLeft = optimizeButton.getWidth();
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(optimizeButton, "translationX", -500f, btnLeft);
        slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (optimizeButton != null) {
                    optimizeButton.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1f);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Each frame starts a property animation toward the current value, so the
                        // fade follows this 500 ms animator.
                        Float value = (Float) animation.getAnimatedValue();
                        if (optimizeText != null) {
                            optimizeText.animate().alpha(value);
                        }
                        if (optimizeCountText != null) {
                            optimizeCountText.animate().alpha(value);
                        }
                    }
                });
                valueAnimator.setDuration(500);
                valueAnimator.start();
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        slideAnimator.setDuration(800);
        slideAnimator.setStartDelay(300);
        slideAnimator.start();
    }
    public void onSaveModeAction(View view) {
        startActivity(new Intent(getContext(), SaverActivity.class));
    }
    /**
     * Counts settings worth changing, only below Android N: manual brightness, a screen timeout
     * over 30 seconds, bluetooth on, sync on, and on KitKat or older, mobile data on. The result
     * is 0 to 5, and always 0 on N and later; manual brightness with a 60-second timeout gives 2.
     */
    public int getOptimizeCount() {
        int optimizeCount = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            boolean isAutoBrightness = DeviceStateUtils.isAutoBrightness(getContext());
            int offTime = DeviceStateUtils.getScreenOffTimeout(getContext());
            boolean bluetoothStatus = DeviceStateUtils.getBluetoothStatus();
            boolean syncStatus = DeviceStateUtils.getSyncStatus(getContext());
            if (!isAutoBrightness) {
                optimizeCount++;
            }
            if (offTime > (30 * 1000)) {
                optimizeCount++;
            }
            if (bluetoothStatus) {
                optimizeCount++;
            }
            if (syncStatus) {
                optimizeCount++;
            }
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                boolean is2G3GOn = DeviceStateUtils.getMobileDataState(getContext(), null);
                if (is2G3GOn) {
                    optimizeCount++;
                }
            }
        }
        if (optimizeCount < 0) {
            optimizeCount = 0;
        }
        return optimizeCount;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
    /**
     * Used for the "none" priority entry.
     */
    private void hideNativeAd() {
        if (null != nativeAdContainer) {
            nativeAdContainer.setVisibility(View.GONE);
        }
    }
    @Override
    public void onScrollChange(int l, int t, int oldl, int oldt) {
        float alpha = t * 1f / topBlankHeight;
        alphaView.setAlpha(alpha);
        batteryShadowLayout.setVisibility(alpha < 0.1f ? View.VISIBLE : View.GONE);
    }
    /**
     * On a new thread, polls ScrollView's private mScroller by reflection every 100 ms until it
     * reports finished, then sends message 1 with the current offset to scrollHandler. A null
     * scroller sends the message at once; if the field cannot be read, the exception is printed
     * and no snap happens.
     */
    public void isFlingFinished() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Class sclass = Class.forName(ScrollView.class.getName());
                    Field field = sclass.getDeclaredField("mScroller");
                    field.setAccessible(true);
                    OverScroller scroller = (OverScroller) field.get(scrollView);
                    if (scroller != null) {
                        while (true) {
                            if (!scroller.isFinished() && (scroller.getFinalY() != scrollView.getScrollY() || !scroller.isFinished())) {
                                Thread.sleep(100);
                            } else {
                                break;
                            }
                        }
                    }
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = scrollView.getScrollY();
                    scrollHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Moves the waterfall on to the next entry on failure and swaps the banner into view on
     * success.
     */
    class AdMobListener extends AdListener {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // Next priority entry; loadAdAt stops once the index reaches the list size.
            ++adFailCount;
            loadAdAt(adFailCount);
        }
        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (getActivity() == null || getActivity().isFinishing() || null == admobView) {
                return;
            }
            // Hides the native container, adds the banner back centered as the container's only
            // child, then shows the container.
            adLayout.setVisibility(View.VISIBLE);
            if (nativeAdContainer != null) {
                nativeAdContainer.setVisibility(View.GONE);
            }
            if (admobContainer != null) {
                admobContainer.setVisibility(View.GONE);
            }
            admobView.setVisibility(View.VISIBLE);
            admobContainer.removeAllViews();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            admobContainer.addView(admobView, params);
            admobContainer.setVisibility(View.VISIBLE);
        }
        @Override
        public void onAdOpened() {
            super.onAdOpened();
            // Clearing the stamp lets the next loadAdAt request a banner without waiting 2
            // minutes.
            lastAdRequestTime = 0;
        }
    }
    /**
     * On load, shows the Facebook ad in place of the AdMob container; on error, moves the
     * waterfall on to the next entry.
     */
    class FacebookAdListener implements NativeAdListener {
        @Override
        public void onAdClicked(Ad ad) {
        }
        @Override
        public void onAdLoaded(Ad ad) {
            if (ad == null || getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            try {
                if (nativeAdContainer != null) {
                    adLayout.setVisibility(View.VISIBLE);
                    nativeAdContainer.setVisibility(View.VISIBLE);
                    if (admobContainer != null) {
                        admobContainer.setVisibility(View.GONE);
                    }
                    // Drops the earlier registration before inflateAd registers the views again.
                    // fbNativeAd, the most recent request, is used rather than the ad argument.
                    fbNativeAd.unregisterView();
                    inflateAd(fbNativeAd, fbAdLayout);
                    fbNativeAd.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN && v.getId() != R.id.nativeAdCallToAction) {

                            }
                            return false;
                        }
                    });
                }
            } catch (Exception e) {
            }
        }
        @Override
        public void onError(Ad ad, AdError adError) {
            try {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                // Next priority entry, in the same way as an AdMob failure.
                adFailCount++;
                loadAdAt(adFailCount);
            } catch (Exception ex) {
            }
        }
        @Override
        public void onLoggingImpression(Ad ad) {

        }
        @Override
        public void onMediaDownloaded(Ad ad) {
        }
    }
}
