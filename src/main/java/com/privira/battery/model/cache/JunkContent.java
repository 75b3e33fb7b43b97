package com.privira.battery.model.cache;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.privira.battery.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//一个扫描到的垃圾项: 缓存目录、残留目录、空文件夹、日志、临时文件、缩略图
public class JunkContent {
    /**
     * 1 app cache, 2 other junk (ad-cache group), 3 residual.
     */
    public int type;
    /**
     * Kind inside the type: 0 app cache, 2 empty folders, 3 thumbnails, 4 game cache, 5 log
     * files, 6 temp files, 41 custom scan. Null for residuals.
     */
    public Integer category;
    /**
     * 1 shows the item with its details below it, 2 as a plain row.
     */
    public int displayMode = 1;
    public int adviceType;
    public int kind;
    public long size;
    public String packageName;
    public String label;
    public String title;
    public String summary;
    public String path;
    public String extra;
    public String groupKey;
    public boolean checked;
    public boolean residual;
    public boolean listMode;
    public List<String> paths;
    public List<String> folderPaths;
    public List<String> cachePaths;
    public List<String> logPaths;
    public List<String> tempPaths;
    public List<String> members;
    public Drawable icon;

    public JunkContent(int type, long size, String packageName, int adviceType, boolean checked,
                       String title, String summary, String path) {
        this.type = type;
        this.size = size;
        this.packageName = packageName;
        this.adviceType = adviceType;
        this.checked = checked;
        this.title = title;
        this.summary = summary;
        this.path = path;
    }

    public JunkContent(String json) {
        try {
            JSONObject o = new JSONObject(json);
            type = o.optInt("type");
            category = o.has("category") ? o.getInt("category") : null;
            displayMode = o.optInt("displayMode", 1);
            adviceType = o.optInt("adviceType");
            kind = o.optInt("kind");
            size = o.optLong("size");
            packageName = o.optString("packageName", null);
            label = o.optString("label", null);
            title = o.optString("title", null);
            summary = o.optString("summary", null);
            path = o.optString("path", null);
            extra = o.optString("extra", null);
            groupKey = o.optString("groupKey", null);
            checked = o.optBoolean("checked");
            residual = o.optBoolean("residual");
            listMode = o.optBoolean("listMode");
            paths = toList(o.optJSONArray("paths"));
            folderPaths = toList(o.optJSONArray("folderPaths"));
            cachePaths = toList(o.optJSONArray("cachePaths"));
            logPaths = toList(o.optJSONArray("logPaths"));
            tempPaths = toList(o.optJSONArray("tempPaths"));
            members = toList(o.optJSONArray("members"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    static List<String> toList(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    static JSONArray toArray(List<String> list) {
        return list == null ? null : new JSONArray(list);
    }

    /**
     * Null values are left out, so they come back null.
     */
    public String toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("type", type);
            o.put("category", category);
            o.put("displayMode", displayMode);
            o.put("adviceType", adviceType);
            o.put("kind", kind);
            o.put("size", size);
            o.put("packageName", packageName);
            o.put("label", label);
            o.put("title", title);
            o.put("summary", summary);
            o.put("path", path);
            o.put("extra", extra);
            o.put("groupKey", groupKey);
            o.put("checked", checked);
            o.put("residual", residual);
            o.put("listMode", listMode);
            o.put("paths", toArray(paths));
            o.put("folderPaths", toArray(folderPaths));
            o.put("cachePaths", toArray(cachePaths));
            o.put("logPaths", toArray(logPaths));
            o.put("tempPaths", toArray(tempPaths));
            o.put("members", toArray(members));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }

    /**
     * Caches of one package are shown together under one item.
     */
    public boolean match(JunkContent other) {
        return packageName != null && packageName.equals(other.packageName);
    }

    /**
     * adviceType 2 is safe to clean; any other value asks for care.
     */
    public String getAdvice(Context context, int adviceType) {
        return context.getString(adviceType == 2 ? R.string.junk_advice_suggest : R.string.junk_advice_careful);
    }

    @Override
    public String toString() {
        return "JunkContent" + toJson();
    }
}
