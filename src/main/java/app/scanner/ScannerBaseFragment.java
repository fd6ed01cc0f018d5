/*
 * Holds the scanner listener through a weak reference, so getListener returns null both before
 * setListener is called and once the listener has been garbage collected.
 */
package app.scanner;

import java.lang.ref.WeakReference;

import sk.quavania.android.purchase.app.PurchaseFragment;

public abstract class ScannerBaseFragment extends PurchaseFragment{

    private WeakReference<ScannerListener> listenerRef;

    public ScannerListener getListener() {
        if (this.listenerRef == null) {
            return null;
        } else {
            return this.listenerRef.get();
        }
    }

    public void setListener(ScannerListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }
}
