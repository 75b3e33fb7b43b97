/*
 * Scans external storage for removable data and sorts what it finds into three list sections for
 * JunkCleanManager. start launches four worker threads. One matches per-package cache rules
 * against installed packages. One probes custom folder rules, a built-in vendor folder table and
 * the thumbnail folder. One turns residual rules into leftover-folder entries. One probes package
 * folders under Android/data and then walks the storage roots for empty folders, log files and
 * temp files. Every finding and every completion signal goes through dispatchScanResult, which
 * locks the section list, appends items, keeps running size totals and calls finishScan once all
 * four workers have signalled.
 */
package com.privira.battery.manager;

import android.os.Build;
import android.os.Environment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.privira.battery.R;
import com.privira.battery.cache.config.RuleLoader;
import com.privira.battery.junk.JunkItemNode;
import com.privira.battery.junk.JunkScanItem;
import com.privira.battery.junk.JunkSectionItemNode;
import com.privira.battery.model.cache.JunkContent;
import com.privira.battery.service.BatteryRemoteService;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.AssistantUtil;
import com.privira.battery.util.IgnoreFolders;
import com.privira.battery.util.StorageCacheUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the state of one scan. The constructor reads the installed-package snapshot, the storage
 * roots and copies of the rule maps. start resets the running totals and done flags. The section
 * list is what every worker appends to. Each worker runs with its own local variables; the
 * instance fields they share are read by all of them and are written only inside
 * dispatchScanResult or inside synchronized(this) blocks.
 */
public class CacheJunkScanner {

    /**
     * Counts scanners constructed in this process. dispatchScanResult compares it with instanceId
     * so that only the most recently constructed scanner delivers results. Example: scanner A gets
     * id 1; constructing B raises the count to 2. From then on every dispatch from A returns
     * early, even though A's threads keep running to their end.
     */
    private static int instanceCount = 0;
    /**
     * Holds the three sections that initJunkGroups builds at fixed indexes. Index 0 receives
     * action 1, index 1 receives action 4 and index 2 receives action 3. The list doubles as the
     * lock for every dispatch. release sets it to null, which makes every later dispatch return
     * without effect.
     */
    private ArrayList<JunkSectionItemNode> junkGroups = null;

    /**
     * Marks when the empty-folder walk began. scanInfoFolderForEmpty stops descending once 30000
     * ms have passed since this value, so it must be set right before the walk starts, as
     * scanForEmptyFolder does.
     */
    long scanStartTime = 0L;
    /**
     * Snapshot of installed apps taken in the constructor. Every installed-ness test compares
     * package names against the keys. Only isInstalledValue searches the values.
     */
    Map<String, String> installedApps;
    /**
     * Both rule maps are copied from callback.junkRules in the constructor, so release() leaves the
     * rule source's own maps alone.
     */
    Map<String, List<RuleLoader.CacheRule>> cachesMap = null;
    /**
     * Keys are storage-relative paths, possibly carrying >>> or <<< markers. Each key maps to
     * rules whose path names one package or a +-joined list of packages, and whose name is
     * compared against installed values.
     */
    Map<String, List<RuleLoader.ResidualRule>> residualMap = null;
    /**
     * Holds the value of instanceCount at construction, for the staleness test in
     * dispatchScanResult.
     */
    private int instanceId = 0;
    /**
     * Supplies string resources, package labels and this app's own package name to the scan.
     */
    BatteryRemoteService service = null;
    /**
     * Custom folder rules keyed by storage-relative path. The checked flag of an entry chooses
     * between collecting every file and collecting only database files. Its enabled flag selects 2
     * or 1 as the fourth JunkContent value.
     */
    Map<String, RuleLoader.CustomFolder> customFolders;
    /**
     * Storage roots. Every probe concatenates a root with a relative path, so the relative paths
     * appended to them are expected to begin with a separator.
     */
    List<String> searchPaths;
    /**
     * Receives scanned paths, running sizes and the final section list. It also supplies the rule
     * source that the constructor reads.
     */
    JunkCleanManager callback = null;
    /**
     * Result sets of the empty-folder walk. The empty-folder worker creates fresh sets right
     * before each walk, and scanForEmptyFolder clears them again before filling them.
     */
    Set<String> emptyFolders, emptyTempFiles, emptyLogFiles;
    /**
     * Scratch set filled by collectFiles and collectDbFiles. Two workers reuse it, so every reset,
     * fill and report sequence runs inside synchronized(this). Without that lock one worker could
     * reset the set while the other is still reporting it.
     */
    Set<String> collectedFiles;
    /**
     * Running totals, one per section, all reset by start. Each total grows only when its section
     * accepts an item.
     */
    long cacheSize = 0L;
    long residualSize = 0L;
    long otherSize = 0L;
    long adCacheSize = 0L;
    /**
     * Completion flags, one per worker, written only under the dispatch lock. Whichever worker
     * sets the last missing flag triggers finishScan.
     */
    boolean cacheJunkDone = false;
    boolean customFolderDone = false;
    boolean emptyFolderDone = false;
    boolean residualDone = false;
    private String language = Locale.getDefault().getLanguage();

    /**
     * Second worker: it runs the custom folder rules, then the vendor table, then the thumbnail
     * folder, and signals completion with code 22. The three scans run one after another on this
     * thread only.
     */
    private Thread customFolderThread = new Thread(new Runnable() {
        @Override
        public void run() {
            scanCustomFolders();
            scanVendorRules();
            scanThumbnailsDir();
            dispatchScanResult(22, null);
        }
    });
    /**
     * First worker: it reports rule-based caches of installed packages and signals completion with
     * code 21.
     */
    private Thread cacheJunkThread = new Thread(new Runnable() {
        @Override
        public void run() {
            scanForCacheJunk();
            dispatchScanResult(21, null);
        }
    });
    /**
     * Third worker: it reports residual rules whose packages are no longer installed and signals
     * completion with code 23.
     */
    private Thread residualThread = new Thread(new Runnable() {
        @Override
        public void run() {
            scanResidualMap();
            dispatchScanResult(23, null);
        }
    });
    /**
     * Fourth worker: it runs the per-package Android/data probes, then the empty-folder walk, and
     * signals completion with code 24.
     */
    private Thread emptyFolderThread = new Thread(new Runnable() {
        @Override
        public void run() {
            scanCommonRuleCache();

            // The result sets are created here, right before the walk that clears and fills them.
            // A failure in the walk is caught so that code 24 still reaches dispatchScanResult and
            // the scan can finish.
            try {
                emptyFolders = new HashSet<>();
                emptyLogFiles = new HashSet<>();
                emptyTempFiles = new HashSet<>();

                scanForEmptyFolder();
            } catch (Exception e) {
                e.printStackTrace();
            }

            dispatchScanResult(24, null);
        }
    });

    /**
     * Bumps instanceCount, which marks every earlier scanner stale. It then snapshots the
     * installed apps, the storage roots and the custom folders, and copies both rule maps from
     * callback.junkRules, so callback must already hold a loaded rule source. Nothing is scanned
     * until start.
     */
    public CacheJunkScanner(BatteryRemoteService service, JunkCleanManager callback) {
        instanceCount++;
        instanceId = instanceCount;

        this.service = service;
        this.callback = callback;
        this.installedApps = BatteryUtils.getInstalledAppMap(service);
        this.searchPaths = StorageCacheUtil.getSearchPathList(service);

        // initCustomFolder is called on the rule source each time a scanner is built, and the map
        // it returns is kept as it is.
        customFolders = this.callback.junkRules.initCustomFolder();

        cachesMap = new HashMap<>(this.callback.junkRules.getCachesMap());
        residualMap = new HashMap<>(this.callback.junkRules.getResidualMap());

        initJunkGroups();
    }

    /**
     * Builds the three sections in the order dispatchScanResult indexes them. Each section starts
     * checked and expanded, with checkType 2 and size 0. Reordering these blocks or changing their
     * count changes where findings land, because dispatch addresses the sections through get(0),
     * get(1) and get(2).
     */
    private void initJunkGroups() {
        junkGroups = new ArrayList<>();

        JunkSectionItemNode group = new JunkSectionItemNode();
        JunkScanItem scanItem = new JunkScanItem();
        scanItem.nameResID = R.string.cache_junk;
        scanItem.imgResID = R.drawable.cache_icon;
        scanItem.size = 0;
        group.setContent(scanItem);
        group.setCheckStatus(true);
        group.open();
        group.checkType = 2;
        junkGroups.add(0, group);

        JunkSectionItemNode group1 = new JunkSectionItemNode();
        JunkScanItem scanItem1 = new JunkScanItem();
        scanItem1.nameResID = R.string.ad_cache;
        scanItem1.imgResID = R.drawable.ad_icon;
        scanItem1.size = 0;
        group1.setContent(scanItem1);
        group1.setCheckStatus(true);
        group1.open();
        group1.checkType = 2;
        junkGroups.add(1, group1);

        JunkSectionItemNode group2 = new JunkSectionItemNode();
        JunkScanItem scanItem2 = new JunkScanItem();
        scanItem2.nameResID = R.string.redisual_junk_files;
        scanItem2.imgResID = R.drawable.file_icon;
        scanItem2.size = 0;
        group2.setContent(scanItem2);
        group2.setCheckStatus(true);
        group2.open();
        group2.checkType = 2;
        junkGroups.add(2, group2);
    }

    /**
     * Single entry point for findings and completion signals. It runs under a lock on junkGroups,
     * so appends, running totals and done flags never interleave between workers. Actions 1, 3 and
     * 4 append to sections 0, 2 and 1; codes 21 to 24 each set one done flag; action 2 does
     * nothing. Any exception is printed and swallowed, so a failed append never stops the calling
     * worker.
     */
    private void dispatchScanResult(int action, JunkContent junk) {
        try {
            // After release the list is null, and every later finding or completion is dropped, so
            // finishScan never runs for this instance.
            if (null == junkGroups) {
                return;
            }

            synchronized (junkGroups) {
                // A newer scanner has been constructed. As explained at instanceCount, findings
                // from this stale one are dropped under the lock.
                if (instanceId != instanceCount) {
                    return;
                }

                switch (action) {
                    case 1:
                        if (TextUtils.isEmpty(junk.path)) {
                            callback.dispatchJunkScanPath(junk.path);
                        }
                        boolean result = false;

                        // displayMode 2 becomes a plain item added with addJunkItem. Any other
                        // mode becomes a JunkItemNode built with argument 1 and added through
                        // addExpandableItem.
                        if (2 == junk.displayMode) {
                            final JunkItemNode junkItem = new JunkItemNode();
                            junkItem.setContent(junk);
                            junkItem.checkType = 2;

                            if (junkGroups != null) {
                                // Category 41 gets the custom-scan string as both title and
                                // summary, whether or not section 0 already holds items. Every
                                // other category keeps the title and summary it was built with.
                                if (junk.category == 41) {
                                    if (junkGroups.get(0).getItems().size() == 0) {
                                        junk.title = service.getString(R.string.customscan_title);
                                        junk.summary = service.getString(R.string.customscan_title);
                                        result = junkGroups.get(0).addJunkItem(junkItem);
                                    } else {
                                        junk.title = service.getString(R.string.customscan_title);
                                        junk.summary = service.getString(R.string.customscan_title);
                                        result = junkGroups.get(0).addJunkItem(junkItem);
                                    }

                                } else {
                                    result = junkGroups.get(0).addJunkItem(junkItem);
                                }
                            }
                        } else {
                            final JunkItemNode expandableJunkItem = new JunkItemNode(1);
                            expandableJunkItem.setContent(junk);
                            expandableJunkItem.checkType = 2;

                            if (junkGroups != null) {
                                result = junkGroups.get(0).addExpandableItem(expandableJunkItem);
                            }
                        }


                        // The add methods report whether the section accepted the item; the total
                        // and the size callback move only then. Example: accepted items of 1000
                        // and 500 bytes report 1000 and then 1500, while a rejected third item
                        // reports nothing.
                        if (result) {
                            cacheSize += junk.size;
                            callback.dispatchCacheSize(cacheSize);
                        }
                        break;
                    case 2:
                        break;
                    // Action 3 appends a residual finding to section 2 and raises residualSize in
                    // the same accept-then-report way.
                    case 3:
                        if (TextUtils.isEmpty(junk.path)) {
                            callback.dispatchJunkScanPath(junk.path);
                        }
                        final JunkItemNode junkItem1 = new JunkItemNode();
                        // Residual items carry their single path in paths, as a one-element list.
                        junk.paths = new ArrayList<>();
                        junk.paths.add(junk.path);
                        junkItem1.setContent(junk);
                        junkItem1.checkType = 2;

                        result = false;
                        if (junkGroups != null) {
                            result = junkGroups.get(2).addJunkItem(junkItem1);
                        }

                        if (result) {
                            residualSize += junk.size;
                            callback.dispatchResidualSize(residualSize);
                        }

                        break;
                    case 4: {
                        if (TextUtils.isEmpty(junk.path)) {
                            callback.dispatchJunkScanPath(junk.path);
                        }
                        final JunkItemNode adJunkItem = new JunkItemNode();
                        adJunkItem.setContent(junk);
                        adJunkItem.checkType = 2;

                        result = false;
                        if (junkGroups != null) {
                            // Action 4 feeds section 1. That covers thumbnails, aggregated empty
                            // folders, log and temp files, grouped folders of packages that are
                            // not installed, and collected file sets.
                            result = junkGroups.get(1).addJunkItem(adJunkItem);
                        }


                        if (result) {
                            adCacheSize += junk.size;
                            callback.dispatchADCacheSize(adCacheSize);
                        }
                    }
                    break;
                    case 21:
                        cacheJunkDone = true;

                        // The flags are touched only under this lock, so exactly one of the four
                        // completion codes sees all flags set. That call hands the callback a copy
                        // of the section list and then calls finishScan. The copy is shallow, so
                        // the sections themselves stay shared with this scanner.
                        if (cacheJunkDone && customFolderDone && emptyFolderDone && residualDone) {
                            callback.junkGroups = new ArrayList<>(junkGroups);
                            callback.finishScan();
                        }
                        break;
                    case 22:
                        customFolderDone = true;

                        if (cacheJunkDone && customFolderDone && emptyFolderDone && residualDone) {
                            callback.junkGroups = new ArrayList<>(junkGroups);
                            callback.finishScan();
                        }
                        break;
                    case 23:
                        residualDone = true;

                        if (cacheJunkDone && customFolderDone && emptyFolderDone && residualDone) {
                            callback.junkGroups = new ArrayList<>(junkGroups);
                            callback.finishScan();
                        }
                        break;
                    case 24:
                        emptyFolderDone = true;

                        if (cacheJunkDone && customFolderDone && emptyFolderDone && residualDone) {
                            callback.junkGroups = new ArrayList<>(junkGroups);
                            callback.finishScan();
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like addCacheItem, but also keeps the rule's raw path in extra and sets residual to
     * true. It is used for paths produced by <<< wildcard cache rules.
     */
    private void addCacheItemWithName(final File dir, String name, String packageName, String cacheName, String categoryPath, boolean isPrimary, long size) {
        // An empty label falls back to the package's label and, if that is empty too, to the
        // literal string Application.
        if (TextUtils.isEmpty(name)) {
            name = BatteryUtils.getNameByPackage(service, packageName);
            if (TextUtils.isEmpty(name)) {
                name = "Application";
            }
        }
        // The title is the junk_suffix format string filled with the filtered label after every
        // whitespace run is removed. Example: the label My App appears as MyApp in the title.
        String title = String.format(service.getResources().getString(R.string.junk_suffix), BatteryUtils.filter(name).replaceAll("\\s*", ""));
        JunkContent junk = new JunkContent(1, size, packageName, isPrimary ? 2 : 1, isPrimary, cacheName, title, dir.getAbsolutePath());
        junk.category = 0;
        junk.extra = categoryPath;
        junk.residual = true;
        // The size argument is overwritten by the measured size, so callers pass 0 and the value
        // given to the constructor only lasts until this line.
        size = getFileSize(dir);
        junk.size = size;

        // A directory is reported only when listing it yields at least one entry, whatever its
        // measured size. A file is reported only when its length is above 0. A listing that runs
        // out of memory reports nothing.
        if (dir.isDirectory()) {
            try {
                final File[] files = dir.listFiles();
                if (files != null && files.length > 0) {
                    dispatchScanResult(1, junk);
                }
            } catch (java.lang.OutOfMemoryError e) {
            }
        } else if (size > 0) {
            dispatchScanResult(1, junk);
        }
    }

    /**
     * Wraps the cache path of an installed package into a section-0 item through action 1. Primary
     * paths use 2 as the fourth JunkContent value and the rest use 1. Label fallback, title format
     * and size rules are the same as in addCacheItemWithName.
     */
    private void addCacheItem(final File dir, String name, String packageName, String cacheName, boolean isSysCache, boolean isPrimary, long size) {
        if (TextUtils.isEmpty(name)) {
            name = BatteryUtils.getNameByPackage(service, packageName);
            if (TextUtils.isEmpty(name)) {
                name = "Application";
            }
        }

        String title = String.format(service.getResources().getString(R.string.junk_suffix), BatteryUtils.filter(name).replaceAll("\\s*", ""));
        JunkContent junk = new JunkContent(1, size, packageName, isPrimary ? 2 : 1, isPrimary, cacheName, title, dir.getAbsolutePath());
        junk.category = 0;

        size = getFileSize(dir);
        junk.size = size;

        if (dir.isDirectory()) {
            try {
                final File[] files = dir.listFiles();

                if (files != null && files.length > 0) {
                    dispatchScanResult(1, junk);
                }
            } catch (java.lang.OutOfMemoryError e) {
            }
        } else if (size > 0) {
            dispatchScanResult(1, junk);
        }
    }

    // Residual file item
    private void addResidualItem(final File dir, final String description, final String packageName, long size) {
        // The description goes into the third JunkContent slot, and packageName goes into both the
        // sixth and the seventh. The size is taken as given, so callers measure it first. Callers
        // such as the vendor probes pass the same label as description and package. Every residual
        // item is a plain item in section 2.
        JunkContent junk = new JunkContent(3, size, description, 2, true, packageName, packageName, dir.getPath());
        junk.displayMode = 2;
        dispatchScanResult(3, junk);
    }

    /**
     * Reports a thumbnail folder as one section-1 item with category 3. The length passed to the
     * constructor is replaced by the measured folder size before dispatch.
     */
    private void scanThumbnails(final File dir) {
        final String title = service.getString(R.string.thumbnails_folder);
        JunkContent junk = new JunkContent(2, dir.length(), title, 2, true, dir.getPath(), title, dir.getAbsolutePath());
        junk.category = 3;
        junk.size = getFileSize(dir);
        junk.displayMode = 2;
        dispatchScanResult(4, junk);
    }

    /**
     * Bundles every collected empty path into one section-1 item with category 2. The size is the
     * sum over the paths that still exist, and the item is dispatched even when that sum is 0.
     */
    private void addEmptyFolderJunk(Set<String> emptyFolders) {
        JunkContent junk = new JunkContent(2, 0L, null, 2, true, null, null, null);
        junk.category = 2;
        junk.folderPaths = new ArrayList<>(emptyFolders);
        junk.summary = service.getResources().getString(R.string.empty_folder);
        long total = 0;
        for (String emptyFolderPath : emptyFolders) {
            File emptyFolder = new File(emptyFolderPath);
            if (emptyFolder.exists()) {
                total += getFileSize(emptyFolder);
            }
        }
        junk.size = total;
        junk.displayMode = 2;

        dispatchScanResult(4, junk);
    }

    /**
     * Reports a folder as one section-1 item with category 4 and lists the collected paths in
     * cachePaths. The custom rule's path becomes the title, and its enabled flag picks 2 or 1 as
     * the fourth JunkContent value. paths is the shared collectedFiles set; it is copied here,
     * which is why callers fill it and call this inside one synchronized block.
     */
    private void addUselessGameCache(Set<String> paths, File file, RuleLoader.CustomFolder custom) {
        JunkContent junk = new JunkContent(2, 0L, null, custom.enabled ? 2 : 1, true, null, custom.path, file.getAbsolutePath());
        junk.category = 4;
        junk.cachePaths = new ArrayList<>(paths);
        junk.size = getFileSize(file);
        junk.displayMode = 2;
        dispatchScanResult(4, junk);
    }

    /**
     * Returns true when some residual key, which StorageCacheUtil.isChildDir pairs with the given
     * key, has a rule naming an installed package. scanResidualMap checks it before reporting a
     * leftover and reports nothing when it is true. Errors are printed and count as false.
     */
    private boolean hasResidualData(String cache) {
        try {
            for (String key : residualMap.keySet()) {
                if (StorageCacheUtil.isChildDir(cache, key)) {
                    for (RuleLoader.ResidualRule resItem : residualMap.get(key)) {
                        if (isInstalledPackage(resItem.path))
                            return true;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only the second argument is lowercased, so the first must already be lowercase. The only
     * call passes android/data and an absolute path, so that segment matches in any letter case.
     */
    private boolean containsIgnoreCase(String str, String searchStr) {
        return searchStr.toLowerCase().indexOf(str) != -1;
    }

    /**
     * Decides whether a package's whole cache folder may be listed. The answer is true when there
     * are no cache rules at all, or none for this package. It is false for one hard-coded package,
     * and false when a rule path containing dataDir (compared in lowercase) points at an existing
     * directory under parentDir larger than 4096 bytes. Example: a rule for
     * Android/data/p/cache/img whose folder holds 10000 bytes yields false.
     */
    private boolean canCleanFolder(String packageName, String dataDir, String parentDir) {
        if (0 == this.cachesMap.size()) {
            return true;
        }
        if (packageName.toLowerCase().equals("com.ea.game.simcitymobile_row")) {
            return false;
        }
        boolean result = true;

        if (this.cachesMap.containsKey(packageName)) {
            List<RuleLoader.CacheRule> cacheItems = this.cachesMap.get(packageName);
            for (RuleLoader.CacheRule cacheItem : cacheItems) {
                String cachePath = cacheItem.cachePath;
                if (!cachePath.toLowerCase().contains(dataDir.toLowerCase())) {
                    continue;
                }
                File customFolder = new File(parentDir + cachePath);
                // A missing path, a plain file or a folder of at most 4096 bytes does not block
                // the whole cache folder; the next rule is tried.
                if (!customFolder.exists() || !customFolder.isDirectory() || AssistantUtil.getInstance().mgetpathsize(customFolder.getAbsolutePath()) <= (1024 * 4)) {
                    continue;
                }

                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * Handles an Android/data folder whose name passes the regFolder pattern and which has
     * entries. The fourth argument is used as the cache label and the fifth as the residual label,
     * in the order the callers pass them. It returns true only when such a folder was reported, so
     * the caller skips its other probes for that folder. Any exception yields false.
     */
    private boolean scanRegexFolder(String name, String parentDir, String regFolder, String dataDir, String category) {
        boolean hasHit = false;
        try {
            if (StorageCacheUtil.isCommonPattern(regFolder, name)) {
                File parentFolder = new File(parentDir + File.separator + name);
                if (parentFolder.exists() && parentFolder.isDirectory() && !isEmptyFolder(parentFolder.getAbsolutePath())) {
                    // Strip the "-ext" suffix to get the package name
                    String packageName = name.substring(0, name.length() - 4);
                    // Example: the folder com.example.game-ext becomes a cache item for
                    // com.example.game if that package is installed. Otherwise the whole folder
                    // becomes a residual item.
                    if (installedApps.containsKey(packageName)) {
                        addCacheItem(parentFolder, "", packageName, dataDir, false, true, 0);

                    } else {
                        addResidualItem(parentFolder, category, category, getFileSize(parentFolder));
                    }
                    hasHit = true;
                }
            }
        } catch (Exception ignored) {
        }

        return hasHit;
    }

    /**
     * A plain file gives its length, and null gives 0. Anything else, including a path that no
     * longer exists, is measured by AssistantUtil's mgetpathsize.
     */
    private long getFileSize(File file) {
        long size = 0L;
        if (null == file) {
            return size;
        }

        if (file.isFile()) {
            size = file.length();
        } else {
            size = AssistantUtil.getInstance().mgetpathsize(file.getPath());
        }

        return size;
    }

    /**
     * Turns residual rules into section-2 items. A key is used only when none of its rules names
     * an installed package, either directly or in a +-joined list, or an installed value. For each
     * root the key is then resolved in one of three forms: a regex form between two >>> markers, a
     * wildcard form with a <<< segment, or a plain relative path.
     */
    private void scanResidualMap() {
        Map<String, String> cacheMap = new HashMap<String, String>();
        try {
            for (String key : cacheMap.keySet()) {
                if (TextUtils.isEmpty(key)) continue;
                key = key.trim();

                if (null == cacheMap.get(key)) continue;
                String name = cacheMap.get(key);
                if (this.cachesMap.containsKey(key)) {
                    for (RuleLoader.CacheRule item : this.cachesMap.get(key)) {
                        if (item.level == 0) {
                            for (String path : this.searchPaths) {
                                File cachePath = new File(path + item.cachePath);
                                long cachePathSize = getFileSize(cachePath);
                                if (cachePath.exists()) {
                                    this.addResidualItem(cachePath, key, name, cachePathSize);
                                }
                            }
                        } else {
                            try {
                                this.scanForResidualByReg(item, key, name);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Keys are trimmed before the lookup, so a key stored with surrounding spaces finds no
        // rules and is skipped.
        for (String key : residualMap.keySet()) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            key = key.trim();

            if (null == residualMap.get(key)) {
                continue;
            }

            boolean hasValue = false;
            for (RuleLoader.ResidualRule item : residualMap.get(key)) {
                // Keys with two or more >>> markers skip the package test here. Their
                // installed-ness is checked for each matched folder further down instead.
                if (key.indexOf(">>>") != -1 && key.lastIndexOf(">>>") != key.indexOf(">>>")) {
                    break;
                }
                if (this.isInstalledPackage(item.path)) {
                    hasValue = true;
                    break;
                } else if (!TextUtils.isEmpty(item.name) && this.isInstalledValue(item.name.trim().toLowerCase())) {
                    hasValue = true;
                    break;
                }
            }

            if (!hasValue) {
                try {
                    for (String path : this.searchPaths) {
                        String keyPath = path + File.separator + key;

                        List<String> cachePathList = new ArrayList<String>();
                        // ">>>" marks a regex part matched against full paths, "<<<" a wildcard folder name
                        if (keyPath.indexOf(">>>") != -1 && key.lastIndexOf(">>>") != key.indexOf(">>>")) {
                            String type = keyPath.substring(keyPath.indexOf(">>>")).replace(">>>", "");
                            String parentDir = keyPath.substring(0, keyPath.indexOf(">>>"));
                            String regFolder = keyPath.replace(">>>", "");
                            String[] pathList = (File.separator + key).split("/");
                            if (pathList == null) {
                                continue;
                            }
                            // Lists the directory that contains the marked name, found by cutting
                            // parentDir at its last separator. The regex is therefore tested
                            // against the siblings of the marked segment.
                            File customFolder = new File(parentDir.substring(0, parentDir.lastIndexOf(File.separator) + 1));
                            try {
                                File[] files = customFolder.listFiles();
                                if (files == null || files.length == 0) {
                                    continue;
                                }
                                for (File folder : files) {
                                    if (folder == null || !folder.exists()) {
                                        continue;
                                    }

                                    // The regex is applied with find, so a match anywhere in the
                                    // absolute path counts, and dots in the key act as regex
                                    // wildcards.
                                    Pattern p = Pattern.compile(regFolder);
                                    BatteryUtils.getAppRootDirFromFullPath(this.searchPaths, folder.getAbsolutePath());
                                    Matcher regFits = p.matcher(folder.getAbsolutePath());
                                    if (regFits.find() == false) {
                                        continue;
                                    }
                                    // type becomes the matched path relative to parentDir. It
                                    // serves both as the package name that is tested and as the
                                    // item's description.
                                    type = folder.getAbsolutePath().substring(parentDir.length());
                                    if (!this.isInstalledPackage(type)) {
                                        cachePathList.add(folder.getAbsolutePath());
                                    }
                                }
                            } catch (OutOfMemoryError error) {
                                continue;
                            }
                            if (cachePathList.size() > 0) {
                                for (String path2 : cachePathList) {
                                    File cachePath2 = new File(path2);
                                    if (!cachePath2.exists()) continue;
                                    long cachePathSize2 = this.getFileSize(cachePath2);
                                    // Regex matches are reported here with a fixed resource string
                                    // in the package slot, and they bypass the generic reporting
                                    // further down.
                                    this.addResidualItem(cachePath2, type, this.service.getResources().getString(R.string.junk_mobisystems_residual_files), cachePathSize2);
                                }
                            }
                            // Moves on to the next root, so the generic block below is never
                            // reached for this form.
                            continue;
                        } else if (keyPath.indexOf("<<<") != -1) {
                            // Wildcard form: parentDir is everything before /<<<, and each entry
                            // listed there is tried as the wildcard's value.
                            String parentDir = keyPath.substring(0, keyPath.indexOf("/<<<"));
                            String[] pathList = (File.separator + key).split("/");
                            if (pathList == null) {
                                continue;
                            }
                            File customFolder = new File(parentDir);
                            try {
                                File[] files = customFolder.listFiles();
                                if (files == null || files.length == 0) {
                                    continue;
                                }
                                for (File folder : files) {
                                    if (folder == null || !folder.exists())
                                        continue;
                                    String appRootDir = BatteryUtils.getAppRootDirFromFullPath(this.searchPaths,
                                            folder.getAbsolutePath());
                                    String cacheTemp = "";
                                    StringBuilder sbTemp = new StringBuilder();
                                    for (int j = 0; j < pathList.length; j++) {
                                        if (!TextUtils.isEmpty(pathList[j])) {
                                            sbTemp.append("/" + pathList[j]);
                                        }

                                        if (pathList[j].startsWith("<<<")) {
                                            break;
                                        }
                                    }

                                    cacheTemp = sbTemp.toString().replace("<<<", "");
                                    Pattern p = Pattern.compile(cacheTemp);
                                    // The regex is searched for in the path that
                                    // BatteryUtils.getAppRootDirFromFullPath returns for the
                                    // entry.
                                    Matcher regFits = p.matcher(appRootDir);
                                    if (regFits.find() == false) {
                                        continue;
                                    }
                                    StringBuilder sb = new StringBuilder();
                                    String[] paths = new String[pathList.length];
                                    for (int i = 0; i < pathList.length; i++) {
                                        if (!TextUtils.isEmpty(pathList[i]) && pathList[i].startsWith("<<<")) {
                                            paths[i] = folder.getName();
                                        } else {
                                            paths[i] = pathList[i];
                                        }
                                    }
                                    for (String folderName : paths) {
                                        if (!TextUtils.isEmpty(folderName)) {
                                            sb.append("/" + folderName);
                                        }
                                    }
                                    cachePathList.add(path + sb.toString());
                                }
                            } catch (OutOfMemoryError error) {
                                continue;
                            }
                        }

                        // Candidates from the wildcard form are reported only if they exist. Each
                        // uses the key's first non-null rule for path and name, and only when
                        // hasResidualData finds no installed package under a related key.
                        if (cachePathList.size() > 0) {
                            for (String path2 : cachePathList) {
                                File cachePath2 = new File(path2);
                                if (!cachePath2.exists()) continue;
                                RuleLoader.ResidualRule residualFile = null;

                                long cachePathSize2 = this.getFileSize(cachePath2);

                                for (RuleLoader.ResidualRule residualRuleItem : this.residualMap.get(key)) {
                                    if (null == residualRuleItem) {
                                        continue;
                                    }

                                    residualFile = residualRuleItem;
                                    break;
                                }

                                if (null != residualFile && false == this.hasResidualData(key)) {
                                    this.addResidualItem(cachePath2, residualFile.path, residualFile.name, cachePathSize2);
                                }
                            }
                        } else {
                            File cachePath = new File(keyPath);
                            if (!cachePath.exists()) {
                                continue;
                            }

                            long cachePathSize = this.getFileSize(cachePath);

                            RuleLoader.ResidualRule residualFile = null;

                            for (RuleLoader.ResidualRule residualRuleItem : this.residualMap.get(key)) {
                                if (null == residualRuleItem) {
                                    continue;
                                }

                                residualFile = residualRuleItem;
                                break;
                            }

                            if (null != residualFile && false == this.hasResidualData(key)) {
                                this.addResidualItem(cachePath, residualFile.path, residualFile.name, cachePathSize);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Reports leftovers of one package family. Nothing is reported when any installed package
     * passes packagePattern. Otherwise each root contributes either the non-empty folder at
     * folderPath, or, with matchSubFolders, its non-empty subfolders whose lowercased names start
     * with packagePattern read as literal text. An error on one root is swallowed and the next
     * root is tried.
     */
    private void scanPackageFolders(String packagePattern, String folderPath, String cacheName, boolean matchSubFolders) {
        boolean hasPackage = false;
        for (String pkg : this.installedApps.keySet()) {
            if (StorageCacheUtil.isCommonPattern(packagePattern, pkg)) {
                hasPackage = true;
            }
        }

        if (hasPackage) {
            return;
        }

        for (String path : this.searchPaths) {
            File folder = new File(path + folderPath);

            if (!folder.exists() || !folder.isDirectory()) {
                continue;
            }

            try {
                if (matchSubFolders) {
                    File[] subFolders = folder.listFiles();
                    if (subFolders != null) {
                        for (File subFolder : subFolders) {
                            if (subFolder != null && subFolder.exists() && subFolder.isDirectory()
                                    && subFolder.getName().toLowerCase().startsWith(packagePattern)
                                    && !isEmptyFolder(subFolder.getAbsolutePath())) {
                                addResidualItem(subFolder, cacheName, cacheName, getFileSize(subFolder));
                            }
                        }
                    }
                    continue;
                }

                if (!isEmptyFolder(folder.getAbsolutePath())) {
                    addResidualItem(folder, cacheName, cacheName, getFileSize(folder));
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * For each root, treats every non-empty subdirectory of cachePath as belonging to packageName
     * followed by the subdirectory's name. The subdirectory is reported as residual when that
     * package is not installed. Example: prefix com.example. and subfolder game give
     * com.example.game. An error ends only that root's listing.
     */
    private void scanVendorFolders(String packageName, String cachePath, String cacheName) {
        for (String path : this.searchPaths) {
            File customFolder = new File(path + cachePath);

            if (!customFolder.exists() || !customFolder.isDirectory()) {
                continue;
            }

            try {
                File[] subFolders = customFolder.listFiles();
                if (subFolders == null) continue;

                for (File subFolder : subFolders) {
                    if (subFolder == null || !subFolder.exists() || !subFolder.isDirectory()) {
                        continue;
                    }

                    String subPackageName = packageName + subFolder.getName();

                    if (installedApps.containsKey(subPackageName)) {
                        continue;
                    }

                    if (isEmptyFolder(subFolder.getAbsolutePath())) {
                        continue;
                    }

                    addResidualItem(subFolder, cacheName, cacheName, getFileSize(subFolder));
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Bundles all log paths into one section-1 item with category 5. The size is the sum of
     * File.length over the paths that still exist, and the item is dispatched even when that sum
     * is 0.
     */
    private void addLogFileJunk(Set<String> logPaths) {
        JunkContent junk = new JunkContent(2, 0L, null, 2, true, null, null, null);
        junk.category = 5;
        junk.logPaths = new ArrayList<>(logPaths);
        junk.summary = service.getResources().getString(R.string.logFiles);
        long total = 0;
        for (String path : logPaths) {
            File file = new File(path);
            if (file.exists()) {
                total += file.length();
            }
        }
        junk.size = total;
        junk.displayMode = 2;
        dispatchScanResult(4, junk);
    }

    /**
     * Accepts either a single package name, matched exactly without trimming, or a +-joined list
     * whose trimmed parts are each tried. Example: com.a + com.b is true when com.b is installed.
     * Null or empty input gives false.
     */
    private boolean isInstalledPackage(String path) {
        if (!TextUtils.isEmpty(path) && path.indexOf("+") != -1) {
            String[] paths = path.split("\\+");
            if (paths == null) {
                return false;
            }
            for (String p : paths) {
                if (!TextUtils.isEmpty(p) && this.installedApps.containsKey(p.trim())) {
                    return true;
                }
            }
        } else if (!TextUtils.isEmpty(path) && installedApps.containsKey(path)) {
            return true;
        }
        return false;
    }

    /**
     * Sets one flag per hard-coded package family; two patterns share the first flag. For each
     * family with nothing installed, fixed non-empty folders under every root are reported as
     * residual items under that family's label. Because of the else-if chain, each package counts
     * only toward the first family it matches.
     */
    private void scanCommonVendorFolders() {
        boolean has6677Game = false, hasSinyee = false, hasMominis = false, hasHerocraft = false, hasGreenleaf = false;
        for (String pkg : this.installedApps.keySet()) {
            if (StorageCacheUtil.isCommonPattern("com.g6677.android(.*)", pkg) == true) {
                has6677Game = true;
            } else if (StorageCacheUtil.isCommonPattern("com.tp.android(.*)", pkg) == true) {
                has6677Game = true;
            } else if (StorageCacheUtil.isCommonPattern("com.sinyee(.*)", pkg) == true) {
                hasSinyee = true;
            } else if (StorageCacheUtil.isCommonPattern("mominis.Generic_Android(.*)", pkg) == true) {
                hasMominis = true;
            } else if (StorageCacheUtil.isCommonPattern("com.herocraft.game(.*)", pkg) == true) {
                hasHerocraft = true;
            } else if (StorageCacheUtil.isCommonPattern("com.greenleaf.android.translator(.*)", pkg) == true) {
                hasGreenleaf = true;
            }
        }

        if (!has6677Game) {
            for (String parentDir : this.searchPaths) {
                File folder = new File(parentDir + File.separator + "6677Game");
                if (!folder.exists() || !folder.isDirectory()) {
                    continue;
                }

                if (isEmptyFolder(folder.getAbsolutePath())) {
                    continue;
                }

                long size = getFileSize(folder);
                addResidualItem(folder, this.service.getResources().getString(R.string.junk_sixseven_game_cache),
                        this.service.getResources().getString(R.string.junk_sixseven_game_cache), size);
            }
        }

        if (!hasSinyee) {
            for (String parentDir : this.searchPaths) {
                File folder = new File(parentDir + File.separator + "com.sinyee.babybus");
                if (!folder.exists() || !folder.isDirectory()) {
                    continue;
                }

                if (isEmptyFolder(folder.getAbsolutePath())) {
                    continue;
                }

                long size = getFileSize(folder);
                addResidualItem(folder, this.service.getResources().getString(R.string.junk_sinyee_residual),
                        this.service.getResources().getString(R.string.junk_sinyee_residual), size);
            }
        }

        if (!hasMominis) {
            for (String parentDir : this.searchPaths) {
                File folder = new File(parentDir + File.separator + ".mominis_playscape");
                if (!folder.exists() || !folder.isDirectory()) {
                    continue;
                }

                if (isEmptyFolder(folder.getAbsolutePath())) {
                    continue;
                }

                long size = getFileSize(folder);
                addResidualItem(folder, this.service.getResources().getString(R.string.junk_mominis_residual),
                        this.service.getResources().getString(R.string.junk_mominis_residual), size);
            }
        }

        if (!hasHerocraft) {
            for (String parentDir : this.searchPaths) {
                File folder = new File(parentDir + File.separator + "herocraft");
                if (!folder.exists() || !folder.isDirectory()) {
                    continue;
                }

                if (isEmptyFolder(folder.getAbsolutePath())) {
                    continue;
                }

                long size = getFileSize(folder);
                addResidualItem(folder, this.service.getResources().getString(R.string.junk_herocraft_residual),
                        this.service.getResources().getString(R.string.junk_herocraft_residual), size);
            }
        }

        // The last family owns two folders, and each is checked separately under every root.
        if (!hasGreenleaf) {
            for (String parentDir : this.searchPaths) {
                File folder = new File(parentDir + File.separator + "offlineDict");
                if (folder.exists() && folder.isDirectory() && !isEmptyFolder(folder.getAbsolutePath())) {
                    long size = getFileSize(folder);
                    addResidualItem(folder, this.service.getResources().getString(R.string.junk_greenleaf_translator),
                            this.service.getResources().getString(R.string.junk_greenleaf_translator), size);
                }

                folder = new File(parentDir + File.separator + "flashcards");
                if (folder.exists() && folder.isDirectory() && !isEmptyFolder(folder.getAbsolutePath())) {
                    long size = getFileSize(folder);
                    addResidualItem(folder, this.service.getResources().getString(R.string.junk_greenleaf_translator),
                            this.service.getResources().getString(R.string.junk_greenleaf_translator), size);
                }
            }
        }
    }

    /**
     * Collects depth-first into collectedFiles: every file, and every directory after its
     * contents, including empty directories. A directory whose listing runs out of memory is left
     * out together with its contents. A path that does not exist adds nothing.
     */
    private void collectFiles(File file) {
        if (!file.exists()) {
            return;
        }

        if (file.isFile()) {
            collectedFiles.add(file.getAbsolutePath());
        } else {
            try {
                File[] files = file.listFiles();
                if (null != files && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        collectFiles(files[i]);
                    }
                }
                collectedFiles.add(file.getAbsolutePath());
            } catch (java.lang.OutOfMemoryError e) {
            }
        }

    }

    /**
     * Bundles the paths gathered for packages that are not installed into one section-1 item with
     * category 2. Nothing is sent for an empty set, or when the summed size of the paths that
     * still exist is 0.
     */
    private void addUnityJunk(Set<String> unityJunks) {
        if (null == unityJunks || 0 == unityJunks.size()) {
            return;
        }

        JunkContent junk = new JunkContent(2, 0L, null, 2, true, null, null, null);
        junk.category = 2;
        junk.folderPaths = new ArrayList<>(unityJunks);
        junk.summary = service.getResources().getString(R.string.unity_3d_folder);
        long total = 0;
        for (String path : unityJunks) {
            File file = new File(path);
            if (file.exists()) {
                total += getFileSize(file);
            }
        }
        junk.size = total;
        junk.displayMode = 2;
        if (total > 0) {
            dispatchScanResult(4, junk);
        }
    }

    /**
     * Returns true when any entry of the fixed list occurs in the path as a plain substring.
     * scanInfoFolderForEmpty uses it to keep log files in that location out of the log set.
     */
    private boolean containsMinecraftPath(String path) {
        List<String> mcPaths = getMinecraftPaths();
        for (String mc : mcPaths) {
            if (path.contains(mc)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles one package family in two cases. If any member is installed, a fixed temporary
     * subfolder under each root is reported as cache once per installed member, so the same folder
     * can appear several times. Otherwise the family's whole top folder is reported as residual
     * when it has entries.
     */
    private void scanDegooGame() {
        List<String> degooApps = new ArrayList<>();
        for (String pkg : this.installedApps.keySet()) {
            if (isDegooPackage(pkg)) {
                degooApps.add(pkg);
            }
        }

        if (degooApps.size() > 0) {
            for (String parentDir : this.searchPaths) {
                File folder = new File(parentDir + File.separator + "DegooGame/.tmp");
                if (folder.exists() && folder.isDirectory() && !isEmptyFolder(folder.getAbsolutePath())) {
                    for (String pkg : degooApps) {
                        addCacheItem(folder, "", pkg, this.service.getString(R.string.junk_degoo_game_cache), false, true, 0L);
                    }
                }
            }
        } else {
            for (String parentDir : this.searchPaths) {
                File folder = new File(parentDir + File.separator + "DegooGame");
                if (folder.exists() && folder.isDirectory() && !isEmptyFolder(folder.getAbsolutePath())) {
                    long size = getFileSize(folder);
                    addResidualItem(folder, this.service.getResources().getString(R.string.junk_degoo_game_residual),
                            this.service.getResources().getString(R.string.junk_degoo_game_residual), size);
                }
            }
        }
    }

    // Collects database files, and empty folders, below the given file
    private void collectDbFiles(File file) {
        // Any file whose path ends in the letters db qualifies, with or without a dot. A directory
        // is added itself only when its listing is empty or null; a non-empty directory
        // contributes only its contents. Example: a/x.db and a/empty are added, while a is not.
        if (!file.exists()) {
            return;
        }

        if (file.isFile()) {
            if (!TextUtils.isEmpty(file.getAbsolutePath()) && file.getAbsolutePath().endsWith("db")) {
                collectedFiles.add(file.getAbsolutePath());
            }
        } else {
            try {
                File[] files = file.listFiles();
                if (null != files && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        collectDbFiles(files[i]);
                    }
                } else {
                    collectedFiles.add(file.getAbsolutePath());
                }
            } catch (java.lang.OutOfMemoryError e) {
            }
        }
    }

    /**
     * Applies the same bundling as addLogFileJunk to .temp and .tmp files, with category 6.
     */
    private void addTempFilesJunk(Set<String> tempPaths) {
        JunkContent junk = new JunkContent(2, 0L, null, 2, true, null, null, null);
        junk.category = 6;
        junk.tempPaths = new ArrayList<>(tempPaths);
        junk.summary = service.getResources().getString(R.string.tempFiles);
        long total = 0;
        for (String path : tempPaths) {
            File file = new File(path);
            if (file.exists()) {
                total += file.length();
            }
        }
        junk.size = total;
        junk.displayMode = 2;
        dispatchScanResult(4, junk);
    }

    /**
     * Searches the values of installedApps rather than the keys, so each call is a linear pass
     * over the map. Empty input gives false.
     */
    private boolean isInstalledValue(String value) {
        return !TextUtils.isEmpty(value) && this.installedApps.containsValue(value);
    }

    /**
     * Reports a fixed top folder under each root as residual when no installed package starts with
     * the family prefix, compared in lowercase.
     */
    private void scanPokercity() {
        boolean hasPokercity = false;
        for (String pkg : this.installedApps.keySet()) {
            if (pkg != null && pkg.toLowerCase().startsWith("com.pokercity.")) {
                hasPokercity = true;
            }
        }

        if (!hasPokercity) {
            for (String parentDir : this.searchPaths) {
                File folder = new File(parentDir + File.separator + "pokercity");
                if (folder.exists() && folder.isDirectory() && !isEmptyFolder(folder.getAbsolutePath())) {
                    long size = getFileSize(folder);
                    addResidualItem(folder, this.service.getResources().getString(R.string.junk_pokercity_residual),
                            this.service.getResources().getString(R.string.junk_pokercity_residual), size);
                }
            }
        }
    }

    /**
     * Returns true unless a listing yields at least one entry. A missing path, a plain file, an
     * unlistable directory and a listing that runs out of memory therefore all count as empty.
     * Callers that need a directory test for that separately.
     */
    private boolean isEmptyFolder(String path) {
        try {
            File[] files = new File(path).listFiles();
            if (files != null && files.length != 0) {
                return false;
            }
        } catch (OutOfMemoryError e) {
        }
        return true;
    }

    /**
     * Reports one fixed folder under Android/data of each root as residual when no installed
     * package passes the family pattern. java.io.File collapses the doubled separator in the
     * joined path.
     */
    private void scanYodawnla() {
        boolean hasYodawnla = false;
        for (String pkg : this.installedApps.keySet()) {
            if (StorageCacheUtil.isCommonPattern("com.yodawnla(.*)", pkg)) {
                hasYodawnla = true;
            }
        }

        if (!hasYodawnla) {
            for (String parentDir : this.searchPaths) {
                File folder = new File(parentDir + File.separator + "/Android/data/com.yodawnla");
                if (folder.exists() && folder.isDirectory() && !isEmptyFolder(folder.getAbsolutePath())) {
                    long size = getFileSize(folder);
                    addResidualItem(folder, this.service.getResources().getString(R.string.junk_yodawnla_game_cache),
                            this.service.getResources().getString(R.string.junk_yodawnla_game_cache), size);
                }
            }
        }
    }

    /**
     * Accepts names of the form com. followed by 32 lowercase hex digits, as tested by
     * StorageCacheUtil.isCommonPattern. Example: com.0123456789abcdef0123456789abcdef.
     */
    private boolean isHexPackage(String name) {
        return StorageCacheUtil.isCommonPattern("com.[0-9a-f]{32}", name);
    }

    /**
     * Reports a fixed games folder under each root as residual when no installed package passes
     * the family pattern.
     */
    private void scanGameloft() {
        boolean hasGameloft = false;
        for (String pkg : this.installedApps.keySet()) {
            if (StorageCacheUtil.isCommonPattern("com.gameloft(.*)", pkg)) {
                hasGameloft = true;
            }
        }

        if (!hasGameloft) {
            for (String parentDir : this.searchPaths) {
                File folder = new File(parentDir + File.separator + "gameloft/games");
                if (folder.exists() && folder.isDirectory() && !isEmptyFolder(folder.getAbsolutePath())) {
                    long size = getFileSize(folder);
                    addResidualItem(folder, this.service.getResources().getString(R.string.junk_gameloft_game_cache),
                            this.service.getResources().getString(R.string.junk_gameloft_game_cache), size);
                }
            }
        }
    }

    private boolean isLibiitechPackage(String name) {
        return StorageCacheUtil.isCommonPattern("com.libiitech(.*)", name);
    }

    /**
     * Checks the hidden thumbnails folder inside the public DCIM directory and reports it through
     * scanThumbnails if it lists any entry. The loop stops after the first folder reported, and a
     * listing that runs out of memory moves on to the next candidate.
     */
    private void scanThumbnailsDir() {
        Set<String> thumbnailDirs = new HashSet<>();
        thumbnailDirs.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                + File.separator + ".thumbnails");
        for (String dirPath : thumbnailDirs) {
            File dir = new File(dirPath);
            if (!dir.exists() || !dir.isDirectory()) {
                continue;
            }
            try {
                File[] files = dir.listFiles();
                if (files == null || files.length <= 0) {
                    continue;
                }
                scanThumbnails(dir);
            } catch (OutOfMemoryError e) {
                continue;
            }
            break;
        }
    }

    private boolean isDegooPackage(String name) {
        return StorageCacheUtil.isCommonPattern("com.degoo.android(.*)", name);
    }

    /**
     * Returns true when any installed package passes the family pattern. scanCustomFolders reports
     * its fixed folder only when this is false.
     */
    private boolean hasLibiitechApp() {
        boolean hasApp = false;
        for (String pkg : this.installedApps.keySet()) {
            if (isLibiitechPackage(pkg)) {
                hasApp = true;
            }
        }
        return hasApp;
    }

    /**
     * Returns a new list on each call, holding the one relative path whose log files are kept out
     * of the log set. The entry ends with a separator, so only paths inside that folder match.
     */
    private List<String> getMinecraftPaths() {
        List<String> paths = new ArrayList<>();
        paths.add("games/com.mojang/minecraftWorlds/");
        return paths;
    }

    private boolean isTabtalePackage(String name) {
        return StorageCacheUtil.isCommonPattern("com.tabtale(.*)", name);
    }

    /**
     * Runs three independent checks: one exact package, a second pattern family and a third family
     * with two patterns. With no third-family package, a fixed folder under each root is residual.
     * With neither of the first two installed, two fixed folders are reported under one label.
     * With only the exact package installed, only the first of those two folders is reported.
     */
    private void scanTuomiSygicAura() {
        boolean hasSygic = false;
        boolean hasAura = false;

        // The exact package is tested with containsKey; the two families are tested by pattern
        // over every installed package.
        if (this.installedApps.containsKey("com.aideronrobotics.android.aura")) {
            hasAura = true;
        }
        for (String app : this.installedApps.keySet()) {
            if (StorageCacheUtil.isCommonPattern("com.sygic.*", app)) {
                hasSygic = true;
            }
        }

        boolean hasTuomi = false;
        for (String app : this.installedApps.keySet()) {
            if (StorageCacheUtil.isCommonPattern("com.tuomi(.*)", app)) {
                hasTuomi = true;
            } else if (StorageCacheUtil.isCommonPattern("com.tencent.tmgp(.*)", app)) {
                hasTuomi = true;
            }
        }

        if (hasTuomi == false) {
            for (String path : this.searchPaths) {
                String tuomiPath = path + "/tuo3";
                File tuomi = new File(tuomiPath);

                if (!tuomi.exists() || !tuomi.isDirectory()) {
                    continue;
                }

                if (isEmptyFolder(tuomi.getAbsolutePath())) {
                    continue;
                }

                long size = getFileSize(tuomi);
                addResidualItem(tuomi, this.service.getResources().getString(R.string.junk_tuomi_game),
                        this.service.getResources().getString(R.string.junk_tuomi_game), size);
            }
        }

        if (!hasAura && !hasSygic) {
            for (String parentDir : this.searchPaths) {
                String sygicPath = parentDir + "/Sygic";
                String auraPath = parentDir + "/Aura";
                File auraItem = new File(sygicPath);

                if (auraItem.exists() && auraItem.isDirectory() && !isEmptyFolder(auraItem.getAbsolutePath())) {
                    long size = getFileSize(auraItem);
                    addResidualItem(auraItem, this.service.getResources().getString(R.string.junk_aura_game_cache),
                            this.service.getResources().getString(R.string.junk_aura_game_cache), size);
                }

                auraItem = new File(auraPath);

                if (auraItem.exists() && auraItem.isDirectory() && !isEmptyFolder(auraItem.getAbsolutePath())) {
                    long size = getFileSize(auraItem);
                    addResidualItem(auraItem, this.service.getResources().getString(R.string.junk_aura_game_cache),
                            this.service.getResources().getString(R.string.junk_aura_game_cache), size);
                }
            }
        } else if (hasAura && hasSygic == false) {
            for (String parentDir : this.searchPaths) {
                String auraPath = parentDir + "/Sygic";
                File auraItem = new File(auraPath);

                if (!auraItem.exists() || !auraItem.isDirectory()) {
                    continue;
                }

                if (isEmptyFolder(auraItem.getAbsolutePath())) {
                    continue;
                }

                long size = getFileSize(auraItem);
                addResidualItem(auraItem, this.service.getResources().getString(R.string.junk_aura_game_cache),
                        this.service.getResources().getString(R.string.junk_aura_game_cache), size);
            }
        }
    }

    /**
     * Handles two families. Without the first, the method reports a hidden top folder and every
     * subfolder of a nested folder whose fixed prefix plus name is not an installed package.
     * Without the second, it reports subfolders of a hidden folder whose names pass the family
     * pattern. Any exception ends the method silently, skipping whatever probes remain.
     */
    private void scanQQGame() {
        try {
            boolean hasQQGame = false;
            boolean hasMobisystems = false;
            for (String pkg : this.installedApps.keySet()) {
                if (StorageCacheUtil.isCommonPattern("com.tencent.qqgame(.*)", pkg)) {
                    hasQQGame = true;
                } else if (StorageCacheUtil.isCommonPattern("com.qqgame(.*)", pkg)) {
                    hasQQGame = true;
                }

                if (StorageCacheUtil.isCommonPattern("com.mobisystems(.*)", pkg)) {
                    hasMobisystems = true;
                }
            }

            if (hasQQGame == false) {
                for (String parentDir : this.searchPaths) {
                    File folder = new File(parentDir + File.separator + ".QQGame");

                    if (folder.exists() && folder.isDirectory() && !isEmptyFolder(folder.getAbsolutePath())) {
                        long size = getFileSize(folder);
                        addResidualItem(folder, this.service.getResources().getString(R.string.junk_qq_game_residual),
                                this.service.getResources().getString(R.string.junk_qq_game_residual), size);
                    }

                    folder = new File(parentDir + File.separator + "/tencent/QQGame");

                    if (!folder.exists() || !folder.isDirectory()) {
                        continue;
                    }

                    File[] files = folder.listFiles();
                    // A subfolder is kept when the fixed prefix followed by its name is not an
                    // installed package and the subfolder has entries. Example: a subfolder named
                    // abc is tested as that prefix plus abc.
                    for (File file : files) {
                        if (file == null || !file.isDirectory()) {
                            continue;
                        }

                        String appname = "com.qqgame." + file.getName();
                        if (this.installedApps.keySet().contains(appname)) {
                            continue;
                        }

                        if (isEmptyFolder(file.getAbsolutePath())) {
                            continue;
                        }

                        long size = getFileSize(file);
                        addResidualItem(file, this.service.getResources().getString(R.string.junk_qq_game_residual),
                                this.service.getResources().getString(R.string.junk_qq_game_residual), size);
                    }
                }
            }

            if (!hasMobisystems) {
                for (String parentDir : this.searchPaths) {
                    File folder = new File(parentDir + "/.Mobile Systems");

                    if (!folder.exists() || !folder.isDirectory()) {
                        continue;
                    }

                    if (isEmptyFolder(folder.getAbsolutePath())) {
                        continue;
                    }

                    File[] files = folder.listFiles();
                    if (files != null && files.length > 0) {
                        for (File file : files) {
                            if (file == null || !file.exists() || !file.isDirectory()) {
                                continue;
                            }

                            if (isEmptyFolder(file.getAbsolutePath())) {
                                continue;
                            }

                            // Only subfolders whose names pass the family pattern count; other
                            // entries of the hidden folder are left alone.
                            if (StorageCacheUtil.isCommonPattern("com.mobisystems(.*)", file.getName())) {

                                long size = getFileSize(file);
                                addResidualItem(file, this.service.getResources().getString(R.string.junk_mobisystems_residual_files),
                                        this.service.getResources().getString(R.string.junk_mobisystems_residual_files), size);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the built-in vendor table. Each key is a folder path relative to a storage root. Each
     * value maps package patterns, tested with StorageCacheUtil.isCommonPattern, to the label
     * shown for that folder. A folder counts as residual only when no installed package passes any
     * of its patterns. The table is rebuilt on every call and reads string resources through the
     * service.
     */
    private Map<String, Map<String, String>> buildVendorRules() {
        Map<String, Map<String, String>> vendorRules = new ArrayMap<>();
        Map<String, String> pathValue;
        pathValue = new ArrayMap<>();
        pathValue.put("com.greenleaf.android.*", this.service.getResources().getString(R.string.junk_junk_greenlife_apps));
        vendorRules.put("/offlineDict", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.greenleaf.android.*", this.service.getResources().getString(R.string.junk_junk_greenlife_apps));
        vendorRules.put("/flashcards", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("jp.mbga.*", this.service.getResources().getString(R.string.junk_junk_dena_co_ltd));
        vendorRules.put("/.dena/mobage", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.herocraft.*", this.service.getResources().getString(R.string.junk_junk_hero_craft));
        vendorRules.put("/herocraft", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("mominis.Generic_Android.*", this.service.getResources().getString(R.string.junk_junk_play_scape));
        vendorRules.put("/.mominis_playscape", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.zoiper.android.*", this.service.getResources().getString(R.string.junk_securax_ltd));
        vendorRules.put("/zoiper", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.acer.*", this.service.getResources().getString(R.string.junk_acer_inc));
        vendorRules.put("/AOP/acer", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.xunlei.*", this.service.getResources().getString(R.string.junk_xun_lei));
        vendorRules.put("/CLOUDPLAY", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.xunlei.*", this.service.getResources().getString(R.string.junk_xun_lei));
        vendorRules.put("/.thunder_backup", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.netease.*", this.service.getResources().getString(R.string.junk_netease_game));
        vendorRules.put("/netease/mpay/preference", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.pk51.snk.*", this.service.getResources().getString(R.string.junk_kof97));
        vendorRules.put("/51PK", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("org.cocos2d.*", this.service.getResources().getString(R.string.junk_fishingjoy3));
        vendorRules.put("/Android/data/com.cocospay", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.ubisoft.*", this.service.getResources().getString(R.string.junk_ubisoft_entertainment));
        vendorRules.put("/ubisoft", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.KodGames.QinMoon.*", this.service.getResources().getString(R.string.junk_cyou));
        vendorRules.put("/QinMoonMBI", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.dreambrother.*", this.service.getResources().getString(R.string.junk_superdream_info_company));
        vendorRules.put("/com.dreambrother", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.kongregate.mobile.*", this.service.getResources().getString(R.string.junk_kongregate));
        vendorRules.put("/.kongregate", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.pocketgems.android.secretpassages.*", this.service.getResources().getString(R.string.junk_pocketgems));
        vendorRules.put("/pocketgems", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.scoompa.*", this.service.getResources().getString(R.string.junk_scoompa));
        vendorRules.put("/scoompa_backup_id", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.netease.*", this.service.getResources().getString(R.string.junk_netease_game));
        vendorRules.put("/netease/mcount/logs", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.runtastic.android.*", this.service.getResources().getString(R.string.junk_runtastic));
        vendorRules.put("/runtastic", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("eu.livesport.*", this.service.getResources().getString(R.string.junk_mismarcadores));
        vendorRules.put("/flashscore", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.bf.*", this.service.getResources().getString(R.string.junk_bf_game));
        vendorRules.put("/bianfeng", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("jp.colopl.*", this.service.getResources().getString(R.string.junk_colopl));
        vendorRules.put("/Colopl", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.YouXin.sunny.*", this.service.getResources().getString(R.string.junk_hi_kitties));
        vendorRules.put("/Sunnykitty", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.YouXin.sunny.*", this.service.getResources().getString(R.string.junk_hi_dogs));
        vendorRules.put("/SunnyPuppies", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.palmple.*", this.service.getResources().getString(R.string.junk_smilegate_megaport));
        pathValue.put("com.stove.gsptt.googlelive", this.service.getResources().getString(R.string.junk_smilegate_megaport));
        // A folder can list several patterns, and a package that passes any one of them keeps the
        // folder.
        vendorRules.put("/.Palmple", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.zeptolab.*", this.service.getResources().getString(R.string.junk_zeptolab));
        pathValue.put("com.tencent.tmgp.CTRO", this.service.getResources().getString(R.string.junk_zeptolab));
        pathValue.put("com.yodo1*", this.service.getResources().getString(R.string.junk_zeptolab));
        vendorRules.put("/ZeptoLab", pathValue);

        pathValue = new ArrayMap<>();
        pathValue.put("com.snailgame.*", this.service.getResources().getString(R.string.junk_tjxm_game));
        pathValue.put("com.tencent.tmgp.tjxm", this.service.getResources().getString(R.string.junk_tjxm_game));
        pathValue.put("com.snailgameusa.tp", this.service.getResources().getString(R.string.junk_tjxm_game));
        pathValue.put("com.kimi.linetw.tjxm", this.service.getResources().getString(R.string.junk_tjxm_game));
        pathValue.put("com.kimi.ggplay.tjxmtw", this.service.getResources().getString(R.string.junk_tjxm_game));
        vendorRules.put("/SnailGame", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.catstudio.*", this.service.getResources().getString(R.string.junk_cat_studio_hk_game));
        pathValue.put("com.dreamstudio.epicdefense0", this.service.getResources().getString(R.string.junk_cat_studio_hk_game));
        vendorRules.put("/catstudio", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.mantano.reader.*", this.service.getResources().getString(R.string.junk_mantano_sas));
        pathValue.put("com.digibooks4all.tradebit2", this.service.getResources().getString(R.string.junk_mantano_sas));
        pathValue.put("com.android.aldiko", this.service.getResources().getString(R.string.junk_mantano_sas));
        pathValue.put("com.txtr.android.lenovo", this.service.getResources().getString(R.string.junk_mantano_sas));
        pathValue.put("com.aldiko.android", this.service.getResources().getString(R.string.junk_mantano_sas));
        pathValue.put("com.txtr.android", this.service.getResources().getString(R.string.junk_mantano_sas));
        vendorRules.put("/.adobe-digital-editions", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.catstudio.*", this.service.getResources().getString(R.string.junk_cat_studio_hk_game));
        pathValue.put("com.dreamstudio.epicdefense", this.service.getResources().getString(R.string.junk_mantano_sas));
        pathValue.put("com.dreamstudio.epicdefense2", this.service.getResources().getString(R.string.junk_mantano_sas));
        pathValue.put("com.dreamstudio.bubblebear", this.service.getResources().getString(R.string.junk_mantano_sas));
        pathValue.put("com.dreamstudio.ageofwar", this.service.getResources().getString(R.string.junk_mantano_sas));
        pathValue.put("com.dreamstudio.magicdefender1", this.service.getResources().getString(R.string.junk_mantano_sas));
        pathValue.put("com.dreamstudio.epicdefense0", this.service.getResources().getString(R.string.junk_mantano_sas));
        // The patterns here carry two different labels; scanVendorRules shows whichever label its
        // loop visits last.
        vendorRules.put("/Android/data/com.catstudio.promo", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.zdworks.*", this.service.getResources().getString(R.string.junk_residual_zdworks));
        vendorRules.put("/.zdworks", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.zdworks.*", this.service.getResources().getString(R.string.junk_residual_zdworks));
        vendorRules.put("/.zdclock", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.ulmon.android.*", this.service.getResources().getString(R.string.junk_city_maps_togo));
        vendorRules.put("/Android/data/com.ulmon.android", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.camelgames.*", this.service.getResources().getString(R.string.junk_camel_games));
        vendorRules.put("/.camelgames", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.mfw.*", this.service.getResources().getString(R.string.junk_mafengwo_mobile));
        vendorRules.put("/mfw/traveldiary", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.mfw.*", this.service.getResources().getString(R.string.junk_mafengwo_mobile));
        vendorRules.put("/mfo", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.mfw.*", this.service.getResources().getString(R.string.junk_mafengwo_mobile));
        vendorRules.put("/.mfw", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.telltalegames.*", this.service.getResources().getString(R.string.junk_telltale_games));
        vendorRules.put("/Telltale", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.pokercity.bydrqp.*", this.service.getResources().getString(R.string.junk_fishing_joy));
        vendorRules.put("/pokercity_bydrqp", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("org.cocos2dx.FishingJoy2.*", this.service.getResources().getString(R.string.junk_fishing_joy_2));
        vendorRules.put("/fishingJoy2Backup", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.boyaa.*", this.service.getResources().getString(R.string.junk_boyaa_game));
        vendorRules.put("/.boyaa_private", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.qqgame.*", this.service.getResources().getString(R.string.junk_qq_game));
        vendorRules.put("/happyGame", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.pape.nuannew.*", this.service.getResources().getString(R.string.junk_nuan_new));
        vendorRules.put("/NuanNuanNew", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.douguo.*", this.service.getResources().getString(R.string.junk_dou_guo));
        vendorRules.put("/douguo", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.moqikaka.*", this.service.getResources().getString(R.string.junk_moqikaka));
        pathValue.put("com.heitao.*", this.service.getResources().getString(R.string.junk_moqikaka));
        vendorRules.put("/.moqikaka", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.vxinyou.mof.*", this.service.getResources().getString(R.string.junk_mof_game));
        vendorRules.put("/com.vxinyou.mof", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.qihoo.*", this.service.getResources().getString(R.string.junk_qihoo_software));
        vendorRules.put("/360/sdk", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("lsh.*", this.service.getResources().getString(R.string.junk_fc_nes_game));
        pathValue.put("com.androidemu.*", this.service.getResources().getString(R.string.junk_fc_nes_game));
        vendorRules.put("/lsh", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.androidemu.*", this.service.getResources().getString(R.string.junk_fc_nes_game));
        vendorRules.put("/lshpsrom", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.locojoy.*", this.service.getResources().getString(R.string.junk_locojoy_game));
        vendorRules.put("/JoyUCResource", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("main.org_alone*", this.service.getResources().getString(R.string.junk_orange_game));
        pathValue.put("main.opalyer", this.service.getResources().getString(R.string.junk_orange_game));
        vendorRules.put("/AvgOrange", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.king2.*", this.service.getResources().getString(R.string.junk_king2_game));
        vendorRules.put("/KingII", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.cutt.*", this.service.getResources().getString(R.string.junk_cutt_company));
        vendorRules.put("/cutt", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.hytc.*", this.service.getResources().getString(R.string.junk_onenineeight_game));
        vendorRules.put("/lwsgdata", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.dianxinos.*", this.service.getResources().getString(R.string.junk_daxin_residual));
        pathValue.put("cn.opda.a.phonoalbumshoushou", this.service.getResources().getString(R.string.junk_daxin_residual));
        pathValue.put("com.ljmobile.yjb.root.uninstall", this.service.getResources().getString(R.string.junk_daxin_residual));
        vendorRules.put("/dianxin", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.playrix.township.chukong.*", this.service.getResources().getString(R.string.junk_township_residual));
        vendorRules.put("/Android/data/township_chukong", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.shinian.wineleven.*", this.service.getResources().getString(R.string.junk_fifa_residual));
        vendorRules.put("/shinian", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.hjwl.newox.*", this.service.getResources().getString(R.string.junk_royal_game_residual));
        vendorRules.put("/NiuPic", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.lop.*", this.service.getResources().getString(R.string.junk_yiya_education_residual));
        vendorRules.put("/MOGO_AUDIANCE", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.hsh.rxgx.*", this.service.getResources().getString(R.string.junk_hot_school_game_residual));
        vendorRules.put("/com.hsh.rxgx", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.hilink.*", this.service.getResources().getString(R.string.junk_hilik_game_residual));
        pathValue.put("cc.hilink.*", this.service.getResources().getString(R.string.junk_hilik_game_residual));
        vendorRules.put("/hilink", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.lechao.ball.*", this.service.getResources().getString(R.string.junk_hot_school_game_residual));
        vendorRules.put("/.com.lechao.ball", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.yiyouworld.*", this.service.getResources().getString(R.string.junk_hot_school_game_residual));
        vendorRules.put("/Youybs", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("db.sevenq.*", this.service.getResources().getString(R.string.junk_qixiong_game_residual));
        vendorRules.put("/DB7Q", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.playcrab.crius.*", this.service.getResources().getString(R.string.junk_play_crab_game_residual));
        vendorRules.put("/.com.playcrab.crius", pathValue);

        pathValue = new ArrayMap<>();
        pathValue.put("com.lakoo.mozu.*", this.service.getResources().getString(R.string.junk_lakoo_game_residual));
        vendorRules.put("/mozu", pathValue);

        pathValue = new ArrayMap<>();
        pathValue.put("com.joypiegame.msg*", this.service.getResources().getString(R.string.junk_joyce_game_residual));
        vendorRules.put("/joypiegame", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.sporemiracle.dmw.*", this.service.getResources().getString(R.string.junk_spore_miracle_game_residual));
        vendorRules.put("/.com.sporemiracle.dmw", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.iugame.g2.*", this.service.getResources().getString(R.string.junk_iu_game_residual));
        vendorRules.put("/com.iugame.g2", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.weckj.shenhua.*", this.service.getResources().getString(R.string.junk_weckj_game_residual));
        vendorRules.put("/com.weckj.myth217", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("ru.yandex.*", this.service.getResources().getString(R.string.junk_yandex_navigator_residual));
        vendorRules.put("/yandexmaps", pathValue);

        pathValue = new ArrayMap<>();
        pathValue.put("com.spilgames.*", this.service.getResources().getString(R.string.junk_spil_games_residual));
        pathValue.put("air.com.spilgames.*", this.service.getResources().getString(R.string.junk_spil_games_residual));
        vendorRules.put("/spilgames", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.appxy.*", this.service.getResources().getString(R.string.junk_tiny_scanner_residual));
        vendorRules.put("/MyTinyScan", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.touchtao.*", this.service.getResources().getString(R.string.junk_touchtao_game_residual));
        vendorRules.put("/touchtao", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("us.kick9.*", this.service.getResources().getString(R.string.junk_soul_hunters_residual));
        vendorRules.put("/com.kick9.platform", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.rcplatform.*", this.service.getResources().getString(R.string.junk_venus_photo_editor));
        vendorRules.put("/FontStudio", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("cn.skyone.*", this.service.getResources().getString(R.string.junk_one_dict));
        vendorRules.put("/SkyOneDict", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.g5e.*", this.service.getResources().getString(R.string.junk_g5e_games));
        vendorRules.put("/Android/data/lastuser@pgp.g5e.com", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.magmic.*", this.service.getResources().getString(R.string.junk_magmic_game));
        vendorRules.put("/Android/data/com.magmic.magic", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("uk.co.aifactory.*", this.service.getResources().getString(R.string.junk_ai_factory_games));
        vendorRules.put("/AI Factory Games", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("uk.co.aifactory.*", this.service.getResources().getString(R.string.junk_ai_factory_games));
        vendorRules.put("/AI Factory Stats", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.tencent.*", this.service.getResources().getString(R.string.junk_tencent_game));
        vendorRules.put("/tencent/shouyoubao", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("net.peakgames.*", this.service.getResources().getString(R.string.junk_peak_games));
        vendorRules.put("/net.peakgames.images", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("ru.kuchaknig.android.freebooks.*", this.service.getResources().getString(R.string.junk_ru_kuchaknig));
        vendorRules.put("/Litres/Love", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("ru.kuchaknig.android.freebooks.*", this.service.getResources().getString(R.string.junk_ru_kuchaknig));
        vendorRules.put("/Litres/.nomedia", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("ru.kuchaknig.android.freebooks.*", this.service.getResources().getString(R.string.junk_ru_kuchaknig));
        vendorRules.put("/Litres/.ajuste", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.ggee.vividruntime.gg_*", this.service.getResources().getString(R.string.junk_g_gee_games));
        vendorRules.put("/.ggee", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.rocketmind.*", this.service.getResources().getString(R.string.junk_rocketmind_games));
        vendorRules.put("/rocketmind", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("lia.recipes.*", this.service.getResources().getString(R.string.junk_liaapps));
        vendorRules.put("/liaRecipes", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.intsig.*", this.service.getResources().getString(R.string.junk_camCard));
        vendorRules.put("/bcr/noaccount@default", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.intsig.*", this.service.getResources().getString(R.string.junk_camCard));
        vendorRules.put("/bcr/Intsig_card_cate_thumb", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.intsig.*", this.service.getResources().getString(R.string.junk_camCard));
        vendorRules.put("/bcr/.tmp", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.intsig.*", this.service.getResources().getString(R.string.junk_camCard));
        vendorRules.put("/bcr/imgs/thumbnail", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.intsig.*", this.service.getResources().getString(R.string.junk_camCard));
        vendorRules.put("/bcr/hypercards", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.intsig.*", this.service.getResources().getString(R.string.junk_camCard));
        vendorRules.put("/bcr/note_res", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.intsig.*", this.service.getResources().getString(R.string.junk_camCard));
        vendorRules.put("/bcr/templates", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.intsig.*", this.service.getResources().getString(R.string.junk_camCard));
        vendorRules.put("/Intsig/CamScanner/.log", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.catdaddy.*", this.service.getResources().getString(R.string.junk_cat_Daddy_Games));
        vendorRules.put("/download/cdinfo", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.starvision.*", this.service.getResources().getString(R.string.junk_starvision_cache));
        vendorRules.put("/Android/data/com.starvision.bannersdk", pathValue);

        pathValue = new ArrayMap<>();
        pathValue.put("com.dotools.*", this.service.getResources().getString(R.string.junk_iDOTOOLS));
        vendorRules.put("/iDOWeather", pathValue);

        pathValue = new ArrayMap<>();
        pathValue.put("com.dotools.*", this.service.getResources().getString(R.string.junk_iDOTOOLS));
        pathValue.put("com.dotool.flashlockscreen.theme.mateosjiu", this.service.getResources().getString(R.string.junk_iDOTOOLS));
        vendorRules.put("/iDoLockscreen", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.antiy.*", this.service.getResources().getString(R.string.junk_avl));
        vendorRules.put("/avl", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.northpark.*", this.service.getResources().getString(R.string.junk_northPark));
        vendorRules.put("/com.northpark.drinkwater", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("kr.co.smartstudy.*", this.service.getResources().getString(R.string.junk_smartstudy_Pinkfong));
        vendorRules.put("/smartstudy", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.joym.*", this.service.getResources().getString(R.string.junk_bear_infested));
        vendorRules.put("/.joym", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.handmark.*", this.service.getResources().getString(R.string.junk_TweetCaster));
        vendorRules.put("/Handmark", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("jp.co.recruit.mtl.*", this.service.getResources().getString(R.string.junk_recruit_holdings));
        vendorRules.put("/recruitmtl", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.mynet.*", this.service.getResources().getString(R.string.junk_mynet_haber));
        vendorRules.put("/.Mynet", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.lchr.*", this.service.getResources().getString(R.string.junk_fishing_people));
        vendorRules.put("/.lchr", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.autonavi.*", this.service.getResources().getString(R.string.junk_gaode_map));
        vendorRules.put("/autonavi", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.felink.*", this.service.getResources().getString(R.string.junk_felink));
        vendorRules.put("/felink", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.catstudio.*", this.service.getResources().getString(R.string.junk_cat_studio_hk_game));
        vendorRules.put("/Android/data/com.catstudio.passport", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.roidapp.*", this.service.getResources().getString(R.string.junk_photo_grid));
        vendorRules.put("/roidapp", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.oupeng.*", this.service.getResources().getString(R.string.junk_opera_browser));
        vendorRules.put("/.com.oupeng.browser,com.oupeng.mini.android,com.oupeng.browser.beta,com.oupeng.mini.android.beta", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.estrongs.*", this.service.getResources().getString(R.string.junk_es_file_explorer));
        vendorRules.put("/.estrongs", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.baoruan.*", this.service.getResources().getString(R.string.junk_soft_desktop));
        vendorRules.put("/baoruan_download/3GNavigate", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.baoruan.*", this.service.getResources().getString(R.string.junk_soft_desktop));
        vendorRules.put("/baoruan_download/zhuomian", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.julanling.*", this.service.getResources().getString(R.string.junk_record_overtime));
        vendorRules.put("/data/user/0/com.julanling.dgq", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.julanling.*", this.service.getResources().getString(R.string.junk_record_overtime));
        vendorRules.put("/data/user/0/com.julanling.app", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.julanling.*", this.service.getResources().getString(R.string.junk_record_overtime));
        vendorRules.put("/Android/data/com.julanling.dgq/image", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.julanling.*", this.service.getResources().getString(R.string.junk_record_overtime));
        vendorRules.put("/Android/data/com.julanling.app/image", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.lk.*", this.service.getResources().getString(R.string.junk_heroIron));
        pathValue.put("com.linekong.*", this.service.getResources().getString(R.string.junk_heroIron));
        vendorRules.put("/lk", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.mapbar.*", this.service.getResources().getString(R.string.junk_mapbarMap));
        vendorRules.put("/mapbarcom", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.mapbar.*", this.service.getResources().getString(R.string.junk_mapbarMap));
        vendorRules.put("/mapbarnavi", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.mapbar.*", this.service.getResources().getString(R.string.junk_mapbarMap));
        vendorRules.put("/mapbarmapdata", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.trendmicro.*", this.service.getResources().getString(R.string.junk_trendmicro));
        vendorRules.put("/.tmms_files", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.cleanmaster.*", this.service.getResources().getString(R.string.junk_cleanmaster));
        vendorRules.put("/Android/data/com.cmcm.applock/files", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.neutroncode.*", this.service.getResources().getString(R.string.junk_neutroncode));
        vendorRules.put("/Android/data/com.neutroncode.mp", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.ss.*", this.service.getResources().getString(R.string.junk_ssSDK));
        pathValue.put("com.apalon.weatherradar.free", this.service.getResources().getString(R.string.junk_ssSDK));
        vendorRules.put("/Android/data/com.snssdk.api", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.gamestar.*", this.service.getResources().getString(R.string.junk_GameStar));
        vendorRules.put("/PerfectPiano", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.youai.*", this.service.getResources().getString(R.string.junk_Youai));
        pathValue.put("com.game.sanguojindutiao.platform.mi", this.service.getResources().getString(R.string.junk_Youai));
        pathValue.put("com.nuclear.qmwow.platform.huawei ", this.service.getResources().getString(R.string.junk_Youai));
        vendorRules.put("/youai", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.cootek.*", this.service.getResources().getString(R.string.junk_Cootek));
        pathValue.put("com.emoji.keyboard.touchpal", this.service.getResources().getString(R.string.junk_Cootek));
        vendorRules.put("/ndownloads", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.sohu.*", this.service.getResources().getString(R.string.junk_sohunews));
        vendorRules.put("/.SHDevice", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.hsgame.*", this.service.getResources().getString(R.string.junk_Cootek));
        vendorRules.put("/hsgame", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.zhuoyi*", this.service.getResources().getString(R.string.junk_zhuoyigame));
        vendorRules.put("/com.zhuoyi", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.zhuoyi*", this.service.getResources().getString(R.string.junk_zhuoyigame));
        vendorRules.put("/com.zhuoyigame", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.crossfield.*", this.service.getResources().getString(R.string.junk_crossField));
        vendorRules.put("/CrossField", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.grandsons.*", this.service.getResources().getString(R.string.junk_xung_Le));
        vendorRules.put("/dictboxdata", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.budgestudios.*", this.service.getResources().getString(R.string.junk_budge_Studios));
        vendorRules.put("/.BudgeGameFiles", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.popcap.*", this.service.getResources().getString(R.string.junk_popcap));
        pathValue.put("com.tencent.tmgp.pvz2hdtxyyb", this.service.getResources().getString(R.string.junk_plant_vs_zombies));
        vendorRules.put("/.pzir", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.joym.*", this.service.getResources().getString(R.string.junk_joym_game));
        vendorRules.put("/Android/data/com.joym.bearfarm.backup", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.iflytek.*", this.service.getResources().getString(R.string.junk_xunfeishuru));
        vendorRules.put("/iFlyIME", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.iflytek.*", this.service.getResources().getString(R.string.junk_xunfeishuru));
        vendorRules.put("/.iFlyIME", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.jb.*", this.service.getResources().getString(R.string.junk_go_sms));
        pathValue.put("com.jiubang.gosms.*", this.service.getResources().getString(R.string.junk_go_sms));
        pathValue.put("com.gosms.*", this.service.getResources().getString(R.string.junk_go_sms));
        pathValue.put("com.themesfordroid.*", this.service.getResources().getString(R.string.junk_go_sms));
        pathValue.put("rasta.gosms.*", this.service.getResources().getString(R.string.junk_go_sms));
        pathValue.put("gosms.*", this.service.getResources().getString(R.string.junk_go_sms));
        pathValue.put("com.packofthemes.*", this.service.getResources().getString(R.string.junk_go_sms));
        pathValue.put("go.sms.*", this.service.getResources().getString(R.string.junk_go_sms));
        pathValue.put("com.ddai.gosms.*", this.service.getResources().getString(R.string.junk_go_sms));
        vendorRules.put("/GOSMS", pathValue);

        pathValue = new ArrayMap<>();
        pathValue.put("com.happyelements.*", this.service.getResources().getString(R.string.junk_happyelements));
        vendorRules.put("/HappyElements", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.eastmoney.android.*", this.service.getResources().getString(R.string.junk_eastmoney));
        vendorRules.put("/eastmoneyjj", pathValue);

        pathValue = new ArrayMap<>();
        pathValue.put("com.domobile.*", this.service.getResources().getString(R.string.junk_joym_game));
        vendorRules.put("/domobile", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.popcap.pvz2*", this.service.getResources().getString(R.string.junk_plant_vs_zombies));
        pathValue.put("com.tencent.tmgp.pvz2hdtxyyb", this.service.getResources().getString(R.string.junk_plant_vs_zombies));
        vendorRules.put("/Android/data/.zp2ir", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.linekong.*", this.service.getResources().getString(R.string.junk_linekong_game));
        vendorRules.put("/linekong", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("cn.mobage.*", this.service.getResources().getString(R.string.junk_mobage_game));
        vendorRules.put("/.mobage-cn", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.onemore.*", this.service.getResources().getString(R.string.junk_onemore_game));
        vendorRules.put("/om", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.g2us.armedwarriors.*", this.service.getResources().getString(R.string.junk_seeker_ggame));
        pathValue.put("com.tencent.tmgp.zhqq", this.service.getResources().getString(R.string.junk_seeker_ggame));
        vendorRules.put("/seeker", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.g6677.android.*", this.service.getResources().getString(R.string.junk_game6677));
        pathValue.put("com.tp.android.*", this.service.getResources().getString(R.string.junk_game6677));
        pathValue.put("com.degoo.android.*", this.service.getResources().getString(R.string.junk_game6677));
        vendorRules.put("/.6677g", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.droidstudio.*", this.service.getResources().getString(R.string.junk_Droid_Studio_Game));
        vendorRules.put("/.droidstudio", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.droidhen.*", this.service.getResources().getString(R.string.junk_Droidhen_Game));
        vendorRules.put("/droidhen", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.vg.*", this.service.getResources().getString(R.string.junk_Vital_Games));
        vendorRules.put("/Android/data/com.leversystems.appitup", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.catstudio.*", this.service.getResources().getString(R.string.junk_Cat_Studio));
        vendorRules.put("/sdcard/catsudio", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("factory.widgets.*", this.service.getResources().getString(R.string.junk_factory_widgets));
        vendorRules.put("/factory.widgets.skins", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.cyou.cma.clauncher.theme.*", this.service.getResources().getString(R.string.junk_clauncher_theme));
        vendorRules.put("/clauncher.cyou.inc", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.pinger.*", this.service.getResources().getString(R.string.junk_com_pinger_textfree));
        vendorRules.put("/data/pinger", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.kobobooks.android", this.service.getResources().getString(R.string.junk_kobobooks));
        pathValue.put("com.kobobooks.android.*", this.service.getResources().getString(R.string.junk_kobobooks));
        vendorRules.put("/Android/data/com.kobobooks.android/files/images", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.kobobooks.android", this.service.getResources().getString(R.string.junk_kobobooks));
        pathValue.put("com.kobobooks.android.*", this.service.getResources().getString(R.string.junk_kobobooks));
        vendorRules.put("/Android/data/com.kobobooks.android/files/log", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.cubicsparrow.*", this.service.getResources().getString(R.string.junk_cubicsparrow));
        vendorRules.put("/cubicsparrow", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.perm.kate.*", this.service.getResources().getString(R.string.junk_Kate));
        vendorRules.put("/.Kate", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.pokercity.*", this.service.getResources().getString(R.string.junk_Pokercity));
        vendorRules.put("/pokercity", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.playflock.*", this.service.getResources().getString(R.string.junk_PlayFlock_game));
        vendorRules.put("/playflock", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.xvideostudio.*", this.service.getResources().getString(R.string.junk_Video_Show));
        vendorRules.put("/1Videoshow", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.xvideostudio.*", this.service.getResources().getString(R.string.junk_Video_Show));
        vendorRules.put("/.1Videoshow", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.uc108.*", this.service.getResources().getString(R.string.junk_UC_game));
        vendorRules.put("/UC108", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.jiubang.*", this.service.getResources().getString(R.string.junk_GOMO_Go));
        vendorRules.put("/Android/data/com.jiubang.GoLocker", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.bigfans.*", this.service.getResources().getString(R.string.junk_BigFans_Studio));
        vendorRules.put("/BigFansStudio", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.handcent.*", this.service.getResources().getString(R.string.junk_Handcent));
        vendorRules.put("/handcent", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.xvideostudio.*", this.service.getResources().getString(R.string.junk_Video_Show_thumbnails));
        vendorRules.put("/xvideo/imgcache", pathValue);

        pathValue = new ArrayMap<>();
        pathValue.put("com.jb.*", this.service.getResources().getString(R.string.junk_go_Keyboard_Dev_Team));
        vendorRules.put("/gokeyboard", pathValue);

        pathValue = new ArrayMap<>();
        pathValue.put("com.qihoo360.*", this.service.getResources().getString(R.string.junk_residual_360));
        vendorRules.put("/com.qihoo360.mobilesafe", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.qihoo360.*", this.service.getResources().getString(R.string.junk_residual_360));
        vendorRules.put("/.dir_com.qihoo.secstore", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.qihoo360.*", this.service.getResources().getString(R.string.junk_residual_360));
        vendorRules.put("/360freewifi", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.qihoo360.*", this.service.getResources().getString(R.string.junk_residual_360));
        vendorRules.put("/.360explorer", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.qihoo360.*", this.service.getResources().getString(R.string.junk_residual_360));
        vendorRules.put("/360contacts", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.sdg.*", this.service.getResources().getString(R.string.junk_sdg_game));
        vendorRules.put("/SDGDdataSubmit.dat", pathValue);
        pathValue = new ArrayMap<>();
        pathValue.put("com.sdg.*", this.service.getResources().getString(R.string.junk_sdg_game));
        vendorRules.put("/com.sdg.sdgpushnotificationservice", pathValue);

        pathValue = new ArrayMap<>();
        pathValue.put("com.nd.android.*", this.service.getResources().getString(R.string.junk_launcher_91));
        pathValue.put("com.felink.android.*", this.service.getResources().getString(R.string.junk_launcher_91));
        vendorRules.put("/PandaHome2", pathValue);

        pathValue = new ArrayMap<>();
        pathValue.put("mobi.infolife.ezweather.widget.*", this.service.getResources().getString(R.string.junk_ezweather_widget));
        vendorRules.put("/amber widgets", pathValue);

        pathValue = new ArrayMap<>();
        pathValue.put("com.tap4fun.*", this.service.getResources().getString(R.string.junk_tap4fun_games));
        vendorRules.put("/tap4fun", pathValue);

        pathValue = new ArrayMap<>();
        pathValue.put("com.mobage.*", this.service.getResources().getString(R.string.junk_mobage_game));
        vendorRules.put("/.ngmoco", pathValue);

        pathValue = new ArrayMap<>();
        pathValue.put("com.estrongs.android.pop.*", this.service.getResources().getString(R.string.junk_es_file_explorer));
        vendorRules.put("/Android/data/com.estrongs.android.pop", pathValue);

        pathValue = new ArrayMap<>();
        pathValue.put("com.glu.*", this.service.getResources().getString(R.string.junk_glu_gwallet_residual));
        vendorRules.put("/Android/data/com.glu.android.gwallet", pathValue);

        pathValue = new ArrayMap<>();
        pathValue.put("com.tuyoo.*", this.service.getResources().getString(R.string.junk_tuyoo_game_residual));
        vendorRules.put("/data/data/com.tuyoo.game", pathValue);

        pathValue = new ArrayMap<>();
        pathValue.put("com.mapbar.*", this.service.getResources().getString(R.string.junk_mapbarMap));
        vendorRules.put("/mapbar", pathValue);

        pathValue = new ArrayMap<>();
        pathValue.put("com.qianxun.*", this.service.getResources().getString(R.string.junk_qianxun));
        vendorRules.put("/qianxun", pathValue);

        pathValue = new ArrayMap<>();
        pathValue.put("com.stove.*.google", this.service.getResources().getString(R.string.junk_stove_platform_cache));
        vendorRules.put("/.StovePlatform", pathValue);

        pathValue = new ArrayMap<>();
        pathValue.put("com.g5e.*", this.service.getResources().getString(R.string.junk_g5e_games));
        vendorRules.put("/Android/data/user.com.g5e.supermarketmaniapg.android@pgp.g5e.com", pathValue);

        pathValue = new ArrayMap<>();
        pathValue.put("com.g5e.*", this.service.getResources().getString(R.string.junk_g5e_games));
        vendorRules.put("/Android/data/player.com.g5e.supermarketmaniapg.android@pgp.g5e.com", pathValue);

        pathValue = new ArrayMap<>();
        pathValue.put("com.OJSAR.*", this.service.getResources().getString(R.string.junk_ojsar));
        vendorRules.put("/game/com.OJSAR", pathValue);

        pathValue = new ArrayMap<>();
        pathValue.put("com.atlogis.*", this.service.getResources().getString(R.string.junk_atlogis_map));
        vendorRules.put("/atlogis", pathValue);

        pathValue = new ArrayMap<>();
        pathValue.put("com.g5e.*", this.service.getResources().getString(R.string.junk_g5e_games));
        vendorRules.put("/Android/data/lastplayer@pgp.g5e.com", pathValue);

        pathValue = new ArrayMap<>();
        pathValue.put("vn.weplay.*", this.service.getResources().getString(R.string.junk_weplay_game_cache));
        vendorRules.put("/Weplay", pathValue);

        pathValue = new ArrayMap<>();
        pathValue.put("com.hitcents.*", this.service.getResources().getString(R.string.junk_draw_a_stickman));
        vendorRules.put("/Android/data/com.hitcents.epic2", pathValue);

        pathValue = new ArrayMap<>();
        pathValue.put("com.androidlord.*", this.service.getResources().getString(R.string.junk_history_cache));
        pathValue.put("com.rcplatform.*", this.service.getResources().getString(R.string.junk_history_cache));
        vendorRules.put("/.rcplatform", pathValue);

        pathValue = new ArrayMap<>();
        pathValue.put("com.sma.*", this.service.getResources().getString(R.string.junk_smart_mobile_app));
        vendorRules.put("/highsecure_love", pathValue);

        return vendorRules;
    }

    /**
     * Goes through each table folder and each root. An existing directory with entries is reported
     * as residual when no installed package passes any of its patterns. Example: a folder with
     * patterns a.* and b.* is reported when neither matches any installed package; one match in
     * either keeps it. Any exception ends the whole pass silently.
     */
    private void scanVendorRules() {
        try {
            Map<String, Map<String, String>> vendorRules = this.buildVendorRules();

            for (String vendorFolder : vendorRules.keySet()) {
                for (String path : this.searchPaths) {
                    File file = new File(path + vendorFolder);

                    // isDirectory is false for a missing path, so no separate existence test is
                    // needed.
                    if (!file.isDirectory()) {
                        continue;
                    }

                    if (isEmptyFolder(file.getAbsolutePath())) {
                        continue;
                    }

                    int hasHit = 0;
                    String dirname = null;
                    Map<String, String> item = vendorRules.get(vendorFolder);
                    for (String regRule : item.keySet()) {
                        // The label is taken from the last pattern visited, so when a folder's
                        // patterns carry different labels, the map's iteration order decides which
                        // one is shown.
                        dirname = item.get(regRule);
                        // hasHit counts every matching pair, but only whether it stayed 0 matters.
                        for (String pkg : this.installedApps.keySet()) {
                            if (StorageCacheUtil.isCommonPattern(regRule, pkg)) {
                                hasHit++;
                            }
                        }
                    }

                    if (hasHit == 0) {
                        addResidualItem(file, dirname, dirname, getFileSize(file));
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Counts path segments below the first storage root found in the path, and the leading empty
     * segment counts too. Example: root /storage/emulated/0 and file /storage/emulated/0/a/b leave
     * /a/b, which splits into an empty segment, a and b, giving 3; the root itself gives 1. Null
     * or missing files give 0. A path under no root is counted from the filesystem root.
     */
    protected int getScanEmptyFolderLayer(File file) {
        int result = 0;
        if (file == null || !file.exists()) {
            return result;
        }
        String filePath;
        try {
            filePath = file.getAbsolutePath();
            if (null != this.searchPaths) {
                for (String path : this.searchPaths) {
                    // The first root in searchPaths that occurs in the path decides how many
                    // leading characters are cut, so the order of the list matters when roots
                    // overlap.
                    if (filePath.indexOf(path) != -1) {
                        filePath = filePath.substring(path.length());
                        break;
                    }
                }
            }
            // File.separator is passed to split as a regex; on Android it is /, which needs no
            // escaping.
            String[] fileList = filePath.split(File.separator);
            if (fileList != null) {
                result = fileList.length;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * After this, dispatchScanResult drops everything, so running workers report nothing and
     * finishScan is not called. Each collection is replaced with an empty one, so workers still
     * iterating keep the view they already hold.
     */
    public void release() {
        this.junkGroups = null;
        this.installedApps = new HashMap<>();
        this.cachesMap = new HashMap<>();
        this.residualMap = new HashMap<>();
        this.searchPaths = new ArrayList<>();
        this.customFolders = new HashMap<>();
    }

    /**
     * Walks Android/data under each root and probes every package folder for known cache
     * locations. For an installed package each hit becomes a section-0 item. For a package that is
     * not installed the path is gathered into one aggregated section-1 item sent at the end.
     * Nested cache folders that hold data stop the package's whole cache folder from being listed
     * as well.
     */
    protected void scanCommonRuleCache() {
        Set<String> unityJunks = new HashSet();
        Set<String> systemFolders = new HashSet();
        for (int i = 0; i < this.searchPaths.size(); i++) {
            String parentDir = this.searchPaths.get(i);
            // dataDir is the absolute Android/data folder of this root, and every probe path below
            // is built from it and the folder name.
            String dataDir = parentDir + File.separator + "Android/data";
            File dataDirectory = new File(dataDir);
            if (!dataDirectory.exists()) {
                continue;
            }
            File[] dataDirFiles;
            try {
                dataDirFiles = dataDirectory.listFiles();
            } catch (OutOfMemoryError e) {
                continue;
            }
            if (dataDirFiles == null || dataDirFiles.length == 0) {
                continue;
            }
            for (File file : dataDirFiles) {
                if (file == null || !file.exists()) {
                    continue;
                }
                // The folder name serves as the package name in every installed-ness test below.
                String packageName = file.getName();
                if (TextUtils.isEmpty(packageName)) continue;
                // Tencent and QQ game "-ext" folders are fully handled by the regex scan
                if (scanRegexFolder(packageName, dataDir, "^com.tencent(.*)-ext",
                        service.getString(R.string.junk_tencent_game_cache),
                        service.getString(R.string.junk_tencent_game_residual))) {
                    continue;
                }
                if (scanRegexFolder(packageName, dataDir, "com.qqgame(.*)-ext",
                        service.getString(R.string.junk_tencent_game_cache),
                        service.getString(R.string.junk_qq_game_residual))) {
                    continue;
                }
                // canCleanData stays true only if every probed cache subfolder is empty or absent,
                // and only then is the whole cache folder considered below. Example: a package
                // whose cache holds a non-empty SDK video subfolder yields false, so only that
                // subfolder is reported.
                boolean canCleanData = true;
                // A folder named com. plus 32 hex digits with no installed package is collected
                // and reported whole. The lock stops the other worker from resetting
                // collectedFiles between the filling and the reporting.
                if (isHexPackage(packageName)) {
                    if (!this.isInstalledPackage(packageName)) {
                        file = new File(dataDir + File.separator + packageName);
                        if (file.exists() && !isEmptyFolder(file.getAbsolutePath())) {
                            synchronized (this) {
                                this.collectedFiles = new HashSet<>();
                                collectFiles(file);
                                this.addUselessGameCache(this.collectedFiles, file, new RuleLoader.CustomFolder(file.getAbsolutePath(), service.getString(R.string.junk_useless_game_cache)));
                            }
                        }
                    }
                }


                file = new File(dataDir + File.separator + packageName + "/cache/UnityShaderCache");

                if (file.exists()) {
                    // The first probe assigns the flag rather than clearing it, so an empty
                    // subfolder here leaves canCleanData true and a non-empty one makes it false.
                    canCleanData = isEmptyFolder(file.getAbsolutePath());

                    // Installed owners get a section-0 item through addCacheItem with an empty
                    // label, so the package's own label is looked up.
                    if (isInstalledPackage(packageName)) {
                        this.addCacheItem(file, "", packageName, service.getString(R.string.cache_name), false, true, 0L);
                    } else {
                        unityJunks.add(file.getAbsolutePath());
                    }
                }

                file = new File(dataDir + File.separator + packageName + "/cache/__chartboost/CBImagesDirectory");
                if (file.exists()) {
                    if (!isEmptyFolder(file.getAbsolutePath())) {
                        canCleanData = false;
                    }
                    if (isInstalledPackage(packageName)) {
                        this.addCacheItem(file, "", packageName, service.getString(R.string.image_cache_name), false, true, 0L);
                    } else {
                        unityJunks.add(file.getAbsolutePath());
                    }
                }

                file = new File(dataDir + File.separator + packageName + "/cache/__chartboost/CBVideoDirectory");
                if (file.exists()) {
                    if (!isEmptyFolder(file.getAbsolutePath())) {
                        canCleanData = false;
                    }
                    if (isInstalledPackage(packageName)) {
                        this.addCacheItem(file, "", packageName, service.getString(R.string.video_cache_name), false, true, 0L);
                    } else {
                        unityJunks.add(file.getAbsolutePath());
                    }
                }


                file = new File(dataDir + File.separator + packageName + "/cache/uil-images");

                if (file.exists()) {
                    if (!isEmptyFolder(file.getAbsolutePath())) {
                        canCleanData = false;
                    }
                    if (isInstalledPackage(packageName)) {
                        this.addCacheItem(file, "", packageName, service.getString(R.string.image_cache_name), false, true, 0L);
                    } else {
                        unityJunks.add(file.getAbsolutePath());
                    }
                }

                file = new File(dataDir + File.separator + packageName + "/cache/qmi-plugins");

                if (file.exists()) {
                    if (!isEmptyFolder(file.getAbsolutePath())) {
                        canCleanData = false;
                    }
                    if (isInstalledPackage(packageName)) {
                        this.addCacheItem(file, "", packageName, service.getString(R.string.cache_name), false, true, 0L);
                    } else {
                        unityJunks.add(file.getAbsolutePath());
                    }
                }

                file = new File(dataDir + File.separator + packageName + "/cache/.vungle");

                if (file.exists()) {
                    if (!isEmptyFolder(file.getAbsolutePath())) {
                        canCleanData = false;
                    }
                    if (isInstalledPackage(packageName)) {
                        this.addCacheItem(file, "", packageName, service.getString(R.string.cache_name), false, true, 0L);
                    } else {
                        unityJunks.add(file.getAbsolutePath());
                    }
                }

                file = new File(dataDir + File.separator + packageName + "/cache/.VungleCacheDir");

                if (file.exists()) {
                    if (!isEmptyFolder(file.getAbsolutePath())) {
                        canCleanData = false;
                    }
                    if (isInstalledPackage(packageName)) {
                        this.addCacheItem(file, "", packageName, service.getString(R.string.cache_name), false, true, 0L);
                    } else {
                        unityJunks.add(file.getAbsolutePath());
                    }
                }

                // The whole cache folder is considered only when no nested probe found data and
                // canCleanFolder raises no objection. The dataDir passed is the folder's path
                // relative to the root, which canCleanFolder matches against rule paths.
                if (canCleanData && canCleanFolder(packageName, "Android/data" + File.separator + packageName + "/cache", parentDir)) //SDCard/Android/data/packageName/cache
                {
                    file = new File(dataDir + File.separator + packageName + "/cache");
                    if (file.exists()) {
                        // In both SDK branches, the cache folder of a package that is not
                        // installed joins the aggregated set.
                        if (Build.VERSION.SDK_INT > 22)
                        {
                            if(isInstalledPackage(packageName)) {
                                if (!StorageCacheUtil.getUndeleteSystemCache().contains(packageName))
                                    systemFolders.add(file.getAbsolutePath());
                            }
                            else
                                unityJunks.add(file.getAbsolutePath());
                        }
                        else {
                            if (!isInstalledPackage(packageName)) {
                                unityJunks.add(file.getAbsolutePath());
                            }
                        }
                    }
                }

                // SDCard/Android/data/packageName/files

                boolean hasHit = false;
                // hasHit records that the package's files folder, probed when
                // StorageCacheUtil.isCommonCachePattern accepts the package, holds data. The
                // per-subfolder probes below run only when it does not.
                if (StorageCacheUtil.isCommonCachePattern(packageName)) {
                    file = new File(dataDir + File.separator + packageName + "/files");
                    if (file.exists()) {
                        if (!isEmptyFolder(file.getAbsolutePath()))
                            hasHit = true;
                        if (isInstalledPackage(packageName)) {
                            this.addCacheItem(file, "", packageName, service.getString(R.string.cache_name), false, true, 0L);
                        } else {
                            unityJunks.add(file.getAbsolutePath());
                        }
                    }
                }

                if (!hasHit) {
                    if (isTabtalePackage(packageName)) {
                        file = new File(dataDir + File.separator + packageName + "/files/repository");
                        if (file.exists()) {
                            if (isInstalledPackage(packageName)) {
                                this.addCacheItem(file, "", packageName, service.getString(R.string.cache_name), false, true, 0L);
                            } else {
                                unityJunks.add(file.getAbsolutePath());
                            }
                        }
                        file = new File(dataDir + File.separator + packageName + "/files/bundle");
                        if (file.exists()) {
                            if (isInstalledPackage(packageName)) {
                                this.addCacheItem(file, "", packageName, service.getString(R.string.cache_name), false, true, 0L);
                            } else {
                                unityJunks.add(file.getAbsolutePath());
                            }
                        }
                    }

                    file = new File(dataDir + File.separator + packageName + "/files/shader");
                    if (file.exists()) {
                        if (isInstalledPackage(packageName)) {
                            this.addCacheItem(file, "", packageName, service.getString(R.string.game_cache), false, true, 0L);
                        } else {
                            unityJunks.add(file.getAbsolutePath());
                        }
                    }

                    file = new File(dataDir + File.separator + packageName + "/files/yume_android_sdk");
                    if (file.exists()) {
                        if (isInstalledPackage(packageName)) {
                            this.addCacheItem(file, "", packageName, service.getString(R.string.cache_name), false, true, 0L);
                        } else {
                            unityJunks.add(file.getAbsolutePath());
                        }
                    }

                    file = new File(dataDir + File.separator + packageName + "/files/.vungle");
                    if (file.exists()) {
                        if (isInstalledPackage(packageName)) {
                            this.addCacheItem(file, "", packageName, service.getString(R.string.cache_name), false, true, 0L);
                        } else {
                            unityJunks.add(file.getAbsolutePath());
                        }
                    }

                    file = new File(dataDir + File.separator + packageName + "/files/unitycache/temp");
                    if (file.exists()) {
                        if (isInstalledPackage(packageName)) {
                            this.addCacheItem(file, "", packageName, service.getString(R.string.cache_name), false, true, 0L);
                        } else {
                            unityJunks.add(file.getAbsolutePath());
                        }
                    }

                    file = new File(dataDir + File.separator + packageName + "/files/al");
                    if (file.exists()) {
                        // For this app's own package, continue ends all remaining probes of the
                        // folder, including testdata and debug.
                        if (null != packageName && packageName.equalsIgnoreCase(service.getPackageName())) {
                            continue;
                        }
                        if (isInstalledPackage(packageName)) {
                            this.addCacheItem(file, "", packageName, service.getString(R.string.image_cache_name), false, true, 0L);
                        } else {
                            unityJunks.add(file.getAbsolutePath());
                        }
                    }

                    file = new File(dataDir + File.separator + packageName + "/files/MiPushLog");
                    if (file.exists()) {
                        if (isInstalledPackage(packageName)) {
                            this.addCacheItem(file, "", packageName, service.getString(R.string.junk_mi_log_cache), false, true, 0L);
                        } else {
                            unityJunks.add(file.getAbsolutePath());
                        }
                    }

                    // A second pattern test can also set hasHit, and the two cache subfolder
                    // probes after it are then skipped.
                    if (StorageCacheUtil.isMobiCommonCachePattern(packageName)) {
                        file = new File(dataDir + File.separator + packageName + "/files/cache");
                        if (file.exists()) {
                            if (!isEmptyFolder(file.getAbsolutePath()))
                                hasHit = true;
                            if (isInstalledPackage(packageName)) {
                                this.addCacheItem(file, "", packageName, service.getString(R.string.cache_name), false, true, 0L);
                            } else {
                                unityJunks.add(file.getAbsolutePath());
                            }
                        }
                    }
                    file = new File(dataDir + File.separator + packageName + "/files/cache/.fcaches");
                    if (file.exists()) {
                        if (!hasHit) {
                            if (isInstalledPackage(packageName)) {
                                this.addCacheItem(file, "", packageName, service.getString(R.string.cache_name), false, true, 0L);
                            } else {
                                unityJunks.add(file.getAbsolutePath());
                            }
                        }

                    }
                    file = new File(dataDir + File.separator + packageName + "/files/cache/__chartboost/images");
                    if (file.exists()) {
                        if (!hasHit) {
                            if (isInstalledPackage(packageName)) {
                                this.addCacheItem(file, "", packageName, service.getString(R.string.image_cache_name), false, true, 0L);
                            } else {
                                unityJunks.add(file.getAbsolutePath());
                            }
                        }

                    }
                }

                //SDCard/Android/data/packageName/testdata
                file = new File(dataDir + File.separator + packageName + "/testdata");
                if (file.exists()) {
                    if (isInstalledPackage(packageName)) {
                        this.addCacheItem(file, "", packageName, service.getString(R.string.test_data_cache), false, true, 0L);
                    } else {
                        unityJunks.add(file.getAbsolutePath());
                    }
                }

                // testdata and debug are probed whatever hasHit says.
                file = new File(dataDir + File.separator + packageName + "/debug");
                if (file.exists()) {
                    if (isInstalledPackage(packageName)) {
                        this.addCacheItem(file, "", packageName, service.getString(R.string.debug_cache), false, true, 0L);
                    } else {
                        unityJunks.add(file.getAbsolutePath());
                    }
                }
            }
        }

        // All paths gathered from every root go out as one item.
        if (unityJunks.size() > 0) {
            this.addUnityJunk(unityJunks);
        }
    }

    /**
     * Runs the custom folder rules, then a chain of vendor-specific probes, then searches
     * data/build and system/data of each root for hex-named folders. Each custom rule path found
     * under a root is collected and reported under the lock shared with scanCommonRuleCache.
     */
    protected void scanCustomFolders() {
        for (String folderItem : this.customFolders.keySet()) {
            for (String path : this.searchPaths) {
                String dirName = path + folderItem;
                File customFolder = new File(dirName);
                if (!customFolder.exists()) {
                    continue;
                }
                synchronized (this) {
                    this.collectedFiles = new HashSet<>();
                    // An unchecked rule collects every file and directory, while a checked one
                    // collects only database files and empty directories.
                    if (!this.customFolders.get(folderItem).checked) {
                        this.collectFiles(customFolder);
                    } else {
                        this.collectDbFiles(customFolder);
                    }
                    this.addUselessGameCache(this.collectedFiles, customFolder, this.customFolders.get(folderItem));
                }
            }
        }

        // This fixed folder is residual only when no package of its family is installed.
        if (!this.hasLibiitechApp()) {
            for (String path : this.searchPaths) {
                File folder = new File(path + File.separator + "icloudzone");

                if (!folder.exists()) {
                    continue;
                }
                if (isEmptyFolder(folder.getAbsolutePath())) {
                    continue;
                }

                long size = getFileSize(folder);
                addResidualItem(folder, this.service.getResources().getString(R.string.junk_icloud_zone_cache),
                        this.service.getResources().getString(R.string.junk_icloud_zone_cache), size);
            }
        }
        // The vendor probes run in this order on this thread. An exception escaping any of them
        // skips the rest of the chain, but not the data/build pass below.
        try {
            scanDegooGame();
            scanCommonVendorFolders();
            scanPokercity();
            scanGameloft();
            scanYodawnla();
            this.scanVendorFolders("vn.weplay.", "/WePlay", this.service.getResources().getString(R.string.junk_weplay_game_cache));
            scanTuomiSygicAura();
            scanPackageFolders("com.glu.*", "/Android/data/com.glu.android.gwallet",
                    this.service.getResources().getString(R.string.junk_glu_gwallet_residual), false);
            scanPackageFolders("com.tuyoo.*", "/data/data/com.tuyoo.game",
                    this.service.getResources().getString(R.string.junk_tuyoo_game_residual), false);

            scanQQGame();
        } catch (Exception e) {

        }
        try {
            for (String path : this.searchPaths) {
                // data/build and system/data under each root get the same treatment: hex-named
                // folders whose package is not installed are collected and reported whole.
                String dirName = path + File.separator + "data/build";
                File customFolder = new File(dirName);
                if (!customFolder.exists()) {
                    continue;
                }
                File[] folders;
                try {
                    folders = customFolder.listFiles();
                } catch (OutOfMemoryError e) {
                    continue;
                }
                if (folders == null || folders.length == 0) {
                    return;
                }
                for (File folder : folders) {
                    if (folder == null || !folder.exists()) {
                        continue;
                    }
                    String appname = folder.getName();
                    if (TextUtils.isEmpty(appname)) continue;
                    // Only names of the com.-plus-32-hex form with no installed package are
                    // collected; every other name is skipped.
                    if (isHexPackage(appname)) {
                        if (isInstalledPackage(appname)) {
                            continue;
                        }
                    } else {
                        continue;
                    }
                    File folder2 = new File(dirName + File.separator + appname);
                    if (folder2.exists()) {
                        if (isEmptyFolder(folder2.getAbsolutePath())) {
                            continue;
                        }
                        synchronized (this) {
                            this.collectedFiles = new HashSet<>();
                            this.collectFiles(folder2);
                            this.addUselessGameCache(this.collectedFiles, folder2,
                                    new RuleLoader.CustomFolder(folder2.getAbsolutePath(),
                                            this.service.getString(R.string.junk_useless_game_cache)));
                        }
                    }
                }

                dirName = path + File.separator + "system/data";

                customFolder = new File(dirName);
                if (!customFolder.exists()) {
                    continue;
                }
                try {
                    folders = customFolder.listFiles();
                } catch (OutOfMemoryError e) {
                    continue;
                }
                if (folders == null || folders.length == 0) {
                    return;
                }
                for (File folder : folders) {
                    if (folder == null || !folder.exists()) {
                        continue;
                    }
                    String appname = folder.getName();
                    if (TextUtils.isEmpty(appname)) continue;
                    if (isHexPackage(appname)) {
                        if (isInstalledPackage(appname)) {
                            continue;
                        }
                    } else {
                        continue;
                    }
                    File folder2 = new File(dirName + File.separator + appname);
                    if (folder2.exists()) {
                        if (isEmptyFolder(folder2.getAbsolutePath())) {
                            continue;
                        }
                        synchronized (this) {
                            this.collectedFiles = new HashSet<>();
                            this.collectFiles(folder2);
                            this.addUselessGameCache(this.collectedFiles, folder2, new RuleLoader.CustomFolder(folder2.getAbsolutePath(),
                                    this.service.getString(R.string.junk_useless_game_cache)));
                        }
                    }
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Resolves a cache rule whose path has a /<<< segment by trying each entry of the parent
     * folder as the wildcard's value, in the way described for the wildcard form in
     * scanResidualMap. Each resulting path that exists becomes a section-0 item named by the
     * rule's label. Rules without /<<< produce nothing.
     */
    protected void scanForCacheByReg(RuleLoader.CacheRule item) {
        if (item.cachePath.indexOf("/<<<") != -1) {
            String parentPath = item.cachePath.substring(0, item.cachePath.indexOf("/<<<"));
            String[] pathList = item.cachePath.split("/");
            if (pathList == null) {
                return;
            }

            for (String path : this.searchPaths) {
                File cachePath = new File(path + parentPath);
                if (!cachePath.exists()) {
                    continue;
                }
                File[] folders;
                try {
                    folders = cachePath.listFiles();
                } catch (OutOfMemoryError e) {
                    continue;
                }
                if (folders == null || folders.length == 0) {
                    return;
                }
                for (File folder : folders) {
                    if (folder == null || !folder.exists()) {
                        continue;
                    }
                    String appRootDir = BatteryUtils.getAppRootDirFromFullPath(this.searchPaths,
                            folder.getAbsolutePath());
                    String cacheTemp = "";
                    StringBuilder sbTemp = new StringBuilder();
                    for (int j = 0; j < pathList.length; j++) {
                        if (!TextUtils.isEmpty(pathList[j])) {
                            sbTemp.append("/" + pathList[j]);
                        }

                        if (pathList[j].startsWith("<<<")) {
                            break;
                        }
                    }

                    cacheTemp = sbTemp.toString().replace("<<<", "");
                    Pattern p = Pattern.compile(cacheTemp);
                    Matcher regFits = p.matcher(appRootDir);
                    if (regFits.find() == false) {
                        continue;
                    }
                    StringBuilder sb = new StringBuilder();
                    String[] paths = new String[pathList.length];
                    for (int i = 0; i < pathList.length; i++) {
                        if (!TextUtils.isEmpty(pathList[i]) && pathList[i].startsWith("<<<")) {
                            paths[i] = folder.getName();
                        } else {
                            paths[i] = pathList[i];
                        }
                    }
                    for (String folderName : paths) {
                        if (!TextUtils.isEmpty(folderName)) {
                            sb.append("/" + folderName);
                        }
                    }
                    String fullPath = path + sb.toString();

                    File temp = new File(fullPath);
                    if (!temp.exists()) {
                        continue;
                    }


                    // A primary value of 1 marks the item primary. The raw rule path, markers
                    // included, is kept in extra.
                    this.addCacheItemWithName(temp, item.label, item.packageName, item.cacheName, item.cachePath, 1 == item.primary, 0L);
                }
            }
        }
    }

    /**
     * Goes through every installed package that has cache rules. Level-0 rules name a literal
     * path, tried under every root, and every other level goes through the <<< resolver. A failing
     * regex rule is printed and the next rule is tried.
     */
    protected void scanForCacheJunk() {
        for (String key : this.installedApps.keySet()) {
            if (TextUtils.isEmpty(key)) continue;
            key = key.trim();

            // Packages whose map value is null are skipped, as are keys whose trimmed form is not
            // in the map.
            if (null == this.installedApps.get(key)) continue;

            if (this.cachesMap.containsKey(key)) {
                for (RuleLoader.CacheRule item : this.cachesMap.get(key)) {
                    if (item.level == 0) {
                        for (String path : searchPaths) {
                            File cachePath = new File(path + item.cachePath);

                            if (!cachePath.exists()) {
                                continue;
                            }

                            // The label comes from the rule's own package, which may differ from
                            // the map key being visited.
                            this.addCacheItem(cachePath, BatteryUtils.getNameByPackage(service, item.packageName), item.packageName, item.cacheName,
                                    1 == item.level, 1 == item.primary, 0L);
                        }
                    } else {
                        try {
                            this.scanForCacheByReg(item);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the 30-second budget, clears the three result sets and walks each distinct root plus
     * the primary external storage directory. Roots inside Android/data and paths containing the
     * fixed backup folder name are skipped. A root with no entries is itself an empty folder. Each
     * non-empty result set then goes out as one aggregated item.
     */
    protected void scanForEmptyFolder() {
        // Must come before the walk, because the budget in scanInfoFolderForEmpty is measured from
        // this value.
        this.scanStartTime = System.currentTimeMillis();
        this.emptyFolders.clear();
        this.emptyLogFiles.clear();
        this.emptyTempFiles.clear();

        // A set, so a root equal to the external storage directory is walked only once.
        Set<String> dataDirList = new HashSet<String>();

        dataDirList.add(Environment.getExternalStorageDirectory().getPath());
        if (null != this.searchPaths) {
            for (String dir : this.searchPaths) {
                dataDirList.add(dir);
            }
        }

        for (String dir : dataDirList) {
            if (TextUtils.isEmpty(dir) || dir.toLowerCase().indexOf("android/data") != -1) {
                continue;
            }

            File parentDir = new File(dir);
            if (parentDir.exists() && parentDir.isDirectory()) {
                if (parentDir.getPath().contains("lionbackup")) {
                    continue;
                }
                try {
                    if (parentDir.listFiles() == null || parentDir.listFiles().length == 0) {
                        this.emptyFolders.add(dir);
                    } else {
                        this.scanInfoFolderForEmpty(parentDir);
                    }
                } catch (OutOfMemoryError error) {

                }
            }
        }

        if (this.emptyFolders.size() > 0) {
            this.addEmptyFolderJunk(this.emptyFolders);
        }

        if (this.emptyLogFiles.size() > 0) {
            this.addLogFileJunk(this.emptyLogFiles);
        }

        if (this.emptyTempFiles.size() > 0) {
            this.addTempFilesJunk(this.emptyTempFiles);
        }
    }

    /**
     * Residual counterpart of scanForCacheByReg. Each existing path produced by the same <<<
     * expansion becomes a section-2 item, with name and value in the description and package slots
     * and its size measured when found.
     */
    protected void scanForResidualByReg(RuleLoader.CacheRule item, String name, String value) {
        if (item.cachePath.indexOf("/<<<") != -1) {
            String parentPath = item.cachePath.substring(0, item.cachePath.indexOf("/<<<"));
            String[] pathList = item.cachePath.split("/");
            if (pathList == null) {
                return;
            }

            for (String path : this.searchPaths) {
                File cachePath = new File(path + parentPath);
                if (!cachePath.exists()) {
                    continue;
                }
                File[] folders;
                try {
                    folders = cachePath.listFiles();
                } catch (OutOfMemoryError e) {
                    continue;
                }
                if (folders == null || folders.length == 0) {
                    return;
                }
                for (File folder : folders) {
                    if (folder == null || !folder.exists()) {
                        continue;
                    }
                    String appRootDir = BatteryUtils.getAppRootDirFromFullPath(this.searchPaths,
                            folder.getAbsolutePath());
                    String cacheTemp = "";
                    StringBuilder sbTemp = new StringBuilder();
                    for (int j = 0; j < pathList.length; j++) {
                        if (!TextUtils.isEmpty(pathList[j])) {
                            sbTemp.append("/" + pathList[j]);
                        }

                        if (pathList[j].startsWith("<<<")) {
                            break;
                        }
                    }

                    cacheTemp = sbTemp.toString().replace("<<<", "");
                    Pattern p = Pattern.compile(cacheTemp);
                    Matcher regFits = p.matcher(appRootDir);
                    if (regFits.find() == false) {
                        continue;
                    }
                    StringBuilder sb = new StringBuilder();
                    String[] paths = new String[pathList.length];
                    for (int i = 0; i < pathList.length; i++) {
                        if (!TextUtils.isEmpty(pathList[i]) && pathList[i].startsWith("<<<")) {
                            paths[i] = folder.getName();
                        } else {
                            paths[i] = pathList[i];
                        }
                    }
                    for (String folderName : paths) {
                        if (!TextUtils.isEmpty(folderName)) {
                            sb.append("/" + folderName);
                        }
                    }
                    String fullPath = path + sb.toString();

                    File temp = new File(fullPath);
                    if (!temp.exists()) {
                        continue;
                    }


                    this.addResidualItem(temp, name, value, this.getFileSize(temp));
                }
            }
        }
    }

    /**
     * Recursive walk below a storage root. Directories with no entries become empty-folder
     * candidates unless they lie under an ignore-list path or Android/data. Files ending in .log,
     * .temp or .tmp go to the log or temp sets. Directories more than five levels below a root are
     * not entered, and everything stops once 30000 ms have passed since scanStartTime, leaving
     * partial results.
     */
    protected void scanInfoFolderForEmpty(File dir) {

        long currentTime = System.currentTimeMillis();
        // Example: with scanStartTime T, a call made at T plus 30001 ms returns at once, and the
        // sets gathered so far are still reported by scanForEmptyFolder.
        long tempScan = (currentTime - this.scanStartTime);
        if (tempScan > 30000L) {
            return;
        }

        if (null == dir || false == dir.exists()) {
            return;
        }

        if (dir.isDirectory()) {
            if (dir.getPath().contains("lionbackup")) {
                return;
            }
            // A layer of 0 means the file vanished; above 6 means more than five folders below the
            // root, counting as in getScanEmptyFolderLayer.
            if (0 == this.getScanEmptyFolderLayer(dir) || this.getScanEmptyFolderLayer(dir) > 6) {
                return;
            }

            File[] files = null;
            boolean isNull = false;
            try {
                files = dir.listFiles();
            } catch (java.lang.OutOfMemoryError e) {
                isNull = true;
            }
            if (!isNull) {
                try {
                    if (files == null || files.length == 0) {
                        // Ignore-list entries are matched as substrings of the absolute path, with
                        // both sides lowercased.
                        for (String ignorePath : IgnoreFolders.getIgnoreFolderList()) {
                            if (dir.getAbsolutePath().toLowerCase().contains(ignorePath.toLowerCase())) {
                                return;
                            }
                        }

                        if (!containsIgnoreCase("android/data", dir.getAbsolutePath())) {
                            this.emptyFolders.add(dir.getAbsolutePath());
                        }
                    } else {

                        for (File file : files) {
                            try {
                                currentTime = System.currentTimeMillis();
                                long ts = (currentTime - this.scanStartTime);
                                if (ts > 30000L) {
                                    return;
                                }
                                if (file != null && file.exists() && !file.getName().equals(".")
                                        && !file.getName().equals("..")) {
                                    this.scanInfoFolderForEmpty(file);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                    }
                } catch (java.lang.OutOfMemoryError e) {

                }
            }
        } else {
            // Log files inside the fixed excluded location are left out, and files with any other
            // extension are ignored.
            if (dir.getAbsolutePath().endsWith(".log")) {
                if (containsMinecraftPath(dir.getAbsolutePath())) {
                    return;
                }
                this.emptyLogFiles.add(dir.getAbsolutePath());
            } else if (dir.getAbsolutePath().endsWith(".temp") || dir.getAbsolutePath().endsWith(".tmp")) {
                this.emptyTempFiles.add(dir.getAbsolutePath());
            } else {
                return;
            }
        }
    }

    // Start the scanning threads
    public void start() {
        // Totals and done flags are reset before any thread runs. The thread objects are created
        // together with the instance, so start may be called only once; a second call makes
        // Thread.start throw IllegalThreadStateException. The workers finish in any order, and
        // dispatchScanResult detects when all are done.
        cacheSize = 0L;
        residualSize = 0L;
        otherSize = 0L;
        adCacheSize = 0L;
        cacheJunkDone = false;
        customFolderDone = false;
        emptyFolderDone = false;
        residualDone = false;

        // The four workers read the shared maps and roots and meet only inside dispatchScanResult
        // and the synchronized(this) blocks.
        cacheJunkThread.start();
        customFolderThread.start();
        residualThread.start();
        emptyFolderThread.start();
    }


}
