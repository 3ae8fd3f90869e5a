/*
 * Lists users by email, marking unsynced ones in red, with edit and delete icons on each row. Edit
 * opens AddUserFragment in update mode with the user serialised to JSON. Delete asks for
 * confirmation, removes the user's home and room links and the user from local storage, sends a
 * removal request to the server and hands the row's position to Delete. Each row holder is also
 * the callback for that request and shows a toast when it fails or errors.
 */
package com.solleria.greenhouse.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.commonvalues.CommonDialogs;
import com.solleria.greenhouse.dialogs.Delete;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.database.User;
import com.solleria.greenhouse.fragments.AddUserFragment;
import com.solleria.greenhouse.interfaces.SendToServer;
import com.solleria.greenhouse.interfaces.VolleyResponseActions;
import com.solleria.greenhouse.repositories.HomeRepository;
import com.solleria.greenhouse.repositories.UserRepository;
import com.solleria.greenhouse.utils.CustomToast;
import com.solleria.greenhouse.utils.dataSendingToServer.DataSendingRequestGenerator;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    /**
     * Empty until the constructor replaces it with the caller's list, which removeAt then edits in
     * place.
     */
    List<User> data = Collections.emptyList();
    Context context;
    private HomeActivity parentAcitivity;
    Resources resources;
    FragmentTransaction fragmentTransaction;

    public UsersAdapter(Context context, List<User> data, Resources resources, HomeActivity parentActivity, FragmentTransaction fragmentTransaction) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
        this.resources = resources;
        this.parentAcitivity = parentActivity;
        this.fragmentTransaction = fragmentTransaction;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.users_custom_row, parent, false);
        // Each row is forced left to right, whatever the app's layout direction.
        view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        ItemHolder holder = new ItemHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemHolder myitemHolder = (ItemHolder) holder;

        String current = data.get(position).getEmail();
        myitemHolder.title.setText(current);
        // Unsynced users are shown in red. Synced users get the row's original text colours back.
        if(!data.get(position).isSynced()){
            myitemHolder.title.setTextColor(Color.RED);
        } else {
            myitemHolder.title.setTextColor(myitemHolder.defaultTitleColors);
        }

    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Removes the row and rebinds the following rows so their text matches the shifted list.
     */
    public void removeAt(int position) {
        data.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, data.size());
    }

    /**
     * Listeners are set once per holder in the constructor. They look up the user through
     * getAdapterPosition at click time, so they follow the row as items move.
     */
    class ItemHolder extends RecyclerView.ViewHolder implements VolleyResponseActions {
        TextView title;
        ColorStateList defaultTitleColors;
        ImageView edit, delete;
        RelativeLayout layout;

        public ItemHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.list_text);
            // Captured before any bind can turn the text red; onBindViewHolder restores it for
            // synced users on recycled rows.
            defaultTitleColors = title.getTextColors();
            edit = (ImageView) itemView.findViewById(R.id.edit_icon);
            delete = (ImageView) itemView.findViewById(R.id.delete_icon);
            layout = (RelativeLayout) itemView.findViewById(R.id.custom_row);

            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // AddUserFragment receives "userType" set to "update" and the whole user as a
                    // Gson JSON string under "user".
                    bundle.putString("userType", "update");
                    User user = data.get(getAdapterPosition());
                    String userString = new Gson().toJson(user);
                    bundle.putString("user", userString);
                    AddUserFragment addRoom = new AddUserFragment();
                    addRoom.setArguments(bundle);
                    // A transaction commits once, so each click begins its own.
                    FragmentTransaction fragmentTransaction = parentAcitivity.getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.listcontainer, addRoom);
                    fragmentTransaction.addToBackStack("addUser").commit();

                   // Sets the whole window left to right after the fragment swap is committed.
                   parentAcitivity.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);


                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // CommonDialogs.showDialog returns the confirm button, the cancel button and
                    // the dialog at indices 0, 1 and 2, which the casts below rely on.
                    List<Object> dialogParams = CommonDialogs.showDialog(UsersAdapter.this.context, "Are you sure?", "User: " + data.get(getAdapterPosition()).getEmail() + " will be deleted", "Confirm", "Cancel");
                    final TextView confirmButton = (TextView) dialogParams.get(0);
                    final TextView cancelButton = (TextView) dialogParams.get(1);
                    final Dialog dialogc = (Dialog) dialogParams.get(2);


                    confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The position is read again when Confirm is tapped, not when the
                            // dialog opened.
                            deleteUser(data.get(getAdapterPosition()), getAdapterPosition());
                            dialogc.dismiss();

                        }
                    });

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogc.dismiss();

                        }
                    });


                }
            });


        }
        /**
         * Order: the user's room and home links are removed locally, and the removal request is
         * sent with this holder as callback and type 1. Then the remaining link counts are logged,
         * the user is deleted locally, and Delete gets the adapter position as its id.
         */
        private void deleteUser(User user, int id){
            UserRepository userRepository=new UserRepository();
            HomeRepository homeRepository=new HomeRepository();
            homeRepository.deleteAllUserRoomLinkOfAUser(user);
            homeRepository.deleteAllUserHomeLinkOfAUser(user);
            SendToServer sendToServer= DataSendingRequestGenerator.getUserRemovedRequest(context,user,this,1);
            sendToServer.sendToServer();
            CustomLog.print("user delete "+homeRepository.getAllUserRoomLinkOfAUser(user).size()+" "+homeRepository.getAllUserHomeLinkOfAUser(user).size());
            userRepository.deleteUser(user);
            new Delete(parentAcitivity, "", id).deleteDevice(3);
        }
        /**
         * A successful reply needs no action here.
         */
        @Override
        public void onApiCallSuccess(int type, JSONObject response) throws JSONException {

        }

        /**
         * Failure and network error show the same toast; neither handler undoes the local
         * deletion.
         */
        @Override
        public void onApiCallFailure(int type, JSONObject response) throws JSONException {
            new CustomToast(context).showToast("Sorry", "Could not connect to server ", Toast.LENGTH_SHORT);
        }

        @Override
        public void onApiCallError(int type, VolleyError error) {
            new CustomToast(context).showToast("Sorry", "Could not connect to server ", Toast.LENGTH_SHORT);
        }
    }
}
