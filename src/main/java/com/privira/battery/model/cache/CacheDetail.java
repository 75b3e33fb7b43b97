package com.privira.battery.model.cache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//JunkItemNode 下的一条明细: 一个路径, 或 listMode 时一组路径 (keys)
public class CacheDetail {
    public long size;
    public String title;
    public String name;
    public String key;
    public String groupKey;
    public String packageName;
    public List<String> keys;
    public boolean checked;
    public boolean listMode;
    public boolean visible;

    public CacheDetail() {
    }

    public CacheDetail(String json) {
        try {
            JSONObject o = new JSONObject(json);
            size = o.optLong("size");
            title = o.optString("title", null);
            name = o.optString("name", null);
            key = o.optString("key", null);
            groupKey = o.optString("groupKey", null);
            packageName = o.optString("packageName", null);
            keys = JunkContent.toList(o.optJSONArray("keys"));
            checked = o.optBoolean("checked");
            listMode = o.optBoolean("listMode");
            visible = o.optBoolean("visible");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void initList() {
        keys = new ArrayList<>();
    }

    public String toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("size", size);
            o.put("title", title);
            o.put("name", name);
            o.put("key", key);
            o.put("groupKey", groupKey);
            o.put("packageName", packageName);
            o.put("keys", JunkContent.toArray(keys));
            o.put("checked", checked);
            o.put("listMode", listMode);
            o.put("visible", visible);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }

    @Override
    public String toString() {
        return "CacheDetail" + toJson();
    }
}
