/*
 * Declares access to code data both as a char array and as a byte array.
 */
package com.solleria.greenhouse.smartconfig.task;

public interface ICodeData {
    char[] getU8s();

    byte[] getBytes();
}
