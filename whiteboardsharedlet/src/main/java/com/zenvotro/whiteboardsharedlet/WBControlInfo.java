package com.zenvotro.whiteboardsharedlet;

import com.zenvotro.sharedlet.SharedletViewInfo;

/**
 * Describes the control view of the whiteboard; the id is the name the roles list.
 */
public class WBControlInfo implements SharedletViewInfo {
    public String getID() {
        return "Whiteboard";
    }
}
