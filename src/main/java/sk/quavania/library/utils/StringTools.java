package sk.quavania.library.utils;

public class StringTools {
    /**
     * Appends item to a comma-separated list; an empty list gives the item alone.
     */
    public static String join(String list, String item) {
        return list == null || list.isEmpty() ? item : list + "," + item;
    }
}
