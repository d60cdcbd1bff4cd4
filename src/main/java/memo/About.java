/*
 * Shows an information form with the version and support text as soon as it is constructed, and
 * its OK command puts the given displayable back on screen.
 */
package memo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class About implements CommandListener {
    Command ok=new Command("OK",Command.OK,1);
    Displayable callback;
    Display disp;
    static String VERSION="1.0.1";

    /**
     * The constructor itself switches the display; the form keeps this object as its listener, so
     * callers need not hold a reference.
     */
    public About(Display d,Displayable Callback) {
        callback=Callback;
        disp=d;
        
        Form about=new Form("О программе");
        about.append("MotoMemo v"+VERSION+"\n");
        about.append("(c) Sample Dev 2005\n\n");

        about.append("\nE-Mail: sample.dev@mail.example\nICQ: 000000000\nYahoo ID: sample_dev\nWWW: sample-dev.example\n\n");

        about.append("Обсуждение и поддержка: www.motofan.ru/board/?showtopic=10000");
        about.append("Другме J2ME-приложения созданные пользователями MotoFan.RU: www.motofan.ru/board/?showforum=173");

        about.addCommand(ok);
        about.setCommandListener(this);
        disp.setCurrent(about);
    }

    public void commandAction(Command c,Displayable d) {
        if(c==ok) {
            disp.setCurrent(callback);
        }

    }

}
