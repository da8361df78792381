/*
 * Passes each action event from the button it is registered on to
 * EncodePassDialog.jButton1_actionPerformed on the dialog given at construction.
 */
package com.fenvidor.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EncodePassDialog_jButton1_actionAdapter implements ActionListener {
    EncodePassDialog adaptee;

    EncodePassDialog_jButton1_actionAdapter(EncodePassDialog adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jButton1_actionPerformed(e);
    }
}
