package sk.quavania.android.base.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;

import app.res.StringIds;
import app.base.BaseApplication;
import init.module.InitModule;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;

import sk.quavania.android.purchase.app.SyncMyTicketsService;
import sk.quavania.library.base.BaseAppCompatActivity;
import sk.quavania.library.base.BaseFragment;
import sk.quavania.library.ui.dialog.ErrorDialog;

/**
 * Logic of the start activity, which runs modules.
 */
public abstract class ModuleBaseActivity extends BaseAppCompatActivity implements InitModule.InitModuleCallback {

    // list with initialization tasks to be finished
    protected ArrayList<String> pendingModules = new ArrayList<String>();
    // true if the activity was brought to front
    protected boolean resetTaskRequested;
    protected boolean startupChecked;

    // true if google play services are available
    protected boolean servicesAvailable;

    /**
     * This runs on every onResume. On success, servicesAvailable is set and onServicesReady runs.
     * A user-resolvable error shows the Play services dialog with request code 100, and cancelling
     * it finishes the activity. Any other error shows an ErrorDialog that finishes the activity on
     * dismiss.
     */
    private void checkPlayServices() {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int resultCode = availability.isGooglePlayServicesAvailable(getApplicationContext());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (availability.isUserResolvableError(resultCode)) {
                availability.getErrorDialog(this, resultCode, 100, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                }).show();
            } else {
                ErrorDialog dialog = new ErrorDialog();
                dialog.setTitle(getAppContext(), StringIds.play_services_error_title);
                dialog.setMessage(getAppContext(), StringIds.play_services_error_message);
                dialog.show(getSupportFragmentManager());

                // Finish activity after dialog is closed.
                dialog.setErrorDialogListener(new ErrorDialog.ErrorDialogListener() {
                    @Override
                    public void onErrorDialogDismiss() {
                        finish();
                    }
                });
            }
        } else {
            servicesAvailable = true;
            onServicesReady();
        }
    }

    /* Attach fragment ready listener and perform the module when ready */
    private void attachReadyListener(final InitModule module) {
        module.setFragmentReadyListener(new BaseFragment.FragmentReadyListener() {
            @Override
            public void onFragmentReady(BaseFragment f) {
                module.perform();
            }
        });
    }


    /**
     * Adds module to FragmentManager and marks it as pending. Pass true to attach
     * readyListener, which will perform the module when module's
     * fragment initialization is done.
     *
     * @param force requires module attach for modules, which don't implement
     *              their own fragment, but require it for initialization
     * @return module itself
     */
    protected InitModule startModule(final InitModule module, boolean force) {

        // If IllegalStateException is thrown, the module may be left out of pendingModules and get
        // no ready listener, yet it is still returned.
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(module, "TAG_" + module.getType());
            transaction.commit();

            // Pending modules are tracked by type. Adding two modules of the same type puts the
            // type in the list twice, so both must finish before noModulesPending is true.
            pendingModules.add(module.getType());

            // Without force, no ready listener is attached and perform is never called from here.
            if (force) {
                attachReadyListener(module);
            }
        } catch (IllegalStateException e) {
            // Ignored.
        }

        return module;
    }

    public BaseApplication getAppState() {
        return (BaseApplication) getApplicationContext();
    }

    /**
     * Called when play services are available and whenever a module finishes.
     */
    protected abstract void onServicesReady();

    /**
     * @return true if no more modules are pending and start can continue
     */
    protected boolean noModulesPending() {
        return pendingModules.size() == 0;
    }

    @Override
    public void onModuleFinished(InitModule module) {
        Log.i("StartAct", "onModuleRunFinished: " + module.getType());
        // remove drops a single occurrence of the type; an unknown type leaves the list unchanged.
        // onServicesReady then runs again so the subclass can check noModulesPending.
        pendingModules.remove(module.getType());

        onServicesReady();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bring-to-front flag is read only once, here in onCreate.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            resetTaskRequested = true;
        }
        if (getAppState().isLoggedIn()) {
            // start service for fetching mobile tickets
            SyncMyTicketsService.start(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkPlayServices();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The pending list is rebuilt on every onStart. onStart runs before onResume, so modules
        // are registered before checkPlayServices can call onServicesReady.
        pendingModules.clear();
        loadModules();
    }

    /**
     * Must start all modules and append them
     * to pending modules properly.
     */
    protected abstract void loadModules();
}
