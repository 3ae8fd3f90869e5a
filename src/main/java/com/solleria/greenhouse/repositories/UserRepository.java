/*
 * Reads and writes User rows through Sugar ORM, finding users by login flag, email, email with
 * password, id, or a link to the current home. Single-user lookups return the first match, or an
 * unsaved User when nothing matches, rather than null. The constructor resolves the column names
 * Sugar derives from User's fields and stores them in static fields shared by every instance.
 */
package com.solleria.greenhouse.repositories;

import com.orm.util.NamingHelper;
import com.orm.util.ReflectionUtil;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.database.User;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class UserRepository
{
    private static String COL_COUNTRY;
    private static String COL_EMAIL;
    private static String COL_LOGIN_STATUS;
    private static String COL_MOBILE_NUMBER;
    private static String COL_PASSWORD;
    private static String COL_REG_STATUS;
    private static String COL_SEX;
    private static String COL_USER_NAME;


    public UserRepository()
    {
        List<Field> tableFields = ReflectionUtil.getTableFields(User.class);
        List<String> columnName = new ArrayList<>();
        for (Field column : tableFields)
        {
            columnName.add(NamingHelper.toSQLName(column));
        }
        // Column names are taken by position in the reflected field list, so adding, removing or
        // reordering User fields shifts them. A list with fewer than eight entries throws
        // IndexOutOfBoundsException. Each construction overwrites the shared static values.
        COL_USER_NAME = columnName.get(7);
        COL_EMAIL = columnName.get(1);
        COL_MOBILE_NUMBER = columnName.get(3);
        COL_PASSWORD = columnName.get(4);
        COL_COUNTRY = columnName.get(0);
        COL_SEX = columnName.get(6);
        COL_REG_STATUS = columnName.get(5);
        COL_LOGIN_STATUS = columnName.get(2);
    }

    public User getRegisteredUserInfo()
    {
        List<User> usr = User.listAll(User.class);
        // Returns the first stored user, whichever it is, or an unsaved User when the table is
        // empty.
        return usr.size() == 0 ? new User() : usr.get(0);
    }

    public List<User> getAllUserInfo()
    {
        List<User> usr = User.listAll(User.class);
        return usr;
    }

    public List<User> getUsersOfDefaultHome()
    {
        // Returns users that have a link row to the current home; a user with several such links
        // appears once per link. Needs LoggedInUser.userHomeLink set.
        List<User> usr = User.findWithQuery(User.class, "SELECT t1.* FROM user t1 "+
                "inner join user_home_link t2 on t1.id = t2.user "+
                "where home = ?", String.valueOf(LoggedInUser.userHomeLink.getHome().getId()));
        return usr;
    }

    public void insertUser(User userObj)
    {
        userObj.save();
    }

    public void updateUser(User userObj, boolean loginFlag)
    {
        userObj.setLoginStatus(loginFlag);
        userObj.save();
    }

    public void updateUserPassword(User userObj, String password)
    {
        userObj.setPassword(password);
        userObj.save();
    }

    public User getLoggedInUser()
    {
        // login_status is stored as 1 for true, and the first such user is taken.
        List<User> loggedInUserList = User.find(User.class, "login_status = ? ", String.valueOf(1));
        return loggedInUserList.size() == 0 ? new User() : loggedInUserList.get(0);
    }

    public User getUserObject(User userObj)
    {
        List<User> loggedInUserList = User.find(User.class, "email = ? ", userObj.getEmail());
        return loggedInUserList.size() == 0 ? new User() : loggedInUserList.get(0);
    }

    public User getUserInfoFromEmail(String email)
    {
        List<User> loggedInUserList = User.find(User.class, "email = ?", email);
        return loggedInUserList.size() == 0 ? new User() : loggedInUserList.get(0);
    }
    public User getUserInfo(String email, String encryptedPassword)
    {
        // The password is compared with the stored column exactly as passed in, with no
        // transformation here.
        List<User> loggedInUserList = User.find(User.class, "email = ? AND password = ? ", email, encryptedPassword);
        return loggedInUserList.size() == 0 ? new User() : loggedInUserList.get(0);
    }

    public List<User> getAllUserExceptLoggedInUser(User userObj)
    {
        // Every user whose id differs from the given user's id.
        return User.find(User.class, "id != ? ", String.valueOf(userObj.getId()));
    }

    public void deleteUser(User userObj)
    {
        User.deleteAll(User.class, "id = ? ", String.valueOf(userObj.getId()));
    }

    public void deleteAllUsers()
    {
        User.deleteAll(User.class);
    }

    public void updateUser(User userObj)
    {
        userObj.save();
    }
}
