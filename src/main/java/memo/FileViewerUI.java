package memo;

import com.zaldetec.UTFTextFile;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class FileViewerUI implements CommandListener
{
					Display disp;
                    callback cb;

                    
                    String filename=null;

                    Command close = new Command("Закрыть",Command.EXIT,1);
                    Command empty = new Command("",Command.ITEM,1);

    public FileViewerUI(Display d, callback prev)
    {
        disp = d;
        cb=prev;
    }
    public void setFile(String fname) { filename=fname; }

    public void HandleError(Exception what,String where)
    {
        Alert ErrorOut=new Alert("Exception occured",(what.toString())+" : "+what.getMessage()+" : ocurred at "+where,null,AlertType.ERROR);
        ErrorOut.setTimeout(Alert.FOREVER);
        System.err.println("[MEMO EXCEPTION]: "+what.toString()+" : "+what.getMessage()+" : ocurred at "+where);
        disp.setCurrent(ErrorOut);
    }
        public void HandleError2(Error what,String where)
    {
        // Same alert as HandleError, but for an Error rather than an Exception and with its own
        // log prefix.
        Alert ErrorOut=new Alert("Error occured",(what.toString())+" : "+what.getMessage()+" : ocurred at "+where,null,AlertType.ERROR);
        ErrorOut.setTimeout(Alert.FOREVER);
        System.err.println("[FILEMANAGER ERROR]: "+what.toString()+" : "+what.getMessage()+" : ocurred at "+where);
        disp.setCurrent(ErrorOut);
    }



    public void viewFile() throws Exception
    {
        Form out = new Form(filename.substring(7));
        UTFTextFile utf = new UTFTextFile();
        try {
                    utf.openFile(filename);

                    while(!utf.eof())
                        {
                            String ll=utf.readLine();
                                out.append("");
                                out.append(ll);
                        }

                    utf.close();
        }
        catch(Exception e) {
            // Closes a file that a failed read left open; after a failed open there is none.
            try { utf.close(); } catch(Exception e2) { }
            // The screen is left unchanged on failure; the caller decides how to report it.
            throw new Exception(e.toString()+" at FileViewerUI.viewFile"); }
        out.addCommand(empty);
        out.addCommand(close);
        out.setCommandListener(this);
        disp.setCurrent(out);
    }

    public void commandAction(Command c, Displayable d)
    {
        if(c==close)
            {
            // Requests garbage collection before handing back, since the form holding the file
            // text is no longer needed.
            System.gc();
            cb.callback(false,this,false);
        }
    }
}
