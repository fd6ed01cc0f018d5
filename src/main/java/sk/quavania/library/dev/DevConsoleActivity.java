/*
 * Shows and edits the developer settings on one screen: switches for dev mode and logging, radio
 * buttons for server and shake action, and a read-only list of debug values. Each control starts
 * from DevConsole's current state, and changes go straight to DevConsole's setters, which persist
 * them. A button opens the log list.
 */
package sk.quavania.library.dev;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.SwitchCompat;

import sk.quavania.library.ViewIds;
import sk.quavania.library.LayoutIds;
import sk.quavania.library.base.BaseAppCompatActivity;
import sk.quavania.library.ui.widget.TextView;

public class DevConsoleActivity extends BaseAppCompatActivity {

	SwitchCompat devModeSwitch;
	SwitchCompat loggingSwitch;

	RadioGroup serverGroup;
	ViewGroup settingsContainer;

	private View createRow (String key, String value) {
		// serverGroup only supplies layout parameters; the row is not attached here, and
		// bindControls adds it to the debug values container.
		View row = getLayoutInflater().inflate(LayoutIds.devConsoleValueRow, serverGroup, false);
		((TextView) row.findViewById(ViewIds.rowKeyText)).setText(key);
		((TextView) row.findViewById(ViewIds.rowValueText)).setText(value);
		return row;
	}

	private void bindControls() {
		// The checked state is set before the listener is attached, so showing the current value
		// never calls enableDevMode or disableDevMode.
		devModeSwitch.setChecked(DevConsole.isDevModeEnabled());
		devModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					DevConsole.enableDevMode();
				} else {
					// This also resets the server to its default, but the server radio buttons
					// already drawn are not updated.
					DevConsole.disableDevMode();
				}
			}
		});

		loggingSwitch.setChecked(DevConsole.isLoggingEnabled());
		loggingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				DevConsole.setLoggingEnabled(isChecked);
			}
		});

		findViewById(ViewIds.showLogButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DevConsoleLogActivity.start(DevConsoleActivity.this);
			}
		});

		RadioButton server = (RadioButton) findViewById(ViewIds.serverProductionRadio);
		bindServerRadio(DevConsole.Server.production, server);
		RadioButton serverDevel = (RadioButton) findViewById(ViewIds.serverDevelRadio);
		bindServerRadio(DevConsole.Server.devel, serverDevel);
		RadioButton serverLocalhost = (RadioButton) findViewById(ViewIds.serverLocalhostRadio);
		bindServerRadio(DevConsole.Server.tonoLocalhost, serverLocalhost);

		RadioButton actionNothing = (RadioButton) findViewById(ViewIds.shakeNothingRadio);
		bindShakeRadio(DevConsole.ShakeAction.nothing, actionNothing);
		RadioButton actionConsole = (RadioButton) findViewById(ViewIds.shakeConsoleRadio);
		bindShakeRadio(DevConsole.ShakeAction.console, actionConsole);
		RadioButton actionLog = (RadioButton) findViewById(ViewIds.shakeLogRadio);
		bindShakeRadio(DevConsole.ShakeAction.log, actionLog);

		// The rows are a snapshot taken when the activity is created; values set later appear only
		// when the screen is opened again.
		for (String key : DevConsole.getDebugValues().keySet()) {
			View row = createRow(key, DevConsole.getDebugValues().get(key));
			settingsContainer.addView(row);
		}
	}

	/**
	 * The enum constant is kept in the button's tag so the shared listener can recover it.
	 * Checking before attaching the listener avoids writing the current server back. While dev
	 * mode is off, picking a button changes only the UI, because setServer ignores it.
	 */
	private void bindServerRadio(DevConsole.Server s, RadioButton b) {
		b.setTag(s);
		b.setText(s.name());
		if (s == DevConsole.getServer()) {
			b.setChecked(true);
		}
		b.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					DevConsole.Server server = (DevConsole.Server) buttonView.getTag();
					DevConsole.getInstance().setServer(server);
				}
			}
		});
	}

	/**
	 * Same pattern as bindServerRadio. A new shake action is stored at once, but the sensor was
	 * set up when DevConsole was constructed, so shaking only reflects it after that happens
	 * again.
	 */
	private void bindShakeRadio(DevConsole.ShakeAction a, RadioButton b) {
		b.setTag(a);
		b.setText(a.name());
		if (a == DevConsole.getShakeAction()) {
			b.setChecked(true);
		}
		b.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					DevConsole.ShakeAction shakeAction = (DevConsole.ShakeAction) buttonView.getTag();
					DevConsole.getInstance().setShakeAction(shakeAction);
				}
			}
		});
	}

	/**
	 * Must run before bindControls, which uses these fields without null checks.
	 */
	private void findViews() {
		devModeSwitch = (SwitchCompat) findViewById(ViewIds.devModeSwitch);
		loggingSwitch = (SwitchCompat) findViewById(ViewIds.loggingSwitch);

		serverGroup = (RadioGroup) findViewById(ViewIds.serverGroup);
		RadioGroup shakeGroup = (RadioGroup) findViewById(ViewIds.shakeGroup);
		settingsContainer = (ViewGroup) findViewById(ViewIds.debugValuesContainer);
	}

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, DevConsoleActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.activityDevConsole);
		findViews();
		bindControls();
	}

}
