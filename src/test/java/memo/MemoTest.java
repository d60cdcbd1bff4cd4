/*
 * Drives the memo MIDlet end to end inside MicroEmulator's headless host. Each test gets a new
 * temporary folder as the phone's file system and an empty settings record store, writes notes as
 * UTF records, then reaches screens by invoking commands and checks titles, list entries and file
 * contents. One MIDlet instance is started once per class and shared by every test, so tests reset
 * it through start() and wait for the event thread through shown() before reading the current
 * screen. Command labels are the program's own Russian names, matched exactly.
 */
package memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaldetec.UTFTextFile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs memo.main in MicroEmulator's headless host, with the phone's file system in a temporary
 * folder, and drives its screens through their commands as the phone's keys do.
 */
public class MemoTest {
    /**
     * Created before startHost runs and deleted after the last test; each phone is a new subfolder
     * of it.
     */
    @ClassRule public static TemporaryFolder phones = new TemporaryFolder();
    /**
     * Set once in startHost and shared by every test, so screen state can carry over from one test
     * to the next.
     */
    static main midlet;
    /**
     * The current test's phone folder, set by freshPhone; note and read resolve their paths
     * against it.
     */
    File root;

    /**
     * Gives the phone an "a" subfolder, which the tests expect as the default notes folder "/a/",
     * and points fileconnection.root at the new folder so file: connections opened after this call
     * resolve under it.
     */
    static File newPhone() throws Exception {
        File phone = phones.newFolder();
        new File(phone, "a").mkdir();
        System.setProperty("fileconnection.root", phone.getPath());
        return phone;
    }

    /**
     * The headless property is set before the host starts, and a phone root exists before the
     * MIDlet can touch any file: URL.
     */
    @BeforeClass public static void startHost() throws Exception {
        System.setProperty("java.awt.headless", "true");
        newPhone();
        Headless.main(new String[] {"--appclassloader", "system", "memo.main"});
        // The cast needs the MIDlet to be the same memo.main class this test compiles against,
        // which loading it through the system class loader provides.
        midlet = (main) MIDletBridge.getCurrentMIDlet();
    }

    /**
     * Runs before every test; dropping the record store makes the settings start empty, and on a
     * first run the missing store raises RecordStoreNotFoundException, which is ignored.
     */
    @Before public void freshPhone() throws Exception {
        root = newPhone();
        try {
            RecordStore.deleteRecordStore("memo_settings");
        }
        catch(RecordStoreNotFoundException e) {
        }
    }

    /** Waits until the screens queued on the event thread are shown. */
    Displayable shown() throws Exception {
        // callSerially runs the Runnable after events already queued, so the latch opens only once
        // earlier screen changes are done; after 10 seconds the assertion fails instead of
        // hanging.
        final CountDownLatch done = new CountDownLatch(1);
        midlet.disp.callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return midlet.disp.getCurrent();
    }

    /** Invokes the shown screen's command with this label, as its soft key does. */
    Displayable press(String label) throws Exception {
        Displayable screen = shown();
        // The emulator's current UI lists the commands shown for the current screen; the first one
        // whose label matches is invoked and shown() then waits for the resulting screen.
        DisplayAccess keys = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        Vector commands = keys.getCurrentUI().getCommandsUI();
        for(int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            if(c.getLabel().equals(label)) {
                keys.commandAction(c, screen);
                return shown();
            }
        }
        fail("no " + label + " on " + screen.getTitle());
        // fail always throws, so this return is reached only to satisfy the compiler.
        return null;
    }

    List start() throws Exception {
        // The shared instance may keep state from an earlier test; reveal is cleared before
        // startApp and the result is cast to List, so a test stops here if startApp shows any
        // other screen.
        midlet.reveal = null;
        midlet.startApp();
        return (List) shown();
    }

    /**
     * Each record is written with writeUTF as a two-byte length then modified UTF-8, so "старый ",
     * "текст" is a two-record note.
     */
    void note(String path, String... records) throws Exception {
        DataOutputStream dos = new DataOutputStream(new FileOutputStream(new File(root, path)));
        for(String record : records) dos.writeUTF(record);
        dos.close();
    }

    /**
     * Reads exactly one UTF record and asserts nothing follows, so a saved note must be a single
     * record.
     */
    String read(String path) throws Exception {
        DataInputStream dis = new DataInputStream(new FileInputStream(new File(root, path)));
        String text = dis.readUTF();
        assertEquals("one record", 0, dis.available());
        dis.close();
        return text;
    }

    /**
     * java.util.List is spelled out because List here is the lcdui screen.
     */
    static java.util.List<String> entries(List list) {
        java.util.List<String> names = new ArrayList<String>();
        for(int i = 0; i < list.size(); i++) names.add(list.getString(i));
        return names;
    }

    void select(List list, String name) {
        // indexOf gives -1 for an absent name, which is not a valid list index.
        list.setSelectedIndex(entries(list).indexOf(name), true);
    }

    /**
     * Only .txt and .TEXT files in any letter case are expected: three.doc, readme and the folder
     * named folder.txt must be left out; names are sorted because the list's order is not checked.
     */
    @Test public void startListsTextNotesOfSettingsFolder() throws Exception {
        note("a/one.txt", "1");
        note("a/Two.TEXT", "2");
        note("a/three.doc", "3");
        note("a/readme", "4");
        new File(root, "a/folder.txt").mkdir();
        List list = start();
        assertEquals("/a/", list.getTitle());
        java.util.List<String> names = entries(list);
        java.util.Collections.sort(names);
        assertEquals(Arrays.asList("Two.TEXT", "one.txt"), names);
    }

    @Test public void selectedNoteOpensReadOnlyWithItsRecords() throws Exception {
        note("a/n.txt", "первая", "вторая");
        List list = start();
        select(list, "n.txt");
        // The select action is sent as List.SELECT_COMMAND directly, because press only looks up
        // labelled commands.
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(List.SELECT_COMMAND, list);
        Form form = (Form) shown();
        assertEquals("/a/n.txt", form.getTitle());
        java.util.List<String> texts = new ArrayList<String>();
        for(int i = 0; i < form.size(); i++) {
            String text = ((StringItem) form.get(i)).getText();
            // Null or empty items are skipped so only the note's record texts are compared.
            if(text != null && text.length() > 0) texts.add(text);
        }
        assertEquals(Arrays.asList("первая", "вторая"), texts);
        assertSame(list, press("Закрыть"));
    }

    @Test public void createSavesNewNoteInSettingsFolder() throws Exception {
        start();
        Form editor = (Form) press("Создать");
        String name = ((TextField) editor.get(0)).getString();
        // Only the shape of the generated name is checked: digit groups joined by "-" and "_",
        // ending in ".txt".
        assertTrue(name, name.matches("\\d{1,2}-\\d{1,2}-\\d{4}_\\d{1,2}_\\d{1,2}_\\d{1,2}\\.txt"));
        ((TextField) editor.get(1)).setString("новая заметка");
        List list = (List) press("Сохранить");
        assertEquals("новая заметка", read("a/" + name));
        assertEquals(Arrays.asList(name), entries(list));
    }

    @Test public void editRewritesNoteAndCancelLeavesIt() throws Exception {
        note("a/e.txt", "старый ", "текст");
        select(start(), "e.txt");
        Form editor = (Form) press("Редактировать");
        TextField text = (TextField) editor.get(1);
        // The editor shows the two records joined with nothing between them.
        assertEquals("старый текст", text.getString());
        text.setString("новый текст");
        assertTrue(press("Сохранить") instanceof List);
        assertEquals("новый текст", read("a/e.txt"));

        editor = (Form) press("Редактировать");
        ((TextField) editor.get(1)).setString("не сохранять");
        // Cancel returns to the list and leaves the file as last saved.
        assertTrue(press("Отмена") instanceof List);
        assertEquals("новый текст", read("a/e.txt"));
    }

    @Test public void deleteRemovesSelectedNote() throws Exception {
        note("a/x.txt", "x");
        note("a/y.txt", "y");
        select(start(), "x.txt");
        List list = (List) press("Удалить");
        assertFalse(new File(root, "a/x.txt").exists());
        assertEquals(Arrays.asList("y.txt"), entries(list));
        // After x.txt is deleted, y.txt is the only entry, so the second delete removes it.
        list = (List) press("Удалить");
        assertEquals(0, list.size());
        // With an empty list, each of these commands must leave the same list shown.
        for(String label : new String[] {"Удалить", "Редактировать", "Открыть"}) assertSame(list, press(label));
    }

    @Test public void settingsKeepFolderInRecordStore() throws Exception {
        new File(root, "b").mkdir();
        note("b/b.txt", "b");
        start();
        Form form = (Form) press("Настройки");
        TextField folder = (TextField) form.get(0);
        assertEquals("/a/", folder.getString());
        folder.setString("/b/");
        List list = (List) press("OK");
        assertEquals("/b/", list.getTitle());
        assertEquals(Arrays.asList("b.txt"), entries(list));
        // The chosen folder is kept as one record holding a single writeUTF string.
        RecordStore rs = RecordStore.openRecordStore("memo_settings", false);
        assertEquals(1, rs.getNumRecords());
        byte[] record = rs.enumerateRecords(null, null, false).nextRecord();
        rs.closeRecordStore();
        assertEquals("/b/", new DataInputStream(new java.io.ByteArrayInputStream(record)).readUTF());

        form = (Form) press("Настройки");
        ((TextField) form.get(0)).setString("/a/");
        // Cancel discards the edit, so the list still shows "/b/".
        assertEquals("/b/", press("Отмена").getTitle());
    }

    @Test public void aboutReturnsToList() throws Exception {
        List list = start();
        assertEquals("О программе", press("О программе").getTitle());
        assertSame(list, press("OK"));
    }

    @Test public void resumeShowsScreenShownAtPause() throws Exception {
        start();
        Displayable about = press("О программе");
        // reveal is not cleared here, so startApp after pauseApp must show the same About screen
        // object.
        midlet.pauseApp();
        midlet.startApp();
        assertSame(about, shown());
    }

    /**
     * readLine returns "" once the records run out, and only that failed read makes eof true;
     * after close, readLine, eof and close each throw IllegalStateException.
     */
    @Test public void utfTextFileReadsRecordsUntilFailedRead() throws Exception {
        note("a/r.txt", "a", "b");
        UTFTextFile file = new UTFTextFile();
        file.openFile("file:///a/r.txt");
        assertEquals("a", file.readLine());
        assertEquals("b", file.readLine());
        assertFalse(file.eof());
        assertEquals("", file.readLine());
        assertTrue(file.eof());
        file.close();
        try {
            file.readLine();
            fail("read after close");
        }
        catch(IllegalStateException e) {
        }
        try {
            file.eof();
            fail("eof after close");
        }
        catch(IllegalStateException e) {
        }
        try {
            file.close();
            fail("close after close");
        }
        catch(IllegalStateException e) {
        }
    }

    @Test public void saveThatCannotCreateAlertsAndStaysInEditor() throws Exception {
        start();
        Form editor = (Form) press("Создать");
        ((TextField) editor.get(0)).setString("missing/x.txt");
        Alert alert = (Alert) press("Сохранить");
        assertSame(AlertType.ERROR, alert.getType());
        assertFalse(new File(root, "a/missing").exists());
        // OK on the alert returns to the same editor object, so the typed text is kept.
        assertSame(editor, press("OK"));
    }

    @Test public void folderThatCannotBeListedStillShowsList() throws Exception {
        // With "a" gone, listing the folder fails with an IOException, yet the list must still
        // show, empty and titled "/a/".
        new File(root, "a").delete();
        List list = start();
        assertEquals("/a/", list.getTitle());
        assertEquals(0, list.size());
    }

    @Test public void lastURLPartBothWays() throws Exception {
        FileBrowser fb = midlet.fb;
        assertEquals("b.txt", fb.getLastURLPart("/a/b.txt", false));
        // With true the trailing slash of a folder URL is dropped before the last part is taken.
        assertEquals("b", fb.getLastURLPart("/a/b/", true));
    }
}
