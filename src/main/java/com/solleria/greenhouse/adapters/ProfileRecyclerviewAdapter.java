/*
 * Lists profiles in rows with an editable name field and edit and delete icons. Each row's
 * listeners come from a ProfileRecyclerViewAdapterHelper built over the same list and this
 * adapter. Through the RecyclerViewAdapter methods, removals and additions change the list, pass
 * it to the helper again and notify the RecyclerView.
 */
package com.solleria.greenhouse.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.adapters.adapterHelpers.ProfileRecyclerViewAdapterHelper;
import com.solleria.greenhouse.entities.database.Profile;
import com.solleria.greenhouse.interfaces.RecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProfileRecyclerviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerViewAdapter {

    private LayoutInflater inflater;
    private List<Profile> data = new ArrayList<>();
    private Context context;
    public RelativeLayout noProfileFoundTextView;
    public RecyclerView recyclerView;
    private ProfileRecyclerViewAdapterHelper profileRvHelper;
    /**
     * The list passed in is kept and shared with the helper, so later removeAt and addAt calls
     * edit the caller's own list object.
     */
    public ProfileRecyclerviewAdapter(Context context, List<Profile> data, RecyclerView recyclerView, RelativeLayout noProfileFound) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
        this.recyclerView = recyclerView;
        noProfileFoundTextView = noProfileFound;
        profileRvHelper = new ProfileRecyclerViewAdapterHelper(data, context,this);


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.associated_device_custom_row, parent, false);
        ItemHolder holder = new ItemHolder(view);
        return holder;


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder myitemHolder = (ItemHolder) holder;

        // Listeners capture the position at bind time, so after a removal the rows that follow
        // must be rebound to get their shifted indices.
        myitemHolder.delete.setOnClickListener(profileRvHelper.getDeleteOnclickListener(position));
        myitemHolder.edit.setOnClickListener(profileRvHelper.getEditOnclickListener(myitemHolder.title, position));
        myitemHolder.title.setOnEditorActionListener(profileRvHelper.getEditorActionListener(myitemHolder.edit, myitemHolder.title, position));
        profileRvHelper.setObject(position);
        profileRvHelper.setTitle(myitemHolder.title);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    @Override
    public void removeAt(int position) {
        data.remove(position);
        profileRvHelper.setData(data);
        notifyItemRemoved(position);
        // Rebinds rows from the removed index on, giving their position-bound listeners the new
        // indices. For example, removing index 1 of 4 moves the old index 2 to 1.
        notifyItemRangeChanged(position, data.size());
    }

    @Override
    public void addAt(Object object) {
        data.add((Profile) object);
        profileRvHelper.setData(data);
        // The new profile is appended, so its index is the new size minus one: with three profiles
        // it lands at index 3.
        notifyItemInserted(data.size() - 1);
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        EditText title;
        TextView homeName;
        public ImageView edit, delete,settings;

        public ItemHolder(View itemView) {
            super(itemView);
            title = (EditText) itemView.findViewById(R.id.list_text);
            edit = (ImageView) itemView.findViewById(R.id.edit_icon);
            delete = (ImageView) itemView.findViewById(R.id.delete_icon);
            settings=(ImageView)itemView.findViewById(R.id.settings_icon);
            // Makes the keyboard offer a Done action, which reaches the editor action listener the
            // helper supplies for this field.
            title.setImeOptions(EditorInfo.IME_ACTION_DONE);

        }
    }

}
