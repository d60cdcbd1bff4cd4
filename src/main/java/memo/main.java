/*
 * A MIDlet that opens a file browser on the directory read from saved settings and sends file
 * actions to viewer, editor and settings screens. The browser is built only on the first start.
 * Pausing stores the current screen so that resuming can show it again. Other objects return
 * control through callback.
 */
package memo;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class main extends MIDlet implements callback
{
    FileBrowser fb;
    Display disp;
    /**
     * Screen saved by pauseApp; null means startApp must build the browser.
     */
    Displayable reveal = null;
    
    public main()
    {
        disp = Display.getDisplay(this);
    }

    protected void pauseApp() 
    {
        reveal = disp.getCurrent();
    }

    protected void startApp() throws MIDletStateChangeException 
    {
        if(reveal == null)
        {
            fb = new FileBrowser(this, disp);
            this.ShowMainWin();
        }
        else
        {
            disp.setCurrent(reveal);
            // Cleared after the screen is restored, so the next pauseApp stores a new one.
            reveal = null;
        }
    }
    
    void ShowMainWin()
    {
        SettingsHandler sh = new SettingsHandler(disp);
        sh.LoadSettings();
        //debug
         System.out.println(sh.directory);
        fb.browseDir(sh.directory);
    }
    
    void SettingsRequest()
    {
         SettingsHandler sh = new SettingsHandler(disp);
         sh.LoadSettings();
         sh.ChangeSettings(this);
    }
    
    void FileSelectedByUser(String filename)
    {
        try {
            
            FileViewerUI fvUI = new FileViewerUI(disp, this);
            fvUI.setFile("file://" + filename);
            fvUI.viewFile();
        
        } catch (Exception e)
        {
            // Failures in building or viewing become an error alert rather than leaving the
            // current screen.
            this.HandleError(e, "FileSelectedByUser");
        }
    
    }
    
    void FileEditRequest(String filename)
    {
        FileEditor fe = new FileEditor(disp, this, filename);
        fe.editFile();
    }
    
    void FileCreateRequest()
    {
        FileEditor fe = new FileEditor(disp, this);
        fe.editFile();
    }
    
    void HandleError(Exception what, String where)
    {
        Alert ErrorOut = new Alert("Exception occured", what.toString() + " : " +
                what.getMessage() + " : ocurred at " + where, null, AlertType.ERROR);
        //keep the error on screen until the user dismisses it
        ErrorOut.setTimeout(Alert.FOREVER);
        System.err.println("[MEMO EXCEPTION]: " + what.toString() + " : " +
                what.getMessage() + " : ocurred at " + where);
        disp.setCurrent(ErrorOut);
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException 
    {
    }
    
    //a remote callback (like from a command from a different screen)
    public void callback(boolean createFakeWin, Object killMe, boolean update)
    {
        // When update is true, settings are reloaded and the saved directory is browsed again.
        // Otherwise the existing list is shown. createFakeWin and killMe are ignored here.
        if(update)
        {
             SettingsHandler sh = new SettingsHandler(disp);
             sh.LoadSettings();
            
             fb.browseDir(sh.directory);
        }
        else
            disp.setCurrent(fb.mainwinlist);
    }
}
