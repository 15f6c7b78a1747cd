package com.zenvotro.auditoriumsharedlet;

import com.zenvotro.sharedlet.SharedletSessionLogicInfo;

/**
 * Describes the session logic of the auditorium; the id is the name the roles list.
 */
public class AuditoriumSessionLogicInfo implements SharedletSessionLogicInfo {
    public String getID() {
        return "Auditorium Session Logic";
    }
}
