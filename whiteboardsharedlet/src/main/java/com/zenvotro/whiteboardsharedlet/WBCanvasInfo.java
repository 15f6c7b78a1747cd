package com.zenvotro.whiteboardsharedlet;

import com.zenvotro.sharedlet.SharedletViewInfo;

/**
 * Describes the canvas view of the whiteboard; the id is the name the roles list.
 */
public class WBCanvasInfo implements SharedletViewInfo {
    public String getID() {
        return "Whiteboard Canvas";
    }
}
