/*
 * Shows homes as expandable rows and their rooms as child rows, each with a checkbox, and keeps
 * the two levels in step. Tapping a home sets every room of that home to the home's new state.
 * Tapping a room toggles it and recomputes its home's checkbox, which ends up checked only when
 * every room is checked. The fields homePermission and homeParentViewHolder name the home that
 * setCheckedOnChild, getAllRoomHolders and isAllRoomChecked act on, so each caller sets them
 * first. Maps from home to parent holder and from child holder to room find the rows currently
 * bound.
 */
package com.solleria.greenhouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.HomePermission;
import com.solleria.greenhouse.entities.RoomPermission;
import com.solleria.greenhouse.utils.HomeParentViewHolder;
import com.solleria.greenhouse.utils.RoomChildViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermssionsExpandableAdapter extends ExpandableRecyclerAdapter<HomeParentViewHolder, RoomChildViewHolder> {
    private LayoutInflater mInflater;
    private boolean isHomeCheceked=false;
    /**
     * Current home and its row, shared by the helper methods below and overwritten on each parent
     * bind and each click.
     */
    private HomePermission homePermission;
    private HomeParentViewHolder homeParentViewHolder;
    private List<ParentListItem> homeList;
    private int homePosition;
    /**
     * Child holders bound since the last collapse, each listed once, for setCheckedOnChild to
     * refresh.
     */
    private List<RoomChildViewHolder> roomChildViewHolderList=new ArrayList<RoomChildViewHolder>();
    /**
     * Each holder maps from at most one home, because a recycled holder's old entry is dropped on
     * bind.
     */
    private Map<ParentListItem, HomeParentViewHolder> homeParentViewHolderMap=new HashMap<ParentListItem, HomeParentViewHolder>();
    /**
     * Child holder to the room it last displayed, since holders are recycled across rooms.
     */
    private Map<RoomChildViewHolder, RoomPermission> roomChildViewHolderMap=new HashMap<RoomChildViewHolder, RoomPermission>();
    private boolean firstTime =true;
    public PermssionsExpandableAdapter(Context context, List<ParentListItem> itemList) {
        super(itemList);
        mInflater = LayoutInflater.from(context);
        homeList=itemList;

    }

    @Override
    public HomeParentViewHolder onCreateParentViewHolder(ViewGroup viewGroup) {
        View crimeView = mInflater.inflate(R.layout.list_item_home_parent, viewGroup, false);
        return new HomeParentViewHolder(crimeView);
    }

    @Override
    public RoomChildViewHolder onCreateChildViewHolder(ViewGroup viewGroup) {
        View policeOfficerView = mInflater.inflate(R.layout.list_item_room_child, viewGroup, false);
        return new RoomChildViewHolder(policeOfficerView);
    }

    @Override
    public void onBindParentViewHolder(HomeParentViewHolder homeParentViewHolder, int position, ParentListItem parentListItem) {
        // Kept in a field because setCheckedOnChild and isAllRoomChecked read it later. The click
        // listeners set it to their own home before calling them.
        homePermission = (HomePermission) parentListItem;
        final HomePermission boundHome = homePermission;

        homeParentViewHolder.mCrimeTitleTextView.setText(homePermission.getHome().getName());
        // The checkbox starts from the holder's isChecked1 value, not from the rooms.
        isHomeCheceked=homeParentViewHolder.isChecked1;

        homeParentViewHolder.mCrimeSolvedCheckBox.setChecked(isHomeCheceked);
        this.homeParentViewHolder=homeParentViewHolder;
        final HomeParentViewHolder boundHolder = homeParentViewHolder;
        // Drops the entry that still pairs this recycled holder with the home it showed before.
        homeParentViewHolderMap.values().remove(boundHolder);
        homeParentViewHolderMap.put(boundHome, boundHolder);

        homeParentViewHolder.mCrimeSolvedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        // A click listener, not the change listener, so setChecked calls from isAllRoomChecked or
        // a rebind never cascade to the rooms.
        homeParentViewHolder.mCrimeSolvedCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag follows the clicked checkbox, which has already toggled, and the
                // children are set to that value.
                homePermission = boundHome;
                PermssionsExpandableAdapter.this.homeParentViewHolder = boundHolder;
                isHomeCheceked=boundHolder.mCrimeSolvedCheckBox.isChecked();
                setCheckedOnChild(isHomeCheceked);
            }
        });

        CustomLog.print("parent home "+position);



    }
    /**
     * Writes the value into every room of the current home, then updates only the tracked holders
     * showing one of those rooms. Other rows read the value from their room on their next bind.
     */
    private void setCheckedOnChild(boolean checkedOnChild){

        List<RoomPermission> roomPermissionList=getAllRoomHolders();


        for(RoomPermission room:roomPermissionList){
            room.setIsChecked(checkedOnChild);
        }

        for(RoomChildViewHolder roomChildViewHolder:roomChildViewHolderList){
            if(roomPermissionList.contains(roomChildViewHolderMap.get(roomChildViewHolder))){
                roomChildViewHolder.mCrimeSolvedCheckBox.setChecked(checkedOnChild);
            }
        }




    }

    /**
     * Returns the current home's rooms, cast unchecked from its child item list.
     */
    public List<RoomPermission> getAllRoomHolders(){
        return (List)homePermission.getChildItemList();
    }

    @Override
    public void onBindChildViewHolder(RoomChildViewHolder roomChildViewHolder, int position, Object childListItem) {
        final RoomPermission roomPermission = (RoomPermission) childListItem;
        CustomLog.print("parent child room "+roomPermission.getRoom().getName()+" "+roomPermission.isChecked());
        roomChildViewHolder.mCrimeDateText.setText(roomPermission.getRoom().getName().toString());

        roomChildViewHolder.mCrimeSolvedCheckBox.setChecked(roomPermission.isChecked());
        // Each holder is added once and the room it now shows is recorded. The list is only
        // emptied in collapseParent.
        roomChildViewHolderMap.put(roomChildViewHolder, roomPermission);
        if(!roomChildViewHolderList.contains(roomChildViewHolder)){
            roomChildViewHolderList.add(roomChildViewHolder);
        }
        // On the first child bind only, syncs the checkbox of whatever home homePermission holds
        // now, which is the last one bound or clicked.
        if(firstTime){
            isAllRoomChecked();

            firstTime=false;
        }
        roomChildViewHolder.mCrimeSolvedCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the stored flag rather than reading the checkbox. It then makes current
                // the first home in homeList that owns this room and has a bound holder. With no
                // match, no home checkbox changes.
                roomPermission.setIsChecked(!roomPermission.isChecked());
                for(ParentListItem home:homeList){
                    if(home.getChildItemList().contains(roomPermission)&&homeParentViewHolderMap.containsKey(home)){
                        homePermission=(HomePermission) home;
                        homeParentViewHolder=homeParentViewHolderMap.get(home);
                        isAllRoomChecked();
                        break;
                    }
                }

            }
        });

    }

    /**
     * Compares neighbours. With [true, true, true], isSame stays true and the home is checked.
     * With [true, false, true], the loop stops at the first pair and the home is cleared. With
     * [false, false], the rooms agree and the home takes false.
     */
    private void isAllRoomChecked(){
        List<RoomPermission> roomPermissionList=getAllRoomHolders();
        boolean isSame=true;

        for(int i=0;i<roomPermissionList.size()-1;i++){
            if(roomPermissionList.get(i).isChecked()!=roomPermissionList.get(i+1).isChecked()) {
                isSame = false;
                break;
            }

        }
        // Here isSame stays true for zero or one room. With zero rooms, the home checkbox is cleared.
        if(isSame && !roomPermissionList.isEmpty()){
            homeParentViewHolder.mCrimeSolvedCheckBox.setChecked(roomPermissionList.get(0).isChecked());
        }

        else{
            homeParentViewHolder.mCrimeSolvedCheckBox.setChecked(false);
        }
    }




    @Override
    public void collapseParent(ParentListItem parentListItem) {
        super.collapseParent(parentListItem);
        // Stops setCheckedOnChild touching rows of the collapsed home; the holder-to-room map is
        // kept.
        roomChildViewHolderList.clear();
    }

    @Override
    public void expandParent(ParentListItem parentListItem) {
        super.expandParent(parentListItem);

    }

    @Override
    protected Object getListItem(int position) {
        return super.getListItem(position);
    }

}
