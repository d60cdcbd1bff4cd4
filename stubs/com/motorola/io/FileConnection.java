/*
 * Stand-in for the phone's own file API, com.motorola.io.FileConnection, which no registry serves.
 * It works on this machine's files: the path of a file:// URL ("/a/notes.txt") is taken under the
 * folder named by the system property fileconnection.root (default "phone"), which stands for the
 * phone's file system. Only the members that the program calls are here, beside the ones that
 * StreamConnection requires.
 */
package com.motorola.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;

public class FileConnection implements StreamConnection {
    File file;

    public FileConnection(String path) {
        file = new File(System.getProperty("fileconnection.root", "phone"), path);
    }

    public boolean exists() {
        return file.exists();
    }

    public boolean create() {
        try {
            return file.createNewFile();
        }
        catch(IOException e) {
            return false;
        }
    }

    public boolean delete() {
        return file.delete();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public long fileSize() {
        return file.length();
    }

    /** The names of the directory's entries, without their path. */
    public String[] list() throws IOException {
        String[] names = file.list();
        if(names == null) throw new IOException("cannot list " + file);
        return names;
    }

    public InputStream openInputStream() throws IOException {
        return new FileInputStream(file);
    }

    public DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(openInputStream());
    }

    public OutputStream openOutputStream() throws IOException {
        return new FileOutputStream(file);
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        return new DataOutputStream(openOutputStream());
    }

    public void close() {
    }
}
