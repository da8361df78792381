/*
 * Modal dialog that asks for a user name and a password. The user name is kept in the component's
 * own name property (setName/getName), which fills the field before the dialog shows and is
 * updated only when OK is pressed.
 */
package com.fenvidor.gui;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Okno modalne: nazwa uzytkownika (setName/getName) i haslo (getPass)
 */
public class UserPassDialog
    extends JDialog {
  JTextField jUserField = new JTextField();
  JPasswordField jPasswordField = new JPasswordField();
  JButton jButtonOk = new JButton("OK");
  JButton jButtonCancel = new JButton("Anuluj");
  /**
   * Set by the shared button listener; it is true only after the OK button closed the dialog.
   */
  boolean ok = false;

  public UserPassDialog(Frame parent, String title) {
    super(parent, title, true);
    setName("");
    getContentPane().setLayout(new GridLayout(3, 2, 5, 5));
    getContentPane().add(new JLabel("Uzytkownik:"));
    getContentPane().add(jUserField);
    getContentPane().add(new JLabel("Haslo:"));
    getContentPane().add(jPasswordField);
    getContentPane().add(jButtonOk);
    getContentPane().add(jButtonCancel);
    ActionListener close = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Both buttons share this listener; hiding the dialog ends the blocking setVisible(true)
        // call in showDialog.
        ok = (e.getSource() == jButtonOk);
        setVisible(false);
      }
    };
    jButtonOk.addActionListener(close);
    jButtonCancel.addActionListener(close);
    // Pressing Enter in either field presses OK.
    getRootPane().setDefaultButton(jButtonOk);
    setSize(new Dimension(300, 120));
    setLocationRelativeTo(parent);
  }

  public String getPass() {
    return new String(jPasswordField.getPassword());
  }

  /** Pokazuje okno i czeka; true gdy wybrano OK */
  public boolean showDialog() {
    jUserField.setText(getName());
    // Reset first, so closing the window without pressing a button counts as cancel.
    ok = false;
    setVisible(true);
    if (ok) setName(jUserField.getText());
    return ok;
  }
}
