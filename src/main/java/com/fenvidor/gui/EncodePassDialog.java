/*
 * Shows a modeless dialog where a password is typed, encoded with StrExt.encodeString and copied
 * to the system clipboard. jbInit places the label, password field, button, checkbox and output
 * pane at fixed pixel positions on a null layout, then center() places the dialog over its parent.
 * A click on the button reaches jButton1_actionPerformed through a separate adapter class. The
 * encoded text is always copied, but it is shown in the pane only while the checkbox is ticked,
 * and the box starts ticked.
 */
package com.fenvidor.gui;

import com.fenvidor.StrExt;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

public class EncodePassDialog
    extends JDialog {
  JPasswordField jPasswordField = new JPasswordField();
  JButton jButton1 = new JButton();
  JEditorPane jEditorPane1 = new JEditorPane();
  JLabel jLabel1 = new JLabel();
  Clipboard systemClipBoard = Toolkit.getDefaultToolkit().getSystemClipboard();
  JCheckBox jCheckBox = new JCheckBox();

  public EncodePassDialog(Frame parent) {
    super(parent, "Kodowanie hasel", false);
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    this.setSize(new Dimension(390, 214));
    // With a null layout, each component's setBounds rectangle is its final position and size; a
    // component given no bounds would have zero size.
    this.getContentPane().setLayout(null);
    jPasswordField.setBounds(new Rectangle(15, 35, 350, 25));
    jButton1.setText("Zakoduj haslo i skopiuj do schowka");
    jButton1.setBounds(new Rectangle(15, 70, 230, 25));
    jButton1.addActionListener(new
        EncodePassDialog_jButton1_actionAdapter(this));
    jEditorPane1.setBounds(new Rectangle(15, 130, 350, 30));
    jLabel1.setText("Haslo:");
    jLabel1.setBounds(new Rectangle(15, 15, 155, 20));
    jCheckBox.setText("Pokazuj zakodowane haslo");
    jCheckBox.setBounds(new Rectangle(15, 105, 165, 25));
    jCheckBox.setSelected(true);
    this.getContentPane().add(jCheckBox, null);
    this.getContentPane().add(jLabel1, null);
    this.getContentPane().add(jEditorPane1, null);
    this.getContentPane().add(jButton1, null);
    this.getContentPane().add(jPasswordField, null);
    // Must come after setSize, because center() reads the dialog's size to compute the offset.
    center();
  }

  /**
   * Centres the dialog on its parent: left = parentX + (parentWidth - 390) / 2, so an 800-wide
   * parent at x 100 gives 100 + 205 = 305. Top is computed the same way, and a negative result for
   * either is clamped to 0.
   */
  private void center() {
    Dimension s = getSize();
    Dimension ps = getParent().getSize();
    Point pl = getParent().getLocation();
    int left = (int) Math.round(pl.getX() + (ps.getWidth() - s.getWidth()) / 2);
    if (left < 0) {
      left = 0;
    }
    int top = (int) Math.round(pl.getY() + (ps.getHeight() - s.getHeight()) / 2);
    if (top < 0) {
      top = 0;
    }
    setLocation(left, top);
  }

  void jButton1_actionPerformed(ActionEvent e) {
    String s = new String(jPasswordField.getPassword());
    s = StrExt.encodeString(s);
    // When the box is unticked, the pane keeps whatever it last showed and only the clipboard
    // receives the new value.
    if (jCheckBox.isSelected()) {
      jEditorPane1.setText(s);
    }
    StringSelection textSelection = new StringSelection(s);
    // With a null owner, nothing is notified when another program later replaces the clipboard
    // contents.
    systemClipBoard.setContents(textSelection, null);
  }
}
