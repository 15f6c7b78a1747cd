package com.zenvotro.sharedlet;

import java.util.Vector;

/**
 * Stand-in for the host's description of a sharedlet.
 */
public interface SharedletInfo {
    String getMIMEType();

    Vector getViewInfos();

    Vector getLogicInfos();
}
