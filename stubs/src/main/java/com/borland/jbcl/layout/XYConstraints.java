package com.borland.jbcl.layout;

import java.io.Serializable;

/**
 * Stand-in for the JBuilder layout constraints (not served by any registry): where a component
 * sits in an XYLayout. A width or height of -1 means the component's preferred size.
 */
public class XYConstraints implements Serializable {
    private int x, y, width, height;

    public XYConstraints(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public void setX(int x) { this.x = x; }
    public void setY(int y) { this.y = y; }
    public void setWidth(int width) { this.width = width; }
    public void setHeight(int height) { this.height = height; }
}
