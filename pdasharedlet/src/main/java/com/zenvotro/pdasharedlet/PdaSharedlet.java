package com.zenvotro.pdasharedlet;

import com.zenvotro.naming.Context;
import com.zenvotro.naming.ContextManager;
import com.zenvotro.naming.NamingException;
import com.zenvotro.sharedlet.Sharedlet;
import com.zenvotro.sharedlet.SharedletLogicManager;
import com.zenvotro.sharedlet.SharedletManager;
import com.zenvotro.sharedlet.SharedletSessionLogic;
import com.zenvotro.sharedlet.SharedletSessionLogicInfo;
import com.zenvotro.sharedlet.SharedletView;
import com.zenvotro.sharedlet.SharedletViewInfo;
import com.zenvotro.sharedlet.SharedletViewManager;
import com.zenvotro.util.misc.LogManager;

import java.net.URL;
import java.util.Enumeration;

/**
 * The PDA gateway Sharedlet; hands out its views and session logic through
 * the sharedlet manager.
 *
 */
public class PdaSharedlet implements Sharedlet {

    private SharedletManager sharedletManager;
    private SharedletViewManager viewManager;
    private SharedletLogicManager logicManager;
    /**
     * Used here only as the log tag in loadDocument.
     */
    private String mimeType = "application/x-sharedlet-pda";

    public PdaSharedlet() {
    }

    /**
     * Returns handle to this Sharedlet's viewer of the given view type.  The view
     * type String should ideally be thought of as an interface name.
     * The view id must be one of the values that
     * SharedletInfo.getViewInfos().elements() returns ids for.   Null is returned
     * if the view type passed in isn't supported.
     *
     * @param viewID The desired type of the SharedletView
     * @return A SharedletView viewing this Sharedlet of the given type or null
     */
    public SharedletView getView(String viewID) {

        // The managers are looked up lazily on first use. If the lookup failed, sharedletManager
        // stays null, null is returned and the next call tries again.
        if (sharedletManager == null) {
            initManagers();
            if (sharedletManager == null) return null;
        }

        // The first info whose id equals viewID exactly is used. If none matches, null is
        // returned.
        Enumeration viewInfoEnum = sharedletManager.getInfo(this).getViewInfos().elements();
        SharedletViewInfo currentInfo = null;
        while (viewInfoEnum.hasMoreElements()) {
            currentInfo = (SharedletViewInfo)viewInfoEnum.nextElement();
            if (currentInfo.getID().equals(viewID)) {
                return viewManager.getView(currentInfo);
            }
        }

        return null;
    }

    /**
     * Returns a handle to this Sharedlet's Sharedlet Session Logic of the given type.
     * The SharedletSessionLogic String should ideally be defined as an interface name.
     * The SessionLogic id must be one of the values that
     * SharedletInfo.getLogicInfos().elements() returns ids for.  If it isn't,
     * getSessionLogic returns null.
     *
     * @param logicID The desired type of Sharedlet Session Logic
     * @return A SharedletSessionLogic for this Sharedlet of the given type or null
     */
    public SharedletSessionLogic getSessionLogic(String logicID) {

        if (sharedletManager == null) {
            initManagers();
            if (sharedletManager == null) return null;
        }

        // Same lookup rule as getView, applied to the logic infos.
        Enumeration logicInfoEnum = sharedletManager.getInfo(this).getLogicInfos().elements();
        SharedletSessionLogicInfo currentInfo = null;
        while (logicInfoEnum.hasMoreElements()) {
            currentInfo = (SharedletSessionLogicInfo)logicInfoEnum.nextElement();
            if (currentInfo.getID().equals(logicID)) {
                return logicManager.getLogic(currentInfo);
            }
        }

        return null;
    }

    /**
     * Document loading is not supported; the attempt is only logged.
     */
    public void loadDocument(URL doc) {
        // A null doc is logged as the text "null".
        LogManager.err(mimeType, "Trying to load " + doc + " but doesn't support the document type");
    }


    /**
     * All three managers come from one naming lookup. On NamingException none of them is assigned.
     */
    private void initManagers() {
        Context staticContext = ContextManager.getInitialContext();
        try {
            sharedletManager = (SharedletManager) staticContext.lookup("services/SharedletManager");
            viewManager = sharedletManager.getViewManager();
            logicManager = sharedletManager.getLogicManager();
        } catch (NamingException ne) {
            LogManager.err("SharedletImpl", "Unable to get handle to sharedlet manager", ne);
        }
    }
}
