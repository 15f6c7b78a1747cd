package com.zenvotro.util.ui;

import com.zenvotro.util.io.StreamUtil;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Stand-in for the host's stretchable image button: for each state (0, 1) a left, a middle and a
 * right image, the middle one stretched to the width. A toggle button switches state on each
 * click; every click is sent to the action listeners.
 */
public class ImageButton extends JComponent {
    private Class base;
    private ImageIcon[] images = new ImageIcon[9];
    private boolean toggle = false;
    private short state = 0;
    private Vector listeners = new Vector();

    public ImageButton(Class base) {
        this.base = base;
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (isEnabled()) {
                    if (toggle) {
                        setState((short) (1 - state));
                    }
                    ActionEvent ae = new ActionEvent(ImageButton.this, ActionEvent.ACTION_PERFORMED, "");
                    for (int i = 0; i < listeners.size(); i++) {
                        ((ActionListener) listeners.elementAt(i)).actionPerformed(ae);
                    }
                }
            }
        });
    }

    /** Nine resource names, three a state; null leaves that image out. */
    public void setImages(String[] names) throws IOException {
        for (int i = 0; i < names.length && i < images.length; i++) {
            images[i] = names[i] == null ? null
                : new ImageIcon(StreamUtil.inputStreamToBytes(base.getResourceAsStream(names[i])));
        }
        repaint();
    }

    public void setToggle(boolean toggle) {
        this.toggle = toggle;
    }

    public short getState() {
        return state;
    }

    public void setState(short state) {
        this.state = state;
        repaint();
    }

    public void addActionListener(ActionListener l) {
        listeners.addElement(l);
    }

    protected void paintComponent(Graphics g) {
        ImageIcon left = images[state * 3], mid = images[state * 3 + 1], right = images[state * 3 + 2];
        int lw = left == null ? 0 : left.getIconWidth();
        int rw = right == null ? 0 : right.getIconWidth();
        if (mid != null) {
            g.drawImage(mid.getImage(), lw, 0, getWidth() - lw - rw, getHeight(), this);
        }
        if (left != null) {
            g.drawImage(left.getImage(), 0, 0, lw, getHeight(), this);
        }
        if (right != null) {
            g.drawImage(right.getImage(), getWidth() - rw, 0, rw, getHeight(), this);
        }
    }
}
