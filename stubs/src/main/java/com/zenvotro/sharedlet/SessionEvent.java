package com.zenvotro.sharedlet;

import com.zenvotro.concepts.User;

import java.util.EventObject;

/**
 * Stand-in for the host's session event; its source is the User who joined or left.
 */
public class SessionEvent extends EventObject {
    public SessionEvent(User user) {
        super(user);
    }
}
