/*
 * Base fragment for login providers: subclasses perform the sign-in and report through the notify
 * methods to one LoginServiceListener, while completeLogin turns a received UserInfo into a stored
 * session. On success the user is set on PurchaseLibrary, the token and provider name are
 * committed to the credentials preferences file, and the device is bound for push messages.
 * logoutAll walks every LoginServiceType, lets each provider clear its own state, then wipes that
 * preferences file and the library user.
 */
package sk.quavania.android.base.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;

import app.mobile.shared.main.R;
import app.base.BaseApplication;
import app.purchase.core.PurchaseAppUser;
import app.purchase.core.PurchaseLibrary;

import sk.quavania.android.purchase.entities.EmptyObject;
import sk.quavania.android.purchase.entities.UserInfo;
import sk.quavania.library.base.BaseFragment;
import sk.quavania.library.connection.Request;
import sk.quavania.library.utils.AppConfig;

public abstract class AbstractLoginService extends BaseFragment {

	public static final String PREF_TOKEN = "token";

	/**
	 * The {deviceId} placeholder is filled in by bindPushDevice; the path ends with the fixed
	 * platform segment Android.
	 */
	private static final String PUSH_BIND_URL = AppConfig.BASE_URL + "user/pushNotification/bind/{deviceId}/Android";

	protected abstract void clearState(Context context);

	/**
	 * Nothing is sent when the application has no push device id, null or empty. Otherwise the id
	 * fills the URL, the current locality goes in as a query parameter, and the request is sent
	 * with code 351 so a response handler can tell it apart.
	 */
	private void bindPushDevice() {
		if (getApp().getPushDeviceId() == null || getApp().getPushDeviceId().isEmpty()) return;
		String url = PUSH_BIND_URL.replace("{deviceId}", getApp().getPushDeviceId());
		Request r = new Request(url, EmptyObject.class);
		r.appendQuery("locality", PurchaseLibrary.getInstance().getLocality().getServerParam());
		r.setCode(351);
		makeRequest(r);
	}

	/**
	 * Delegates to the enum, which instantiates the provider class reflectively through its
	 * no-argument constructor.
	 */
	public static final AbstractLoginService createService(LoginServiceType type) {
		return type.createService();
	}

	private void storeUserSession(UserInfo userInfo) {
		PurchaseAppUser appUser = new PurchaseAppUser(userInfo);
		PurchaseLibrary.getInstance().setPurchaseAppUser(appUser);
	}

	/**
	 * Each provider is created only to call clearState. The order is provider state first, then
	 * the whole credentials file (token and used service), then the in-memory purchase user.
	 * commit writes synchronously, so the file is already empty when the library user is cleared.
	 */
	public static void logoutAll(Context context) {
		LoginServiceType[] types = LoginServiceType.values();
		for (LoginServiceType t : types) {
			createService(t).clearState(context);
		}
		
		SharedPreferences.Editor e = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE).edit();
		e.clear();
		e.commit();
		
		PurchaseLibrary.getInstance().clearUser();
	}

	/**
	 * Records the signing-in provider by its enum name under usedService so it can be read back
	 * later.
	 */
	private void saveUsedService(AbstractLoginService mAuthTask) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putString(PREF_USED_SERVICE, mAuthTask.getServiceType().name());
		editor.commit();
	}

	protected BaseApplication getApp() {
		return (BaseApplication) getContext().getApplicationContext();
	}

	public abstract LoginServiceType getServiceType();

	public static final String PREFERENCES_FILE_NAME = "creditentials";
	private static final String PREF_USED_SERVICE = "usedService";

	private boolean compactLayout;

	protected LoginServiceListener listener;

	private boolean startPending;

	/**
	 * The same file that logoutAll clears, opened through the static application context rather
	 * than the fragment's own context.
	 */
	protected final SharedPreferences getPreferences() {
		return BaseApplication.getAppContext().getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
	}

	public boolean isCompactLayout() {
		return compactLayout;
	}

	protected void notifyLoginStarted(AbstractLoginService who) {
		if (listener != null) listener.onLoginStarted(who);

	}

	@Override
	public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(context, attrs, savedInstanceState);

		// The compact flag comes from the layouts styleable on the fragment's XML tag and defaults
		// to false; subclasses read it through isCompactLayout to pick a layout. The TypedArray is
		// recycled right after the read.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.layouts);
		compactLayout = a.getBoolean(R.styleable.layouts_compact, false);
		a.recycle();
	}

	@Override
	public void onStart() {
		super.onStart();

		if (startPending) onDeferredStart();
	}

	protected void onDeferredStart() {
	}

	protected void notifyLoginCanceled(AbstractLoginService who) {
		if (listener != null) listener.onLoginCanceled(who);
	}

	protected void notifyLoginError(AbstractLoginService who, int errorCode) {
		if (listener != null) listener.onLoginError(who, errorCode);
	}

	/**
	 * Order matters: the user is stored in PurchaseLibrary first, then the token and provider are
	 * committed, then push binding runs, and only then is the listener told login finished, so it
	 * sees a fully saved session.
	 */
	protected void completeLogin(AbstractLoginService who, UserInfo userInfo) {
		storeUserSession(userInfo);
		saveCredentials(getContext(), userInfo);
		saveUsedService(who);
		bindPushDevice();
		if (listener != null) listener.onLoginFinished(who);
	}

	protected void notifyLoginFinished(AbstractLoginService who) {
		if (listener != null) listener.onLoginFinished(who);
	}

	public void setListener(LoginServiceListener listener) {
		this.listener = listener;
	}

	/**
	 * The context argument is not read; preferences come from getPreferences. The token from
	 * userInfo and this instance's service type name are written in a single commit.
	 */
	protected void saveCredentials(Context context, UserInfo userInfo) {

		SharedPreferences.Editor e = getPreferences().edit();
		e.putString(PREF_USED_SERVICE, getServiceType().name());

		e.putString(AbstractLoginService.PREF_TOKEN, userInfo.getToken());

		e.commit();
	}

	/**
	 * Each callback gets the service instance passed by the notify method, so one listener can
	 * tell providers apart; errorId carries a numeric code chosen by the provider.
	 */
	public interface LoginServiceListener {

		void onLoginStarted(AbstractLoginService serviceInstance);

		void onLoginCanceled(AbstractLoginService serviceInstance);

		void onLoginError(AbstractLoginService serviceInstance, int errorId);

		void onLoginFinished(AbstractLoginService serviceInstance);
	}

	/**
	 * Maps each provider name, stored in preferences through name(), to the fragment class that
	 * implements it; logoutAll iterates all three.
	 */
	public enum LoginServiceType {
		booxy(LoginQuavaniaService.class), facebook(LoginFacebookService.class),
		googlePlus(LoginGooglePlusService.class);

		private Class<? extends AbstractLoginService> serviceClass;

		private LoginServiceType(Class<? extends AbstractLoginService> serviceClass) {
			this.serviceClass = serviceClass;
		}

		public AbstractLoginService createService() {

			AbstractLoginService instance = null;
			try {
				// newInstance needs an accessible no-argument constructor; if instantiation fails
				// the exception is swallowed and null is returned.
				instance = serviceClass.newInstance();
			} catch (java.lang.InstantiationException e) {
			} catch (IllegalAccessException e) {
			}

			return instance;
		}

	}
}
