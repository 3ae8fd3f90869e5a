/*
 * Holds app-wide values as static fields that init fills from a Context. It reads the device's
 * ANDROID_ID, the app name resource, a database version built from the manifest meta-data
 * "VERSION", and the debuggable flag, which it copies into CustomLog.isDebug. Fields read before
 * init keep their initial values.
 */
package com.solleria.greenhouse.commonvalues;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.entities.CustomLog;

public final class AppInfo
{
    public static String ANDROID_ID="";
    public static String APP_NAME ="";
    public static String APP_VERSION = "3.0.3";
    public static String DATABASE_VERSION="";
    public static String AUTH_CODE ="0123456789ABCDEF";

    public static void init(Context c)
    {
        ANDROID_ID = Settings.Secure
                .getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        APP_NAME = getAppName(c);
        // An int meta-data VERSION of 4 gives "4.6.1".
        DATABASE_VERSION = getDatabaseVersion(c)+".6.1";
        CustomLog.isDebug = isDebug(c);
    }


    private static String getAppName(Context context) {
        return context.getResources().getString(R.string.app_name);
    }


    private static int getDatabaseVersion(Context context) {
        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return ai.metaData.getInt("VERSION");
    }

    private static boolean isDebug(Context c)     {
        // Masks the app's flags with FLAG_DEBUGGABLE. Any nonzero result means a debuggable build.
        return (0 != (c.getApplicationInfo().flags&ApplicationInfo.FLAG_DEBUGGABLE));
    }
}
