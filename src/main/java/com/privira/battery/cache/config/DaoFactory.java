/*
 * A process-wide factory that maps integer type codes to DAO instances, returned as TableCreator
 * so callers cast to the concrete DAO. Building any DAO loads BaseDao, whose static initializer
 * reads DbHelperHolder, so DbHelperHolder.init must have run before the first createItemDao call.
 */
package com.privira.battery.cache.config;

import java.util.HashMap;
import java.util.Map;

public class DaoFactory {
	
	private Map<Integer, BaseDao> daoCache = new HashMap<Integer, BaseDao>();
	
	/**
	 * Created eagerly when the class loads; getInstance returns this one object.
	 */
	private static DaoFactory instance = new DaoFactory();

    private DaoFactory() {
    }

    private AppUsageDao createAppUsageDao() {
        return new AppUsageDao() {};
    }

    private BatteryStatDao createBatteryStatDao() {
        return new BatteryStatDao() {};
    }
    
    private SaveModeDao createSaveModeDao(){
    	return new SaveModeDao(){};
    }

	private SaverResultDao createSaverResultDao(){
		return new SaverResultDao();
	}

    private WhiteListDao createWhiteListDao() {
        return new WhiteListDao();
    }

    public static DaoFactory getInstance() {
        return instance;
    }

	/**
	 * 1 AppUsageDao, 2 BatteryStatDao, 5 WhiteListDao, 6 SaveModeDao, 9 BatteryPowerDao, 15
	 * SaverResultDao, 18 AverPowerDao, 20 ChargeRecordDao. Any other code returns null.
	 */
	public TableCreator createItemDao(int type) {
		// A DAO found in daoCache for the code is returned before the switch runs, so a cached
		// instance wins over a fresh one.
		TableCreator dao = daoCache.get(type);
		if (dao != null) {
			return dao;
		}
		switch (type) {
		case 1:
			dao = createAppUsageDao();
			break;
        case 2:
            dao = createBatteryStatDao();
            break;
		case 6:
			dao = createSaveModeDao();
			break;
		case 15:
			dao = createSaverResultDao();
			break;
        case 5:
            dao = createWhiteListDao();
            break;
		case 9:
			dao = new BatteryPowerDao();
			break;
		case 18:
			dao = new AverPowerDao();
			break;
		case 20:
			dao = new ChargeRecordDao();
			break;
		default:
			break;
		}

		return dao;
	}

}
