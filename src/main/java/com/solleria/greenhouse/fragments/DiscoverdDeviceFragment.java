/*
 * Shows the mesh devices found during a timed search so the user can add them to the room passed
 * in the fragment arguments. onCreateView reads the room, clears the shared
 * DeviceAppearanceManager.mapDiscoveredDevice map and starts the first search at once. A search
 * shows a progress dialog for up to 13 seconds. When that dialog is dismissed, the entries with a
 * non-empty title in the map are copied into the adapter. While the dialog is open,
 * setNumberOfDeviceAppeared updates its message from any thread. deviceAssociated removes a row
 * once its device has been associated.
 */
package com.solleria.greenhouse.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.adapters.DiscoveredDeviceAdapter;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.ConnectionObserverManager;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.DiscoveredDeviceInfo;
import com.solleria.greenhouse.entities.database.Room;
import com.solleria.greenhouse.interfaces.AssociationCompleted;
import com.solleria.greenhouse.mesh.DeviceAppearanceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives association results through AssociationCompleted, and registers itself as the
 * RecyclerView's child attach listener.
 */
public class DiscoverdDeviceFragment extends Fragment implements AssociationCompleted, RecyclerView.OnChildAttachStateChangeListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeContainer;
    private DiscoveredDeviceAdapter adapter;
    private Toolbar toolbar;
    private TextView headerTextView;
    private ImageView backButton;
    private TextView activitynametv;
    private RelativeLayout noDeviceFoundTextView;
    BroadcastReceiver associationCompleteBroadcastReceiver;
    private HomeActivity homeActivity;
    private CardView cardView;
    private Room room;
    /**
     * Static, so it holds one value for all instances and can be read without a fragment
     * reference. onCreateView sets it to true and handleBackPress sets it to false.
     */
    public static boolean isUserTryingToAddDevice;
    SwipeRefreshLayout.OnRefreshListener refreshListener;
    /**
     * Non-null only while a search dialog is up. showProgressDialog does nothing while it is set,
     * and showDiscoveredDeviceList clears it, so each search has at most one dialog.
     */
    ProgressDialog progressDialog;
    /**
     * A new timer is created for each search and cancelled when that search's dialog is dismissed.
     */
    Timer timer;
    private ConnectionObserverManager ob;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_device_select, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.discovered_device_list);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.addOnChildAttachStateChangeListener(this);


        noDeviceFoundTextView = (RelativeLayout) view.findViewById(R.id.no_device_found);
        homeActivity = (HomeActivity) getActivity();
        // Stores this fragment in the activity's al field, so the activity holds a reference to
        // it.
        homeActivity.al = this;
        // Requires arguments holding the room as a Gson JSON string under the key "room".
        String roomString = getArguments().getString("room");
        room = new Gson().fromJson(roomString, Room.class);

        // Clearing the map first makes getData on the next line return an empty list, so the
        // adapter starts with no rows.
        DeviceAppearanceManager.mapDiscoveredDevice.clear();
        isUserTryingToAddDevice = true;
        adapter = new DiscoveredDeviceAdapter(getActivity(), getData(), getResources(), homeActivity);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        refreshListener=new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                DeviceAppearanceManager.mapDiscoveredDevice.clear();
                // Hides the empty view during the search. showDiscoveredDeviceList shows it again
                // if nothing is found.
                noDeviceFoundTextView.setVisibility(View.INVISIBLE);
                adapter.clear();
                showProgressDialog();
            }
        };
        swipeContainer.setOnRefreshListener(refreshListener);
        // Calling the listener directly starts the first search without a swipe gesture. Because
        // setRefreshing is not called here, the swipe spinner does not appear for this first
        // search.
        refreshListener.onRefresh();
        swipeContainer.setColorSchemeResources(R.color.colorPrimary);
        return view;
    }

    /**
     * Builds a new list on each call by walking the shared map in its iteration order and skipping
     * entries whose title is empty. Each kept DiscoveredDeviceInfo is the map's own object, and it
     * is tagged with this fragment's room before being added.
     */
    private List<DiscoveredDeviceInfo> getData() {
        final List<DiscoveredDeviceInfo> arList = new ArrayList<>();
        for (Map.Entry<Integer, DiscoveredDeviceInfo> map : DeviceAppearanceManager.mapDiscoveredDevice.entrySet()) {
            if (!map.getValue().getTitle().equals("")) {
                DiscoveredDeviceInfo deviceInfo = map.getValue();
                deviceInfo.setRoom(room);
                arList.add(deviceInfo);
            }
        }
        return arList;
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonTask.setTitleAndEnableElement(homeActivity, R.string.select_device_title);
    }


    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(homeActivity).unregisterReceiver(associationCompleteBroadcastReceiver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Returning true marks the Up item as handled, so it never reaches the default
            // handling.
            case android.R.id.home: {
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }

        }
    }


    private void handleBackPress() {
        isUserTryingToAddDevice = false;
        homeActivity.onBackPressed();

    }

    @Override
    public void deviceAssociated(boolean isAssociated, int position) {
        // A failed association leaves the list unchanged. On success the row is removed, and the
        // empty view is shown once no rows remain.
        if (isAssociated) {
            adapter.removeAt(position);
            if (adapter.getItemCount() <= 0) {
                noDeviceFoundTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A back-press cancel dismisses the dialog, and the timer also dismisses it after the delay.
     * Both paths reach the dismiss listener, which fills the list and cancels the timer. While a
     * dialog exists, calling this again does nothing.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("Searching for devices");
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(true);

            progressDialog.show();
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    showDiscoveredDeviceList();
                    timer.cancel();
                }
            });
            // The search window is 13000 ms, which is 13 seconds.
            long delayInMillis = 13000;
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread. The check skips the dismiss if the dialog
                    // has already been dismissed through cancel and the field reset to null.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }, delayInMillis);
        }

    }

    /**
     * Each call to getData builds a new list from the map as it is at dismiss time, so rows
     * reflect every device recorded during the search. Stopping the spinner and nulling
     * progressDialog allow the next swipe to start a new search.
     */
    private void showDiscoveredDeviceList() {
        if (getData().size() > 0) {
            adapter.addAll(getData());
        } else {
            noDeviceFoundTextView.setVisibility(View.VISIBLE);
        }
        swipeContainer.setRefreshing(false);
        progressDialog = null;
    }

    /**
     * Builds a dialog from R.layout.dialog_layout. Cancel only closes it. Retry closes it and
     * starts a new search through showProgressDialog.
     */
    private void showAlertDialog() {
        final Dialog alertDialog = new Dialog(getActivity());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dialog_layout);

        final TextView retry = (TextView) alertDialog.findViewById(R.id.retry_tv);
        final TextView cancel = (TextView) alertDialog.findViewById(R.id.cancel_tv);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                showProgressDialog();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {

    }


    @Override
    public void onChildViewDetachedFromWindow(View view) {
        // The body is empty, so detaching a child view has no effect.
        if (adapter != null && adapter.getItemCount() <= 0) {
        }
    }
    /**
     * The outer check avoids posting work when no search is running. The runnable checks again
     * using a local copy, because the dialog may be dismissed and the field nulled before the
     * runnable runs on the UI thread. For example, a value of 3 shows "Device Found: 3".
     */
    public void setNumberOfDeviceAppeared(final int numberOfDeviceAppeared) {
        if (progressDialog != null) {
            Runnable changeMessage = new Runnable() {
                @Override
                public void run() {
                    CustomLog.print("no of device appeared " + numberOfDeviceAppeared);
                    ProgressDialog dialog = progressDialog;
                    if (dialog != null) {
                        dialog.setMessage("Device Found: " + numberOfDeviceAppeared);
                    }
                }
            };
            getActivity().runOnUiThread(changeMessage);
        }
    }
}
