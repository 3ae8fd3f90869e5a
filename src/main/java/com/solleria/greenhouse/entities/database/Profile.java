package com.solleria.greenhouse.entities.database;

import com.orm.SugarRecord;

/**
 * Sugar ORM record for a named profile of a user, with a synced flag.
 */
public class Profile extends SugarRecord {
    /**
     * Sugar keeps a related record by its row id, so the User has to be saved for this link to
     * hold.
     */
    private User user;
    private String profileName;
    /**
     * False on a new profile until setIsSynced.
     */
    private boolean isSynced;

    public Profile() {
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setIsSynced(boolean synced) {
        isSynced = synced;
    }
}
