/*
 * Hosts two tab fragments in a ViewPager, index 0 the battery tab and index 1 the tools tab, and
 * hands both the same IBatteryService binder each time the screen starts. The binding lasts from
 * onStart to onStop. The connection callback posts to the pager, so the fragments get the binder
 * only after their views exist. A back press closes the drawer, opens QuitGuideActivity with one
 * due prompt, or exits, and the prompt's result code decides between finishing and switching tabs.
 * Permission results go to both fragments through EasyPermissions, and a grant can open
 * ScanJunkActivity.
 */
package com.privira.battery.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.privira.battery.IBatteryService;
import com.privira.battery.R;
import com.privira.battery.activity.center.BatteryMainFragment;
import com.privira.battery.activity.center.RepairFragment;
import com.privira.battery.adapter.PagerTabAdapter;
import com.privira.battery.service.BatteryRemoteService;
import com.privira.battery.service.LocalService;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.PreferencesProvider;
import com.privira.battery.util.SystemInfo;
import com.privira.rate.RateDialogHelper;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Home screen: the battery tab and the tools tab in a ViewPager. It binds BatteryRemoteService
 * for both tabs, handles the drawer's menu items and offers one exit prompt on back.
 */
public class MainActivity extends ThemedCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * One day in milliseconds, 86,400,000, which isDue compares the stored times against.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private ViewPager viewPager;
    private BatteryMainFragment mainFragment;
    private RepairFragment repairFragment;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; onBackPressed reads it
     * inside a catch, so a missing binder gives a junk size of 0.
     */
    private IBatteryService batteryService;
    // Set when the tools tab asked for storage, so the grant opens the junk scan it was tapped for.
    private boolean isRepairGuideRightNow = false;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Turns the raw binder into the interface that both fragments call.
            batteryService = IBatteryService.BatteryServiceStub.asInterface(service);
            // Posted on the pager, so it runs once the first layout has created the tabs' views.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    mainFragment.onServiceConnection(batteryService);
                    repairFragment.onServiceConnection(batteryService);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared when the connection drops, so the back-press lookup falls into its catch
            // rather than using a stale binder.
            batteryService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // LocalService is started, not bound, so it keeps running after this screen stops or
        // finishes.
        startService(new Intent(this, LocalService.class));

        // Fresh instances are made first and replaced below only when the fragment manager already
        // holds restored ones, so the pager and the service callback always reach the fragments
        // actually shown.
        mainFragment = new BatteryMainFragment();
        repairFragment = RepairFragment.newInstance();
        // After recreation the fragment manager has already restored the tabs; keep those instances.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BatteryMainFragment) {
                mainFragment = (BatteryMainFragment) fragment;
            } else if (fragment instanceof RepairFragment) {
                repairFragment = (RepairFragment) fragment;
            }
        }
        // List order fixes the tab indices: 0 is the battery tab and 1 the tools tab, which the
        // tab buttons and onActivityResult rely on.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(mainFragment);
        fragments.add(repairFragment);
        viewPager = findViewById(R.id.main_pager);
        viewPager.setAdapter(new PagerTabAdapter(getSupportFragmentManager(), fragments, this));
        findViewById(R.id.tab_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        findViewById(R.id.tab_tools).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Settings finishes this screen and comes back with from=settings: reopen the drawer it was
        // chosen from, once.
        if ("settings".equals(getIntent().getStringExtra("from"))) {
            getIntent().removeExtra("from");
            // The drawer is in the home tab's view, which the pager creates on its first layout.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
                }
            });
        }
    }

    /**
     * Bound while the screen shows, so each return hands the tabs the binder again and their
     * figures are read anew.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE creates the service if it is not running; this bind pairs with the
        // unbind in onStop.
        bindService(new Intent(this, BatteryRemoteService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        // Unbinding on every stop keeps each start matched with exactly one bind, so a restart
        // never holds a second connection.
        unbindService(serviceConnection);
        super.onStop();
    }

    /**
     * Sets the flag that onPermissionsGranted reads and that both permission callbacks clear.
     */
    public void setIsRepairGuideRightNow() {
        isRepairGuideRightNow = true;
    }

    /**
     * Click handler of the menu button and the drawer's items (android:onClick in fragment_main).
     */
    public void onMenuAction(View view) {
        // Looked up on every click; all the menu items below share it.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        switch (view.getId()) {
            // The menu button only opens the drawer and returns, skipping the closeDrawers at the
            // end.
            case R.id.iv_menu:
                drawer.openDrawer(GravityCompat.START);
                return;
            case R.id.ll_settings:
                // SettingsActivity comes back through a new MainActivity, so its theme applies here.
                startActivity(new Intent(this, SettingsActivity.class));
                finish();
                return;
            case R.id.ll_save_mode_list:
                startActivity(new Intent(this, SaveModeActivity.class));
                // Items that break rather than return fall through to closeDrawers, so the drawer
                // is shut behind the screen just started.
                break;
            case R.id.ll_ignore_list:
                startActivity(new Intent(this, AppIgnoreListActivity.class));
                break;
            case R.id.ll_privacy:
                startActivity(new Intent(this, PrivacyPolicyActivity.class));
                break;
            case R.id.ll_rate:
                RateDialogHelper.build().showRateDialog(this);
                break;
        }
        drawer.closeDrawers();
    }

    @Override
    public void onBackPressed() {
        // The null check covers a back press before the home tab's view, which holds the drawer,
        // exists.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
            return;
        }
        // One prompt a back press, each at most once a day and not within a day of its own job.
        Intent intent = new Intent(this, QuitGuideActivity.class);
        // Checked in order, and the first prompt whose keys are all due wins: junk clean, memory
        // boost, cooling, auto saver, then battery optimization.
        if (isDue("stat_junk_clean_quit_dialog", "stat_clean_quit_dialog_time")) {
            intent.putExtra("layout_id", R.layout.dialog_quit_clear_prompt);
            long junkSize = 0;
            try {
                // Any failure, including a null binder before the service connects, leaves the
                // size at 0, and the prompt still shows.
                junkSize = batteryService.getJunkSize().total;
            } catch (Exception e) {
            }
            intent.putExtra("long_data", junkSize);
        } else if (isDue("stat_memory_boost_quit_result_time", "stat_memory_boost_quit_result_dialog_time")) {
            intent.putExtra("layout_id", R.layout.dialog_quit_memory_boost_prompt);
            // Percent of memory in use, truncated: 1 GB free of 4 GB gives 100 - 25 = 75.
            intent.putExtra("int_data", (int) (100 - SystemInfo.getAvailMemory(this) * 100f / SystemInfo.getTotalMemory(this)));
        } else if (isDue("battery_cooling_quit_result_time", "battery_cooling_quit_result_dialog_time")) {
            intent.putExtra("layout_id", R.layout.dialog_quit_cooling_prompt);
            // Integer division by ten: a reading of 365 is passed on as 36.
            intent.putExtra("int_data", repairFragment.getTemperature() / 10);
        } else if (!BatteryUtils.isOpenAutoSaverLocal(this) && isDue("quit_dialog_auto_save_open_time")) {
            intent.putExtra("layout_id", R.layout.dialog_quit_auto_save_prompt);
        } else if (Build.VERSION.SDK_INT >= 23 && isDue("ignore_optimization_remind_time")
                && !((PowerManager) getSystemService(POWER_SERVICE)).isIgnoringBatteryOptimizations(getPackageName())) {
            intent.putExtra("layout_id", R.layout.dialog_ignore_battery_optimization_remind);
        } else {
            // Back finishes the screen as usual only when no prompt is due.
            super.onBackPressed();
            return;
        }
        // Request code 1 is the one onActivityResult filters on.
        startActivityForResult(intent, 1);
    }

    /**
     * Returns false as soon as any key lies within a day of now. Because of Math.abs this holds in
     * either direction, so a time stored in the future also blocks. A key that was never written
     * reads 0 and counts as due. Example: a key set 10 hours ago gives 36,000,000 < 86,400,000, so
     * it is not due.
     */
    private boolean isDue(String... timeKeys) {
        SharedPreferences sp = PreferencesProvider.getLocalStatShared(this);
        for (String key : timeKeys) {
            if (Math.abs(System.currentTimeMillis() - sp.getLong(key, 0)) < DAY) {
                return false;
            }
        }
        return true;
    }

    /**
     * QuitGuideActivity results: 1 quits, 3 (junk clean chosen before any scan) shows the tools tab.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled prompt, leaves the screen as it is.
        if (requestCode == 1 && resultCode == 1) {
            finish();
        } else if (requestCode == 1 && resultCode == 3) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions passes the result to each listed receiver that implements its callbacks:
        // this activity and both fragments.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this, mainFragment, repairFragment);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only a grant for request code 10086 while the flag is set opens the scan, so grants
        // asked for elsewhere do nothing here.
        if (requestCode == 10086 && isRepairGuideRightNow) {
            startActivity(new Intent(this, ScanJunkActivity.class));
        }
        // Reset on every grant, so a later unrelated grant never opens the scan.
        isRepairGuideRightNow = false;
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        isRepairGuideRightNow = false;
    }
}
