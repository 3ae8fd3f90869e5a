/*
 * Manages the room screen for the logged-in user's home. It shows the home name and a room list
 * backed by LoggedInUser.rooms, and adds rooms through a dialog. Confirming the dialog checks the
 * name, then saves the room locally as unsynced, links it to the user, adds it to the adapter and
 * sends a create request. Server callbacks mark the room synced or unsynced and refresh the list
 * through the roomAdapter field, so setRecyclerView must run before any response arrives.
 */
package com.solleria.greenhouse.viewhelpers.managehome;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.adapters.manageHomeAdapters.RoomRecyclerviewAdapter;
import com.solleria.greenhouse.commonvalues.CommonDialogs;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.database.Home;
import com.solleria.greenhouse.entities.database.Room;
import com.solleria.greenhouse.interfaces.SendToServer;
import com.solleria.greenhouse.interfaces.VolleyResponseActions;
import com.solleria.greenhouse.repositories.HomeRepository;
import com.solleria.greenhouse.utils.CustomToast;
import com.solleria.greenhouse.utils.InitLoginParams;
import com.solleria.greenhouse.utils.dataSendingToServer.DataSendingRequestGenerator;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomViewHelper implements VolleyResponseActions {

    /**
     * Captured once, when the helper is created, from the shared logged-in state. A later change
     * of home there is not seen by this helper.
     */
    private final Home home = LoggedInUser.userHomeLink.getHome();
    private HomeRepository homeRepository = new HomeRepository();
    private View view;
    private Context context;

    /**
     * Last created room; each server callback points this field at its own room before
     * updateDbAndUi reads it.
     */
    Room room;


    /**
     * Assigned only in setRecyclerView. updateDbAndUi notifies this field, not the adapter passed
     * to the click listeners.
     */
    RoomRecyclerviewAdapter roomAdapter;

    public RoomViewHelper(View v, Context context) {
        view = v;
        this.context = context;
    }

    public void setAddButtonText (TextView addButton) {
        addButton.setText("+ Add Room");
    }

    public void setHomeText (TextView homeTextView) {
        homeTextView.setText(home.getName());
    }

    public RoomRecyclerviewAdapter setRecyclerView() {
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.room_list);
        // The adapter is given the shared LoggedInUser.rooms list rather than a query result.
        roomAdapter = new RoomRecyclerviewAdapter(context, LoggedInUser.rooms);
        rv.setAdapter(roomAdapter);
        rv.setLayoutManager(new LinearLayoutManager(context));

        return roomAdapter;
    }

    public View.OnClickListener getAddRoomButtonOnclickListener(final RoomRecyclerviewAdapter roomAdapter) {
        View.OnClickListener addBtnOnclickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The returned list is positional: index 0 is the confirm button and index 1 is
                // the dialog, matching the casts below.
                List<Object> dialogParams  = CommonDialogs.inflateAddDialog(context, home.getName());

                TextView confirmBtn = (TextView) dialogParams.get(0);
                final Dialog dialog = (Dialog) dialogParams.get(1);

                confirmBtn.setOnClickListener(getConfirmBtnOnclickListener(dialog, roomAdapter));
            }
        };

        return addBtnOnclickListener;
    }

    private View.OnClickListener getConfirmBtnOnclickListener(final Dialog dialog, final RoomRecyclerviewAdapter roomAdapter) {
        View.OnClickListener addBtnOnclickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText roomNameEt = (EditText) dialog.findViewById(R.id.name_tv);
                // Trimmed first, so a name of only spaces becomes empty and gets the no-name
                // toast.
                String newRoomName = roomNameEt.getText().toString().trim();

                if(newRoomName.length() != 0) {

                    boolean isRoomNamePreviouslyUsed = false;
                    // Duplicates are checked against the stored rooms of the home, ignoring case.
                    // For example, "kitchen" is rejected when "Kitchen" exists.
                    List<Room> rooms = homeRepository.getRoomsOfHome(home);
                    for (Room room: rooms) {
                        if(room.getName().equalsIgnoreCase(newRoomName)) {
                            isRoomNamePreviouslyUsed = true;
                            break;
                        }
                    }

                    if(!isRoomNamePreviouslyUsed) {

                        // createNewRoom assigns the room field, which addAt and the API call read
                        // next, so it has to come first.
                        createNewRoom(newRoomName);
                        dialog.dismiss();
                        roomAdapter.addAt(room);

                        // Rebuilds the user-room link after the new room has been linked to the
                        // user, so shared state includes it.
                        InitLoginParams.initUserRoomLink(LoggedInUser.userHomeLink.getUser());

                        makeNewRoomApiCall(room);

                    } else {
                        CustomToast.makeText(context, "Duplicate name. Please enter another name", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    CustomToast.makeText(context, context.getResources().getString(R.string.no_name_found), Toast.LENGTH_SHORT).show();
                }
            }
        };

        return addBtnOnclickListener;
    }

    /**
     * The room is saved and linked before any network call, with synced set to false until the
     * server answers.
     */
    private void createNewRoom(String newRoomName) {
        room = new Room();
        room.setHome(home);
        room.setName(newRoomName);
        room.setIsActive(true);
        room.setIsSynced(false);

        homeRepository.saveRoom(room);

        homeRepository.setUserToRoom(LoggedInUser.userHomeLink.getUser(), room);
    }

    /**
     * The room is captured per call, so if two rooms are added before either response returns,
     * each response still updates its own room.
     */
    private void makeNewRoomApiCall(final Room room) {
        VolleyResponseActions callback = new VolleyResponseActions() {
            @Override
            public void onApiCallSuccess(int reqId, JSONObject responseJson) throws JSONException {
                RoomViewHelper.this.room = room;
                RoomViewHelper.this.onApiCallSuccess(reqId, responseJson);
            }

            @Override
            public void onApiCallFailure(int reqId, JSONObject responseJson) throws JSONException {
                RoomViewHelper.this.room = room;
                RoomViewHelper.this.onApiCallFailure(reqId, responseJson);
            }

            @Override
            public void onApiCallError(int reqId, VolleyError error) {
                RoomViewHelper.this.room = room;
                RoomViewHelper.this.onApiCallError(reqId, error);
            }
        };
        // Request id 1 is the only id updateDbAndUi acts on.
        SendToServer apiRequest = DataSendingRequestGenerator.getNewRoomCreateRequest(context, room, callback, 1);
        apiRequest.sendToServer();
    }

    @Override
    public void onApiCallSuccess(int reqId, JSONObject responseJson) throws JSONException {
        updateDbAndUi(reqId, true);
    }

    @Override
    public void onApiCallFailure(int reqId, JSONObject responseJson) throws JSONException {
        new CustomToast(context).showToast("Sorry", "Could not connect to server", Toast.LENGTH_SHORT);
        updateDbAndUi(reqId, false);
    }

    @Override
    public void onApiCallError(int reqId, VolleyError error) {
        // Failure and error are handled the same way: a toast, then the room is stored as not
        // synced.
        new CustomToast(context).showToast("Sorry", "Could not connect to server", Toast.LENGTH_SHORT);
        updateDbAndUi(reqId, false);
    }

    private void updateDbAndUi(int reqId, boolean isSynced) {
        // Responses with any other request id leave the database and list untouched.
        if(reqId == 1) {
            room.setIsSynced(isSynced);
            new HomeRepository().updateRoom(room);
            InitLoginParams.initUserRoomLink(LoggedInUser.userHomeLink.getUser());
            roomAdapter.notifyDataSetChanged();
        }
    }

}
