package com.zenvotro.sharedlet;

import java.util.Vector;

/**
 * Stand-in for the host's sharedlet manager of one user: the loaded sharedlets' infos, that
 * user's view manager and the meeting's logic manager.
 */
public class SharedletManager {
    private Vector infos;
    private SharedletViewManager viewManager;
    private SharedletLogicManager logicManager;

    public SharedletManager(Vector infos, SharedletViewManager viewManager,
                            SharedletLogicManager logicManager) {
        this.infos = infos;
        this.viewManager = viewManager;
        this.logicManager = logicManager;
    }

    /** The info is the one named like the sharedlet's class plus "Info". */
    public SharedletInfo getInfo(Sharedlet sharedlet) {
        String name = sharedlet.getClass().getName() + "Info";
        for (int i = 0; i < infos.size(); i++) {
            if (infos.elementAt(i).getClass().getName().equals(name)) {
                return (SharedletInfo) infos.elementAt(i);
            }
        }
        return null;
    }

    public SharedletViewManager getViewManager() {
        return viewManager;
    }

    public SharedletLogicManager getLogicManager() {
        return logicManager;
    }

    /** The MIME types of the loaded sharedlets. */
    public Vector getSharedletTypes() {
        Vector types = new Vector();
        for (int i = 0; i < infos.size(); i++) {
            types.addElement(((SharedletInfo) infos.elementAt(i)).getMIMEType());
        }
        return types;
    }
}
