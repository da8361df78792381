// Stand-in for JBuilder's com.borland.jbcl.layout.BoxLayout2 (IDE library, not served):
// javax.swing.BoxLayout with a no-argument constructor, laying children along X_AXIS.
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;

import javax.swing.BoxLayout;

public class BoxLayout2 implements LayoutManager2 {
    private BoxLayout layout;

    private BoxLayout box(Container target) {
        if (layout == null || layout.getTarget() != target) layout = new BoxLayout(target, BoxLayout.X_AXIS);
        return layout;
    }

    public void addLayoutComponent(Component comp, Object constraints) {}

    public void addLayoutComponent(String name, Component comp) {}

    public void removeLayoutComponent(Component comp) {}

    public Dimension maximumLayoutSize(Container target) {
        return box(target).maximumLayoutSize(target);
    }

    public float getLayoutAlignmentX(Container target) {
        return box(target).getLayoutAlignmentX(target);
    }

    public float getLayoutAlignmentY(Container target) {
        return box(target).getLayoutAlignmentY(target);
    }

    public void invalidateLayout(Container target) {
        box(target).invalidateLayout(target);
    }

    public Dimension preferredLayoutSize(Container target) {
        return box(target).preferredLayoutSize(target);
    }

    public Dimension minimumLayoutSize(Container target) {
        return box(target).minimumLayoutSize(target);
    }

    public void layoutContainer(Container target) {
        box(target).layoutContainer(target);
    }
}
