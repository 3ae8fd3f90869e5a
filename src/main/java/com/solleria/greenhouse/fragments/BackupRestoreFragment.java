/*
 * Backs up the local database to an encrypted file and restores it from a file the user picks,
 * sending the plain backup JSON to a server after a backup and after a successful restore. A
 * backup is written through BackupOperation on the UI thread. A restore reads and decrypts the
 * chosen file into decryptedString, passes a version check with one or two confirmation dialogs,
 * then runs restoreDatabaseFromJson on an AsyncTask. That method reconciles stored devices with
 * the backup, resetting them all when the network passphrases differ, then writes the tables in
 * dependency order, using the id maps to turn backup row ids into new rows, before the logged-in
 * state and mesh passphrase are set up again.
 */
package com.solleria.greenhouse.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.csr.mesh.ConfigModelApi;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.commonvalues.AppInfo;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.ConnectionObserverManager;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.database.CameraConfig;
import com.solleria.greenhouse.entities.database.Channel;
import com.solleria.greenhouse.entities.database.ChannelStatus;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.DeviceStatus;
import com.solleria.greenhouse.entities.database.Home;
import com.solleria.greenhouse.entities.database.NextDevice;
import com.solleria.greenhouse.entities.database.RGBWstatus;
import com.solleria.greenhouse.entities.database.Room;
import com.solleria.greenhouse.entities.database.UsageData;
import com.solleria.greenhouse.entities.database.User;
import com.solleria.greenhouse.entities.database.UserHomeLink;
import com.solleria.greenhouse.entities.database.UserRoomLink;
import com.solleria.greenhouse.entities.database.Version;
import com.solleria.greenhouse.filechooser.ListFileActivity;
import com.solleria.greenhouse.interfaces.VolleyApiRequest;
import com.solleria.greenhouse.mesh.BridgeConnector;
import com.solleria.greenhouse.mesh.MeshHandlerBase;
import com.solleria.greenhouse.repositories.CameraRepository;
import com.solleria.greenhouse.repositories.ChannelRepository;
import com.solleria.greenhouse.repositories.DeviceRepository;
import com.solleria.greenhouse.repositories.HomeRepository;
import com.solleria.greenhouse.repositories.NextDeviceRepository;
import com.solleria.greenhouse.repositories.RGBWrepository;
import com.solleria.greenhouse.repositories.UsageDataRepository;
import com.solleria.greenhouse.repositories.UserRepository;
import com.solleria.greenhouse.repositories.VersionRepository;
import com.solleria.greenhouse.utils.BackupOperation;
import com.solleria.greenhouse.utils.CustomToast;
import com.solleria.greenhouse.utils.EncryptionDecryption;
import com.solleria.greenhouse.utils.InitLoginParams;
import com.solleria.greenhouse.utils.RestoreOperation;
import com.solleria.greenhouse.utils.dataSendingToServer.DataSendingRequestGenerator;
import com.solleria.greenhouse.volley.GenericVolleyResponseActions;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BackupRestoreFragment extends Fragment {

    private TextView activitynametv;
    private HomeActivity homeActivity;
    private Toolbar toolbar;
    private ImageView backButton;
    private FrameLayout restore, backup;

    /**
     * Both storage permissions share STORAGE_PERMISSION_REQUEST_CODE; onRequestPermissionsResult
     * tells them apart by the permission name, not by the code.
     */
    private static final int PICKFILE_RESULT_CODE = 1;
    public static final int SHARING_RESULT_CODE = 2;
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 3;

    /**
     * Static so that the file produced by writeBackUpAndSendToServer is still reachable when the
     * sharing result arrives in onActivityResult, which deletes it.
     */
    public static File shareableFile = null;

    private NextDeviceRepository nextDeviceRepository = new NextDeviceRepository();
    private DeviceRepository deviceRepository = new DeviceRepository();
    private VersionRepository versionRepository = new VersionRepository();
    private ChannelRepository channelRepository = new ChannelRepository();
    private RGBWrepository rgbWrepository = new RGBWrepository();

    private HomeRepository homeRepository = new HomeRepository();
    private UserRepository userRepository = new UserRepository();

    /**
     * Filled by neither method of this class; only restoreChannelStatusTable reads it.
     */
    private HashMap<Long, Long> channelHashmap = new HashMap<>();
    /**
     * Maps a device row id from the backup to its mesh device id, e.g. 5 -> 32769; later restore
     * steps look the new row up by that mesh id. Filled by restoreDevicesTable.
     */
    private HashMap<Long, Integer> deviceHashMap = new HashMap<>();
    /**
     * Maps a room row id from the backup to the Room reloaded from the database after saving, so
     * devices and user-room links can point at the new rows.
     */
    private HashMap<Long, Room> roomHashMap = new HashMap<>();
    /**
     * Maps a user row id from the backup to the User object inserted with a new id; read by the
     * user-home and user-room link restores.
     */
    private HashMap<Long, User> userHashMap = new HashMap<>();
    /**
     * Set in onActivityResult when a file is picked and read later by the confirmation dialog
     * listeners, which start the restore from it.
     */
    private String decryptedString;
    private File sdCardSavedFile;

    private ConnectionObserverManager ob;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.activity_back_up, container, false);

        initViewControls(view);
        homeActivity = (HomeActivity) getActivity();

        backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Backup needs write access; without it the permission is requested, and the
                // backup continues from onRequestPermissionsResult once it is granted.
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    writeBackUpAndSendToServer();
                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST_CODE);
                }
            }
        });
        restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A restore is only offered while the mesh bridge is connected, because a
                // passphrase mismatch resets every stored device over the mesh.
                if (BridgeConnector.isBridgeConnected) {
                    if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        openListActivity();

                    } else {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST_CODE);
                    }
                }else{
                    new CustomToast(v.getContext()).showToast("Bridge is disconnected", "Please Connect to Bridge", Toast.LENGTH_SHORT);

                }
            }
        });

        return view;
    }

    private void openListActivity() {
        Intent intent = new Intent(getActivity(), ListFileActivity.class);
        startActivityForResult(intent, PICKFILE_RESULT_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case STORAGE_PERMISSION_REQUEST_CODE:
                // An empty permissions array means the request was interrupted, so nothing is
                // done.
                if (permissions.length == 0) {
                    break;
                }
                // Only the first permission is checked. If the system still allows a rationale
                // (denied, but not for good), the same permission is simply asked for again.
                if (shouldShowRequestPermissionRationale(permissions[0])) {
                    CustomLog.logE("denied", permissions[0]);
                    requestPermissions(new String[]{permissions[0]}, STORAGE_PERMISSION_REQUEST_CODE);
                } else {
                    // Once granted, the action matching the permission resumes: write leads to
                    // backup, read leads to the file list.
                    if (ActivityCompat.checkSelfPermission(getContext(), permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                        if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            writeBackUpAndSendToServer();
                        } else if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            openListActivity();
                        }
                        CustomLog.logE("allowed", permissions[0]);
                    } else {
                        // Denied with no rationale allowed is treated as "never ask again", and
                        // the user is sent to the app's settings screen.
                        CustomLog.logE("set to never ask again", permissions[0]);
                        HomeActivity.openPermissionSettings((AppCompatActivity) getActivity());
                    }
                }
                break;
        }
    }

    private void writeBackUpAndSendToServer() {
        // A null result means BackupOperation could not produce a file; only a toast is shown and
        // nothing is sent.
        shareableFile = BackupOperation.getBackupFile();
        if (shareableFile == null) {
            Toast.makeText(getActivity(), "Backup operation failed.", Toast.LENGTH_SHORT).show();
        } else {
            File root = Environment.getExternalStorageDirectory();
            String mainPath = shareableFile.getAbsolutePath();
            // Shows the path relative to external storage, e.g. root "/sdcard" and file
            // "/sdcard/a/b.bak" give "a/b.bak".
            String shortenedPath = mainPath.replace(root.getAbsolutePath() + "/", "");
            new CustomToast(getActivity().getBaseContext()).showToast("Backup Successful", "Backup file generated at : \n \n" + shortenedPath, Toast.LENGTH_LONG);
            try {
                File sdCardSavedFile = new File(shareableFile.getAbsolutePath());
                // The file just written is read back and decrypted with the same key used for
                // restore, so the server gets the plain JSON; any failure here is only printed and
                // the toast already shown stays.
                String jsonString = EncryptionDecryption.decryptString(readFromFile(sdCardSavedFile), "<BACKUP_ENCRYPTION_KEY>");

                sendBackupInfoToServer(getContext(), jsonString);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startSharingIntent() {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        Uri uri = Uri.fromFile(shareableFile);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.setType("sdCardSavedFile/*");
        startActivityForResult(Intent.createChooser(share, "Save File to"), SHARING_RESULT_CODE);
    }


    private void initViewControls(View view) {

        restore = view.findViewById(R.id.restore);
        backup = view.findViewById(R.id.backup);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two results are handled. For the share chooser the temporary backup file is deleted; for
        // the file picker the chosen backup is loaded and a restore is offered.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SHARING_RESULT_CODE) {

            if (shareableFile != null) {
                shareableFile.delete();
            }

        } else if (requestCode == PICKFILE_RESULT_CODE) {
            try {

                // If the picker returned no data (e.g. the user backed out), this throws and the
                // catch below returns without a message.
                sdCardSavedFile = new File(data.getStringExtra(ListFileActivity.FILE_PATH) + "/" + data.getStringExtra(ListFileActivity.FILE_NAME));

                if (!BackupOperation.isFileExtensionOk(sdCardSavedFile)) {
                    Toast.makeText(getActivity(), "File Extension Invalid", Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (Exception e) {
                return;
            }

            try {

                // The decrypted JSON is kept in the decryptedString field, because the restore
                // only starts later from a dialog callback.
                decryptedString = EncryptionDecryption.decryptString(readFromFile(sdCardSavedFile), "<BACKUP_ENCRYPTION_KEY>");

            } catch (Exception e) {
                Toast.makeText(getActivity().getApplicationContext(), "Error trying to open a sdCardSavedFile", Toast.LENGTH_SHORT).show();
                return;
            }

            // Nothing is changed until the user confirms; databaseRestoreEventListener then runs
            // the version check.
            CommonTask.ShowConfirmationDialogue(getActivity(), "Are you sure to restore database?", databaseRestoreEventListener());
        }
    }

    /**
     * Builds the listener for the first confirmation. On "yes" it compares the value getMajor
     * gives for the app's DATABASE_VERSION with the one it gives for the version in the backup
     * JSON. If they are equal the restore starts at once, if the app's is higher a second
     * confirmation follows, and if the backup's is higher the restore is refused. For example, 3
     * for the app and 2 for the backup leads to the second dialog. Parse errors fall to the catch
     * and show the failure string.
     */
    private DialogInterface.OnClickListener databaseRestoreEventListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.cancel();

                        try {
                            String backupVersionFull = RestoreOperation.getDatabaseVersionFromRestoreJson(new JSONObject(decryptedString));
                            int majorFromCurrentApp = getMajor(AppInfo.DATABASE_VERSION);
                            int majorFromBackup = getMajor(backupVersionFull);

                            if (majorFromCurrentApp == majorFromBackup) {

                                new RestoreDbOnThread(decryptedString, getContext()).execute();

                            } else if (majorFromCurrentApp > majorFromBackup) {
                                CommonTask.ShowConfirmationDialogue(getActivity(), "Backup version is lower then current version. Do you want to continue restore ?", showLowerVersionEvent());

                            } else if (majorFromCurrentApp < majorFromBackup) {
                                Toast.makeText(getActivity(), "Sorry! Backup version is greater then current version. Database can't be restored .", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Toast.makeText(getActivity(), getActivity().getString(R.string.db_restore_failed), Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.cancel();
                        break;
                }
            }
        };
    }

    /**
     * Needs at least three dot-separated integer parts, e.g. "1.4.2". Fewer parts throw
     * ArrayIndexOutOfBoundsException and non-numeric parts throw NumberFormatException, which the
     * calling listener catches and reports as a failed restore.
     */
    public int getMajor(String backupVersionFull) {
        String[] versions = backupVersionFull.split("\\.");
        int majorFromCurrentApp = Integer.parseInt(versions[0]);
        int backup = Integer.parseInt(versions[1]);
        int bugfix = Integer.parseInt(versions[2]);

        return backup;
    }


    /**
     * Second confirmation, used only when the backup's version number is lower; "yes" starts the
     * same background restore with the stored decryptedString.
     */
    private DialogInterface.OnClickListener showLowerVersionEvent() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:

                        new RestoreDbOnThread(decryptedString, getContext()).execute();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.cancel();
                        break;
                }
            }
        };
    }


    /**
     * Runs the restore off the UI thread behind a non-cancelable progress dialog. The success flag
     * is set in doInBackground and read in onPostExecute on the UI thread.
     */
    private class RestoreDbOnThread extends AsyncTask<Void, Void, Void> {

        Context context;
        private String json;
        private ProgressDialog dialog;
        private boolean success = false;

        public RestoreDbOnThread(String json, Context context) {
            this.json = json;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // The dialog uses the context captured at construction, so onPostExecute can dismiss
            // it through the same task object.
            dialog = new ProgressDialog(context);
            dialog.setMessage("Restoring...");
            dialog.setCancelable(false);
            dialog.show();

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Blocking work, including the sleep in restoreDatabaseFromJson, happens here on the
            // worker thread.
            success = restoreDatabaseFromJson(json);

            if (success) {
                // Only done after a successful restore, because it reads
                // LoggedInUser.userHomeLink, which restoreUserHomeTable has just replaced.
                performAfterRestore();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dialog.dismiss();
            // The Toast uses the context captured when the task was created, so it does not need
            // the fragment to still be attached when the task finishes.
            Toast.makeText(context.getApplicationContext(), (success) ? context.getString(R.string.db_restore_success) : context.getString(R.string.db_restore_failed), Toast.LENGTH_SHORT).show();

            if (success) {
                // After a successful restore the restored database is serialised again and sent,
                // so the server sees the new state.
                sendBackupInfoToServer(context, BackupOperation.backUpDatabaseAsJson());
            }
        }
    }

    /**
     * Rebuilds the logged-in session from the link set during the restore, then applies the
     * restored home's passphrase to the mesh handler so the app can rejoin the restored network.
     */
    private void performAfterRestore() {
        User user = LoggedInUser.userHomeLink.getUser();
        InitLoginParams initLoginParams = new InitLoginParams(getContext(), user);

        InitLoginParams.initLoggedInUserClass();

        initLoginParams.initialize();

        Home home = LoggedInUser.userHomeLink.getHome();
        MeshHandlerBase.setNetworkPassPhrase(home);
    }

    /**
     * Shared by backup and restore. Sends the JSON string through the generated request with no
     * progress dialog, so the call does not block the screen; responses go to
     * GenericVolleyResponseActions.
     */
    private void sendBackupInfoToServer(Context context, String backupInfo) {
        VolleyApiRequest volleyApiRequest = DataSendingRequestGenerator.getLoginInfoSendingVolleyRequest(context, backupInfo, new GenericVolleyResponseActions("loginInfo"), 1);
        volleyApiRequest.setProgressDialog(null);
        volleyApiRequest.sendJsonRequest();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        CommonTask.setTitleAndEnableElement(homeActivity, R.string.backup_and_restore_title);

    }

    private void handleBackPress() {
        homeActivity.onBackPressed();
    }

    /**
     * Parses every table out of the backup JSON, reconciles it with the stored devices, then
     * writes the tables in order. Returns false only on a JSON parsing failure; once parsing
     * succeeds it always returns true. Runs on the AsyncTask worker thread.
     */
    public boolean restoreDatabaseFromJson(String jsonStr) {

        ArrayList<Version> versions;
        ArrayList<Device> devices;
        ArrayList<Channel> channels;
        NextDevice nextDeviceID;
        ArrayList<RGBWstatus> rgbWstatuses;
        ArrayList<Home> homes;
        ArrayList<Room> rooms;
        ArrayList<UserHomeLink> userHomeLinks;
        ArrayList<UserRoomLink> userRoomLinks;
        ArrayList<User> users;
        ArrayList<CameraConfig> cameraConfigs;
        ArrayList<UsageData> jUsageDataArray;
        try {

            JSONObject jsonObj = new JSONObject(jsonStr);

            versions = RestoreOperation.getJVersionArray(jsonObj);
            devices = RestoreOperation.getJDeviceArray(jsonObj);
            channels = RestoreOperation.getJChannelArray(jsonObj);
            nextDeviceID = RestoreOperation.getNextDeviceIdFromJson(jsonObj);
            CustomLog.logE("knk", "Nexted Device Id restored: " + nextDeviceID);
            rgbWstatuses = RestoreOperation.getJRgbwStatusArray(jsonObj);
            homes = RestoreOperation.getJHomeArray(jsonObj);
            rooms = RestoreOperation.getJRoomArray(jsonObj);
            userHomeLinks = RestoreOperation.getJUserHomeLinkArray(jsonObj);
            userRoomLinks = RestoreOperation.getJUserRoomLinkArray(jsonObj);
            users = RestoreOperation.getJUserArray(jsonObj);
            cameraConfigs = RestoreOperation.getJCameraConfigArray(jsonObj);
            jUsageDataArray = RestoreOperation.getJUsageDataArray(jsonObj);

        } catch (JSONException e) {
            e.printStackTrace();
            CustomLog.logE("db json Fail", "DB restore failure : " + e);
            return false;
        }


        ArrayList<UsageData> usageDataList = jUsageDataArray;
        List<Device> devicesOnDb = deviceRepository.getAllDevice();

        // The stored passphrase and the backup's passphrase decide whether the backup belongs to
        // the same mesh network as the devices on this phone.
        String pass = getDbPass();

        String passFromJson = getPassFromJson(versions, homes);

        // Default wait before writing tables: 10 ms when no device reset is needed.
        int delay = 10;

        // passphrases don't match: reset all devices and clear the database
        if (!pass.equals(passFromJson)) {

            // Different network: every stored device gets a reset over the mesh, and the wait
            // grows by 6000 ms per device, e.g. 3 devices give 18000 ms, so the resets can finish
            // before the tables are cleared and rewritten.
            for (Device device : devicesOnDb) {
                resetDevice(device);
            }
            delay = devicesOnDb.size() * 6000;
            cleanDatabase(homes, versions);
        } else {
            // passphrase matches: resolve conflicts between stored and restored devices

            for (Device d : devicesOnDb) {

                // Same network: for each stored device, the first restored device with the same
                // device id, or with the same uuid, decides which copy survives.
                for (Device d2 : devices) {

                    // Same device id: the stored device and its rows are removed, and the backup
                    // copy replaces them.
                    if (d.getDeviceId() == d2.getDeviceId()) {
                        deleteDeviceRelatedEntries(d);
                        break;
                    }
                    // Same uuid but different ids: the copy with the smaller id loses. E.g. stored
                    // id 3 and restored id 7 remove the stored one; stored 7 and restored 3 drop
                    // the restored one from the lists.
                    if (d.getDeviceUuid() == d2.getDeviceUuid()) {
                        if (d.getDeviceId() < d2.getDeviceId()) {
                            deleteDeviceRelatedEntries(d);
                            break;
                        } else {
                            // This removes d2 from devices while the loop is iterating over
                            // devices; the break right after ends that iteration before the
                            // iterator is used again.
                            removeDeviceRelatedEntriesFromRestoredArraylists(d2, devices, channels, rgbWstatuses);
                            break;
                        }
                    }
                }
            }

        }
        try {

            // Blocks the worker thread for the computed delay before any table is written.
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        //We must make sure to restore each table in a correct order so that foreign Id of each dependent entities are assigned properly.
        restoreVersionTable(versions);
        restoreHomeTable(homes);
        restoreRoomTable(rooms);
        restoreDevicesTable(devices);
        restoreChannelTable(channels);
        restoreNextDeviceId(nextDeviceID);
        restoreRgbwStatusTable(rgbWstatuses);
        restoreUserTable(users);
        restoreUserHomeTable(userHomeLinks);
        restoreUserRoomTable(userRoomLinks);
        restoreCameraConfigs(cameraConfigs);
        restoreUsageDataTable(usageDataList);

        return true;
    }

    /**
     * Uses the passphrase of the first version row, falling back to the logged-in home's
     * passphrase when it is empty. Needs at least one version row in the database.
     */
    private String getDbPass() {

        String passFromDb = versionRepository.getAllVersions().get(0).getPassPhrase();

        if (passFromDb.equals("")) {
            passFromDb = LoggedInUser.userHomeLink.getHome().getPassPhrase();

        }
        return passFromDb;
    }

    /**
     * Same rule as getDbPass but applied to the backup lists: first version's passphrase, or the
     * first home's when it is empty. Needs a non-empty versions list, and a non-empty homes list
     * when that passphrase is empty.
     */
    private String getPassFromJson(ArrayList<Version> versions, ArrayList<Home> homes) {

        String passFromDb = versions.get(0).getPassPhrase().equals("") ? homes.get(0).getPassPhrase() : versions.get(0).getPassPhrase();

        return passFromDb;
    }

    /**
     * Deletes status rows before the channels and devices they point to. Homes, rooms and their
     * links are cleared only when the backup has homes to replace them. Otherwise the current home
     * is kept and given the backup's first version passphrase, so the restored devices and home
     * agree.
     */
    private void cleanDatabase(ArrayList<Home> homes, ArrayList<Version> versions) {
        channelRepository.deleteAllChannelStatus();
        channelRepository.deleteAllChannel();
        deviceRepository.deleteAllDeviceStatus();
        rgbWrepository.deleteAllRgbwStatus();
        deviceRepository.deleteAllDevice();
        new CameraRepository().deleteAllCameraConfig();

        if (homes.size() != 0) {
            homeRepository.deleteAllUserRoomLink();
            homeRepository.deleteAllUserHomeLink();
            homeRepository.deleteAllRooms();
            homeRepository.deleteAllHomes();
        } else {
            LoggedInUser.userHomeLink.getHome().setPassPhrase(versions.get(0).getPassPhrase());
            LoggedInUser.userHomeLink.getHome().save();
        }
    }

    /**
     * Drops a restored device and its channels and RGBW statuses from the in-memory lists so that
     * they are never written.
     */
    private void removeDeviceRelatedEntriesFromRestoredArraylists(Device device, ArrayList<Device> devices, ArrayList<Channel> channels, ArrayList<RGBWstatus> rgbWstatuses) {

        for (int i = 0; i < channels.size(); i++) {
            Channel channel = channels.get(i);
            if (channel.getDevice().getId() == device.getId()) {
                channels.remove(channel);
                // Setting i to -1 makes the loop's i++ restart the scan at 0 after a removal, so
                // no element is skipped when the list shifts.
                i = -1;
            }
        }

        for (int i = 0; i < rgbWstatuses.size(); i++) {
            RGBWstatus rgbWstatus = rgbWstatuses.get(i);
            if (rgbWstatus.getDevice().getId() == device.getId()) {
                rgbWstatuses.remove(rgbWstatus);
                i = -1;
            }
        }
        devices.remove(device);

    }

    /**
     * Removes a stored device from the database, deleting its channel statuses, channel loads,
     * device statuses and RGBW status first and the device row last.
     */
    private void deleteDeviceRelatedEntries(Device device) {
        channelRepository.deleteAllChannelStatusOfDevice(device);
        channelRepository.deleteAllChannelLoad(device);
        deviceRepository.deleteAllDeviceStatus(device);
        rgbWrepository.deleteRgbwStatus(device);
        deviceRepository.deleteDevice(device);
    }


    private void restoreNextDeviceId(NextDevice nextDeviceId) {

        // Replaces the stored next-device counter with the backup's value, so new devices get ids
        // after the restored ones.
        nextDeviceRepository.updateNextDeviceId(nextDeviceId);
        CustomLog.print("dd nextDeviceId after restore " + nextDeviceRepository.getNextDevice().getNextDeviceId());

    }

    private void resetDevice(Device device) {
        ConfigModelApi.resetDevice(device.getDeviceId());
    }


    private void restoreHomeTable(ArrayList<Home> homes) {

        for (Home home : homes) {
            homeRepository.saveHome(home);

        }

    }

    /**
     * Matches each backup room to a stored room by name: a match keeps the stored id, otherwise a
     * null id makes the save insert a new row. The saved room is read back by name and recorded
     * under its old backup id. With an empty backup list, the logged-in user's first room is
     * recorded under its own id so lookups still find a room.
     */
    private void restoreRoomTable(ArrayList<Room> rooms) {

        if (rooms.size() > 0) {

            for (Room room : rooms) {
                long oldId = room.getId();
                Room roomFromDb = homeRepository.getRoomByName(room.getName());

                if (roomFromDb != null) {
                    room.setId(roomFromDb.getId());
                } else {
                    room.setId(null);
                }
                homeRepository.saveRoom(room);
                roomHashMap.put(oldId, homeRepository.getRoomByName(room.getName()));

            }
        } else {
            roomHashMap.put(LoggedInUser.rooms.get(0).getId(), LoggedInUser.rooms.get(0));

        }
    }


    /**
     * For each restored device, points it at the new room when the old room id is in roomHashMap
     * (otherwise its own room reference stays), records backup id -> mesh device id, clears the id
     * so a new row is written, then restores the device's status rows.
     */
    private void restoreDevicesTable(ArrayList<Device> device) {

        for (int i = 0; i < device.size(); i++) {

            Device d = device.get(i);


            Room roomFromHashMap = roomHashMap.get(d.getRoom().getId());

            if (roomFromHashMap != null) {
                d.setRoom(roomFromHashMap);
            }

            // Must run before setId(null), while d still holds its backup row id.
            deviceHashMap.put(d.getId(), d.getDeviceId());
            CustomLog.print("device restore " + d.getId() + " " + d.getDeviceId());
            d.setId(null);

            deviceRepository.updateDevice(d);

            RestoreOperation.RestoreToDb.restoreDeviceStatusTable(d);

        }

    }

    private void restoreDeviceStatusTable(ArrayList<DeviceStatus> deviceStatuses) {

        for (int i = 0; i < deviceStatuses.size(); i++) {
            DeviceStatus deviceStatus = deviceStatuses.get(i);
            Device d = deviceRepository.getDevice(deviceHashMap.get(deviceStatus.getDevice().getId()));

            deviceStatus.setDevice(d);

            deviceRepository.updateDeviceStatus(deviceStatus);

        }
    }

    private void restoreChannelTable(ArrayList<Channel> chanelConfig) {

        for (int i = 0; i < chanelConfig.size(); i++) {
            Channel ch = chanelConfig.get(i);

            // The channel's device is found through backup device id -> mesh id -> new row;
            // restoreDevicesTable must have run first to fill deviceHashMap.
            Device d = deviceRepository.getDevice(deviceHashMap.get(ch.getDevice().getId()));
            CustomLog.print("channel devoce restore " + deviceHashMap.get(ch.getDevice().getId()));
            CustomLog.print("channels restore " + d);

            ch.setDevice(d);

            // Clearing the id makes the channel be written as a new row, not over a stored one
            // with the same id.
            ch.setId(null);

            channelRepository.updateChannel(ch);

            RestoreOperation.RestoreToDb.restoreChannelStatusTable(ch);
        }

    }

    private void restoreChannelStatusTable(ArrayList<ChannelStatus> channelStatuses) {


        for (int i = 0; i < channelStatuses.size(); i++) {
            ChannelStatus channelStatus = channelStatuses.get(i);
            Long newId = channelHashmap.get(channelStatus.getChannel().getId());
            channelStatus.getChannel().setId(newId);

            channelRepository.updateChannelStatus(channelStatus);


        }
    }

    /**
     * Only the passphrase is restored, and only for versions whose app name already exists in the
     * database; other backup entries are ignored.
     */
    private void restoreVersionTable(ArrayList<Version> versions) {

        for (int i = 0; i < versions.size(); i++) {

            Version versionFromRestoredJson = versions.get(i);
            Version version = versionRepository.getVersionByAppName(versionFromRestoredJson.getAppName());

            if (version != null) {
                versionRepository.updatePassPhraseInVersion(version, versionFromRestoredJson.getPassPhrase());
            }

        }

    }

    /**
     * Each RGBW status is linked to the new device row through deviceHashMap before it is saved,
     * so it needs the devices restored first.
     */
    private void restoreRgbwStatusTable(ArrayList<RGBWstatus> rgbWstatuses) {

        for (RGBWstatus st : rgbWstatuses) {

            Device d = deviceRepository.getDevice(deviceHashMap.get(st.getDevice().getId()));

            st.setDevice(d);

            rgbWrepository.updateRgbwStatus(st);

        }
    }

    /**
     * The logged-in user object is taken before all users are deleted, because it is needed
     * afterwards to set login status and to reinsert that user if the backup lacks them.
     */
    private void restoreUserTable(ArrayList<User> users) {

        User loggedInUser = LoggedInUser.userHomeLink.getUser();

        userRepository.deleteAllUsers();

        userRepository.getAllUserInfo();

        insertUserExceptLoggedInUser(users, loggedInUser);
        insertLoggedInUser(loggedInUser);

        userRepository.getAllUserInfo();

    }

    /**
     * Camera configurations are written by RestoreOperation; they were cleared in cleanDatabase
     * only when the passphrases differed.
     */
    private void restoreCameraConfigs(ArrayList<CameraConfig> cameraConfigs) {

        RestoreOperation.RestoreToDb.restoreCameraConfigInfo(cameraConfigs);
    }

    /**
     * Reinserts the current user with a new id only when the lookup by email gives back a user
     * whose email is empty, which the code treats as not found. In that case it is added to
     * userHashMap under the new id.
     */
    private void insertLoggedInUser(User loggedInUser) {
        User userInDb = userRepository.getUserInfoFromEmail(loggedInUser.getEmail());
        if (userInDb.getEmail().equals("")) {
            loggedInUser.setId(null);
            userRepository.insertUser(loggedInUser);
            userHashMap.put(loggedInUser.getId(), loggedInUser);

        }

    }

    /**
     * Inserts every backup user as a new row. Only the one whose email matches the logged-in user
     * is marked logged in. Each is recorded under its old backup id for the link restores.
     */
    private void insertUserExceptLoggedInUser(ArrayList<User> users, User loggedInUser) {
        for (User user : users) {

            Long id = user.getId();
            user.setId(null);

            if (!user.getEmail().equals(loggedInUser.getEmail())) {
                user.setLoginStatus(false);
            } else {
                user.setLoginStatus(true);
            }

            userRepository.insertUser(user);
            userHashMap.put(id, user);
        }

        userRepository.getAllUserInfo();

    }


    /**
     * Needs at least one backup user-home link, since the home is looked up by the first link's
     * home id. All existing links are replaced by one link per user in userHashMap to that home,
     * and LoggedInUser.userHomeLink is then refreshed so performAfterRestore and
     * restoreUserRoomTable see the restored home.
     */
    private void restoreUserHomeTable(ArrayList<UserHomeLink> userHomeLinks) {

        homeRepository.deleteAllUserHomeLink();

        Home home = homeRepository.getHomeById(userHomeLinks.get(0).getHome().getId());


        List<Long> userIds = new ArrayList<>(userHashMap.keySet());
        for (int i = 0; i < userIds.size(); i++) {

            UserHomeLink uHLink = new UserHomeLink();
            uHLink.setHome(home);
            uHLink.setUser(userHashMap.get(userIds.get(i)));

            homeRepository.saveUserHomeLink(uHLink);

        }

        User loggedInUser = (new UserRepository()).getLoggedInUser();

        LoggedInUser.userHomeLink = homeRepository.getUserHomeLink(loggedInUser, home);

    }


    private void restoreUserRoomTable(ArrayList<UserRoomLink> userRoomLinks) {

        // Each backup link is moved onto the new user and room rows through the two id maps,
        // marked unsynced, and saved through the link the repository returns for that user and
        // room.
        for (UserRoomLink userRoomLink : userRoomLinks) {

            User user = userRepository.getUserObject(userHashMap.get(userRoomLink.getUser().getId()));

            Room room = homeRepository.getRoomByObject(roomHashMap.get(userRoomLink.getRoom().getId()));

            UserRoomLink uRLink = homeRepository.getUserRoomLinkFromEmail(user, room);

            uRLink.setUser(userHashMap.get(userRoomLink.getUser().getId()));
            uRLink.setRoom(roomHashMap.get(userRoomLink.getRoom().getId()));

            uRLink.setIsSynced(false);

            homeRepository.saveUserRoomLink(uRLink);

        }
        // The logged-in user's own links are then rebuilt from scratch: one unsynced link for each
        // room of the current home, giving that user access to every restored room.
        List<Room> allRooms = homeRepository.getRoomsOfHome(LoggedInUser.userHomeLink.getHome());

        homeRepository.deleteAllUserRoomLinkOfAUser(LoggedInUser.userHomeLink.getUser());

        for (Room room : allRooms) {
            UserRoomLink userRoomLink = new UserRoomLink();
            userRoomLink.setUser(LoggedInUser.userHomeLink.getUser());
            userRoomLink.setRoom(room);
            userRoomLink.setIsSynced(false);
            homeRepository.saveUserRoomLink(userRoomLink);
        }
    }

    private void restoreUsageDataTable(ArrayList<UsageData> usageDataList) {

        for (int i = 0; i < usageDataList.size(); i++) {
            UsageData usageData = usageDataList.get(i);

            // Usage entries whose device id was not recorded in the device map are skipped. The
            // map gives the mesh device id, whose new row is then looked up.
            Integer meshDeviceId = deviceHashMap.get(usageData.getDevice().getId());
            if (meshDeviceId == null) {
                continue;
            }
            // E.g. a usage entry for backup device 5 with 5 -> 32769 in the map gets the id of the
            // row now holding mesh device 32769.
            long newId = deviceRepository.getDevice(meshDeviceId).getId();
            usageData.getDevice().setId(newId);

            new UsageDataRepository().saveUsageData(usageData);
        }

    }


    private List<UserRoomLink> getUniqueRoomsFromUserRoomLinks(List<UserRoomLink> userRoomLinks) {

        List<UserRoomLink> uniqueUserRoomLink = new ArrayList<>();

        List<Long> rooms = new ArrayList<>();

        for (UserRoomLink userRoomLink : userRoomLinks) {
            if (!rooms.contains(userRoomLink.getRoom().getId())) {
                uniqueUserRoomLink.add(userRoomLink);

                rooms.add(userRoomLink.getRoom().getId());
            }

        }

        return userRoomLinks;
    }


    /**
     * Reads the whole file into an array sized by file.length() with a single read call and
     * decodes it with the platform default charset; the stream is closed by try-with-resources
     * even when the read throws.
     */
    public String readFromFile(File file) throws Exception {

        int length = (int) file.length();

        byte[] bytes = new byte[length];

        try (FileInputStream in = new FileInputStream(file)) {
            in.read(bytes);
        }

        return new String(bytes);
    }

}
