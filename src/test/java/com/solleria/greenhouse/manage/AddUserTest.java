/*
 * Tests the manage-users screens, signing in and opening the users list before each test. The
 * first test checks the list, fills a new user's details, waits for the server's e-mail check,
 * grants one room and adds the user. It then checks the toast, the sign-up mail, the local user
 * and password, the home and room links on both sides, and the refreshed list. The second test
 * walks the checks for empty details, a taken e-mail, a bad phone, short or mismatched passwords
 * and no room chosen, ending with no user created.
 */
package com.solleria.greenhouse.manage;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Spinner;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.Session;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.adapters.ViewPagerAdapter;
import com.solleria.greenhouse.entities.database.User;
import com.solleria.greenhouse.fragments.MangeUserFragment;
import com.solleria.greenhouse.repositories.HomeRepository;
import com.solleria.greenhouse.repositories.UserRepository;
import com.solleria.greenhouse.utils.EncryptionDecryption;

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

/** Manage users: the list, and Ana adding Carla with room permissions. */
@RunWith(RobolectricTestRunner.class)
public class AddUserTest {
    /**
     * The e-mail of the user being added, which is not part of the seeded home.
     */
    private static final String CARLA = "carla@home.example";
    private HomeActivity home;
    private View list;

    @Before
    public void openManageUsers() throws Exception {
        home = signIn();
        // open returns the users list view that both tests read and click.
        list = open(home);
    }

    @Test
    public void listAndAddUserWithRoomPermissions() throws Exception {
        // Before the add, only the seeded member is listed, and the admin row shows the signed-in
        // account separately.
        assertEquals(List.of(BEN), emails(list));
        assertEquals(Session.EMAIL, text(list.findViewById(R.id.home_admin_row), R.id.list_text));

        list.findViewById(R.id.button_add).performClick();
        View details = fillDetails(home, CARLA, "carla-pw");
        // Typing the e-mail triggers one IsUserExist call; waitForCalls waits until the server has
        // counted it.
        waitForCalls("IsUserExist", 1);
        // Next is pressed only once the details tab holds the server's answer.
        awaitUniqueUser((ViewPager) details.findViewById(R.id.manage_home_view_pager));
        View permissions = next(details);
        // All three room boxes start unchecked.
        assertEquals(List.of(false, false, false), checks(permissions));
        room(permissions, "Porch").performClick();
        permissions.findViewById(R.id.add_user_button).performClick();
        waitForCalls("NewUser", 1);
        assertTrue(toast(), toast().contains("User Info Added Successfully"));
        // Waits for the mail and for the pager to return to the users list with its view built.
        Session.waitFor(() -> !ApiServer.mails().isEmpty() && page(home) instanceof MangeUserFragment
                && page(home).getView() != null, 10000);

        ApiServer.Mail mail = ApiServer.mails().get(0);
        assertEquals(CARLA, mail.to);
        assertEquals("Smart Home Sign Up Confirmation", mail.subject);
        assertTrue(mail.body, mail.body.contains("Password: carla-pw"));
        // The sync is asynchronous, so the local row is read only once it is marked synced.
        Session.waitFor(() -> new UserRepository().getUserInfoFromEmail(CARLA).isSynced(), 5000);
        User carla = new UserRepository().getUserInfoFromEmail(CARLA);
        // The password is stored encrypted, and decrypting it with the app's key string gives back
        // the typed one.
        assertEquals("carla-pw", EncryptionDecryption.decryptString(carla.getPassword(), "ENCRYPTION_KEY_PLACEHOLDER"));
        // The new user's single home link is not an admin link.
        assertFalse(new HomeRepository().getAllUserHomeLinkOfAUser(carla).get(0).isAdmin());
        assertEquals(Set.of("Porch"), rooms(carla));
        // serverRooms lists the server's room ids for the user; the one checked room is id 3
        // there.
        assertEquals(Set.of(3L), serverRooms(carla.getId()));
        // The name entered by fillDetails reaches the server account.
        assertEquals("Carla Dias", ApiServer.account(CARLA).getString("UserName"));
        // The refreshed list shows both e-mails in this order.
        assertEquals(List.of(BEN, CARLA), emails(page(home).getView()));
    }

    @Test
    public void detailsAndPermissionChecks() throws Exception {
        list.findViewById(R.id.button_add).performClick();
        // idle runs the fragment change from the add click before the details page is read.
        idle();
        View details = page(home).getView();
        ViewPager pager = (ViewPager) details.findViewById(R.id.manage_home_view_pager);
        View permissions = next(details); // nothing filled in: the pager goes back, the Permissions tab has no user
        assertEquals(0, pager.getCurrentItem());
        assertEquals("First name is required", error(details, R.id.etFirstName));
        permissions.findViewById(R.id.add_user_button).performClick();
        // Without details, the permissions tab refuses to add; the toast text ends with a space.
        assertEquals("Fill User details first! ", toast());

        // This e-mail already belongs to a member, so the check reports a duplicate in a dialog.
        fillDetails(home, BEN, "short");
        waitForCalls("IsUserExist", 1);
        String duplicate = home.getString(R.string.duplicate_user);
        // Waits until the newest dialog's view tree contains the duplicate-user text.
        Session.waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(duplicate), 5000);
        ((Spinner) details.findViewById(R.id.spCountry)).setSelection(0); // Bangladesh: 01x numbers of 11 digits
        // The confirmation differs from "short", which at 5 characters is also below the minimum
        // of 6.
        type(details, R.id.etConfirmPassword, "other");
        details.findViewById(R.id.etFirstName).requestFocus();
        // Next is refused, so the pager stays on page 0 and each field shows its error.
        next(details);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("This is not a valid mobile number", error(details, R.id.etTelePhone));
        assertEquals("Minimum 6 characters required", error(details, R.id.etPassword));
        assertEquals("Passwords don't match", error(details, R.id.etConfirmPassword));

        // "Next" checked the taken e-mail again: its answer comes back before the next e-mail is typed
        long checks = ApiServer.calls().stream().filter("IsUserExist"::equals).count();
        // waitFor polls until 500 ms have passed, with a 2 s limit.
        long settled = System.currentTimeMillis() + 500;
        Session.waitFor(() -> System.currentTimeMillis() > settled, 2000);
        fillDetails(home, CARLA, "carla-pw");
        waitForCalls("IsUserExist", (int) checks + 1);
        awaitUniqueUser(pager);
        permissions = next(details);
        permissions.findViewById(R.id.add_user_button).performClick();
        // A user with no room is refused before any server call.
        assertTrue(toast(), toast().contains("Select at least one room"));
        assertFalse(ApiServer.calls().contains("NewUser"));
        // The lookup returns an object with a null id, not null, when no local row exists.
        assertNull(new UserRepository().getUserInfoFromEmail(CARLA).getId());
    }

    /** Waits until the Personal details tab has taken the server's answer that the e-mail is free. */
    private static void awaitUniqueUser(ViewPager pager) throws Exception {
        // Item 0 of the pager is the personal details fragment whose flag is read.
        Object details = ((ViewPagerAdapter) pager.getAdapter()).getItem(0);
        // uniqueUser is private, so reflection is used, and setAccessible makes it readable.
        java.lang.reflect.Field unique = details.getClass().getDeclaredField("uniqueUser");
        unique.setAccessible(true);
        Session.waitFor(() -> {
            try {
                return unique.getBoolean(details);
            } catch (IllegalAccessException e) {
                // Access was granted above, so this path is not expected; it surfaces as a test
                // failure.
                throw new AssertionError(e);
            }
        }, 5000);
    }
}
