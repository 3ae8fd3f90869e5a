/*
 * Shows a single home as one row with an editable title and an edit icon. The constructor builds
 * the list from that one home. Title text, the edit click and the editor action all come from a
 * HomeRecyclerViewActionAdapterHelper, which gets the list, the context and this adapter. The
 * helper is created in onCreateViewHolder, so binding relies on at least one holder having been
 * created first.
 */
package com.solleria.greenhouse.adapters.manageHomeAdapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.adapters.adapterHelpers.HomeRecyclerViewActionAdapterHelper;
import com.solleria.greenhouse.entities.database.Home;

import java.util.ArrayList;
import java.util.List;

public class HomeRecyclerviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * Starts out holding only the home given to the constructor; the same list object is handed to
     * the helper.
     */
    private List<Home> homes = new ArrayList<>();
    private HomeRecyclerViewActionAdapterHelper homeRvHelper;
    private Context context;

    public HomeRecyclerviewAdapter(Context context, Home home) {
        inflater = LayoutInflater.from(context);
        homes.add(home);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.home_custom_row, parent, false);
        // Each new holder replaces the helper with a fresh one over the same list, and later binds
        // use the newest helper.
        homeRvHelper = new HomeRecyclerViewActionAdapterHelper(homes, context, this);
        ItemHolder holder = new ItemHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        // setObject must come first, so that setTitle writes the title of the home at this
        // position.
        homeRvHelper.setObject(position);
        homeRvHelper.setTitle(itemHolder.title);
        // The listeners keep the position given at bind time, so they act on the home at that
        // index.
        itemHolder.edit.setOnClickListener(homeRvHelper.getEditOnclickListener(itemHolder.title, position));
        itemHolder.title.setOnEditorActionListener(homeRvHelper.getEditorActionListener(itemHolder.edit, itemHolder.title, position));
    }

    @Override
    public int getItemCount() {
        return homes.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        EditText title;
        ImageView edit;

        public ItemHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.home_title);
            edit = itemView.findViewById(R.id.home_edit_icon);
        }
    }
}
