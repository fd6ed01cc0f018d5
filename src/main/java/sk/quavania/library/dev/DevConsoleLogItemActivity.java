/*
 * Shows the full detail text of one log entry, chosen by its position in DevConsole's live list.
 * The position comes from the saved state or the launching intent, and the activity closes itself
 * if no entry can be resolved.
 */
package sk.quavania.library.dev;

import android.content.Intent;
import android.os.Bundle;

import sk.quavania.library.ViewIds;
import sk.quavania.library.LayoutIds;
import sk.quavania.library.base.BaseAppCompatActivity;
import sk.quavania.library.ui.widget.TextView;

public class DevConsoleLogItemActivity extends BaseAppCompatActivity {

	DevConsole.LogEntry entry;

	private void loadEntry(Bundle savedInstanceState) {
		// The saved-state path indexes the list without a size check. The intent path checks size
		// first, and getInt returns 0 when the key is missing.
		if (savedInstanceState != null && savedInstanceState.containsKey("LogEntryPosition")) {
			entry = DevConsole.getLogEntries().get(savedInstanceState.getInt("LogEntryPosition"));
		} else {
			if (getIntent() != null && getIntent().getExtras() != null &&
					DevConsole.getLogEntries() != null && DevConsole.getLogEntries().size() > getIntent().getExtras().getInt("LogEntryPosition")) {
				entry = DevConsole.getLogEntries().get(getIntent().getExtras().getInt("LogEntryPosition"));
			}
		}
	}

	public static void start(DevConsoleLogActivity activity, int position) {
		Intent intent = new Intent(activity, DevConsoleLogItemActivity.class);
		intent.putExtra("LogEntryPosition", position);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadEntry(savedInstanceState);
		// Finishing before setContentView leaves nothing on screen when the position was out of
		// range or absent.
		if (entry == null) {
			finish();
			return;
		}

		setContentView(LayoutIds.activityDevConsoleLogItem);
		TextView detail = (TextView) findViewById(ViewIds.logMessageText);
		detail.setText(entry.getDetail());
	}
}
