/*
 * Shows a dashboard screen with a storage arc, a junk-size readout, memory-use, CPU and battery
 * temperature cards and a battery-repair status card, each card opening its own activity. A view
 * holder owns the layout, its snap-scrolling header and the click routing, while the fragment
 * gathers values and pushes them into the holder. Battery temperature arrives through a battery
 * broadcast receiver registered in onCreate, and the junk size arrives once a bound service is
 * handed in through onServiceConnection. Work done off the main thread (the repair scan and the
 * fling wait) reports back through a handler, which updates the repair card or snaps the scroll
 * position on the main thread.
 */
package com.privira.battery.activity.center;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.OverScroller;
import android.widget.ScrollView;
import android.widget.TextView;

import com.privira.battery.IBatteryService;
import com.privira.battery.KgApplication;
import com.privira.battery.R;
import com.privira.battery.activity.BatteryRepairActivity;
import com.privira.battery.activity.CPUCoolerActivity;
import com.privira.battery.activity.ClamDownPhoneActivity;
import com.privira.battery.activity.MainActivity;
import com.privira.battery.activity.MemoryCleanActivity;
import com.privira.battery.activity.ScanJunkActivity;
import com.privira.battery.manager.BatteryRecordStore;
import com.privira.battery.model.JunkSize;
import com.privira.battery.util.AdConfig;
import com.privira.battery.util.DeviceStateUtils;
import com.privira.battery.util.PreferencesProvider;
import com.privira.battery.util.PermissionUtils;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.SystemInfo;
import com.privira.battery.view.ArcView;
import com.privira.battery.view.CusScrollView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import pub.devrel.easypermissions.EasyPermissions;

public class RepairFragment extends Fragment {

    /**
     * Raw battery-broadcast temperature in tenths of a degree, 0 until the first broadcast; it is
     * stored undivided and only scaled down when displayed.
     */
    private int batteryTemperature = 0;
    /**
     * Null until onServiceConnection runs, so every use checks it first.
     */
    private IBatteryService batteryService;
    private BatteryRecordStore repairManager;
    /**
     * Created in onCreate before any background thread can post to it; message 0 carries
     * repair-card data and message 1 asks for a scroll snap.
     */
    private Handler handler;
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                //电池温度，范围根据手机不同而不同，一般为实际温度的10倍
                int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                batteryTemperature = temperature;
                // The receiver is registered in onCreate, before onCreateView builds the holder,
                // so a broadcast can arrive while the holder is still null.
                if (viewHolder != null) {
                    viewHolder.setBatteryTempText(batteryTemperature);
                }
            }
        }
    };

    /**
     * Binds the inflated layout, snaps the header between collapsed and expanded, animates the
     * storage arc and sends clicks on the arc, button and cards to their activities.
     */
    private class RepairViewHolder implements View.OnClickListener, CusScrollView.FlingListener {


        /**
         * Finger-down Y read from the scroll view on release, compared with the release Y to tell
         * the drag direction.
         */
        private int scrollStartY;
        /**
         * True when the header has been snapped to topBlankHeight and false when snapped to 0;
         * animateScroll reads it to pick its duration, so callers set it first.
         */
        private boolean isExpanded = true;
        /**
         * Lets the storage arc animate only on the first updateStorageInfo call for this holder,
         * not on every resume.
         */
        private boolean firstLoad = true;
        /**
         * Height of the blank top view, used as the scroll offset that splits the snap zone from
         * free scrolling.
         */
        private int topBlankHeight;
        private View repairBackground;
        private View clickProxy;
        private View arcClickArea;
        private View buttonClickArea;
        private View alphaView;
        private CusScrollView scrollView;
        private ArcView arcView;
        private TextView trashFoundText;
        private TextView storageUnitText;
        private TextView storageUsageText;
        private TextView titleText;
        private TextView batteryStatusText;
        private TextView repairButtonText;
        private ImageView heartIcon;
        private TextView boostPercentText;
        private TextView cpuTempText;
        private TextView cpuTempUnitText;
        private TextView batTempText;
        private TextView batTempUnitText;


        @SuppressLint("ClickableViewAccessibility")
        RepairViewHolder(View view) {
            clickProxy = view.findViewById(R.id.area_click_proxy);
            arcClickArea = clickProxy.findViewById(R.id.fm_click_area_arc);
            buttonClickArea = clickProxy.findViewById(R.id.fm_click_area_button);


            arcView = view.findViewById(R.id.arc_view_trash);
            trashFoundText = view.findViewById(R.id.tv_trash_found);
            storageUnitText = view.findViewById(R.id.tv_storage_unit);
            storageUsageText = view.findViewById(R.id.tv_storage_usage_and_total);

            alphaView = view.findViewById(R.id.alpha_view);
            // The layout height must be a fixed pixel value for the snap thresholds below to make
            // sense.
            topBlankHeight = view.findViewById(R.id.top_blank_view).getLayoutParams().height;
            scrollView = view.findViewById(R.id.cus_scroll_view);
            scrollView.setFlingListener(this);
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Taking the down event keeps the move and up events coming to this
                            // listener.
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_UP:
                            // moveDistance is down Y minus release Y, so it is positive when the
                            // finger moved up: a press at 800 released at 750 gives 50, which
                            // passes the 10-pixel threshold and snaps to topBlankHeight.
                            scrollStartY = scrollView.touchDownY;
                            int currScrollY = scrollView.getScrollY();
                            // Flinging is allowed only once the blank header has been fully
                            // scrolled past.
                            scrollView.setAbleOfFling(currScrollY >= topBlankHeight);
                            int moveDistance = scrollStartY - (int) event.getRawY();
                            if (Math.abs(moveDistance) > 10) {
                                if (moveDistance > 0) {
                                    if (scrollView.getScrollY() < topBlankHeight) {
                                        isExpanded = true;
                                        animateScroll(scrollView.getScrollY(), topBlankHeight);
                                    }
                                } else if (moveDistance < 0) {
                                    if (scrollView.getScrollY() < topBlankHeight) {
                                        isExpanded = false;
                                        animateScroll(scrollView.getScrollY(), 0);
                                    }
                                }
                            } else if (scrollView.getScrollY() < topBlankHeight) {
                                // small moves snap the opposite way of large ones
                                if (moveDistance > 0) {
                                    isExpanded = false;
                                    animateScroll(scrollView.getScrollY(), 0);
                                } else if (moveDistance < 0) {
                                    isExpanded = true;
                                    animateScroll(scrollView.getScrollY(), topBlankHeight);
                                }
                            }
                            // Returning false lets the scroll view still handle the release
                            // itself.
                            return false;
                        default:
                            return false;
                    }
                    return false;
                }
            });
            View repairBR = view.findViewById(R.id.card_repair_br);
            View repairMB = view.findViewById(R.id.card_repair_mb);
            View repairCC = view.findViewById(R.id.card_repair_cc);
            View repairBC = view.findViewById(R.id.card_repair_bc);

            repairBackground = repairBR.findViewById(R.id.rl_background_repair);
            heartIcon = repairBR.findViewById(R.id.iv_heart);
            titleText = repairBR.findViewById(R.id.tv_title2);
            batteryStatusText = repairBR.findViewById(R.id.tv_battery_status);
            repairButtonText = repairBR.findViewById(R.id.tv_button_repair_repair);

            boostPercentText = repairMB.findViewById(R.id.tv_repair_boost_percent);

            cpuTempText = repairCC.findViewById(R.id.tv_repair_temperature);
            cpuTempUnitText = repairCC.findViewById(R.id.tv_temperature_unit);

            batTempText = repairBC.findViewById(R.id.tv_repair_bat_temperature);
            batTempUnitText = repairBC.findViewById(R.id.tv_temperature_bat_unit);


            arcClickArea.setOnClickListener(this);
            buttonClickArea.setOnClickListener(this);

            view.findViewById(R.id.card_repair_br).setOnClickListener(this);
            view.findViewById(R.id.card_repair_mb).setOnClickListener(this);
            view.findViewById(R.id.card_repair_cc).setOnClickListener(this);
            view.findViewById(R.id.card_repair_bc).setOnClickListener(this);
        }

        /**
         * Runs the arc from 0 to the given percent over 1.2 seconds, redrawing the arc on each
         * frame.
         */
        private void startArcAnimation(int progress){
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, progress);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int percent = (int) animation.getAnimatedValue();
                    arcView.setValues(percent);
                }
            });
            valueAnimator.setDuration(1200);
            valueAnimator.start();
        }

        /**
         * Shows used and total storage with units, and on the first call also animates the arc to
         * the used share.
         */
        void updateStorageInfo() {
            long usedStorage = PermissionUtils.getTotalUsedStorageSize();
            long totalStorage = PermissionUtils.getTotalExternalSize();

            storageUsageText.setText(getString(R.string.usage_and_total, BatteryUtils.formatSize(usedStorage)
                            + BatteryUtils.getUnitString(usedStorage),
                    BatteryUtils.formatSize(totalStorage) + BatteryUtils.getUnitString(totalStorage)));
            if(firstLoad) {
                firstLoad = false;
                // The share is integer math and guarded against a zero total; for example 24 used
                // of 64 total gives 2400 / 64 = 37.
                startArcAnimation((int) (totalStorage == 0 ? 0 : usedStorage * 100 / totalStorage));
            }

        }

        /**
         * Scrolls smoothly between two offsets, taking 200 ms when expanding and 120 ms when
         * collapsing.
         */
        void animateScroll(float s, float e) {
            ValueAnimator animator = ValueAnimator.ofFloat(s, e).setDuration(isExpanded ? 200 : 120);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The boxed Float has to be unboxed before it can be cast to int.
                    scrollView.scrollTo(0, (int) (float) animation.getAnimatedValue());
                }
            });
            animator.start();
        }

        void setBoostPercent(int percentInt) {
            boostPercentText.setText(String.valueOf(percentInt));
        }

        /**
         * The number and its unit go to two text views so they can be styled separately.
         */
        void setTrashSize(long totalSize) {
            trashFoundText.setText(BatteryUtils.formatSize(totalSize));
            storageUnitText.setText(BatteryUtils.getUnitString(totalSize));
        }

        /**
         * Switches the repair card between its danger and healthy looks; a healthy card also shows
         * how long ago the stored time was, or a fallback text when that time is 0.
         */
        void updateRepairCard(boolean isRepair, long time) {
            if (isRepair) {
                repairBackground.setBackgroundResource(R.drawable.shape_bg_repair_danger);
                heartIcon.setImageResource(R.drawable.ic_battery_repair_danger);
                titleText.setTextColor(getResources().getColor(R.color.repair_card_danger));
                batteryStatusText.setTextColor(getResources().getColor(R.color.repair_card_danger));
                batteryStatusText.setText(R.string.danger);
                repairButtonText.setBackground(getResources().getDrawable(R.drawable.shape_repair_repair_danger_button));
                repairButtonText.setText(R.string.psyb);
            } else {
                repairBackground.setBackgroundResource(R.drawable.shape_bg_repair_health);
                heartIcon.setImageResource(R.drawable.ic_battery_repair_health);
                titleText.setTextColor(getResources().getColor(R.color.repair_card_repair));
                batteryStatusText.setTextColor(getResources().getColor(R.color.repair_card_repair));
                batteryStatusText.setText(R.string.good);
                repairButtonText.setBackground(getResources().getDrawable(R.drawable.shape_repair_repair_button));
                if (time != 0) {
                    // The absolute value keeps a stored time in the future from giving a negative
                    // age.
                    long consume = Math.abs(System.currentTimeMillis() - time);
                    String consumeStr;
                    // Uses the largest whole unit below the next threshold: 90,000 ms is under an
                    // hour, so it shows 1 with the minutes label.
                    if (consume < 60 * 1000) {
                        int seconds = Long.valueOf(consume / 1000).intValue();
                        consumeStr = seconds + " " + getString(R.string.seconds);
                    } else if (consume < 60 * 60 * 1000) {
                        int mins = Long.valueOf(consume / (60 * 1000)).intValue();
                        consumeStr = mins + " " + getString(R.string.mins);
                    } else if (consume < 24 * 60 * 60 * 1000) {
                        int hours = Long.valueOf(consume / (60 * 60 * 1000)).intValue();
                        consumeStr = hours + " " + getString(R.string.hours);
                    } else {
                        int days = Long.valueOf(consume / (24 * 60 * 60 * 1000)).intValue();
                        consumeStr = days + " " + getString(R.string.days);
                    }
                    repairButtonText.setText(getString(R.string.lsa, consumeStr));
                } else {
                    repairButtonText.setText(R.string.lsa2);
                }
            }
        }

        /**
         * Only positive readings are shown, in Celsius or converted to Fahrenheit as the
         * application setting says; anything else shows the N/A text and leaves the unit text as
         * it was.
         */
        void setCpuTempText(int cpuTemp) {
            if (cpuTemp > 0) {
                KgApplication application = (KgApplication) getActivity().getApplication();
                if (application.isCelsiusLocal()) {
                    cpuTempText.setText(String.valueOf(cpuTemp));
                    cpuTempUnitText.setText(R.string.c_unit_temperature);
                } else {
                    int fTemp = (int) DeviceStateUtils.temperatureConvert2Fahrenheit(cpuTemp);
                    cpuTempText.setText(String.valueOf(fTemp));
                    cpuTempUnitText.setText(R.string.f_unit_temperature);
                }
            } else {
                cpuTempText.setText(R.string.na);
            }
        }

        /**
         * Takes the broadcast value in tenths of a degree; 356 becomes 35.
         */
        void setBatteryTempText(int tempInt) {
            final int temp = tempInt / 10;
            // Guards against the holder being called before its views were found.
            if (batTempText == null || batTempUnitText == null) {
                return;
            }
            // Together the two ranges let through any whole degree from 1 to 212, and nothing is
            // shown while the fragment is detached from an activity.
            if (((temp > 0 && temp <= 100) || (temp > 33 && temp <= 212)) && getActivity() != null) {
                KgApplication application = (KgApplication) getActivity().getApplication();
                if (application.isCelsiusLocal()) {
                    batTempText.setText(String.valueOf(temp));
                    batTempUnitText.setText(R.string.c_unit_temperature);
                } else {
                    int fTemp = (int) DeviceStateUtils.temperatureConvert2Fahrenheit(temp);
                    batTempText.setText(String.valueOf(fTemp));
                    batTempUnitText.setText(R.string.f_unit_temperature);
                }
            } else {
                batTempText.setText(R.string.na);
            }
        }

        /**
         * After a fling, waits on a worker thread for the scroll to come to rest and then asks the
         * handler to snap the header; returning false reports the event as not handled.
         */
        @Override
        public boolean flingFinished() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // wait for the ScrollView's internal scroller to settle
                        Class cls = Class.forName(ScrollView.class.getName());
                        // The ScrollView keeps its OverScroller in a private field, read here
                        // through reflection so its progress can be polled.
                        Field fsc = cls.getDeclaredField("mScroller");
                        fsc.setAccessible(true);
                        OverScroller oscro = (OverScroller) fsc.get(scrollView);
                        if (oscro != null) {
                            // Sleeps in 100 ms steps until the scroller reports that it has
                            // finished.
                            while (!oscro.isFinished() && (oscro.getFinalY() != scrollView.getScrollY() || !oscro.isFinished())) {
                                Thread.sleep(100);
                            }
                        }
                        Message msg = new Message();
                        msg.what = 1;
                        // Carries the final offset along with the message, though the handler
                        // reads the live scroll position again.
                        msg.arg1 = scrollView.getScrollY();
                        // Views must only be changed on the main thread, so the snap decision is
                        // handed to the handler rather than made here.
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            return false;
        }

        @Override
        public void onScrollChange(int x, int y, int oldx, int oldy) {
            // Fades the overlay in as the header scrolls away: with topBlankHeight 400, y 30 gives
            // alpha 0.075, so the click proxy over the header stays visible.
            float alpha = y / (float) topBlankHeight;
            alphaView.setAlpha(alpha);
            clickProxy.setVisibility(alpha < 0.1 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.fm_click_area_arc:
                // Both junk areas ask the service whether its junk data is still valid, falling
                // back to false if the service is unbound or the call fails.
                case R.id.fm_click_area_button: {
                    boolean hasJunks = false;
                    try {
                        if (batteryService != null) {
                            hasJunks = batteryService.isJunksValid();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    // Scanning needs storage read and write access; without it the permission
                    // request uses request code 10086 and the main activity is told, so the
                    // permission result there can follow up.
                    if (EasyPermissions.hasPermissions(getContext(), permissions)) {
                        Intent intent = new Intent(getActivity(), ScanJunkActivity.class);
                        intent.putExtra("junk_valid", hasJunks);
                        startActivity(intent);
                    } else {
                        EasyPermissions.requestPermissions(getActivity(), getActivity().getString(R.string.permission_junk_clean_request_message), 10086, permissions);
                        ((MainActivity)getActivity()).setIsRepairGuideRightNow();
                    }
                    break;
                }
                case R.id.card_repair_br:
                    getContext().startActivity(new Intent(getContext(), BatteryRepairActivity.class));
                    break;
                case R.id.card_repair_mb:
                    getContext().startActivity(new Intent(getContext(), MemoryCleanActivity.class));
                    break;
                case R.id.card_repair_cc:
                    getContext().startActivity(new Intent(getContext(), CPUCoolerActivity.class));
                    break;
                case R.id.card_repair_bc:
                    getContext().startActivity(new Intent(getContext(), ClamDownPhoneActivity.class));
                    break;
                default:
                    break;
            }
        }
    }

    private RepairViewHolder viewHolder;

    /**
     * Static with a weak reference, so pending messages do not keep a destroyed fragment alive.
     */
    private static class RepairHandler extends Handler {
        private WeakReference<RepairFragment> outerRef;

        RepairHandler(RepairFragment fragment) {
            this.outerRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            RepairFragment outer = outerRef.get();
            // Drops the message when the fragment has been collected or its activity is gone or
            // finishing.
            if (outer == null || outer.getActivity() == null || outer.getActivity().isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 0: {
                    Bundle data = msg.getData();
                    if (data != null) {
                        long time = data.getLong("time", 0);
                        boolean isRepair = data.getBoolean("isRepair", false);
                        outer.viewHolder.updateRepairCard(isRepair, time);
                    }
                    break;
                }
                case 1: {
                    // Past the header the view scrolls freely, so no snap is needed.
                    if (outer.viewHolder.scrollView.getScrollY() >= outer.viewHolder.topBlankHeight) {
                        break;
                    } else {
                        // Snaps to whichever end is nearer the three-quarter mark: with
                        // topBlankHeight 400 the cut is 300, so an offset of 250 collapses to 0
                        // and 320 expands to 400.
                        if (outer.viewHolder.scrollView.getScrollY() < outer.viewHolder.topBlankHeight / 4 * 3) {
                            outer.viewHolder.isExpanded = false;
                            outer.viewHolder.animateScroll(outer.viewHolder.scrollView.getScrollY(), 0);
                        } else {
                            outer.viewHolder.isExpanded = true;
                            outer.viewHolder.animateScroll(outer.viewHolder.scrollView.getScrollY(), outer.viewHolder.topBlankHeight);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Computes used memory as a whole percent of total and hands it to the holder.
     */
    private void refreshMemoryUsage() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        float rate = ((float) (SystemInfo.getTotalMemory(getActivity()) - SystemInfo.getAvailMemory(getActivity()))) / SystemInfo.getTotalMemory(getActivity());
        double doubleValue = rate * 1.0;
        int percentInt = (int) Math.round(doubleValue * 100);
        // Results outside 1 to 100, including a zero from rounding, are replaced by 68.
        if (percentInt <= 0 || percentInt > 100) {
            percentInt = 68;
        }
        SharedPreferences localStatShared = PreferencesProvider.getLocalStatShared(getActivity());
        long lastBoostTime = localStatShared.getLong("last_memory_boost_time", 0);
        // a recent boost lowers the shown usage by a fifth
        if (Math.abs(System.currentTimeMillis() - lastBoostTime) <= 300000L) {
            // For example 75 loses 75 / 5 = 15 and shows 60 when the last boost was within 300000
            // ms, five minutes, either side of now.
            int dp = percentInt / 5;
            percentInt = percentInt - dp;
        }
        viewHolder.setBoostPercent(percentInt);
    }

    /**
     * Shows the current CPU temperature, or within five minutes after a cooler run the lower of
     * that reading and the stored post-cooler one.
     */
    private void refreshCpuTemperature() {
        SharedPreferences localStatShared = PreferencesProvider.getLocalStatShared(getActivity());
        long lastCPUCoolerTime = localStatShared.getLong("last_cpu_cooler_time", 0);
        int lastCPUTemperature = localStatShared.getInt("last_cpu_cooler_temp", 0);
        int currentTemper = DeviceStateUtils.getCpuTemp(getActivity(), AdConfig.DataSource.LOCAL);
        if (System.currentTimeMillis() - lastCPUCoolerTime <= 300000L) {
            lastCPUTemperature = lastCPUTemperature < currentTemper ? lastCPUTemperature : currentTemper;
        } else {
            lastCPUTemperature = currentTemper;
        }
        viewHolder.setCpuTempText(lastCPUTemperature);
    }

    public static RepairFragment newInstance() {
        return new RepairFragment();
    }

    /**
     * Reads the battery records on a worker thread and posts message 0 with the repair state and
     * the stored time.
     */
    public void freshRepairData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long time = 0L;
                try {
                    // Without storage permission no scan is done, so the card shows the danger
                    // look with a time of 0.
                    boolean isRepair = true;
                    String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if (EasyPermissions.hasPermissions(getContext(), permissions)) {
                        String data = repairManager.scan();
                        // The danger look needs both a non-empty low-battery list and a non-empty
                        // inactive-battery list from the scanned data.
                        isRepair = BatteryRecordStore.getLowBattery(data).size() > 0
                                && BatteryRecordStore.getInactiveBattery(data).size() > 0;
                        time = BatteryRecordStore.getTime(data);
                    }
                    Message msg = Message.obtain();
                    msg.what = 0;
                    Bundle data = new Bundle();
                    // The key names must match the ones the handler reads in its case 0.
                    data.putLong("time", time);
                    data.putBoolean("isRepair", isRepair);
                    msg.setData(data);
                    handler.sendMessage(msg);
                } catch (Throwable e) {
                }
            }
        }).start();

    }

    /**
     * Returns the raw value in tenths of a degree, not the divided one shown on screen.
     */
    public int getTemperature() {
        return batteryTemperature;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The device battery capacity is handed to the record store used by the repair scan.
        double capacity = DeviceStateUtils.getBatteryCapacity(getContext());
        // Must exist before onResume starts the threads that post to it.
        handler = new RepairHandler(this);
        repairManager = new BatteryRecordStore(getContext(), capacity);
        IntentFilter batteryIntentFilter = new IntentFilter();
        batteryIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        try {
            // Registered on the activity, so onDestroy unregisters on the same activity.
            // Registration failures are ignored.
            if (getActivity() != null && !getActivity().isFinishing())
                getActivity().registerReceiver(batteryReceiver, batteryIntentFilter);
        } catch (Throwable ignored) {
        }
    }

    /**
     * The holder is created here, so it exists before onResume and its refresh calls run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_repair_clean, container, false);
        viewHolder = new RepairViewHolder(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Unregistering fails with an exception when the receiver was never registered, which is
        // ignored here.
        try {
            if (getActivity() != null)
                getActivity().unregisterReceiver(batteryReceiver);
        } catch (Throwable ignored) {
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Each resume refreshes storage, memory, CPU temperature and repair state, in that order.
        super.onResume();
        viewHolder.updateStorageInfo();
        refreshMemoryUsage();
        refreshCpuTemperature();
        freshRepairData();
    }


    /**
     * Stores the bound service and right away shows its junk size.
     */
    public void onServiceConnection(IBatteryService batteryService) {
        this.batteryService = batteryService;
        updateJunkCleanLayout();
    }

    /**
     * Returns quietly while detached, unbound or before the view exists; a failed service call
     * leaves the shown size unchanged.
     */
    public void updateJunkCleanLayout() {
        if (getActivity() == null || batteryService == null || viewHolder == null) {
            return;
        }
        try {
            JunkSize junksSize = batteryService.getJunkSize();
            viewHolder.setTrashSize(junksSize.total);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
