package com.solleria.greenhouse.ota;

/**
 * One CS key of the key database (res/raw/cskey_db): its name, its key id (the id a CS block is
 * read under), and where its bytes go in the firmware image (byte offset and length). value holds
 * the bytes read from the device, length bytes long.
 */
public class CskeyItem {
    public String name;
    public int id;
    public int offset;
    public int length;
    public byte[] value;

    public CskeyItem(String name, int id, int offset, int length) {
        this.name = name;
        this.id = id;
        this.offset = offset;
        this.length = length;
        // Sized to length, so merging copies exactly length bytes. A negative length throws
        // NegativeArraySizeException.
        this.value = new byte[length];
    }
}
