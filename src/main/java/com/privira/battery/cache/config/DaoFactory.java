package com.privira.battery.cache.config;

import java.util.HashMap;
import java.util.Map;

public class DaoFactory {
	
	private Map<Integer, BaseDao> daoCache = new HashMap<Integer, BaseDao>();
	
	private static DaoFactory instance = new DaoFactory();

    private DaoFactory() {
    }

    private AppUsageDao createProcessDao() {
        return new AppUsageDao() {};
    }

    private BatteryStatDao createBatteryStatDao() {
        return new BatteryStatDao() {};
    }
    
    private SaveModeDao createPowerDao(){
    	return new SaveModeDao(){};
    }

	private SaverResultDao createResultDao(){
		return new SaverResultDao();
	}

    private WhiteListDao createTempDao() {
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
		TableCreator dao = daoCache.get(type);
		if (dao != null) {
			return dao;
		}
		switch (type) {
		case 1:
			dao = createProcessDao();
			break;
        case 2:
            dao = createBatteryStatDao();
            break;
		case 6:
			dao = createPowerDao();
			break;
		case 15:
			dao = createResultDao();
			break;
        case 5:
            dao = createTempDao();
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
