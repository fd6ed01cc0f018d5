/*
 * Keeps the developer settings: dev mode, logging, the chosen backend server and what a device
 * shake opens. These settings persist in SharedPreferences and are held by a lazily created
 * singleton. Construction reads the stored flags, writes the chosen server's URL into
 * AppConfig.baseUrl, and may prepare a ShakeDetector. Activities call onActivityResume and
 * onActivityPause so the detector is registered only while an activity is in front. A shake then
 * opens the console or log screen from that activity. Log entries and debug values live only in
 * memory and are read by the console activities.
 */
package sk.quavania.library.dev;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import sk.quavania.library.PortalLibrary;
import sk.quavania.library.base.BaseAppCompatActivity;
import sk.quavania.library.utils.AppConfig;

public class DevConsole {

	private static DevConsole instance;

	private static final DevConsole.Server DEFAULT_SERVER = DevConsole.Server.production;
	/**
	 * These two are static, so getServer, getServerUrl, getShakeAction and isDevelServer read them
	 * without creating the instance, and they return the defaults until the constructor has run.
	 */
	private static DevConsole.Server server = DEFAULT_SERVER;
	private static DevConsole.ShakeAction shakeAction = DevConsole.ShakeAction.nothing;

	private boolean devModeEnabled;
	private boolean loggingEnabled;

	private SensorManager sensorManager;
	private Sensor accelerometer;
	private ShakeDetector shakeDetector;

	private ArrayList<DevConsole.LogEntry> logEntries = new ArrayList<DevConsole.LogEntry>();
	private HashMap<String, String> debugValues = new HashMap<String, String>();
	private WeakReference<Activity> activityRef;

	/**
	 * Order matters: every later step checks devModeEnabled, and initSensor checks the shakeAction
	 * that loadShakeAction sets, so swapping them would leave the sensor unprepared.
	 */
	private DevConsole() {
		loadPreferences();
		applyServer();
		loadShakeAction();
		initSensor();
	}

	/**
	 * Clearing the weak reference makes a shake that arrives between pause and the next resume do
	 * nothing in onShake.
	 */
	public static void onActivityPause(BaseAppCompatActivity activity) {
		if (getInstance().activityRef != null) {
			getInstance().activityRef.clear();
		}
		if (getInstance().sensorManager != null) {
			getInstance().sensorManager.unregisterListener(getInstance().shakeDetector);
		}
	}

	protected static void disableDevMode() {
		// reset to the default server while dev mode still permits it
		setServer(DEFAULT_SERVER);
		getInstance().devModeEnabled = false;
		getInstance().getPrefs().edit().putBoolean("develModeEnabled", getInstance().devModeEnabled).commit();
	}

	public static void enableDevMode() {
		getInstance().devModeEnabled = true;
		getInstance().getPrefs().edit().putBoolean("develModeEnabled", getInstance().devModeEnabled).commit();
	}

	protected static DevConsole getInstance() {
		if (instance == null)
			instance = new DevConsole();
		return instance;
	}

	/**
	 * Needs PortalLibrary to hold a context before the first getInstance call, because the
	 * constructor reads preferences through this.
	 */
	private SharedPreferences getPrefs() {
		return PortalLibrary.getInstance().getContext().getSharedPreferences("DevConsole_v5", Context.MODE_PRIVATE);
	}

	public static HashMap<String, String> getDebugValues() {
		return getInstance().debugValues;
	}

	public static ArrayList<LogEntry> getLogEntries() {
		return getInstance().logEntries;
	}

	protected static DevConsole.Server getServer() {
		return server;
	}

	public static String getServerUrl() {
		return getServer().getUrl();
	}

	protected static DevConsole.ShakeAction getShakeAction() {
		return shakeAction;
	}

	/**
	 * The count from the detector is ignored, so every accepted shake opens a screen; nothing, or
	 * a cleared activity reference, opens none.
	 */
	private void onShake(int count) {
		if (activityRef != null && activityRef.get() != null) {
			switch (getShakeAction()) {
				case console:
					DevConsoleActivity.start(activityRef.get());
					break;
				case log:
					DevConsoleLogActivity.start(activityRef.get());
					break;
			}
		}
	}

	private void loadPreferences() {
		SharedPreferences prefs = getPrefs();
		devModeEnabled = prefs.getBoolean("develModeEnabled", false);
		loggingEnabled = prefs.getBoolean("loggingEnabled", false);
	}

	private void applyServer() {
		// apply server url

		if (devModeEnabled) {
			String serverName = getPrefs().getString("server", DEFAULT_SERVER.name());
			// The stored string is the enum constant's name(); a name that no longer matches a
			// constant makes valueOf throw IllegalArgumentException here.
			server = DevConsole.Server.valueOf(serverName);
			AppConfig.baseUrl = server.getUrl();
		} else {
			server = DEFAULT_SERVER;
			AppConfig.baseUrl = server.getUrl();
		}
	}

	/**
	 * The sensor manager is only created here, at construction. If dev mode or the shake action
	 * changes later, onActivityResume still finds it null until a new instance is built.
	 */
	private void initSensor() {
		if (devModeEnabled && shakeAction != DevConsole.ShakeAction.nothing) {
			sensorManager = (SensorManager) PortalLibrary.getInstance().getContext().getSystemService(Context.SENSOR_SERVICE);
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			shakeDetector = new ShakeDetector();
			shakeDetector.setListener(new ShakeDetector.ShakeListener() {
				@Override
				public void onShake(int count) {
					DevConsole.this.onShake(count);
				}
			});
		}
	}

	private void loadShakeAction() {
		// With dev mode off, the static default nothing stays in place, so no sensor is prepared.
		if (devModeEnabled) {
			String shakeActionName = getPrefs().getString("shakingDeviceOpen", DevConsole.ShakeAction.nothing.name());
			shakeAction = DevConsole.ShakeAction.valueOf(shakeActionName);
		}
	}

	public static boolean isDevModeEnabled() {
		return getInstance().devModeEnabled;
	}

	public static boolean isLoggingEnabled() {
		// A stored loggingEnabled of true is ignored while dev mode is off, so disabling dev mode
		// silences logging without rewriting that key.
		return getInstance().devModeEnabled && getInstance().loggingEnabled;
	}

	public static boolean isDevelServer() {
		return server == Server.devel;
	}

	/**
	 * Stores the message as both message and detail, so the detail screen has text to show. The
	 * list is emptied only by clearLogEntries.
	 */
	public static void logInfo(String tag, String message) {
		if (!isLoggingEnabled()) {
			return;
		}

		DevConsole.LogEntry entry = new DevConsole.LogEntry();
		entry.timestamp = System.currentTimeMillis();
		entry.tag = tag;
		entry.message = message;
		entry.detail = message;
		getInstance().logEntries.add(entry);
		Log.i(tag, message);
	}

	/**
	 * The list row shows message, while Logcat and the detail screen get detail.
	 */
	public static void logInfoDetail(String tag, String message, String detail) {
		if (!isLoggingEnabled()) {
			return;
		}

		DevConsole.LogEntry entry = new DevConsole.LogEntry();
		entry.timestamp = System.currentTimeMillis();
		entry.tag = tag;
		entry.message = message;
		entry.detail = detail;
		getInstance().logEntries.add(entry);
		Log.i(tag, detail);
	}

	public static void setDebugValue(String id, String value) {
		getInstance().debugValues.put(id, value);
	}

	public static void onActivityResume(BaseAppCompatActivity a) {
		// The null check skips registration when the constructor prepared no sensor, for example
		// when the shake action was nothing.
		if (isDevModeEnabled() && getInstance().sensorManager != null) {
			getInstance().activityRef = new WeakReference<Activity>(a);
			getInstance().sensorManager.registerListener(getInstance().shakeDetector, getInstance().accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	protected static void setLoggingEnabled(boolean isChecked) {
		if (getInstance().devModeEnabled) {
			getInstance().loggingEnabled = isChecked;
			getInstance().getPrefs().edit().putBoolean("loggingEnabled", getInstance().loggingEnabled).commit();
		}
	}

	/**
	 * Does nothing unless dev mode is on. disableDevMode depends on this, which is why it resets
	 * the server before clearing the flag.
	 */
	protected static void setServer(DevConsole.Server server) {
		if (getInstance().devModeEnabled) {
			SharedPreferences.Editor edit = getInstance().getPrefs().edit();
			getInstance().server = server;
			AppConfig.baseUrl = server.getUrl();
			edit.putString("server", getInstance().server.name());
			edit.commit();
		}
	}

	protected static void setShakeAction(DevConsole.ShakeAction shakeAction) {
		if (getInstance().devModeEnabled) {
			SharedPreferences.Editor edit = getInstance().getPrefs().edit();
			getInstance().shakeAction = shakeAction;
			edit.putString("shakingDeviceOpen", getInstance().shakeAction.name());
			edit.commit();
		}
	}

	protected void clearLogEntries() {
		logEntries.clear();
	}

	protected static enum ShakeAction {
		nothing, console, log
	}

	public static class LogEntry {

		long timestamp;
		String tag;
		String message;
		String detail;

		public String getMessage() {
			return message;
		}

		public String getTag() {
			return tag;
		}

		public String getDetail() {
			return detail;
		}

		public long getTimestamp() {
			return timestamp;
		}
	}

	/**
	 * Constants are persisted by name() under the "server" key, so renaming one breaks restoring a
	 * saved choice.
	 */
	public static enum Server {
		production(AppConfig.BASE_URL),
		devel("https://apidev.eventshop.example/"),
		tonoLocalhost("http://lan168.devhost.example/api/");

		String url;

		private Server(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}
}
