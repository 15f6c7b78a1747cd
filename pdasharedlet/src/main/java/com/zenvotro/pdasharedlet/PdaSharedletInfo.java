package com.zenvotro.pdasharedlet;

import com.zenvotro.sharedlet.SharedletInfo;
import com.zenvotro.sharedlet.SharedletRCUtil;

import java.util.Vector;

/**
 * Describes the PDA gateway Sharedlet: its control view, shown to the host only, since it opens
 * the one TCP port of the gateway.
 */
public class PdaSharedletInfo extends SharedletRCUtil implements SharedletInfo {
    private Vector viewInfos = new Vector();
    private Vector logicInfos = new Vector();
    public static final String g_sharedletMIME = "application/x-sharedlet-pda";

    public PdaSharedletInfo() {
        viewInfos.addElement(new PdaControlViewInfo());
        setRole("Host", "", "PDA", "");
        setRole("Moderator", "", "", "");
        setRole("Participant", "", "", "");
    }

    public String getDescription() {
        return "PDA gateway";
    }

    public String getMIMEType() {
        return g_sharedletMIME;
    }

    public double getVersion() {
        return 1.0;
    }

    public Vector getLogicInfos() {
        return logicInfos;
    }

    public Vector getViewInfos() {
        return viewInfos;
    }
}
