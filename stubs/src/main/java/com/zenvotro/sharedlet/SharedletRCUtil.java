package com.zenvotro.sharedlet;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Stand-in for the host's roles-and-capabilities helper that a SharedletInfo extends: what each
 * role holds, from comma-separated lists. Role names are kept in lower case.
 */
public class SharedletRCUtil {
    private Vector roles = new Vector();
    private Vector moderatables = new Vector();
    private Hashtable moderatableCapability = new Hashtable();
    private Hashtable roleCapabilities = new Hashtable();
    private Hashtable roleViews = new Hashtable();
    private Hashtable roleModeratables = new Hashtable();

    public void setCapabilities(String capabilities) {
    }

    public void setModeratable(String moderatable, String capability) {
        moderatables.addElement(moderatable);
        moderatableCapability.put(moderatable, capability);
    }

    public void setRole(String role, String capabilities, String views, String moderatables) {
        role = role.toLowerCase();
        roles.addElement(role);
        roleCapabilities.put(role, split(capabilities));
        roleViews.put(role, split(views));
        roleModeratables.put(role, split(moderatables));
    }

    private static Vector split(String list) {
        Vector v = new Vector();
        StringTokenizer st = new StringTokenizer(list, ",");
        while (st.hasMoreTokens()) {
            v.addElement(st.nextToken().trim());
        }
        return v;
    }

    private static Vector of(Hashtable table, String role) {
        Vector v = role == null ? null : (Vector) table.get(role);
        return v == null ? new Vector() : v;
    }

    Vector getRoles() { return roles; }
    Vector getModeratables() { return moderatables; }
    String getModeratableCapability(String moderatable) { return (String) moderatableCapability.get(moderatable); }
    Vector getRoleCapabilities(String role) { return of(roleCapabilities, role); }
    Vector getRoleViews(String role) { return of(roleViews, role); }
    Vector getRoleModeratables(String role) { return of(roleModeratables, role); }
}
