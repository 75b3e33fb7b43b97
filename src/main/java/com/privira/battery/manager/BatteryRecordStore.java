/*
 * Builds, persists and serves a JSON record of battery cell indices and keeps two copies of it,
 * one under the preference key "lbi" and one in a hidden ".lbi" file at the external storage root.
 * scan() is the main entry. It reads the stored record, generates a new random one when the record
 * is missing, incomplete, has another version or has been empty for a week, and then drops indices
 * outside the current cell range. The repair methods edit the stored record afterwards, and the
 * static getters extract its fields from the returned string. batteryCount is fixed by the
 * constructor and bounds every index.
 */
package com.privira.battery.manager;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.privira.battery.util.PreferencesProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 这个类用于处理电池的记录
 * 记录的数据内容: 时间戳 h1; 未激活电池序号 h2; 低电量电池序号 h3; 版本 v; 随机数 h4, h5, h6
 * 这个数据保存在SharedPreferences和外部存储上
 */
public class BatteryRecordStore {
    /**
     * Absolute path of the external storage root; both file reads and writes resolve ".lbi"
     * directly inside it.
     */
    private String storagePath;
    private Context context;
    /**
     * Number of cells; generated indices run from 1 to this value, and sanitizeRecord drops any
     * index outside that range.
     */
    private int batteryCount;
    private double capacity;

    public BatteryRecordStore(Context context, double capacity) {
        this.context = context;
        this.capacity = capacity;
        // Truncates capacity/100 and adds 80; for example, 3000 gives 30 + 80 = 110, and 9000
        // gives 170, which the next check caps to 160.
        batteryCount = Double.valueOf(capacity/100).intValue() + 80;
        if(batteryCount > 160)
            batteryCount = 160;
        initStoragePath();
    }

    private void initStoragePath() {
        storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Always writes the preference copy first, so it survives even when the file write fails; any
     * file error is swallowed silently.
     */
    private void saveRecord(String data) {
        PreferencesProvider.getLocalStatShared(context).edit().putString("lbi", data).apply();
        if(!TextUtils.isEmpty(storagePath)) {
            try {
                File localFolder = new File(storagePath);
                if(localFolder.exists()) {
                    File file = new File(localFolder, ".lbi");
                    // Returns without writing the file if it is absent and cannot be created.
                    if(!file.exists() && !file.createNewFile())
                        return;
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(data.getBytes());
                    out.flush();
                    out.close();
                }
            } catch (Exception e) {}
        }
    }

    /**
     * The file copy takes priority, and its lines are joined with no separator. If the file yields
     * nothing, the preference value is used and copied back to the file, so the two stores
     * converge.
     */
    private String readRecord() {
        String data = "";
        try {
            StringBuilder sb = new StringBuilder();
            BufferedReader br = null;
            try {
                File localFolder = new File(storagePath);
                if(localFolder.exists()) {
                    File file = new File(localFolder, ".lbi");
                    if(file.exists()) {
                        FileInputStream ins = new FileInputStream(file);
                        br = new BufferedReader(new InputStreamReader(ins));
                        String line;
                        while((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if(br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            data = sb.toString();
        } catch (Exception e) {
            // Any unexpected failure is treated like a missing file, so the preference fallback
            // below still runs.
            data = "";
        }
        if(TextUtils.isEmpty(data)) {
            data = PreferencesProvider.getLocalStatShared(context).getString("lbi", "");
            if(!TextUtils.isEmpty(data)) {
                //copy to sdcard
                saveRecord(data);
            }
        }
        return data;
    }

    /**
     * Returns false only when the text parses as JSON but lacks "h1" or "v".
     */
    private boolean isValid(String content) {
        boolean isValid = true;
        try {
            JSONObject jsonObject = new JSONObject(content);
            if(!jsonObject.has("h1"))
                isValid = false;
            if(!jsonObject.has("v"))
                isValid = false;
        } catch (Exception e) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Returns an empty string when batteryCount is not positive or JSON building fails.
     */
    private String generateRecord() {
        String result = "";
        if(batteryCount > 0) {
            int inactiveCount = 10;
            // Base total by cell count: up to 90 cells gives 10, up to 110 gives 15, and more
            // gives 20; subtracting nextInt(4), nextInt(6) or nextInt(8) gives totals of 7–10,
            // 10–15 or 13–20.
            if(batteryCount <= 90) {
                inactiveCount = 10;
            } else if(batteryCount <= 110) {
                inactiveCount = 15;
            } else {
                inactiveCount = 20;
            }
            if(inactiveCount == 10) {
                inactiveCount = inactiveCount - new Random().nextInt(4);
            } else if(inactiveCount == 15) {
                inactiveCount = inactiveCount - new Random().nextInt(6);
            } else {
                inactiveCount = inactiveCount - new Random().nextInt(8);
            }
            long timeStamp = System.currentTimeMillis();
            int lowBatteryCount = 0;
            if(inactiveCount <= 1) {
                if(timeStamp%2 == 0) {
                    lowBatteryCount = 1;
                    inactiveCount = 0;
                } else {
                    lowBatteryCount = 0;
                    inactiveCount = 1;
                }
            } else {
                // Splits the total about 30/70 with a minimum of one; for example, 10 gives
                // lowBatteryCount 3 and inactiveCount 7, and 7 gives 2 and 5.
                lowBatteryCount = Double.valueOf(inactiveCount * 0.3).intValue();
                if(lowBatteryCount == 0) {
                    lowBatteryCount = 1;
                }
                inactiveCount = inactiveCount - lowBatteryCount;
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("h1", timeStamp);

                JSONArray jsonArray = new JSONArray();
                List<Integer> hasIndex = new ArrayList<Integer>();
                // The lowBatteryCount indices go into "h2"; rejection sampling keeps them
                // distinct. At most 20 picks are made from at least 80 values, so the loop ends.
                for (int i=0;i<lowBatteryCount;i++) {
                    int index = 0;
                    do {
                        index = new Random().nextInt(batteryCount) + 1;
                    } while (hasIndex.contains(index));
                    hasIndex.add(index);
                    jsonArray.put(index);
                }
                jsonObject.put("h2", jsonArray);
                JSONArray jsonArray2 = new JSONArray();
                List<Integer> hasIndex2 = new ArrayList<Integer>();
                // The inactiveCount indices go into "h3", each distinct from every index already
                // placed in either array.
                for (int i=0;i<inactiveCount;i++) {
                    int index = 0;
                    do {
                        index = new Random().nextInt(batteryCount) + 1;
                    } while (hasIndex.contains(index) || hasIndex2.contains(index));
                    hasIndex2.add(index);
                    jsonArray2.put(index);
                }
                jsonObject.put("h3",jsonArray2);
                // scan() keeps a stored record only when "v" equals 1, so this value must match
                // that check.
                jsonObject.put("v", 1);
                Random random = new Random();
                // Three independent values in 0–19 are stored under "h4", "h5" and "h6".
                int space = random.nextInt(20);
                jsonObject.put("h4", space);
                space = random.nextInt(20);
                jsonObject.put("h5", space);
                space = random.nextInt(20);
                jsonObject.put("h6", space);
                result = jsonObject.toString();
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * Drops "h2"/"h3" entries outside 1..batteryCount, for example index 130 after batteryCount
     * shrinks to 100. It walks each array backwards so that removing an item does not shift
     * entries still to be visited.
     */
    private String sanitizeRecord(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            boolean isChanged = false;
            try {
                if (jsonObject.has("h2")) {
                    JSONArray jsonArray = (JSONArray) jsonObject.get("h2");
                    for (int i = jsonArray.length() - 1; i >= 0; i--) {
                        int batteryItem = jsonArray.getInt(i);
                        if (batteryItem <= 0 || batteryItem > batteryCount) {
                            jsonArray.remove(i);
                            isChanged = true;
                        }
                    }
                }
            } catch (Exception e) {}
            try {
                if (jsonObject.has("h3")) {
                    JSONArray jsonArray = (JSONArray) jsonObject.get("h3");
                    for (int i = jsonArray.length() - 1; i >= 0; i--) {
                        int batteryItem = jsonArray.getInt(i);
                        if (batteryItem <= 0 || batteryItem > batteryCount) {
                            jsonArray.remove(i);
                            isChanged = true;
                        }
                    }
                }
            } catch (Exception e) {}
            // The record is saved again only when something was removed, so an unchanged record
            // causes no write.
            if(isChanged) {
                result = jsonObject.toString();
                saveRecord(result);
            }
        } catch (Exception e) {
            // Input that is not a JSON object, including the empty string from a failed
            // generation, yields an empty string.
            result = "";
        }
        return result;
    }

    /**
     * Reads the "h2" array. An element that is not an Integer throws, and the indices collected
     * before it are returned.
     */
    public static ArrayList<Integer> getInactiveBattery(String content) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        try {
            JSONObject jsonObject = new JSONObject(content);
            if(jsonObject.has("h2")) {
                JSONArray jsonArray = (JSONArray) jsonObject.get("h2");
                for(int i=0;i<jsonArray.length();i++) {
                    list.add(Integer.valueOf((Integer)jsonArray.get(i)));
                }
            }
        } catch (Exception e) {

        }
        return list;
    }

    /**
     * Reads the "h3" array, with the same partial-result behaviour as getInactiveBattery.
     */
    public static ArrayList<Integer> getLowBattery(String content) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        try {
            JSONObject jsonObject = new JSONObject(content);
            if(jsonObject.has("h3")) {
                JSONArray jsonArray = (JSONArray) jsonObject.get("h3");
                for(int i=0;i<jsonArray.length();i++) {
                    list.add(Integer.valueOf((Integer)jsonArray.get(i)));
                }
            }
        } catch (Exception e) {

        }
        return list;
    }

    /**
     * Returns 0 when the text does not parse, "h1" is absent, or its value cannot be cast to long.
     */
    public static long getTime(String content) {
        long time = 0;
        try {
            JSONObject jsonObject = new JSONObject(content);
            if(jsonObject.has("h1")) {
                time = (long) jsonObject.get("h1");
            }
        } catch (Exception e) {

        }
        return time;
    }

    public int getBatteryCount() {
        return batteryCount;
    }

    /**
     * Resets h1 to now and deletes both index arrays. Because h1 is now recent, scan() keeps this
     * empty record for seven days before generating a new one.
     */
    public void repair() {
        String lbi = readRecord();
        try {
            if(!TextUtils.isEmpty(lbi)) {
                JSONObject jsonObject = new JSONObject(lbi);
                if (jsonObject.has("h1")) {
                    jsonObject.put("h1", System.currentTimeMillis());
                }
                if (jsonObject.has("h2")) {
                    jsonObject.remove("h2");
                }
                if (jsonObject.has("h3")) {
                    jsonObject.remove("h3");
                }
                String data = jsonObject.toString();
                saveRecord(data);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Removes every listed index from both arrays and resets h1 to now; a record that is missing
     * or unparseable is left untouched.
     */
    public void repair(ArrayList<Integer> actived) {
        String lbi = readRecord();
        try {
            if(!TextUtils.isEmpty(lbi)) {
                JSONObject jsonObject = new JSONObject(lbi);
                if (jsonObject.has("h1")) {
                    jsonObject.put("h1", System.currentTimeMillis());
                }
                if (jsonObject.has("h2")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("h2");
                    for (int i = jsonArray.length() -1; i >= 0; i--) {
                        // Walks backwards so that removal does not skip the next element;
                        // contains() relies on Integer equality with getInt's autoboxed value.
                        if (actived.contains(jsonArray.getInt(i))) {
                            jsonArray.remove(i);
                        }
                    }
                }
                if (jsonObject.has("h3")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("h3");
                    for (int i = jsonArray.length() -1; i >= 0; i--) {
                        if (actived.contains(jsonArray.getInt(i))) {
                            jsonArray.remove(i);
                        }
                    }
                }
                String data = jsonObject.toString();
                saveRecord(data);
            }
        } catch (Exception e) {

        }
    }

    public String scan() {
        String content = readRecord();
        String result = null;
        try {
            // An empty or incomplete stored record is replaced by a freshly generated one, which
            // is saved immediately.
            if (TextUtils.isEmpty(content) || !isValid(content)) {
                //init value
                result = generateRecord();
                saveRecord(result);
            } else {
                //use the content value
                JSONObject jsonObject = new JSONObject(content);
                if(jsonObject.has("v") && jsonObject.getInt("v") == 1) {
                    ArrayList<Integer> list1 = getLowBattery(content);
                    ArrayList<Integer> list2 = getInactiveBattery(content);
                    boolean needChange = false;
                    if (list1.size() <= 0 && list2.size() <= 0) {
                        long time = 0;
                        if(jsonObject.has("h1")) {
                            time = (long)jsonObject.get("h1");
                        }
                        // Seven days is 604,800,000 ms. abs() means a timestamp far in the future
                        // also triggers regeneration.
                        if (Math.abs(System.currentTimeMillis() - time) >= 7 * 24 * 60 * 60 * 1000) {
                            needChange = true;
                        }
                    }
                    if (needChange) {
                        //record is empty and older than a week, regenerate it
                        result = generateRecord();
                        saveRecord(result);
                    } else {
                        result = content;
                    }
                } else {
                    result = generateRecord();
                    saveRecord(result);
                }
            }
            // Every path, including a freshly generated record, passes through the range filter,
            // which may also save the result.
            result = sanitizeRecord(result);
        } catch (Exception e) {
            // Any exception here, such as stored text that fails to parse, clears both the
            // preference and the file copies and returns an empty string.
            saveRecord("");
            result = "";
        }
        return result;
    }
}
