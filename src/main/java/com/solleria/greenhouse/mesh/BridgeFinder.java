/*
 * Scans for BLE devices whose advertisement has two marker bytes at fixed positions, keeps them
 * sorted in static lists shared by every instance, and hands them to the bridge connector when
 * each scan window ends. startSearching fetches the adapter, then starts a scan and a scanTimeout
 * on the mesh handler. onLeScan fills the lists. scanTimeout passes the results on, or on an empty
 * window counts the miss, may power-cycle the adapter, and shows a retry dialog. mScanPeriodMillis
 * only grows in this class, by 5000 ms per scan.
 */
package com.solleria.greenhouse.mesh;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solleria.greenhouse.ConnectivityHandler.ConnectivityManager;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.applicationbase.SmartHomeLiteBase;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.BluetoothScanInfo;
import com.solleria.greenhouse.entities.CustomLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

public class BridgeFinder implements BluetoothAdapter.LeScanCallback {
	private BluetoothAdapter mBtAdapter = null;
	private static final String ACTION_SEARCH = "com.csr.csrmeshdemo.action.SEARCH";
	public long mScanPeriodMillis = 0;
	private Dialog alertDialog;
	/**
	 * mScanResults and mScanAddreses are static, so every instance sees the same results;
	 * mScanAddreses holds one entry per address in mScanResults.
	 */
	private static ArrayList<BluetoothScanInfo> mScanResults = new ArrayList<BluetoothScanInfo>();
	private static HashSet<String> mScanAddreses = new HashSet<String>();
	/**
	 * onLeScan compares scanRecord bytes 5 and 6 with these two constants.
	 */
	private static final byte UUID_1                    = -15;
	private static final byte UUID_2                    = -2;
	private static final int INDEX_UUID_1               = 5;
	private static final int INDEX_UUID_2               = 6;
	/**
	 * Trace: counted misses raise the counter 0→1→2→3→4, and the next empty window finds 4 > 3 and
	 * power-cycles the adapter. So the reset comes on the fifth empty window.
	 */
	public static final int MAX_RETRY_TO_RESET_BT = 3;

	BluetoothManager btManager;

	private Context context;
	private int retryCountToresetBt = 0;

	public BridgeFinder(Context context) {
		this.context = context;
		btManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
	}

	private void checkEnableBtNSearch() {
		if (mBtAdapter != null && mBtAdapter.isEnabled()) {
				scanLeDevice(true);
		}
	}

	private void clearScanResults() {
		mScanResults.clear();
		mScanAddreses.clear();
	}

	private void scanLeDevice(final boolean enable) {
		if (enable) {
			// The window grows with every scan: the first waits 5 s, the second 10 s, the third 15
			// s.
			mScanPeriodMillis += 5000;
			MeshObjectInstances.mMeshHandler.postDelayed(scanTimeout, mScanPeriodMillis);
			// Clearing both lists together means scanTimeout sees only devices from this window,
			// and those devices can be added again.
			clearScanResults();
			mBtAdapter.startLeScan(this);

		} else
		{
			// Removing the timeout keeps a stopped scan from reporting results or showing the
			// dialog later.
			MeshObjectInstances.mMeshHandler.removeCallbacks(scanTimeout);
			/*
			 * Only stop if BT is on
			 */
			if (mBtAdapter != null &&
					mBtAdapter.getState() == BluetoothAdapter.STATE_ON ) {
				mBtAdapter.stopLeScan(this);
			}


		}
	}

	/**
	 * Keeps the sorted order of mScanResults while turning stored addresses into devices for the
	 * connector.
	 */
	protected void getBluetoothdevicesFromScanResults() {
		ArrayList<BluetoothDevice> bluetoothDeviceArrayList = new ArrayList<BluetoothDevice>();

		for ( int k = 0; k < mScanResults.size(); k++ ) {
			BluetoothScanInfo tmp = mScanResults.get( k );

			BluetoothDevice device = mBtAdapter.getRemoteDevice(tmp.address );
			bluetoothDeviceArrayList.add(device);
		}
		if (!mScanResults.isEmpty()){
			MeshObjectInstances.bridgeConnector.getBluetoothDevices(bluetoothDeviceArrayList);
		}

	}



	/**
	 * Builds a search intent for this class; the intent is not started.
	 */
	public void startActionSearch(Context context) {
		Intent serviceIntent = new Intent(context, BridgeFinder.class);
		serviceIntent.setAction(ACTION_SEARCH);
	}
	public void unregisterService(){
		MeshObjectInstances.mMeshHandler.removeCallbacks(scanTimeout);
	}


	public void startSearching() {
		// scanLeDevice(true) uses mBtAdapter without a null check, so a call from here must set it
		// first.
		mBtAdapter = btManager.getAdapter();
		scanLeDevice(true);
	}

	public void stopSearching()
	{
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		scanLeDevice(false);
	}

	private void handleActionSearch() {

		checkEnableBtNSearch();
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		// Devices with no name are ignored completely.
		if (device.getName() != null) {


			if (mScanAddreses.contains(device.getAddress())) {
				// Already known: only refresh its signal strength
				for (BluetoothScanInfo pd : mScanResults) {
					if (pd.address.equalsIgnoreCase(device.getAddress())) {
						pd.rssi = rssi;
						// Sorting again keeps the order given by BluetoothScanInfo's compareTo up
						// to date after the rssi change.
						Collections.sort(mScanResults);

						return;
					}
				}
			} else if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {

				// Needs scanRecord to have at least seven bytes.
				if (scanRecord[INDEX_UUID_1] == UUID_1 && scanRecord[INDEX_UUID_2] == UUID_2) {

					BluetoothScanInfo scanResult = new BluetoothScanInfo(device.getName(), device.getAddress(), rssi,
							1);
					String str = "";
					// The hex dump is not zero-padded: bytes 0x02 and 0x1A log as "2:1A:".
					for (int i = 0; i < scanRecord.length; ++i) {
						int s = scanRecord[i] & 0xFF;
						String j = Integer.toHexString(s);


						str = str.concat(j + ":").toUpperCase();

					}
					CustomLog.print("before bridge connection "+device.getName()+" "+device.getAddress()+" "+str);

					mScanAddreses.add(device.getAddress());
					mScanResults.add(scanResult);
					Collections.sort(mScanResults);
				}


			}
		}

	}

	private Runnable scanTimeout = new Runnable() {
		@Override
		public void run() {
			if(mScanResults.size() > 0){
				getBluetoothdevicesFromScanResults();
				retryCountToresetBt = 0;
			} else {
				if(retryCountToresetBt > MAX_RETRY_TO_RESET_BT){
					// The adapter is power-cycled only while MQTT is disconnected; the counter
					// resets either way.
					if(!ConnectivityManager.isMqttConnected){
						mBtAdapter.disable();
						mBtAdapter.enable();
					}
					retryCountToresetBt = 0;
				} else {
					// A miss is counted only while SmartHomeLiteBase.isBluetoothConnected() is
					// true.
					if(SmartHomeLiteBase.isBluetoothConnected()){
						retryCountToresetBt++;
					}
				}
				showAlertDialog();
			}
		}
	};

	private void showAlertDialog() {
		// When MQTT is connected, an empty scan just stops scanning and shows no dialog.
		if(ConnectivityManager.isMqttConnected){
			stopSearching();
			return;
		}
		stopSearching();
		alertDialog = new Dialog(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.dialog_layout);
		// The dialog cannot be cancelled, so only the cancel and retry buttons close it.
		alertDialog.setCancelable(false);
		TextView alertMessage = (TextView) alertDialog
				.findViewById(R.id.title_tv);
		TextView retry = (TextView) alertDialog
				.findViewById(R.id.retry_tv);
		TextView cancel = (TextView) alertDialog
				.findViewById(R.id.cancel_tv);

		alertMessage.setText(R.string.no_device_found_for_bridge_connection);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
				// Cancel marks the mesh "disconnected" unless the stored state is already
				// "connected".
				if(!CommonTask.getMeshSharedPrefValue(context).equals("connected")){
					CommonTask.changeMeshState(context,"disconnected");
				}
			}
		});
		retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
				scanLeDevice(true);

			}
		});


		alertDialog.show();
		// Scanning restarts while the dialog is still showing. Pressing retry starts another scan,
		// which posts one more timeout and adds 5 s to the window.
		scanLeDevice(true);
	}
}
