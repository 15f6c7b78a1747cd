package com.zenvotro.gxo;

import com.zenvotro.concepts.UserID;

/**
 * Stand-in for a request destination: one user's subscribers, or every subscriber (null user).
 */
public class GMS_Destination {
    private UserID userID;

    GMS_Destination(UserID userID) {
        this.userID = userID;
    }

    boolean includes(GMS_StreamSubscriber subscriber) {
        return userID == null || userID.equals(subscriber.getOwner());
    }
}
