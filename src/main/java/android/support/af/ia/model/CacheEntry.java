package android.support.af.ia.model;

/**
 * Value type of SdkCache's map. Nothing stores entries yet, so it has no members.
 */
public class CacheEntry {
}
