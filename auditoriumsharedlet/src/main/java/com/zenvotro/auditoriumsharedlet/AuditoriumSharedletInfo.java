package com.zenvotro.auditoriumsharedlet;

import com.zenvotro.sharedlet.SharedletInfo;
import com.zenvotro.sharedlet.SharedletRCUtil;

import java.util.Vector;

/**
 * Describes the auditorium Sharedlet: its view, session logic and roles. Every role shows the
 * auditorium view; what a role may do there is decided by the view itself.
 */
public class AuditoriumSharedletInfo extends SharedletRCUtil implements SharedletInfo
{
    private Vector viewInfos = new Vector();
    private Vector logicInfos = new Vector();
    public static final String g_sharedletMIME = "application/x-sharedlet-auditorium";

    public AuditoriumSharedletInfo()
    {
        viewInfos.addElement(new AuditoriumInfo());
        logicInfos.addElement(new AuditoriumSessionLogicInfo());
        setRole("Host", "", "Auditorium", "");
        setRole("Moderator", "", "Auditorium", "");
        setRole("Participant", "", "Auditorium", "");
    }

    public String getDescription()
    {
        return "auditorium";
    }

    public String getMIMEType()
    {
        return g_sharedletMIME;
    }

    public double getVersion()
    {
        return 1.0;
    }

    public Vector getLogicInfos()
    {
        return logicInfos;
    }

    public Vector getViewInfos()
    {
        return viewInfos;
    }
}
