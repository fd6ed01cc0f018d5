package app.purchase.core;

/**
 * Animation id given to loadAnimation. The literal id the code held (an attr id) can't be placed by
 * aapt, so it points at the animation it means, the one the event detail's changes section uses.
 */
public final class AttributeIds {
    public final static int themeAttr=sk.quavania.android.R.anim.rotate_upside_down_animation;
}
