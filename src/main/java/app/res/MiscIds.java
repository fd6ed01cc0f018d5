package app.res;

/**
 * Attribute id array and its index.
 */
public final class MiscIds {
	public static final int[] layouts = new int[]{
	2130903658};
	/**
	 * Index into layouts; with one entry, 0 is the only valid value.
	 */
	public static final int defaultId = 0;
}
