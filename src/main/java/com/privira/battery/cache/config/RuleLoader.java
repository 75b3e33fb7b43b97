/*
 * Loads cleaning rules from a tab-separated text file into in-memory collections that the getters
 * expose directly. loadrulstring copies the bundled asset to app storage when needed, reads it
 * back through AssistantUtil and clears every collection. It then walks the lines once, using
 * header lines that carry row counts to decide which table each line belongs to. The maps are
 * ConcurrentHashMap, so readers may call the getters while a reload runs, though they can then see
 * partly filled maps; reloads themselves are serialized on lock.
 */
package com.privira.battery.cache.config;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.privira.battery.util.AssistantUtil;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.SystemInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RuleLoader {

    private static Object classLock = new Object();

    private static RuleLoader instance;

    protected Object lock = new Object();
    /**
     * Holds the cache rules with primary == 1, keyed by package name; rules with any other primary
     * value go to otherCaches.
     */
    Map<String, List<CacheRule>> caches;
    Map<String, List<ResidualRule>> residuals;
    Map<String, List<CacheRule>> otherCaches;
    Map<String, List<CacheRule>> secondaryCaches;
    Map<String, List<ResidualRule>> secondaryResiduals;
    /**
     * Keyed by folder name, so a later row with the same name replaces the earlier one.
     */
    Map<String, CustomFolder> customFolders;
    /**
     * Holds the single-field lines after the apkpath header, kept in a plain ArrayList unlike the
     * maps.
     */
    List<String> ignoredPaths;

    public RuleLoader() {
        // The first RuleLoader constructed is kept in the static instance field, and later ones do
        // not replace it.
        if (null == instance) {
            instance = this;
        }

        caches = new ConcurrentHashMap<String, List<CacheRule>>();
        residuals = new ConcurrentHashMap<String, List<ResidualRule>>();
        otherCaches = new ConcurrentHashMap<String, List<CacheRule>>();

        secondaryCaches = new ConcurrentHashMap<String, List<CacheRule>>();
        secondaryResiduals = new ConcurrentHashMap<String, List<ResidualRule>>();
        customFolders = new ConcurrentHashMap<String, CustomFolder>();
        ignoredPaths = new ArrayList<String>();
    }

    protected void CopyAssertFileToDisk(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1000];
        int len = 0;
        // Copies in 1000-byte chunks until read returns 0 or -1 at the end of the stream.
        while ((len = input.read(buffer)) > 0) {
            output.write(buffer, 0, len);
        }
    }

    /**
     * app缓存数据
     * key 为包名
     */
    public Map<String, List<CacheRule>> getCachesMap() {
        // Returns the live map, not a copy, so its contents change when loadrulstring reloads.
        return caches;
    }

    /**
     * app残留数据
     * key 为包名
     */
    public Map<String, List<ResidualRule>> getResidualMap() {
        return residuals;
    }

    /**
     * 自定义文件夹
     * key 为名称
     */
    public Map<String, CustomFolder> initCustomFolder() {
        return customFolders;
    }

    /**
     * 将规则文件加载到内存
     */
    public void loadrulstring(Context context) {
        synchronized (lock) {
            String filedir = context.getFilesDir().getPath() + "/lioncloud";
            File file = new File(filedir);
            if (!file.exists()) {
                file.mkdir();
            }
            filedir = context.getFilesDir().getPath() + "/lioncloud/lionrule";
            file = new File(filedir);
            AssetManager assetManager = context.getAssets();
            try {
                // The asset named internal is copied over the rule file when the version from
                // getLionRuledbSP_CacheDbversion is not above the one read from dbversion.txt in
                // assets, or when the file does not exist yet; an equal version still copies.
                if (SystemInfo.getLionRuledbSP_CacheDbversion(context) - SystemInfo.getDbversionAssets(context, "dbversion.txt") <= 0
                        || !file.exists()) {
                    CopyAssertFileToDisk(assetManager.open("internal"), new FileOutputStream(file));
                }
                String str = AssistantUtil.getInstance().getlionrule(file.getPath());
                String[] lines = str.split("\n");
                // All collections are cleared before parsing, so a file that fails a header check
                // leaves them holding only the rows read before that point.
                caches.clear();
                residuals.clear();
                otherCaches.clear();
                secondaryCaches.clear();
                secondaryResiduals.clear();
                customFolders.clear();
                ignoredPaths.clear();

                // 每个表以 "liontable\t<名称>\t<行数>" 开头，依次为 cache、app、custompath、apkpath
                long cachecount = 0;
                long appcount = 0;
                long custompathcount = 0;
                long apkpathcount = 0;
                for (int i = 0; i < lines.length; i++) {
                    final String line = lines[i];
                    String[] tableStr = line.split("\\t");
                    // A first line that is not a cache header ends the load with every collection
                    // empty; a non-numeric count throws NumberFormatException, which the
                    // IOException handler does not catch.
                    if (i == 0) {
                        if(tableStr[0].equals("liontable") && tableStr[1].equals("cache")) {
                            cachecount = Long.parseLong(tableStr[2]);
                        } else {
                            return ;
                        }
                    }
                    // A count of 0 keeps the next header from ever being checked, so every later
                    // table is ignored.
                    if (cachecount != 0 && i == (cachecount + 1)) {
                        if(tableStr[0].equals("liontable") && tableStr[1].equals("app")) {
                            appcount = Long.parseLong(tableStr[2]);
                        } else {
                            return ;
                        }
                    }
                    if (cachecount != 0 && appcount != 0 && i == (cachecount + appcount + 2)) {
                        if(tableStr[0].equals("liontable") && tableStr[1].equals("custompath")) {
                            custompathcount = Long.parseLong(tableStr[2]);
                        } else {
                            return ;
                        }
                    }
                    if (cachecount != 0 && appcount != 0 && custompathcount != 0 && i == (cachecount + appcount + custompathcount + 3)) {
                        if(tableStr[0].equals("liontable") && tableStr[1].equals("apkpath")) {
                            apkpathcount = Long.parseLong(tableStr[2]);
                        } else {
                            return ;
                        }
                    }
                    // appcount == 0 confines cache rows to lines before the app header. Each row
                    // needs exactly seven tab fields: id, package, label, cache name, path,
                    // primary and level. Lines with another field count, or with a non-numeric id,
                    // primary or level, are skipped.
                    if (i !=0 && cachecount != 0 && appcount == 0 && i <= cachecount) {
                        if (tableStr.length != 7) {
                            continue;
                        }

                        CacheRule cache_rule = new CacheRule();
                        try {
                            cache_rule.id = Integer.parseInt(tableStr[0]);
                        } catch (Exception e) {
                            continue;
                        }
                        cache_rule.packageName = tableStr[1].toString();
                        cache_rule.label = tableStr[2].toString();
                        cache_rule.cacheName = tableStr[3].toString();
                        // The raw path is rewritten by BatteryUtils.replacepathutilchar together
                        // with the package name before it is stored.
                        cache_rule.cachePath = BatteryUtils.replacepathutilchar(tableStr[4].toString(), cache_rule.packageName);
                        if (TextUtils.isEmpty(cache_rule.cacheName)) {
                            // An empty cache name falls back to the label Cache.
                            cache_rule.cacheName = "Cache";
                        }

                        try {
                            cache_rule.primary = Integer.parseInt(tableStr[5]);
                            cache_rule.level = Integer.parseInt(tableStr[6]);
                        } catch (Exception e) {
                            continue;
                        }

                        if (cache_rule.primary == 1) {
                            if (caches.keySet().contains(cache_rule.packageName)) {
                                caches.get(cache_rule.packageName).add(cache_rule);
                            } else {
                                caches.put(cache_rule.packageName, new ArrayList<CacheRule>() {{ add(cache_rule); }});
                            }
                        } else {
                            if (otherCaches.keySet().contains(cache_rule.packageName)) {
                                otherCaches.get(cache_rule.packageName).add(cache_rule);
                            } else {
                                otherCaches.put(cache_rule.packageName, new ArrayList<CacheRule>() {{
                                    add(cache_rule);
                                }});
                            }
                        }
                    }
                    // Residual rows need four fields; the first is not stored, and the rest become
                    // name, path and package name.
                    if (i != 0 && cachecount != 0 && appcount != 0 && (i > (cachecount + 1) && i < (cachecount + appcount + 2))) {
                        if (tableStr.length != 4) {
                            continue;
                        }
                        ResidualRule resi_rule = new ResidualRule();
                        resi_rule.name = tableStr[1].toString();
                        resi_rule.path = tableStr[2].toString();
                        resi_rule.packageName = tableStr[3].toString();

                        if (residuals.keySet().contains(resi_rule.packageName)) {
                            residuals.get(resi_rule.packageName).add(resi_rule);
                        } else {
                            residuals.put(resi_rule.packageName, new ArrayList<ResidualRule>() {{
                                add(resi_rule);
                            }});
                        }
                    }
                    if (i != 0 && cachecount != 0 && appcount != 0 && custompathcount != 0 && (i > (cachecount + appcount + 2) && i < (cachecount + appcount + custompathcount + 3))) {
                        if (tableStr.length != 2) {
                            continue;
                        }
                        final CustomFolder customFolder = new CustomFolder(tableStr[0], tableStr[1]);
                        customFolders.put(customFolder.name, customFolder);
                    }
                    // After the apkpath header only one-field lines are kept; apkpathcount serves
                    // only as a non-zero gate, not as a row limit.
                    if (i != 0 && cachecount != 0 && appcount != 0 && custompathcount != 0 && apkpathcount != 0) {
                        if (i > (cachecount + appcount + custompathcount + 3) && tableStr.length == 1) {
                            ignoredPaths.add(tableStr[0]);
                        }
                    }
                }

            } catch (IOException e) {
                // Only I/O failures are caught and printed, and the collections keep whatever was
                // parsed before the failure.
                e.printStackTrace();
            }

        }
    }

    public static class CacheRule  {
        public int id;
        public String packageName;
        public String label;
        public String cacheName;
        public String cachePath;
        public int primary;
        public int level;
    }

    public static class CustomFolder  {
        public String name;
        public String path;
        /**
         * A CustomFolder starts enabled and unchecked, and the constructor sets the same values.
         */
        public boolean enabled = true;
        public boolean checked = false;

        public CustomFolder(String name, String path) {
            this.name = name;
            this.path = path;
            this.enabled = true;
            this.checked = false;
        }
    }

    public static class ResidualRule  {
        public String name;
        public String packageName;
        public String path;

        /**
         * count starts at 0 and is not set by loadrulstring.
         */
        public int count = 0;
    }
}
