// Stand-in for JBuilder's com.borland.jbcl.layout.VerticalFlowLayout (IDE library, not served):
// children top to bottom at their preferred height, filling the width, 5 pixels apart.
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class VerticalFlowLayout implements LayoutManager {
    private int gap = 5;

    public void addLayoutComponent(String name, Component comp) {}

    public void removeLayoutComponent(Component comp) {}

    public Dimension preferredLayoutSize(Container target) {
        Insets in = target.getInsets();
        int w = 0, h = gap;
        for (Component c : target.getComponents()) {
            if (!c.isVisible()) continue;
            Dimension d = c.getPreferredSize();
            w = Math.max(w, d.width);
            h += d.height + gap;
        }
        return new Dimension(w + 2 * gap + in.left + in.right, h + in.top + in.bottom);
    }

    public Dimension minimumLayoutSize(Container target) {
        return preferredLayoutSize(target);
    }

    public void layoutContainer(Container target) {
        Insets in = target.getInsets();
        int y = in.top + gap;
        int w = target.getWidth() - in.left - in.right - 2 * gap;
        for (Component c : target.getComponents()) {
            if (!c.isVisible()) continue;
            int h = c.getPreferredSize().height;
            c.setBounds(in.left + gap, y, w, h);
            y += h + gap;
        }
    }
}
