/*
 * Holds a section header's name and image resource ids and two sizes, and converts them to and
 * from a JSON string with four keys.
 */
package com.privira.battery.junk;

import org.json.JSONException;
import org.json.JSONObject;

//每一个类型的文件name,size 的封装
public class JunkScanItem {
    public int nameResID;
    public long size;
    public long titleSize;
    public int imgResID;

    public JunkScanItem() {
    }


    /**
     * All four keys are required and read in order; the first missing or mistyped one throws, is
     * caught and printed, and that field and every later one keep their zero defaults.
     */
    public JunkScanItem(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);
            this.nameResID = jsonObject.getInt("nameResID");
            this.size = jsonObject.getLong("size");
            this.titleSize = jsonObject.getLong("titleSize");
            this.imgResID = jsonObject.getInt("imgResID");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the same four keys the String constructor reads.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("nameResID", nameResID);
            jsonObject.put("size", size);
            jsonObject.put("titleSize", titleSize);
            jsonObject.put("imgResID", imgResID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public String toString() {
        return "JunkScanItem{" +
                "nameResID=" + nameResID +
                ", size=" + size +
                ", titleSize=" + titleSize +
                ", imgResID=" + imgResID +
                '}';
    }
}
