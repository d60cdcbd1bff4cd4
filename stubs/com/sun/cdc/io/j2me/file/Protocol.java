/*
 * Part of the stand-in for the phone's file API: MicroEmulator's Connector opens "file:" URLs
 * through this class. It hands out a com.motorola.io.FileConnection for the URL's path.
 */
package com.sun.cdc.io.j2me.file;

import com.motorola.io.FileConnection;
import com.sun.cdc.io.ConnectionBaseInterface;

import javax.microedition.io.Connection;

public class Protocol implements ConnectionBaseInterface {
    /** name is the part after "file:", as "///a/notes.txt"; the path starts after "//". */
    public Connection openPrim(String name, int mode, boolean timeouts) {
        return new FileConnection(name.substring(2));
    }
}
