/*
 * Runs configured transports on a timer and shows their progress in a window. The constructor has
 * ConfigParser fill conf, opens the two append-mode log files, lays out the Swing components and
 * then creates the database connection pools. Each Transport in conf.transports gets a checkbox in
 * cmds at the same index. A one-second Swing Timer counts down the interval typed in txtDelay and,
 * like the run-now button, calls actionScheduler. That method runs each selected transport,
 * updates the ok and error counters, and restarts the countdown if it was running. Every message
 * goes through writeLog, which writes to the on-screen TextArea and can also append to the info or
 * error log file.
 */
package com.fenvidor.pro.transNet;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;
import com.fenvidor.StrExt;
import com.fenvidor.db.OraConnPoolConf;
import com.fenvidor.db.OraConnPoolSet;
import com.fenvidor.gui.AboutPanel;
import com.fenvidor.gui.EncodePassDialog;
import com.fenvidor.gui.UserPassDialog;
import com.fenvidor.pro.transNet.parsers.ConfigData;
import com.fenvidor.pro.transNet.parsers.ConfigParser;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;

public class FrmMain extends JFrame
{
    /**
     * Printed to the console when the frame is built, and shown in the About dialog.
     */
    public static final String  APP_INFO_VERSION = "TransNet wersja 1.2 (30-07-2004)";

    //czyta konfiguracje aplikacji z parametru main
    public ConfigData         conf = new ConfigData();

    //Licznik obrotow petli aplikacji
    long                loopCount=0;

    //Licznik dobrej operacji w czasie obrotu
    long                okCount=0;

    //Licznik bledow w czasie obrotu
    long                errCount=0;

    //Licznik ostrzezen w czasie obrotu
    long                warnCount=0;

    //Obiekt  Połączenie z bazą danych
    Connection connection = null;

    //Obiekt  Zbiór pul połączeń do bazy danych
    OraConnPoolSet connPoolSet    = null;

    /**
     * Number of pool configurations read by dbInit; pools whose login prompt was cancelled still
     * count here.
     */
    private int dbPoolsCount = 0;

    //Obiekty dla plików logów
    FileOutputStream    logInfFile;
    /**
     * Receives every file log line whose type is not INFO. Like logInfFile, it is opened by the
     * constructor and reopened by writeLog2File when its file is no longer writable.
     */
    FileOutputStream    logErrFile;
    /**
     * Separator written to the screen log around database setup and around each transport run.
     */
    String              logLineBreak = "-----------------------------------------------------------------------------------------";

    //Definuje aktualny cykl/licznik w scheduleze
    int                 timSchedulerCycle = 0;

    //Definuje ile cykli scheduzela bedzie wymaganych do upłynięcia interwalu
    int                 timSchedulerDelay = 0;

    //Obiekt timera - wyzwalacza uruchomienia scheduzela
    Timer               timScheduler = new Timer(1000, null);

    /**
     * Content pane cast to JPanel in jbInit; actionScheduler switches its cursor to wait and back.
     */
    JPanel contentPaneMain;
    BorderLayout borderLayoutMain = new BorderLayout();
    /**
     * Serves as both countdown and status line. Its value is the seconds left, its string shows
     * the time left, the running transport or the off text, and its border title carries the
     * counters from updateStatus.
     */
    JProgressBar jprbDelay = new JProgressBar();
    JPanel jPanelOpt = new JPanel();
    JPanel jPanelLog = new JPanel();
    Border border1;
    BorderLayout borderLayout1 = new BorderLayout();
    /**
     * On-screen log, trimmed by printOutLog to its newest 10000 characters.
     */
    TextArea txaLog = new TextArea();
    BoxLayout2 boxLayout21 = new BoxLayout2();
    Border border2;
    Border border3;
    Border border4;
    TitledBorder titledBorder1;
    Border border5;
    JPanel jPanelHead = new JPanel();
    JToolBar jPanelCmd = new JToolBar();
    GridLayout gridLayout1 = new GridLayout();
    JPanel jPanel3 = new JPanel();
    /**
     * Interval in seconds as typed; it is only read through getDelay, which parses and clamps it.
     */
    TextField txtDelay = new TextField();
    JLabel jLabel2 = new JLabel();
    JPanel jPanel4 = new JPanel();
    /**
     * Turns the countdown on and off through its item listener; disabled while actionScheduler
     * runs.
     */
    JToggleButton jtbtnSwitch = new JToggleButton();
    JButton jbtnDoNow = new JButton();
    JLabel jLabel1 = new JLabel();
    TitledBorder titledBorder2;
    GridLayout gridLayout2 = new GridLayout();
    GridLayout gridLayout3 = new GridLayout();
    Border border6;
    Border border7;
    BorderLayout borderLayout2 = new BorderLayout();
    VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
    javax.swing.border.Border border8;
    TitledBorder titledBorder3;
    /**
     * Scrollable list that holds one checkbox per transport; setActiveCmd scrolls it to the
     * transport being run.
     */
    JScrollPane jScrollPaneOpt = new JScrollPane();
    JToolBar jToolBarOpt = new JToolBar();
    Border border9;

    //kontenery komend do wykonywania
    Vector cmds = new Vector();

    JMenuBar menuMainBar = new JMenuBar();
    JMenu menuFile = new JMenu();
    JMenuItem menuFileExit = new JMenuItem();
    JMenu menuOper = new JMenu();
    JMenuItem menuOperConfig = new JMenuItem();
    JMenuItem menuOperPasswords = new JMenuItem();
    JMenu menuHelp = new JMenu();
    JMenuItem menuHelpAbout = new JMenuItem();

    //Construct the frame
    public FrmMain(String configFilePath)
    {

        // The version and config path go to the console first, so they appear even when parsing
        // fails.
        System.out.println(APP_INFO_VERSION);

        System.out.println(configFilePath);


        try{

            // The parser fills conf in place. On failure the frame gets no components, log files
            // or pools, and only the parser's error text is printed.
            ConfigParser cp = new ConfigParser(this.conf, configFilePath);

            if(!cp.parse()){
                System.out.println("Wystapil blad podczas wczytywania konfiguracji z pliku:\n"+configFilePath+"\n"+cp.errDesc);
            } else {

                //Okreslenie nowej nazwy i otwarcie pliku logu informacji
                logInfFile = new FileOutputStream(conf.logInfFilePath, true);
                // Both logs open in append mode, so earlier entries are kept; they must be open
                // before dbInit, whose writeLog calls append to the info file.
                logErrFile = new FileOutputStream(conf.logErrFilePath, true);

                // Needed so that processWindowEvent receives the closing event.
                enableEvents(AWTEvent.WINDOW_EVENT_MASK);
                try {
                    // A layout failure is only printed, and dbInit still runs afterwards.
                    jbInit();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }

                dbInit();

            }
        } catch (Exception e) {
           // Catches failures such as a log file that cannot be opened; the layout and pool setup
           // after the failing step are then skipped.
           e.printStackTrace();
           System.out.println(e.getMessage());
        }


    }


    //**************************************************************************
    //                      Bazy danych
    //                   implementacja jdbc
    //**************************************************************************


    public boolean dbInit(){

        // Stays false only if an exception escapes the pool loop; a cancelled login prompt does
        // not make it false.
        boolean res = false;

        printlnOutLog(logLineBreak);

        try{

            dbPoolsCount = conf.getConnPoolConfCount();

            if(dbPoolsCount>0){
                writeLog("INFO", "dbInit()", "Utworzenie zbioru "+dbPoolsCount+" puli konekcji do bazy danych.", "", true, false);
                // All pools go into one set. If createPool throws, the loop stops and later pools
                // are not created.
                connPoolSet = new OraConnPoolSet();
                for(int i=0; i<dbPoolsCount; i++){
                    boolean  loginDataOk = true;
                    OraConnPoolConf c = conf.getConnPoolConf(i);

                    String username = c.username;
                    String password = c.password;

                    // obsluzenie braku podanego hasla do bazy
                    writeLog("INFO", "dbInit()", "Utworzenie puli "+c.baseConnCount+"(<="+c.maxConnCount+") konekcji o nazwie "+c.name+".", "", true, false);
                    // An empty user name or password triggers a login dialog. The configured user
                    // name is handed to it with setName, and the entered values replace both.
                    // Cancelling marks this pool to be skipped.
                    if(password.equals("") || username.equals("")){

                        UserPassDialog p = new UserPassDialog(this, "Podaj hasno");

                        p.setName(username);
                        if(p.showDialog()){
                            username = p.getName();
                            password = p.getPass();
                        } else {
                            loginDataOk = false;
                        }
                    }

                    if(loginDataOk){
                      connPoolSet.createPool(c, username, password);
                    } else {
                        writeLog("INFO", "dbInit()", "Utworzenie puli konekcji "+c.name+" zostano anulowane.", "", true, false);
                    }
                }

                // Logged even when some pools were skipped after a cancelled prompt.
                writeLog("INFO", "dbInit()", "Konekcje zostaly utworzone.", "", true, false);

            } else {
                writeLog("INFO", "dbInit()", "Nie utworzono nadnych konekcji do bazy danych.", "", true, false);
            }

            res = true;

        } catch( Exception e){
            writeLog("BLAD", "dbInit()", e.getMessage(), "", true, false);
        }

        printlnOutLog(logLineBreak);



        return res;
    }


    //**************************************************************************
    //                      Komendy do wykonywania
    //                   implementowane w klasach komend
    //**************************************************************************

    private void initJchbCmds(){
        // Adds one checkbox per transport to cmds in the same order. actionScheduler relies on
        // index i of cmds matching index i of conf.transports.
        for(int i=0; i<conf.transports.size(); i++){

            Transport t = (Transport)conf.transports.get(i);
            JCheckBox jchb = new JCheckBox();

            insertNewJchbCmd(jchb, t);

            cmds.add(jchb);
        }

    }

    private void insertNewJchbCmd(JCheckBox jchb, Transport t){

        String text = t.name;

        // The label shows the transport id in brackets before its name, and the action command
        // carries the id.
        jchb.setText("["+t.id+"] "+text);
        jchb.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jchb.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        jchb.setMaximumSize(new Dimension(500, 20));
        jchb.setMinimumSize(new Dimension(500, 20));
        jchb.setPreferredSize(new Dimension(500, 20));
        jchb.setActionCommand(t.id);
        // A transport starts selected only if it is both checked and visible, so a hidden one
        // starts unselected and cannot be ticked by the user. A checked but disabled one stays
        // selected, and the user cannot untick it.
        jchb.setSelected(t.checked&&t.visible);
        jchb.setEnabled(t.enabled);
        jchb.setVisible(t.visible);

        // Each checkbox is fixed at 500 by 20 pixels and stacked in the vertical toolbar shown
        // inside jScrollPaneOpt.
        jToolBarOpt.add(jchb, null);

    }



    //**************************************************************************
    //                               GUI
    //**************************************************************************


  //Component initialization
    private void jbInit() throws Exception
    {

        // Builds the menus, borders and panels. Order matters in two places: titledBorder3 must
        // exist before updateStatus, and the switch's item listener must be attached before
        // autostart is applied at the end.
        setJMenuBar(menuMainBar);

        menuMainBar.add(menuFile);
        menuFile.setText("Plik");
        menuFile.add(menuFileExit);
        menuFileExit.setText("Zakoncz prace!");
        menuMainBar.add(menuOper);
        menuOper.setText("Operacje");
        menuOper.add(menuOperPasswords);
        menuOperPasswords.setText("Kodowanie hasel");
        menuMainBar.add(menuHelp);
        menuHelp.setText("Pomoc");
        menuHelp.add(menuHelpAbout);
        menuHelpAbout.setText("O programie");
        menuFileExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuFileExit_actionPerformed(e);
            }
        });
        menuOperPasswords.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuOperPassword_actionPerformed(e);
            }
        });
        menuOperConfig.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuOperConfig_actionPerformed(e);
            }
        });
        menuHelpAbout.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuHelpAbout_actionPerformed(e);
            }
        });

        contentPaneMain = (JPanel) this.getContentPane();

        border1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),"Zadania do wykonywania: ");
        border2 = BorderFactory.createCompoundBorder(new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(148, 145, 140)),BorderFactory.createEmptyBorder(2,5,2,5));
        border3 = new TitledBorder(new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(148, 145, 140)),"");
        border4 = BorderFactory.createEmptyBorder();
        titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(178, 178, 178)),"Informacje diagnostyczne:");
        border5 = BorderFactory.createMatteBorder(4,4,4,4,Color.red);
        titledBorder2 = new TitledBorder("");
        border6 = BorderFactory.createEmptyBorder(0,0,0,3);
        border7 = BorderFactory.createEmptyBorder(0,3,0,0);
        border8 = BorderFactory.createEmptyBorder(-5,0,0,0);
        titledBorder3 = new TitledBorder(BorderFactory.createEmptyBorder(-5,0,0,0),"");
        border9 = BorderFactory.createEmptyBorder(0,10,0,0);
        titledBorder3.setTitleJustification(TitledBorder.CENTER);
        titledBorder3.setTitleFont(new java.awt.Font("Dialog", Font.BOLD, 10));
        // titledBorder3 was created just above and is the progress bar's border, so the counter
        // line shows from the start.
        updateStatus();
        contentPaneMain.setLayout(borderLayoutMain);
        this.setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));
        this.setSize(new Dimension(628, 260));
        this.setTitle("TransNet: "+conf.name);
        jprbDelay.setBorder(titledBorder3);
        jprbDelay.setSize(600, 20);
        jprbDelay.setMinimum(0);
        // Placeholder range; reinitScheduler sets the maximum to the real interval.
        jprbDelay.setMaximum(30);
        jprbDelay.setString("wynnczony");
        jprbDelay.setStringPainted(true);
        jPanelOpt.setLayout(borderLayout1);
        jPanelLog.setLayout(boxLayout21);
        jPanelCmd.setAlignmentX((float) 0.0);
        jPanelCmd.setAlignmentY((float) 0.0);
        jPanelCmd.setBorder(border3);
        jPanelCmd.setToolTipText("");
        jPanelCmd.setFloatable(false);
        jPanelCmd.setLayout(verticalFlowLayout1);
        jPanelHead.setLayout(gridLayout1);
        // Shows the configured interval; getDelay clamps it whenever it is read.
        txtDelay.setText(Integer.toString(conf.interval));
        txtDelay.addFocusListener(new FrmMain_txtDelay_focusAdapter(this));
        jLabel2.setText(" sekund");
        jtbtnSwitch.setMargin(new Insets(2, 5, 2, 5));
        jtbtnSwitch.setBackground(Color.red);
        jtbtnSwitch.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        jtbtnSwitch.setForeground(Color.white);
        jtbtnSwitch.setText("Wylaczony");
        jtbtnSwitch.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                jtbtnSwitch_itemStateChanged(e);
            }
        });
        // The item listener is already attached, but the button is still unselected, so this fires
        // no item event and the countdown stays stopped.
        jtbtnSwitch.setSelected(false);
        jtbtnSwitch_stateChanged(null);
        jtbtnSwitch.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                jtbtnSwitch_stateChanged(e);
            }
        });
        jbtnDoNow.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        jbtnDoNow.setMaximumSize(new Dimension(89, 25));
        jbtnDoNow.setMinimumSize(new Dimension(89, 25));
        jbtnDoNow.setPreferredSize(new Dimension(89, 25));
        jbtnDoNow.setMargin(new Insets(2, 2, 2, 2));
        jbtnDoNow.setText("Wykonaj teraz!");
        jbtnDoNow.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jbtnDoNow_actionPerformed(e);
            }
        });
        jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel1.setText("Interwal: ");
        jPanel4.setLayout(gridLayout2);
        jPanel3.setLayout(gridLayout3);
        // The timer was built with no listener and fires every 1000 ms. Each tick runs
        // timScheduler_actionPerformed on the Swing event thread.
        timScheduler.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                timScheduler_actionPerformed(e);
            }
        });
        txaLog.setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));
        txaLog.setLocale(java.util.Locale.getDefault());
        jToolBarOpt.setOrientation(SwingConstants.VERTICAL);
        jToolBarOpt.setBorder(border9);
        jToolBarOpt.setFloatable(false);
        jScrollPaneOpt.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPaneOpt.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        jPanelHead.setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));
        jPanelHead.setMinimumSize(new Dimension(400, 80));
        jPanelHead.setPreferredSize(new Dimension(400, 80));
        contentPaneMain.add(jprbDelay, BorderLayout.SOUTH);
        contentPaneMain.add(jPanelOpt, BorderLayout.WEST);
        contentPaneMain.add(jPanelLog, BorderLayout.CENTER);
        jPanelLog.add(txaLog, null);
        contentPaneMain.add(jPanelHead,  BorderLayout.NORTH);

        jPanel4.add(jtbtnSwitch, null);
        jPanel4.add(jbtnDoNow, null);
        jPanelCmd.add(jPanel4, null);
        jPanelCmd.add(jPanel3, null);
        jPanel3.add(jLabel1, null);
        jPanel3.add(txtDelay, null);
        jPanel3.add(jLabel2, null);
        jPanelHead.add(jScrollPaneOpt, null);
        jScrollPaneOpt.getViewport().add(jToolBarOpt, null);
        jPanelHead.add(jPanelCmd, null);

        // Adds the transport checkboxes to jToolBarOpt and fills cmds.
        initJchbCmds();

        // With autostart set, selecting the button fires itemStateChanged, which starts the
        // countdown at once.
        jtbtnSwitch.setSelected(conf.autostart);
        jtbtnSwitch_stateChanged(null);

    }



    /**
     * Closing the window ends the whole process, not just this frame.
     */
    protected void processWindowEvent(WindowEvent e)
    {
        super.processWindowEvent(e);
        if(e.getID() == WindowEvent.WINDOW_CLOSING) {
            System.exit(0);
        }
    }

    /**
     * Selecting reads a fresh interval from txtDelay and starts the countdown; deselecting stops
     * the timer and shows the off text.
     */
    void jtbtnSwitch_itemStateChanged(ItemEvent e)
    {

        if(jtbtnSwitch.isSelected()){

            jtbtnSwitch.setText("Wlaczony");
            jtbtnSwitch.setBackground(new Color(0, 128, 128));
            jtbtnSwitch.setForeground(Color.white);

            reinitScheduler();
            startScheduler();

        }else{
            jtbtnSwitch.setText("Wylaczony");

            jtbtnSwitch.setBackground(Color.red);

            jtbtnSwitch.setForeground(Color.white);

            stopScheduler();
        }
    }

    void jtbtnSwitch_stateChanged(ChangeEvent e)
    {

    }



    /**
     * Parses the field as base-10 seconds and falls back to 30 when it is not a number, then
     * clamps the result to 5..3600. For example, "2" gives 5, "abc" gives 30, " 90 " gives 90
     * after trimming, and "7200" gives 3600.
     */
    public int getDelay(){
        int defDelay=30;
        int tmpi;

        try{
            tmpi = Integer.parseInt(txtDelay.getText().trim(), 10);
        } catch( NumberFormatException ex ){
            tmpi=defDelay;
        }

        if(tmpi<5) tmpi=5;
        else if(tmpi>60*60) tmpi=60*60;

        return tmpi;
    }

    /**
     * Writes back the clamped value, so after editing the field shows what the scheduler will
     * apply.
     */
    void txtDelay_focusLost(FocusEvent e) {
        txtDelay.setText(Integer.toString(getDelay(), 10));
    }



    /**
     * Always followed by startScheduler. It takes a new interval from the field, so an edit
     * applies at the next start or run, not to a countdown already in progress.
     */
    private void reinitScheduler(){

        timSchedulerCycle = 0;
        timSchedulerDelay = getDelay();

        jprbDelay.setMinimum(0);
        jprbDelay.setMaximum(timSchedulerDelay);
        jprbDelay.setValue(0);
        // getValue is 0 here; startScheduler replaces this text right after with the full
        // interval.
        jprbDelay.setString("czas do konca interwalu: "+jprbDelay.getValue()+" sek.");

    }

    private void startScheduler(){

        // The bar starts full at the interval and counts down to 0.
        jprbDelay.setValue(timSchedulerDelay);
        jprbDelay.setString("czas do konca interwalu: "+jprbDelay.getValue()+" sek.");

        timSchedulerCycle = 0;
        timScheduler.start();

    }

    /**
     * Used both by the off switch and to pause the countdown while actionScheduler runs. Resetting
     * the cycle makes a restart begin a full interval.
     */
    private void stopScheduler(){

        jprbDelay.setValue(0);
        jprbDelay.setString("wylaczony");

        timScheduler.stop();
        timSchedulerCycle = 0;

    }

    /**
     * Each tick adds one. With an interval of 10, ticks 1 to 10 show 9 down to 0 seconds left and
     * tick 11 runs actionScheduler, so about interval+1 seconds pass between runs, plus the run
     * time.
     */
    void timScheduler_actionPerformed(ActionEvent e)
    {

        timSchedulerCycle++;

        // The run stops the timer and restarts it from cycle 0; without that, every later tick
        // would satisfy this test and trigger again.
        if(timSchedulerCycle>timSchedulerDelay){

            actionScheduler();

        }else{
            int tmp = timSchedulerDelay-timSchedulerCycle;
            jprbDelay.setValue(tmp);
            jprbDelay.setString("czas do konca interwalu: "+jprbDelay.getValue()+" sek.");
        }

    }

    /**
     * Shown as the title of the progress bar border. okCount adds up transferred files, and
     * errCount counts failed transports and failed runs.
     */
    private void updateStatus(){
        titledBorder3.setTitle("Wykonano petli: "+loopCount+"; operacji prawdlowych: "+okCount+", bledow: "+errCount+", ostrzezen: "+warnCount+".");
    }

    //
    // Action Scheduler
    // Glowna (wspolna) czynnosc dla wszystkich wyzwalaczy
    //

    void jbtnDoNow_actionPerformed(ActionEvent e)
    {
        // Manual trigger that runs the same routine as a timer tick; the countdown restarts
        // afterwards only if it was running.
        actionScheduler();
    }

    /**
     * Runs the selected transports in list order on the Swing event thread, so the window cannot
     * repaint on its own until the method returns. Each call counts as one loop even when no
     * transport is selected.
     */
    private synchronized void actionScheduler(){
        loopCount++;

        try{

            // blokada przycisków zeby czasami nie uruchomic zadania w wyscigu
            jtbtnSwitch.setEnabled(false);
            jbtnDoNow.setEnabled(false);

            // The frame's cursor is saved, but the wait cursor is set on the content pane, and
            // that is also where the saved cursor is put back.
            Cursor saveCur = getCursor();
            contentPaneMain.setCursor(new Cursor(Cursor.WAIT_CURSOR));

            String saveJprbString = jprbDelay.getString();
            // Recorded before stopScheduler ends the countdown; only if it was running is it
            // restarted afterwards.
            boolean  saveIsRun = timScheduler.isRunning();

            stopScheduler();
            jprbDelay.setString("wykonywanie zadan...");

            // Paints the bar immediately, because the event thread stays busy until the run ends
            // and a normal repaint would come too late.
            jprbDelay.update(jprbDelay.getGraphics());

            // Screen only, since write2File is false.
            writeLog("INFO", "actionScheduler()", "Wykonywanie zadan", "", false);

            int processedDocsCount = 0;

            for(int i=0; i<cmds.size(); i++){

                // Pairs the transport and its checkbox by index, relying on initJchbCmds having
                // built cmds in the order of conf.transports.
                Transport t = (Transport)conf.transports.get(i);
                JCheckBox jchb = (JCheckBox)cmds.get(i);

                if(jchb.isSelected()){

                    setActiveCmd(jchb);

                    try{

                        writeLog("INFO", "TRANSPORT", t.describeTransport(), "", true);

                        // The transport receives this frame and the configured tlsWrapHost,
                        // tlsWrapPort and bufDirectory, and reports how many files it processed
                        // afterwards.
                        t.process(this, conf.tlsWrapHost, conf.tlsWrapPort, conf.bufDirectory);
                        processedDocsCount = t.getProcessedDocsCount();

                        // Grows by files, not by transports: two transports that move 3 and 0
                        // files add 3.
                        okCount += processedDocsCount;

                        if(processedDocsCount == 0)
                            writeLog("INFO", "TRANSPORT", "Brak plikow do transmisji.", t.describeTransport(), true);
                        else
                            writeLog("INFO", "TRANSPORT", "Przekopiowano plikow: "+processedDocsCount+".", t.describeTransport(), true);

                    } catch( Exception e ){
                        // A failing transport adds one error and is logged as BLAD, which goes to
                        // the error file; the loop goes on with the next transport.
                        errCount++;
                        writeLog("BLAD", "TRANSPORT", e.getMessage(), t.describeTransport(), true);
                    }

                    // Reached after both success and failure, because the inner catch handles the
                    // exception.
                    setInactiveCmd(jchb);

                }

            }

            // With autoexit the process ends after the first run, before counters, cursor and
            // buttons are restored.
            if(conf.autoexit)
                System.exit(0);

            resetActiveCmd();

            // przywrocenie blokowanych przycisków
            if(saveIsRun){
                // A new interval is read from txtDelay here, so a changed field takes effect after
                // each run.
                reinitScheduler();
                startScheduler();

            } else jprbDelay.setString(saveJprbString);

            contentPaneMain.setCursor(saveCur);
            jtbtnSwitch.setEnabled(true);
            jtbtnSwitch.resetKeyboardActions();

            jbtnDoNow.setEnabled(true);
            jbtnDoNow.resetKeyboardActions();

            updateStatus();

        } catch(Exception e){
           // Reached only for exceptions outside a single transport; each counts as one error.
           errCount++;
           writeLog("BLAD", "actionScheduler()", e.toString(), "", true);
        }

    }

    /**
     * Highlights the running checkbox and scrolls the list so that it sits at the top of the
     * viewport, with x forced to 0 so the list does not shift sideways. It also shows the label on
     * the bar. Each update(getGraphics()) call paints at once, because the event thread is busy
     * with the run.
     */
    private void setActiveCmd(JCheckBox jchb){

        printlnOutLog(logLineBreak);

        String cmd = jchb.getText();

        jchb.setForeground(new Color(255, 255, 255));
        jchb.setBackground(new Color(58, 110, 165));

        jchb.update(jchb.getGraphics());

        Point pos = jchb.getLocation();
        pos.x=0;
        jScrollPaneOpt.getViewport().setViewPosition(pos);

        jScrollPaneOpt.update(jScrollPaneOpt.getGraphics());
        jPanelOpt.update(jPanelOpt.getGraphics());

        jprbDelay.setString(cmd);
        jprbDelay.update(jprbDelay.getGraphics());

        writeLog("INFO", "actionScheduler()", cmd, "", false);

    }

    /**
     * A null background makes the checkbox take its parent's background again.
     */
    private void setInactiveCmd(JCheckBox jchb){

        jchb.setBackground(null);
        jchb.setForeground(new Color(0, 0, 0));
        jchb.update(jchb.getGraphics());

        jScrollPaneOpt.update(jScrollPaneOpt.getGraphics());
        jPanelOpt.update(jPanelOpt.getGraphics());

    }

    /**
     * Scrolls the list back to the first transport after a run.
     */
    private void resetActiveCmd(){

        printlnOutLog(logLineBreak);
        jScrollPaneOpt.getViewport().setViewPosition(new Point(0, 0));

    }


    //**************************************************************************
    //                      Writers Log
    //**************************************************************************

    public void writeLog(String type, String module, String text, String referencja, boolean write2File, boolean write2BD){
          // The database flag is not used; output goes to the screen and, if requested, to the log
          // files.
          writeLog(type, module, text, referencja, write2File);
    }

    /**
     * Screen format is time | type | module, then the text on an indented second line followed by
     * the reference in brackets. The same bracketed reference is what reaches the file.
     */
    public void writeLog(String type, String module, String text, String referencja, boolean write2File){
        if(referencja!=null && referencja.trim()!="") referencja = " ["+referencja+"]";
        printlnOutLog(getNowStr()+" | "+type+" | "+module+"\n\t"+text+referencja);
        if(write2File){
            writeLog2File(type, module, text, referencja);
        }
    }


    /**
     * Creates a new formatter on each call, since SimpleDateFormat is not thread-safe; the pattern
     * is year.month.day with 24-hour time.
     */
    public String getNowStr(){
        String nowStr;
        //format czasu i dnia rrrr.mm.dd gg:mm:ss

        SimpleDateFormat javaDateFormatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

        nowStr = javaDateFormatter.format(new Date());

        return nowStr;
    }

    /**
     * Text passes through StrExt._pl before it is appended.
     */
    public void printOutLog(String text)
    {
        try{
            text = StrExt._pl(text);
            int len;
            int maxLogLen = 10000;

            txaLog.append(text);

            len = txaLog.getText().length();

            // Keeps only the newest 10000 characters: at length 10250 the first 250 are removed,
            // then the caret moves to the end.
            if(len>maxLogLen){
                txaLog.replaceRange("", 0, len-maxLogLen);
                txaLog.setSelectionStart(maxLogLen);
            }

       }
       catch( Exception e) {
          System.out.println(e.getMessage());
       }

    }


    /**
     * Every writeLog entry reaches the screen through here.
     */
    public void printlnOutLog(String text)
    {
        printOutLog(text+"\n");
    }


    private void  writeLog2File(String type, String module, String text, String referencja){
        try{

            File f = new File(conf.logInfFilePath);
            // File.canWrite is false when the file is missing or read-only. A new append stream is
            // then opened at the same path before the old one is closed, so a removed log file is
            // created again by the next write.
            if(!f.canWrite()){
                FileOutputStream old = logInfFile;
                logInfFile = new FileOutputStream(conf.logInfFilePath, true);
                old.close();
            }
            f=null;
        }
        catch( Exception e) {
            System.out.println(e.getMessage());
        }

        try{

            File f = new File(conf.logErrFilePath);
            if(!f.canWrite()){
                FileOutputStream old = logErrFile;
                logErrFile = new FileOutputStream(conf.logErrFilePath, true);
                old.close();
            }
            f=null;
        }
        catch( Exception e) {
            System.out.println(e.getMessage());
        }

        try{

            // Line breaks in the text and reference become spaces, so each entry stays on one file
            // line in the form time | type | module | text | reference.
            text = text.replace('\n', ' ');
            text = text.replace('\r', ' ');

            referencja = referencja.replace('\n', ' ');
            referencja = referencja.replace('\r', ' ');

            String logStr = getNowStr()+" | "+type+" | "+module+" | "+text+" | "+referencja+"\n";

            // INFO in any letter case goes to the info log and any other type to the error log.
            // Bytes use the platform default charset, and each line is flushed at once.
            if(type.equalsIgnoreCase("INFO")){
                logInfFile.write(logStr.getBytes());
                logInfFile.flush();
            }else{
                logErrFile.write(logStr.getBytes());
                logErrFile.flush();
            }

        }
        catch( Exception e) {
            System.out.println(e.getMessage());
        }

    }

    private void  writeLog2DB(String typ, String modul, String tekst, String referencja){
    }

    /**
     * Ends the process, the same as closing the window.
     */
    void menuFileExit_actionPerformed(ActionEvent e)
    {
        System.exit(0);
    }

    void menuOperConfig_actionPerformed(ActionEvent e)
    {
        // Shows DialogConfig with this frame as owner.
        DialogConfig dc = new DialogConfig(this);
        dc.show();
    }

    void menuOperPassword_actionPerformed(ActionEvent e)
    {
        // Shows EncodePassDialog with this frame as owner.
        EncodePassDialog dp = new EncodePassDialog(this);
        dp.show();
    }

    void menuHelpAbout_actionPerformed(ActionEvent e)
    {
        // The About box combines the version string, a contact line and a year span, and is shown
        // as a plain message without an icon.
        JOptionPane.showMessageDialog(this,
            new AboutPanel(
                APP_INFO_VERSION,
                "contact@vendor.example",
                "2003-2004"),
            "O programie", JOptionPane.PLAIN_MESSAGE);
    }
}
