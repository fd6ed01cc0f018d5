/*
 * Base for BaseAdapter subclasses that keeps the context and one LayoutInflater built from it, so
 * rows can be inflated and the App reached without repeated lookups.
 */
package sk.quavania.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import sk.quavania.android.app.App;

public abstract class AppBaseAdapter extends BaseAdapter {

    protected Context context;

    protected LayoutInflater layoutInflater;

    public AppBaseAdapter(Context context) {
        super();

        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Throws ClassCastException unless the application context is an App.
     */
    protected App getApp() {
        return (App) context.getApplicationContext();
    }

    public LayoutInflater getInflater() {
        return layoutInflater;
    }
}
