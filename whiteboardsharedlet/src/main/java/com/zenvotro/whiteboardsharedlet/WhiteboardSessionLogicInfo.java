package com.zenvotro.whiteboardsharedlet;

import com.zenvotro.sharedlet.SharedletSessionLogicInfo;

/**
 * Describes the session logic of the whiteboard; the id is the name the roles list.
 */
public class WhiteboardSessionLogicInfo implements SharedletSessionLogicInfo {
    public String getID() {
        return "Whiteboard Session Logic";
    }
}
