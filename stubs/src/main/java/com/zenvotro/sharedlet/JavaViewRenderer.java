package com.zenvotro.sharedlet;

import java.awt.Component;

/**
 * Stand-in for the host's renderer of a Swing view: the component the host window shows.
 */
public class JavaViewRenderer implements SharedletViewRenderer {
    private Component component;

    public JavaViewRenderer(SharedletView view, Component component) {
        this.component = component;
    }

    public Component getComponent() {
        return component;
    }
}
