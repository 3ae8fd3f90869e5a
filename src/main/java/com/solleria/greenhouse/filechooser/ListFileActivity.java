package com.solleria.greenhouse.filechooser;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks a file from external storage: lists a folder's subfolders and files, steps into a folder
 * or back up with "..", and returns the tapped file's folder and name as FILE_PATH and FILE_NAME.
 * It opens on the folder where backups are written (Downloads/SmartHome) when that exists.
 */
public class ListFileActivity extends ListActivity {

    public static final String FILE_PATH = "file_path";
    public static final String FILE_NAME = "file_name";

    private static final String PARENT_FOLDER = "..";

    /**
     * The folder that ".." and each tapped name are resolved against.
     */
    private File currentFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        File backupFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SmartHome");
        // Falls back to the storage root when the backup folder is missing or is not a directory.
        showFolder(backupFolder.isDirectory() ? backupFolder : Environment.getExternalStorageDirectory());
    }

    private void showFolder(File folder) {
        currentFolder = folder;
        setTitle(folder.getAbsolutePath());

        List<String> names = new ArrayList<>();
        // The filesystem root has no parent, so it gets no ".." entry, and
        // currentFolder.getParentFile() is never called there.
        if (folder.getParentFile() != null) {
            names.add(PARENT_FOLDER);
        }
        // listFiles gives null for an unreadable folder; the list then shows only "..".
        File[] files = folder.listFiles();
        if (files != null) {
            // Files sort by path string, which is case-sensitive here, so "B.txt" comes before
            // "a.txt".
            Arrays.sort(files);
            // Folders first, each marked with a trailing "/", then the files.
            for (File file : files) {
                if (file.isDirectory()) {
                    names.add(file.getName() + "/");
                }
            }
            for (File file : files) {
                if (!file.isDirectory()) {
                    names.add(file.getName());
                }
            }
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        String name = (String) getListAdapter().getItem(position);
        if (PARENT_FOLDER.equals(name)) {
            showFolder(currentFolder.getParentFile());
            return;
        }
        // File drops the trailing "/" of a folder entry, so "data/" resolves to the folder data.
        File picked = new File(currentFolder, name);
        if (picked.isDirectory()) {
            showFolder(picked);
        } else {
            Intent result = new Intent();
            // The folder and the bare file name go back separately, and the caller joins them.
            result.putExtra(FILE_PATH, currentFolder.getAbsolutePath());
            result.putExtra(FILE_NAME, picked.getName());
            setResult(RESULT_OK, result);
            finish();
        }
    }
}
