/*
 * Groups a home with its room permissions as one expandable parent row. getChildItemList hands the
 * room list to the expandable recycler view, and isInitiallyExpanded makes every home start open.
 */
package com.solleria.greenhouse.entities;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.solleria.greenhouse.entities.database.Home;

import java.util.List;

public class HomePermission implements ParentListItem {

    private Home home;
    private List<RoomPermission> roomPermissionList;

    public Home getHome() {
        return home;
    }

    public void setHome(Home home) {
        this.home = home;
    }

    public void setRoomPermissionList(List<RoomPermission> roomPermissionList) {
        this.roomPermissionList = roomPermissionList;
    }

    @Override
    public List<RoomPermission> getChildItemList() {
        // Returns null until setRoomPermissionList has been called.
        return roomPermissionList;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return true;
    }
}
