/*
 * Shows the stored command logs in a list, one row per log with the device id, sent bytes and
 * received bytes, and lets the user delete them all. onCreate loads the logs from
 * CommandLogRepository into a LogAdapter and wires the clear button to deleteAllCommands, which
 * empties both the repository and the adapter's list. The public static address and noOfdevice are
 * read once in onCreate, so values assigned before the activity is created are what the header
 * shows.
 */
package com.solleria.greenhouse.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.applicationbase.SmartHomeLiteBase;
import com.solleria.greenhouse.entities.CommandLog;
import com.solleria.greenhouse.repositories.CommandLogRepository;

import java.util.List;

public class CommandTest extends SmartHomeLiteBase {

	private LogAdapter adapter;
	public static String address= "";
	public static int noOfdevice=0;

	/**
	 * Holds a row's TextViews in the row's tag so findViewById runs only when a new row is
	 * inflated, not when a recycled row is reused.
	 */
	static class ViewHolder {

		TextView tvDeviceId,tvSentCommand,tvReceivedCommand;
	}

	public class LogAdapter extends ArrayAdapter<CommandLog> {

		private Activity context;
		/**
		 * The same list instance handed to ArrayAdapter, so clearing it in deleteAllCommands
		 * changes what the adapter displays.
		 */
		private List<CommandLog> values;

		public LogAdapter(Activity context, List<CommandLog> values) {
			super(context, 0, values);
			this.context = context;
			this.values = values;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View rowView = convertView;

			if (rowView == null) {

				rowView = context.getLayoutInflater().inflate(R.layout.command_list, null);

				ViewHolder viewHolder = new ViewHolder();

				viewHolder.tvDeviceId = (TextView) rowView.findViewById(R.id.tv_device_id);
				viewHolder.tvSentCommand = (TextView) rowView.findViewById(R.id.tv_sent_command);
				viewHolder.tvReceivedCommand = (TextView) rowView.findViewById(R.id.tv_received_command);

				rowView.setTag(viewHolder);
			}

			ViewHolder holder = (ViewHolder) rowView.getTag();
			// Skips filling the row when the list is empty.
			if (values.size() > 0) {
				 holder.tvDeviceId.setText(String.valueOf(
						 values.get(position).getDeviceId()));

				 holder.tvSentCommand.setText(
						 values.get(position).getSentByte());

				 holder.tvReceivedCommand.setText(
						 values.get(position).getReceivedByte());
			}
			return rowView;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_command_test);

		ListView logListView = (ListView) findViewById(R.id.command_list);

		List<CommandLog> values = new CommandLogRepository().getAllCommandLog();

		adapter = new LogAdapter(this, values);

		logListView.setAdapter(adapter);

		findViewById(R.id.btn_clear_command).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteAllCommands();
			}
		});

		/* Displays MAC address */
		TextView tv_mac=(TextView)findViewById(R.id.tv_mac_id);
		tv_mac.setText("MAC: "+address);

		TextView tv_no_of_device=(TextView)findViewById(R.id.tv_rssi);
		tv_no_of_device.setText("Device: "+noOfdevice);

	}

	/**
	 * Delete all received command 
	 */
	private void deleteAllCommands(){

		// Deletes from storage first, then clears the in-memory list and notifies the adapter so
		// the ListView redraws with no rows.
		new CommandLogRepository().removeAll();

		adapter.values.clear();
		adapter.notifyDataSetChanged();
	}
}
