package com.zenvotro.util.ui.dialog;

import java.util.EventObject;

/**
 * Stand-in for the host dialog's answer: 3 is yes, 4 no, 1 OK.
 */
public class ZenvotroDialogEvent extends EventObject {
    private int selectedOption;

    public ZenvotroDialogEvent(Object source, int selectedOption) {
        super(source);
        this.selectedOption = selectedOption;
    }

    public int getSelectedOption() {
        return selectedOption;
    }
}
