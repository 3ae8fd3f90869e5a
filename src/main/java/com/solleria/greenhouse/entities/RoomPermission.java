package com.solleria.greenhouse.entities;

import com.solleria.greenhouse.entities.database.Room;

/**
 * A room and its checkbox state on the user-permission screen; the child item of HomePermission.
 */
public class RoomPermission {
    private Room room;
    /**
     * False until setIsChecked, so every room starts unchecked.
     */
    private boolean isChecked;

    public RoomPermission() {
    }

    public Room getRoom() {
        return room;
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean checked) {
        isChecked = checked;
    }
}
