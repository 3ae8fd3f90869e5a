/*
 * Runs the home screen's side navigation drawer and the menu inside it. It updates the header
 * text, shows or hides menu items based on the logged-in user's router and admin state, and opens
 * and closes the drawer on its end edge. When an item is tapped, it clears the fragment back stack
 * and then either returns to the dashboard or carries out that item's action. Most items open a
 * fragment through a shared transaction field, while others share a backup file, publish or upload
 * the configuration, or start a firmware restore dialog. The helper reads and writes
 * HomeActivity's static dashboard flag and uses the activity's own methods to update its title and
 * buttons.
 */
package com.solleria.greenhouse.viewhelpers;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solleria.greenhouse.ConnectivityHandler.ConnectivityManager;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.CommandTest;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.adapters.CustomSpinnerAdapterLayoutCenter;
import com.solleria.greenhouse.adapters.adapterHelpers.CustomSpinnerHelper;
import com.solleria.greenhouse.applicationbase.SmartHomeLiteBase;
import com.solleria.greenhouse.commonvalues.CommonDialogs;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.CustomSpinnerObject;
import com.solleria.greenhouse.entities.abstractFactoryImplementation.GetNewObject;
import com.solleria.greenhouse.enums.DeviceType;
import com.solleria.greenhouse.fragments.AboutFragment;
import com.solleria.greenhouse.fragments.BackupRestoreFragment;
import com.solleria.greenhouse.fragments.CameraFragment;
import com.solleria.greenhouse.fragments.ChangePasswordFragment;
import com.solleria.greenhouse.fragments.DiscoverdDeviceFragment;
import com.solleria.greenhouse.fragments.ManageProfilesFragment;
import com.solleria.greenhouse.fragments.MangeUserFragment;
import com.solleria.greenhouse.fragments.MyDevicesFragment;
import com.solleria.greenhouse.fragments.RouterConfigFragment;
import com.solleria.greenhouse.fragments.managehome.ContainerFragment;
import com.solleria.greenhouse.fragments.usagereport.UsageReportFragment;
import com.solleria.greenhouse.interfaces.UpdateManager;
import com.solleria.greenhouse.interfaces.VolleyApiRequest;
import com.solleria.greenhouse.utils.BackupOperation;
import com.solleria.greenhouse.utils.CustomScrollLayoutManager;
import com.solleria.greenhouse.utils.dataSendingToServer.DataSendingRequestGenerator;
import com.solleria.greenhouse.volley.GenericVolleyResponseActions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public  class SidebarNavigationHelper implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static, so every instance shares one view, and each new helper replaces it with the view
     * passed to its constructor.
     */
    private static NavigationView navigationView;
    private HomeActivity homeActivity;
    private DrawerLayout drawer;
    /**
     * The transaction that startFragment uses. onNavigationItemSelected and the public
     * startDiscoverDeviceFragment overload set it, so one of them must run before any fragment is
     * started.
     */
    private FragmentTransaction ft;
    /**
     * The menu id of the most recently selected item. It stays 0 until the first selection.
     */
    int id;
    /**
     * The last MyDevicesFragment this helper created, kept so that code holding the helper can
     * reach it later.
     */
    private MyDevicesFragment myDevicesFragment;


    public int getId() {
        return id;
    }

    public MyDevicesFragment getMyDevicesFragment() {
        return myDevicesFragment;
    }

    public void setMyDevicesFragment(MyDevicesFragment myDevicesFragment) {
        this.myDevicesFragment = myDevicesFragment;
    }

    /**
     * Registering this object as the listener here means every tap on a menu item is routed to
     * onNavigationItemSelected.
     */
    public SidebarNavigationHelper(HomeActivity hActivity, NavigationView navView, DrawerLayout drawerLayout) {
        navigationView = navView;
        homeActivity = hActivity;
        this.drawer = drawerLayout;
        navigationView.setNavigationItemSelectedListener(this);
    }

    public int getNavigationViewWidth() {
        return navigationView.getWidth();
    }

    public DrawerLayout getDrawer() {
        return drawer;
    }

    public void setNavigationViewText(String name, String email) {
        // Assumes the navigation view has at least one header view, taken at index 0, and that it
        // holds both text views.
        View header = navigationView.getHeaderView(0);
        TextView tvNavHeader = header.findViewById(R.id.tvNavHeader);
        tvNavHeader.setText(name);
        TextView emailHeader = header.findViewById(R.id.textView3);
        emailHeader.setText(email);
    }

    /**
     * Takes a position in the menu, not a menu id. For example, 0 checks the first item, and a
     * position past the end makes Menu.getItem throw.
     */
    public void setNavigationItemChecked(int itemPos) {
        navigationView.getMenu().getItem(itemPos).setChecked(true);
    }

    /**
     * Setting the direction to right-to-left flips which physical edge GravityCompat.END means,
     * and so which side the drawer uses.
     */
    public void setNavigationViewLayoutDirection(int direction) {
        navigationView.setLayoutDirection(direction);
    }

    public void setDrawerLayoutDirection(int direction) {
        drawer.setLayoutDirection(direction);
    }

    public void closeDrawer() {
        // The drawer is on the END edge. All the drawer methods here use the same gravity, so they
        // stay consistent with each other.
        drawer.closeDrawer(GravityCompat.END);
    }

    public void openDrawer() {
        drawer.openDrawer(GravityCompat.END);
    }

    public boolean isDrawerOpen() {
        return drawer.isDrawerOpen(GravityCompat.END);
    }

    public void setDrawerListener(ActionBarDrawerToggle toggle) {
        drawer.setDrawerListener(toggle);
    }


    public void showMenuIfRouterExists() {
        if (LoggedInUser.isDefaultRouterExist) {

        }
    }

    public void hideMenuIfRouterExists() {
        if (LoggedInUser.isDefaultRouterExist) {
            // Backup and configuration sharing are hidden while a default router exists.
            // showMenuIfRouterDoesNotExist makes these same two items visible again when there is
            // no router.
            navigationView.getMenu().findItem(R.id.nav_backup).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_shareConfig).setVisible(false);
        }
    }

    public void showMenuIfRouterExistsAndNotAdmin() {
        if (CommonTask.isRouterExistAndUserNotAdmin()) {

        }
    }

    public void hideMenuIfRouterExistsAndNotAdmin() {
        if (CommonTask.isRouterExistAndUserNotAdmin()) {
            // Non-admin users with a router lose the manage-home entry. Only
            // showMenuIfRouterDoesNotExist sets it back to visible.
            navigationView.getMenu().findItem(R.id.nav_manage_home).setVisible(false);
        }
    }

    public void showMenuIfRouterExistsAndAdmin() {
        if (CommonTask.isRouterExistAndUserAdmin()) {
            // Only an admin with a router gets user management and MQTT configuration sharing.
            // hideMenuIfRouterDoesNotExist hides both again when there is no router.
            navigationView.getMenu().findItem(R.id.nav_manage_user).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_shareConfigMqtt).setVisible(true);
        }
    }

    public void hideMenuIfRouterExistsAndAdmin() {
        if (CommonTask.isRouterExistAndUserAdmin()) {

        }
    }

    public void showMenuIfRouterDoesNotExist() {
        if (!LoggedInUser.isDefaultRouterExist) {
            navigationView.getMenu().findItem(R.id.nav_backup).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_shareConfig).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_manage_home).setVisible(true);

        }
    }

    public void hideMenuIfRouterDoesNotExist() {
        if (!LoggedInUser.isDefaultRouterExist) {
            navigationView.getMenu().findItem(R.id.nav_manage_user).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_shareConfigMqtt).setVisible(false);
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // The keyboard is hidden first so it does not stay over whatever screen the selection
        // opens.
        this.homeActivity.hidekeyboard();
        // Handle navigation view item clicks here.
        id = item.getItemId();
        FragmentManager fragmentManager = this.homeActivity.getSupportFragmentManager();
        // A fresh transaction is created for every selection, because a FragmentTransaction can be
        // committed only once. It is committed only on the branches that call startFragment.
        ft = fragmentManager.beginTransaction();
        int count = fragmentManager.getBackStackEntryCount();

        // Queues one pop for each entry on the back stack, so 3 entries give 3 pops. popBackStack
        // only enqueues the request, so the entries are removed later, not during this loop.
        for (int i = count; i > 0; i--) {
            fragmentManager.popBackStack();
        }

        // Marks the tapped item as checked in the menu before any branch runs.
        navigationView.getMenu().findItem(id).setChecked(true);
        ConnectivityManager conManager = ConnectivityManager.getInstance();
        // Every selection clears the device-adding flag, whichever item was picked.
        DiscoverdDeviceFragment.isUserTryingToAddDevice = false;
        if (id == R.id.nav_dashboard) {
            HomeActivity.inDashBoard = true;

            // Rebuilds the dashboard only when no running task's top activity, read as a
            // ComponentName string, matches this exact text.
            if (!getCurrentVisibleView("ComponentInfo{com.solleria.app/com.solleria.greenhouse.activities.HomeActivity}")) {
                SmartHomeLiteBase.connectionObserverManager.syncActiveConnectionObserver(this.homeActivity.connectionIcon);
                // This count is read again on each pass. Pops queued above may not have run yet,
                // so this loop can queue extra pops for entries that are already waiting to be
                // removed.
                for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                    fragmentManager.popBackStack();
                }

                this.homeActivity.setTitleAndDisableElement();

                this.homeActivity.loadTopAndBottomViewData();
                this.homeActivity.deviceSelect();
            }
            // Called after the if block, so the home buttons and spinner are reset even when the
            // dashboard rebuild above is skipped.
            this.homeActivity.enableDisableHomeButtons(true);
            this.homeActivity.setHomeActivitySpinner();
        } else {
            // Every screen other than the dashboard resets the saved scroll position to -1 and
            // clears the dashboard flag.
            CustomScrollLayoutManager.previousPosition = -1;
            HomeActivity.inDashBoard = false;
            if (id == R.id.nav_myDevice) {
                startDiscoverDeviceFragment();
            } else if (id == R.id.nav_cameras) {
                CameraFragment cameraFragment = new CameraFragment();
                startFragment("cameras", cameraFragment);

            } else if (id == R.id.nav_backup) {
                BackupRestoreFragment backupRestoreFragment = new BackupRestoreFragment();
                startFragment("backup", backupRestoreFragment);

            } else if (id == R.id.nav_shareConfig) {

                // With write permission, the file is shared at once. Without it, only the
                // permission request with code 2 is made, and nothing is shared on this path.
                if (ActivityCompat.checkSelfPermission(homeActivity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    createShareAbleFileAndShareIntent();
                } else {
                    ActivityCompat.requestPermissions(homeActivity, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                }
                homeActivity.setTitleAndDisableElement();
            } else if (id == R.id.nav_shareConfigMqtt) {
                // The whole database is saved as JSON and wrapped in an encrypted envelope. It is
                // published to a topic that contains the router's MAC address, so only the
                // matching router's configuration path receives it.
                String allTableJson = BackupOperation.backUpDatabaseAsJson();
                conManager.publish("sh/configuration/" + conManager.routerInfo.getRouterMacAddress() + "/ConfigurationProcess", DataSendingRequestGenerator.getEncryptedStringWrappedJson(allTableJson).toString(), null, 0);
                homeActivity.setTitleAndDisableElement();
            } else if (id == R.id.nav_chanePass) {
                ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
                startFragment("changePass", changePasswordFragment);

            } else if (id == R.id.nav_updateCheck) {
                // Starts the hardware update flow through a manager built by the factory. No
                // fragment is committed on this path.
                UpdateManager updateManager = GetNewObject.getNewHardWareUpdateManager(homeActivity);
                updateManager.initUpdateProcess();

            } else if (id == R.id.nav_restore_firmware) {
                // The device type dialog is shown, and the mesh state is set to disconnected
                // straight away, before the user picks a type.
                inflateDeviceTypeSelectDialog();
                CommonTask.changeMeshState(homeActivity, "disconnected");
                homeActivity.setTitleAndDisableElement();
            } else if (id == R.id.nav_about) {
                AboutFragment aboutFragment = new AboutFragment();
                startFragment("about", aboutFragment);

            } else if (id == R.id.nav_manage_user) {
                MangeUserFragment mangeUserFragment = new MangeUserFragment();
                startFragment("manageUser", mangeUserFragment);

            } else if (id == R.id.nav_manage_home) {
                ContainerFragment containerFragment = new ContainerFragment();
                startFragment("manageHome", containerFragment);

            } else if (id == R.id.nav_usage_report) {
                startFragment("usageReport", new UsageReportFragment());
            } else if (id == R.id.nav_router_config) {
                startFragment("routerConfig", new RouterConfigFragment());
            } else if (id == R.id.nav_manage_profiles) {
                startFragment("manageProfiles", new ManageProfilesFragment());
            } else if (id == R.id.nav_command_log) {
                // Opens a separate activity rather than a fragment. The transaction started above
                // is left uncommitted.
                homeActivity.startActivity(new Intent(homeActivity, CommandTest.class));
                homeActivity.setTitleAndDisableElement();
            } else if (id == R.id.nav_signout) {
                //SignOut User
                CommonTask.ShowConfirmationDialogue(homeActivity, "Do you really want to Sign Out ?", homeActivity.signOutEvent());
                // signOutEvent() is called when the dialog is built, so its result is handed to
                // the dialog before the user answers.
                homeActivity.setTitleAndDisableElement();

            }
        }
        // Runs after every branch, so the drawer closes whichever item was chosen.
        drawer.closeDrawer(GravityCompat.END); // close NavigationDrawer View after selecting any item

        // Returning true tells NavigationView the item was handled and should be shown as
        // selected.
        return true;
    }

    public void createShareAbleFileAndShareIntent() {
        homeActivity.setTitleAndDisableElement();
        // A null file leads to the toast in the else branch, and nothing is sent.
        File shareableFile = BackupOperation.getBackupFile();
        if (shareableFile != null) {

            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            // FileProvider turns the file into a content URI under the given authority. The grant
            // flags let the receiving app open it without direct file access.
            sharingIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(homeActivity, "com.myfileprovider", shareableFile));
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sharingIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareableFile.getName());
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "I would like to share my app configuration with you.");
            sharingIntent.setType("sdCardSavedFile/*");
            // The chooser uses request code 2, the same code as the storage permission request
            // above.
            homeActivity.startActivityForResult(Intent.createChooser(sharingIntent, "Send File to"), 2);
            // Right after the chooser opens, the same configuration is also uploaded to the
            // server, whether or not the user finishes sharing.
            sendConfigurationToServer();
        } else {
            Toast.makeText(homeActivity, homeActivity.getString(R.string.invalid_shared_file_message), Toast.LENGTH_LONG).show();
        }
        // Runs in both branches, so the connection icon is synced even when the file could not be
        // made.
        SmartHomeLiteBase.connectionObserverManager.syncActiveConnectionObserver(homeActivity.connectionIcon);
    }

    private void setupInDashboard() {
        HomeActivity.inDashBoard = true;
        navigationView.getMenu().getItem(0).setChecked(true);

    }

    private void inflateDeviceTypeSelectDialog() {

        // Depends on the order of the returned list: index 0 is the ListView, 1 the cancel button
        // and 3 the Dialog. Index 2 is not used here.
        List<Object> otaDialogObjects = CommonDialogs.showOtaScanResultDialog(homeActivity, "Select Device Type");
        ListView otaListView = (ListView) otaDialogObjects.get(0);
        Button cancelButton = (Button) otaDialogObjects.get(1);


        // With cancel hidden, picking a device type is the only way this code closes the dialog.
        cancelButton.setVisibility(View.GONE);

        final Dialog dialog = (Dialog) otaDialogObjects.get(3);

        CustomSpinnerHelper helper = new CustomSpinnerHelper();
        List<CustomSpinnerObject> spinnerObjects = helper.getAllDeviceTypes();

        setupListviewListeners(otaListView, dialog, spinnerObjects);
    }

    private void setupListviewListeners(ListView otaListView, final Dialog dialog, List<CustomSpinnerObject> spinnerObjects) {

        // The rows are every device type that CustomSpinnerHelper gives, shown with a centered
        // spinner layout.
        otaListView.setAdapter(new CustomSpinnerAdapterLayoutCenter(homeActivity, R.layout.spinner_item, spinnerObjects));
        otaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
                CustomSpinnerObject customSpinnerObject = (CustomSpinnerObject) adapterView.getItemAtPosition(position);


                // Each row's object is cast to DeviceType, so a row holding any other type would
                // throw ClassCastException here. That value picks the restore manager.
                UpdateManager updateManager = GetNewObject.getNewHardWareRestoreManager(homeActivity, (DeviceType) customSpinnerObject.getObject());
                updateManager.initUpdateProcess();
                // The dialog is dismissed only after the restore process has been started.
                dialog.dismiss();
            }
        });
    }

    private void sendConfigurationToServer() {
        // A fresh JSON backup is made for this upload, separate from the file that was shared.
        String json = BackupOperation.backUpDatabaseAsJson();
        // Responses go to a handler tagged "configuration". The progress dialog is set to null
        // before the request is sent.
        VolleyApiRequest service = DataSendingRequestGenerator.getLoginInfoSendingVolleyRequest(homeActivity, json, new GenericVolleyResponseActions("configuration"), 1);
        service.setProgressDialog(null);
        service.sendJsonRequest();
    }

    private boolean getCurrentVisibleView(String homeActivityPattern) {
        // Holds the top activity of each running task as text, and this one list is what the
        // contains check below looks in.
        ArrayList<String> runningactivities = new ArrayList<String>();
        ActivityManager activityManager = (ActivityManager) homeActivity.getBaseContext().
                getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> services = activityManager
                .getRunningTasks(Integer.MAX_VALUE);

        for (int index = 0; index < services.size(); index++) {
            // Each entry is added at index 0, which reverses the order. The contains check below
            // does not depend on that order.
            runningactivities.add(0, services.get(index).topActivity
                    .toString());
        }
        return runningactivities.contains(homeActivityPattern);
    }

    /**
     * Lets outside code provide a transaction that has not been committed yet. It replaces the
     * stored one, and the device list is opened through it.
     */
    public void startDiscoverDeviceFragment(FragmentTransaction ft) {
        this.ft = ft;
        startDiscoverDeviceFragment();
    }

    private void startDiscoverDeviceFragment() {
        // Each call makes a new fragment and stores it, so getMyDevicesFragment returns the most
        // recently opened one.
        myDevicesFragment = new MyDevicesFragment();
        startFragment("myDevice", myDevicesFragment);
    }

    private void startFragment(String tagName, Fragment fragment) {
        // add is used rather than replace, so earlier fragments stay in the container under the
        // new one until the back stack is popped.
        ft.add(R.id.listcontainer, fragment);
        // The tag names the back stack entry, and commit uses up the current transaction. Calling
        // this again with the same ft throws IllegalStateException.
        ft.addToBackStack(tagName).commit();
        // While a fragment screen is showing, the home buttons are disabled. The dashboard branch
        // turns them back on.
        homeActivity.enableDisableHomeButtons(false);
    }
}
