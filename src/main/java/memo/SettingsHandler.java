/*
 * Keeps one setting, a directory path defaulting to "/a/", in the record store "memo_settings".
 * LoadSettings reads it from the first record, and SaveSettings replaces every record with a
 * single new one. ChangeSettings shows a form whose OK stores the typed path and whose Cancel
 * keeps the old one; both then call back. ChangeSettings must run before commandAction or
 * Callback, because it is what sets cb.
 */
package memo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class SettingsHandler implements CommandListener
{
    callback cb;
    TextField path;

    String directory="/a/";


    Command exit = new Command("Выход",Command.ITEM,3);
    Command ok = new Command("OK",Command.OK,1);
    Command cancel=new Command("Отмена",Command.CANCEL,1);

    Display disp;

    public SettingsHandler(Display d)
    {
        cb=null;
        path=null;
        disp=d;
    }

    public void LoadSettings()
    {
        RecordStore rs=null;
        try
        {
            // Passing true creates the store on first use; with no record yet, directory keeps its
            // current value.
            rs = RecordStore.openRecordStore("memo_settings",true);

            RecordEnumeration re=rs.enumerateRecords(null, null, false);

            if(re.hasNextElement())
          {
            ByteArrayInputStream bis = new ByteArrayInputStream(re.nextRecord());
            DataInputStream dis = new DataInputStream(bis);

            directory=dis.readUTF();
           }

            rs.closeRecordStore();

        }
        catch(Exception e)
        {
            try { if(rs!=null) rs.closeRecordStore(); } catch(Exception e2) { }
            // An EOFException from a record too short to hold a string is ignored silently, and
            // directory is left as it was.
            if(!(e instanceof EOFException))
            HandleError(e,"LoadSettings");

        }
    }

    public void SaveSettings()
    {
        RecordStore rs=null;
        try
        {
            rs = RecordStore.openRecordStore("memo_settings",true);
            RecordEnumeration re=rs.enumerateRecords(null, null, false);

            while(re.hasNextElement())
               {
                // Deleting every record keeps the store at one record, so LoadSettings reads the
                // one just saved.
                rs.deleteRecord(re.nextRecordId());
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);

            // writeUTF stores a two-byte length and then the bytes, so "/a/" becomes a five-byte
            // record.
            dos.writeUTF(directory);

            byte [] bytes = bos.toByteArray();

            rs.addRecord(bytes, 0, bytes.length);
            
            bytes =null;
            bos.close();
            dos=null;
            bos=null;

            rs.closeRecordStore();
            rs = null;

        }
        catch(Exception e)
        {
            // rs is null once closed, so a store that the failure left open is closed here.
            try { if(rs!=null) rs.closeRecordStore(); } catch(Exception e2) { }
            HandleError(e,"SaveSettings");
        }

    }

    void HandleError(Exception what,String where)
    {

        Alert ErrorOut=new Alert("Exception occured",(what.toString())+" : "+what.getMessage()+" : ocurred at "+where,null,AlertType.ERROR);
        ErrorOut.setTimeout(Alert.FOREVER);
        ErrorOut.addCommand(exit);
        System.err.println("[MEMO EXCEPTION]: "+what.toString()+" : "+what.getMessage()+" : ocurred at "+where);
        disp.setCurrent(ErrorOut);
    }

    public void ChangeSettings(callback calb)
    {
        cb=calb;

        Form form = new Form("Настройки");

        path = new TextField("Папка",
                                directory,
                                255,
                                TextField.ANY);

        form.append(path);

        form.addCommand(ok);
        form.addCommand(cancel);
        form.setCommandListener(this);

        disp.setCurrent(form);

    }

    public void Callback()
    {
        // The third argument is true for OK and Cancel alike.
        cb.callback(false,this,true);
    }

    public void commandAction(Command c, Displayable d) {
        if(c==ok)
        {
            // directory changes in memory before the save, so it holds the typed path even if
            // SaveSettings fails.
            directory = path.getString();
            SaveSettings();
            Callback();
        }
            if(c==cancel) Callback();
    }
}
