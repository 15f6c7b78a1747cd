package com.zenvotro.auditoriumsharedlet;

import com.zenvotro.sharedlet.SharedletViewInfo;

/**
 * Describes the auditorium view of the auditorium; the id is the name the roles list.
 */
public class AuditoriumInfo implements SharedletViewInfo {
    public String getID() {
        return "Auditorium";
    }
}
