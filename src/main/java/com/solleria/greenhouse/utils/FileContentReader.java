package com.solleria.greenhouse.utils;

import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.fragments.BackupRestoreFragment;
import com.solleria.greenhouse.interfaces.DataReader;

import java.io.File;

/**
 * Reads a whole file as one string, through BackupRestoreFragment.readFromFile; null when the file
 * cannot be read.
 */
public class FileContentReader implements DataReader {

    public FileContentReader() {
    }

    @Override
    public String readFile(File file) {
        try {
            // Any exception, not only an I/O one, is logged and turned into null, so callers must
            // check for null.
            return new BackupRestoreFragment().readFromFile(file);
        } catch (Exception e) {
            CustomLog.logE("FileContentReader", "could not read " + file, e);
            return null;
        }
    }
}
