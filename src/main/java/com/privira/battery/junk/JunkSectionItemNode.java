/*
 * Holds one section of junk results: a header carrying a running total size, the item nodes under
 * it, and a display list that mirrors those nodes while the section is open. addJunkItem and
 * addExpandableItem either merge an incoming node into a matching one or append it, and the remove
 * methods take nodes out, each adjusting the header size. The header must be set before any add or
 * remove, since each one updates its size.
 */
package com.privira.battery.junk;

import android.text.TextUtils;

import com.privira.battery.model.cache.CacheDetail;
import com.privira.battery.model.cache.JunkContent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//每一个Section包含的信息
public class JunkSectionItemNode {

    public int checkType = 0;
    public boolean checkStatus = false;
    public boolean openStatus = true;

    public List<JunkItemNode> items;
    /**
     * Nodes shown while open; add and remove keep it in step with items only when openStatus is
     * true.
     */
    protected List<JunkItemNode> displayItems;
    /**
     * Header whose size the add and remove methods change; null until setContent or a JSON content
     * key supplies it.
     */
    JunkScanItem content;

    public JunkSectionItemNode() {
        items = new ArrayList<>();
        displayItems = new ArrayList<>();
    }

    /**
     * Keys are optional, as in JunkItemNode; the display list starts empty even if openStatus is
     * true, so open must be called to show the loaded items.
     */
    public JunkSectionItemNode(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("checkType")) {
                this.checkType = jsonObject.getInt("checkType");
            }
            if (jsonObject.has("content")) {
                this.content = new JunkScanItem(jsonObject.getString("content"));
            }

            if (jsonObject.has("checkStatus")) {
                this.checkStatus = jsonObject.getBoolean("checkStatus");
            }

            if (jsonObject.has("openStatus")) {
                this.openStatus = jsonObject.getBoolean("openStatus");
            }
            this.items = new ArrayList<>();

            if (jsonObject.has("items")) {
                JSONArray itemArray = jsonObject.getJSONArray("items");

                for (int i = 0; i < itemArray.length(); i++) {
                    JunkItemNode fileItemNode = new JunkItemNode(itemArray.getString(i));
                    this.items.add(fileItemNode);
                }
            }
            this.displayItems = new ArrayList<>();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies an entry into a visible detail row: its key is the path, its title falls back to the
     * label when the title is empty, and list-mode rows also take the group key.
     */
    private CacheDetail toJunkItem(JunkContent content) {
        CacheDetail itemInfo = new CacheDetail();
        itemInfo.name = content.summary;
        itemInfo.visible = true;
        itemInfo.size = content.size;
        itemInfo.checked = content.checked;
        itemInfo.listMode = content.listMode;
        if (itemInfo.listMode) {
            itemInfo.initList();
            itemInfo.groupKey = content.groupKey;
        }
        itemInfo.title = TextUtils.isEmpty(content.title) ? content.label : content.title;
        itemInfo.key = content.path;
        return itemInfo;
    }


    /**
     * Looks for the first node in display mode 1 whose content matches the item and merges into
     * it; only that node is tried, since every path inside returns. With no such node the item
     * becomes a new node holding its own detail row. Returns false only when a matching node
     * exists but nothing was merged.
     */
    public boolean addExpandableItem(JunkItemNode item) {
        JunkContent itemContent = item.getContent();
        CacheDetail junkItem = toJunkItem(itemContent);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getContent().displayMode == 1) {
                JunkItemNode node = items.get(i);
                JunkContent content = node.getContent();
                if (content.match(itemContent)) {
                    for (CacheDetail gigaItem : node.getExpandableContent()) {

                        // List-mode details merge by group key: a key not yet in the detail's key
                        // list is added, and the size goes to the header, the detail and the node.
                        // Example: header 100, detail 30, node 40 and item 10 give 110, 40 and 50.
                        if (junkItem.listMode) {
                            if (!TextUtils.isEmpty(gigaItem.key) && !TextUtils.isEmpty(junkItem.key)) {
                                if (!TextUtils.isEmpty(junkItem.groupKey) && !TextUtils.isEmpty(gigaItem.groupKey)
                                        && junkItem.groupKey.equals(gigaItem.groupKey)) {
                                    if (gigaItem.keys != null && !gigaItem.keys.contains(junkItem.key)) {
                                        gigaItem.keys.add(junkItem.key);
                                        getContent().size += itemContent.size;
                                        gigaItem.size += itemContent.size;
                                        content.size += itemContent.size;
                                        return true;
                                    }
                                }
                            }
                        } else {
                            // Otherwise the first detail whose non-empty key differs from the
                            // item's makes the item a new detail row of this node.
                            if (!TextUtils.isEmpty(gigaItem.key) && junkItem.key != null && !gigaItem.key.equals(junkItem.key)) {
                                getContent().size += itemContent.size;
                                content.size += itemContent.size;
                                node.add(junkItem);
                                return true;
                            }
                        }
                    }
                    // No detail took it: a list-mode item is added as a new detail row keyed by
                    // its own path, while any other item is dropped and false is returned, as when
                    // every detail shares its key or the node has none.
                    if (junkItem.listMode) {
                        junkItem.initList();
                        getContent().size += itemContent.size;
                        content.size += itemContent.size;
                        junkItem.keys.add(junkItem.key);
                        node.add(junkItem);
                        return true;
                    }
                    return false;
                }
            }
        }
        // New node: a list-mode detail starts its key list with its own path, and item.add needs
        // the item's detail list already built.
        if (junkItem.listMode) {
            junkItem.initList();
            junkItem.keys.add(junkItem.key);
        }
        getContent().size += itemContent.size;
        item.add(junkItem);
        items.add(item);
        if (openStatus) {
            displayItems.add(item);
        }
        return true;
    }

    //新加入或合并时返回true, 找到相同的item但没有合并时返回false
    public boolean addJunkItem(JunkItemNode item) {
        boolean attach = false;
        boolean result = false;

        // The new item's fields pick the match rule. Type 5 matches by path, type 3 by label, items
        // with a category by category, and all others by label. Only the first matching node is
        // used.
        for (JunkItemNode node : items) {

            if (item.getContent().type == 5) {
                //key相同就不add
                if (TextUtils.isEmpty(node.getContent().path) || TextUtils.isEmpty(item.getContent().path)
                        || !node.getContent().path.equals(item.getContent().path)) {
                    continue;
                }
                result = false;
            } else if (item.getContent().type == 3) {
                //相同包名的.apk需要合并
                if (TextUtils.isEmpty(item.getContent().path) || item.getContent().label == null
                        || node.getContent().label == null
                        || !node.getContent().label.equals(item.getContent().label)) {
                    continue;
                }
                //添加每一个item的subkeys
                List<String> keys = node.getContent().paths;
                result = false;
                // Example: node paths [a] with size 50; an item with path b and size 5 makes them
                // [a, b] and 55 and adds 5 to the header, while path a again changes nothing and
                // returns false.
                if (!keys.contains(item.getContent().path)) {
                    node.getContent().size += item.getContent().size;
                    getContent().size += item.getContent().size;
                    keys.add(item.getContent().path);
                    result = true;
                }
            } else if (item.getContent().category != null) {
                //category相同就不add
                if (!item.getContent().category.equals(node.getContent().category)) {
                    continue;
                }
                result = false;
            } else {
                //如果Label相同
                if (item.getContent().label == null || !item.getContent().label.equals(node.getContent().label)) {
                    continue;
                }
                result = false;
                //多个目录下的APK需要合并
                if (node.getContent().kind == 4 && item.getContent().members != null
                        && !node.getContent().members.containsAll(item.getContent().members)) {
                    node.getContent().members.addAll(item.getContent().members);
                    getContent().size += item.getContent().size;
                    node.getContent().size += item.getContent().size;
                    result = true;
                }
            }
            attach = true;
            break;
        }

        if (!attach) {
            getContent().size += item.getContent().size;
            items.add(item);
            if (openStatus) {
                displayItems.add(item);
            }
            result = true;
        }
        return result;
    }

    public void close() {
        setOpenStatus(false);
        displayItems.clear();
    }

    public JunkScanItem getContent() {
        return content;
    }


    public List<JunkItemNode> getDisplayItems() {
        return displayItems;
    }

    public List<JunkItemNode> getItems() {
        return items;
    }

    /**
     * Sums the sizes of nodes with checkType 1 or more; for nodes of 30 at type 0, 20 at type 1
     * and 10 at type 2 it returns 30.
     */
    public long getSelectedJunkSize() {
        long selectedSize = 0;
        for (int i = 0; i < items.size(); i++) {
            JunkItemNode itemNode = items.get(i);
            if (itemNode.checkType >= 1) {
                selectedSize += itemNode.getContent().size;
            }
        }
        return selectedSize;
    }

    public boolean isOpenStatus() {
        return openStatus;
    }

    /**
     * Appends every item without clearing the display list, so it mirrors items only when it was
     * empty before, as after close or loading from JSON.
     */
    public void open() {
        setOpenStatus(true);
        displayItems.addAll(items);
    }

    /**
     * Removes by position and subtracts that node's size; the same index is used on the display
     * list, which lines up only while it mirrors items, and an exception there is caught.
     */
    public void remove(int index) {
        JunkItemNode itemNode = items.remove(index);
        getContent().size -= itemNode.getContent().size;
        try {
            if (openStatus) {
                displayItems.remove(index);
            }
        } catch (Exception e) {

        }
    }


    /**
     * The header size drops only if the node was actually in items, and the result says whether it
     * was.
     */
    public boolean remove(JunkItemNode node) {
        if (openStatus) {
            displayItems.remove(node);
        }

        boolean removed = items.remove(node);
        if (removed) {
            getContent().size -= node.getContent().size;
        }
        return removed;
    }

    public void setCheckStatus(boolean checkStatus) {
        this.checkStatus = checkStatus;
    }

    private void setOpenStatus(boolean openStatus) {
        this.openStatus = openStatus;
    }

    public void setContent(JunkScanItem content) {
        this.content = content;
    }

    /**
     * Nodes are written as nested JSON strings under items; the display list is not saved and is
     * rebuilt by open after loading.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("checkType", checkType);
            jsonObject.put("content", content.toJson());
            jsonObject.put("checkStatus", checkStatus);
            jsonObject.put("openStatus", openStatus);

            JSONArray itemArray = new JSONArray();
            for (JunkItemNode fileItemNode : items) {
                itemArray.put(fileItemNode.toJson());
            }
            jsonObject.put("items", itemArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    @Override
    public String toString() {
        return "JunkSectionItemNode{" +
                "checkType=" + checkType +
                ", content=" + content +
                ", checkStatus=" + checkStatus +
                ", items=" + items +
                ", displayItems=" + displayItems +
                ", openStatus=" + openStatus +
                '}' + '\n';
    }

}
