/*
 * Mutable pair of a string key and its EntryData value.
 */
package unnamed;

public class KeyValueHolder {
    public String key;
    public EntryData data;
}
