package com.fenvidor.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class AboutPanel extends JPanel {
  Border border = BorderFactory.createEtchedBorder();
  GridBagLayout mainLayout = new GridBagLayout();
  JLabel companyLabel = new JLabel();
  JLabel copyrightLabel = new JLabel();
  JLabel authorLabel = new JLabel();
  JLabel titleLabel = new JLabel();

  public AboutPanel(String title, String author, String copyrightYear) {
    try {
      jbInit(title, author, copyrightYear);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit(String title, String author, String copyrightYear)
      throws Exception {
    this.setLayout(mainLayout);
    this.setBorder(border);
    // Arguments are joined as given, so a null title shows as "Title: null".
    titleLabel.setText("Title: " + title);
    authorLabel.setText("Author: " + author);
    copyrightLabel.setText("Copyright " + copyrightYear + " by Exemplar");
    companyLabel.setText("Company Exemplar");
    // Each label sits in column 0, anchored west, with no fill and zero weight. All rows share the
    // 15-pixel side insets, but only the first row gets 5 pixels on top and only the last gets 5
    // pixels below, so this padding frames the whole stack.
    this.add(titleLabel,
             new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                    , GridBagConstraints.WEST,
                                    GridBagConstraints.NONE,
                                    new Insets(5, 15, 0, 15), 0, 0));
    this.add(authorLabel,
             new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                    , GridBagConstraints.WEST,
                                    GridBagConstraints.NONE,
                                    new Insets(0, 15, 0, 15), 0, 0));
    this.add(copyrightLabel,
             new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                                    , GridBagConstraints.WEST,
                                    GridBagConstraints.NONE,
                                    new Insets(0, 15, 0, 15), 0, 0));
    this.add(companyLabel,
             new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                                    , GridBagConstraints.WEST,
                                    GridBagConstraints.NONE,
                                    new Insets(0, 15, 5, 15), 0, 0));
  }
}
