/*
 * Stores per-uid energy usage in the battery_usage table and reads it back as AppUsageRecord
 * objects: as a list, as a SparseArray keyed by uid, or as a single row looked up by package name
 * or uid. updateByUid is the main write path. It folds a batch of readings into the stored rows,
 * inserting through saveItem for uids it does not find and zeroing current_energy for stored uids
 * missing from the batch. findAllItems, findAllItemsBySparseArray and updateByUid lock the shared
 * dbHelper; findByPkgName, findItemByUid and saveItem do not, so their calls from other threads
 * are not ordered against a running batch update.
 */
package com.privira.battery.cache.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class AppUsageDao extends BaseDao<AppUsageRecord> {

    private static final String TAG = "O0000O0o";

    @Override
    public void createTable(SQLiteDatabase db) {
        // The uid column has no unique constraint, so several rows can share a uid. updateByUid
        // adds no second row for a uid it finds already stored.
        String sql = "create table battery_usage"
                + "(id integer primary key not null, uid integer not null,name text not null, package_name text, current_energy integer, total_energy integer)";
        db.execSQL(sql);
    }
    
    public List<AppUsageRecord> findAllItems() {
        synchronized (dbHelper) {
            List<AppUsageRecord> items = new ArrayList<AppUsageRecord>();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Selects every row with no WHERE or ORDER BY, so the list comes back in SQLite's own
            // order. On an empty table moveToFirst leaves isAfterLast true, and the method returns
            // an empty list.
            Cursor cursor = db.query("battery_usage", null, null, null, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                AppUsageRecord run = new AppUsageRecord();
                run.id = cursor.getLong(cursor.getColumnIndex("id"));
                run.uid = cursor.getInt(cursor.getColumnIndex("uid"));
                run.name = cursor.getString(cursor.getColumnIndex("name"));
                run.packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                run.currentEnergy = cursor.getLong(cursor.getColumnIndex("current_energy"));
                run.totalEnergy = cursor.getLong(cursor.getColumnIndex("total_energy"));
                items.add(run);
                cursor.moveToNext();
            }
            cursor.close();
            return items;
        }
    }
    
    public SparseArray<AppUsageRecord> findAllItemsBySparseArray() {
        synchronized (dbHelper) {
            SparseArray<AppUsageRecord> items = new SparseArray<AppUsageRecord>();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor cursor = db.query("battery_usage", null, null, null, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                AppUsageRecord run = new AppUsageRecord();
                run.id = cursor.getLong(cursor.getColumnIndex("id"));
                run.uid = cursor.getInt(cursor.getColumnIndex("uid"));
                run.name = cursor.getString(cursor.getColumnIndex("name"));
                run.packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                run.currentEnergy = cursor.getLong(cursor.getColumnIndex("current_energy"));
                run.totalEnergy = cursor.getLong(cursor.getColumnIndex("total_energy"));
                // Keyed by uid, so when two rows share a uid the row read later replaces the
                // earlier one in the array.
                items.put(run.uid, run);
                cursor.moveToNext();
            }
            cursor.close();
            return items;
        }
    }

    /**
     * Returns the first row matching the package name, or null when none matches; it takes no lock
     * and opens the readable database.
     */
    public AppUsageRecord findByPkgName(String pkgName) {
        AppUsageRecord item = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("battery_usage", null, "package_name=?", new String[] { pkgName },
                null, null, null, null);
        cursor.moveToFirst();
        if (cursor.isAfterLast()) {
            cursor.close();
            return null;
        }
        item = new AppUsageRecord();
        item.id = cursor.getLong(cursor.getColumnIndex("id"));
        item.uid = cursor.getInt(cursor.getColumnIndex("uid"));
        item.name = cursor.getString(cursor.getColumnIndex("name"));
        item.packageName = cursor.getString(cursor.getColumnIndex("package_name"));
        item.currentEnergy = cursor.getLong(cursor.getColumnIndex("current_energy"));
        item.totalEnergy = cursor.getLong(cursor.getColumnIndex("total_energy"));
        cursor.close();
        return item;
    }

    /**
     * Returns null when no row has the uid; when several do, only the first is read. Any exception
     * is printed and swallowed, and ru is returned as it stood, so null also covers a query that
     * failed.
     */
    public AppUsageRecord findItemByUid(int uid) {
        AppUsageRecord ru = null;
        try {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            Cursor query = database.query("battery_usage", null, "uid=" + uid, null, null, null, null,
                    null);
            query.moveToFirst();
            if (query.isAfterLast()) {
                query.close();
                return null;
            }
            ru = new AppUsageRecord();
            ru.id = query.getLong(query.getColumnIndex("id"));
            ru.uid = query.getInt(query.getColumnIndex("uid"));
            ru.name = query.getString(query.getColumnIndex("name"));
            ru.packageName = query.getString(query.getColumnIndex("package_name"));
            ru.currentEnergy = query.getLong(query.getColumnIndex("current_energy"));
            ru.totalEnergy = query.getLong(query.getColumnIndex("total_energy"));
            query.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ru;
    }

    public void saveItem(AppUsageRecord run) {
        try {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("uid", run.uid);
            values.put("name", run.name);
            values.put("package_name", run.packageName);
            values.put("current_energy", run.currentEnergy);
            // total_energy is seeded from currentEnergy, not from run.totalEnergy, so a new row
            // starts with both columns equal. The row id is not written back, so run.id is left
            // unchanged.
            values.put("total_energy", run.currentEnergy);
            database.insert("battery_usage", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Upserts by uid. For a stored uid, current_energy is replaced and total_energy grows by it:
     * stored total 500 plus new current 120 gives current 120, total 620. The stored name and
     * package_name are kept. Runs under the dbHelper lock; findItemByUid and saveItem are called
     * inside it, which Java's reentrant monitors allow.
     */
    public void updateByUid(List<AppUsageRecord> newRecords) {
        synchronized (dbHelper) {
            for (AppUsageRecord run: newRecords) {
                // Each lookup sees rows written earlier in this loop. Two batch entries with the
                // same unseen uid therefore give one insert and then one update: currents of 30
                // and then 50 leave current 50 and total 80.
                AppUsageRecord dbRun = findItemByUid(run.uid);
                if (dbRun == null) {
                    saveItem(run);
                    continue;
                }
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("uid", run.uid);
                values.put("name", dbRun.name);
                values.put("package_name", dbRun.packageName);
                values.put("current_energy", run.currentEnergy);
                values.put("total_energy", run.currentEnergy + dbRun.totalEnergy);
                // Unlike saveItem, these updates have no try/catch, so an SQL failure propagates
                // out and leaves the rest of the batch unapplied.
                database.update("battery_usage", values, "id=" + dbRun.id, null);
            }
            // 数据库中有但新数据中没有的行
            List<AppUsageRecord> records = findAllItems();
            // With an empty batch no stored row finds a match, so every row gets current_energy 0.
            // The inner scan makes this pass cost stored rows times batch size comparisons.
            for (AppUsageRecord dbRun: records) {
                AppUsageRecord newRun = null;
                for (AppUsageRecord run: newRecords) {
                    if (run.uid == dbRun.uid) {
                        newRun = run;
                        break;
                    }
                }
                if (newRun == null) {
                    // current_energy置0，保留total_energy
                    SQLiteDatabase database = dbHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("uid", dbRun.uid);
                    values.put("name", dbRun.name);
                    values.put("package_name", dbRun.packageName);
                    values.put("current_energy", 0);
                    values.put("total_energy", dbRun.totalEnergy);
                    // Updates by primary key, so when several rows share a uid, each of them is
                    // zeroed separately.
                    database.update("battery_usage", values, "id=" + dbRun.id, null);
                }
            }
        }
    }
}
