package com.zenvotro.sdsharedlet;

import com.zenvotro.sharedlet.SharedletInfo;
import com.zenvotro.sharedlet.SharedletRCUtil;

import java.util.Vector;

/**
 * Stand-in for the slow-drawing sharedlet's description: no views, no session logic.
 */
public class SDSharedletInfo extends SharedletRCUtil implements SharedletInfo {
    public String getMIMEType() {
        return SDSharedlet.g_sharedletMIME;
    }

    public Vector getViewInfos() {
        return new Vector();
    }

    public Vector getLogicInfos() {
        return new Vector();
    }
}
