package com.solleria.greenhouse.manage;

import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.adapters.ViewPagerAdapter;
import com.solleria.greenhouse.entities.database.Room;
import com.solleria.greenhouse.entities.database.User;
import com.solleria.greenhouse.entities.database.UserRoomLink;
import com.solleria.greenhouse.repositories.HomeRepository;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import static com.solleria.greenhouse.manage.ManageHome.*;

/** The user's steps on the Manage users screens (list, Personal Details and Permissions tabs) and what they show. */
final class UserScreens {
    /**
     * Static helpers only; never instantiated.
     */
    private UserScreens() {
    }

    /** Drawer "Manage Users" (offered to Ana, admin of a router home). */
    static View open(HomeActivity home) {
        NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
        // Fails here if the item is hidden, rather than opening a screen the user could not reach.
        if (!nav.getMenu().findItem(R.id.nav_manage_user).isVisible()) throw new AssertionError("Manage Users hidden");
        return drawer(home, R.id.nav_manage_user);
    }

    /** Personal Details tab: names, e-mail (leaving it asks the server), United States, phone and passwords. */
    static View fillDetails(HomeActivity home, String email, String password) {
        // Lets pending work finish so page() returns the Personal Details tab.
        idle();
        View details = page(home).getView();
        type(details, R.id.etFirstName, "Carla");
        type(details, R.id.etLastName, "Dias");
        type(details, R.id.etUserEmail, email);
        ((Spinner) details.findViewById(R.id.spCountry)).setSelection(4);
        type(details, R.id.etTelePhone, "5550199");
        type(details, R.id.etPassword, password);
        type(details, R.id.etConfirmPassword, password);
        // Taking the focus away makes the confirm-password field lose it, so its check runs like
        // the others.
        details.findViewById(R.id.etFirstName).requestFocus();
        // Lets the server's answer to the e-mail check arrive before the caller reads errors.
        idle();
        return details;
    }

    /** "Next": the pager turns to the Permissions tab and settles; returns that tab. */
    static View next(View details) {
        details.findViewById(R.id.add_user_button).performClick();
        ViewPager pager = (ViewPager) details.findViewById(R.id.manage_home_view_pager);
        // The pager only settles after its scroll frames have run.
        frames(pager);
        // Item 1 is the Permissions tab; item 0 is Personal Details.
        return ((ViewPagerAdapter) pager.getAdapter()).getItem(1).getView();
    }

    /** Types into a field, the field taking the focus first (so the one left is checked). */
    static void type(View page, int id, String text) {
        EditText field = (EditText) page.findViewById(id);
        // Focusing first makes the previously focused field lose focus, which runs its check.
        field.requestFocus();
        field.setText(text);
    }

    /** The checkbox of a room on the Permissions tab (row 0 is the home). */
    static View room(View permissions, String name) {
        RecyclerView rows = (RecyclerView) permissions.findViewById(R.id.user_permission_recycler_view);
        // Starts at 1 to skip the home row; only rows laid out as children are searched.
        for (int i = 1; i < rows.getChildCount(); i++) {
            // The room name is in crime_date_text and its checkbox is crime_solved_check_box.
            if (text(rows.getChildAt(i), R.id.crime_date_text).equals(name)) {
                return rows.getChildAt(i).findViewById(R.id.crime_solved_check_box);
            }
        }
        throw new AssertionError("no room " + name);
    }

    /**
     * One entry per room row in screen order, the home row left out.
     */
    static List<Boolean> checks(View permissions) {
        RecyclerView rows = (RecyclerView) permissions.findViewById(R.id.user_permission_recycler_view);
        List<Boolean> checked = new ArrayList<>();
        for (int i = 1; i < rows.getChildCount(); i++) {
            checked.add(((CheckBox) rows.getChildAt(i).findViewById(R.id.crime_solved_check_box)).isChecked());
        }
        return checked;
    }

    /**
     * Every user row's e-mail in list order; this list has no header row.
     */
    static List<String> emails(View list) {
        RecyclerView users = (RecyclerView) list.findViewById(R.id.users_list);
        List<String> emails = new ArrayList<>();
        for (int i = 0; i < users.getChildCount(); i++) emails.add(text(users.getChildAt(i), R.id.list_text));
        return emails;
    }

    /** The rooms the user may use, as kept on the phone. */
    static TreeSet<String> rooms(User user) {
        // Sorted and without duplicates, so a comparison does not depend on link order.
        TreeSet<String> names = new TreeSet<>();
        for (UserRoomLink link : new HomeRepository().getAllUserRoomLinkOfAUser(user)) {
            Room room = link.getRoom();
            // Links whose room is null are left out.
            if (room != null) names.add(room.getName());
        }
        return names;
    }

    /** The room ids the user may use, as kept at the server. */
    static TreeSet<Long> serverRooms(long userId) throws Exception {
        TreeSet<Long> rooms = new TreeSet<>();
        JSONArray links = serverRows("UserRoomLink");
        for (int i = 0; i < links.length(); i++) {
            // Only rows whose User is this user; each Room id is counted once.
            if (links.getJSONObject(i).getLong("User") == userId) rooms.add(links.getJSONObject(i).getLong("Room"));
        }
        return rooms;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String error(View parent, int id) {
        CharSequence error = ((EditText) parent.findViewById(id)).getError();
        // null when the field shows no error.
        return error == null ? null : error.toString();
    }
}
