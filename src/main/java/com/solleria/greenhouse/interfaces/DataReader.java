/*
 * Returns the content of a given File as a String.
 */
package com.solleria.greenhouse.interfaces;

import java.io.File;

public interface DataReader {
    String readFile(File file);
}
