package com.zenvotro.util.ui;

import com.zenvotro.util.ui.dialog.ZenvotroDialogEvent;
import com.zenvotro.util.ui.dialog.ZenvotroDialogListener;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Stand-in for the host's message dialog: the message with yes/no buttons (options 2) or an OK
 * button; the listeners get the button chosen (3 yes, 4 no, 1 OK).
 */
public class ZenvotroMessageDialog extends JDialog implements PropertyChangeListener {
    private JOptionPane pane;
    private Vector listeners = new Vector();

    public ZenvotroMessageDialog(Component parent, String message, String title,
                                 int messageType, int options, Icon icon) {
        super(parent == null ? null : SwingUtilities.getWindowAncestor(parent), title);
        pane = new JOptionPane(message, messageType,
                               options == 2 ? JOptionPane.YES_NO_OPTION : JOptionPane.DEFAULT_OPTION,
                               icon);
        pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, this);
        setContentPane(pane);
        pack();
        setLocationRelativeTo(parent);
    }

    /** An OK notice. */
    public ZenvotroMessageDialog(Component parent, String message, String title, int messageType) {
        this(parent, message, title, messageType, -1, null);
    }

    public void addZenvotroDialogListener(ZenvotroDialogListener l) {
        listeners.addElement(l);
    }

    public void propertyChange(PropertyChangeEvent e) {
        if (!(e.getNewValue() instanceof Integer)) {
            return;
        }
        int value = ((Integer) e.getNewValue()).intValue();
        pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
        setVisible(false);
        int option = value == JOptionPane.YES_OPTION ? 3 : 4;
        if (pane.getOptionType() == JOptionPane.DEFAULT_OPTION) {
            option = 1;
        }
        for (int i = 0; i < listeners.size(); i++) {
            ((ZenvotroDialogListener) listeners.elementAt(i))
                .dialogActionPerformed(new ZenvotroDialogEvent(this, option));
        }
    }
}
