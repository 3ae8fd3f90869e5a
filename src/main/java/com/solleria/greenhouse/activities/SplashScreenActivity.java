/*
 * Splash screen that checks once whether the device supports BLE and a new enough OS, stores the
 * result in the "BLE_COMPETABLE" preference, and then routes to the home or login screen. The
 * check runs only while that preference is empty. A background thread then waits up to
 * splashDisplayTime milliseconds. Only when the preference is "yes" does it load the logged-in
 * user and start HomeActivity or UserLoginActivity, clearing the splash from the task. A launcher
 * start that lands on an existing task finishes at once.
 */
package com.solleria.greenhouse.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.commonvalues.AppInfo;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.database.User;
import com.solleria.greenhouse.repositories.UserRepository;

public class SplashScreenActivity extends Activity{
    protected boolean isSplashActive = true;
    /**
     * Total wait in milliseconds; with 100 ms sleeps, 2000 means 20 passes of the loop.
     */
    protected int splashDisplayTime = 2000;
    User userInfo;
    ProgressDialog progress;

    @Override
    protected void  onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        // An empty value means the check has not run yet or found no BLE, which stores "" again,
        // so such devices repeat the check on every launch.
        if (CommonTask.getBleCompitableValue(this).equals("")) {
            progress = new ProgressDialog(this);
            progress.setTitle("Please wait ..");
            progress.setMessage("We are checking your Hardware/OS compatibility...");
            progress.setCancelable(true);
            progress.show();

            // The BLE check runs last, so its write decides the stored value.
            checkCompatibleOsVersion();
            checkBleCompatibility();
        }

        // When a launcher intent starts the app while a task already exists, this extra instance
        // finishes so the existing task is shown instead.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {

            finish();
            return;
        } else {
            Thread splashTread = new Thread() {
                @Override
                public void run() {
                    int waited = 0;
                    try {
                        // Each pass sleeps 100 ms and adds 100 only while the splash is active, so
                        // at 2000 the loop exits; it also stops as soon as isSplashActive is
                        // false.
                        while (SplashScreenActivity.this.isSplashActive && (waited < SplashScreenActivity.this.splashDisplayTime)) {
                            sleep(100);
                            if (SplashScreenActivity.this.isSplashActive) {
                                waited += 100;
                            }
                        }
                    } catch (InterruptedException ignored) {
                    } finally {
                        // Runs in finally, so it also runs after an interrupt. If the value is not
                        // "yes", nothing is started and the splash stays on screen.
                        if (CommonTask.getBleCompitableValue(SplashScreenActivity.this).equals("yes")) {
                            if(progress != null){
                                progress.dismiss();
                            }
                            initAppParams();

                            // userInfo is only set by initAppParams just above; its login status
                            // picks the next screen.
                            if(userInfo.getLoginStatus()){
                                startHomeActivity();
                            }else{
                                startLoginActivity();
                            }
                        }
                    }
                }
            };

            splashTread.start();
        }
    }

    private void initAppParams(){
        AppInfo.init(this);
        UserRepository ur = new UserRepository();
        userInfo = ur.getLoggedInUser();
        CustomLog.print("user loggedin user "+userInfo);
    }

    private void startHomeActivity(){
        Intent homeIntent = new Intent(SplashScreenActivity.this, HomeActivity.class);
        startActivity(homeIntent);
        // finishAffinity also closes the activities below in the task, so Back does not return to
        // the splash.
        finishAffinity();
    }

    private void startLoginActivity(){
        Intent loginIntent = new Intent(SplashScreenActivity.this, UserLoginActivity.class);
        startActivity(loginIntent);
        finishAffinity();
    }

    private void checkBleCompatibility() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            progress.dismiss();
            Toast.makeText(this, "We are sorry! Your device Does not support BLE to run this app.", Toast.LENGTH_SHORT).show();
            CommonTask.saveDataInPreference(this, "BLE_COMPETABLE", "");
        }
        else {
            CommonTask.saveDataInPreference(this, "BLE_COMPETABLE", "yes");
        }
    }

    private void checkCompatibleOsVersion(){
        // The BLE APIs arrived in API level 18, so older versions get only a toast and no stored
        // value.
        if (Build.VERSION.SDK_INT < 18) {
            progress.dismiss();
            Toast.makeText(this, "We are sorry! Our application is not compatible with your OS version", Toast.LENGTH_SHORT).show();
        }
        else {
            CommonTask.saveDataInPreference(this, "BLE_COMPETABLE", "yes");
        }
    }
}
