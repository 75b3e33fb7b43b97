/*
 * Keeps one shared instance holding six storage objects fetched from DaoFactory, and exposes them
 * mostly as one-line pass-throughs. The one computed path is per-app power for a day: stat rows in
 * the day's time range are parsed from JSON, summed per label, filtered and sorted into a
 * descending list. The constructor is private, so initInstance must run before any other call, and
 * it builds every storage object up front.
 */
package com.privira.battery.manager;

import com.privira.battery.cache.config.AppUsageDao;
import com.privira.battery.cache.config.AppUsageRecord;
import com.privira.battery.cache.config.BatteryPowerDao;
import com.privira.battery.cache.config.BatteryStat;
import com.privira.battery.cache.config.BatteryStatDao;
import com.privira.battery.cache.config.DaoFactory;
import com.privira.battery.cache.config.SaveModeDao;
import com.privira.battery.cache.config.SaverResultDao;
import com.privira.battery.cache.config.SaverResultRecord;
import com.privira.battery.cache.config.WhiteListDao;
import com.privira.battery.cache.config.WhiteListItem;
import com.privira.battery.model.BatteryStatus;
import com.privira.battery.model.PowerSample;
import com.privira.battery.model.UsageSettings;
import com.privira.battery.service.BatteryRemoteService;
import com.privira.battery.util.AdConfig;
import com.privira.battery.util.BatteryUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

public class BatteryDataManager {
    /**
     * Shared instance created lazily by initInstance; nothing in this class clears it.
     */
    private static BatteryDataManager instance = null;
    private AppUsageDao batteryBeanDao = null;
    private SaveModeDao saverModeDao = null;
    private WhiteListDao whiteListDao = null;

    private BatteryPowerDao batteryPowerDao = null;
    private BatteryStatDao statDao = null;
    private SaverResultDao saverResultDao = null;
    private BatteryRemoteService service;

    /**
     * Reads the row's statContent as a JSON object whose keys are integer ids and whose values are
     * strings of the form label:ratio, giving one sample per key. The key -1 is skipped, as is any
     * value that does not split into exactly two parts on a colon, so a label containing a colon
     * drops that entry. Any exception, such as malformed JSON or a non-numeric ratio or key, stops
     * parsing and returns the samples collected so far.
     */
    private List<PowerSample> parseAppPower(BatteryStat stat) {
        List<PowerSample> powerList = new ArrayList();
        String appPower = stat.statContent;
        try {
            JSONObject objAppPower = new JSONObject(appPower);
            Iterator<String> it = objAppPower.keys();
            while (it.hasNext()) {
                PowerSample mPowerBean = new PowerSample();
                String key = (String) it.next();
                if (!key.equals("-1")) {
                    String value = objAppPower.getString(key);
                    String[] valueSplit = value.split(":");
                    if (valueSplit.length == 2) {
                        mPowerBean.label = valueSplit[0];
                        // Implausibly large values are replaced by a random small one
                        if (Double.valueOf(valueSplit[1]) > 500.0d) {
                            // A fresh Random per sample. scale lies in (8, 12] and the factor 1 -
                            // r*0.7 in (0.3, 1], so the substitute ratio falls between 2.4 and 12.
                            // With both draws at 0.5, scale is 0.8*10+2 = 10 and the ratio is
                            // 0.65*10 = 6.5.
                            Random random = new Random();
                            double scale = ((1.0d - (random.nextDouble() * 0.4d)) * 10.0d) + 2.0d;
                            mPowerBean.ratio = (1.0d - random.nextDouble() * 0.7d) * scale;
                        } else {
                            mPowerBean.ratio = Double.valueOf(valueSplit[1]).doubleValue();
                        }
                        // Set just before adding, so a key that fails Integer parsing throws here
                        // and its sample is not added.
                        mPowerBean.id = Integer.valueOf(key);
                        powerList.add(mPowerBean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return powerList;
    }

    /**
     * Sums each label's ratios across all given rows into the power field of one sample per label,
     * keeping the id from the label's first occurrence. Example: rows giving one label ratios 3.0
     * and 4.5 yield one sample with power 7.5. Output order follows HashMap iteration, so callers
     * needing an order sort afterwards. A null input yields null and an empty one an empty list.
     */
    private List mergeAppPower(List<BatteryStat> statList) {
        if (statList == null) {
            return null;
        }
        List result = new ArrayList();
        Map sortMap = new HashMap();
        for (int i = 0; i < statList.size(); i++) {
            List listEachRange = parseAppPower((BatteryStat) statList.get(i));
            for (int j = 0; j < listEachRange.size(); j++) {
                if (sortMap.containsKey(((PowerSample) listEachRange.get(j)).label)) {
                    PowerSample bean = (PowerSample) sortMap.get(((PowerSample) listEachRange.get(j)).label);
                    bean.power += ((PowerSample) listEachRange.get(j)).ratio;
                } else {
                    PowerSample item = new PowerSample();
                    item.power = ((PowerSample) listEachRange.get(j)).ratio;
                    item.label = ((PowerSample) listEachRange.get(j)).label;
                    item.id = ((PowerSample) listEachRange.get(j)).id;
                    sortMap.put(((PowerSample) listEachRange.get(j)).label, item);
                }
            }
        }
        for (Map.Entry entry : (Set<Map.Entry>) sortMap.entrySet()) {
            result.add((PowerSample) entry.getValue());
        }
        return result;
    }

    /**
     * Keeps samples whose id exceeds 10000, whose power is at least 10, and whose label is not in
     * AdConfig.packageNames. The inner loop adds a sample only on reaching the last package name
     * without a match, so a label found anywhere in the list is dropped, and when the list is
     * empty no sample is kept.
     */
    private List filterAppPower(List<PowerSample> appPowerList) {
        if (appPowerList == null) {
            return null;
        }
        List<PowerSample> filterList = new ArrayList();
        for (int i = 0; i < appPowerList.size(); i++) {
            if (((PowerSample) appPowerList.get(i)).id > 10000
                    && !(((PowerSample) appPowerList.get(i)).power < 10.0d)
                    && ((PowerSample) appPowerList.get(i)).power != 0.0d) {
                int j = 0;
                while (j < AdConfig.packageNames.size() && !((String) AdConfig.packageNames.get(j)).equals(((PowerSample) appPowerList.get(i)).label)) {
                    if (j == AdConfig.packageNames.size() - 1) {
                        filterList.add(appPowerList.get(i));
                    }
                    j++;
                }
            }
        }
        return filterList;
    }

    /**
     * Bubble sort in place, largest power first; it returns the same list object it was given.
     * Swapping only on strict less-than keeps equal powers in their input order.
     */
    private List<PowerSample> sortByPowerDesc(List<PowerSample> appPowerList) {
        if (appPowerList == null) {
            return null;
        }
        for (int i = 0; i < appPowerList.size(); i++) {
            for (int j = 0; j < (appPowerList.size() - i) - 1; j++) {
                if (((PowerSample) appPowerList.get(j)).power < ((PowerSample) appPowerList.get(j + 1)).power) {
                    PowerSample temp = (PowerSample) appPowerList.get(j + 1);
                    appPowerList.set(j + 1, appPowerList.get(j));
                    appPowerList.set(j, temp);
                }
            }
        }
        return appPowerList;
    }

    /**
     * The casts throw ClassCastException if the factory returns an object of another type for a
     * code.
     */
    private BatteryDataManager(BatteryRemoteService service) {
        this.service = service;
        this.batteryBeanDao = (AppUsageDao) DaoFactory.getInstance().createItemDao(1);
        this.saverModeDao = (SaveModeDao) DaoFactory.getInstance().createItemDao(6);
        this.whiteListDao = (WhiteListDao) DaoFactory.getInstance().createItemDao(5);
        this.batteryPowerDao = (BatteryPowerDao) DaoFactory.getInstance().createItemDao(9);
        this.statDao = (BatteryStatDao) DaoFactory.getInstance().createItemDao(2);
        this.saverResultDao = (SaverResultDao) DaoFactory.getInstance().createItemDao(15);
    }

    /**
     * Returns the existing instance when there is one, ignoring the service passed on later calls.
     */
    public static BatteryDataManager initInstance(BatteryRemoteService service) {
        if (instance != null) {
            return instance;
        }
        instance = new BatteryDataManager(service);
        return instance;
    }

    /**
     * Returns the timestamp field of the settings after saving them, not a value produced by the
     * store.
     */
    public long addSaverMode(UsageSettings mSaverModeBean) {
        this.saverModeDao.saveItem(mSaverModeBean);
        return mSaverModeBean.timestamp;
    }

    public long addWhiteList(WhiteListItem mWhiteListBean) {
        this.whiteListDao.saveItem(mWhiteListBean);
        return mWhiteListBean.getId();
    }

    public void deleteSaverMode(UsageSettings mSaverModeBean) {
        this.saverModeDao.deleteItem(mSaverModeBean);
    }

    public void deleteWhiteList(String pkgName) {
        this.whiteListDao.deleteItem(pkgName);
    }

    public List<AppUsageRecord> findAllBatteryBeans() {
        return this.batteryBeanDao.findAllItems();
    }

    public List<UsageSettings> findAllSaverMode() {
        return this.saverModeDao.findAllItems();
    }

    public List<WhiteListItem> findAllWhiteList() {
        return this.whiteListDao.findAllItems();
    }

    public List<String> findAllWhiteListPkgName() {
        return this.whiteListDao.findAllItemPkgName();
    }

    public AppUsageRecord findBatteryBeanByPkgName(String pkgName) {
        return this.batteryBeanDao.findByPkgName(pkgName);
    }

    public AppUsageRecord findBatteryBeanByUid(int uid) {
        return this.batteryBeanDao.findItemByUid(uid);
    }

    public UsageSettings findSaverModeById(long id) {
        return this.saverModeDao.findItemById(id);
    }

    public WhiteListItem findWhiteListByID(long id) {
        return this.whiteListDao.findItemById(id);
    }

    /**
     * Start and end times come from BatteryUtils for the given day offset; getTodatAppPower passes
     * 0. Returns null if the stat store returns null for the range.
     */
    public List<PowerSample> findXdayAgoAppPower(int day) {
        long startTime = BatteryUtils.getDayStartTime(day);
        return mergeAppPower(this.statDao.getRangeItemData(startTime, BatteryUtils.getDayEndTime(day)));
    }

    /**
     * Both snapshot getters pass the current time to the stat store and return null when statDao
     * is null.
     */
    public List<BatteryStat> get10MinBatteryStatData() {
        if (this.statDao != null) {
            return this.statDao.get10MinItemData(System.currentTimeMillis());
        }
        return null;
    }

    public List<BatteryStatus> getBatteryPower() {
        return this.batteryPowerDao.findAllItems();
    }

    public List<BatteryStat> getHourBatteryStatData() {
        if (this.statDao != null) {
            return this.statDao.get1HItemData(System.currentTimeMillis());
        }
        return null;
    }

    /**
     * Merge, filter and sort in that order: filtering sees summed power, so the threshold of 10
     * applies to each app's total over the day rather than to single readings. A null merge result
     * passes through as null.
     */
    public List<PowerSample> getTodatAppPower() {
        return sortByPowerDesc(filterAppPower(findXdayAgoAppPower(0)));
    }

    public void saveBatterySaverResult(SaverResultRecord mSaverResultBean) {
        this.saverResultDao.saveItem(mSaverResultBean);
    }

    /**
     * True when the store reports at least one row updated.
     */
    public boolean updateSaverMode(UsageSettings mSaverModeBean) {
        return this.saverModeDao.updateSaveMode(mSaverModeBean) > 0;
    }
}
