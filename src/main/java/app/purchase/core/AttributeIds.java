package app.purchase.core;

/**
 * Fixed integer identifier written as a literal, not looked up at run time.
 */
public final class AttributeIds {
    public final static int themeAttr=2130771985;
}
