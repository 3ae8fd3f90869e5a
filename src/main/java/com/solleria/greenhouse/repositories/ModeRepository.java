/*
 * Creates and reads Mode rows with Sugar ORM, each tied to a parent device by its table id.
 * insertMode saves at once and returns the saved row. The lookups return null or a possibly empty
 * list.
 */
package com.solleria.greenhouse.repositories;

import com.solleria.greenhouse.entities.database.Mode;

import java.util.List;

public class ModeRepository {

    public ModeRepository() {
    }

    public Mode insertMode(long parentId, String modeTitle, int indoor, int outdoor, int isActive) {
        Mode newMode = new Mode();
        newMode.setParentDeviceTableId(parentId);
        newMode.setTitle(modeTitle);
        newMode.setIndoor(indoor);
        newMode.setOutdoor(outdoor);
        newMode.setIsActive(isActive);
        newMode.save();
        return newMode;
    }

    public Mode getModeById(long id) {
        Mode mode = null;
        List<Mode> modeList = Mode.find(Mode.class, "id = ?", String.valueOf(id));
        // Null when no row has this id.
        mode = modeList.size() > 0 ? modeList.get(0) : null;
        return mode;
    }

    public List<Mode> getModeListByParentDeviceId(long id) {
        List<Mode> modeList = Mode.find(Mode.class, "parent_device_table_id = ?", String.valueOf(id));
        return modeList;
    }
}
