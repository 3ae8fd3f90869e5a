package com.solleria.greenhouse.account;

import com.solleria.greenhouse.Session;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.entities.database.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Test
    public void newPhoneLogsInThroughGetUserInfo() throws Exception {
        HomeActivity home = Session.home();
        assertNotNull(home);
        assertEquals(Session.EMAIL, User.listAll(User.class).get(0).getEmail());
    }
}
