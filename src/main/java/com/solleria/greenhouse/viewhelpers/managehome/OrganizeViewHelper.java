/*
 * Drives the organize screen, where devices are dragged between two lists. Spinner adapters offer
 * rooms, or rooms plus device types. Their selection listeners fill a ListView with a
 * CustomOrganizeListViewAdapter, or clear it when the placeholder is chosen. The drag-to listener
 * reassigns a dropped device to selectedRoom, saves it locally as unsynced, appends it and sends a
 * room-update request. The drag-from listener removes the dragged row from its source list once
 * the drop lands on another view. The listeners share dropId and selectedRoom, so a real room must
 * be picked through getRoomItemSelectedListener before drops can be applied.
 */
package com.solleria.greenhouse.viewhelpers.managehome;

import android.content.ClipData;
import android.content.Context;
import android.view.DragEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.adapters.CustomSpinnerAdapter;
import com.solleria.greenhouse.adapters.adapterHelpers.CustomSpinnerHelper;
import com.solleria.greenhouse.adapters.manageHomeAdapters.CustomOrganizeListViewAdapter;
import com.solleria.greenhouse.entities.CustomSpinnerObject;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.Room;
import com.solleria.greenhouse.interfaces.SendToServer;
import com.solleria.greenhouse.interfaces.VolleyResponseActions;
import com.solleria.greenhouse.repositories.DeviceRepository;
import com.solleria.greenhouse.utils.CustomToast;
import com.solleria.greenhouse.utils.dataSendingToServer.DataSendingRequestGenerator;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrganizeViewHelper {

    /**
     * Id of the last list view a drag entered; both drag listeners write it. The source list
     * compares its own id against it to tell whether the drop landed elsewhere. It starts at -1
     * until some drag enters a view.
     */
    int dropId = -1;

    /**
     * Set only by getRoomItemSelectedListener. Read by both drag listeners as the room the target
     * list shows.
     */
    Room selectedRoom;
    List<Device> selectedDevices;

    Context context;

    public OrganizeViewHelper(Context con) {
        this.context = con;
    }

    public CustomSpinnerAdapter getRoomAndDeviceSpinnerAdapter() {
        // One spinner mixes both kinds of item: the room list built with the "Select" option,
        // followed by every device type appended after it.
        List<CustomSpinnerObject> allSpinnerObjects = new CustomSpinnerHelper(true, "Select").getRoomSpinnerObject();
        List<CustomSpinnerObject> deviceTypeSpinnerObject = new CustomSpinnerHelper().getAllDeviceTypes();

        for(CustomSpinnerObject spinnerObj: deviceTypeSpinnerObject) {
            allSpinnerObjects.add(spinnerObj);
        }

        return new CustomSpinnerAdapter(context, R.layout.spinner_item, R.id.spinner_text, allSpinnerObjects);
    }

    public CustomSpinnerAdapter getRoomSpinnerAdapter() {
        List<CustomSpinnerObject> customRoomSpinnerObjects = new CustomSpinnerHelper(true, "Select").getRoomSpinnerObject();
        return new CustomSpinnerAdapter(context, R.layout.spinner_item, R.id.spinner_text, customRoomSpinnerObjects);
    }

    /**
     * For the source list, which may show either a room or a device type. The longTouchListener
     * flag is handed unchanged to each adapter it builds.
     */
    public AdapterView.OnItemSelectedListener getRoomAndDeviceItemSelectedListener(final ListView listView, final boolean longTouchListener) {
        AdapterView.OnItemSelectedListener roomAndDeviceSelectionListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                CustomSpinnerObject selectedSpinnerItem = (CustomSpinnerObject) adapterView.getSelectedItem();

                // An item with id -1 counts as no choice: the list gets a null adapter. A drop
                // onto a list in that state shows the "Select room" toast.
                if(selectedSpinnerItem.getId() != -1) {
                    // Device-type items are told apart by their type string. Their id is a device
                    // type id, while other items carry a Room object instead.
                    if(selectedSpinnerItem.getType().equals("deviceType")) {
                        selectedDevices = new DeviceRepository().getActiveDevicesbyDeviceTypeOfDefaultHome(selectedSpinnerItem.getId());
                    } else {
                        Room room = (Room) selectedSpinnerItem.getObject();
                        selectedDevices = getDevices(room);
                    }

                    populateDeviceListView(listView, selectedDevices, longTouchListener);
                } else {
                    listView.setAdapter(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };

        return roomAndDeviceSelectionListener;
    }


    /**
     * For the target list. Unlike the mixed listener, it records the chosen room in selectedRoom,
     * which decides where dropped devices are moved.
     */
    public AdapterView.OnItemSelectedListener getRoomItemSelectedListener(final ListView listView, final boolean longTouchListener) {
        AdapterView.OnItemSelectedListener roomAndDeviceSelectionListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                CustomSpinnerObject selectedSpinnerItem = (CustomSpinnerObject) adapterView.getSelectedItem();

                if(selectedSpinnerItem.getId() != -1) {
                    selectedRoom = (Room) selectedSpinnerItem.getObject();

                    List<Device> selectedDevicesRoom = getDevices(selectedRoom);

                    populateDeviceListView(listView, selectedDevicesRoom, longTouchListener);

                } else {
                    listView.setAdapter(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };

        return roomAndDeviceSelectionListener;
    }

    public View.OnDragListener getDragFromListener() {
        View.OnDragListener onDragListener = new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                switch (event.getAction()) {
                    case DragEvent.ACTION_DROP:
                        break;
                    // Android sends the drag-ended event to every view that accepted the drag
                    // start, and these listeners accept all events. getResult is true when the
                    // drop target's listener returned true, and the id check skips the case where
                    // the drop landed back on this same list.
                    case DragEvent.ACTION_DRAG_ENDED:
                        if(event.getResult() && v.getId() != dropId) {
                            ListView view = (ListView) v;
                            CustomOrganizeListViewAdapter adapter = (CustomOrganizeListViewAdapter) view.getAdapter();

                            // The adapter's dragViewPosition field picks the row being dragged, so
                            // this relies on the adapter having set it when the drag began.
                            Device device = adapter.getItem(adapter.dragViewPosition);

                            // Mirrors the target's same-room check. A device already in
                            // selectedRoom is added to neither list, so it stays in the source
                            // list too.
                            if(device.getRoom().getId() != selectedRoom.getId()) {
                                adapter.data.remove(adapter.dragViewPosition);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        break;

                    case DragEvent.ACTION_DRAG_STARTED:
                        break;
                    case DragEvent.ACTION_DRAG_ENTERED:
                        dropId = v.getId();
                        break;
                    case DragEvent.ACTION_DRAG_EXITED:
                        break;
                    case DragEvent.ACTION_DRAG_LOCATION:
                        break;
                }

                return true;
            }
        };

        return  onDragListener;
    }

    public View.OnDragListener getDragToListener() {
        View.OnDragListener onDragListener = new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                switch (event.getAction()) {
                    case DragEvent.ACTION_DROP:
                        ListView view = (ListView) v;
                        CustomOrganizeListViewAdapter adapter = (CustomOrganizeListViewAdapter) view.getAdapter();
                        if(adapter != null) {
                            // The first clip item holds the device as JSON text. Gson rebuilds a
                            // separate Device object from it, so the changes below apply to that
                            // copy, not to the source adapter's row.
                            ClipData.Item deviceItem = event.getClipData().getItemAt(0);
                            Device device = new Gson().fromJson(deviceItem.getText().toString(), Device.class);

                            if(device.getRoom().getId() != selectedRoom.getId()) {
                                // Don't add device if it is dropped into the same room
                                device.setRoom(selectedRoom);
                                device.setIsSynced(false);
                                // The device is saved locally with its new room and synced set to
                                // false before the server is contacted. The failure callbacks
                                // below only show a toast, so the local move stands either way.
                                device.save();
                                adapter.data.add(device);
                                adapter.notifyDataSetChanged();

                                // Request id 1. The success callback does nothing, so the device
                                // stays marked unsynced locally even after the server accepts the
                                // change.
                                SendToServer deviceRoomUpdateVolleyReq = DataSendingRequestGenerator.getDeviceRoomUpdatedRequest(context, device, new VolleyResponseActions() {
                                    @Override
                                    public void onApiCallSuccess(int reqId, JSONObject responseJson) throws JSONException {

                                    }

                                    @Override
                                    public void onApiCallFailure(int reqId, JSONObject responseJson) throws JSONException {
                                        new CustomToast(context).showToast("Sorry", "Could not connect to server ", Toast.LENGTH_SHORT);
                                    }

                                    @Override
                                    public void onApiCallError(int reqId, VolleyError error) {
                                        new CustomToast(context).showToast("Sorry", "Could not connect to server ", Toast.LENGTH_SHORT);
                                    }
                                }, 1);

                                deviceRoomUpdateVolleyReq.sendToServer();
                            }

                        } else {
                            CustomToast.makeText(context, "Select room", Toast.LENGTH_SHORT).show();
                        }

                        break;
                    case DragEvent.ACTION_DRAG_STARTED:
                        break;
                    case DragEvent.ACTION_DRAG_ENTERED:
                        // A list with no room chosen never becomes the drop id. The source list
                        // then still treats the drop as landing elsewhere.
                        if(((ListView)  v).getAdapter() != null) {
                            dropId = v.getId();
                        }
                        break;
                    case DragEvent.ACTION_DRAG_EXITED:
                        break;
                    case DragEvent.ACTION_DRAG_ENDED:
                        break;
                    case DragEvent.ACTION_DRAG_LOCATION:
                        break;
                }

                return true;
            }
        };

        return  onDragListener;
    }

    /**
     * Each call builds a fresh adapter around the given list, replacing any previous one on the
     * view.
     */
    private void populateDeviceListView(ListView view, List<Device> devices, boolean longTouchListener) {
        CustomOrganizeListViewAdapter listAdapter = new CustomOrganizeListViewAdapter(context, devices, longTouchListener);
        view.setAdapter(listAdapter);

    }

    /**
     * The repository call includes the room's router among its active devices, so routers show up
     * as draggable rows too.
     */
    private List<Device> getDevices(Room room) {
        List<Device> selectedDevices = new DeviceRepository().getActiveDevicesOfRoomIncludingRouter(room);
        return selectedDevices;
    }

}
