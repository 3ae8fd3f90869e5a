/*
 * Checks that sharing the configuration from the side drawer offers the home's backup as an
 * encrypted file, and that the server is told about it. The test signs in with the shared home
 * from DataHome and picks the drawer item. It then reads the share intent the activity starts,
 * finds the file it points to in shared storage, and decrypts it. It waits last for the
 * ConfigurationProcess call, which arrives in the background.
 */
package com.solleria.greenhouse.data;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.utils.EncryptionDecryption;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Share configuration from the drawer: the share chooser with the backup file, and ConfigurationProcess. */
@RunWith(RobolectricTestRunner.class)
public class ShareConfigurationTest {

    @Test
    public void sharesTheBackupFile() throws Exception {
        // Write access is granted before sign-in, so the backup can be written to shared storage
        // when the drawer item is picked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = DataHome.signIn();
        DataHome.drawer(home, R.id.nav_shareConfig);

        // The chooser is started for a result, so it is read from the activity's
        // started-for-result queue.
        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send File to", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", file.getScheme());
        assertEquals("com.myfileprovider", file.getAuthority());
        String name = send.getStringExtra(Intent.EXTRA_SUBJECT);
        // The file name is "SmartHome_" followed by exactly fourteen digits and the ".smh"
        // extension; the send intent's subject carries the same name.
        assertTrue(name.matches("SmartHome_\\d{14}\\.smh"));
        assertTrue(file.getPath().endsWith("/Download/SmartHome/" + name));
        // The file shared is the encrypted backup of the home.
        File shared = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SmartHome/" + name);
        // DataHome points the public Downloads folder at its shared sdcard directory, so the file
        // named in the Uri can be read from that folder.
        String text = new String(Files.readAllBytes(shared.toPath()), StandardCharsets.UTF_8);
        // The decrypted text must parse as JSON, and its Home row must hold the same pass phrase
        // that DataHome seeded at the server.
        JSONObject backup = new JSONObject(EncryptionDecryption.decryptString(text, "<BACKUP_ENCRYPTION_KEY>"));
        assertEquals(DataHome.PASS_PHRASE, backup.getJSONArray("Home").getJSONObject(0).getString("PassPhrase"));
        // The server call runs off the main thread, so it is polled for rather than checked once.
        DataHome.runUntil(() -> ApiServer.calls().contains("ConfigurationProcess"));
    }
}
