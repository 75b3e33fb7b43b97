/*
 * Saves average-power readings as timestamped records through a DAO obtained from DaoFactory,
 * behind one lazily created shared instance. The constructor fetches the DAO, and each save
 * fetches it again if it is still null.
 */
package com.privira.battery.manager;

import com.privira.battery.cache.config.AverPowerDao;
import com.privira.battery.cache.config.AverPowerRecord;
import com.privira.battery.cache.config.DaoFactory;
import com.privira.battery.service.BatteryRemoteService;

public class AveragePowerManager {

    private static AveragePowerManager instance;

    private AverPowerDao itemDao = null;

    private AveragePowerManager(BatteryRemoteService context) {
        itemDao = (AverPowerDao) DaoFactory.getInstance().createItemDao(18);
    }

    /**
     * Not synchronized. The first caller's service builds the instance, and later calls return
     * that instance whatever context they pass, until unregister clears it.
     */
    public static AveragePowerManager initInstance(BatteryRemoteService context) {
        if (instance != null) {
            return instance;
        }
        instance = new AveragePowerManager(context);
        return instance;
    }

    public void saveBatteryAveragePower(double averagePower) {
        // Covers a DAO that was null when the constructor ran, so a later save can still obtain
        // one before writing.
        if (itemDao == null) {
            itemDao = (AverPowerDao) DaoFactory.getInstance().createItemDao(18);
        }

        try {
            AverPowerRecord averPowerRecord = new AverPowerRecord();
            averPowerRecord.powerW = averagePower;
            averPowerRecord.timestamp = System.currentTimeMillis();

            itemDao.saveItem(averPowerRecord);
        } catch (Exception e) {
        }

    }

    public void unregister() {
        instance = null;
    }

}
