/*
 * Holds one junk entry: its content, a check state, a list of detail rows, and a display list that
 * mirrors those rows only while the node is expanded. add, remove and setExpandableStatus keep the
 * two lists in step. toJson writes a JSON string that the String constructor reads back, with
 * nested values stored as strings.
 */
package com.privira.battery.junk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//每一个item包含的信息
public class JunkItemNode {
    /**
     * Check state; the section counts this node as selected when the value is 1 or more.
     */
    public int checkType = 0;


    public com.privira.battery.model.cache.JunkContent content = null;
    public List<com.privira.battery.model.cache.CacheDetail> expandableContent;
    public List<com.privira.battery.model.cache.CacheDetail> expandableDisplayContent;
    public boolean expandableStatus = false;

    public JunkItemNode() {
    }

    /**
     * Only type 1 builds the two lists; any other type, like the no-argument constructor, leaves
     * them null, so add, remove and setExpandableStatus need type 1 or the JSON constructor first.
     */
    public JunkItemNode(int type) {
        if (type == 1) {
            expandableContent = new ArrayList<>();
            expandableDisplayContent = new ArrayList<>();
        }
    }

    /**
     * Each key is optional and a missing one keeps its default, so without expandableContent that
     * list stays null; a malformed string or mistyped value is caught and printed, keeping the
     * fields read so far.
     */
    public JunkItemNode(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("checkType")) {
                this.checkType = jsonObject.getInt("checkType");
            }
            if (jsonObject.has("content")) {
                this.content = new com.privira.battery.model.cache.JunkContent(jsonObject.getString("content"));
            }

            if (jsonObject.has("expandableStatus")) {
                this.expandableStatus = jsonObject.getBoolean("expandableStatus");
            }

            if (jsonObject.has("expandableContent")) {
                JSONArray contentArray = jsonObject.getJSONArray("expandableContent");
                this.expandableContent = new ArrayList<com.privira.battery.model.cache.CacheDetail>();
                for (int i = 0; i < contentArray.length(); i++) {

                    expandableContent.add(new com.privira.battery.model.cache.CacheDetail(contentArray.getString(i)));
                }
            }

            // The display list starts empty even when expandableStatus was read as true; calling
            // setExpandableStatus refills it.
            this.expandableDisplayContent = new ArrayList<com.privira.battery.model.cache.CacheDetail>();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void add(com.privira.battery.model.cache.CacheDetail cacheDetail) {
        expandableContent.add(cacheDetail);
        if (expandableStatus) {
            expandableDisplayContent.add(cacheDetail);
        }
    }

    public com.privira.battery.model.cache.JunkContent getContent() {
        return content;
    }

    public List<com.privira.battery.model.cache.CacheDetail> getExpandableContent() {
        return expandableContent;
    }

    public List<com.privira.battery.model.cache.CacheDetail> getExpandableDiaplayContent() {
        return expandableDisplayContent;
    }

    public boolean isExpandableStatus() {
        return expandableStatus;
    }

    public void remove(com.privira.battery.model.cache.CacheDetail cacheDetail) {
        expandableContent.remove(cacheDetail);
        if (expandableStatus) {
            expandableDisplayContent.remove(cacheDetail);
        }
    }

    public void setContent(com.privira.battery.model.cache.JunkContent content) {
        this.content = content;
    }

    /**
     * Rebuilds the display list from scratch: a copy of every detail when expanding, empty when
     * collapsing, so it never keeps stale rows.
     */
    public void setExpandableStatus(boolean expandableStatus) {
        this.expandableStatus = expandableStatus;
        if (expandableStatus) {
            expandableDisplayContent.clear();
            expandableDisplayContent.addAll(expandableContent);
        } else {
            expandableDisplayContent.clear();
        }
    }

    /**
     * Content and each detail are written as nested JSON strings, not objects, matching the
     * getString reads in the String constructor; the display list is not written, and a null
     * detail list writes an empty array.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("checkType", checkType);
            jsonObject.put("content", content.toJson());
            jsonObject.put("expandableStatus", expandableStatus);
            JSONArray contents = new JSONArray();
            if (expandableContent != null) {
                for (com.privira.battery.model.cache.CacheDetail info : expandableContent) {
                    contents.put(info.toJson());
                }
            }
            jsonObject.put("expandableContent", contents);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    @Override
    public String toString() {
        return "JunkItemNode{" +
                "checkType=" + checkType +
                ", content=" + content +
                "\n" +
                ", expandableContent=" + expandableContent +
                "\n" +
                ", expandableDiaplayContent=" + expandableDisplayContent +
                "\n" +
                ", expandableStatus=" + expandableStatus +
                '}';
    }
}
