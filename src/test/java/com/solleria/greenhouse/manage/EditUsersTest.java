/*
 * Drives the manage-users screen of HomeActivity. Setup signs in and opens the user list with
 * helpers from ManageHome and UserScreens, and keeps the activity and list view in fields for both
 * tests. Edits go through the details page and, for another user, a permissions page. Each save is
 * checked in the toast, in the local UserRepository, and in the server's account or rows once
 * waitForCalls sees the expected count. Deletion goes through a confirm dialog and is checked on
 * the list, in the local user and room-link tables and on the server.
 */
package com.solleria.greenhouse.manage;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.Session;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.entities.database.User;
import com.solleria.greenhouse.entities.database.UserRoomLink;
import com.solleria.greenhouse.fragments.MangeUserFragment;
import com.solleria.greenhouse.repositories.UserRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Set;

import stubs.server.ApiServer;

import static com.solleria.greenhouse.Session.texts;
import static com.solleria.greenhouse.Session.toast;
import static com.solleria.greenhouse.manage.ManageHome.*;
import static com.solleria.greenhouse.manage.UserScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Manage users: Ana edits her own details and Ben's (details and rooms), and deletes Ben. */
@RunWith(RobolectricTestRunner.class)
public class EditUsersTest {
    private HomeActivity home;
    private View list;

    @Before
    public void openManageUsers() throws Exception {
        home = signIn();
        list = open(home);
    }

    @Test
    public void editYourselfAndBen() throws Exception {
        // The admin row edits the signed-in user, whose editor has one page (pager count 1) and a
        // locked email field.
        list.findViewById(R.id.home_admin_row).findViewById(R.id.edit_icon).performClick();
        idle();
        View details = page(home).getView();
        assertEquals(1, ((ViewPager) details.findViewById(R.id.manage_home_view_pager)).getAdapter().getCount());
        assertFalse(details.findViewById(R.id.etUserEmail).isEnabled());
        // The stored password is shown back in plain text.
        assertEquals(Session.PASSWORD, text(details, R.id.etPassword));
        type(details, R.id.etTelePhone, "5550177");
        details.findViewById(R.id.add_user_button).performClick();
        assertTrue(toast(), toast().contains("User info has updated Successfully"));
        waitForCalls("NewUser", 1);
        // The typed number is saved with a prefix both locally and on the server: "5550177"
        // becomes "+1 5550177".
        assertEquals("+1 5550177", new UserRepository().getUserInfoFromEmail(Session.EMAIL).getMobileNumber());
        assertEquals("+1 5550177", ApiServer.account(Session.EMAIL).getString("MobileNumber"));

        // Saving returns to the user list, so the test polls for that fragment and its view before
        // reading rows.
        Session.waitFor(() -> page(home) instanceof MangeUserFragment && page(home).getView() != null, 5000);
        RecyclerView users = (RecyclerView) page(home).getView().findViewById(R.id.users_list);
        users.getChildAt(0).findViewById(R.id.edit_icon).performClick();
        // The double tap must still leave one working editor; the checks below read whatever page
        // ends up shown.
        users.getChildAt(0).findViewById(R.id.edit_icon).performClick(); // a second tap before the editor opens
        idle();
        details = page(home).getView();
        assertEquals(BEN_PASSWORD, text(details, R.id.etPassword));
        type(details, R.id.etLastName, "Moreira");
        // next moves to the room page; checks gives each room's box in display order.
        View permissions = next(details);
        assertEquals(List.of(true, false, false), checks(permissions)); // Kitchen, Bedroom, Porch
        // Ticking Bedroom adds to the existing Kitchen access, so both rooms must be linked
        // locally and room ids 1 and 2 on the server.
        room(permissions, "Bedroom").performClick();
        permissions.findViewById(R.id.add_user_button).performClick();
        assertTrue(toast(), toast().contains("User Info Updated Successfully"));
        // A count of 2 covers this save plus the earlier self edit.
        waitForCalls("NewUser", 2);
        User ben = new UserRepository().getUserInfoFromEmail(BEN);
        // The stored user name joins the first name with the new last name.
        assertEquals("Ben Moreira", ben.getUserName());
        assertEquals(Set.of("Bedroom", "Kitchen"), rooms(ben));
        assertEquals(Set.of(1L, 2L), serverRooms(ben.getId()));
        assertEquals("Ben Moreira", ApiServer.account(BEN).getString("UserName"));
    }

    @Test
    public void deleteBen() throws Exception {
        RecyclerView users = (RecyclerView) list.findViewById(R.id.users_list);
        // Row 0 is BEN, the only other user; the signed-in admin has its own separate row.
        users.getChildAt(0).findViewById(R.id.delete_icon).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().findViewById(R.id.title_tv)).contains("User: " + BEN + " will be deleted"));
        confirm();
        waitForCalls("DeleteUser", 1);
        // After the delete the list holds no emails and shows the empty-list view.
        assertEquals(List.of(), emails(page(home).getView()));
        assertEquals(View.VISIBLE, page(home).getView().findViewById(R.id.no_device_found_1).getVisibility());
        // The lookup still returns an object for a deleted email, with a null id, so the id is
        // what is checked.
        assertNull(new UserRepository().getUserInfoFromEmail(BEN).getId());
        // 2 is the deleted user's row id; none of its room links may remain locally.
        assertEquals(0, UserRoomLink.count(UserRoomLink.class, "user = 2", null));
        // Removal on the server is polled, and a failed read counts as not yet removed.
        Session.waitFor(() -> { try { return serverRow("UserInfo", 2) == null; } catch (Exception e) { return false; } }, 5000);
        assertTrue(serverRooms(2L).isEmpty());
    }
}
