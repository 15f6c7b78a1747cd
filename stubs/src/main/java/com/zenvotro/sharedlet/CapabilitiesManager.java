package com.zenvotro.sharedlet;

import com.zenvotro.concepts.UserID;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the host's capabilities manager of one user (or of the session logics, user null).
 * The meeting's roles and granted moderatables are shared by all managers. A user holds the
 * capabilities and moderatables of the role, plus the moderatables granted to that user; holding
 * a moderatable grants its capability. Host and moderator may grant or take back moderatables,
 * only a host may set roles.
 */
public class CapabilitiesManager implements CapabilityListener {
    private UserID me;
    private Vector infos;
    private Hashtable roles;
    private Hashtable grants;
    private Vector managers;
    private Vector listeners = new Vector();

    /** The meeting's manager, over the infos of the loaded sharedlets. */
    public CapabilitiesManager(Vector infos) {
        this.infos = infos;
        roles = new Hashtable();
        grants = new Hashtable();
        managers = new Vector();
        managers.addElement(this);
    }

    /** A user's manager, sharing the meeting's tables. */
    public CapabilitiesManager(UserID me, CapabilitiesManager meeting) {
        this.me = me;
        infos = meeting.infos;
        roles = meeting.roles;
        grants = meeting.grants;
        managers = meeting.managers;
        managers.addElement(this);
    }

    public void addCapabilityListener(CapabilityListener l) {
        listeners.addElement(l);
    }

    public String getCurrentApplicationRole() {
        return role(me);
    }

    public String getRemoteApplicationRole(UserID userID) throws PermissionDeniedException {
        return role(userID);
    }

    public Vector getApplicationRoles() {
        Vector all = new Vector();
        for (int i = 0; i < infos.size(); i++) {
            Vector roles = ((SharedletRCUtil) infos.elementAt(i)).getRoles();
            for (int j = 0; j < roles.size(); j++) {
                if (!all.contains(roles.elementAt(j))) {
                    all.addElement(roles.elementAt(j));
                }
            }
        }
        return all;
    }

    public void setRemoteApplicationRole(UserID userID, String role) throws PermissionDeniedException {
        if (!"host".equals(role(me))) {
            throw new PermissionDeniedException("only a host may set roles");
        }
        change(userID, role.toLowerCase(), null, false);
    }

    public boolean isCapable(String mime, String capability) {
        return capabilities(me, info(mime)).contains(capability);
    }

    public Vector getModeratableElements(String mime) {
        return info(mime).getModeratables();
    }

    public boolean isLocalModeratable(String mime, String moderatable) {
        return holds(me, info(mime), moderatable);
    }

    public boolean isRemoteModeratable(String mime, String moderatable, UserID userID) {
        return holds(userID, info(mime), moderatable);
    }

    public void enableRemoteModeratable(String mime, String moderatable, UserID userID)
        throws PermissionDeniedException {
        checkModerator();
        change(userID, null, mime + " " + moderatable, true);
    }

    public void disableRemoteModeratable(String mime, String moderatable, UserID userID)
        throws PermissionDeniedException {
        checkModerator();
        change(userID, null, mime + " " + moderatable, false);
    }

    private void checkModerator() throws PermissionDeniedException {
        if (!"host".equals(role(me)) && !"moderator".equals(role(me))) {
            throw new PermissionDeniedException("only a host or moderator may give control");
        }
    }

    void setRole(UserID userID, String role) {
        roles.put(userID, role.toLowerCase());
    }

    private String role(UserID userID) {
        return userID == null ? null : (String) roles.get(userID);
    }

    private Vector grantsOf(UserID userID) {
        synchronized (grants) {
            Vector v = (Vector) grants.get(userID);
            if (v == null) {
                v = new Vector();
                grants.put(userID, v);
            }
            return v;
        }
    }

    private SharedletRCUtil info(String mime) {
        for (int i = 0; i < infos.size(); i++) {
            if (((SharedletInfo) infos.elementAt(i)).getMIMEType().equals(mime)) {
                return (SharedletRCUtil) infos.elementAt(i);
            }
        }
        return new SharedletRCUtil();
    }

    private boolean holds(UserID userID, SharedletRCUtil info, String moderatable) {
        return userID != null && (info.getRoleModeratables(role(userID)).contains(moderatable)
            || grantsOf(userID).contains(((SharedletInfo) info).getMIMEType() + " " + moderatable));
    }

    private Vector capabilities(UserID userID, SharedletRCUtil info) {
        Vector caps = new Vector(info.getRoleCapabilities(role(userID)));
        Vector mods = info.getModeratables();
        for (int i = 0; i < mods.size(); i++) {
            if (holds(userID, info, (String) mods.elementAt(i))) {
                caps.addElement(info.getModeratableCapability((String) mods.elementAt(i)));
            }
        }
        return caps;
    }

    private Vector allCapabilities(UserID userID) {
        Vector caps = new Vector();
        for (int i = 0; i < infos.size(); i++) {
            caps.addAll(capabilities(userID, (SharedletRCUtil) infos.elementAt(i)));
        }
        return caps;
    }

    /** Changes a user's role or one grant and tells every manager's listeners what changed. */
    private void change(UserID userID, String role, String grant, boolean add) {
        Vector before = allCapabilities(userID);
        String oldRole = role(userID);
        if (role != null) {
            roles.put(userID, role);
        }
        if (grant != null && add && !grantsOf(userID).contains(grant)) {
            grantsOf(userID).addElement(grant);
        } else if (grant != null && !add) {
            grantsOf(userID).removeElement(grant);
        }
        Vector after = allCapabilities(userID);
        Object[] all = managers.toArray();
        for (int i = 0; i < all.length; i++) {
            ((CapabilitiesManager) all[i]).tell(userID, oldRole, before, after);
        }
    }

    private void tell(UserID userID, String oldRole, Vector before, Vector after) {
        boolean mine = userID.equals(me);
        Vector changed = new Vector();
        for (int i = 0; i < before.size() + after.size(); i++) {
            Object cap = i < before.size() ? before.elementAt(i) : after.elementAt(i - before.size());
            if (before.contains(cap) != after.contains(cap) && !changed.contains(cap)) {
                changed.addElement(cap);
            }
        }
        Object[] ls = listeners.toArray();
        for (int j = 0; j < ls.length; j++) {
            CapabilityListener l = (CapabilityListener) ls[j];
            if (mine && !role(me).equals(oldRole)) {
                l.roleChanged(role(me));
            }
            for (int i = 0; i < changed.size(); i++) {
                String cap = (String) changed.elementAt(i);
                if (mine) {
                    l.capabilityChanged(cap, after.contains(cap));
                } else {
                    l.remoteCapabilityChanged(cap, after.contains(cap), userID);
                }
            }
        }
    }

    public void modeChanged(short mode) {
    }

    public void roleChanged(String role) {
    }

    public void remoteCapabilityChanged(String capability, boolean isCapable, UserID userID) {
    }

    public void capabilityChanged(String capability, boolean isCapable) {
    }
}
