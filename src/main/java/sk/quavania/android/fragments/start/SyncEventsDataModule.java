/*
 * Starts the event data sync service only when the App already has a locality, then reports
 * finished at once without waiting for the service.
 */
package sk.quavania.android.fragments.start;

import init.module.InitModule;
import sk.quavania.android.app.App;
import sk.quavania.android.app.SyncEventsDataService;

public class SyncEventsDataModule extends InitModule {
	@Override
	public String getType() {
		return StartModuleType.SyncEventsDataModule.getModuleClassName();
	}

	@Override
	protected void runInit() {
		if (getApp().hasLocality()) {
			SyncEventsDataService.start(getContext());
		}
		// Reached in both cases, so a missing locality skips the sync without stalling startup.
		notifyModulRunFinished();
	}

	@Override
	public App getApp() {
		return (App) getContext().getApplicationContext();
	}
}
