/*
 * Starts the program: it sets the system look and feel and takes the configuration file path from
 * a single command-line argument. Without exactly one argument, it asks on the console whether to
 * use the default path. It then builds and shows the main frame with that path, or exits quietly
 * on refusal.
 */
package com.fenvidor.pro.transNet;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.swing.UIManager;

public class AppTransNet {
    /**
     * Always false here, so the constructor validates the frame at its preset size instead of
     * packing it.
     */
    boolean packFrame = false;
    static String defaultConfigFilePath = "./conf_transNet.xml";

    //Construct the application
    public AppTransNet(String configFilePath) {
        FrmMain frmMain = new FrmMain(configFilePath);
        //Validate frames that have preset sizes
        //Pack frames that have useful preferred size info, e.g. from their layout
        if (packFrame) {
            frmMain.pack();
        } else {
            frmMain.validate();
        }

        frmMain.setVisible(true);
    }

    public static void main(String[] args) {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean go = true;
        String configFilePath = "";
        boolean paramOk = false;
        if (args.length == 1) {
            try {
                configFilePath = args[0];
                paramOk = true;
            } catch (Exception e) {
            }
        }
        if (!paramOk) {
            System.out.println("Jako parametr wywolania nalezy podac plik zawierajacy konfiguracje.");
            System.out.print(new StringBuffer("Czy uzyc domyslnych ustawien defaultConfigFilePath=")
                    .append(defaultConfigFilePath)
                    .append("? (T/N) ").toString());
            char cmd = ' ';
            try {
                do {
                    BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
                    // At end of input readLine returns null, which becomes "NULL " and ends the
                    // loop with 'N'. An empty line becomes " " and asks again.
                    cmd = new StringBuffer(String.valueOf(br.readLine())).append(" ").toString().toUpperCase().charAt(0);
                } while (cmd != 'T' && cmd != 'N');
            } catch (Exception e) {
            }
            // If reading throws, cmd is still ' ', so no frame is created.
            go = (cmd == 'T');
            if (go) configFilePath = defaultConfigFilePath;
        }
        if (go) {
            new AppTransNet(configFilePath);
        }
    }

}
