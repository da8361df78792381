/*
 * A non-modal configuration dialog with a fixed size and absolute layout. It holds a tabbed pane
 * above an empty panel and is centred on its parent frame while being built.
 */
package com.fenvidor.pro.transNet;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import oracle.jdeveloper.layout.BoxLayout2;

public class DialogConfig extends JDialog {
  private JPanel jPanel2 = new JPanel();
  private JTabbedPane jTabbedPane1 = new JTabbedPane();
  private BoxLayout2 boxLayout21 = new BoxLayout2();

  /**
   * Errors from jbInit are printed and swallowed, so the dialog is still created.
   */
  public DialogConfig(Frame parent) {
    super(parent, "Konfiguracja", false);
    try {
      jbInit();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    setSize(new Dimension(566, 401));
    getContentPane().setLayout(null);
    jPanel2.setBounds(new Rectangle(0, 300, 560, 75));
    jTabbedPane1.setBounds(new Rectangle(0, 0, 560, 285));
    jTabbedPane1.setLayout(boxLayout21);
    // center reads getSize, so it must run after setSize.
    center();
    getContentPane().add(jTabbedPane1, null);
    getContentPane().add(jPanel2, null);

  }

  private void center() {
    Dimension s = getSize();
    Dimension ps = getParent().getSize();
    Point pl = getParent().getLocation();
    // Example: a parent at x=100 and 800 wide gives 100 + (800 - 566) / 2 = 217.
    int left = (int) Math.round(pl.getX() + (ps.getWidth() - s.getWidth()) / 2);
    // Clamps to the screen edge when the dialog is wider than its parent.
    if (left < 0) left = 0;
    int top = (int) Math.round(pl.getY() + (ps.getHeight() - s.getHeight()) / 2);
    if (top < 0) top = 0;
    setLocation(left, top);
  }
}
