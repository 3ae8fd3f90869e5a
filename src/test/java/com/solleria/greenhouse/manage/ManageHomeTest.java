/*
 * Each test drives the Manage Home screen through the helpers of this package. signIn seeds a home
 * with three rooms, and optionally a router and a switch, both in Kitchen. The drawer then opens
 * the screen, and tab lets the pager settle before returning one tab's view. After acting on a
 * row, a test checks three places: the local database, the in-memory LoggedInUser state, and the
 * rows ApiServer keeps. open must run first, because it sets the home and container fields that
 * tab reads.
 */
package com.solleria.greenhouse.manage;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.Session;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.adapters.ViewPagerAdapter;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.database.Home;
import com.solleria.greenhouse.entities.database.Room;
import com.solleria.greenhouse.entities.database.UserRoomLink;
import com.solleria.greenhouse.repositories.HomeRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.server.ApiServer;

import static com.solleria.greenhouse.Session.texts;
import static com.solleria.greenhouse.Session.toast;
import static com.solleria.greenhouse.manage.ManageHome.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Drawer "Manage Home": the Home and Rooms tabs (on a tall screen, so that every row is laid out). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class ManageHomeTest {
    private HomeActivity home;
    /**
     * The view the drawer returns for Manage Home; it holds the pager that tab looks up.
     */
    private View container;

    @Test
    public void renameHome() throws Exception {
        open(true);
        // Tab 0 is the Home tab, and its list has one row because the seed has one home.
        View row = ((RecyclerView) tab(0)).getChildAt(0);
        EditText title = (EditText) row.findViewById(R.id.home_title);
        View edit = row.findViewById(R.id.home_edit_icon);
        assertEquals("Green House", title.getText().toString());
        // The first click puts the title into edit mode; the second click, with whitespace-only
        // text, is expected to be refused with the no_name_found toast.
        edit.performClick();
        title.setText("  ");
        edit.performClick();
        assertTrue(toast(), toast().contains(home.getString(R.string.no_name_found)));

        // This time the rename is committed through the keyboard's Done action rather than the
        // edit icon.
        edit.performClick();
        title.setText("Green Villa");
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The local and server assertions below only hold once UpdateHome has reached the server.
        waitForCalls("UpdateHome", 1);
        assertEquals("Green Villa", Home.findById(Home.class, 1L).getName());
        // Index 0 is the seeded home, the only row in the server's Home table.
        assertEquals("Green Villa", ApiServer.dataSet(Session.EMAIL).getJSONArray("Home")
                .getJSONObject(0).getString("Name"));
        // The synced flag is polled because it may change after the call is recorded.
        Session.waitFor(() -> Home.findById(Home.class, 1L).isSynced(), 5000);
    }

    @Test
    public void addRenameAndDeleteRooms() throws Exception {
        open(true);
        View rooms = tab(1);
        // roomNames sorts, so the seeded order Kitchen, Bedroom, Porch does not matter.
        assertEquals(List.of("Bedroom", "Kitchen", "Porch"), roomNames(rooms));
        assertEquals(home.getString(R.string.no_name_found), add(rooms, " "));
        // The duplicate check ignores case: "kitchen" is refused against the seeded "Kitchen".
        assertEquals("Duplicate name. Please enter another name", add(rooms, "kitchen"));
        // Neither refused name reached the server.
        assertFalse(ApiServer.calls().contains("NewRoom"));

        add(rooms, "Garage");
        waitForCalls("NewRoom", 1);
        assertEquals(List.of("Bedroom", "Garage", "Kitchen", "Porch"), roomNames(rooms));
        // The new room is found by name so that its generated id can be checked at the server.
        Room garage = new HomeRepository().getRoomByName("Garage");
        assertTrue(LoggedInUser.rooms.stream().anyMatch(r -> r.getName().equals("Garage")));
        assertEquals("Garage", serverRow("Room", garage.getId()).getString("Name"));
        // This is a text match on the server's links, for example "Room":4 for a room with id 4.
        assertTrue(serverRows("UserRoomLink").toString().contains("\"Room\":" + garage.getId()));

        // roomRow only sees laid-out rows, which is why the test runs on a tall screen.
        View garageRow = roomRow(rooms, "Garage");
        EditText title = (EditText) garageRow.findViewById(R.id.room_title);
        View edit = garageRow.findViewById(R.id.room_edit_icon);
        edit.performClick();
        title.setText("Bedroom");
        edit.performClick();
        // A rename that clashes with another room gets its own message, unlike add's duplicate
        // toast.
        assertEquals("Room with same name already exists", toast());
        edit.performClick();
        title.setText("Garden");
        edit.performClick();
        // The rename also goes out as NewRoom, so that endpoint's count rises to 2.
        waitForCalls("NewRoom", 2);
        assertEquals("Garden", Room.findById(Room.class, garage.getId()).getName());
        assertEquals("Garden", serverRow("Room", garage.getId()).getString("Name"));

        roomRow(rooms, "Kitchen").findViewById(R.id.room_delete_icon).performClick();
        confirm();
        // Both seeded devices are in Kitchen (room 1), so deleting it is refused after the
        // confirmation.
        assertEquals("Devices in room. Cannot delete.", toast());
        roomRow(rooms, "Garden").findViewById(R.id.room_delete_icon).performClick();
        // The confirmation dialog names the room being deleted.
        assertTrue(texts(ShadowDialog.getLatestDialog().findViewById(R.id.title_tv)).contains("Garden will be deleted"));
        confirm();
        waitForCalls("DeleteRoom", 1);
        assertEquals(List.of("Bedroom", "Kitchen", "Porch"), roomNames(rooms));
        assertNull(Room.findById(Room.class, garage.getId()));
        Session.waitFor(() -> {
            // serverRow may throw while the data set changes; that is treated as "not yet".
            try { return serverRow("Room", garage.getId()) == null; } catch (Exception e) { return false; }
        }, 5000);
        // The room's local user links are removed together with the room.
        assertEquals(0, UserRoomLink.count(UserRoomLink.class, "room = ?", new String[]{String.valueOf(garage.getId())}));
    }

    @Test
    public void theLastRoomStays() throws Exception {
        // With no devices, nothing blocks deleting a room, so only the last-room rule is left to
        // test.
        open(false);
        View rooms = tab(1);
        for (String name : List.of("Bedroom", "Porch")) {
            roomRow(rooms, name).findViewById(R.id.room_delete_icon).performClick();
            confirm();
        }
        // Both deletions must reach the server before the third attempt, so that Kitchen is the
        // only room left.
        waitForCalls("DeleteRoom", 2);
        roomRow(rooms, "Kitchen").findViewById(R.id.room_delete_icon).performClick();
        confirm();
        assertEquals("At least one room should be in a Home", toast());
        // The refusal leaves the list unchanged.
        assertEquals(List.of("Kitchen"), roomNames(rooms));
    }

    // ---------------------------------------------------------------- the user's steps

    private void open(boolean devices) throws Exception {
        home = signIn(devices);
        container = drawer(home, R.id.nav_manage_home);
    }

    /** The view of a tab of the pager, once it has settled. */
    private View tab(int position) {
        ViewPager pager = (ViewPager) container.findViewById(R.id.manage_home_view_pager);
        // frames lets the pager's scroll settle, so the tab's fragment has a view.
        frames(pager);
        return ((ViewPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    // ---------------------------------------------------------------- what is shown

    private static View roomRow(View rooms, String name) {
        RecyclerView list = (RecyclerView) rooms.findViewById(R.id.room_list);
        frames(list);
        // Only exact title matches count, and only among rows currently laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.room_title)).getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        // An AssertionError fails the test when no shown row has that name.
        throw new AssertionError("no room " + name);
    }

    /** The rooms listed, sorted (the list keeps the order of the user's room links). */
    private static List<String> roomNames(View rooms) {
        // The frames run first so the list reflects the latest change before it is read.
        frames(rooms);
        RecyclerView list = (RecyclerView) rooms.findViewById(R.id.room_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.room_title)).getText().toString());
        }
        // A null comparator sorts names in their natural String order.
        names.sort(null);
        return names;
    }
}
