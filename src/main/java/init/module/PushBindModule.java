/*
 * Init module that fetches the Firebase instance ID token and stores it as the app's push device
 * id. It then sends a bind request to the server with that id and the current locality, and
 * reports completion. If fetching the token fails, the previously stored id is used instead.
 */
package init.module;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import app.purchase.core.PurchaseLibrary;

import sk.quavania.android.purchase.entities.EmptyObject;
import sk.quavania.library.connection.Request;
import sk.quavania.library.dev.DevConsole;
import sk.quavania.library.utils.AppConfig;

public class PushBindModule extends InitModule {

    /**
     * registerDevice replaces {deviceId} with the push device id.
     */
    final private static String bindUrl = AppConfig.baseUrl + "user/pushNotification/bind/{deviceId}/Android";
    String deviceToken;

    private void registerDevice() {
        // With no stored id, no bind request is sent, but bindAndFinish still reports completion.
        if(getApp().getPushDeviceId() == null) {
            return;
        }
        DevConsole.logInfo("GCM", "Device id: " + getApp().getPushDeviceId());

        String url = bindUrl.replace("{deviceId}", getApp().getPushDeviceId());

        Request apiRequest = new Request(url, EmptyObject.class);
        apiRequest.appendQuery("locality", PurchaseLibrary.getInstance().getLocality().getServerParam());
        apiRequest.setCode(4585);
        makeRequest(apiRequest);
    }

    /**
     * Completion is reported right after makeRequest, without waiting for the server's answer.
     */
    private void bindAndFinish() {
        getApp().setPushDeviceId(deviceToken);
        registerDevice();
        notifyModulRunFinished();
    }

    @Override
    public String getType() {
        return PushBindModule.class.getSimpleName();
    }

    @Override
    protected void runInit() {

        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                // A task that completes after the module has been detached is dropped, as
                // notifyModulRunFinished drops a finish without a callback.
                if (getContext() == null) {
                    return;
                }
                if (!task.isSuccessful()) {
                    Log.w("GCM_module", "getInstanceId failed", task.getException());
                    // Falls back to the stored id, so setPushDeviceId writes back the same value,
                    // and a null id skips the request.
                    deviceToken = getApp().getPushDeviceId();
                    bindAndFinish();
                    return;
                }

                // Get new Instance ID token
                deviceToken = task.getResult().getToken();

                bindAndFinish();
            }
        });
    }
}
