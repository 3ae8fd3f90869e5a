/*
 * Backs each row of the room list with edit, rename and delete actions, keeping local rooms and
 * the server in step. Every row action first calls setObject to load that row's Room into the
 * shared room field, which the rename, delete and server-response paths then read. A rename saves
 * the room as unsynced and sends a request tagged 2, and the Volley callbacks set the sync flag
 * from the reply, which setTitle shows as red or black text. A delete is confirmed in a dialog and
 * goes ahead only for an empty room when other rooms remain.
 */
package com.solleria.greenhouse.adapters.adapterHelpers;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.adapters.manageHomeAdapters.RoomRecyclerviewAdapter;
import com.solleria.greenhouse.commonvalues.CommonDialogs;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.Room;
import com.solleria.greenhouse.interfaces.RecyclerViewActionAdapterHelper;
import com.solleria.greenhouse.interfaces.SendToServer;
import com.solleria.greenhouse.interfaces.VolleyResponseActions;
import com.solleria.greenhouse.repositories.DeviceRepository;
import com.solleria.greenhouse.repositories.HomeRepository;
import com.solleria.greenhouse.utils.CustomToast;
import com.solleria.greenhouse.utils.dataSendingToServer.DataSendingRequestGenerator;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class  RoomRecyclerViewActionAdapterHelper implements RecyclerViewActionAdapterHelper,VolleyResponseActions
{
    /**
     * True while the row's name field is open for editing, so the next click on the edit icon
     * commits instead of opening.
     */
    private boolean editClicked = false;
    private Context context;
    /**
     * Room of the row last acted on; set by setObject and read by every later step, including the
     * server callbacks.
     */
    private Room room;
    private List<Room> rooms;
    private RoomRecyclerviewAdapter adapter;
    private InputMethodManager imm;
    TextView title;

    public RoomRecyclerViewActionAdapterHelper(List<Room> roomList, Context context, RoomRecyclerviewAdapter adapter)
    {
        this.rooms = roomList;
        this.context = context;
        this.adapter = adapter;
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void setObject(int position)
    {
        // Must run before any method that reads room; a position outside rooms throws from
        // List.get.
        room = rooms.get(position);
    }

    @Override
    public void setTitle(TextView tv) {
        title = tv;
        title.setText(room.getName());
        // Unsynced rooms stay red until a server reply with id 2 marks them synced through
        // updateDbAndUi.
        if(!room.isSynced())
        {
            tv.setTextColor(Color.RED);
        }
        else{
            tv.setTextColor(Color.BLACK);
        }
    }

    @Override
    public void setData(List<?> objects)
    {
        // Replaces the list setObject reads from; the unchecked cast assumes every element is a
        // Room.
        this.rooms = (List<Room>)objects;
    }

    @Override
    public View.OnClickListener getEditOnclickListener(final EditText editText, final int position)
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setObject(position);
                // The first click opens the field with the cursor at the end and the keyboard up,
                // and swaps in the done icon; the second click tries to commit the name.
                if (!editClicked)
                {
                    editText.setEnabled(true);
                    editText.setSelection(editText.getText().length());
                    editText.requestFocus();
                    imm.showSoftInput(editText, 0);
                    ((ImageView)v).setImageResource(R.drawable.edit_device_done_icon);
                }
                else{
                    updateRoomTitleIfValid((ImageView)v,editText);
                }
                editClicked = !editClicked;
            }
        };
    }

    @Override
    public View.OnClickListener getDeleteOnclickListener(final int position)
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                setObject(position);
                // showDialog returns the confirm button, the cancel button and the dialog at
                // indexes 0, 1 and 2, and the casts depend on that order.
                List<Object> dialogParams = CommonDialogs.showDialog(context,"Are you sure?",room.getName()+" will be deleted","Confirm","Cancel");
                TextView confirmButton = (TextView)dialogParams.get(0);
                TextView cancelButton =  (TextView)dialogParams.get(1);
                final Dialog dialog = (Dialog)dialogParams.get(2);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion runs only on confirm, using the room loaded when the delete
                        // icon was tapped.
                        deleteObject(position);
                        dialog.dismiss();
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        };

    }

    @Override
    public void deleteObject(final int position)
    {
        DeviceRepository dr = new DeviceRepository();
        // The router is counted too, so a room holding only a router cannot be deleted.
        List<Device> devices = dr.getActiveDevicesOfRoomIncludingRouter(room);

        // No devices and another room left means delete; no devices in the last room keeps it; any
        // device keeps it whatever the room count. Example: two empty rooms, so one is deleted; a
        // single room gets the at-least-one message.
        if (devices.size() == 0 && rooms.size()> 1) {

            // request id 1: room removed
            SendToServer apiRequest = DataSendingRequestGenerator.getRoomRemovedRequest(context,room, this, 1);
            // Request 1 is ignored by updateDbAndUi, so the local delete below goes ahead whatever
            // the server replies.
            apiRequest.sendToServer();

            new HomeRepository().deleteUserToRoom(LoggedInUser.userHomeLink.getUser(), room);
            room.delete();
            adapter.removeAt(position);
        }
        else if (devices.size() == 0){
            Toast.makeText(context,"At least one room should be in a Home",Toast.LENGTH_SHORT).show();
        }
        else{
            Toast.makeText(context,"Devices in room. Cannot delete.",Toast.LENGTH_SHORT).show();
        }
    }

    public TextView.OnEditorActionListener getEditorActionListener(final ImageView edit, final EditText title, final int position)
    {
        return new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                setObject(position);
                // The Done and Next actions commit, and so does a hardware Enter key. Returning
                // false lets the default editor handling continue.
                if ( ((event!= null)&&(event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT) )
                {
                    updateRoomTitleIfValid(edit, title);
                    // Keeps the flag matching the field: a rejected name leaves the field enabled
                    // and the flag true, so the next icon click commits again.
                    editClicked = title.isEnabled();
                }
                return false;
            }
        };
    }


    private void updateRoomTitleIfValid (ImageView v, EditText editText)
    {
        // Names are checked and stored trimmed; a blank or whitespace-only name shows the no-name
        // message and leaves the field open.
        if(editText.getText().toString().trim().length() != 0) {
            Room existingRoom =  new HomeRepository().getRoomByName(editText.getText().toString().trim());
            // A match with the room's own id is allowed. Example: renaming room 3 to a name held
            // by room 5 is refused, but saving room 3 under its current name goes through.
            if (existingRoom != null && existingRoom.getId() != room.getId()){
                CustomToast.makeText(context, "Room with same name already exists",Toast.LENGTH_SHORT).show();
            }
            else{
                editText.setEnabled(false);
                v.setImageResource(R.drawable.associated_device_edit);
                room.setName(editText.getText().toString().trim());
                // Saved as unsynced before sending, so the title turns red until the reply to
                // request 2 arrives.
                room.setIsSynced(false);
                room.save();
                // request id 2: room updated
                SendToServer apiRequest = DataSendingRequestGenerator.getNewRoomCreateRequest(context, room, this, 2);
                apiRequest.sendToServer();
            }

        } else {
                CustomToast.makeText(context, context.getResources().getString(R.string.no_name_found),Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onApiCallSuccess(int reqId, JSONObject responseJson) throws JSONException {
        updateDbAndUi(reqId,true);
    }

    @Override
    public void onApiCallFailure(int reqId, JSONObject responseJson) throws JSONException {
        (new CustomToast((context)))
                    .showToast("Sorry", "Could not connect to server "  , Toast.LENGTH_SHORT);
        // Failure and error both store the room as unsynced after the connection message, so its
        // title stays red.
        updateDbAndUi(reqId,false);
    }

    @Override
    public void onApiCallError(int reqId, VolleyError error) {

        (new CustomToast((context)))
                    .showToast("Sorry", "Could not connect to server "  , Toast.LENGTH_SHORT);

        updateDbAndUi(reqId,false);

    }

    private void updateDbAndUi(int reqId,boolean isSynced)
    {
        // Only renames (id 2) update the database and refresh the list; deletes (id 1) pass
        // through unchanged.
        if (reqId == 2){
            room.setIsSynced(isSynced);
            new HomeRepository().updateRoom(room);
            adapter.notifyDataSetChanged();
        }
    }

}
