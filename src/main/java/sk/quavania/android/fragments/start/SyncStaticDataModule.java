/*
 * Makes sure static data exists before startup continues, and does all its work in onCreate. With
 * no locality, or with static data already initialized, it finishes at once. With static data
 * present but not initialized, it finishes through the dataLoaded gate. Otherwise it starts the
 * sync service and registers as an App listener, and finishes when onStaticDataChanged fires.
 */
package sk.quavania.android.fragments.start;

import android.os.Bundle;

import init.module.InitModule;
import sk.quavania.android.app.App;
import sk.quavania.android.app.SyncStaticDataService;

public class SyncStaticDataModule extends InitModule implements App.StaticDataListener{

    private boolean dataLoaded;

    private void finishIfDataReady() {
        if(!dataLoaded) {return;}
        notifyModulRunFinished();
    }
    @Override
    public void onStaticDataChanged() {
        dataLoaded = true;
        finishIfDataReady();
    }

    @Override
    public String getType() {
        return StartModuleType.SyncStaticDataModule.getModuleClassName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!getApp().hasLocality()) {
            notifyModulRunFinished();
            return;
        }
        if(getApp().hasStaticData() && getApp().getStaticData().isInitialized()) {
            notifyModulRunFinished();
            return;
        }
        if(getApp().hasStaticData()) {
            dataLoaded = true;
            finishIfDataReady();
        } else {
            SyncStaticDataService.start(getActivity());
            // Completion then depends on the App calling onStaticDataChanged; onDestroy removes
            // this registration again.
            getApp().addStaticDataListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getApp().removeStaticDataListener(this);
    }

    /**
     * Left empty because onCreate already drives this module.
     */
    @Override
    protected void runInit() {

    }

    @Override
    public App getApp() {
        return (App)getContext().getApplicationContext();
    }
}
