package com.privira.battery;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.privira.battery.cache.config.AppUsageRecord;
import com.privira.battery.cache.config.BatteryStat;
import com.privira.battery.cache.config.RecordItem;
import com.privira.battery.cache.config.SaverResultRecord;
import com.privira.battery.cache.config.WhiteListItem;
import com.privira.battery.model.BatteryStatus;
import com.privira.battery.model.JunkSize;
import com.privira.battery.model.PowerSample;
import com.privira.battery.model.UsageSettings;

import java.util.List;

/**
 * Binder interface of BatteryRemoteService. Transaction codes follow the order of the methods
 * below, 1 to 50; Proxy and onTransact must agree. A Parcelable travels as 0 for null, or 1
 * followed by its fields.
 */
public interface IBatteryService extends IInterface {
	public static abstract class BatteryServiceStub extends Binder implements IBatteryService {
		private static class Proxy implements IBatteryService {
			private IBinder remote;

			Proxy(IBinder iBinder) {
				this.remote = iBinder;
			}

			@Override
			public IBinder asBinder() {
				return this.remote;
			}

			private Parcel data() {
				Parcel _data = Parcel.obtain();
				_data.writeInterfaceToken(DESCRIPTOR);
				return _data;
			}

			/**
			 * Sends synchronously and returns the reply; the caller recycles it. The data parcel
			 * is always recycled here.
			 */
			private Parcel call(int code, Parcel _data) throws RemoteException {
				Parcel _reply = Parcel.obtain();
				try {
					this.remote.transact(code, _data, _reply, 0);
					_reply.readException();
					return _reply;
				} catch (RemoteException | RuntimeException e) {
					_reply.recycle();
					throw e;
				} finally {
					_data.recycle();
				}
			}

			private void run(int code, Parcel _data) throws RemoteException {
				call(code, _data).recycle();
			}

			private Parcel bool(boolean value) {
				Parcel _data = data();
				_data.writeInt(value ? 1 : 0);
				return _data;
			}

			private Parcel string(String... values) {
				Parcel _data = data();
				for (String value : values) {
					_data.writeString(value);
				}
				return _data;
			}

			private Parcel parcelable(Parcelable value) {
				Parcel _data = data();
				writeParcelable(_data, value, 0);
				return _data;
			}

			private double readDouble(int code) throws RemoteException {
				Parcel _reply = call(code, data());
				try {
					return _reply.readDouble();
				} finally {
					_reply.recycle();
				}
			}

			private int readInt(int code, Parcel _data) throws RemoteException {
				Parcel _reply = call(code, _data);
				try {
					return _reply.readInt();
				} finally {
					_reply.recycle();
				}
			}

			private long readLong(int code, Parcel _data) throws RemoteException {
				Parcel _reply = call(code, _data);
				try {
					return _reply.readLong();
				} finally {
					_reply.recycle();
				}
			}

			private <T> T read(int code, Parcel _data, Parcelable.Creator<T> creator) throws RemoteException {
				Parcel _reply = call(code, _data);
				try {
					return readParcelable(_reply, creator);
				} finally {
					_reply.recycle();
				}
			}

			private <T> List<T> readList(int code, Parcel _data, Parcelable.Creator<T> creator) throws RemoteException {
				Parcel _reply = call(code, _data);
				try {
					return _reply.createTypedArrayList(creator);
				} finally {
					_reply.recycle();
				}
			}

			private List<String> readStrings(int code, Parcel _data) throws RemoteException {
				Parcel _reply = call(code, _data);
				try {
					return _reply.createStringArrayList();
				} finally {
					_reply.recycle();
				}
			}

			@Override
			public double getAverMilliPower() throws RemoteException {
				return readDouble(1);
			}

			@Override
			public List<BatteryStatus> getPower() throws RemoteException {
				return readList(2, data(), BatteryStatus.CREATOR);
			}

			@Override
			public List<BatteryStat> get10MinBatteryStatData() throws RemoteException {
				return readList(3, data(), BatteryStat.CREATOR);
			}

			@Override
			public List<BatteryStat> getHourBatteryStatData() throws RemoteException {
				return readList(4, data(), BatteryStat.CREATOR);
			}

			@Override
			public boolean isPromotionOpen() throws RemoteException {
				return readInt(5, data()) != 0;
			}

			@Override
			public boolean isRemoteScreenOn() throws RemoteException {
				return readInt(6, data()) != 0;
			}

			@Override
			public void notificationRefresh() throws RemoteException {
				run(7, data());
			}

			@Override
			public void setAutoSaverSwitcher(boolean isAutoSwitcherOn) throws RemoteException {
				run(8, bool(isAutoSwitcherOn));
			}

			@Override
			public void setNotificationSwitcher(boolean isChecked) throws RemoteException {
				run(9, bool(isChecked));
			}

			@Override
			public double getUsableTime() throws RemoteException {
				return readDouble(10);
			}

			@Override
			public void updateChargeRecordState() throws RemoteException {
				run(11, data());
			}

			@Override
			public int getHealthChargeCount() throws RemoteException {
				return readInt(12, data());
			}

			@Override
			public int getQuickChargeCount() throws RemoteException {
				return readInt(13, data());
			}

			@Override
			public int getTotalChargeCount() throws RemoteException {
				return readInt(14, data());
			}

			@Override
			public List<String> checkChargeRecordByDate(String date, String time) throws RemoteException {
				return readStrings(15, string(date, time));
			}

			@Override
			public List<RecordItem> getChargeRecordListByDate(String date) throws RemoteException {
				return readList(16, string(date), RecordItem.CREATOR);
			}

			@Override
			public void updateLowBatterySwitch(boolean isChecked) throws RemoteException {
				run(17, bool(isChecked));
			}

			@Override
			public void unregisterJunkScanCallback(JunkScanCallback junkScanCallback) throws RemoteException {
				Parcel _data = data();
				_data.writeStrongBinder(junkScanCallback != null ? junkScanCallback.asBinder() : null);
				run(18, _data);
			}

			@Override
			public void registerJunkScanCallback(JunkScanCallback junkScanCallback) throws RemoteException {
				Parcel _data = data();
				_data.writeStrongBinder(junkScanCallback != null ? junkScanCallback.asBinder() : null);
				run(19, _data);
			}

			@Override
			public void startJunkScan() throws RemoteException {
				run(20, data());
			}

			@Override
			public void cleanJunk(int number, int size, int cache) throws RemoteException {
				Parcel _data = data();
				_data.writeInt(number);
				_data.writeInt(size);
				_data.writeInt(cache);
				run(21, _data);
			}

			@Override
			public void cleanJunks() throws RemoteException {
				run(22, data());
			}

			@Override
			public JunkSize getJunkSize() throws RemoteException {
				return read(23, data(), JunkSize.CREATOR);
			}

			@Override
			public boolean isJunksValid() throws RemoteException {
				return readInt(24, data()) != 0;
			}

			@Override
			public void updateUnLockTime(int type) throws RemoteException {
				Parcel _data = data();
				_data.writeInt(type);
				run(25, _data);
			}

			@Override
			public void setReferrerPramas(String channel, String referrer, String subChannel) throws RemoteException {
				run(26, string(channel, referrer, subChannel));
			}

			@Override
			public void deleteSaverMode(UsageSettings mode) throws RemoteException {
				run(27, parcelable(mode));
			}

			@Override
			public boolean updateSaverMode(UsageSettings mode) throws RemoteException {
				return readInt(28, parcelable(mode)) != 0;
			}

			@Override
			public List<UsageSettings> findAllSaverMode() throws RemoteException {
				return readList(29, data(), UsageSettings.CREATOR);
			}

			@Override
			public UsageSettings findSaverModeById(long id) throws RemoteException {
				Parcel _data = data();
				_data.writeLong(id);
				return read(30, _data, UsageSettings.CREATOR);
			}

			@Override
			public long addSaverMode(UsageSettings mode) throws RemoteException {
				return readLong(31, parcelable(mode));
			}

			@Override
			public long addWhiteList(WhiteListItem whiteList) throws RemoteException {
				return readLong(32, parcelable(whiteList));
			}

			@Override
			public WhiteListItem findWhiteListByID(long id) throws RemoteException {
				Parcel _data = data();
				_data.writeLong(id);
				return read(33, _data, WhiteListItem.CREATOR);
			}

			@Override
			public List<WhiteListItem> findAllWhiteList() throws RemoteException {
				return readList(34, data(), WhiteListItem.CREATOR);
			}

			@Override
			public void deleteWhiteList(String pkg) throws RemoteException {
				run(35, string(pkg));
			}

			@Override
			public List<String> findAllWhiteListPkgName() throws RemoteException {
				return readStrings(36, data());
			}

			@Override
			public AppUsageRecord findBatteryBeanByPkgName(String pkg) throws RemoteException {
				return read(37, string(pkg), AppUsageRecord.CREATOR);
			}

			@Override
			public AppUsageRecord findBatteryBeanByUid(int uid) throws RemoteException {
				Parcel _data = data();
				_data.writeInt(uid);
				return read(38, _data, AppUsageRecord.CREATOR);
			}

			@Override
			public List<PowerSample> findTodayAppPower() throws RemoteException {
				return readList(39, data(), PowerSample.CREATOR);
			}

			@Override
			public List<AppUsageRecord> findAllBatteryBeans() throws RemoteException {
				return readList(40, data(), AppUsageRecord.CREATOR);
			}

			@Override
			public void saveTotalTime(long time) throws RemoteException {
				Parcel _data = data();
				_data.writeLong(time);
				run(41, _data);
			}

			@Override
			public void setChargeCompleteNotificationVoice(boolean voiceType) throws RemoteException {
				run(42, bool(voiceType));
			}

			@Override
			public void setTemperatureUnit(String unit) throws RemoteException {
				run(43, string(unit));
			}

			@Override
			public void setOverHeatNotificationExistsFlag(String key, boolean isOverHeat) throws RemoteException {
				Parcel _data = string(key);
				_data.writeInt(isOverHeat ? 1 : 0);
				run(44, _data);
			}

			@Override
			public void setBatteryCapacity(String key) throws RemoteException {
				run(45, string(key));
			}

			@Override
			public void setBoostChargingSwitcher(boolean isBoostCharging) throws RemoteException {
				run(46, bool(isBoostCharging));
			}

			@Override
			public void clearOtherMonthChargeMaintainRecord() throws RemoteException {
				run(47, data());
			}

			@Override
			public String getFinishChargeMaintain() throws RemoteException {
				Parcel _reply = call(48, data());
				try {
					return _reply.readString();
				} finally {
					_reply.recycle();
				}
			}

			@Override
			public List<RecordItem> getThisMonthChargeRecordList(String date1, String date2) throws RemoteException {
				return readList(49, string(date1, date2), RecordItem.CREATOR);
			}

			@Override
			public long saveBatterySaverResult(SaverResultRecord batteryMaxSaverModeBean) throws RemoteException {
				return readLong(50, parcelable(batteryMaxSaverModeBean));
			}
		}

		private static final String DESCRIPTOR = "com.privira.battery.IBatteryService";

		public BatteryServiceStub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null; a binder in this process yields the local Stub directly,
		 * skipping parceling; otherwise calls go through a Proxy.
		 */
		public static IBatteryService asInterface(IBinder iBinder) {
			if (iBinder == null) {
				return null;
			}
			IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
			if (queryLocalInterface == null || !(queryLocalInterface instanceof IBatteryService)) {
				return new Proxy(iBinder);
			}
			return (IBatteryService) queryLocalInterface;
		}

		static void writeParcelable(Parcel parcel, Parcelable value, int flags) {
			if (value == null) {
				parcel.writeInt(0);
				return;
			}
			parcel.writeInt(1);
			value.writeToParcel(parcel, flags);
		}

		static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
			return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Answers a descriptor query without checking any token; unknown codes fall back to
			// Binder's default handling.
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			if (code < 1 || code > 50) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			final int ret = Parcelable.PARCELABLE_WRITE_RETURN_VALUE;
			switch (code) {
			case 1: {
				double result = getAverMilliPower();
				reply.writeNoException();
				reply.writeDouble(result);
				return true;
			}
			case 2: {
				List<BatteryStatus> result = getPower();
				reply.writeNoException();
				reply.writeTypedList(result);
				return true;
			}
			case 3: {
				List<BatteryStat> result = get10MinBatteryStatData();
				reply.writeNoException();
				reply.writeTypedList(result);
				return true;
			}
			case 4: {
				List<BatteryStat> result = getHourBatteryStatData();
				reply.writeNoException();
				reply.writeTypedList(result);
				return true;
			}
			case 5: {
				boolean result = isPromotionOpen();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case 6: {
				boolean result = isRemoteScreenOn();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case 7:
				notificationRefresh();
				break;
			case 8:
				setAutoSaverSwitcher(data.readInt() != 0);
				break;
			case 9:
				setNotificationSwitcher(data.readInt() != 0);
				break;
			case 10: {
				double result = getUsableTime();
				reply.writeNoException();
				reply.writeDouble(result);
				return true;
			}
			case 11:
				updateChargeRecordState();
				break;
			case 12: {
				int result = getHealthChargeCount();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case 13: {
				int result = getQuickChargeCount();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case 14: {
				int result = getTotalChargeCount();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case 15: {
				List<String> result = checkChargeRecordByDate(data.readString(), data.readString());
				reply.writeNoException();
				reply.writeStringList(result);
				return true;
			}
			case 16: {
				List<RecordItem> result = getChargeRecordListByDate(data.readString());
				reply.writeNoException();
				reply.writeTypedList(result);
				return true;
			}
			case 17:
				updateLowBatterySwitch(data.readInt() != 0);
				break;
			case 18:
				unregisterJunkScanCallback(JunkScanCallback.Stub.asInterface(data.readStrongBinder()));
				break;
			case 19:
				registerJunkScanCallback(JunkScanCallback.Stub.asInterface(data.readStrongBinder()));
				break;
			case 20:
				startJunkScan();
				break;
			case 21:
				cleanJunk(data.readInt(), data.readInt(), data.readInt());
				break;
			case 22:
				cleanJunks();
				break;
			case 23: {
				JunkSize result = getJunkSize();
				reply.writeNoException();
				writeParcelable(reply, result, ret);
				return true;
			}
			case 24: {
				boolean result = isJunksValid();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case 25:
				updateUnLockTime(data.readInt());
				break;
			case 26:
				setReferrerPramas(data.readString(), data.readString(), data.readString());
				break;
			case 27:
				deleteSaverMode(readParcelable(data, UsageSettings.CREATOR));
				break;
			case 28: {
				boolean result = updateSaverMode(readParcelable(data, UsageSettings.CREATOR));
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case 29: {
				List<UsageSettings> result = findAllSaverMode();
				reply.writeNoException();
				reply.writeTypedList(result);
				return true;
			}
			case 30: {
				UsageSettings result = findSaverModeById(data.readLong());
				reply.writeNoException();
				writeParcelable(reply, result, ret);
				return true;
			}
			case 31: {
				long result = addSaverMode(readParcelable(data, UsageSettings.CREATOR));
				reply.writeNoException();
				reply.writeLong(result);
				return true;
			}
			case 32: {
				long result = addWhiteList(readParcelable(data, WhiteListItem.CREATOR));
				reply.writeNoException();
				reply.writeLong(result);
				return true;
			}
			case 33: {
				WhiteListItem result = findWhiteListByID(data.readLong());
				reply.writeNoException();
				writeParcelable(reply, result, ret);
				return true;
			}
			case 34: {
				List<WhiteListItem> result = findAllWhiteList();
				reply.writeNoException();
				reply.writeTypedList(result);
				return true;
			}
			case 35:
				deleteWhiteList(data.readString());
				break;
			case 36: {
				List<String> result = findAllWhiteListPkgName();
				reply.writeNoException();
				reply.writeStringList(result);
				return true;
			}
			case 37: {
				AppUsageRecord result = findBatteryBeanByPkgName(data.readString());
				reply.writeNoException();
				writeParcelable(reply, result, ret);
				return true;
			}
			case 38: {
				AppUsageRecord result = findBatteryBeanByUid(data.readInt());
				reply.writeNoException();
				writeParcelable(reply, result, ret);
				return true;
			}
			case 39: {
				List<PowerSample> result = findTodayAppPower();
				reply.writeNoException();
				reply.writeTypedList(result);
				return true;
			}
			case 40: {
				List<AppUsageRecord> result = findAllBatteryBeans();
				reply.writeNoException();
				reply.writeTypedList(result);
				return true;
			}
			case 41:
				saveTotalTime(data.readLong());
				break;
			case 42:
				setChargeCompleteNotificationVoice(data.readInt() != 0);
				break;
			case 43:
				setTemperatureUnit(data.readString());
				break;
			case 44:
				setOverHeatNotificationExistsFlag(data.readString(), data.readInt() != 0);
				break;
			case 45:
				setBatteryCapacity(data.readString());
				break;
			case 46:
				setBoostChargingSwitcher(data.readInt() != 0);
				break;
			case 47:
				clearOtherMonthChargeMaintainRecord();
				break;
			case 48: {
				String result = getFinishChargeMaintain();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case 49: {
				List<RecordItem> result = getThisMonthChargeRecordList(data.readString(), data.readString());
				reply.writeNoException();
				reply.writeTypedList(result);
				return true;
			}
			case 50: {
				long result = saveBatterySaverResult(readParcelable(data, SaverResultRecord.CREATOR));
				reply.writeNoException();
				reply.writeLong(result);
				return true;
			}
			}
			reply.writeNoException();
			return true;
		}
	}

	double getAverMilliPower() throws RemoteException;

	List<BatteryStatus> getPower() throws RemoteException;

	List<BatteryStat> get10MinBatteryStatData() throws RemoteException;

	List<BatteryStat> getHourBatteryStatData() throws RemoteException;

	boolean isPromotionOpen() throws RemoteException;

	boolean isRemoteScreenOn() throws RemoteException;

	void notificationRefresh() throws RemoteException;

	void setAutoSaverSwitcher(boolean isAutoSwitcherOn) throws RemoteException;

	void setNotificationSwitcher(boolean isChecked) throws RemoteException;

	double getUsableTime() throws RemoteException;

	void updateChargeRecordState() throws RemoteException;

	int getHealthChargeCount() throws RemoteException;

	int getQuickChargeCount() throws RemoteException;

	int getTotalChargeCount() throws RemoteException;

	List<String> checkChargeRecordByDate(String date, String time) throws RemoteException;

	List<RecordItem> getChargeRecordListByDate(String date) throws RemoteException;

	void updateLowBatterySwitch(boolean isChecked) throws RemoteException;

	void unregisterJunkScanCallback(JunkScanCallback junkScanCallback) throws RemoteException;

	void registerJunkScanCallback(JunkScanCallback junkScanCallback) throws RemoteException;

	void startJunkScan() throws RemoteException;

	void cleanJunk(int number, int size, int cache) throws RemoteException;

	void cleanJunks() throws RemoteException;

	JunkSize getJunkSize() throws RemoteException;

	boolean isJunksValid() throws RemoteException;

	void updateUnLockTime(int type) throws RemoteException;

	void setReferrerPramas(String channel, String referrer, String subChannel) throws RemoteException;

	void deleteSaverMode(UsageSettings mode) throws RemoteException;

	boolean updateSaverMode(UsageSettings mode) throws RemoteException;

	List<UsageSettings> findAllSaverMode() throws RemoteException;

	UsageSettings findSaverModeById(long id) throws RemoteException;

	long addSaverMode(UsageSettings mode) throws RemoteException;

	long addWhiteList(WhiteListItem whiteList) throws RemoteException;

	WhiteListItem findWhiteListByID(long id) throws RemoteException;

	List<WhiteListItem> findAllWhiteList() throws RemoteException;

	void deleteWhiteList(String pkg) throws RemoteException;

	List<String> findAllWhiteListPkgName() throws RemoteException;

	AppUsageRecord findBatteryBeanByPkgName(String pkg) throws RemoteException;

	AppUsageRecord findBatteryBeanByUid(int uid) throws RemoteException;

	List<PowerSample> findTodayAppPower() throws RemoteException;

	List<AppUsageRecord> findAllBatteryBeans() throws RemoteException;

	void saveTotalTime(long time) throws RemoteException;

	void setChargeCompleteNotificationVoice(boolean voiceType) throws RemoteException;

	void setTemperatureUnit(String unit) throws RemoteException;

	void setOverHeatNotificationExistsFlag(String key, boolean isOverHeat) throws RemoteException;

	void setBatteryCapacity(String key) throws RemoteException;

	void setBoostChargingSwitcher(boolean isBoostCharging) throws RemoteException;

	void clearOtherMonthChargeMaintainRecord() throws RemoteException;

	String getFinishChargeMaintain() throws RemoteException;

	List<RecordItem> getThisMonthChargeRecordList(String date1, String date2) throws RemoteException;

	long saveBatterySaverResult(SaverResultRecord batteryMaxSaverModeBean) throws RemoteException;
}
