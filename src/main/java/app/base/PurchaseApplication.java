package app.base;

import sk.quavania.android.purchase.app.PurchaseActivity;

/**
 * An activity despite the name: it extends PurchaseActivity and adds nothing.
 */
public class PurchaseApplication extends PurchaseActivity {
}
