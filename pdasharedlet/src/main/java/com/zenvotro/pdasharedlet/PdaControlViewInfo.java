package com.zenvotro.pdasharedlet;

import com.zenvotro.sharedlet.SharedletViewInfo;

/**
 * Describes the control view of the PDA gateway; the id is the name the roles list.
 */
public class PdaControlViewInfo implements SharedletViewInfo {
    public String getID() {
        return "PDA";
    }
}
