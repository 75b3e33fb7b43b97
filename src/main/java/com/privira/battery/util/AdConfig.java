/*
 * Builds fixed lookup data once, when the class is first initialized: a list of package names, an
 * ascending list of interval values, a DataSource enum, and three collections of identifier
 * strings. adUnitIds and emptyAdUnitIds map a slot name to a list of strings, and
 * facebookPlacementIds is a flat list. Static initializers run in textual order, so each
 * collection is created at its declaration and then filled by the block that follows it. No
 * methods are defined, so callers read the public fields directly. Every collection is a mutable
 * ArrayList or HashMap, so any code can also change them.
 */
package com.privira.battery.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only static members are declared and there is no private constructor, so instances can be
 * created but carry no state of their own.
 */
public class AdConfig {

    /**
     * This must be declared and created before the first static block, which adds to it by simple
     * name; Java rejects that use as an illegal forward reference if this declaration is moved
     * below the block.
     */
    public final static List<String> packageNames = new ArrayList<>();

    /**
     * Blank final, so the static block below must assign it exactly once; the compiler rejects a
     * second assignment and also rejects none.
     */
    public static final List<Integer> intervals;

    static {
        // Holds one entry after initialization; final fixes only the reference, so other code can
        // still add to or clear this list.
        packageNames.add("com.privira.battery");
        // The two steps in this block are independent, since neither list is read while the other
        // is being filled.
        intervals = new ArrayList<>();
        // Values are added in ascending order 1, 5, 10, 30, 60, so index 0 holds the smallest and
        // index 4 the largest.
        intervals.add(new Integer(1));
        intervals.add(new Integer(5));
        intervals.add(new Integer(10));
        intervals.add(new Integer(30));
        // Five entries in all, so get(0) to get(4) are valid and get(5) throws
        // IndexOutOfBoundsException.
        intervals.add(new Integer(60));
    }

    /**
     * REMOTE has ordinal 0 and LOCAL ordinal 1; reordering the constants changes ordinal() and
     * compareTo() for any code that relies on them.
     */
    public enum DataSource {
        REMOTE, LOCAL;
    }

    /**
     * Keyed by slot name string; get returns null for any key not put in the block below, and
     * HashMap iteration order is not the order of the put calls.
     */
    public final static Map<String, List<String>> adUnitIds = new HashMap<>();

    static {
        // CHARGING_MONITOR
        List<String> chargingMonitorAdUnits = new ArrayList<>();
        // The first three slots each get a one-element list, so their size() is 1, while the later
        // slots hold 20 or 30 entries.
        chargingMonitorAdUnits.add("");
        // Each slot gets its own ArrayList; emptyAdUnitIds below puts separate lists under the
        // same CHARGING_MONITOR, O_A and AUTO_SAVE keys, so changing a list in one map leaves the
        // other map unchanged.
        adUnitIds.put("CHARGING_MONITOR", chargingMonitorAdUnits);
        // O_A
        List<String> oAAdUnits = new ArrayList<>();
        // O_A is spelled with an underscore; lookups must use exactly this string, since keys
        // compare with String.equals and are case-sensitive.
        oAAdUnits.add("");
        adUnitIds.put("O_A", oAAdUnits);
        // AUTO_SAVE
        List<String> autoSaveAdUnits = new ArrayList<>();
        // AUTO_SAVE is the last single-entry slot; the remaining nine keys in this block all hold
        // longer lists.
        autoSaveAdUnits.add("");
        adUnitIds.put("AUTO_SAVE", autoSaveAdUnits);

        // SPLASH_PAGE
        List<String> splashPageAdUnits = new ArrayList<>();
        // Twenty identical entries; an ArrayList keeps duplicates, so size() is 20 and every index
        // from 0 to 19 returns the same string.
        splashPageAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashPageAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashPageAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashPageAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashPageAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashPageAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashPageAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashPageAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashPageAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashPageAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashPageAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashPageAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashPageAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashPageAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashPageAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashPageAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashPageAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashPageAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashPageAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashPageAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        // Put after the list is complete; the map stores the list reference itself, so entries
        // added to the list later would also show through the map.
        adUnitIds.put("SPLASH_PAGE", splashPageAdUnits);

        // SPLASH_FIRST_FLOOR
        List<String> splashFirstFloorAdUnits = new ArrayList<>();
        // The blank lines split this list into runs of 3, 4, 9 and 4 entries; together they give
        // 20, the same size as SPLASH_PAGE.
        splashFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");

        splashFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");

        splashFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");

        splashFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");

        // Putting this key a second time would replace the list, since a HashMap keeps one value
        // per key.
        adUnitIds.put("SPLASH_FIRST_FLOOR", splashFirstFloorAdUnits);

        // SPLASH_SECOND_FLOOR
        List<String> splashSecondFloorAdUnits = new ArrayList<>();
        // Laid out like SPLASH_FIRST_FLOOR, with runs of 3, 4, 9 and 4 for 20 entries, so the two
        // floors share the index range 0 to 19.
        splashSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");

        splashSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");

        splashSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");

        splashSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        splashSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        // After this put the map holds six keys: three single-entry slots and three 20-entry
        // splash slots.
        adUnitIds.put("SPLASH_SECOND_FLOOR", splashSecondFloorAdUnits);

        // SAVE_RESULT
        List<String> saveResultAdUnits = new ArrayList<>();
        // Thirty entries, indices 0 to 29; this slot and the five that follow it all have this
        // length.
        saveResultAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        saveResultAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        saveResultAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        saveResultAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        saveResultAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        saveResultAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        saveResultAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        saveResultAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        saveResultAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        saveResultAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        saveResultAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        saveResultAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        saveResultAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        saveResultAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        saveResultAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        saveResultAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        saveResultAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        saveResultAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        saveResultAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        saveResultAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        saveResultAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        saveResultAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        saveResultAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        saveResultAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        saveResultAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        saveResultAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        saveResultAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        saveResultAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        saveResultAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        saveResultAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        // SAVE_RESULT has no FLOOR suffix but is the same length as the two RESULT floor lists
        // that follow, so an index valid in one is valid in all three.
        adUnitIds.put("SAVE_RESULT", saveResultAdUnits);

        // RESULT_FIRST_FLOOR
        List<String> resultFirstFloorAdUnits = new ArrayList<>();
        // Thirty entries; a caller that switches from SAVE_RESULT to this slot at the same index
        // stays in range.
        resultFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        // The map holds eight keys after this call.
        adUnitIds.put("RESULT_FIRST_FLOOR", resultFirstFloorAdUnits);


        // RESULT_SECOND_FLOOR
        List<String> resultSecondFloorAdUnits = new ArrayList<>();
        // Same 30-entry length as RESULT_FIRST_FLOOR, indices 0 to 29.
        resultSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        resultSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        // Nine keys after this put; the three NATIVE slots are added next.
        adUnitIds.put("RESULT_SECOND_FLOOR", resultSecondFloorAdUnits);


        // NATIVE_FIRST_FLOOR
        List<String> nativeFirstFloorAdUnits = new ArrayList<>();
        // Three NATIVE floors of 30 entries each follow, 90 entries across the NATIVE keys.
        nativeFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeFirstFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        adUnitIds.put("NATIVE_FIRST_FLOOR", nativeFirstFloorAdUnits);

        // NATIVE_SECOND_FLOOR
        List<String> nativeSecondFloorAdUnits = new ArrayList<>();
        // Second NATIVE floor, again 30 entries, so it lines up index for index with the first.
        nativeSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeSecondFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        adUnitIds.put("NATIVE_SECOND_FLOOR", nativeSecondFloorAdUnits);

        // NATIVE_THIRD_FLOOR
        List<String> nativeThirdFloorAdUnits = new ArrayList<>();
        // Third and last NATIVE floor, 30 entries.
        nativeThirdFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeThirdFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeThirdFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeThirdFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeThirdFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeThirdFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeThirdFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeThirdFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeThirdFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeThirdFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeThirdFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeThirdFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeThirdFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeThirdFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeThirdFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeThirdFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeThirdFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeThirdFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeThirdFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeThirdFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeThirdFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeThirdFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeThirdFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeThirdFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeThirdFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeThirdFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeThirdFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeThirdFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeThirdFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        nativeThirdFloorAdUnits.add("YOUR_ADMOB_AD_UNIT_ID");
        // Final put: the map now holds twelve keys with 243 strings in all, three lists of 1,
        // three of 20 and six of 30.
        adUnitIds.put("NATIVE_THIRD_FLOOR", nativeThirdFloorAdUnits);
    }

    /**
     * A second map from slot name to list with only three keys, each of which also appears in
     * adUnitIds with a one-element list; the list a caller gets depends on which map it reads.
     */
    public final static Map<String, List<String>> emptyAdUnitIds = new HashMap<>();

    static {
        // AUTO_SAVE
        List<String> autoSaveAdUnits = new ArrayList<>();
        // Thirty identical entries, against the single entry that adUnitIds holds for AUTO_SAVE.
        autoSaveAdUnits.add("");
        autoSaveAdUnits.add("");
        autoSaveAdUnits.add("");
        autoSaveAdUnits.add("");
        autoSaveAdUnits.add("");
        autoSaveAdUnits.add("");
        autoSaveAdUnits.add("");
        autoSaveAdUnits.add("");
        autoSaveAdUnits.add("");
        autoSaveAdUnits.add("");
        autoSaveAdUnits.add("");
        autoSaveAdUnits.add("");
        autoSaveAdUnits.add("");
        autoSaveAdUnits.add("");
        autoSaveAdUnits.add("");
        autoSaveAdUnits.add("");
        autoSaveAdUnits.add("");
        autoSaveAdUnits.add("");
        autoSaveAdUnits.add("");
        autoSaveAdUnits.add("");
        autoSaveAdUnits.add("");
        autoSaveAdUnits.add("");
        autoSaveAdUnits.add("");
        autoSaveAdUnits.add("");
        autoSaveAdUnits.add("");
        autoSaveAdUnits.add("");
        autoSaveAdUnits.add("");
        autoSaveAdUnits.add("");
        autoSaveAdUnits.add("");
        autoSaveAdUnits.add("");
        // This local list is a separate object from the AUTO_SAVE list in the earlier block; the
        // name can be reused because each static block has its own scope.
        emptyAdUnitIds.put("AUTO_SAVE", autoSaveAdUnits);
        // O_A
        List<String> oAAdUnits = new ArrayList<>();
        // O_A also gets 30 entries here, indices 0 to 29.
        oAAdUnits.add("");
        oAAdUnits.add("");
        oAAdUnits.add("");
        oAAdUnits.add("");
        oAAdUnits.add("");
        oAAdUnits.add("");
        oAAdUnits.add("");
        oAAdUnits.add("");
        oAAdUnits.add("");
        oAAdUnits.add("");
        oAAdUnits.add("");
        oAAdUnits.add("");
        oAAdUnits.add("");
        oAAdUnits.add("");
        oAAdUnits.add("");
        oAAdUnits.add("");
        oAAdUnits.add("");
        oAAdUnits.add("");
        oAAdUnits.add("");
        oAAdUnits.add("");
        oAAdUnits.add("");
        oAAdUnits.add("");
        oAAdUnits.add("");
        oAAdUnits.add("");
        oAAdUnits.add("");
        oAAdUnits.add("");
        oAAdUnits.add("");
        oAAdUnits.add("");
        oAAdUnits.add("");
        oAAdUnits.add("");
        // Same key as in adUnitIds but a different list object, so clearing or extending one
        // leaves the other as built.
        emptyAdUnitIds.put("O_A", oAAdUnits);
        // CHARGING_MONITOR
        List<String> chargingMonitorAdUnits = new ArrayList<>();
        // Thirty-one entries, one more than the other two slots in this map, so index 30 exists
        // only for CHARGING_MONITOR.
        chargingMonitorAdUnits.add("");
        chargingMonitorAdUnits.add("");
        chargingMonitorAdUnits.add("");
        chargingMonitorAdUnits.add("");
        chargingMonitorAdUnits.add("");
        chargingMonitorAdUnits.add("");
        chargingMonitorAdUnits.add("");
        chargingMonitorAdUnits.add("");
        chargingMonitorAdUnits.add("");
        chargingMonitorAdUnits.add("");
        chargingMonitorAdUnits.add("");
        chargingMonitorAdUnits.add("");
        chargingMonitorAdUnits.add("");
        chargingMonitorAdUnits.add("");
        chargingMonitorAdUnits.add("");
        chargingMonitorAdUnits.add("");
        chargingMonitorAdUnits.add("");
        chargingMonitorAdUnits.add("");
        chargingMonitorAdUnits.add("");
        chargingMonitorAdUnits.add("");
        chargingMonitorAdUnits.add("");
        chargingMonitorAdUnits.add("");
        chargingMonitorAdUnits.add("");
        chargingMonitorAdUnits.add("");
        chargingMonitorAdUnits.add("");
        chargingMonitorAdUnits.add("");
        chargingMonitorAdUnits.add("");
        chargingMonitorAdUnits.add("");
        chargingMonitorAdUnits.add("");
        chargingMonitorAdUnits.add("");
        chargingMonitorAdUnits.add("");
        // The map ends with three keys holding 30, 30 and 31 entries.
        emptyAdUnitIds.put("CHARGING_MONITOR", chargingMonitorAdUnits);
    }

    /**
     * Unlike the other collections this field is not final, so it can be reassigned as well as
     * modified; a reassignment replaces the list for every reader that looks it up afterwards.
     */
    public static List<String> facebookPlacementIds = new ArrayList<>();

    static {
        // Nine identical entries, indices 0 to 8, in a flat list with no slot keys.
        facebookPlacementIds.add("YOUR_FACEBOOK_PLACEMENT_ID");
        facebookPlacementIds.add("YOUR_FACEBOOK_PLACEMENT_ID");
        facebookPlacementIds.add("YOUR_FACEBOOK_PLACEMENT_ID");
        facebookPlacementIds.add("YOUR_FACEBOOK_PLACEMENT_ID");
        facebookPlacementIds.add("YOUR_FACEBOOK_PLACEMENT_ID");
        facebookPlacementIds.add("YOUR_FACEBOOK_PLACEMENT_ID");
        facebookPlacementIds.add("YOUR_FACEBOOK_PLACEMENT_ID");
        facebookPlacementIds.add("YOUR_FACEBOOK_PLACEMENT_ID");
        facebookPlacementIds.add("YOUR_FACEBOOK_PLACEMENT_ID");
    }

}
