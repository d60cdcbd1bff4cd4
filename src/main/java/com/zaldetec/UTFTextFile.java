package com.zaldetec;

import com.motorola.io.FileConnection;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;

import javax.microedition.io.Connector;

public class UTFTextFile {
    InputStream is=null;
    DataInputStream dis=null;
    FileConnection fc=null;
    boolean opened=false;
    boolean eofoccured=false;

    public void openFile(String filename) throws Exception {
        try {
            if(filename.startsWith("file://")) {
                fc=(FileConnection)Connector.open(filename);
                is=null;
                dis=fc.openDataInputStream();
                opened=true;
                eofoccured=false;
            }
            else {
                is=this.getClass().getResourceAsStream(filename);
                dis = new DataInputStream(is);
                opened=true;
                eofoccured=false;
            }
        }
        catch(Exception e) {
            throw new Exception(e.toString() + " : at AsciiTextFile.open");
        }
    }

    public void close() throws Exception {
        if(opened) {
            try {
                if(is!=null) {
                    is.close();
                }
                else {
                    dis.close();
                }
                if(fc!=null) fc.close();
                fc=null;
                dis=null;
                is=null;
                
                opened=false;
                eofoccured=false;
            }
            catch(Exception e) {
                throw new Exception(e.toString() + " : at AsciiTextFile.close");
            }
        }
        else throw new IllegalStateException("file not opened");
    }

    public boolean eof() throws Exception {
        if(opened) return eofoccured;
        else throw new IllegalStateException("file not opened");
    }

    public String readLine() throws Exception {
            String res = "";
            if(opened) {
            try {
        res = dis.readUTF();
            }
                catch(EOFException eofe) {
                    // End of data is not an error: the flag is set and the empty initial value is
                    // returned, while other I/O failures pass to the caller.
                    eofoccured=true;
            }

            return res;
        }
        else throw new IllegalStateException("file not opened");
            }
    }
