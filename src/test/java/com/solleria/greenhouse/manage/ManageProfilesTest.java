/*
 * A single test drives the Manage Profiles page from sign-in. It checks that blank and duplicate
 * names are refused, that a profile can be renamed, and that deleting every profile brings back
 * the empty-list view. Results are read from the RecyclerView's laid-out rows and from the local
 * Profile table, where the profiles stay unsynced. The row and names helpers run frames first so
 * that the list shows the latest change.
 */
package com.solleria.greenhouse.manage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.database.Profile;
import com.solleria.greenhouse.repositories.ProfileRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.solleria.greenhouse.Session.toast;
import static com.solleria.greenhouse.manage.ManageHome.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Drawer "Manage Profiles": Ana adds, renames and deletes profiles (kept on the phone only). */
@RunWith(RobolectricTestRunner.class)
public class ManageProfilesTest {

    @Test
    public void addRenameAndDeleteProfiles() throws Exception {
        HomeActivity home = signIn();
        View page = drawer(home, R.id.nav_manage_profiles);
        // no_device_found is the page's empty-list view, shown while the user has no profiles.
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_device_found).getVisibility());

        assertEquals(home.getString(R.string.no_name_found), add(page, "  "));
        add(page, "Away");
        add(page, "Night");
        // An exact repeat of a name is refused, so the list stays at two profiles.
        assertEquals("Profile with same name already exists", add(page, "Night"));
        assertEquals(List.of("Away", "Night"), names(page));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.no_device_found).getVisibility());
        // The profiles are looked up by the user of the signed-in home link; the first one is
        // stored as not synced.
        List<Profile> kept = new ProfileRepository().getProfileListOfAUser(LoggedInUser.userHomeLink.getUser());
        assertEquals(2, kept.size());
        assertFalse(kept.get(0).isSynced());

        // Row 1 is Night, because the list keeps the order in which profiles were added.
        View night = row(page, 1);
        EditText title = (EditText) night.findViewById(R.id.list_text);
        night.findViewById(R.id.edit_icon).performClick();
        title.setText("Away");
        night.findViewById(R.id.edit_icon).performClick();
        // A rename onto another profile's name gets the same refusal that add gives.
        assertEquals("Profile with same name already exists", toast());
        night.findViewById(R.id.edit_icon).performClick();
        title.setText("Holiday");
        night.findViewById(R.id.edit_icon).performClick();
        // kept.get(1) is Night only if the repository returns profiles in the order they were
        // added.
        assertEquals("Holiday", Profile.findById(Profile.class, kept.get(1).getId()).getProfileName());

        // Row 0 is deleted and confirmed on each pass; the loop runs twice, for left equal to 2
        // and then 1.
        for (int left = 2; left > 0; left--) {
            row(page, 0).findViewById(R.id.delete_icon).performClick();
            confirm();
        }
        assertEquals(List.of(), names(page));
        // The whole Profile table is empty, not just the user's list.
        assertEquals(0, Profile.count(Profile.class));
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_device_found).getVisibility());
    }

    private static View row(View page, int position) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerView);
        frames(list);
        // getChildAt returns null for a position past the last laid-out row.
        return list.getChildAt(position);
    }

    /**
     * Unlike the room helper, these names are not sorted, so the order asserted is the display
     * order.
     */
    private static List<String> names(View page) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerView);
        frames(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.list_text)).getText().toString());
        }
        return names;
    }
}
