/*
 * Reads, saves and deletes Profile rows through Sugar ORM, finding them by owning user id or by
 * profile name.
 */
package com.solleria.greenhouse.repositories;

import com.solleria.greenhouse.entities.database.Profile;
import com.solleria.greenhouse.entities.database.User;

import java.util.ArrayList;
import java.util.List;

public class ProfileRepository
{
    public List<Profile> getProfileListOfAUser(User userObj)
    {
        List<Profile> profileList = Profile.find(Profile.class, "user = ?", String.valueOf(userObj.getId()));
        // An empty result is swapped for a fresh empty ArrayList, so callers get an empty list
        // rather than a blank placeholder.
        if(profileList.size() <= 0)
        {
            profileList = new ArrayList<>();
            return profileList;
        }
        return profileList;
    }

    public void updateProfile(Profile profileObj)
    {
        profileObj.save();
    }

    public Profile getProfileByName(String profileName)
    {
        List<Profile> getProfileList = Profile.find(Profile.class, "profile_name = ?", String.valueOf(profileName));
        // Returns the first match by name, or null.
        return getProfileList.size() > 0 ? getProfileList.get(0) : null;
    }

    public void deleteProfile(Profile profileObj)
    {
        Profile.delete(profileObj);
    }
}
