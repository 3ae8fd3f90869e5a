/*
 * Lists rooms as rows with an editable title, an edit icon and a delete icon. Per-row behaviour
 * comes from a RoomRecyclerViewActionAdapterHelper, which gets the shared room list and this
 * adapter. Through the RecyclerViewAdapter interface the helper can call back into removeAt and
 * addAt to change the list. Each change also updates the helper's list, and a removal also
 * rebuilds the logged-in user's room links before the view is told.
 */
package com.solleria.greenhouse.adapters.manageHomeAdapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.adapters.adapterHelpers.RoomRecyclerViewActionAdapterHelper;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.database.Room;
import com.solleria.greenhouse.interfaces.RecyclerViewAdapter;
import com.solleria.greenhouse.utils.InitLoginParams;

import java.util.ArrayList;
import java.util.List;

public class RoomRecyclerviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerViewAdapter {

    private LayoutInflater inflater;
    /**
     * Replaced by the caller's list in the constructor and shared by reference with the caller and
     * the helper.
     */
    private List<Room> data = new ArrayList<>();
    private RoomRecyclerViewActionAdapterHelper roomRvHelper;
    private Context context;

    public RoomRecyclerviewAdapter(Context context, List<Room> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.room_custom_row, parent, false);
        // Replaced on each holder creation; until the first one, removeAt would fail on a null
        // helper.
        roomRvHelper = new RoomRecyclerViewActionAdapterHelper(data, context, this);
        ItemHolder holder = new ItemHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ItemHolder itemHolder = (ItemHolder) holder;

        // Each listener keeps the position it was bound with; rows after a removal are rebound, so
        // their listeners pick up the shifted positions.
        itemHolder.delete.setOnClickListener(roomRvHelper.getDeleteOnclickListener(position));
        itemHolder.edit.setOnClickListener(roomRvHelper.getEditOnclickListener(itemHolder.title, position));
        itemHolder.title.setOnEditorActionListener(roomRvHelper.getEditorActionListener(itemHolder.edit, itemHolder.title, position));

        // setObject must run before setTitle so the title comes from the room at this position.
        roomRvHelper.setObject(position);
        roomRvHelper.setTitle(itemHolder.title);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void removeAt(int position) {
        // Removes by index, using the int overload of remove.
        data.remove(position);
        roomRvHelper.setData(data);
        // Rebuilds the user-to-room links for the logged-in user after the room list has changed.
        InitLoginParams.initUserRoomLink(LoggedInUser.userHomeLink.getUser());
        notifyItemRemoved(position);
        // Rebinds the rows from the removed index onward, so stored positions move down; for
        // example, removing index 1 of five rooms makes the old index 2 rebind as 1.
        notifyItemRangeChanged(position, data.size());
    }

    @Override
    public void addAt(Object object) {
        data.add((Room)object);
        // The helper is null until the first holder is created, so an add before that only changes
        // the list.
        if (roomRvHelper != null) {
            roomRvHelper.setData(data);
        }
        // The new room goes at the end; for example, with three rooms it lands at index 3, and
        // size 4 minus 1 gives 3.
        notifyItemInserted(data.size()-1);
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        EditText title;
        TextView homeName;
        public ImageView edit, delete;

        public ItemHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.room_title);
            edit = itemView.findViewById(R.id.room_edit_icon);
            delete = itemView.findViewById(R.id.room_delete_icon);
            homeName = itemView.findViewById(R.id.home_name);
            // Done as the IME action gives the keyboard a done key, whose press reaches the editor
            // action listener set at bind.
            title.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
    }
}
