/*
 * Wraps one ProgressDialog so that any thread can show, hide or update it. Each call is handed to
 * runOnMainThread, which runs it at once on the main thread or posts it to a main-looper Handler.
 * The null checks inside the runnables let callers use the manager before setProgressDialog or
 * after it is cleared. The dialog is only ever touched on the main thread.
 */
package com.solleria.greenhouse.utils;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.solleria.greenhouse.interfaces.ProgressDialogManager;

/**
 * Shows and hides one ProgressDialog; every call is a no-op while no dialog is set, and each runs
 * on the main thread.
 */
public class ProgressDialogManagerImpl implements ProgressDialogManager {
    private ProgressDialog progressDialog;
    /**
     * Bound to the main looper, whichever thread builds the manager, so posted work always runs on
     * the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ProgressDialogManagerImpl() {
    }

    @Override
    public void setProgressDialog(Object object) {
        // Passing null clears the dialog, and every later call does nothing. Any other type fails
        // the cast with ClassCastException.
        progressDialog = (ProgressDialog) object;
    }

    @Override
    public void showProgress() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The isShowing check makes repeated show calls harmless.
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    @Override
    public void hideProgress() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Hiding a dialog that is not showing does nothing.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void updateDialogMessage(final String message) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.setMessage(message);
                }
            }
        });
    }

    @Override
    public void setProgressValue(final int progressPercent) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.setProgress(progressPercent);
                }
            }
        });
    }

    /**
     * The delay is in milliseconds. Because the runnable runs on the main looper, hideProgress
     * then runs inline.
     */
    @Override
    public void hideProgressWithDelay(int delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        }, delay);
    }

    private void runOnMainThread(Runnable runnable) {
        // On the main thread the work runs immediately, in step with the caller. From other
        // threads it is queued and runs later in posting order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
