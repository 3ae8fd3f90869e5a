/*
 * Keeps the app's local SQLite database: the constructor builds the Version insert, onCreate
 * creates every table and seeds one Version row plus two VersionDetails rows, and onUpgrade
 * replays schema steps. Insert text for VersionDetails is rebuilt into one shared static string
 * before each execSQL, so every build must be followed by its execSQL before the next build. The
 * helper methods clear rows, reset AUTOINCREMENT counters through sqlite_sequence, and read column
 * maxima, so callers can wipe device data while Version, VersionDetails and UserInfo survive.
 */
package com.solleria.greenhouse.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solleria.greenhouse.commonvalues.AppInfo;
import com.solleria.greenhouse.enums.DeviceType;

public class DatabaseManager extends SQLiteOpenHelper
{
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "SmartHomeLite";
    /**
     * Static but assigned in each constructor call, so every instance shares the last value set.
     */
    private static String APP_NAME;
    private static final String APP_VERSION = AppInfo.APP_VERSION;
    private static final String DELETE_ASSOCIATED_DEVICE_TABLE = "DROP TABLE IF EXISTS Device";
    private static final String DELETE_CHANNEL_CONFIG_TABLE = "DROP TABLE IF EXISTS Channel";
    private static final String CREATE_CHANNEL_CONFIG_TABLE = "CREATE TABLE IF NOT EXISTS Channel " +
            "( Id INTEGER PRIMARY KEY AUTOINCREMENT" +
            " , DeviceTableId INTEGER" +
            " , ChannelNo INTEGER" +
            " , LoadType INTEGER" +
            " , LoadName TEXT" +
            " , FOREIGN KEY (DeviceTableId) REFERENCES Device(DeviceId)" +
            " )";


    private static final String CREATE_CHANNEL_STATUS_TABLE = "CREATE TABLE IF NOT EXISTS ChannelStatus " +
            "( Id INTEGER PRIMARY KEY AUTOINCREMENT" +
            " , DeviceId INTEGER" +
            " , ChannelTableId INTEGER" +
            " , StatusType INTEGER" +
            " , StatusValue TEXT" +
            " ,FOREIGN KEY (DeviceId) REFERENCES Channel(DeviceTableId)" +
            " ,FOREIGN KEY (ChannelTableId) REFERENCES Channel(ChannelNo)" +
            "  )";

    private static final String CREATE_DEVICE_STATUS_TABLE = "CREATE TABLE IF NOT EXISTS DeviceStatus " +
            "( Id INTEGER PRIMARY KEY AUTOINCREMENT" +
            " , DeviceTableId INTEGER" +
            " , StatusType INTEGER" +
            " , StatusValue TEXT" +
            "  )";

    private static final String CREATE_USER_INFO_TABLE = "CREATE TABLE IF NOT EXISTS UserInfo " +
            "( Id INTEGER PRIMARY KEY AUTOINCREMENT" +
            " , UserName TEXT" +
            " , Email TEXT" +
            " , MobileNumber TEXT" +
            " ,Password TEXT" +
            " ,Country TEXT" +
            " ,Sex TEXT" +
            " ,RegStatus TEXT" +
            " ,LoginStatus TEXT" +
            "  )";


    private static final String CREATE_VERSION_TABLE = "CREATE TABLE IF NOT EXISTS Version " +
            "( Id INTEGER PRIMARY KEY AUTOINCREMENT" +
            " , AppName TEXT" +
            " , AppVersion TEXT" +
            " , AuthCode TEXT" +
            " , PassPhrase TEXT" +
            "  )";

    /**
     * Run only by onUpgrade step 2; it is executed outside any try block, so if the column already
     * exists the SQLException propagates out of onUpgrade.
     */
    public static final String ALTER_VERSION_DETAILS_TABLE_BY_ADDING_DEVICE_TYPE_COLUMN = "ALTER TABLE VersionDetails ADD COLUMN DeviceType INTEGER ";

    //In sqlite: FOREIGN KEY constraint is not enforced by default.
    private static final String CREATE_VERSION_DETAILS_TABLE = "CREATE TABLE IF NOT EXISTS VersionDetails " +
            "( Id INTEGER PRIMARY KEY AUTOINCREMENT" +
            " , VersionId INTEGER" +
            " , HardwareVersion TEXT" +
            " , DeviceType INTEGER" +
            " ,  FOREIGN KEY ( VersionId )" +
            " REFERENCES Version( Id )" +
            " )";

    private static final String CREATE_NEXT_DEVICE_ID_TABLE = "CREATE TABLE IF NOT EXISTS NextAssociatedDeviceId " +
            "( Id INTEGER PRIMARY KEY" +
            " , NextDeviceId INTEGER" +
            "  )";


    //Device Table
    private static final String CREATE_DEVICE_TABLE = "CREATE TABLE IF NOT EXISTS Device " +
            "( Id INTEGER PRIMARY KEY AUTOINCREMENT" +
            " , DeviceId INTEGER UNIQUE" +
            ", DeviceHash INTEGER" +
            ", DeviceType INTEGER" +
            ", DeviceName TEXT" +
            ",  Version TEXT" +
            ",  IsDeleted INTEGER DEFAULT 0" +
            ", LocalIp TEXT DEFAULT ''" +
            ", Watt INTEGER DEFAULT 0" +
            "  )";

    private static final String CREATE_DEVICES_IN_LIGHT_CONTROLLER_TABLE = "CREATE TABLE IF NOT EXISTS DevicesInLC " +
            "( Id INTEGER PRIMARY KEY AUTOINCREMENT" +
            " , ParentDeviceTableId INTEGER" +
            ", DeviceTableId INTEGER" +
            ", ChannelTableId INTEGER" +
            ", IsSynced INTEGER DEFAULT 0" +
            "  )";

    private static final String CREATE_MODE_TABLE = "CREATE TABLE IF NOT EXISTS Mode " +
            "( Id INTEGER PRIMARY KEY AUTOINCREMENT" +
            " , ParentDeviceTableId INTEGER" +
            ", Title TEXT" +
            ",  Indoor INTEGER" +
            ", Outdoor INTEGER" +
            ", IsActive INTEGER DEFAULT 0" +
            "  )";


    //Device table inserts
    private static String INSERT_INTO_device_TABLE;
    /**
     * These four are declared but never assigned here, so they stay null.
     */
    private static String INSERT_RGB_INTO_device_TABLE;
    private static String INSERT_INTO_device_Status_TABLE;
    private static String INSERT_INTO_RGB_device_Status_TABLE;


    /**
     * Both strings are static and filled by the construct methods below, so all instances share
     * the most recently built text.
     */
    private static String INSERT_INITIAL_ROW_INTO_VERSION_TABLE;
    private static String INSERT_INITIAL_ROW_INTO_VERSION_DETAILS_TABLE;

    /**
     * Has no WHERE clause, so it rewrites AppVersion on every Version row.
     */
    public static final String UPDATE_APP_VERSION_COLUMN = "UPDATE Version SET AppVersion = " + "'" + DatabaseManager.APP_VERSION + "'";

    /**
     * Also unconditional: every VersionDetails row gets this DeviceType, including rows that held
     * another type.
     */
    public static final String UPDATE_DEVICE_TYPE_COLUMN_FOR_SMART_SWITCH_6G = "UPDATE VersionDetails SET DeviceType = " + "'" + DeviceType.SMART_SWITCH_6G.getDeviceType() + "'";


    /**
     * Per-instance values that onCreate and onUpgrade set just before each VersionDetails insert
     * is built.
     */
    private int lastInsertId;
    private String hardwareId;
    private int deviceType;


    public DatabaseManager(Context context)
    {
        super(context,DATABASE_NAME,null,DATABASE_VERSION);

        // Must precede constructVersionInsertStatements, which copies APP_NAME into the insert
        // text at build time.
        APP_NAME = AppInfo.APP_NAME;

        /*
            APP_NAME is set first so that the values in the query for the first insert are available.
         */
        constructVersionInsertStatements();
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        try
        {
            db.execSQL(CREATE_DEVICE_TABLE);
            db.execSQL(CREATE_USER_INFO_TABLE);
            db.execSQL(CREATE_NEXT_DEVICE_ID_TABLE);
            db.execSQL(CREATE_DEVICE_STATUS_TABLE);
            db.execSQL(CREATE_CHANNEL_CONFIG_TABLE);
            db.execSQL(CREATE_VERSION_TABLE);
            db.execSQL(CREATE_CHANNEL_STATUS_TABLE);
            db.execSQL(CREATE_DEVICES_IN_LIGHT_CONTROLLER_TABLE);
            db.execSQL(CREATE_MODE_TABLE);

            // The Version row is inserted while the table is still empty, so AUTOINCREMENT gives
            // it Id 1, which lastInsertId then hard-codes as the foreign key.
            db.execSQL(INSERT_INITIAL_ROW_INTO_VERSION_TABLE);

            lastInsertId = 1;

            // VersionDetails is created after the Version insert; its creation order does not
            // matter to SQLite, since foreign keys are not checked on insert here.
            db.execSQL(CREATE_VERSION_DETAILS_TABLE);

            hardwareId = "00";
            deviceType = DeviceType.SMART_SWITCH_6G.getDeviceType();
            // Each build overwrites INSERT_INITIAL_ROW_INTO_VERSION_DETAILS_TABLE, so the execSQL
            // must come before the next build or the first row would be lost.
            constructVersionDetailsInsertStatements(lastInsertId, hardwareId, deviceType);
            db.execSQL(INSERT_INITIAL_ROW_INTO_VERSION_DETAILS_TABLE);

            // A second row under the same VersionId 1 and hardware "00", differing only in device
            // type.
            hardwareId = "00";
            deviceType = DeviceType.SMART_RAINBOW_12.getDeviceType(); ///Change here as per your master device!!
            constructVersionDetailsInsertStatements(lastInsertId, hardwareId, deviceType);
            db.execSQL(INSERT_INITIAL_ROW_INTO_VERSION_DETAILS_TABLE);


        }
        catch(SQLException ex)
        {
        }

    }

    /**
     * Its only effect is that getWritableDatabase opens the file, running onCreate or onUpgrade
     * first when the stored version calls for it.
     */
    public void createTable()
    {
        SQLiteDatabase db = getWritableDatabase();
    }

    /**
     * Drops only the Channel table and then closes the connection; other tables are untouched.
     */
    public void deleteTable()
    {
        SQLiteDatabase db = getWritableDatabase();
        try
        {
            db.execSQL(DELETE_CHANNEL_CONFIG_TABLE);
            db.close();
        }
        catch(SQLException ex)
        {
        }
    }

    /**
     * Embeds APP_NAME and APP_VERSION as quoted literals, plus a fixed AuthCode and an empty
     * PassPhrase.
     */
    private void constructVersionInsertStatements()
    {
        INSERT_INITIAL_ROW_INTO_VERSION_TABLE = "INSERT INTO Version ( " +
                "AppName , " +
                "AppVersion , " +
                "AuthCode , " +
                "PassPhrase" +
                " ) VALUES ("+
                "'"+APP_NAME+"'"+" , "+"'"+APP_VERSION+"'"+" , "+"'0123456789ABCDEF'"+", '' )";
    }

    /**
     * Every value, including the two ints, is wrapped in quotes; e.g. (1, "00", t) yields VALUES
     * ('1' , '00' , 't'), and SQLite's INTEGER affinity stores '1' back as the number 1.
     */
    private void constructVersionDetailsInsertStatements( int newVersionFKId, String newHardwarVersion, int  newDeviceType){

        INSERT_INITIAL_ROW_INTO_VERSION_DETAILS_TABLE = "INSERT INTO VersionDetails ( " +
                "VersionId , " +
                "HardwareVersion , " +
                "DeviceType" +
                " ) VALUES (" +
                "'" + newVersionFKId    + "'"   + " , " +
                "'" + newHardwarVersion + "'"   + " , " +
                "'" + newDeviceType     + "' )";
    }

    /**
     * Deletes all rows from the seven device-related tables but leaves their sqlite_sequence
     * counters, so new Ids continue from the old maximum unless deleteTableSequence or
     * updateSequence is also called.
     */
    public void cleanDatabase()
    {       
        SQLiteDatabase db=this.getWritableDatabase();
        db.delete("ChannelStatus", null, null);
        db.delete("DeviceStatus", null, null);
        db.delete("Channel", null, null);
        db.delete("Device", null, null);
        db.delete("NextAssociatedDeviceId", null, null);
        db.delete("DevicesInLC", null, null);
        db.delete("Mode", null, null);
        this.close();
    }
    /**
     * Removing a table's sqlite_sequence row makes SQLite restart AUTOINCREMENT from the table's
     * current largest Id, so after cleanDatabase the next Id is 1.
     */
    public void deleteTableSequence(String sequence)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        String query="delete from sqlite_sequence where name = ?";
        db.execSQL(query, new Object[]{sequence});
    }

    /**
     * colName and tableName are concatenated into the SQL, not bound, so they must be plain column
     * and table names; MAX returns exactly one row, which moveToLast selects.
     */
    public int getMaxId(String colName,String tableName)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT MAX("+colName+") FROM "+tableName;
        Cursor cursor=db.rawQuery(query,null);
        cursor.moveToLast();
        int id = cursor.getInt(0);
        cursor.close();
        return id;
    }

    /**
     * Sets the AUTOINCREMENT counter directly; e.g. updateSequence(10, "Device") makes the next
     * inserted Device row get Id 11.
     */
    public void updateSequence(int id,String tableName)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String query="UPDATE SQLITE_SEQUENCE SET SEQ = ? WHERE NAME = ?";
        db.execSQL(query, new Object[]{String.valueOf(id), tableName});
    }

    // Applies each schema step from oldVersion up to newVersion.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

        // i is incremented before the switch, so each step from oldVersion+1 to newVersion runs
        // once; e.g. 1 to 3 runs case 2 and then the default for 3.
        for( int i = oldVersion; i != newVersion; ){

            switch( ++i ){

                case 2:

                    db.execSQL( UPDATE_APP_VERSION_COLUMN );
                    db.execSQL( ALTER_VERSION_DETAILS_TABLE_BY_ADDING_DEVICE_TYPE_COLUMN );
                    try{

                        db.execSQL( UPDATE_DEVICE_TYPE_COLUMN_FOR_SMART_SWITCH_6G );
                    }
                    catch( SQLException ex ){

                    }

                    // Adds one more VersionDetails row under Version Id 1 after the DeviceType
                    // update, so it keeps its own type instead of being overwritten.
                    lastInsertId    = 1;
                    hardwareId      = "00";
                    deviceType      = DeviceType.SMART_RAINBOW_12.getDeviceType(); ///Change here as per your master device!!
                    constructVersionDetailsInsertStatements ( lastInsertId , hardwareId , deviceType );
                    db.execSQL( INSERT_INITIAL_ROW_INTO_VERSION_DETAILS_TABLE );
                    break;

                default:
                    break;
            }
        }
    }
}
