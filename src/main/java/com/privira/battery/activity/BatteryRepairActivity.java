/*
 * Runs a simulated battery-cell scan and repair screen. initViews builds one grid item per cell
 * from BatteryRecordStore and starts scanTask on a worker thread, requesting storage permission
 * first if needed. Once the scan finishes, RepairHandler walks the grid on the main thread with
 * delayed messages and then shows the percentages. A repair click steps through the flagged items.
 * The collected item numbers are only handed to BatteryRecordStore.repair on a background thread
 * from onDestroy. The worker thread and the handler share the battery lists and the volatile
 * flags.
 */
package com.privira.battery.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.privira.battery.model.Range;
import com.privira.battery.adapter.BatteryRepairAdapter;
import com.privira.battery.R;
import com.privira.battery.manager.BatteryRecordStore;
import com.privira.battery.util.DeviceStateUtils;
import com.privira.battery.util.IgnoreOptimizationReporter;
import com.privira.battery.util.ScreenSize;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.ResultInterstitialUtil;
import com.privira.battery.view.dialog.QuitDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class BatteryRepairActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * One-based numbers of the items marked for repair by handler message 5, later passed to
     * BatteryRecordStore.repair.
     */
    private ArrayList<Integer> repairIndexes = new ArrayList<>();

    /**
     * One-based item numbers that scanTask parsed as inactive; the handler compares them with
     * scanPosition + 1.
     */
    private ArrayList<Integer> inactiveBatteries = new ArrayList<>();

    private ArrayList<Integer> lowBatteries = new ArrayList<>();

    /**
     * One grid item per cell: end holds the zero-based position, and start holds the scan state (1
     * inactive, 2 low, 3 healthy, 0 until scanned).
     */
    private ArrayList<Range> batteryItems = new ArrayList<>();

    /**
     * Volatile because it is written during initViews and read as the divisor in showScanResult.
     */
    private volatile int batteryCount = 0;

    private TextView progressText, healthPercentText, inactivePercentText, lowPercentText, repairText;

    private BatteryRecordStore batteryManager;

    private String scanResult;

    private BatteryRepairAdapter batteryAdapter;

    private RepairHandler handler;

    private ProgressBar healthProgressBar, inactiveProgressBar, lowProgressBar;

    private ImageView scanningImage1, scanningImage2;

    private View topLayout, repairButton, backButton;

    private RecyclerView recyclerView;

    private ObjectAnimator scanAnimator1, scanAnimator2;

    /**
     * These flags are shared between the main thread and the scan or repair worker threads, so
     * they are volatile. repairRequested makes startRepair run at most once.
     */
    private volatile boolean repairRequested, scanStarted, scanComplete, repairing;

    /**
     * Shows the interstitial from ResultInterstitialUtil and closes the screen; every exit path
     * that skips the result page goes through here.
     */
    private void applyTheme() {
        ResultInterstitialUtil.getInstance().showInterstitialAd();

        finish();
    }

    /** Initialize views */
    private void initViews() {

        topLayout = findViewById(R.id.rl_top);
        scanningImage1 =  findViewById(R.id.iv_scanning_1);
        scanningImage2 =  findViewById(R.id.iv_scanning_2);
        inactiveProgressBar = findViewById(R.id.pb_inactive);
        lowProgressBar = findViewById(R.id.pb_low);
        healthProgressBar = findViewById(R.id.pb_health);
        repairText = findViewById(R.id.tv_repair);
        progressText = findViewById(R.id.tv_progress);
        inactivePercentText = findViewById(R.id.tv_inactive_percent);
        healthPercentText = findViewById(R.id.tv_health_percent);
        lowPercentText = findViewById(R.id.tv_low_percent);
        repairButton = findViewById(R.id.rl_repair);
        backButton = findViewById(R.id.ll_back);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        repairButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        handler = new RepairHandler(this);
        progressText.setText(getString(R.string.scanning_percent, "0"));

        // Fills batteryItems before the adapter is created, so the grid shows batteryCount cells
        // whose end field equals their position.
        batteryItems.clear();
        double batteryTotalCapacity = DeviceStateUtils.getBatteryCapacity(BatteryRepairActivity.this);
        batteryManager = new BatteryRecordStore(BatteryRepairActivity.this, batteryTotalCapacity);
        batteryCount = batteryManager.getBatteryCount();
        for (int i = 0; i < batteryCount; i++) {
            Range range = new Range();
            range.end = i;
            batteryItems.add(range);
        }
        batteryAdapter = new BatteryRepairAdapter(batteryItems, BatteryRepairActivity.this);
        // Column count fits 24dp cells across the first value from ScreenSize.getScreen. For
        // example, 1080 px at density 3 is 1080 / 72 = 15 columns.
        int column = ScreenSize.getScreen(this)[0] / BatteryUtils.dpToPx(this, 24);
        GridLayoutManager layoutManager = new GridLayoutManager(BatteryRepairActivity.this, column);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(batteryAdapter);

        // The scan only starts once both storage permissions are held; otherwise
        // onPermissionsGranted starts it later.
        if (hasStoragePermission()) {
            new Thread(scanTask).start();
        } else {
            requestStoragePermission();
        }
    }

    private void requestStoragePermission() {
        // Required permissions
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Request code 10087 is not checked in the callbacks: any grant starts the scan and any
        // denial closes the screen.
        EasyPermissions.requestPermissions(this,
                getString(R.string.bp_d),
                10087,
                perms);
    }

    private boolean hasStoragePermission() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Runs from handler message 3 after every item has been stepped through. Setting scanComplete
     * stops the two scan images from restarting each other.
     */
    private void showScanResult() {
        scanComplete = true;
        batteryAdapter.setScanAniPosition(-1);
        repairButton.setBackgroundColor(Color.parseColor("#4281FF"));
        scanningImage2.setVisibility(View.GONE);
        scanningImage1.setVisibility(View.GONE);
        if (lowBatteries.size() <= 0 && inactiveBatteries.size() <= 0) {
            repairText.setText(R.string.no_repair);
        }
        // Each share is rounded up and health takes the remainder. With 50 cells, 3 low and 1
        // inactive: low = ceil(6.0) = 6, inactive = ceil(2.0) = 2, health = 92. With 0 cells the
        // float division gives NaN, which intValue turns into 0.
        final int lowPercent = Double.valueOf(Math.ceil(100f * lowBatteries.size() /
                batteryCount)).intValue();
        final int inactivePercent = Double.valueOf(Math.ceil(100f * inactiveBatteries.size() /
                batteryCount)).intValue();
        final int healthPercent = 100 - lowPercent - inactivePercent;
        healthPercentText.setText(healthPercent + "%");
        inactivePercentText.setText(inactivePercent + "%");
        lowPercentText.setText(lowPercent + "%");
        // Sweeps 0 to 100 over 800 ms. Each bar follows the sweep only while the value is still at
        // or below its own percentage, so the bars stop at different points.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
        valueAnimator.setDuration(800);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    int animValue = (int) animation.getAnimatedValue();
                    if (animValue <= lowPercent) {
                        lowProgressBar.setProgress(animValue);
                    }
                    if (animValue <= healthPercent) {
                        healthProgressBar.setProgress(animValue);
                    }
                    if (animValue <= inactivePercent) {
                        inactiveProgressBar.setProgress(animValue);
                    }
                } catch (Exception e) {
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * Starts the dot cycle with arg1 = 3, so the first tick after 800 ms keeps "..." and the next
     * one switches to ".". It also sends message 5 for the first item whose state is low or
     * inactive.
     */
    private void startRepairAnimation() {
        repairText.setText(getResources().getString(R.string.repair) + "...");
        Message message = Message.obtain();
        message.arg1 = 3;
        message.what = 4;
        handler.sendMessageDelayed(message, 800);

        // Only the first matching item is posted; later items are reached through repairSignal. If
        // none match, no message 5 is sent.
        for (int i = 0; i < batteryItems.size(); i++) {
            Range item = batteryItems.get(i);
            if (item.start == 1 || item.start == 2) {
                Message m = Message.obtain();
                m.what = 5;
                m.arg1 = i;
                handler.sendMessage(m);
                break;
            }
        }
    }

    /**
     * Called only from onDestroy. It writes to the store only when a repair click set repairing.
     * It passes the collected item numbers, or calls the no-argument repair when none were
     * collected.
     */
    private void startRepair() {
        if (repairRequested) {
            return;
        }

        repairRequested = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (repairing) {
                    if (repairIndexes.size() > 0) {
                        batteryManager.repair(repairIndexes);
                    } else {
                        batteryManager.repair();
                    }

                }
            }
        }).start();
    }

    /**
     * The two images sweep in opposite directions across 52dp + 156dp + 10 px; at density 2 that
     * is 104 + 312 + 10 = 426 px. When one sweep ends it starts the other, until scanComplete
     * turns true.
     */
    private void startScanAnimation() {
        final int width = BatteryUtils.dpToPx(this, 52 * 3);
        scanAnimator1 = ObjectAnimator.ofFloat(scanningImage1, "translationX", 0, BatteryUtils.dpToPx(this, 52) + width + 10);
        scanAnimator1.setInterpolator(new LinearInterpolator());
        scanAnimator1.setDuration(2000);
        scanAnimator2 = ObjectAnimator.ofFloat(scanningImage2, "translationX", 0, -(width + BatteryUtils.dpToPx(this, 52) + 10));
        scanAnimator2.setInterpolator(new LinearInterpolator());
        scanAnimator2.setDuration(2000);
        scanAnimator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!scanComplete && scanAnimator2 != null) {
                    scanAnimator2.start();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }
        });
        scanAnimator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!scanComplete && scanAnimator1 != null) {
                    scanAnimator1.start();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }
        });
        scanAnimator1.start();
    }

    @Override
    public void onBackPressed() {
        // While a repair runs, back is refused. While the scan is still stepping, a QuitDialog
        // asks first. Before the scan starts or after it finishes, the screen closes directly.
        if (scanStarted) {
            if (repairing) {
                Toast.makeText(this, R.string.bp_not_back, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!scanComplete) {
                QuitDialog quitDialog = new QuitDialog(BatteryRepairActivity.this);
                quitDialog.setCallBack(new QuitDialog.QuitListener() {
                    @Override
                    public void quit() {
                        applyTheme();
                    }
                });
                quitDialog.show();
                return;
            }
        }
        applyTheme();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
            case R.id.rl_repair:
                // Repair is accepted once, only after the scan result is shown. Permission is
                // checked again here, because it can be revoked after the scan.
                if (!repairing && scanComplete) {
                    if (hasStoragePermission()) {
                        repairing = true;
                        // With nothing flagged, the click just leaves through applyTheme. Because
                        // repairing is already true, startRepair still calls the no-argument
                        // repair on destroy.
                        if (inactiveBatteries.size() > 0 || lowBatteries.size() > 0) {
                            startRepairAnimation();
                        } else {
                            applyTheme();
                        }
                    } else {
                        Toast.makeText(this, R.string.bp_d, Toast.LENGTH_LONG)
                                .show();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_repair);
        initViews();
        ResultInterstitialUtil.getInstance().requestAd();
    }

    @Override
    protected void onDestroy() {
        // Setting scanComplete stops the scan animators from restarting each other. Removing the
        // pending step, dot and repair messages keeps them from arriving after teardown. The
        // repair is then started on a background thread.
        scanComplete = true;
        handler.removeMessages(4);
        handler.removeMessages(2);
        handler.removeMessages(5);
        startRepair();
        super.onDestroy();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        applyTheme();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // scanStarted keeps a second grant callback from starting another scan thread.
        if (!scanStarted && hasStoragePermission()) {
            new Thread(scanTask).start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, BatteryRepairActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IgnoreOptimizationReporter.flurryIgnoreOptimization(this);
    }

    /**
     * Looks from index onward for the next item whose state is low or inactive and posts message 5
     * for it. It sends message 6 only when the last item is reached without a match. An index at
     * or past the end sends nothing.
     */
    public void repairSignal(int index) {
        for (int i = index; i < batteryItems.size(); i++) {
            Range item = batteryItems.get(i);
            if (item.start == 1 || item.start == 2) {
                Message message = Message.obtain();
                message.what = 5;
                message.arg1 = i;
                handler.sendMessage(message);
                break;
            }
            if (i == batteryItems.size() - 1) {
                handler.sendEmptyMessage(6);
            }
        }
    }

    /**
     * Runs on a worker thread. The lists are cleared before parsing, so a repeated scan does not
     * add duplicate numbers. Message 1 is sent even when scan() returns an empty result; the grid
     * then steps through with every item healthy.
     */
    private Runnable scanTask = new Runnable() {
        @Override
        public void run() {
            scanStarted = true;
            inactiveBatteries.clear();
            lowBatteries.clear();
            scanResult = batteryManager.scan();
            if (!TextUtils.isEmpty(scanResult)) {
                ArrayList<Integer> inactive = BatteryRecordStore.getInactiveBattery(scanResult);
                ArrayList<Integer> low = BatteryRecordStore.getLowBattery(scanResult);
                inactiveBatteries.addAll(inactive);
                lowBatteries.addAll(low);
            }
            handler.sendEmptyMessage(1);
        }
    };

    /**
     * Holds the activity weakly, so delayed messages in the queue do not keep a destroyed screen
     * alive. Messages that arrive while it is finishing are dropped.
     */
    public static final class RepairHandler extends Handler {

        private WeakReference<BatteryRepairActivity> activityRef;

        public RepairHandler(BatteryRepairActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /*
         * 1: scan finished, start the scan animation and step through the items.
         * 2: mark the item at arg1 and move on to the next one after 300 ms.
         * 3: show the scan result.
         * 4: cycle the dots of the repair label every 800 ms.
         * 5: start repairing the item at arg1.
         * 6: repair finished, open the result page.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BatteryRepairActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Hands the parsed lists to the adapter, then starts stepping at position 0 without
            // delay.
            if (1 == msg.what) {
                activity.startScanAnimation();
                activity.batteryAdapter.setLowBattery(activity.lowBatteries);
                activity.batteryAdapter.setInactiveBattery(activity.inactiveBatteries);
                activity.batteryAdapter.notifyDataSetChanged();
                Message message = Message.obtain();
                message.what = 2;
                message.arg1 = 0;
                sendMessage(message);
            } else if (2 == msg.what) {
                int scanPosition = msg.arg1;
                // Stepping ends once the position passes the last item, which happens after
                // batteryCount steps of 300 ms each.
                if (scanPosition > activity.batteryItems.size() - 1) {
                    sendEmptyMessage(3);
                    return;
                }
                Range item = activity.batteryItems.get(scanPosition);
                // Positions are zero-based but the parsed lists hold one-based numbers, hence the
                // + 1. A cell in both lists is shown as low.
                if (activity.lowBatteries.contains(scanPosition + 1)) {
                    item.start = 2;
                } else if (activity.inactiveBatteries.contains(scanPosition + 1)) {
                    item.start = 1;
                } else {
                    item.start = 3;
                }
                activity.batteryAdapter.setScanAniPosition(scanPosition);
                activity.batteryAdapter.notifyItemChanged(scanPosition);

                // Integer percentage of items stepped so far. With 20 items at position 4: 5 * 100
                // / 20 = 25.
                int percent = (scanPosition + 1) * 100 / activity.batteryItems.size();
                activity.progressText.setText(activity.getString(R.string.scanning_percent, "" + percent));

                Message message = Message.obtain();
                message.what = 2;
                message.arg1 = scanPosition + 1;
                sendMessageDelayed(message, 300);
            } else if (msg.what == 3) {
                activity.showScanResult();
            } else if (msg.what == 5) {
                int repairPosition = msg.arg1;
                // A position past the end goes straight to the result page instead of indexing out
                // of range.
                if (repairPosition > activity.batteryItems.size() - 1) {
                    sendEmptyMessage(6);
                    return;
                }
                // Records the one-based number and moves the adapter's repair highlight; nothing
                // here posts the next item, which is left to repairSignal.
                activity.repairIndexes.add(repairPosition + 1);
                activity.batteryAdapter.setRepairAniPosition(repairPosition);
                activity.batteryAdapter.notifyDataSetChanged();
            } else if (msg.what == 6) {
                activity.batteryAdapter.setRepairAniPosition(-1);
                activity.batteryAdapter.notifyDataSetChanged();
                // The result page replaces this screen. The finish leads to onDestroy, where
                // startRepair applies the collected numbers.
                activity.startActivity(new Intent(activity, RepairResultActivity.class));
                activity.finish();
            } else if (msg.what == 4) {
                int currentPosition = msg.arg1;

                // Cycles 1 → 2 → 3 → 1 dots every 800 ms until onDestroy removes message 4.
                if (currentPosition == 1) {
                    activity.repairText.setText(activity.getResources().getString(R.string.repair) + ".");
                } else if (currentPosition == 2) {
                    activity.repairText.setText(activity.getResources().getString(R.string.repair) + "..");
                } else {
                    activity.repairText.setText(activity.getResources().getString(R.string.repair) + "...");
                }

                if (currentPosition < 3) {
                    currentPosition = currentPosition + 1;
                } else {
                    currentPosition = 1;
                }
                Message newMessage = Message.obtain();
                newMessage.arg1 = currentPosition;
                newMessage.what = 4;
                sendMessageDelayed(newMessage, 800);
            }
        }
    }
}
