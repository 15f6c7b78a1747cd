package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.io.Serializable;
import java.util.Hashtable;

/**
 * Stand-in for the JBuilder absolute layout (not served by any registry): each component is
 * placed at the x, y, width and height of its XYConstraints; -1 takes the preferred size.
 */
public class XYLayout implements LayoutManager2, Serializable {
    private Hashtable constraints = new Hashtable();

    public void addLayoutComponent(Component comp, Object constr) {
        if (constr instanceof XYConstraints) {
            constraints.put(comp, constr);
        }
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
        constraints.remove(comp);
    }

    private Dimension sizeOf(Component comp, XYConstraints c) {
        Dimension d = comp.getPreferredSize();
        return new Dimension(c.getWidth() < 0 ? d.width : c.getWidth(),
                             c.getHeight() < 0 ? d.height : c.getHeight());
    }

    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        for (int i = 0; i < parent.getComponentCount(); i++) {
            Component comp = parent.getComponent(i);
            XYConstraints c = (XYConstraints) constraints.get(comp);
            if (c != null) {
                Dimension d = sizeOf(comp, c);
                comp.setBounds(in.left + c.getX(), in.top + c.getY(), d.width, d.height);
            }
        }
    }

    public Dimension preferredLayoutSize(Container parent) {
        Insets in = parent.getInsets();
        Dimension size = new Dimension(0, 0);
        for (int i = 0; i < parent.getComponentCount(); i++) {
            Component comp = parent.getComponent(i);
            XYConstraints c = (XYConstraints) constraints.get(comp);
            if (c != null) {
                Dimension d = sizeOf(comp, c);
                size.width = Math.max(size.width, c.getX() + d.width);
                size.height = Math.max(size.height, c.getY() + d.height);
            }
        }
        size.width += in.left + in.right;
        size.height += in.top + in.bottom;
        return size;
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public Dimension maximumLayoutSize(Container parent) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public float getLayoutAlignmentX(Container parent) { return 0.5f; }
    public float getLayoutAlignmentY(Container parent) { return 0.5f; }
    public void invalidateLayout(Container parent) { }
}
