/*
 * Holds a name and a growable list of RecordItem entries, starting empty.
 */
package com.privira.battery.junk;

import com.privira.battery.cache.config.RecordItem;

import java.util.ArrayList;
import java.util.List;

public class RecordGroup {

    public String name;

    public List<RecordItem> records = new ArrayList<>();
}
