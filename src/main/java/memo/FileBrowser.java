/*
 * Lists the .txt and .text files of a device directory in a List screen and turns its commands
 * into host requests for open, edit, create and settings, while it handles delete and About
 * itself. browseDir sets the directory and builds the screen. ListFiles collects non-directory
 * names, ShowFileManagerMainWin filters them by extension and attaches the commands, and
 * commandAction joins curdir with the selected name. Failures go through HandleError, which shows
 * an alert that stays until dismissed and clears action_success.
 */
package memo;

import com.motorola.io.FileConnection;

import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class FileBrowser implements CommandListener
{
    Image file=null;
    Image folder=null;
    String curdir="";
    String roots[];
    String cur_root;
    FileConnection fc;
    List mainwinlist;
    int i;
    Display disp;
    /**
     * Set to true before a delete and cleared by HandleError; in this class only the delete branch
     * of commandAction reads it.
     */
    boolean action_success=true;

    main pm_host;

    Command open_file = new Command("Открыть",Command.ITEM,1);
    Command create_file = new Command("Создать",Command.ITEM,1);
    Command edit_file = new Command("Редактировать",Command.ITEM,1);
    Command cancel = new Command("",Command.CANCEL,1);
    Command about = new Command("О программе", Command.ITEM, 1);
    Command settings = new Command("Настройки", Command.ITEM, 1);
    Command delete = new Command("Удалить", Command.ITEM, 1);

    public FileBrowser(main host, Display d)
    {
    	try {
			file=Image.createImage("/icons/txt.png");
	        folder=Image.createImage("/icons/folder.png");
	        disp=d;
	        pm_host=host;
        }
    	catch(Exception e) {
    		HandleError(e,"FileBrowser constructor");
    	}
    }
    
    public void HandleError(Exception what,String where)
    {
        action_success=false;
        Alert ErrorOut=new Alert("Exception occured",(what.toString())+" : "+what.getMessage()+" : ocurred at "+where,null,AlertType.ERROR);
        ErrorOut.setTimeout(Alert.FOREVER);
        System.err.println("[MEMO EXCEPTION]: "+what.toString()+" : "+what.getMessage()+" : ocurred at "+where);
        disp.setCurrent(ErrorOut);
    }
    

    public void browseDir(String dir)
    {
        // Both fields start equal here; ChDir later changes only curdir, while ListFiles opens
        // each entry under cur_root.
        cur_root = dir;
        curdir = dir;
        ShowFileManagerMainWin();
    }

    public boolean deleteFile(String filename)
    {
        boolean res=false;
        try
        {
            fc=(FileConnection)Connector.open("file://"+filename);
            res=fc.delete();
            fc.close();
        }
        catch(Exception e)
            {
            	try { if(fc!=null) fc.close(); } catch(Exception e2) { }
            	HandleError(e,"deleteFile");
            }
        return res;
    }

     String[] ListFiles()
    {
        int point=0;
        /* элемент 0 пустой, файлы идут с индекса 1 */
        String res[] = new String[1000];
        // Index 0 is an empty placeholder and names start at 1, so the table has room for 999
        // names.
        res[0]="";
        try
        {
            fc=null;
            fc=(FileConnection)Connector.open("file://"+curdir);
            String files[] = fc.list();
            fc.close(); fc=null;
            for (i=0;i<files.length;i++) /* Скан всех файлов в текущей заданной дир. */
            {
                fc=null;
                // Each entry is opened only to ask isDirectory; directories are skipped, so point
                // counts files alone.
                fc=(FileConnection)Connector.open("file://"+cur_root+files[i]);
                if(!fc.isDirectory()) {
                    
                    point++;
                    
                    res[point]=files[i];
                    
                }
                fc.close();
            }
        }
        catch(Exception e)
            {
            	try { if(fc!=null) fc.close(); } catch(Exception e2) { }
            	HandleError(e,"ListFiles");
            }
        // Copies the placeholder and the point names found, also after a failure, so a directory
        // with two files and one folder yields the three-element array "", first, second.
        String[] trimmed = new String[point+1];
        for(i=0;i<=point;i++) {
            trimmed[i]=res[i];
        }

        return trimmed;

    }
     void ShowFileManagerMainWin()
    {
        mainwinlist = new List(curdir,List.IMPLICIT);
            /* таскаем текущий каталог */
            try {String files[] = ListFiles();

            // Entries are shown from index 1 on, and only those whose text after the last dot is
            // txt or text in any case: "Notes.TXT" shows, "a.txt.bak" does not.
            if (files.length > 1)
                for (i=1;i<files.length;i++)
                {
                    String filename=getLastURLPart(files[i],false);

                    String ext = "";
                    int lastDot = filename.lastIndexOf('.');
                    if (lastDot >= 0) ext=filename.substring(lastDot+1).toLowerCase();

                        /* отображаем по типу файла  */
                        if ((ext.equals("txt")) || (ext.equals("text"))) mainwinlist.append(filename,file);
                }

            // The list keeps names only, so commands rebuild each path as curdir plus the selected
            // name rather than using indexes from ListFiles.
            mainwinlist.addCommand(open_file);
            mainwinlist.addCommand(create_file);
            mainwinlist.addCommand(edit_file);
            mainwinlist.addCommand(settings);
            mainwinlist.addCommand(delete);
            mainwinlist.addCommand(about);
            mainwinlist.addCommand(cancel);
            mainwinlist.setCommandListener(this);
            disp.setCurrent(mainwinlist);
            }catch(Exception e) {
            	HandleError(e,"ShowFileManagerMainWin : Listing");
            }

    }

    /**
     * With hasFinalSlash false it returns what follows the last slash, or the whole string if
     * there is none, so "/a/notes/x.txt" gives "x.txt". With true it returns the segment between
     * the last two slashes: for "/a/notes/" the last slash is at 8 and the one before at 2, so
     * substring(3, 8) gives "notes".
     */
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
    
	void ChDir(String dest) {
		// For ".." the loop steps through the slashes, leaving idxf on the last and pidxf on the
		// one before, and the cut keeps text up to pidxf. For "/a/notes/" the slashes are at 0, 2
		// and 8, so curdir becomes "/a/".
		if(dest=="..") {
		    int idxf=-1,pidxf=-1,idx1=0;
	        while(idx1!=-1) {
	            pidxf=idxf;
	            idxf=idx1;
	            idx1=curdir.indexOf("/", idxf+1);
	        }
	        curdir=curdir.substring(0,pidxf+1);
		}
		else curdir=dest;
	}
	
	void freeMem() {
		 file=null;
		 folder=null;
		 curdir="";
		 roots=new String[0];
		 cur_root="";
		 fc=null;
		 mainwinlist=null;
		 disp=null;
		 pm_host=null;
		 open_file=null;
		 cancel=null;
	}


byte[] getFileContents(String filename) {
    byte[] contents=new byte[1];
    DataInputStream dis=null;

        try {
         fc=(FileConnection)Connector.open("file://"+filename);
         // The reported size sets the buffer and readFully fills exactly that many bytes or
         // throws. On failure the array is still returned, one zero byte if sizing was never
         // reached.
         int size=(int)fc.fileSize();
         contents=new byte[size];
         dis = fc.openDataInputStream();
         dis.readFully(contents,0,size);
         dis.close();
         fc.close();                //проверить на размер файла
        }
        catch(Exception e) {
            try { if(dis!=null) dis.close(); if(fc!=null) fc.close(); } catch(Exception e2) { }
            HandleError(e,"getFileContents"); }

        return contents;
        
    }

    public void commandAction(Command c, Displayable d) {
        int idx=0;
        // Pressing select on the list is treated as Open.
        if((c==List.SELECT_COMMAND) && (d==mainwinlist)) c=(open_file);
        // An empty list has no selected entry to open, edit or delete.
        if((c==open_file || c==edit_file || c==delete) && mainwinlist.getSelectedIndex()==-1) return;
        if (c==open_file) // Выбрана функция "открыть файл"
        {
        	 idx=mainwinlist.getSelectedIndex();
             pm_host.FileSelectedByUser(curdir+mainwinlist.getString(idx));
        }
        if (c==edit_file) // Выбрана функция "редактировать файл"
        {
             idx=mainwinlist.getSelectedIndex();
             pm_host.FileEditRequest(curdir+mainwinlist.getString(idx));
        }
        if (c==create_file) // Выбрана функция "создать файл"
        {
             pm_host.FileCreateRequest();
        }
        if (c==settings) // Выбрана функция "настройки"
        {
           pm_host.SettingsRequest();
        }
        if (c==delete) { // Выбрана функция "удалить файл"
           idx=mainwinlist.getSelectedIndex();
           action_success=true;
           deleteFile(curdir+mainwinlist.getString(idx));
           // The list is rebuilt only when deleteFile raised nothing, since HandleError clears
           // action_success.
           if(action_success)
             ShowFileManagerMainWin();
        }
        if(c==about) {
            new About(disp,mainwinlist);
        }
    }

}
