/*
 * Lists the in-memory log entries with time, tag and message, and lets the user clear them.
 * Tapping a row opens DevConsoleLogItemActivity with that row's position. That position indexes
 * DevConsole's live list, which matches this snapshot as long as entries are only appended.
 */
package sk.quavania.library.dev;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import sk.quavania.library.ViewIds;
import sk.quavania.library.LayoutIds;
import sk.quavania.library.base.BaseAppCompatActivity;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.utils.DateFormatUtils;

public class DevConsoleLogActivity extends BaseAppCompatActivity {

	/**
	 * A copy of DevConsole's list taken in onCreate, so entries logged while the screen is open
	 * don't appear until it is recreated.
	 */
	ArrayList<DevConsole.LogEntry> entries = new ArrayList<DevConsole.LogEntry>();
	ListView logList;
	BaseAdapter adapter;

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, DevConsoleLogActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.activityDevConsoleLog);

		entries.addAll(DevConsole.getLogEntries());
		logList = (ListView) findViewById(ViewIds.logList);
		adapter = new LogAdapter();
		logList.setAdapter(adapter);

		findViewById(ViewIds.clearLogButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the shared list first, then recopies it, so the adapter always mirrors
				// DevConsole's list, normally now empty.
				DevConsole.getInstance().clearLogEntries();
				entries.clear();
				entries.addAll(DevConsole.getLogEntries());
				adapter.notifyDataSetChanged();
			}
		});
	}

	private static class ViewHolder {
		TextView dateView;
		TextView tagView;
		TextView messageView;
	}

	private class LogAdapter extends BaseAdapter {

		@Override
		public DevConsole.LogEntry getItem(int position) {
			return entries.get(position);
		}

		@Override
		public int getCount() {
			return entries == null ? 0 : entries.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder h = null;
			if (convertView == null) {
				h = new ViewHolder();
				convertView = getLayoutInflater().inflate(LayoutIds.devConsoleLogItem, parent, false);
				View l = convertView.findViewById(ViewIds.logItemLayout);
				h.dateView = (TextView) convertView.findViewById(ViewIds.logDateText);
				h.tagView = (TextView) convertView.findViewById(ViewIds.logTagText);
				h.messageView = (TextView) convertView.findViewById(ViewIds.logMessageText);
				convertView.setTag(h);
			} else {
				h = (ViewHolder) convertView.getTag();
			}

			DevConsole.LogEntry item = getItem(position);
			// The millisecond timestamp is cut to whole seconds before formatting, for example
			// 5500 ms becomes 5.
			h.dateView.setText(DateFormatUtils.formatDate((int) (item.getTimestamp()/1000), "d.M.yyyy HH:mm"));
			h.tagView.setText(item.getTag());
			h.messageView.setText(item.getMessage());

			// A new listener is set on every bind because a recycled row view may have shown a
			// different position before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DevConsoleLogItemActivity.start(DevConsoleLogActivity.this, position);
				}
			});

			return convertView;
		}
	}

}
