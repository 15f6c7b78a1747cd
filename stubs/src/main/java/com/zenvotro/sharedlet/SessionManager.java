package com.zenvotro.sharedlet;

import com.zenvotro.concepts.User;

import java.util.Vector;

/**
 * Stand-in for the host's session manager: whose services these are, and who joins and leaves.
 */
public class SessionManager {
    private User myUser;
    private Vector listeners = new Vector();

    public SessionManager(User myUser) {
        this.myUser = myUser;
    }

    public User getMyUser() {
        return myUser;
    }

    public void addSessionListener(SessionListener l) {
        listeners.addElement(l);
    }

    void fire(User user, boolean joined) {
        for (int i = 0; i < listeners.size(); i++) {
            SessionListener l = (SessionListener) listeners.elementAt(i);
            if (joined) {
                l.userJoined(new SessionEvent(user));
            } else {
                l.userLeft(new SessionEvent(user));
            }
        }
    }
}
