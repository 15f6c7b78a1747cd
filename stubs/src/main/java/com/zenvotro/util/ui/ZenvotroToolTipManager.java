package com.zenvotro.util.ui;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.Timer;

/**
 * Stand-in for the host's tooltip manager: shows a registered component's tooltip when the mouse
 * has rested on it for the initial delay, and hides it when the mouse leaves or presses.
 */
public class ZenvotroToolTipManager extends MouseAdapter implements ActionListener {
    private Timer timer = new Timer(750, this);
    private JComponent inside;
    private Point where;
    private Popup popup;

    public ZenvotroToolTipManager() {
        timer.setRepeats(false);
    }

    public void setInitialDelay(int delay) {
        timer.setInitialDelay(delay);
    }

    public void registerComponent(JComponent c) {
        c.addMouseListener(this);
    }

    public void mouseEntered(MouseEvent e) {
        inside = (JComponent) e.getSource();
        where = e.getLocationOnScreen();
        timer.restart();
    }

    public void mouseExited(MouseEvent e) {
        hide();
    }

    public void mousePressed(MouseEvent e) {
        hide();
    }

    private void hide() {
        timer.stop();
        if (popup != null) {
            popup.hide();
            popup = null;
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (inside != null && inside.isShowing() && inside.getToolTipText() != null) {
            JToolTip tip = inside.createToolTip();
            tip.setTipText(inside.getToolTipText());
            popup = PopupFactory.getSharedInstance().getPopup(inside, tip, where.x, where.y + 20);
            popup.show();
        }
    }
}
