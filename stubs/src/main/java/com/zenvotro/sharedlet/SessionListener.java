package com.zenvotro.sharedlet;

/**
 * Stand-in for the host's session listener.
 */
public interface SessionListener {
    void userJoined(SessionEvent se);

    void userLeft(SessionEvent se);
}
