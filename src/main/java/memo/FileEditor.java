/*
 * Edits a text file held as writeUTF records and saves it back as a single record. One constructor
 * prepares a new file named from the current time in the directory kept by SettingsHandler. The
 * other reads an existing file and takes its directory as savepath. editFile shows name and text
 * fields. Save writes to savepath plus the entered name and reports to the callback only if no
 * error occurred, while Cancel reports without saving.
 */
package memo;

import com.zaldetec.UTFTextFile;
import com.motorola.io.FileConnection;

import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class FileEditor implements CommandListener
{
 String filename="",text="";
 boolean action_success=false;
         Display disp;
   	     /**
   	      * True only for a file made by the first constructor; it becomes the third callback
   	      * argument after a save.
   	      */
   	     boolean upd=false;
   	     String savepath="";

 TextField edit,fnam;
 Command cancel=new Command("Отмена",Command.BACK,1);
 Command save=new Command("Сохранить",Command.OK,2);
 
callback cb;

 public FileEditor(Display d,callback c)
  {
  disp=d;
  cb=c;
  // The name comes from time2Date, and its leading slash is dropped by getLastURLPart when
  // editFile shows it.
  filename="/"+time2Date(System.currentTimeMillis())+".txt";
  SettingsHandler sh = new SettingsHandler(disp);
  sh.LoadSettings();
  savepath=sh.directory;
  upd=true;
  }

 public FileEditor(Display d,callback c,String fname)
  {
  disp=d;
  cb=c;
  
  filename=fname;
  text=readFile();

  savepath = fname.substring(0,fname.lastIndexOf('/')+1); /* выделяем путь к файлу */

  }

  private String time2Date(long time)
   {
    Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(time));
    StringBuffer sb = new StringBuffer();
            sb.append(cal.get(Calendar.DAY_OF_MONTH));
            sb.append('-');
            // Calendar months start at 0, hence the +1; no field is zero-padded, so minute 7
            // appears as "7".
            sb.append(cal.get(Calendar.MONTH)+1);
            sb.append('-');
            sb.append(cal.get(Calendar.YEAR));
            sb.append('_');
            sb.append(cal.get(Calendar.HOUR_OF_DAY));
            sb.append("_");
            sb.append(cal.get(Calendar.MINUTE));
            sb.append("_");
            sb.append(cal.get(Calendar.SECOND));
    return sb.toString();
   }

 void editFile()
  {
   Form form=new Form("Редактирование");
    // TextField throws IllegalArgumentException if the text is longer than its 4096-character
    // maximum.
    edit = new TextField("Текст",
                                text,4096,
                                TextField.ANY);

	// The user may rename here; commandAction takes this field as the new filename, a bare name
	// joined to savepath.
	fnam = new TextField("Имя", getLastURLPart(filename,false),
									256,
									TextField.ANY);
    form.append(fnam);
    form.append(edit);
                                   
   form.addCommand(cancel);
   form.addCommand(save);
   form.setCommandListener(this);
   disp.setCurrent(form);

  }

 void HandleError(Exception what,String where)
    {
        action_success=false;
        Alert ErrorOut=new Alert("Exception occured",(what.toString())+" : "+what.getMessage()+" : ocurred at "+where,null,AlertType.ERROR);
        ErrorOut.setTimeout(Alert.FOREVER);
        System.err.println("[MEMO EXCEPTION]: "+what.toString()+" : "+what.getMessage()+" : ocurred at "+where);
        disp.setCurrent(ErrorOut);
    }

 void SaveFile()
  {
  FileConnection fc=null;
  DataOutputStream dos=null;
  try
  {
  	    System.out.println("file://"+savepath+filename);
  	    fc=(FileConnection)Connector.open("file://"+savepath+filename);
  
        if(fc.exists()) { 
        fc.delete();
        }
        if(!fc.create()) throw new Exception("cannot create file");
        dos = fc.openDataOutputStream();
        // The whole text goes into one record; writeUTF allows 65535 encoded bytes, and 4096
        // characters at up to three bytes each come to at most 12288.
        dos.writeUTF(text);
        dos.flush();
        dos.close();

        fc.close();
        dos=null;
        fc=null;

  }
  catch(Exception  e)
   {
    // Both are set to null once closed, so only what the failure left open is closed here.
    try { if(dos!=null) dos.close(); if(fc!=null) fc.close(); } catch(Exception e2) { }
    HandleError(e,"SaveFile");
   }

  }

  String readFile()
   {
   String ll="";
   UTFTextFile utf = new UTFTextFile();
    try
     {
                  utf.openFile("file://"+savepath+filename);

      // Records are appended in order; the last pass hits end of data and adds the empty string
      // readLine returns then.
      while(!utf.eof())
       {
        ll+=utf.readLine();
             }
      utf.close();
     }catch(Exception e)
      {
       // If openFile itself failed, close throws IllegalStateException, which is swallowed here.
       try { utf.close(); } catch(Exception e2) { }
       HandleError(e,"readFile");
       }
	return ll;

   }
   
   public String getLastURLPart(String URL, boolean hasFinalSlash)
    {
        int idxf=-1,pidxf=-1;
        idxf=URL.lastIndexOf('/');
        if(hasFinalSlash)
        {
            if(idxf!=-1)
                pidxf=URL.lastIndexOf('/', idxf-1);
            URL=URL.substring(pidxf+1,idxf);
        }
        else
            {
            URL=URL.substring(idxf+1);
        }
        return URL;
    }

    public void commandAction(Command c, Displayable d)
    {
        if(c==cancel) {
            cb.callback(false,this,false);
        }
        if(c==save) {
            // action_success is set before saving and HandleError clears it, so the caller is
            // notified only after a successful save.
            action_success=true;
            text=edit.getString();
            filename=fnam.getString();
            SaveFile();
            if(action_success) cb.callback(false,this,upd); /* обновить список */
        }
    }
}
