package com.solleria.greenhouse.manage;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.Session;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.entities.database.User;
import com.solleria.greenhouse.fragments.MangeUserFragment;
import com.solleria.greenhouse.repositories.HomeRepository;
import com.solleria.greenhouse.repositories.UserRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ApiServer;

import static com.solleria.greenhouse.manage.ManageHome.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ManageUsersTest {

    /** Manage users lists Ben; Ana adds Carla with the Porch only: NewUser, the links, the credentials e-mail. */
    @Test
    public void addUserWithRoomPermissions() throws Exception {
        long t0 = System.currentTimeMillis();
        HomeActivity home = signIn();
        System.err.println("T signIn " + (System.currentTimeMillis() - t0));
        View list = drawer(home, R.id.nav_manage_user);
        RecyclerView users = (RecyclerView) list.findViewById(R.id.users_list);
        assertEquals(1, users.getAdapter().getItemCount());
        assertEquals(BEN, ((TextView) users.getChildAt(0).findViewById(R.id.list_text)).getText().toString());
        assertEquals(Session.EMAIL, ((TextView) list.findViewById(R.id.home_admin_row).findViewById(R.id.list_text)).getText().toString());

        System.err.println("T list " + (System.currentTimeMillis() - t0));
        list.findViewById(R.id.button_add).performClick();
        idle();
        View page = page(home).getView();
        type(page, R.id.etFirstName, "Carla");
        type(page, R.id.etLastName, "Dias");
        type(page, R.id.etUserEmail, "carla@home.example");
        page.findViewById(R.id.etTelePhone).requestFocus(); // leaving the e-mail asks the server
        waitForCalls("IsUserExist", 1);
        System.err.println("T exist " + (System.currentTimeMillis() - t0));
        ((android.widget.Spinner) page.findViewById(R.id.spCountry)).setSelection(4);
        idle();
        type(page, R.id.etTelePhone, "5550199");
        type(page, R.id.etPassword, "carla-pw");
        type(page, R.id.etConfirmPassword, "carla-pw");
        page.findViewById(R.id.add_user_button).performClick();
        ViewPager pager = (ViewPager) page.findViewById(R.id.manage_home_view_pager);
        frames(pager);
        assertEquals(1, pager.getCurrentItem());
        System.err.println("T next " + (System.currentTimeMillis() - t0));
        View permissions = ((android.support.v4.app.Fragment) ((com.solleria.greenhouse.adapters.ViewPagerAdapter) pager.getAdapter()).getItem(1)).getView();
        RecyclerView rooms = (RecyclerView) permissions.findViewById(R.id.user_permission_recycler_view);
        System.err.println("T rows " + rooms.getChildCount() + " " + texts(rooms));
        // the Porch only
        for (int i = 0; i < rooms.getChildCount(); i++) {
            View row = rooms.getChildAt(i);
            TextView name = (TextView) row.findViewById(R.id.crime_date_text);
            if (name != null && name.getText().toString().equals("Porch")) {
                row.findViewById(R.id.crime_solved_check_box).performClick();
            }
        }
        permissions.findViewById(R.id.add_user_button).performClick();
        { java.lang.reflect.Field f = ViewPager.class.getDeclaredField("mScrollState"); f.setAccessible(true);
          System.err.println("T state " + f.get(pager) + " scrollX " + pager.getScrollX() + " w " + pager.getWidth() + " errs " + ((EditText) page.findViewById(R.id.etUserEmail)).getError()+ ((EditText) page.findViewById(R.id.etPassword)).getError()+ ((EditText) page.findViewById(R.id.etTelePhone)).getError()+ ((EditText) page.findViewById(R.id.etConfirmPassword)).getError()); }
        idle(); System.err.println("T toast " + toast() + " user " + ((com.solleria.greenhouse.adapters.ViewPagerAdapter) pager.getAdapter()).getUser());
        waitForCalls("NewUser", 1);
        waitForCalls("SendEmail", 1);
        idle();
        System.err.println("T done " + (System.currentTimeMillis() - t0) + " " + toast() + " " + ApiServer.calls() + ApiServer.mails());
        User carla = new UserRepository().getUserInfoFromEmail("carla@home.example");
        System.err.println("T carla " + carla + " " + new HomeRepository().getAllUserRoomLinkOfAUser(carla) + " " + new HomeRepository().getAllUserHomeLinkOfAUser(carla));
        System.err.println("T server " + serverRows("UserInfo") + serverRows("UserRoomLink") + serverRows("UserHomeLink"));
        System.err.println("T page " + page(home) + " " + ApiServer.account("carla@home.example"));
    }

    /** Frames as the screen would draw them: the pager's scroll runs on and settles. */
    private static void frames(View view) {
        for (int i = 0; i < 50; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            view.computeScroll();
        }
    }

    private static void type(View page, int id, String text) {
        EditText field = (EditText) page.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }
}
