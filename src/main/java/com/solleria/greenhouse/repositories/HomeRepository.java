/*
 * Stores and queries homes, rooms and the link rows that tie users to homes and rooms, using Sugar
 * ORM's static find, save, listAll and deleteAll calls on the entity classes. insertDefaultHome is
 * the fullest path. It picks a pass phrase that no saved home holds, consumes the phrase kept in
 * the Version row and saves the home. It then builds a default room, hands it to DeviceRepository
 * and links the logged-in user to both. The setUser* methods look up an existing link and save
 * over it, so repeated calls update one row. Methods that read LoggedInUser.userHomeLink need that
 * link and its home set first.
 */
package com.solleria.greenhouse.repositories;

import com.orm.util.NamingHelper;
import com.orm.util.ReflectionUtil;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.PassPhraseGenerator;
import com.solleria.greenhouse.entities.database.Home;
import com.solleria.greenhouse.entities.database.Room;
import com.solleria.greenhouse.entities.database.User;
import com.solleria.greenhouse.entities.database.UserHomeLink;
import com.solleria.greenhouse.entities.database.UserRoomLink;
import com.solleria.greenhouse.entities.database.Version;
import com.solleria.greenhouse.enums.MeshMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class HomeRepository
{
    /**
     * Milliseconds in an hour, held as a float so the offset division keeps fractions: a raw
     * offset of 19,800,000 ms gives 5.5.
     */
    private static final float TIMEZONE_DIVISION_FACTOR = 1000*60*60;
    private static final String DEFAULT_HOME = "MyHome";
    private static final String DEFAULT_ROOM = "MyRoom";

    /**
     * Logs the SQL column names Sugar derives from Home's persisted fields; nothing is kept on the
     * instance.
     */
    public HomeRepository()
    {
        List<Field> tableFields = ReflectionUtil.getTableFields(Home.class);
        List<String> columnName = new ArrayList<>();
        for (Field column : tableFields)
        {
            columnName.add(NamingHelper.toSQLName(column));
        }
        CustomLog.print("sugar home table columns " + columnName.toString());
    }

     /**
      * Creates a home that is active and default, with BLE mesh mode and unsynced state. Its time
      * zone is the device zone's standard offset in hours, since getRawOffset leaves out daylight
      * saving.
      */
     public void insertDefaultHome(Version currentApiVersionOfTable)
     {
         Home newDefaultHome = new Home();
         newDefaultHome.setName(DEFAULT_HOME);
         newDefaultHome.setTimeZone(TimeZone.getDefault().getRawOffset()/TIMEZONE_DIVISION_FACTOR);
         newDefaultHome.setIsActive(true);
         newDefaultHome.setIsDefault(true);
         newDefaultHome.setMeshMode(MeshMode.BLE.getMode());
         newDefaultHome.setIsInternet(true);
         newDefaultHome.setIsSynced(false);
         String passPhrase = getPassPhrase(currentApiVersionOfTable);
         newDefaultHome.setPassPhrase(passPhrase);
         // Clearing and saving the Version row means its stored phrase is handed out once; a later
         // run then generates a fresh phrase. The log below therefore prints the cleared value.
         currentApiVersionOfTable.setPassPhrase("");
         currentApiVersionOfTable.save();
         CustomLog.print("sugar passp " + currentApiVersionOfTable.getPassPhrase());
         // The home is saved before the room so it has an id for the room's home column and for
         // the link rows.
         newDefaultHome.save();
         CustomLog.print("sugar homeId "+ newDefaultHome.getName()+" "+newDefaultHome.getId());
         insertDefaultRoom(newDefaultHome);
     }

    /**
     * Returns a phrase that no saved home holds. The first candidate may be the Version row's
     * stored phrase; every retry after that is freshly generated.
     */
    private String getPassPhrase(Version currentApiVersionOfTable)
    {
        String passPhrase = generatePassPhrase(currentApiVersionOfTable);
        // Clearing the in-memory phrase makes each retry generate a new one. Without it, a stored
        // phrase already taken by a home would come back on every retry and the loop would never
        // end.
        currentApiVersionOfTable.setPassPhrase("");
        while (getHomeFromPassPhrase(passPhrase).size() != 0){
            passPhrase = generatePassPhrase(currentApiVersionOfTable);
        }
        return passPhrase;
    }

    /**
     * Returns the Version row's stored phrase unless it is empty, in which case
     * PassPhraseGenerator makes a new one.
     */
    private String generatePassPhrase(Version currentApiVersionOfTable)
    {
        return currentApiVersionOfTable.getPassPhrase().equals("") ? new PassPhraseGenerator().generatePassPhrase() : currentApiVersionOfTable.getPassPhrase();
    }

    /**
     * Builds a home like insertDefaultHome, but sets isDefault from the argument and takes one
     * generated phrase without getPassPhrase's lookup loop. It adds no room and leaves other
     * homes' default flags as they are.
     */
    public Home insertNewHome(boolean defaultValue)
    {
        Home home = new Home();
        home.setName(DEFAULT_HOME);
        home.setTimeZone(TimeZone.getDefault().getRawOffset()/TIMEZONE_DIVISION_FACTOR);
        home.setIsActive(true);
        home.setIsDefault(defaultValue);
        home.setMeshMode(MeshMode.BLE.getMode());
        home.setIsInternet(true);
        home.setIsSynced(false);
        home.setPassPhrase(new PassPhraseGenerator().generatePassPhrase());
        home.save();
        return home;
    }

    public Home getDefaultHome()
    {
        // Booleans are stored as 1 and 0, so "1" selects default homes and the first match wins.
        // With no match it returns an unsaved Home without an id, unlike getHomeById, which
        // returns null.
        List<Home> homes = Home.find(Home.class, "is_default = ?", String.valueOf(1));
        if (homes.size() == 0)
            return new Home();
        else
            return homes.get(0);
    }

    public Home getHomeById(Long homeId)
    {
        List<Home> homes = Home.find(Home.class, "id = ?", String.valueOf(homeId));
        if (homes.size() == 0)
            return null;
        else
            return homes.get(0);
    }

    private List<Home> getHomeFromPassPhrase(String passPhrase)
    {
        return  Home.find(Home.class, "pass_phrase = ?", passPhrase);
    }

    /**
     * Loads every home and saves each one with is_default and is_synced off, one save per row.
     */
    public void updateAllHomeDefaultValueFalse()
    {
        // This instance exists only to reach listAll.
        Home updateAllHomeDefaultValueFalse = new Home();
        List<Home> homeList = updateAllHomeDefaultValueFalse.listAll(Home.class);
        for(Home home: homeList)
        {
            home.setIsDefault(false);
            home.setIsSynced(false);
            home.save();
        }
    }

    /**
     * Clearing all flags first leaves homeObj as the only saved home marked default once it is
     * saved.
     */
    public void setDefaultHome(Home homeObj)
    {
        updateAllHomeDefaultValueFalse();
        homeObj.setIsDefault(true);
        homeObj.setIsSynced(false);
        homeObj.save();
    }

    public void saveHome(Home homeObj)
    {
        homeObj.save();
    }

    public void deleteAllHomes()
    {
        Home.deleteAll(Home.class);
    }

    /**
     * Flags are cleared before the new home is saved as default, so only the new home ends up
     * flagged. Unlike the default path, only a bare room is added, with no device move or user
     * links.
     */
    public Home insertNewHomeAndRoom()
    {
        updateAllHomeDefaultValueFalse();
        Home newHome = insertNewHome(true);
        insertNewRoom(newHome);
        return newHome;
    }

    private void insertDefaultRoom(Home homeObj)
    {
        Room defaultRoom = new Room();
        defaultRoom.setName(DEFAULT_ROOM);
        defaultRoom.setHome(homeObj);
        defaultRoom.setIsActive(true);
        defaultRoom.setIsSynced(false);
        // Saved before the device update and the links so they have a room id to point at.
        defaultRoom.save();

        DeviceRepository deviceRepository = new DeviceRepository();
        deviceRepository.updateAllDeviceRooms(defaultRoom);

        UserRepository userRepo = new UserRepository();
        // This is the user with login_status 1, or an unsaved User when none is logged in. It gets
        // a non-admin home link and a room link.
        User admin = userRepo.getLoggedInUser();
        setUserToHome(admin, homeObj, false);
        setUserToRoom(admin, defaultRoom);

    }

    public Room insertNewRoom(Home homeObj)
    {
        Room newRoom = new Room();
        newRoom.setName(DEFAULT_ROOM);
        newRoom.setHome(homeObj);
        newRoom.setIsActive(true);
        newRoom.setIsSynced(false);
        newRoom.save();
        return newRoom;
    }

    /**
     * Matches on name only, ignoring the home, and returns the first match or an unsaved Room.
     */
    public Room getRoomByObject(Room roomObj)
    {
        List<Room> getRoomListRet = Room.find(Room.class, "name = ? ", roomObj.getName());
        if(getRoomListRet.size() == 0)
            return new Room();
        else
            return getRoomListRet.get(0);
    }

    public List<Room> getRoomsOfHome(Home homeObj)
    {
        // The room's home column holds the home id.
        List<Room> roomListOfHome = Room.find(Room.class, "home = ?", String.valueOf(homeObj.getId()));
        return roomListOfHome;
    }

    public List<Room> getRoomsOfDefaultHomeUsers()
    {
        // Finds the users linked to the current home, then every room those users are linked to.
        // The rooms' own home is not checked, and a room linked to several such users appears once
        // per user.
        List<Room> roomListofDefaultHomeUsers = Room.findWithQuery(Room.class, "Select t3.* from user_home_link t1 "+
                "inner join user_room_link t2 on t1.user = t2.user "+
                "inner join room t3 on t2.room = t3.id "+
                "where t1.home = ?", String.valueOf(LoggedInUser.userHomeLink.getHome().getId()));
        return roomListofDefaultHomeUsers;
    }

    public void saveRoom(Room roomObj)
    {
        roomObj.save();
    }

    public void deleteAllRooms()
    {
        Room.deleteAll(Room.class);
    }

    /**
     * Returns the stored link for this user and home, or a new unsaved one, which lets
     * setUserToHome update in place instead of adding a second row.
     */
    public UserHomeLink getUserHomeLink(User userObj, Home homeObj)
    {
        List<UserHomeLink> userHomeLink = UserHomeLink.find(UserHomeLink.class, "user = ? and home = ?", String.valueOf(userObj.getId()), String.valueOf(homeObj.getId()));
        return userHomeLink.size() > 0 ? userHomeLink.get(0) : new UserHomeLink();
    }

    public UserHomeLink setUserToHome(User userObj, Home homeObj, boolean isAdmin)
    {
        UserHomeLink userHomeLink = getUserHomeLink(userObj, homeObj);
        userHomeLink.setUser(userObj);
        userHomeLink.setHome(homeObj);
        userHomeLink.setIsAdmin(isAdmin);
        userHomeLink.save();
        return userHomeLink;
    }

    public UserHomeLink getUserHomeLinkOfUser(User userObj)
    {
        // Only the first of the user's home links is returned; the result is null when the user
        // has none.
        List<UserHomeLink> userHomeLink = UserHomeLink.find(UserHomeLink.class, "user = ?", String.valueOf(userObj.getId()));
        return userHomeLink.size() > 0 ? userHomeLink.get(0) : null;
    }

    public List<UserHomeLink> getAllUserHomeLinks()
    {
        return UserHomeLink.listAll(UserHomeLink.class);
    }

    public List<UserHomeLink> getUserHomeLinkOfDefaultHome()
    {
        // Needs LoggedInUser.userHomeLink and its home set.
        return UserHomeLink.find(UserHomeLink.class, "home = ?", String.valueOf(LoggedInUser.userHomeLink.getHome().getId()));
    }

    public List<Home>  getAllHomes()
    {
        return  Home.listAll(Home.class);
    }

    public UserRoomLink getUserRoomLink(User userObj, Room roomObj)
    {
        List<UserRoomLink> userRoomLinks = UserRoomLink.find(UserRoomLink.class, "user = ? and room = ?", String.valueOf(userObj.getId()), String.valueOf(roomObj.getId()));
        return userRoomLinks.size() > 0 ? userRoomLinks.get(0) : new UserRoomLink();
    }

    /**
     * Matches on the user's email and the room's name rather than ids, so neither object needs a
     * database id. The name ordering does not choose between rows, since all matches share one
     * room name.
     */
    public UserRoomLink getUserRoomLinkFromEmail(User userObj, Room roomObj)
    {
        List<UserRoomLink> userRoomLinks = UserRoomLink.findWithQuery(UserRoomLink.class,
                "Select t1.* from user_room_link t1 "+
                        "inner join room t2 "+
                        "on t1.room = t2.id "+
                        "inner join user t3 "+
                        "on t1.user = t3.id "+
                        "where t3.email = ? and t2.name = ? "+
                        "order by t2.name asc",
                        userObj.getEmail(),roomObj.getName());
        return userRoomLinks.size() > 0 ? userRoomLinks.get(0) : new UserRoomLink();
    }

    public void saveUserHomeLink(UserHomeLink userHomeLinkObj)
    {
        userHomeLinkObj.save();
    }

    public void deleteAllUserHomeLink()
    {
        UserHomeLink.deleteAll(UserHomeLink.class);
    }

    /**
     * Lookup then save: an existing link for this pair is overwritten and marked unsynced;
     * otherwise a new link is inserted.
     */
    public void setUserToRoom(User userObj, Room roomObj)
    {

        UserRoomLink user_room_link = getUserRoomLink(userObj, roomObj);
        user_room_link.setUser(userObj);
        user_room_link.setRoom(roomObj);
        user_room_link.setIsSynced(false);
        user_room_link.save();
    }

    public void deleteUserToRoom(User userObj, Room roomObj)
    {
        UserRoomLink userRoomLinkObj = getUserRoomLink(userObj, roomObj);
        userRoomLinkObj.delete();
    }

    public List<UserRoomLink> getAllUserRoomLinkOfAUser(User userObj)
    {
        // Links come back ordered by room name, and the inner join keeps only links whose room row
        // exists.
        List<UserRoomLink> userRoomLinks = UserRoomLink.findWithQuery(UserRoomLink.class, "Select t1.* from user_room_link t1 "+
                "inner join room t2 "+
                "on t1.room = t2.id "+
                "where t1.user = ? "+
                "order by t2.name asc", String.valueOf(userObj.getId()));
        // An empty result is replaced by a one-item list holding a blank UserRoomLink. Callers
        // always get a non-empty list and must recognize the blank entry.
        if(userRoomLinks.size() <=0)
        {
            userRoomLinks.add(new UserRoomLink());
            return userRoomLinks;
        }
        return userRoomLinks;
    }

    public List<UserRoomLink> getAllUserRoomLinkOfDefaultHome()
    {
        // Selects links whose room belongs to the current home, whichever user holds them.
        return UserRoomLink.findWithQuery(UserRoomLink.class, "Select t1.* from user_room_link t1 "+
                "inner join room t2 "+
                "on t1.room = t2.id "+
                "where t2.home = ?",
                String.valueOf(LoggedInUser.userHomeLink.getHome().getId()));
    }

    public List<UserRoomLink> getAllUserRoomLinks()
    {
        return UserRoomLink.listAll(UserRoomLink.class);
    }

    public List<UserHomeLink> getAllUserHomeLinkOfAUser(User userObj)
    {
        List<UserHomeLink> userHomeLinks = UserHomeLink.find(UserHomeLink.class, "user = ? ", String.valueOf(userObj.getId()));
        // The same placeholder rule as getAllUserRoomLinkOfAUser applies: no links yields a list
        // with one blank UserHomeLink.
        if(userHomeLinks.size() <= 0)
        {
            userHomeLinks.add(new UserHomeLink());
            return userHomeLinks;
        }
        return userHomeLinks;
    }

    public void deleteAllUserRoomLinkOfAUser(User userObj)
    {
        UserRoomLink.deleteAll(UserRoomLink.class, "user = ? ", String.valueOf(userObj.getId()));
    }

    public void deleteAllUserHomeLinkOfAUser(User userObj)
    {
        UserHomeLink.deleteAll(UserHomeLink.class, "user = ? ", String.valueOf(userObj.getId()));
    }

    public List<Room> getAllRooms()
    {
        return  Room.listAll(Room.class);
    }

    public void saveUserRoomLink(UserRoomLink userRoomLinkObj)
    {
        userRoomLinkObj.save();
    }

    public void deleteAllUserRoomLink()
    {
        UserRoomLink.deleteAll(UserRoomLink.class);
    }

    public Room getRoomByName(String roomName)
    {
        List<Room> roomList = Room.find(Room.class, "name = ?", String.valueOf(roomName));
        // Returns null on a miss, unlike getRoomByObject, which returns an unsaved Room.
        return roomList.size() > 0 ? roomList.get(0) : null ;
    }

    public void updateRoom(Room roomObj)
    {
        roomObj.save();
    }

    public void updateHome(Home homeObj)
    {
        homeObj.save();
    }

    public void updateUserHomeLink(UserHomeLink userHomeLink)
    {
        userHomeLink.save();
    }

    public void updateUserRoomLink(UserRoomLink userRoomLink)
    {
        userRoomLink.save();
    }
}
