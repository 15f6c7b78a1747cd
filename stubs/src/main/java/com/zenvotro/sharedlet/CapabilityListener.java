package com.zenvotro.sharedlet;

import com.zenvotro.concepts.UserID;

/**
 * Stand-in for the host's capability listener.
 */
public interface CapabilityListener {
    void modeChanged(short mode);

    void roleChanged(String role);

    void remoteCapabilityChanged(String capability, boolean isCapable, UserID userID);

    void capabilityChanged(String capability, boolean isCapable);
}
