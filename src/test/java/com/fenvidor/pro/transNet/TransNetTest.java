/*
 * Runs the transport program against a real in-process FTP server on a free local port. A config
 * XML built from string templates is parsed, loaded into the main window and run, and the tests
 * then inspect the files on both sides, the logs and the window state. The server and its accounts
 * are made once for the class and shared by every test, and each test writes its own config file
 * into the shared temporary folder. GUI work goes through invokeAndWait, so the assertions see the
 * finished state of the event thread.
 */
package com.fenvidor.pro.transNet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvidor.StrExt;
import com.fenvidor.db.DatabaseTest;
import com.fenvidor.gui.EncodePassDialog;
import com.fenvidor.gui.UserPassDialog;
import com.fenvidor.pro.transNet.parsers.ConfigData;
import com.fenvidor.pro.transNet.parsers.ConfigDestTransDlg;
import com.fenvidor.pro.transNet.parsers.ConfigParser;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class TransNetTest {
    /**
     * Shared by every test: the temporary root, the FTP home under it, the running server, and the
     * port the server actually got.
     */
    static File dir;
    static File ftpHome;
    static FtpServer server;
    static int port;

    @BeforeClass
    public static void startFtpServer() throws Exception {
        dir = Files.createTempDirectory("transnet").toFile();
        ftpHome = new File(dir, "ftp");
        PropertiesUserManagerFactory umf = new PropertiesUserManagerFactory();
        File users = new File(dir, "users.properties");
        users.createNewFile();
        umf.setFile(users);
        UserManager um = umf.createUserManager();
        addUser(um, "transnet", ftpHome);
        // the login a TLS wrapper gets: user@host:port of the real server
        addUser(um, "wrapped@ftp.example.org:21", new File(ftpHome, "wrapped"));
        FtpServerFactory sf = new FtpServerFactory();
        ListenerFactory lf = new ListenerFactory();
        lf.setServerAddress("127.0.0.1");
        // Port 0 lets the system pick a free port; the real one is read back after start.
        lf.setPort(0);
        sf.addListener("default", lf.createListener());
        sf.setUserManager(um);
        server = sf.createServer();
        server.start();
        port = ((DefaultFtpServer) server).getListener("default").getPort();
    }

    static void addUser(UserManager um, String name, File home) throws Exception {
        home.mkdirs();
        BaseUser u = new BaseUser();
        u.setName(name);
        // Every account uses the password transnet, the same one that transport() encodes into
        // each source and destination.
        u.setPassword("transnet");
        u.setHomeDirectory(home.getPath());
        // Grants write access, which the uploads, renames and new folders on the server need.
        u.setAuthorities(Arrays.<Authority>asList(new WritePermission()));
        um.save(u);
    }

    /**
     * Stops the shared server once all tests have run.
     */
    @AfterClass
    public static void stopFtpServer() {
        server.stop();
    }

    static File write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    static String transport(String id, String params, String src, int srcSecurity, String srcDlg, String dest, int destSecurity, String destDlg) {
        // Both ends get the same encoded password, which ConfigParser is expected to decode back
        // to transnet.
        String pass = StrExt.encodeString("transnet");
        // params is inserted raw into the tag, so callers can add attributes such as the parser
        // settings.
        return "<transport id='" + id + "' name='t" + id + "' visible='1' enabled='1' checked='1' " + params + ">"
                + "<source security='" + srcSecurity + "' url='" + src + "' password='" + pass + "' transDlgId='" + srcDlg + "'/>"
                + "<destination security='" + destSecurity + "' url='" + dest + "' password='" + pass + "' transDlgId='" + destDlg + "'/>"
                + "</transport>";
    }

    static String config(String transports) {
        // The source dialog ok picks *.ok commit files and strips the trailing .ok to get the data
        // file name (a.txt.ok gives a.txt). The destination dialog newfile appends .ok (a.txt
        // gives a.txt.ok), and rename appends .tmp, so data is first written as a.txt.tmp.
        // tlsWrapHost and tlsWrapPort point at the test server itself. The pool stays disabled
        // unless a test replaces enabled='0'.
        return "<?xml version='1.0' encoding='UTF-8'?>\n<config name='test' autostart='1' autoexit='0'><params>"
                + "<param name='interval'>3600</param>"
                + "<param name='logInfFilePath'>" + dir + "/inf.log</param>"
                + "<param name='logErrFilePath'>" + dir + "/err.log</param>"
                + "<param name='tlsWrapHost'>127.0.0.1</param>"
                + "<param name='tlsWrapPort'>" + port + "</param></params>"
                + "<transDlg type='source' id='ok'><param name='lsMask'>*.ok</param><param name='arcDir'>archive</param>"
                + "<param name='errDir'>error</param><fileNameTransform method='replaceFirst'>"
                + "<param name='regExp'>\\.ok\\z</param><param name='replacement'></param></fileNameTransform></transDlg>"
                + "<transDlg type='destination' id='newfile'><param name='commitType'>NEWFILE</param>"
                + "<fileNameTransform method='replaceFirst'><param name='regExp'>\\z</param><param name='replacement'>.ok</param></fileNameTransform></transDlg>"
                + "<transDlg type='destination' id='rename'><param name='commitType'>RENAME</param>"
                + "<fileNameTransform method='replaceAll'><param name='regExp'>\\z</param><param name='replacement'>.tmp</param></fileNameTransform></transDlg>"
                + transports
                + "<connectPool name='pool' enabled='0' baseConnCount='1' maxConnCount='2'><param name='url'>jdbc:postgresql://localhost/x</param>"
                + "<param name='username'>u</param><param name='password'>" + StrExt.encodeString("dbpass") + "</param></connectPool>"
                + "</config>";
    }

    static FrmMain start(File conf) throws Exception {
        // A one-element array lets the lambda hand back the frame built on the event thread.
        final FrmMain[] frm = new FrmMain[1];
        SwingUtilities.invokeAndWait(() -> {
            frm[0] = new FrmMain(conf.getPath());
            frm[0].validate();
            frm[0].setVisible(true);
        });
        return frm[0];
    }

    @Test
    public void configHoldingEveryElementIsRead() throws Exception {
        // The replace calls switch the pool on and add a query with an escaped ampersand, to check
        // that entities inside values are decoded.
        File conf = write(new File(dir, "full.xml"), config(
                transport("1", "parser='sh' parserParams='a|%docPath%' waitForParser='1'", "ftp://transnet@localhost:" + port + "/in/", 0, "ok",
                        "file:" + dir + "/local/", 0, "newfile")).replace("enabled='0'", "enabled='1'").replace("localhost/x<", "localhost/x?a=1&amp;b=2<"));
        ConfigData cd = new ConfigData();
        assertTrue(new ConfigParser(cd, conf.getPath()).parse());
        assertEquals("test", cd.name);
        assertTrue(cd.autostart);
        assertEquals(3600, cd.interval);
        assertEquals(port, cd.tlsWrapPort);
        Transport t = cd.getTransport("1");
        assertEquals("transnet", t.srcPassword);
        assertEquals("sh", t.parser);
        assertTrue(t.waitForParser);
        assertEquals("*.ok", t.cstd.getLsMask());
        assertEquals("a.txt", t.cstd.transformFileName("a.txt.ok"));
        assertEquals("a.txt.ok", t.cdtd.transformFileName("a.txt"));
        assertEquals(ConfigDestTransDlg.COMMIT_TYPE_NEWFILE, t.cdtd.getCommitType());
        assertEquals(1, cd.getConnPoolConfCount());
        assertEquals("dbpass", cd.getConnPoolConf(0).password);
        assertEquals("an entity inside a value", "jdbc:postgresql://localhost/x?a=1&b=2", cd.getConnPoolConf(0).url);

        // Truncated XML must make parse return false with an error description, and so must a
        // missing file.
        ConfigParser broken = new ConfigParser(new ConfigData(), write(new File(dir, "broken.xml"), "<config><params>").getPath());
        assertFalse(broken.parse());
        assertTrue(broken.errDesc.startsWith("ConfigParser: "));
        assertFalse(new ConfigParser(new ConfigData(), new File(dir, "missing.xml").getPath()).parse());
    }

    @Test
    public void doNowRunsEveryCheckedTransport() throws Exception {
        File local = new File(dir, "local");
        write(new File(ftpHome, "out1/a.txt"), "A");
        write(new File(ftpHome, "out1/a.txt.ok"), "");
        write(new File(ftpHome, "out1/lost.txt.ok"), "");
        write(new File(ftpHome, "out2/b.txt"), "B");
        write(new File(ftpHome, "out2/b.txt.ok"), "");
        write(new File(local, "up1/c.txt"), "C");
        write(new File(local, "up1/c.txt.ok"), "");
        write(new File(local, "up2/d.txt"), "D");
        write(new File(local, "up2/d.txt.ok"), "");
        write(new File(local, "up3/f.txt"), "F");
        write(new File(local, "up3/f.txt.ok"), "");
        // A folder already holds the name f.txt in the target of transport 7.
        new File(ftpHome, "new3/f.txt").mkdirs(); // the final rename on the server fails
        write(new File(local, "up4/g.txt"), "G");
        write(new File(local, "up4/g.txt.ok"), "");
        new File(ftpHome, "part").mkdirs(); // of the target folder part/sub only part is there
        write(new File(ftpHome, "wrapped/e.txt"), "E");
        write(new File(ftpHome, "wrapped/e.txt.ok"), "");
        // The parser is run as sh with its params split at '|', so the script gets the document
        // path and x and appends them as one line.
        File script = write(new File(dir, "parser.sh"), "echo \"$1 $2\" >> " + dir + "/parsed.txt\n");
        String ftp = "ftp://transnet@localhost:" + port;
        // Eight transports: 1 and 2 fetch from FTP with newfile and rename commits, 3 and 4 upload
        // the same way, 5 is file to file, 6 fetches through the wrapper settings with security 1,
        // 7 uploads where the final rename fails, and 8 uploads into a folder that is only partly
        // there.
        File conf = write(new File(dir, "run.xml"), config(
                transport("1", "parser='sh' parserParams='" + script + "|%docPath%|x' waitForParser='1'", ftp + "/out1/", 0, "ok", "file:" + local + "/in1/", 0, "newfile")
                + transport("2", "", ftp + "/out2/", 0, "ok", "file:" + local + "/in2/", 0, "rename")
                + transport("3", "", "file:" + local + "/up1/", 0, "ok", ftp + "/new1/", 0, "newfile")
                + transport("4", "", "file:" + local + "/up2/", 0, "ok", ftp + "/new2/", 0, "rename")
                + transport("5", "", "file:" + local + "/up1/", 0, "ok", "file:" + local + "/x/", 0, "newfile")
                + transport("6", "", "ftp://wrapped@ftp.example.org:21/", 1, "ok", "file:" + local + "/in6/", 0, "newfile")
                + transport("7", "", "file:" + local + "/up3/", 0, "ok", ftp + "/new3/", 0, "rename")
                + transport("8", "", "file:" + local + "/up4/", 0, "ok", ftp + "/part/sub/", 0, "newfile")));
        FrmMain frm = start(conf);
        assertTrue("autostart", frm.timScheduler.isRunning());
        // The checks below come straight after the click, so the whole run of every transport is
        // expected to finish inside the click on the event thread.
        SwingUtilities.invokeAndWait(() -> frm.jbtnDoNow.doClick());

        // ftp -> file, NEWFILE: data and commit file here, server's data in archive, commit file gone
        assertEquals("A", read(new File(local, "in1/a.txt")));
        assertTrue(new File(local, "in1/a.txt.ok").exists());
        assertEquals("A", read(new File(ftpHome, "out1/archive/a.txt")));
        assertFalse(new File(ftpHome, "out1/a.txt.ok").exists());
        // a commit file without its data file (550) goes to the error folder
        assertTrue(new File(ftpHome, "out1/error/lost.txt.ok").exists());
        // the parser ran once for the file, %docPath% replaced
        assertEquals(local + "/in1/a.txt x\n", read(new File(dir, "parsed.txt")));
        // ftp -> file, RENAME: fetched under the temporary name, then renamed
        assertEquals("B", read(new File(local, "in2/b.txt")));
        assertFalse(new File(local, "in2/b.txt.tmp").exists());
        assertTrue(new File(ftpHome, "out2/archive/b.txt").exists());
        // file -> ftp, NEWFILE: data and commit file on the server, local data in archive, commit file gone
        assertEquals("C", read(new File(ftpHome, "new1/c.txt")));
        assertTrue(new File(ftpHome, "new1/c.txt.ok").exists());
        assertEquals("C", read(new File(local, "up1/archive/c.txt")));
        assertFalse(new File(local, "up1/c.txt.ok").exists());
        // file -> ftp, RENAME
        assertEquals("D", read(new File(ftpHome, "new2/d.txt")));
        assertFalse(new File(ftpHome, "new2/d.txt.tmp").exists());
        assertTrue(new File(local, "up2/archive/d.txt").exists());
        assertFalse(new File(local, "up2/d.txt.ok").exists());
        // file -> ftp into a folder that is there only in part: the rest is made
        assertEquals("G", read(new File(ftpHome, "part/sub/g.txt")));
        // security=1: logged in at tlsWrapHost:tlsWrapPort as user@host:port
        assertEquals("E", read(new File(local, "in6/e.txt")));

        // the commit (rename on the server) failed: the local files are put back
        assertEquals("F", read(new File(local, "up3/f.txt")));
        assertTrue(new File(local, "up3/f.txt.ok").exists());
        assertFalse(new File(local, "up3/archive/f.txt").exists());

        // file -> file is not supported: an error, counted and logged, like the failed commit
        assertEquals(2, frm.errCount);
        // Six transports succeed and transports 5 and 7 are the two errors, so the lost commit
        // file in transport 1 does not count as an error.
        assertEquals(6, frm.okCount);
        // The summary title shows one loop together with these counts.
        assertEquals("Wykonano petli: 1; operacji prawdlowych: 6, bledow: 2, ostrzezen: 0.", frm.titledBorder3.getTitle());
        String errors = read(new File(dir, "err.log"));
        assertTrue(errors.contains("Transport file -> file nie jest obslugiwany w tej wersji."));
        assertTrue(errors.contains("Blad przy kopiowaniu pliku. Etap=5, plik='f.txt'"));
        assertTrue(read(new File(dir, "inf.log")).contains("Przekopiowano plikow: 1."));
        // The window's log area also records the progress messages.
        assertTrue(frm.txaLog.getText().contains("Pobieranie pliku"));
        SwingUtilities.invokeAndWait(() -> frm.dispose());
    }

    @Test
    public void schedulerToggleAndInterval() throws Exception {
        FrmMain frm = start(write(new File(dir, "sched.xml"), config("")));
        SwingUtilities.invokeAndWait(() -> {
            // The interval from the config fills the delay field.
            assertEquals("3600", frm.txtDelay.getText());
            frm.txtDelay.setText("2");
            // getDelay clamps the field value: 2 becomes 5, and 99999 becomes 3600.
            assertEquals(5, frm.getDelay());
            frm.txtDelay.setText("99999");
            assertEquals(3600, frm.getDelay());
            frm.txtDelay.setText("abc");
            // Text that is not a number is replaced by 30 when the field loses focus.
            frm.txtDelay_focusLost(null);
            assertEquals("30", frm.txtDelay.getText());
            frm.jtbtnSwitch.doClick(); // autostart had switched it on
            assertFalse(frm.timScheduler.isRunning());
            assertEquals("wylaczony", frm.jprbDelay.getString());
            // Switching the scheduler on again restarts the countdown from the 30-second delay,
            // and one timer tick leaves 29 seconds.
            frm.jtbtnSwitch.doClick();
            assertTrue(frm.timScheduler.isRunning());
            assertEquals(30, frm.jprbDelay.getMaximum());
            frm.timScheduler_actionPerformed(null);
            assertEquals("czas do konca interwalu: 29 sek.", frm.jprbDelay.getString());
            frm.dispose();
        });
    }

    /**
     * Depth-first search for the first component of the given type, in add order; a matching
     * container is returned without looking inside it. In UserPassDialog this finds the OK button,
     * because it is added before Cancel.
     */
    static Component find(Container c, Class<?> type) {
        for (Component child : c.getComponents()) {
            Component found = type.isInstance(child) ? child : child instanceof Container ? find((Container) child, type) : null;
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void encodedPasswordFromMenuIsWhatConfigDecodes() throws Exception {
        FrmMain frm = start(write(new File(dir, "pass.xml"), config("")));
        // The test goes on right after the click, so the password dialog is expected not to block;
        // it is then found among the frame's owned windows.
        SwingUtilities.invokeAndWait(() -> frm.menuOperPasswords.doClick());
        EncodePassDialog d = (EncodePassDialog) Arrays.stream(frm.getOwnedWindows()).filter(w -> w instanceof EncodePassDialog).findFirst().get();
        SwingUtilities.invokeAndWait(() -> {
            ((JPasswordField) find(d.getContentPane(), JPasswordField.class)).setText("Haslo 1");
            ((JButton) find(d.getContentPane(), JButton.class)).doClick();
        });
        String encoded = ((JEditorPane) find(d.getContentPane(), JEditorPane.class)).getText();
        // The encoded text is shown in the dialog and is also placed on the system clipboard.
        assertEquals(encoded, Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        // replaceFirst swaps only the first password, which belongs to the source, so srcPassword
        // must decode to the text typed into the dialog.
        File conf = write(new File(dir, "encoded.xml"), config(transport("1", "", "ftp://u@h/", 0, "ok", "file:/tmp/", 0, "newfile"))
                .replaceFirst("password='[^']*'", "password='" + encoded + "'"));
        ConfigData cd = new ConfigData();
        assertTrue(new ConfigParser(cd, conf.getPath()).parse());
        assertEquals("Haslo 1", cd.getTransport("1").srcPassword);
        SwingUtilities.invokeAndWait(() -> frm.dispose());
    }

    @Test
    public void dbInitCreatesPoolsAskingForMissingPassword() throws Exception {
        // Points the pool at the test database and enables it; the first frame gets the encoded
        // password and the second gets an empty one.
        String pool = config("").replace("enabled='0'", "enabled='1'").replace("jdbc:postgresql://localhost/x", DatabaseTest.URL)
                .replace(">u<", ">" + DatabaseTest.USER + "<");
        FrmMain frm = start(write(new File(dir, "pool.xml"), pool.replaceFirst("<param name='password'>[^<]*<", "<param name='password'>" + StrExt.encodeString(DatabaseTest.PASS) + "<")));
        assertEquals(123, frm.connPoolSet.getPool("pool").selectFirstInt("select 123 as num from dual"));
        SwingUtilities.invokeAndWait(() -> frm.dispose());

        // no password in the file: UserPassDialog asks for it
        File conf = write(new File(dir, "nopass.xml"), pool.replaceFirst("<param name='password'>[^<]*<", "<param name='password'><"));
        final FrmMain[] asked = new FrmMain[1];
        // invokeLater, not invokeAndWait: the constructor blocks in the modal password dialog, so
        // the test thread must stay free to find and answer it.
        SwingUtilities.invokeLater(() -> asked[0] = new FrmMain(conf.getPath()));
        UserPassDialog d = null;
        // Polls the open windows every 100 ms, for about 10 seconds at most, until the dialog is
        // showing.
        for (int i = 0; i < 100 && d == null; i++) {
            Thread.sleep(100);
            d = (UserPassDialog) Arrays.stream(Window.getWindows()).filter(w -> w instanceof UserPassDialog && w.isShowing()).findFirst().orElse(null);
        }
        final UserPassDialog dialog = d;
        // The dialog arrives filled in with the pool's user name, which is kept in its name
        // property.
        assertEquals(DatabaseTest.USER, dialog.getName());
        // find returns the first JButton, which is OK, so the modal dialog closes with the typed
        // password accepted.
        SwingUtilities.invokeAndWait(() -> {
            ((JPasswordField) find(dialog.getContentPane(), JPasswordField.class)).setText(DatabaseTest.PASS);
            ((JButton) find(dialog.getContentPane(), JButton.class)).doClick();
        });
        // An empty task queued after the click runs only once the constructor that was waiting on
        // the dialog has returned and set asked[0].
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(DatabaseTest.USER, asked[0].connPoolSet.getPool("pool").getUsername());
        assertEquals("x", asked[0].connPoolSet.getPool("pool").selectFirstString("select 'x' from dual"));
        SwingUtilities.invokeAndWait(() -> asked[0].dispose());
    }
}
