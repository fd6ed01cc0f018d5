/*
 * Base for startup steps hosted as fragments. On attach, the host activity becomes the completion
 * callback if it implements InitModuleCallback. perform runs runInit, and each subclass calls
 * notifyModulRunFinished when its work is done. After detach the callback is cleared, so any later
 * completion is ignored.
 */
package init.module;

import android.content.Context;
import android.util.Log;

import app.base.BaseApplication;

import sk.quavania.library.base.BaseFragment;

public abstract class InitModule extends BaseFragment {

    public interface InitModuleCallback {
        void onModuleFinished(InitModule module);
    }

    protected InitModuleCallback callback;

    public abstract String getType();

    public BaseApplication getApp() {
        return (BaseApplication)getContext().getApplicationContext();
    }

    protected void notifyModulRunFinished() {
        if (callback != null) {
            callback.onModuleFinished(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(context instanceof InitModuleCallback) {
            callback = (InitModuleCallback)context;
        }  else {
            Log.e("InitModule", "Activity must implement InitModulCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    public final void perform() {
        runInit();
    }

    protected abstract void runInit();
}
