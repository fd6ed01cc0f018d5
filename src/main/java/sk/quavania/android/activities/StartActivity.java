package sk.quavania.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import init.module.InitModule;

import sk.quavania.android.R;
import sk.quavania.android.app.App;
import sk.quavania.android.app.SyncEventsDataService;
import sk.quavania.android.base.activities.ModuleBaseActivity;
import sk.quavania.android.fragments.start.StartModuleType;

/**
 * Splash activity that loads the start modules and then opens the next screen.
 */
public class StartActivity extends ModuleBaseActivity {
	/**
	 * True when no locality was known on creation. The remaining modules are
	 * then loaded only after the location module has finished.
	 */
	boolean staticDataMissing;

	/**
	 * Builds an intent that opens the splash as the root of a new task, so no earlier screen is
	 * left beneath it.
	 */
	public static Intent getStartIntent(Context context) {
		Intent startIntent = new Intent(context, StartActivity.class);
		startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
			startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}else{
			startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		return startIntent;
	}
	/**
	 * With clearTaskFlags false, the splash is pushed onto the caller's task and the activities
	 * below it stay.
	 */
	public static final void start(Activity starter, boolean clearTaskFlags) {
		Intent startIntent = new Intent(starter, StartActivity.class);
		if (clearTaskFlags){
			startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
				startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}else{
				startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}
		}
		starter.startActivity(startIntent);
	}

	/**
	 * The result arrives in the starter's onActivityResult with request code 0.
	 */
	public static final void startForResult(Activity starter) {
		Intent startIntent = new Intent(starter, StartActivity.class);
		startIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		starter.startActivityForResult(startIntent, 0);
	}

	public static final void startWithRequestCode(Activity starter, int requestCode) {
		Intent startIntent = new Intent(starter, StartActivity.class);
		startIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		starter.startActivityForResult(startIntent, requestCode);
	}

	private void loadStartModule(StartModuleType module, boolean synthronize) {
		startModule(module.createModule(), synthronize);
	}

	/**
	 * With a known locality, every module is queued at once. Otherwise only GetLocation is queued,
	 * and onModuleFinished queues the rest once it has produced a locality.
	 */
	@Override
	protected void loadModules() {
		// Locality is already known, load all modules.
		if (getAppState().hasLocality()) {
			loadStartModule(StartModuleType.GetLocation, true);
			loadStartModule(StartModuleType.GetGcm, true);
			loadStartModule(StartModuleType.SyncStaticDataModule, true);
			loadStartModule(StartModuleType.SyncEventsDataModule, true);
			loadStartModule(StartModuleType.InitMap, true);
			loadStartModule(StartModuleType.AutoLogin, true);
		}
		// If the app has been launched first time, then load only localization.
		else {
			loadStartModule(StartModuleType.GetLocation, true);
		}
	}

	/**
	 * Called after every finished module. startupChecked makes sure the next screen opens only once.
	 * Before the Play services check has passed in onResume, the call does nothing.
	 */
	@Override
	protected void onServicesReady() {
		// If there are no any other modules pending.
		if (noModulesPending() && !startupChecked && servicesAvailable) {
			startupChecked = true;
			Log.i("Test", "StartActivity - startHomeActivity - resetTaskRequested: " + resetTaskRequested);
			Log.i("Test", "StartActivity - startHomeActivity - is static data ready: " + getAppState().hasStaticData());
			// If the activity was restarted, we only want to finish splash.
			if (resetTaskRequested) {
				// Simply finish splash activity.
				finish();
			} else {
				// The location module gave no locality, so the user picks one by hand.
				if (!getAppState().hasLocality()) {
					SelectLocalityActivity.start(this);
				} else {
					if (!getAppState().isDataReady()) {
						openTimelineAfterSetup();
					} else {
						openTimeline();
					}
				}
				// The splash finishes on every path, so back never returns to it.
				finish();
			}
		}
	}

	@Override
	public App getAppState() {
		return (App) this.getApplicationContext();
	}

	protected void openTimeline() {
		TimelineActivity.start(this);
	}

	protected void openTimelineAfterSetup() {
		TimelineActivity.start(this);
	}

	@Override		
	public void onModuleFinished(InitModule module) {
		// Removing the module first lets noModulesPending() become true for the last one.
		pendingModules.remove(module.getType());
		if (staticDataMissing && module.getType().equals(StartModuleType.GetLocation.getModuleClassName())) {
			// Without a locality nothing more is queued, and onServicesReady then opens
			// SelectLocalityActivity.
			if (getAppState().hasLocality()) {
				SyncEventsDataService.start(this);
				loadStartModule(StartModuleType.SyncStaticDataModule, true);
				loadStartModule(StartModuleType.SyncEventsDataModule, true);
				loadStartModule(StartModuleType.GetGcm, true);
				loadStartModule(StartModuleType.AutoLogin, true);
				loadStartModule(StartModuleType.InitMap, true);
			}
		}
		onServicesReady();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity_main);

		// Read once here. A locality set later does not change which loading path onModuleFinished
		// follows.
		staticDataMissing = !getAppState().hasLocality();
	}
}
