/*
 * Drives storage junk scanning and cleaning for the remote service. The constructor loads the junk
 * rules on a background thread and then decides whether to scan at startup; only after that may
 * startScan run. A scan leaves its results in junkGroups. The clean methods remove entries from
 * junkGroups under its lock and hand the actual deletion to a JunkCleaner thread. Scan and clean
 * times are stored in shared preferences and gate later scans, and the dispatch methods relay
 * progress to every registered remote callback.
 */
package com.privira.battery.manager;

import android.Manifest;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.RemoteException;

import com.privira.battery.cache.config.RuleLoader;
import com.privira.battery.junk.JunkItemNode;
import com.privira.battery.junk.JunkSectionItemNode;
import com.privira.battery.model.cache.CacheDetail;
import com.privira.battery.model.JunkSize;
import com.privira.battery.service.BatteryRemoteService;
import com.privira.battery.util.PreferencesProvider;
import com.privira.battery.util.StorageCacheUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import pub.devrel.easypermissions.EasyPermissions;

public class JunkCleanManager {
    private BatteryRemoteService service;
    public RuleLoader junkRules = null;
    /**
     * Becomes true only after rule loading and the startup scan check have both finished; until
     * then startScan refuses to run.
     */
    private boolean initialized = false;
    /**
     * Non-null from the start of a scan until finishScan, so scanAfterDBFinished and startScan
     * never start a second scan over a running one.
     */
    private CacheJunkScanner scanTask = null;
    /**
     * Scan results, one node per section; the clean methods also lock on this list, and
     * finishClean sets it to null once everything is cleaned.
     */
    public ArrayList<JunkSectionItemNode> junkGroups = null;
    /**
     * Set through setIsTimingScan and read once by finishScan, which then resets it; startScan
     * also clears it whenever it refuses to scan.
     */
    private boolean timingScan = false;

    private static JunkCleanManager instance;

    private JunkCleanManager(BatteryRemoteService service) {
        this.service = service;
        initialized = false;
        junkRules = new RuleLoader();
        loadRulesAsync();
    }

    private void loadRulesAsync() {
        // Rule loading and the startup scan check run in order on the same thread, so a startup
        // scan only begins once the rules are loaded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                junkRules.loadrulstring(service);
                initialScan();
            }
        }).start();
    }

    private void initialScan() {
        // Gives this new thread a message queue so that code reached from here can create Handlers
        // on it; each such thread runs this only once.
        Looper.prepare();
        SharedPreferences stat = PreferencesProvider.getRemoteStatShared(service);
        // With no stored clean date the default of 0 makes the gap huge, so a first run always
        // scans.
        long lastscan = stat.getLong("last_junkclean_date", 0);
        long currentTime = System.currentTimeMillis();
        // Scan on startup when the last clean is older than 30 hours
        if (currentTime - lastscan > 108000000) {
            scanAfterDBFinished();
        }
        // Set even when no scan was started, so later startScan calls are no longer refused.
        initialized = true;
    }

    /**
     * Later calls return the first instance and ignore their argument.
     */
    public static JunkCleanManager initInstance(BatteryRemoteService service) {
        if (instance != null) return instance;
        instance = new JunkCleanManager(service);
        return instance;
    }

    /**
     * Removes one cleaned entry from the in-memory results. With junkitem -1 the whole child is
     * dropped. Otherwise one CacheDetail is removed and its size is subtracted from both the
     * section and the child. For example, section 500, child 300 and item 100 become 400 and 200,
     * and a child left empty is dropped. The JunkCleaner still runs when junkGroups is null.
     */
    public void cleanJunk(int group, int child, final int junkitem) {
        String path = StorageCacheUtil.readSingleCleanJunkFile(service);
        final JunkItemNode junk = new JunkItemNode(path);

        if (junkGroups != null) {
            synchronized (junkGroups) {
                if (junkitem == -1) {
                    junkGroups.get(group).remove(child);
                } else {
                    CacheDetail cacheItem = junkGroups.get(group).getItems().get(child).expandableContent.remove(junkitem);
                    junkGroups.get(group).getContent().size -= cacheItem.size;
                    junkGroups.get(group).getItems().get(child).getContent().size -= cacheItem.size;
                    if (junkGroups.get(group).getItems().get(child).expandableContent.size() == 0) {
                        junkGroups.get(group).getItems().remove(child);
                    }
                }
                // When no section has items left, finishClean records the clean time and discards
                // the results.
                boolean finished = true;
                for (JunkSectionItemNode section : junkGroups) {
                    if (section.getItems().size() > 0) {
                        finished = false;
                        break;
                    }
                }
                if (finished) finishClean();
            }
        }
        JunkCleaner task = new JunkCleaner(service, this, junk);
        task.start();
    }

    /**
     * Parses the clean file as a JSON array of sections; on a parse error, the sections read
     * before it are still used.
     */
    public void cleanJunks() {
        String junks = StorageCacheUtil.readCleanJunkFile(service);
        List<JunkSectionItemNode> junkGroups = new ArrayList<>();
        try {
            JSONArray jnobjs = new JSONArray(junks);
            for (int i = 0; i < jnobjs.length(); i++) {
                junkGroups.add(new JunkSectionItemNode(jnobjs.getString(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The field, not the parsed local list, is pruned here, so section positions in the file
        // must match positions in junkGroups.
        if (this.junkGroups != null) {
            synchronized (this.junkGroups) {
                for (int i = 0; i < junkGroups.size(); i++) {
                    JunkSectionItemNode group = junkGroups.get(i);
                    List<JunkItemNode> items = group.getItems();
                    // Walks backwards so removals don't shift the indexes still to visit; for
                    // checkTypes [2,0,2], index 2 and then index 0 go, keeping the middle item.
                    for (int j = items.size() - 1; j >= 0; j--) {
                        if (items.get(j).checkType == 2) {
                            this.junkGroups.get(i).remove(j);
                        }
                    }
                }

                boolean finished = true;
                for (JunkSectionItemNode section : this.junkGroups) {
                    if (section.getItems().size() > 0) {
                        finished = false;
                        break;
                    }
                }
                if (finished) {
                    finishClean();
                }
            }
        }

        // Deletion works from the parsed list, whatever state junkGroups is in.
        JunkCleaner task = new JunkCleaner(service, this, junkGroups);
        task.start();
    }

    public void dispatchADCacheSize(long size) {
        // beginBroadcast must always be paired with finishBroadcast; a RemoteException from a dead
        // callback is ignored so the rest still get the size.
        int N = service.junkScanCallbacks.beginBroadcast();
        for (int i = 0; i < N; ++i) {
            try {
                service.junkScanCallbacks.getBroadcastItem(i).adScanCallback(size);
            } catch (RemoteException e) {
            }
        }
        service.junkScanCallbacks.finishBroadcast();
    }

    public void dispatchCacheSize(long size) {
        int N = service.junkScanCallbacks.beginBroadcast();
        for (int i = 0; i < N; ++i) {
            try {
                service.junkScanCallbacks.getBroadcastItem(i).cacheScanCallback(size);
            } catch (RemoteException e) {
            }
        }
        service.junkScanCallbacks.finishBroadcast();
    }

    public void dispatchJunkScanPath(String path) {
        int N = service.junkScanCallbacks.beginBroadcast();
        for (int i = 0; i < N; ++i) {
            try {
                service.junkScanCallbacks.getBroadcastItem(i).scanPathCallback(path);
            } catch (RemoteException e) {
            }
        }
        service.junkScanCallbacks.finishBroadcast();
    }

    public void dispatchResidualSize(long size) {
        int N = service.junkScanCallbacks.beginBroadcast();
        for (int i = 0; i < N; ++i) {
            try {
                service.junkScanCallbacks.getBroadcastItem(i).residuleScanCallback(size);
            } catch (RemoteException e) {
            }
        }
        service.junkScanCallbacks.finishBroadcast();
    }

    /**
     * Dropping the results makes isPreScanJunksValid false and sends startScan to its clean-date
     * branch; commit writes synchronously.
     */
    public void finishClean() {
        junkGroups = null;
        SharedPreferences stat = PreferencesProvider.getRemoteStatShared(service);
        stat.edit().putLong("last_junkclean_date", System.currentTimeMillis()).commit();
    }

    public void finishScan() {
        // A null junkGroups is written as an empty array.
        JSONArray junkobjs = new JSONArray();
        if (junkGroups != null)
            for (JunkSectionItemNode junk : junkGroups) {
                junkobjs.put(junk.toJson());
            }
        StorageCacheUtil.writeScanJunkFile(service, junkobjs.toString());
        SharedPreferences stat = PreferencesProvider.getRemoteStatShared(service);
        stat.edit().putLong("last_junkscan_date", System.currentTimeMillis()).commit();
        // The finish callback and release only happen for a scan this manager started; scanTask is
        // cleared either way.
        if (scanTask != null) {
            int N = service.junkScanCallbacks.beginBroadcast();
            for (int i = 0; i < N; ++i) {
                try {
                    service.junkScanCallbacks.getBroadcastItem(i).scanFinishCallback();
                } catch (RemoteException e) {
                }
            }
            service.junkScanCallbacks.finishBroadcast();
            scanTask.release();
        }
        scanTask = null;
        // Notify only for timed scans that found at least 10 MB
        if (timingScan && getJunkSize().total / (1024f * 1024f) >= 10) {
            service.sendJunkScanNotification();
        }
        // Every timed scan refreshes the badge, whatever the size; 15,728,640 bytes is 15 MB and
        // would also notify.
        if (timingScan) {
            service.updateJunkBadge();
        }
        timingScan = false;
    }

    /**
     * Reports the existing results as finished without scanning, and leaves the scan date,
     * scanTask and timingScan unchanged.
     */
    public void finishWithoutScan() {
        JSONArray junkobjs = new JSONArray();
        if (junkGroups != null)
            for (JunkSectionItemNode junk : junkGroups) {
                junkobjs.put(junk.toJson());
            }
        StorageCacheUtil.writeScanJunkFile(service, junkobjs.toString());

        int N = service.junkScanCallbacks.beginBroadcast();
        for (int i = 0; i < N; ++i) {
            try {
                service.junkScanCallbacks.getBroadcastItem(i).scanFinishCallback();
            } catch (RemoteException e) {
            }
        }
        service.junkScanCallbacks.finishBroadcast();
    }

    public JunkSize getJunkSize() {
        JunkSize size = new JunkSize();
        // total sums each section's selected size, while the three group fields take the full
        // content size of sections 0, 1 and 2, so non-empty results are expected to hold at least
        // three sections.
        if (junkGroups != null && junkGroups.size() > 0) {
            long total = 0;
            for (JunkSectionItemNode group : junkGroups) {
                total += group.getSelectedJunkSize();
            }
            size.total = total;
            size.firstGroupSize = junkGroups.get(0).getContent().size;
            size.secondGroupSize = junkGroups.get(1).getContent().size;
            size.thirdGroupSize = junkGroups.get(2).getContent().size;
        } else {
            size.total = 0;
            size.firstGroupSize = 0;
            size.secondGroupSize = 0;
            size.thirdGroupSize = 0;
        }
        return size;
    }

    /**
     * True only while results exist and the last scan is under 3 hours (10,800,000 ms) old; a scan
     * 2 hours ago passes.
     */
    public boolean isPreScanJunksValid() {
        if (junkGroups == null) return false;

        SharedPreferences stat = PreferencesProvider.getRemoteStatShared(service);
        long lastscan = stat.getLong("last_junkscan_date", 0);
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastscan < 3 * 60 * 60 * 1000)
            return true;
        return false;
    }

    public void scanAfterDBFinished() {
        if (scanTask == null) {
            scanWithCheckPermission();
        }
    }

    public void scanWithCheckPermission() {
        // Both storage permissions are required; without them finishWithoutScan still sends
        // listeners the finish callback.
        String[] perms = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (EasyPermissions.hasPermissions(service, perms)) {
            scanTask = new CacheJunkScanner(service, this);
            try {
                scanTask.start();
            } catch (Exception e) {
            }
        } else {
            finishWithoutScan();
        }
    }

    public void setIsTimingScan(boolean timingScan) {
        this.timingScan = timingScan;
    }

    /**
     * With results present, a scan newer than 3 hours is reused and an older one is cleared and
     * redone. Without results, a clean within the last 30 minutes (1,800,000 ms, inclusive) skips
     * the scan, so a clean 20 minutes ago reports an empty result.
     */
    public void startScan() {
        if (scanTask != null || !initialized) {
            timingScan = false;
            return;
        }

        SharedPreferences stat = PreferencesProvider.getRemoteStatShared(service);
        long currentTime = System.currentTimeMillis();
        if (junkGroups != null) {
            long lastScandate = stat.getLong("last_junkscan_date", 0);
            if (currentTime - lastScandate < 3 * 60 * 60 * 1000) {
                finishWithoutScan();
                return;
            }
            // Cleared in place, so the list object that the clean methods lock on stays the same.
            junkGroups.clear();
        } else {
            long lastCleandate = stat.getLong("last_junkclean_date", 0);
            if (currentTime - lastCleandate <= 30 * 60 * 1000) {
                finishWithoutScan();
                return;
            }
        }

        scanWithCheckPermission();
    }

}
