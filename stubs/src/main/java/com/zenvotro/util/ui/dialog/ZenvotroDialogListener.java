package com.zenvotro.util.ui.dialog;

/**
 * Stand-in for the host dialog's listener.
 */
public interface ZenvotroDialogListener {
    void dialogActionPerformed(ZenvotroDialogEvent event);
}
