/*
 * Adapts BaseFragment to activity-style calls: it casts the application context to App, forwards
 * the content-ready callback to an overridable onCreateContent hook, and maps setContentView and
 * both find methods onto the base content-layout methods.
 */
package sk.quavania.android.app;

import android.os.Bundle;
import android.view.View;

import app.base.BaseFragment;

public class AppBaseFragment  extends BaseFragment {
    public App getApp() {
        return (App) getContext().getApplicationContext();
    }

    @Override
    public void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);
        onCreateContent(savedInstanceState);
    }

    public void onCreateContent(Bundle savedInstanceState) {
    }

    public void setContentView(int layoutResId) {
        setContentLayout(layoutResId);
    }

    public View findViewById(int viewResId) {
        return findViewInContent(viewResId);
    }

    public View findView(int viewResId) {
        return findViewInContent(viewResId);
    }
}
